/**
 * A moving game object: position, velocity, bounds, and the state-driven behaviour run each tick.
 */
public final class Actor {
    public int fixedX;             // x * 256
    public int fixedY;             // y * 256
    public int flags;              // bit flags
    public int previousState = -1;
    public int queuedState = -1;   // state entered after the current animation, -1 for none
    public int state = -1;
    public int frame;              // animation frame
    public int frameTick;          // tick within the current frame
    public int frameCount;
    public int[] bounds;           // minX, minY, maxX, maxY
    public int[] lastBounds;
    public boolean active;
    public Sprite sprite;
    public Actor child;
    public Actor target;
    public Actor next;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public int offsetX = 0;
    public int offsetY = 0;
    public boolean frozen = false;
    public int subKind;
    public int power = 10;
    public int level = 1;
    public boolean facingLeft;
    public int value;
    public int kind;
    public int depth;
    public int status;             // power level in the low bits, request flags above
    public int timer;
    public int countdown;
    public int attributes;
    public int mode;
    public int grabPending;        // set when a wall grab was requested
    public static boolean debugMode;
    public static int[] cooldowns;
    public static Actor standingOn;
    public static Actor spawned;   // object created by the last spawnObject call
    public static Actor activeHost;
    static final int[] hitCosts = {5, 8, 10};
    static final int[] animFrames = {74, 75, 76, 65568, 65568};

    // Tile types around the actor.
    private static int centerTile;
    private static int upperTile;
    private static int groundTileBack;
    private static int groundTile;
    private static int groundTileFront;
    private static int leftTile;
    private static int rightTile;
    private static int leftWallRows;
    private static int rightWallRows;

    public static boolean onGround;
    private static boolean ledgeSnap;
    public static int attackTimer;
    private static int fallFrames;
    private static int runFrames;

    // Actions allowed for the current tick.
    private static boolean canClimb;
    private static boolean canJump;
    private static boolean canStepLeft;
    private static boolean canStepRight;
    private static boolean canUseItem;
    private static boolean canGrabLedge;
    private static boolean canDrop;
    private static boolean canWallGrab;
    private static boolean canGrabLadder;

    public static int fireCooldown;
    public static boolean blocked = false;
    public static int waypointX;
    public static int waypointY;
    public static Actor lastActor = null;  // actor currently locked on as a target
    public static int weaponAngle = 90;
    private int stepCount;
    public static int targetDelay;
    private static boolean firstTick = true;
    public static final int[] scoreValues = {300, 400, 500};
    private Actor heldActor = null;
    public static int coinsLeft;   // selected item type
    public static int credits;
    public static int itemUses;

    /** Called once per game tick to update this actor's movement and state. */
    private void update() {
        // Debug free movement with the direction buttons.
        if (debugMode && blocked) {
            velY = 0;
            velX = 0;
            if (!GameScreen.isPressed(4112) && !GameScreen.isHeld(4112)) {
                if (!GameScreen.isPressed(8256) && !GameScreen.isHeld(8256)) {
                    if (!GameScreen.isPressed(16388) && !GameScreen.isHeld(16388)) {
                        if (GameScreen.isPressed(33024) || GameScreen.isHeld(33024)) {
                            posY += 20;
                        }
                        return;
                    }
                    posY -= 20;
                    return;
                }
                posX += 20;
                return;
            }
            posX -= 20;
            return;
        }
        if (attackTimer > 0) {
            attackTimer--;
        }
        if (cooldowns[1] <= 0) {
            setState(54);
        }
        if ((status & 0x10) != 0 && state != 54 || (status & 0x80) != 0) {
            onGround = false;
            updateBounds();
            return;
        }
        if (velY > 3413) {
            velY = 3413;
            fallFrames++;
        } else {
            fallFrames = 0;
        }
        if (GameScreen.isBonusLevel()) {
            if (fireCooldown == 0) {
                autoFire();
            } else {
                if (GameScreen.hero != null && GameScreen.hero.state != 19
                        && GameScreen.stateFrame % (3 - GameScreen.difficulty) == 0) {
                    fireCooldown--;
                }
                if (fireCooldown < 0) {
                    fireCooldown = 0;
                }
            }
        }
        if (GameScreen.toggleFlag > 0) {
            if (status > 1) {
                status = 1;
            }
        } else if (status <= 1) {
            status = 2;
        }
        applyMotion(state <= 47);
        canClimb = false;
        canJump = false;
        canStepLeft = false;
        canStepRight = false;
        canUseItem = false;
        canGrabLedge = false;
        canDrop = false;
        canWallGrab = false;
        canGrabLadder = false;
        handled: {
            standing: {
                jumping: {
                    switch (state) {
                        case 0:
                        case 1:
                        case 4:
                        case 10:
                        case 14:
                        case 28:
                        case 87:
                        case 141:
                            break standing;
                        case 3:
                            if (isAnimationDone()) {
                                spawnObject(13, 12, 16, 200);
                                spawned.facingLeft = facingLeft;
                                spawned.posX = facingLeft ? bounds[0] : bounds[2];
                                spawned.posY = bounds[1];
                                spawned.velX = facingLeft ? -2560 : 2560;
                                spawned.velY = -682;
                                spawned.accelX = facingLeft ? 56 : -56;
                                spawned.accelY = 341;
                                spawned.updateBounds();
                                spawned.flags |= 0x10;
                                GameScreen.addActor(spawned);
                                setState(previousState);
                            }
                            break handled;
                        case 5:
                            GameScreen.cameraX = GameScreen.cameraTargetX;
                            GameScreen.cameraY = GameScreen.cameraTargetY;
                            if (isAnimationDone()) {
                                velX = 0;
                                flags |= 0x40;
                            }
                            if (GameScreen.isPressed(45392)) {
                                flags &= ~0x40;
                                flags &= ~0x80;
                                depth = 100;
                                GameScreen.focusActor = this;
                                GameScreen.clearInput();
                                chooseAction();
                            }
                            break handled;
                        case 6:
                        case 7:
                            GameScreen.setTransition(GameScreen.transitionOut);
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                if (state == 6) {
                                    if (target != null) {
                                        if (target.mode != 1 || GameScreen.waitCounter == GameScreen.waitTarget) {
                                            facingLeft = (target.attributes & 1) != 0;
                                            posX = target.bounds[0] + target.bounds[2] >> 1;
                                            posY = target.bounds[3];
                                            updateBounds();
                                            if (target.mode == 1) {
                                                GameScreen.setTransition(GameScreen.transitionIn);
                                                GameScreen.waitCounter = 0;
                                            }
                                            setState(7);
                                            setTarget((Actor) null);
                                        }
                                    } else {
                                        setState(149);
                                    }
                                } else {
                                    setState(0);
                                }
                                velX = 0;
                            }
                            break handled;
                        case 8:
                            heldActor = null;
                            velX = 0;
                            velY = 0;
                            accelY = 0;
                            if (GameScreen.isBonusLevel()) {
                                spawnFacing(12, facingLeft, posX, posY);
                            }
                            if (GameScreen.isPressed(16388) || facingLeft && GameScreen.isPressed(2)
                                    || !facingLeft && GameScreen.isPressed(8)) {
                                setState(24);
                                child = null;
                            }
                            if (GameScreen.isHeld(94324)) {
                                child = null;
                                chooseAction();
                                break handled;
                            }
                            if (isAnimationDone()) {
                                child = null;
                                setState(centerTile > 12 ? 87 : 0);
                                break handled;
                            }
                            if (!facingLeft && (groundTile == 14 || groundTile == 15)
                                    || facingLeft && (groundTile == 17 || groundTile == 16)) {
                                enterLiquid();
                            }
                            break handled;
                        case 9:
                            accelY = 0;
                            velY = 0;
                            velX = 0;
                            if (!GameScreen.isHeld(16388)) {
                                chooseAction();
                                flags &= ~0x40;
                            }
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                releaseChild();
                            }
                            break handled;
                        case 11:
                            if (frame == 1 && frameTick == 0) {
                                GameScreen.playSound(15);
                            }
                            accelY = 0;
                            velY = 0;
                            velX = 0;
                            velX = facingLeft ? 1024 : -1024;
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                if (!chooseAction()) {
                                    standStill();
                                }
                            }
                            break handled;
                        case 12:
                        case 13:
                            {
                                velX /= 2;
                                velY = 0;
                                accelY = 0;
                                if (child != null) {
                                    child.facingLeft = facingLeft;
                                    child.posX = posX;
                                    child.posY = posY;
                                }
                                if (!onGround && standingOn == null) {
                                    startBounce(0);
                                }
                                int wallTile;
                                if ((wallTile = facingLeft ? rightTile : leftTile) >= 19) {
                                    velX = 0;
                                }
                                if (isAnimationDone()) {
                                    child = null;
                                    chooseAction();
                                }
                                break handled;
                            }
                        case 15:
                            runFrames++;
                            if (velX != 0) {
                                int wallRows = facingLeft ? leftWallRows : rightWallRows;
                                int wallTile;
                                if ((wallTile = facingLeft ? leftTile : rightTile) >= 19) {
                                    if (wallRows == 1 && standingOn == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(163);
                                        break handled;
                                    }
                                    if (wallRows == 2 && standingOn == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(164);
                                        break handled;
                                    }
                                    if (wallRows == 3 && standingOn == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(165);
                                        break handled;
                                    }
                                    if (runFrames > 2 && hasGroundAhead()) {
                                        if (tryClimbLedge()) {
                                            accelY = 0;
                                            velY = 0;
                                            velX = 0;
                                            break handled;
                                        }
                                        setState(37);
                                        velX = 0;
                                        velY = -2048;
                                        break handled;
                                    }
                                }
                            }
                            break standing;
                        case 16:
                            if (!onGround && standingOn == null) {
                                canJump = false;
                                startBounce(0);
                                break handled;
                            }
                            runFrames++;
                            if (velX != 0) {
                                int wallRows = facingLeft ? leftWallRows : rightWallRows;
                                int wallTile;
                                if ((wallTile = facingLeft ? leftTile : rightTile) >= 19) {
                                    if (wallRows == 1 && standingOn == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(163);
                                        break handled;
                                    }
                                    if (wallRows == 2 && standingOn == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(164);
                                        break handled;
                                    }
                                    if (wallRows == 3 && standingOn == null) {
                                        velX = 0;
                                        velY = 0;
                                        setState(165);
                                        break handled;
                                    }
                                    if (runFrames > 2 && hasGroundAhead()) {
                                        if (tryClimbLedge()) {
                                            accelY = 0;
                                            velY = 0;
                                            velX = 0;
                                            break handled;
                                        }
                                        setState(37);
                                        velX = 0;
                                        velY = -2048;
                                        break handled;
                                    }
                                }
                            }
                            canJump = true;
                            if (GameScreen.gestureCode != 1 && GameScreen.gestureCode != 7) {
                                if (facingLeft ? GameScreen.isHeld(4112) : GameScreen.isHeld(8256)) {
                                    velX = facingLeft ? -2218 : 2218;
                                    break handled;
                                }
                                if (hitsWallAhead()) {
                                    chooseAction();
                                    break handled;
                                }
                                setState(17);
                                break handled;
                            }
                            if (GameScreen.gestureReady) {
                                setState(18);
                                GameScreen.clearInput();
                                GameScreen.gestureReady = false;
                                GameScreen.gestureCode = -1;
                            }
                            break handled;
                        case 17:
                            {
                                if (!onGround && standingOn == null) {
                                    canJump = false;
                                    startBounce(0);
                                    break handled;
                                }
                                runFrames = 0;
                                canJump = true;
                                if (GameScreen.gestureCode != 1 && GameScreen.gestureCode != 7) {
                                    accelX = facingLeft ? 277 : -277;
                                } else if (GameScreen.gestureReady) {
                                    setState(18);
                                    GameScreen.clearInput();
                                    GameScreen.gestureReady = false;
                                    GameScreen.gestureCode = -1;
                                }
                                if (!isAnimationDone() && !GameScreen.isPressed(12368) && !hitsWallAhead()) {
                                    break handled;
                                }
                                chooseAction();
                                break handled;
                            }
                        case 18:
                        case 21:
                        case 22:
                        case 24:
                        case 25:
                        case 40:
                            canWallGrab = true;
                            break jumping;
                        case 19:
                        case 39:
                        case 47:
                            canWallGrab = true;
                            canClimb = true;
                            canGrabLedge = true;
                            canGrabLadder = true;
                            if (coinsLeft == 2) {
                                canUseItem = true;
                            }
                            if (previousState != 144 && groundTile >= 12 && groundTileBack >= 12 && groundTileBack != 23
                                    || groundTile >= 12 || groundTileFront >= 12 || groundTile == 3
                                    || groundTileFront == 3) {
                                startLanding(groundTile == 3 || groundTileFront == 3);
                                break handled;
                            }
                            if (centerTile == 7 && groundTile == 7) {
                                applyAlignment(49, 40);
                                velX = 0;
                                velY = 0;
                                break handled;
                            }
                            accelY = 1024;
                            if (onEdgePlatform()) {
                                applyAlignment(33, 32);
                                velX = 1;
                                applyMotion(true);
                                velX = 0;
                                velY = 1024;
                                accelY = 0;
                            } else if (hitsWallAhead()) {
                                if (canWallGrab && previousState != 144 && grabPending != 0 && !ledgeSnap
                                        && (!facingLeft ? rightTile == 20 : leftTile == 20)) {
                                    grabPending = 0;
                                    accelY = 0;
                                    accelX = 0;
                                    velY = 0;
                                    velX = 0;
                                    if (facingLeft) {
                                        posX = bounds[0] / 16 * 16 + 1;
                                    } else {
                                        posX = bounds[2] / 16 * 16 + 16 - 1;
                                    }
                                    spawnObject(7, 6, 23, 201);
                                    spawned.facingLeft = facingLeft;
                                    spawned.fixedX = posX << 8;
                                    spawned.fixedY = posY << 8;
                                    spawned.posX = posX;
                                    spawned.posY = posY;
                                    Actor first = spawned;
                                    Actor second = spawned;
                                    Actor third = spawned;
                                    spawned.accelY = 0;
                                    third.accelX = 0;
                                    second.velY = 0;
                                    first.velX = 0;
                                    spawned.updateBounds();
                                    GameScreen.addActor(spawned);
                                    setState(148);
                                    break handled;
                                }
                                if (velX != 0) {
                                    velX = velX > 0 ? 341 : -341;
                                }
                            }
                            if (state != 39 && isAnimationDone()) {
                                setState(39);
                            }
                            break handled;
                        case 20:
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                setState(21);
                                velX = facingLeft ? -1536 : 1536;
                                velY = -3413;
                            }
                            break handled;
                        case 23:
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                if (GameScreen.isBonusLevel()) {
                                    releaseChild();
                                }
                                setState(24);
                                velX = facingLeft ? -1536 : 1536;
                                velY = -3413;
                            }
                            break handled;
                        case 26:
                        case 27:
                        case 131:
                        case 132:
                            break jumping;
                        case 29:
                            canJump = true;
                            if (GameScreen.isBonusLevel()) {
                                if (child == null) {
                                    spawnChild(7, 6, 11, depth - 1);
                                }
                                child.facingLeft = facingLeft;
                                child.posX = posX;
                                child.posY = posY;
                            }
                            if (groundTile != 13 && groundTile != 12 && groundTile != 24 && groundTile != 25
                                    && groundTile != 26 && groundTile != 27 && groundTile != 14
                                    && groundTile != 15 && groundTile != 16 && groundTile != 17) {
                                if (GameScreen.isBonusLevel()) {
                                    releaseChild();
                                }
                                setState(47);
                            }
                            break handled;
                        case 31:
                            if (target == null) {
                                startBounce(0);
                            }
                            break handled;
                        case 32:
                            if (GameScreen.isPressed(33024)) {
                                startBounce(velY);
                            }
                            break handled;
                        case 33:
                            if (!onEdgePlatform()) {
                                setState(32);
                                velY = 0;
                            }
                            if (isAnimationDone()) {
                                flags |= 0x40;
                            }
                            break handled;
                        case 34:
                        case 36:
                            if (!onGround && standingOn == null) {
                                canJump = false;
                                startBounce(0);
                                break handled;
                            }
                            if (state == 34) {
                                velX = facingLeft ? -3072 : 3072;
                            }
                            if (hitsWallAhead() && velX != 0) {
                                velX = 0;
                                applyAlignment(state, 4);
                            }
                            if (isAnimationDone()) {
                                velX = 0;
                                setState(previousState == 87 ? 87 : 0);
                                if (state == 0) {
                                    settle();
                                    if (centerTile > 12) {
                                        setState(87);
                                    }
                                }
                            }
                            break handled;
                        case 35:
                        case 83:
                        case 84:
                            if (target == null) {
                                chooseAction();
                            }
                            canJump = true;
                            break handled;
                        case 37:
                            canClimb = true;
                            accelY = 341;
                            if ((facingLeft ? GameScreen.isHeld(4112) : GameScreen.isHeld(8256)) && velY < 0) {
                                canGrabLedge = true;
                                if (isAnimationDone()) {
                                    int found = 0;
                                    int row = (bounds[1] + 8) / 16;
                                    int column;
                                    int innerColumn;
                                    if (facingLeft) {
                                        innerColumn = (column = (bounds[0] - 4) / 16) + 1;
                                    } else {
                                        innerColumn = (column = (bounds[2] + 4) / 16) - 1;
                                    }
                                    // Look for a solid edge with free space above and beside it.
                                    for (int step = 0; step < 2; step++) {
                                        row -= step;
                                        int tile;
                                        if ((tile = GameScreen.getTile(column, row)) >= 19
                                                && GameScreen.getTile(column, row - 1) <= 0
                                                && GameScreen.getTile(innerColumn, row) <= 0
                                                && GameScreen.getTile(innerColumn, row - 1) <= 0) {
                                            found = 1;
                                            break;
                                        }
                                    }
                                    if (found != 0 && tryClimbLedge()) {
                                        accelY = 0;
                                        velY = 0;
                                        velX = 0;
                                    }
                                }
                                break handled;
                            }
                            canGrabLedge = false;
                            velX = 0;
                            velY = 1024;
                            applyAlignment(38, 36);
                            break handled;
                        case 38:
                            if (GameScreen.isHeld(16388) || facingLeft && GameScreen.isHeld(8264)
                                    || !facingLeft && GameScreen.isHeld(4114)) {
                                setState(120);
                                spawnObject(7, 6, 23, 201);
                                spawned.facingLeft = facingLeft;
                                spawned.fixedX = posX << 8;
                                spawned.fixedY = posY << 8;
                                spawned.posX = posX;
                                spawned.posY = posY;
                                Actor first = spawned;
                                Actor second = spawned;
                                Actor third = spawned;
                                spawned.accelY = 0;
                                third.accelX = 0;
                                second.velY = 0;
                                first.velX = 0;
                                spawned.updateBounds();
                                GameScreen.addActor(spawned);
                            }
                            if ((facingLeft ? leftTile : rightTile) != 20) {
                                startBounce(0);
                            }
                            if (groundTile >= 19) {
                                chooseAction();
                            }
                            break handled;
                        case 41:
                            if (centerTile != 5) {
                                posY = bounds[3];
                                setState(47);
                                break handled;
                            }
                            posY = bounds[1] / 16 * 16 + 8;
                            velX = 0;
                            if (coinsLeft == 1 && GameScreen.isPressed(65568)) {
                                setState(45);
                                updateBounds();
                                approachOwner();
                            } else if (GameScreen.isPressed(65568)) {
                                setState(43);
                                break handled;
                            }
                            if (facingLeft ? GameScreen.isHeld(4112) : GameScreen.isHeld(8256)) {
                                setState(41);
                                velX = facingLeft ? -1024 : 1024;
                                break handled;
                            }
                            if (facingLeft ? GameScreen.isPressed(8256) : GameScreen.isHeld(4112)) {
                                facingLeft = !facingLeft;
                                break handled;
                            }
                            if (isAnimationDone()) {
                                setState(42);
                            }
                            break handled;
                        case 42:
                        case 45:
                            if (coinsLeft == 1) {
                                setState(45);
                            } else {
                                requestAction(0);
                                setState(42);
                            }
                            if (target != null && target.kind == 17 && target.state == 28) {
                                if (GameScreen.isPressed(1)) {
                                    GameScreen.setState(16);
                                    GameScreen.selectorActor.setState(2);
                                }
                                if (state == 45) {
                                    approachOwner();
                                }
                                if (state != 45 && state != 46 && GameScreen.isPressed(65568)) {
                                    setState(43);
                                    break handled;
                                }
                                if (GameScreen.isHeld(33024)) {
                                    setState(47);
                                    break handled;
                                }
                                if (!GameScreen.isHeld(16388) && (facingLeft ? !GameScreen.isHeld(2) : !GameScreen.isHeld(8))) {
                                    if (facingLeft ? GameScreen.isPressed(8256) : GameScreen.isHeld(4112)) {
                                        facingLeft = !facingLeft;
                                    }
                                    break handled;
                                }
                                setState(25);
                                break handled;
                            }
                            if (centerTile != 5) {
                                posY = bounds[3];
                                setState(47);
                                break handled;
                            }
                            posY = bounds[1] / 16 * 16 + 8;
                            velX = 0;
                            if (GameScreen.isPressed(1)) {
                                GameScreen.setState(16);
                                GameScreen.selectorActor.setState(2);
                            }
                            if (state == 45) {
                                approachOwner();
                            }
                            if (state != 45 && state != 46 && GameScreen.isPressed(65568)) {
                                setState(43);
                                break handled;
                            }
                            if (GameScreen.isHeld(33024)) {
                                posY = bounds[3];
                                setState(47);
                                break handled;
                            }
                            if (facingLeft ? GameScreen.isHeld(4112) : GameScreen.isHeld(8256)) {
                                setState(41);
                                break handled;
                            }
                            if (facingLeft ? GameScreen.isPressed(8256) : GameScreen.isHeld(4112)) {
                                facingLeft = !facingLeft;
                            }
                            break handled;
                        case 43:
                        case 44:
                            velX = 0;
                            if (isAnimationDone()) {
                                setState(42);
                            }
                            break handled;
                        case 46:
                            if (isAnimationDone()) {
                                setState(45);
                            }
                            break handled;
                        case 48:
                        case 49:
                        case 51:
                        case 52:
                        case 79:
                        case 80:
                            if (!isAnimationDone()) {
                                break handled;
                            }
                            if (state == 48) {
                                facingLeft = !facingLeft;
                                GameScreen.clearInput();
                                break;
                            }
                            if (state == 52) {
                                int alignFlags = facingLeft ? 2048 : 4096;
                                facingLeft = !facingLeft;
                                posX = facingLeft ? bounds[0] : bounds[2];
                                velX = facingLeft ? -1365 : 1365;
                                velY = -341;
                                if (!GameScreen.isHeld(10) && !GameScreen.isHeld(10) && !GameScreen.isPressed(10)
                                        && !GameScreen.isPressed(10)) {
                                    applyAlignment(47, alignFlags);
                                    break handled;
                                }
                                applyAlignment(24, alignFlags);
                                break handled;
                            }
                            break;
                        case 50:
                        case 78:
                            break;
                        case 54:
                            if (frame == 1 && frameTick == 0) {
                                cooldowns[1] = 0;
                                child = null;
                                GameScreen.playSound(13);
                                GameScreen.redrawNeeded = true;
                            }
                            velX >>= 2;
                            velY = 0;
                            accelY = 0;
                            if (isAnimationDone()) {
                                GameScreen.setState(12);
                            }
                            return;
                        case 55:
                        case 56:
                        case 57:
                        case 58:
                        case 81:
                        case 102:
                        case 103:
                        case 104:
                        case 105:
                        case 106:
                        case 137:
                        case 155:
                            break handled;
                        case 60:
                            if (isAnimationDone()) {
                                setState(64);
                            }
                            break handled;
                        case 144:
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                posY = bounds[3];
                                setState(47);
                            }
                        case 61:
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                if (GameScreen.isHeld(127999)) {
                                    setState(71);
                                } else {
                                    setState(64);
                                }
                            }
                            break handled;
                        case 62:
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                if (GameScreen.isHeld(127999)) {
                                    setState(71);
                                } else {
                                    setState(64);
                                }
                            }
                            break handled;
                        case 64:
                            if (!GameScreen.isPressed(127999) && !GameScreen.isHeld(127999)) {
                                break handled;
                            }
                            setState(62);
                            break handled;
                        case 65:
                            if (previousState != 68 || GameScreen.isHeld(16388) || facingLeft && GameScreen.isHeld(4114)
                                    || !facingLeft && GameScreen.isHeld(8264)) {
                                setState(67);
                            }
                            canDrop = true;
                            break handled;
                        case 66:
                            if (--countdown == 0
                                    || GameScreen.getTile((posX + (facingLeft ? -8 : 8)) / 16, (posY + 8) / 16) < 12) {
                                releaseChild();
                                posY += bounds[3] - bounds[1];
                                startBounce(0);
                            }
                            if (!GameScreen.isHeld(16388) && (!facingLeft || !GameScreen.isHeld(4114))
                                    && (facingLeft || !GameScreen.isHeld(8264))) {
                                break handled;
                            }
                            releaseChild();
                            setState(67);
                            break handled;
                        case 67:
                            if (isAnimationDone()) {
                                posX += facingLeft ? -8 : 8;
                                applyAlignment(centerTile > 12 ? 87 : 0, 9);
                            }
                            break handled;
                        case 68:
                            if (isAnimationDone()) {
                                setState(65);
                            }
                            break handled;
                        case 71:
                            if (GameScreen.wasReleased(127999)) {
                                if (frame <= 3) {
                                    posX += facingLeft ? -13 : 13;
                                    posY -= 13;
                                    velX = facingLeft ? -2048 : 2048;
                                    velY = -2560;
                                } else if (frame <= 8) {
                                    posX += facingLeft ? -13 : 13;
                                    posY -= 6;
                                    velX = facingLeft ? -1536 : 1536;
                                    velY = -1706;
                                } else {
                                    posX += facingLeft ? -20 : 20;
                                    posY += 0;
                                    velX = facingLeft ? -3072 : 3072;
                                    velY = -2560;
                                }
                                setState(22);
                                GameScreen.clearInput();
                            }
                            break handled;
                        case 73:
                            if (isAnimationDone()) {
                                applyAlignment(47, 32);
                            }
                            break handled;
                        case 74:
                        case 75:
                        case 76:
                            canUseItem = false;
                            useItem();
                            if (isAnimationDone()) {
                                if (queuedState != -1) {
                                    setState(queuedState);
                                    queuedState = -1;
                                } else {
                                    chooseAction();
                                }
                            }
                            break handled;
                        case 85:
                            canJump = true;
                            break handled;
                        case 86:
                        case 88:
                            if (isAnimationDone()) {
                                if (state == 86) {
                                    setState(87);
                                } else {
                                    setState(1);
                                }
                            }
                            break handled;
                        case 94:
                        case 96:
                        case 97:
                            if (target == null) {
                                startBounce(0);
                            }
                            break handled;
                        case 95:
                            accelY = 0;
                            accelX = 0;
                            velY = 0;
                            velX = 0;
                            if (target == null) {
                                startBounce(0);
                            }
                            if (isAnimationDone()) {
                                facingLeft = !facingLeft;
                                velX = facingLeft ? -2218 : 2218;
                                velY = centerTile == 20 ? 0 : -2901;
                                applyAlignment(40, 36);
                                target.setState(21);
                                setTarget((Actor) null);
                            }
                            break handled;
                        case 107:
                            if (isAnimationDone()) {
                                setState(102);
                            }
                            break handled;
                        case 108:
                            if (isAnimationDone()) {
                                posX += facingLeft ? -24 : 24;
                                setState(47);
                            }
                            break handled;
                        case 109:
                            velY = 0;
                            if (GameScreen.isPressed(65568)) {
                                setState(110);
                            }
                            break handled;
                        case 110:
                            velY = 0;
                            if (isAnimationDone()) {
                                setState(109);
                            }
                            break handled;
                        case 111:
                            accelY = 0;
                            accelX = 0;
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                setState(112);
                            }
                            break handled;
                        case 112:
                            velX = facingLeft ? -853 : 853;
                            velY = 0;
                            accelY = 0;
                            accelX = 0;
                            if (isAnimationDone()) {
                                posX += facingLeft ? -30 : 30;
                                posY += 48;
                                setState(47);
                            }
                            break handled;
                        case 114:
                            if ((GameScreen.weaponActor.flags & 0x80) != 0) {
                                if (coinsLeft == 1 && credits <= 0) {
                                    requestAction(0);
                                    chooseAction();
                                } else {
                                    setState(0);
                                    chooseAction();
                                    GameScreen.clearInput();
                                }
                            }
                            break handled;
                        case 115:
                            if (GameScreen.isHeld(12368)) {
                                setState(0);
                                chooseAction();
                                break handled;
                            }
                            approachOwner();
                            break handled;
                        case 116:
                            if (frame % 2 == 0) {
                                setState(114);
                            }
                            break handled;
                        case 117:
                            spawnAt(8, posX, bounds[1] - 20);
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                flags |= 0x40;
                            }
                            break handled;
                        case 118:
                            velY = 0;
                            if (isAnimationDone()) {
                                GameScreen.clearInput();
                                startBounce(0);
                            }
                            break handled;
                        case 120:
                        case 148:
                            accelY = 0;
                            accelX = 0;
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                facingLeft = !facingLeft;
                                velX = facingLeft ? -2218 : 2218;
                                velY = centerTile == 20 ? 0 : -2901;
                                if (velY == 0) {
                                    startBounce(0);
                                } else {
                                    applyAlignment(40, 36);
                                }
                            }
                            break handled;
                        case 124:
                            accelY = 1024;
                        case 122:
                        case 123:
                        case 156:
                            if (state == 156 && target == null) {
                                if (groundTile == 20) {
                                    accelY = 0;
                                    velY = 0;
                                }
                                break handled;
                            }
                            if (state == 124) {
                                attackTarget();
                                break handled;
                            }
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                attackTarget();
                            }
                            break handled;
                        case 125:
                        case 126:
                            activeHost = null;
                            holdObject();
                            break handled;
                        case 130:
                            if (frame == 1 && frameTick == 0) {
                                if (target.child != null) {
                                    target.releaseChild();
                                }
                                velX = (target.fixedX + target.velX * 9 - fixedX) / 8;
                                velY = (target.fixedY + target.velY * 9 - fixedY) / 8;
                            }
                            if (isAnimationDone()) {
                                activeHost = null;
                                setTarget((Actor) null);
                                setState(131);
                                velX = facingLeft ? -3072 : 3072;
                                velY = -3413;
                            }
                            break handled;
                        case 134:
                        case 135:
                            if (child == null && frame >= 6) {
                                attachChild(17, 45);
                            }
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                flags |= 0x40;
                            }
                            break handled;
                        case 136:
                            if (isAnimationDone()) {
                                flags |= 0x40;
                            }
                            break handled;
                        case 143:
                            velY = 0;
                            velX = 0;
                            if (isAnimationDone()) {
                                if (target != null) {
                                    target.depth = depth - 1;
                                }
                                setState(144);
                            }
                            break handled;
                        case 149:
                            depth = 99;
                            if (GameScreen.isHeld(33024)) {
                                setState(150);
                            }
                            break handled;
                        case 150:
                            if (isAnimationDone()) {
                                setState(0);
                            }
                            break handled;
                        case 151:
                            if (onGround) {
                                chooseAction();
                                break handled;
                            }
                            if (countdown-- > 0 && groundTile == 3) {
                                if (GameScreen.isHeld(4112)) {
                                    facingLeft = true;
                                    setState(152);
                                    break handled;
                                }
                                if (GameScreen.isHeld(8256)) {
                                    facingLeft = false;
                                    setState(152);
                                    break handled;
                                }
                                if (!GameScreen.isPressed(16388) && (!facingLeft || !GameScreen.isPressed(2))
                                        && (facingLeft || !GameScreen.isPressed(8))) {
                                    break handled;
                                }
                                setState(20);
                                break handled;
                            }
                            startBounce(0);
                            posY += 17;
                            break handled;
                        case 152:
                            velX = facingLeft ? -1706 : 1706;
                            if (leftTile >= 12 && velX < 0) {
                                velX = 0;
                            }
                            if (rightTile >= 12 && velX > 0) {
                                velX = 0;
                            }
                            if (onGround) {
                                chooseAction();
                                break handled;
                            }
                            if (groundTile != 3) {
                                startBounce(0);
                                break handled;
                            }
                            if (!GameScreen.isPressed(16388) && (!facingLeft || !GameScreen.isPressed(2))
                                    && (facingLeft || !GameScreen.isPressed(8))) {
                                if (GameScreen.isHeld(4112)) {
                                    facingLeft = true;
                                    setState(152);
                                } else if (GameScreen.isHeld(8256)) {
                                    facingLeft = false;
                                    setState(152);
                                }
                                if (isAnimationDone()) {
                                    accelY = 0;
                                    accelX = 0;
                                    velY = 0;
                                    velX = 0;
                                    countdown = 18;
                                    setState(151);
                                }
                                break handled;
                            }
                            setState(20);
                            break handled;
                        case 157:
                            accelY = 0;
                            accelX = 0;
                            velY = 0;
                            velX = 0;
                        case 158:
                        case 159:
                            if (isAnimationDone()) {
                                chooseAction();
                            }
                            break handled;
                        case 162:
                            velX = 0;
                            canUseItem = false;
                            if (isAnimationDone()) {
                                chooseAction();
                            }
                            break handled;
                        case 163:
                        case 164:
                        case 165:
                            if (isAnimationDone()) {
                                if (standingOn == null) {
                                    posY -= (state - 163 + 1) * 16;
                                } else {
                                    posY = standingOn.bounds[1] + 1;
                                }
                                posX += !facingLeft ? (bounds[2] - bounds[0]) / 2 : -(bounds[2] - bounds[0]) / 2;
                                applyAlignment(0, 9);
                            }
                            break handled;
                        default:
                            if (isAnimationDone() && !chooseAction()) {
                                startBounce(0);
                            }
                            break handled;
                    }
                    if (GameScreen.isHeld(12378)) {
                        velY = 0;
                        if (!facingLeft && GameScreen.isHeld(4114) || facingLeft && GameScreen.isHeld(8264)) {
                            setState(52);
                            break handled;
                        }
                        setState(48);
                        break handled;
                    }
                    if (centerTile == 7 && GameScreen.isHeld(16388)) {
                        setState(78);
                        velY = -1024;
                        break handled;
                    }
                    if (GameScreen.isHeld(33024)) {
                        if (onGround) {
                            applyAlignment(0, 8193);
                            facingLeft = !facingLeft;
                            velY = 0;
                            GameScreen.clearInput();
                            break handled;
                        }
                        if (groundTile != 7 && groundTileFront != 7) {
                            startBounce(1706);
                            break handled;
                        }
                        setState(51);
                        velY = 1365;
                        break handled;
                    }
                    if (GameScreen.isPressed(65568)) {
                        setState(79);
                        velY = 0;
                        break handled;
                    }
                    setState(50);
                    velY = 0;
                    break handled;
                }
                // Airborne states.
                canClimb = true;
                canGrabLedge = true;
                canGrabLadder = true;
                if (coinsLeft == 2) {
                    canUseItem = true;
                }
                accelY = 1024;
                if (frame == 1 && frameTick == 0 && state != 22) {
                    if (state == 27) {
                        velX = facingLeft ? 768 : -768;
                    } else if (state == 18) {
                        velX = facingLeft ? -3242 : 3242;
                    } else if (state == 40) {
                        velX = facingLeft ? -2218 : 2218;
                    } else if (state == 26) {
                        velX = 0;
                    } else {
                        velX = facingLeft ? -1536 : 1536;
                    }
                    if (state == 132) {
                        velY = -3925;
                    } else if (state == 40) {
                        velY = -2901;
                    } else if (state == 18) {
                        velY = -5120;
                    } else {
                        velY = -3413;
                    }
                }
                if (hitsWallAhead()) {
                    if (canWallGrab && previousState != 144 && grabPending != 0 && !ledgeSnap
                            && (!facingLeft ? rightTile == 20 : leftTile == 20)) {
                        grabPending = 0;
                        accelY = 0;
                        accelX = 0;
                        velY = 0;
                        velX = 0;
                        if (facingLeft) {
                            posX = bounds[0] / 16 * 16 + 1;
                        } else {
                            posX = bounds[2] / 16 * 16 + 16 - 1;
                        }
                        spawnObject(7, 6, 23, 201);
                        spawned.facingLeft = facingLeft;
                        spawned.fixedX = posX << 8;
                        spawned.fixedY = posY << 8;
                        spawned.posX = posX;
                        spawned.posY = posY;
                        Actor first = spawned;
                        Actor second = spawned;
                        Actor third = spawned;
                        spawned.accelY = 0;
                        third.accelX = 0;
                        second.velY = 0;
                        first.velX = 0;
                        spawned.updateBounds();
                        GameScreen.addActor(spawned);
                        setState(148);
                        break handled;
                    }
                    if (state == 24 || state == 27 || state == 18 || state == 22) {
                        velX = velX > 0 ? 341 : -341;
                    }
                }
                if (centerTile >= 20 && velY < 0) {
                    startBounce(0);
                }
                if (state == 131) {
                    GameScreen.clearInput();
                }
                if (state == 131) {
                    canGrabLedge = false;
                }
                if (velY > 0 && (groundTile >= 12 && groundTileBack >= 12 && groundTileBack != 23 || groundTile >= 12
                        || groundTileFront >= 12)) {
                    startLanding(false);
                }
                if (centerTile == 7 && groundTile == 7) {
                    applyAlignment(49, 40);
                    velX = 0;
                    velY = 0;
                    break handled;
                }
                if (isAnimationDone()) {
                    if (state == 18) {
                        applyAlignment(19, 36);
                    } else {
                        applyAlignment(47, 36);
                    }
                    applyMotion(true);
                }
                break handled;
            }
            // Standing states.
            if (state == 87) {
                velX = 0;
            }
            if (GameScreen.isHeld(33024) && tryDropDown()) {
                child = null;
            } else if (!chooseAction()) {
                child = null;
                canJump = false;
                startBounce(0);
            }
        }
        if (state != 12 && child != null && child.state == 20) {
            child = null;
        }
        if (groundTile != 2 && centerTile != 2 && !touchesHazard() || state == 134 || state == 135) {
            if (centerTile == 6 || groundTile == 6) {
                handleEvent(18, 0, 0, this);
            }
            if ((status & 8) != 0) {
                canUseItem = false;
                status &= ~8;
            } else if (status == 0) {
                status = 1;
            }
            if ((status & 4) != 0) {
                status &= ~4;
            } else if (canUseItem) {
                if (coinsLeft == 2) {
                    if (lastActor != null) {
                        lastActor.releaseChild();
                    }
                    lastActor = null;
                    if (status < 2) {
                        requestAction(0);
                    } else {
                        findNearestTarget(bounds[0] + bounds[2] << 7, bounds[1] + bounds[3] << 7);
                        if (lastActor != null) {
                            if (lastActor.child == null) {
                                lastActor.spawnChild(13, 12, 8, lastActor.depth + 1);
                                lastActor.child.facingLeft = false;
                            }
                            lastActor.child.posX = (lastActor.bounds[0] + lastActor.bounds[2]) / 2;
                            lastActor.child.posY = (lastActor.bounds[1] + lastActor.bounds[3]) / 2;
                        }
                    }
                }
                if (GameScreen.isPressed(65568) && (target == null || target.kind != 8 || target.state != 3)) {
                    if (coinsLeft == 0) {
                        velX = 0;
                        velY = 0;
                        accelY = 0;
                        setState(state == 87 ? 93 : 74);
                    } else if (coinsLeft != 8 && (coinsLeft != 1 || credits <= 0) || state == 115) {
                        if (coinsLeft == 2) {
                            if (lastActor != null) {
                                if (lastActor.isNearPlayer()) {
                                    if (onGround) {
                                        velX = 0;
                                        velY = 0;
                                        accelY = 0;
                                        setState(122);
                                    } else {
                                        setState(124);
                                    }
                                } else {
                                    lastActor.releaseChild();
                                    lastActor = null;
                                }
                            } else if (onGround) {
                                velX = 0;
                                velY = 0;
                                accelY = 0;
                                setState(123);
                            }
                            targetDelay = 8;
                        } else if (coinsLeft == 4 && itemUses > 0) {
                            setState(3);
                            itemUses--;
                            GameScreen.redrawNeeded = true;
                            if (itemUses <= 0) {
                                requestAction(0);
                            }
                            GameScreen.clearInput();
                        }
                    } else {
                        velX = 0;
                        velY = 0;
                        accelY = 0;
                        setState(115);
                        GameScreen.clearInput();
                        weaponAngle = 90;
                        frame = (weaponAngle - 30 + 10) / 20;
                        updateBounds();
                        approachOwner();
                    }
                } else if (GameScreen.isPressed(1)) {
                    GameScreen.setState(16);
                    GameScreen.selectorActor.setState(2);
                }
            }
            if (centerTile == 7 || centerTile == 9) {
                canJump = false;
            }
            if (canJump) {
                if (GameScreen.isPressed(16398)) {
                    if (activeHost != null && activeHost.kind == 16 && GameScreen.isPressed(16388)
                            && (onGround || standingOn != null)) {
                        setState(26);
                        velY = 0;
                    } else if (GameScreen.isPressed(16388) || facingLeft && GameScreen.isPressed(2)
                            || !facingLeft && GameScreen.isPressed(8)) {
                        velY = 0;
                        if (GameScreen.toggleFlag > 0) {
                            setState(4);
                        } else if (state != 16 && state != 17) {
                            if (state != 87 && state != 36 && state != 34) {
                                if (!onGround && standingOn == null) {
                                    setState(24);
                                } else {
                                    setState(23);
                                }
                            } else if (GameScreen.getTile((bounds[0] + bounds[2]) / 2 / 16, bounds[1] / 16 - 1) <= 12) {
                                setState(23);
                            }
                        } else {
                            setState(18);
                            GameScreen.clearInput();
                        }
                    }
                    GameScreen.clearInput();
                } else if ((facingLeft && GameScreen.isReleased(8256) || !facingLeft && GameScreen.isReleased(4112))
                        && GameScreen.toggleFlag > 0) {
                    setState(27);
                    velX = 0;
                    velY = 0;
                }
            }
            if (canClimb) {
                if (groundTile == 10) {
                    applyAlignment(57, 137);
                    velX = 0;
                    velY = 0;
                    accelY = 0;
                } else if (centerTile != 9 && upperTile != 9 || groundTileBack != 9) {
                    if (canGrabLedge && (tryClimbLedge() || tryGrabLedge())) {
                        velX = 0;
                        velY = 0;
                        accelY = 0;
                    }
                } else if (GameScreen.isPressed(16388) || state == 47) {
                    applyAlignment(57, 40);
                    velX = 0;
                    velY = 0;
                    accelY = 0;
                }
            }
            if (canDrop && GameScreen.isPressed(33024)) {
                startBounce(1706);
                if (child != null && child.kind == 12) {
                    releaseChild();
                }
            }
            if (canStepLeft && GameScreen.isHeld(4112) || canStepRight && GameScreen.isHeld(8256)) {
                applyAlignment(47, 32);
                posX += facingLeft ? -16 : 16;
                velX = facingLeft ? -1024 : 1024;
                velY = -341;
            }
            if (canWallGrab && (GameScreen.isHeld(16388) || GameScreen.isPressed(16388)
                    || facingLeft && (GameScreen.isHeld(8264) || GameScreen.isPressed(8264))
                    || !facingLeft && (GameScreen.isHeld(4114) || GameScreen.isPressed(4114)))) {
                grabPending = 1;
                GameScreen.clearInput();
            }
            if (canGrabLadder && centerTile == 5) {
                setState(42);
                accelY = 0;
                accelX = 0;
                velY = 0;
                velX = 0;
                posY = bounds[1] / 16 * 16 + 8;
            }
            if ((groundTile == 13 || groundTile == 12 || groundTile == 24 || groundTile == 25 || groundTile == 26
                    || groundTile == 27 || groundTile >= 14 && groundTile <= 17 && GameScreen.isPressed(33024))
                    && state != 29 && state != 23 && state != 24) {
                enterLiquid();
            }
            return;
        }
        // Touching a hazard kills the actor.
        velY = 0;
        accelY = 0;
        setState(54);
    }
}
