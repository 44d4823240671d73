/**
 * Represents a game actor.
 */
public final class Actor {

    public int fixedX;
    public int fixedY;
    public int flags;
    public int frameIndex = -1;
    public int state = -1;
    public int animFrame;
    public int animTick;
    public int animLength;
    public int[] bounds;
    public int[] altBounds;
    public int[] extraBounds;
    public boolean active;
    public Actor child;
    public Actor target;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public int extraValue;
    public boolean facingLeft;
    public int kind;
    public int animFrame2;
    public int subKind;
    public int contact;
    public int health;
    public int timer;
    public int angle;
    public int angleStep;
    public int auxValue;
    public int targetIndex;
    public int maxHealth;
    public int entered;
    private int gateIndex;
    public static Actor spawned;
    public static Actor activeHost;
    public static boolean cheatMode;
    private int fireCount = 0;
    public static boolean blocked = false;

    // -------------------------------------------------------------------------
    // Gameplay update
    // -------------------------------------------------------------------------

    public static int counter;
    public static final int[] costTable = {50, 40, 30}; // Health lost per hit, indexed by difficulty
    public static final int[] cooldownTimes = {80, 60, 40};
    public static final int[] countValues = {20, 30, 30};

    private int angularVelocity = 0;
    private int heading = 0;

    private void updateBehavior() {

        // No target yet — try to resolve it
        if (target == null) {
            if (targetIndex == -1) {
                return;
            }
            linkActor(GameScreen.findActorById(targetIndex));
            angle = target.posX;
        }

        computeBounds();
        activeHost = this;

        switch (state) {

            // -----------------------------------------------------------------
            case 1:
                if (!this.isOnFacingSide(GameScreen.playerActor)) {
                    facingLeft = facingLeft ? false : true;
                }
                resolvePlayerHit();
                if (timer-- > 0 || health == 900) {
                    break;
                }
                facingLeft = angle < posX;
                setState(4);
                break;
            // -----------------------------------------------------------------
            case 2:

                maxHealth = health;
                if (isAnimationDone()) {
                    if (health < 90) {
                        if (!isOnFacingSide(GameScreen.playerActor)) {
                            facingLeft = !facingLeft;
                        }

                        GameScreen.playerActor.facingLeft = !facingLeft;
                        setState(18);
                        break;
                    }
                    facingLeft = angle < posX;
                    setState(4);
                }
                break;
            // -----------------------------------------------------------------
            case 3:
                if (isAnimationDone()) {
                    timer = 25;
                    setState(1);
                }
                break;
            // -----------------------------------------------------------------
            case 4:
                velX = facingLeft ? -1365 : 1365;
                if (Math.abs(posX + (velX >> 8) - angle) > Math.abs(posX - angle)) {
                    posX = angle;
                    posX += facingLeft ? 0 : 0;
                    posY -= 80;
                    setState(5);
                }
                break;
            // -----------------------------------------------------------------
            case 5:

                this.accelY = this.velY = this.velX = this.accelX = 0;
                if (isAnimationDone()) {
                    posX += facingLeft ? -60 : 60;
                    posY += 0;
                    timer = 15;
                    this.entered = GameScreen.randomRange(1, 3);
                    setState(health < 450 ? 7 : 6);

                    if (state == 7) {
                        linkOwner(8, this.facingLeft, this.posX, this.posY);
                    }
                }
                break;
            // -----------------------------------------------------------------
            case 6:
            case 7:
                this.accelY = this.velY = this.velX = this.accelX = 0;
                if (facingLeft) {
                    if (GameScreen.getTile(bounds[0] / 16, posY / 16) < 12) {
                        this.posX -= 8;
                    }
                } else if (GameScreen.getTile(bounds[2] / 16, posY / 16) < 12) {
                    this.posX += 8;
                }
                if (timer-- > 0) {
                    break;
                }
                this.child = null;
                if (--entered != 0) {
                    posX += facingLeft ? 60 : -60;
                    posY += 0;
                    timer = 15;
                    setState(9);
                    break;
                }
                facingLeft = !facingLeft;
                setState(8);
                break;
            // -----------------------------------------------------------------
            case 8:
                accelY = 1024;
                if (animFrame == 1 && animTick == 0) {
                    velX = facingLeft ? -2218 : 2218;
                    velY = -2901;
                }
                int ref = frameIndex == 7 ? target.posX : GameScreen.playerActor.posX;
                if (Math.abs(posX + (velX >> 8) - ref) > Math.abs(posX - ref)) {
                    velX = 0;
                }
                if (isAnimationDone()) {
                    setState(health < 450 ? 11 : 10);
                    if (state == 11) {
                        linkOwner(9, facingLeft, posX, posY);
                    }
                }
                break;
            // -----------------------------------------------------------------
            case 9:
                this.accelX = this.accelY = this.velX = this.velY = 0;
                if (isAnimationDone()) {
                    this.facingLeft = !facingLeft;
                    posX += facingLeft ? -60 : 60;
                    posY += 0;
                    setState(health < 450 ? 7 : 6);

                    if (state == 7) {
                        linkOwner(8, this.facingLeft, this.posX, this.posY);
                    }
                }
                break;
            // -----------------------------------------------------------------
            case 11:
                linkOwner(9, this.facingLeft, this.posX, this.posY);
            case 10:
                accelY = 1024;
                int ref2 = state == 11 ? target.posX : GameScreen.playerActor.posX;
                if (Math.abs(posX + (velX >> 8) - ref2) > Math.abs(posX - ref2)) {
                    velX = 0;
                }
                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                }
                if (spawned != null) {
                    spawned.posX = this.posX;
                    spawned.posY = this.posY;
                }
                if (GameScreen.getTile(posX / 16, posY / 16) >= 18 || GameScreen.getTile(posX / 16, (posY / 16) + 1) >= 18 || GameScreen.getTile(posX / 16, (posY / 16) + 2) >= 18) {
                    if (GameScreen.getTile(posX / 16, posY / 16) < 18) {
                        if (GameScreen.getTile(posX / 16, (posY / 16) + 1) >= 18) {
                            posY += 16;
                        } else if (GameScreen.getTile(posX / 16, (posY / 16) + 2) >= 18) {
                            posY += 32;
                        }
                    }
                    posY = ((posY / 16) * 16) + 1;
                    this.accelY = 0;
                    this.accelX = 0;
                    this.velY = 0;
                    this.velX = 0;
                    if (state == 11) {
                        child = null;
                        createChild(7, 6, 10, 201);
                        spawned.facingLeft = false;
                        spawned.fixedX = (posX << 8);
                        spawned.fixedY = (posY << 8);
                        spawned.posX = posX;
                        spawned.posY = posY;
                        spawned.accelY = spawned.accelX = spawned.velY = spawned.velX = 0;
                        spawned.computeBounds();
                        GameScreen.addActor(spawned);
                        createChild(7, 6, 10, 201);
                        spawned.facingLeft = true;
                        spawned.fixedX = (posX << 8);
                        spawned.fixedY = (posY << 8);
                        spawned.posX = posX;
                        spawned.posY = posY;
                        spawned.accelY = spawned.accelX = spawned.velY = spawned.velX = 0;
                        spawned.computeBounds();
                        GameScreen.addActor(spawned);
                    }
                    setState(14);
                }
                break;
            // -----------------------------------------------------------------
            case 14:
                resolvePlayerHit();
                if (isAnimationDone()) {
                    facingLeft = angle < posX;
                    setState(4);
                }
                break;
            // -----------------------------------------------------------------
            case 16:
                health = 0;
                if (isAnimationDone()) {
                    setState(17);
                }
                break;
            // -----------------------------------------------------------------
            case 17:
                if ((flags & 0x20) != 0) {
                    break;
                }
                activeHost = null;
                flags |= 64;
                flags |= 32;
                createChild(13, 12, 11, 201);
                spawned.facingLeft = false;
                spawned.posX = posX + (posX - GameScreen.playerActor.posX);
                spawned.posY = posY - 20;
                spawned.accelY = spawned.accelX = spawned.velY = spawned.velX = 0;
                spawned.computeBounds();
                GameScreen.addActor(spawned);
                break;
            // -----------------------------------------------------------------
            case 18:
                if (isAnimationDone()) {
                    setState(19);
                    if (!GameScreen.playerActor.isOnFacingSide(this)) {
                        GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                    }
                    GameScreen.playerActor.setState(156);
                    GameScreen.playerActor.accelX = GameScreen.playerActor.velX = GameScreen.playerActor.velY = GameScreen.playerActor.accelX = 0;
                    applyEffect(17, 35);
                    counter = 20;
                }
                break;
            // -----------------------------------------------------------------
            case 19:
                if (counter != 0) {
                    if (accumulateCharge(65568)) {
                        setState(20);
                    }
                    break;
                }
                if (child != null) {
                    releaseChild();
                }
                GameScreen.playerActor.velX = posX > GameScreen.playerActor.posX ? 2730 : -2730;
                if (!rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                    break;
                }
                setState(21);
                GameScreen.playerActor.handleEvent(4, 0, 0, this);
                GameScreen.playerActor.accelX = GameScreen.playerActor.velX = GameScreen.playerActor.velY = GameScreen.playerActor.accelX = 0;
                break;
            // -----------------------------------------------------------------
            case 20:
                if (child != null) {
                    releaseChild();
                }
                velX = posX > GameScreen.playerActor.posX ? -2730 : 2730;
                if (!rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                    break;
                }
                velX = 0;
                setState(16);
                GameScreen.playerActor.setState(53);
                break;
            // -----------------------------------------------------------------
            case 21:
                if (isAnimationDone()) {
                    facingLeft = angle < posX;
                    setState(4);
                }
                break;
            // -----------------------------------------------------------------
            case 23:
                if (isAnimationDone()) {
                    setState(1);
                }
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Combat state machine
    // -------------------------------------------------------------------------
    private void updateCombat() {

        if (this.isNearPlayer()) {
            flags |= 0x10;
        }

        computeBounds();
        activeHost = this;

        // Release child when its animation has finished, clamp vertical velocity
        if (child != null && child.isAnimationDone()) {
            releaseChild();
        }
        if (velY > 3413) {
            velY = 3413;
        }

        // Record initial y if not yet set
        if (heading == 0 && cheatMode) {
            heading = GameScreen.playerActor.posY;
        }

        // Check overlapping kind-4 objects
        boolean bulletClose = false;
        for (int i = 0; i < GameScreen.drawCount; i++) {
            if (GameScreen.drawQueue[i].kind != 4 || !rectsOverlap(GameScreen.drawQueue[i].bounds, bounds)) {
                continue;
            }
            if (GameScreen.drawQueue[i].state == 38 && this.state != 37) {
                angleStep = posY;
                setState(37);
                velY = 1706;
                accelY = 1024;
                accelX = 0;
                velX = 0;
            } else if (GameScreen.drawQueue[i].state != 38 && ((this.facingLeft && bounds[2] < GameScreen.drawQueue[i].bounds[2]) || (!this.facingLeft && bounds[0] > GameScreen.drawQueue[i].bounds[0]))) {
                bulletClose = true;
            }
        }

        switch (state) {
            // -----------------------------------------------------------------
            case 24:
                if (angle != 0) {
                    if (isOnFacingSide(GameScreen.playerActor)) {
                    } else {
                        facingLeft = !facingLeft;
                    }
                    resolvePlayerHit();
                    timer++;
                    if (timer % 10 == 0) {
                        if ((timer / 10) % 2 == 1) {
                            setState(29);
                        } else {
                            setState(31);
                        }
                        timer += 5;
                    }
                } else {
                    setState(33);
                }
                break;
            // -----------------------------------------------------------------
            case 25:
                velX = facingLeft ? -1536 : 1536;
                if (angle != 1 || isNearPlayer()) {
                    if (angle == 0 && bulletClose && isNearPlayer() && this.entered == 0) {
                        facingLeft = !facingLeft;
                        velX = 0;
                        setState(36);
                        break;
                    }
                    if (angle == 0 && this.entered == 1 && this.gateIndex == 0 && posX >= GameScreen.cameraX + 160 - 8 && posX <= GameScreen.cameraX + 160 + 8) {
                        velX = 0;
                        setState(34);
                        break;
                    }
                    if (angle == 0 && this.entered == 1 && this.gateIndex != 0 && (this.facingLeft && GameScreen.getTile(bounds[0] / 16, (bounds[3] / 16) - 1) == 20 || (!this.facingLeft && GameScreen.getTile(bounds[2] / 16, (bounds[3] / 16) - 1) == 20))) {
                        setState(36);
                        velX = 0;
                        this.gateIndex = 0;
                        break;
                    }
                    break;
                }
                posY = this.angleStep;
                if (posX <= GameScreen.cameraX + 160) {
                    facingLeft = false;
                } else {
                    facingLeft = true;
                }
                angle = 0;
                maxHealth = health;
                if (this.entered != 1) {
                    break;
                }
                this.angularVelocity = 0;
                break;
            // -----------------------------------------------------------------
            case 26:
                if (isAnimationDone()) {
                    setState(24);
                    timer -= timer % 10;
                }
                break;
            // -----------------------------------------------------------------
            case 27:
                if (animFrame == 1) {
                    if (targetIndex != -1) {
                        Actor actor = GameScreen.findActorById(targetIndex);
                        if (actor != null) {
                            actor.setState(0);
                            actor.animFrame2 = 200;
                            actor.facingLeft = false;
                            actor.posX = posX;
                            actor.posY = posY - 27;
                            actor.accelY = actor.velY = actor.accelX = actor.velX = 0;
                        }
                    }
                    createChild(12, 11, 28, 201);
                    spawned.facingLeft = true;
                    spawned.fixedX = (GameScreen.playerActor.posX << 8);
                    spawned.fixedY = ((GameScreen.playerActor.posY - 80) << 8);
                    spawned.posX = GameScreen.playerActor.posX;
                    spawned.posY = GameScreen.playerActor.posY - 80;
                    spawned.accelY = spawned.velY = spawned.accelX = spawned.velX = 0;
                    GameScreen.addActor(spawned);
                }
                if (isAnimationDone()) {
                    activeHost = null;
                    flags |= 64;
                    flags &= ~16;
                }
                break;
            // -----------------------------------------------------------------
            case 29:
            case 31:
                resolvePlayerHit();
                if (this.child == null) {
                    spawnChild(7, 6, this.state == 29 ? 18 : 19, this.animFrame2 - 1);
                }
                this.child.facingLeft = this.facingLeft;
                this.child.posX = this.posX;
                this.child.posY = this.posY;
                if (--this.timer % 10 != 0 || (this.state != 29 && this.state != 31)) {
                    break;
                }
                setState(this.state + 1);
                break;
            // -----------------------------------------------------------------
            case 30:
            case 32:
                if (isAnimationDone()) {
                    setState(24);
                    timer -= timer % 10;
                    createChild(13, 12, 23, 201);
                    spawned.facingLeft = this.facingLeft;
                    spawned.fixedX = (altBounds[0] << 8);
                    spawned.fixedY = (altBounds[1] << 8);
                    spawned.posX = altBounds[0];
                    spawned.posY = altBounds[1];
                    spawned.accelY = spawned.accelX = 0;
                    spawned.velY = 0;
                    spawned.velX = spawned.facingLeft ? -2048 : 0x800;
                    spawned.computeBounds();
                    GameScreen.addActor(spawned);
                }
                break;
            // -----------------------------------------------------------------
            case 33:
                velX = facingLeft ? -1536 : 1536;
                if ((facingLeft && GameScreen.getTile(bounds[0] / 16, (bounds[3] / 16) - 1) == 20) || (!facingLeft && GameScreen.getTile(bounds[2] / 16, (bounds[3] / 16) - 1) == 20)) {
                    setState(36);
                    velX = 0;
                }
                if (GameScreen.stateFrame % 6 == 0) {
                    createChild(13, 12, 22, 201);
                    spawned.facingLeft = false;
                    spawned.fixedX = (altBounds[0] << 8);
                    spawned.fixedY = (altBounds[1] << 8);
                    spawned.posX = altBounds[0];
                    spawned.posY = altBounds[1];
                    spawned.accelY = spawned.accelX = spawned.velX = 0;
                    spawned.velY = 2389;
                    spawned.computeBounds();
                    GameScreen.addActor(spawned);
                    break;
                }
                break;
            // -----------------------------------------------------------------
            case 34:
                if (this.child == null) {
                    spawnChild(7, 6, 17, this.animFrame2 - 1);
                }
                this.child.facingLeft = this.facingLeft;
                this.child.posX = this.posX;
                this.child.posY = this.posY;
                if (isAnimationDone()) {
                    setState(35);
                    return;
                }
                break;
            // -----------------------------------------------------------------
            case 35:
                if (isAnimationDone()) {
                    createChild(13, 12, 24, 201);
                    spawned.facingLeft = false;
                    spawned.fixedX = (altBounds[0] << 8);
                    spawned.fixedY = (altBounds[1] << 8);
                    spawned.posX = altBounds[0];
                    spawned.posY = altBounds[1];
                    spawned.accelY = spawned.accelX = spawned.velX = 0;
                    spawned.velY = 2389;
                    spawned.computeBounds();
                    GameScreen.addActor(spawned);
                    this.gateIndex++;
                    if (this.gateIndex < 2 + (health < 300 ? 1 : 0)) {
                        setState(34);
                    } else {
                        if (GameScreen.randomRange(0, 100) < 50) {
                            facingLeft = !facingLeft;
                        }
                        setState(25);
                    }
                }
                break;
            // -----------------------------------------------------------------
            case 36:
                if (isAnimationDone()) {
                    if (this.angularVelocity >= 2 || this.entered != 1) {
                        if (health > 600) {
                            setState(33);
                        } else {
                            setState(25);
                            this.entered = 1;
                        }
                        facingLeft = !facingLeft;
                        this.angularVelocity = 0;
                    } else {
                        this.angularVelocity++;
                    }
                }
                break;
            // -----------------------------------------------------------------
            case 37:
                if (GameScreen.getTile(bounds[2] / 16, bounds[3] / 16) == 20 && bounds[3] > GameScreen.playerActor.bounds[1] && bounds[3] > GameScreen.cameraY + 166) {
                    setState(38);
                    angle = 1;
                    velY = 0;
                    accelY = 0;
                    posY = heading;
                }
                break;
            // -----------------------------------------------------------------
            case 38:
                if (isAnimationDone()) {
                    timer = 9;
                    setState(24);
                }
                break;
        }
    }

    // -------------------------------------------------------------------------
    // Attack state machine
    // -------------------------------------------------------------------------
    private void updateAttack() {

        if (isNearPlayer()) {
            flags |= 0x10;
        }

        boolean inCombat = false;
        boolean grabbingPlayer = false;
        boolean playerAbove = false;

        // Check whether the player's target is a kind-8 object in state 15
        if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 8 && GameScreen.playerActor.target.state == 15) {
            grabbingPlayer = rectsOverlap(GameScreen.playerActor.target.bounds, GameScreen.playerActor.bounds);
            playerAbove = posX >= GameScreen.playerActor.target.bounds[0] && posX <= GameScreen.playerActor.target.bounds[2];
        }

        computeBounds();
        activeHost = this;
        contact = chooseAction2();

        switch (state) {
            // -----------------------------------------------------------------
            case 1:
                inCombat = true;
                if (this.isOnFacingSide(GameScreen.playerActor)) {
                } else {
                    facingLeft = facingLeft ? false : true;
                }
                if (contact != 0) {
                    this.setState(4);
                }
                break;
            // -----------------------------------------------------------------
            case 2:
            case 16:
                inCombat = true;
                if (!this.isOnFacingSide(GameScreen.playerActor)) {
                    if (state == 16) {
                        this.setState(2);
                        velX = 0;
                    }
                    facingLeft = !facingLeft;
                }
                if (contact != 6 && (contact <= 3 || this.state != 2)) {
                    if (grabbingPlayer) {
                        if (playerAbove) {
                            if (state == 16) {
                                velX = facingLeft ? 512 : -512;
                            } else {
                                velX = facingLeft ? -1024 : 1024;
                            }
                        } else {
                            if (state == 16) {
                                if (GameScreen.randomRange(0, 2) == 1) {
                                    this.setState(12);
                                    velX = 0;
                                } else {
                                    this.setState(2);
                                    velX = facingLeft ? -1024 : 1024;
                                }
                            } else {
                                accelY = accelX = velY = velX = 0;
                                if (Math.abs((GameScreen.playerActor.target.bounds[0] - posX)) < Math.abs((GameScreen.playerActor.target.bounds[2] - posX))) {
                                    posX = GameScreen.playerActor.target.bounds[0];
                                } else {
                                    posX = GameScreen.playerActor.target.bounds[2];
                                }
                                if (isIdleState(GameScreen.playerActor.state)) {
                                    posY = GameScreen.playerActor.posY;
                                }
                                this.setState(11);
                            }
                        }
                    } else {
                        if (playerAbove) {
                            angle = GameScreen.playerActor.target.bounds[this.posX < GameScreen.playerActor.posX ? 0 : 2];
                            angleStep = 12;
                            facingLeft = this.posX < GameScreen.playerActor.posX;
                            this.setState(3);
                        } else {
                            this.setState(12);
                        }
                    }
                } else {
                    velX = 0;
                    if (GameScreen.randomRange(0, 2) == 0) {
                        this.setState(5);
                    } else {
                        this.setState(16);
                    }
                }
                if (this.state == 16 && Math.abs((GameScreen.playerActor.posX - posX)) / 16 > 5) {
                    this.setState(2);
                }
                break;
            // -----------------------------------------------------------------
            case 3:
                velX = facingLeft ? -2048 : 2048;
                if ((facingLeft && posX < angle) || (!facingLeft && posX > angle)) {
                    this.accelY = this.velY = this.accelX = this.velX = 0;
                    this.setState(angleStep);
                    break;
                }
                break;
            // -----------------------------------------------------------------
            case 4:
                inCombat = true;
                if (isAnimationDone()) {
                    if (grabbingPlayer) {
                        if (playerAbove) {
                            this.setState(2);
                        } else {
                            this.accelY = this.accelX = this.velY = this.velX = 0;
                            if (GameScreen.randomRange(0, 2) == 1) {
                                posX = GameScreen.playerActor.target.bounds[0];
                            } else {
                                posX = GameScreen.playerActor.target.bounds[2];
                            }
                            if (isIdleState(GameScreen.playerActor.state)) {
                                posY = GameScreen.playerActor.posY;
                            }
                            this.setState(11);
                        }
                    } else {
                        this.setState(2);
                    }
                    break;
                }
                break;
            // -----------------------------------------------------------------
            case 5:
                inCombat = true;
                if (isAnimationDone()) {
                    this.setState(6);
                    break;
                }
            // -----------------------------------------------------------------
            case 6:
                inCombat = true;
                if (isAnimationDone()) {
                    int rainbow = GameScreen.randomRange(0, 10);
                    if (rainbow < 2) {
                        this.setState(7);
                        computeBounds();
                    } else if (rainbow < 4) {
                        this.setState(8);
                        computeBounds();
                    } else {
                        this.setState(16);
                        break;
                    }
                }
            case 7:
            case 8:
                inCombat = true;
                if (rectsOverlap(altBounds, GameScreen.playerActor.bounds)) {
                    if (fireCount == 0) {
                        setPauseTimer(3);
                    }
                    if ((state == 5 || state == 6) && GameScreen.playerActor.isOnFacingSide(this) && GameScreen.isHeld(49412)) {
                        GameScreen.playerActor.handleEvent(34, 0, 0, this);
                    } else if (isHurtState(GameScreen.playerActor.state)) {
                        GameScreen.playerActor.handleEvent(20, 0, 0, this);
                    } else {
                        GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    }
                }
                if (isAnimationDone()) {
                    if (grabbingPlayer) {
                        this.setState(16);
                        break;
                    } else {
                        this.setState(16);
                        break;
                    }
                }
                break;
            // -----------------------------------------------------------------
            case 9:
                if (isAnimationDone()) {
                    this.setState(2);
                }
                break;
            // -----------------------------------------------------------------
            case 10:
                if (this.targetIndex - this.health > 360) {
                    this.targetIndex = this.health;

                    if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.target != null) {
                        angle = GameScreen.playerActor.target.target.posX;
                        angleStep = 13;
                        this.setState(3);

                        break;
                    }
                }
                if (isAnimationDone()) {
                    this.setState(2);
                    break;
                }
                break;
            // -----------------------------------------------------------------
            case 11:
                if (isAnimationDone()) {
                    if (isIdleState(GameScreen.playerActor.state)) {
                        this.posY = GameScreen.playerActor.posY;
                    }
                    this.setState(2);
                }
                break;
            // -----------------------------------------------------------------
            case 12:
                if (isAnimationDone()) {
                    if (GameScreen.playerActor.target != null) {
                        if (Math.abs((GameScreen.playerActor.target.bounds[0] - posX)) < Math.abs((GameScreen.playerActor.target.bounds[2] - posX))) {
                            posX = GameScreen.playerActor.target.bounds[0] - 80;
                        } else {
                            posX = GameScreen.playerActor.target.bounds[2] + 80;
                        }
                    }
                    timer = 30;
                    this.setState(15);
                }
                break;
            // -----------------------------------------------------------------
            case 13:
                if (isAnimationDone()) {
                    if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.target != null) {
                        Actor actor;
                        (actor = GameScreen.playerActor.target.target).setState(1);
                    }
                    if (this.maxHealth == 1 || this.maxHealth == 0) {
                        activeHost.maxHealth = 2;
                        if (GameScreen.setMessageLines(2, 0, 39, -1)) {
                            GameScreen.setState(21);
                        }
                    }
                    timer = 30;
                    this.setState(15);
                }
                break;
            // -----------------------------------------------------------------
            case 14:
                if (rectsOverlap(altBounds, GameScreen.playerActor.bounds)) {
                    if (fireCount == 0) {
                        setPauseTimer(3);
                    }
                    if (isHurtState(GameScreen.playerActor.state)) {
                        GameScreen.playerActor.handleEvent(20, 0, 0, this);
                    } else {
                        GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    }
                }
                if (isAnimationDone()) {
                    this.setState(15);
                }
                break;
            // -----------------------------------------------------------------
            case 15:
                if (this.maxHealth == 0) {
                    this.maxHealth = 1;
                    if (GameScreen.setMessageLines(2, 0, 37, 38)) {
                        GameScreen.setState(21);
                    }
                }
                if (grabbingPlayer) {
                    if (timer != 0) {
                        --timer;
                        break;
                    }

                    accelY = accelX = velY = velX = 0;
                    if (Math.abs((GameScreen.playerActor.target.bounds[0] - posX)) < Math.abs((GameScreen.playerActor.target.bounds[2] - posX))) {
                        posX = GameScreen.playerActor.target.bounds[0];
                    } else {
                        posX = GameScreen.playerActor.target.bounds[2];
                    }
                    if (isIdleState(GameScreen.playerActor.state)) {
                        posY = GameScreen.playerActor.posY;
                    }
                    this.setState(11);

                    break;
                }
                if (timer != 0) {
                    --timer;
                    break;
                }

                timer = 50;
                accelY = accelX = velY = velX = 0;
                posX = GameScreen.playerActor.posX;
                if (isIdleState(GameScreen.playerActor.state)) {
                    posY = GameScreen.playerActor.posY;
                }
                this.setState(14);
                break;
            // -----------------------------------------------------------------
            case 17:
                if (this.isAnimationDone()) {
                    flags |= 0x40;
                    if (GameScreen.setMessageLines(3, 0, 40, 41)) {
                        GameScreen.setState(21);
                    }
                    activeHost = null;
                }
                break;
        }

        // Apply pending damage and hit-stun
        if (inCombat && rectsOverlap(bounds, GameScreen.playerActor.altBounds)) {
            if (GameScreen.randomRange(health, 900) < GameScreen.randomRange(0, 900)) {
                GameScreen.playerActor.setState(11);
                this.setState(9);
            } else {
                health -= costTable[GameScreen.difficulty];
                if (health > 0) {
                    GameScreen.playerActor.resetPauseTimer();
                    GameScreen.playerActor.setPauseTimer(3);
                    this.setState(10);
                    GameScreen.playMusicOnce(16);
                } else {
                    this.setState(17);
                    GameScreen.playMusicOnce(16);
                }
            }
        }

        // Notify the player when on the same level as this actor
        if (state != 0 && state != 15 && state != 14 && Math.abs(posY - GameScreen.playerActor.posY) < 64) {
            GameScreen.playerActor.handleEvent(32, 0, 0, this);
            GameScreen.toggleFlag = 60;
            if (GameScreen.playerActor.isOnFacingSide(this)) {
            } else {
                GameScreen.playerActor.facingLeft = GameScreen.playerActor.facingLeft ? false : true;
                accelY = accelX = velY = velX = 0;
                GameScreen.playerActor.chooseAction();
            }
        } else {
            GameScreen.toggleFlag = 0;
        }
    }

}
