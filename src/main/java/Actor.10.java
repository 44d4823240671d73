/**
 * A single game entity, the player included. All actors share this class;
 * {@code kind} tells what the actor is and {@code state} what it is
 * currently doing.
 * <p>
 * The class also carries a number of static fields that the {@link Engine}
 * and the actors read or write.
 */
public final class Actor {
    public int fixedX;           // X position in 1/256-pixel fixed point.
    public int fixedY;           // Y position in 1/256-pixel fixed point.
    public int flags;             // State bit flags.
    private static int grabY; // Player Y position recorded on the last grab.
    private static boolean menuHeld;
    public static final int[] frameTable = {
            0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, -1, -1, -1, -1
    };

    public int frameIndex = -1;
    public int state = -1;          // Current state that actor is in (initialised to -1)
    public int phase2;
    public int health2;
    public int elapsed;
    public int[] bounds;       // Collision rect [minX, minY, maxX, maxY] in pixels.
    public int[] altBounds;    // Secondary collision rect.
    public boolean active;
    private boolean blocked2 = false;
    public Actor child;                    // Attached child actor.
    public Actor target;                   // Actor this one is attached to.
    public Actor link;
    private Actor heldActor = null;      // Partner in a swing: the rider, or for the rider the swing.
    public int velX;             // Velocity X (in 1/256-pixel fixed-point per frame).
    public int velY;             // Velocity Y.
    public int accelX; // Acceleration X
    public int accelY; // Acceleration Y
    public int posX;     // Position X in pixels
    public int posY;     // Position Y in pixels
    public int accelX2 = 0;
    public boolean flagged = false;
    public int animFrame;             // Current animation frame.
    public boolean facingLeft;       // True if the actor is facing left.
    public int kind;            // Actor kind.
    public int animFrame2;
    public int phase;
    public int contact;
    public int health;             // Health value
    public int timer;            // Misc timer
    public int angle;              // Rotation angle.
    public int angleStep;          // Added to {@code angle} each tick.
    public int variant;
    private int lanesUsed = 1;
    private int angularVelocity = 0;
    private int heading = 0;
    public int targetIndex;
    public int maxHealth;
    public int entered;
    private int groundTileA;
    private int gateIndex;
    public static int[] cooldowns;
    public static Actor firstActor;
    public static Actor spawned;
    public static boolean cheatMode;
    public static int frameCounter;
    public static int direction;
    public static int anchorX;
    public static int anchorY;
    public static int bossRef;
    public static Actor lastActor = null;
    public static int aimAngle = 90;
    public static int bonus;
    public static boolean bonusActive;
    private int crouchTimer;
    public static int counter;
    public static boolean globalFlag = false;
    public static boolean zoneActive = false;
    public static final int[] chaseSpeeds = {300, 400, 500};
    public static final int[] attackRanges = {150, 200, 250};
    public static final int[] fireRateTable = {100, 140, 200};
    public static final int[] cooldownTimes = {80, 60, 40};
    public static final int[] countValues = {20, 30, 30};
    static final int[] damageValues = {40, 30, 20};
    public static final int[] durations = {15, 10, 5};
    public static final int[] durationsAlt = {15, 10, 5};
    public static int coinsLeft;
    public static int currentDuration;
    public static int currentDurationAlt;

    private void updateAction() {
        switch (this.state) {
            case 0:
                if (isHurtState(Engine.playerActor.state)
                        && rectsOverlap(Engine.playerActor.bounds, this.bounds)
                        && (this.state != 22 || this.phase2 > 4)) {
                    Engine.playerActor.posX = this.posX;
                    Engine.playerActor.posY = this.posY;
                    Engine.playerActor.velY = (Engine.playerActor.velX = 0);
                    Engine.playerActor.setState(61);
                    return;
                }
                return;
            case 1:
                if (isHurtState(Engine.playerActor.state)
                        && rectsOverlap(Engine.playerActor.bounds, this.bounds)
                        && (this.state != 22 || this.phase2 > 4)) {
                    Engine.playerActor.posX = this.posX;
                    Engine.playerActor.posY = this.posY;
                    Engine.playerActor.velY = (Engine.playerActor.velX = 0);
                    Engine.playerActor.setState(61);
                    this.timer = 60;
                }

                if (Engine.playerActor.state == 22) {
                    this.timer = 0;
                }

                if (this.timer > 1) {
                    --this.timer;
                }

                if (this.timer == 1) {
                    if (Engine.playerActor.state == 64
                            || Engine.playerActor.state == 62
                            || Engine.playerActor.state == 71
                            && Engine.playerActor.isAnimationDone()) {
                        Engine.playMusicOnce(12);
                        this.setState(2);
                        Engine.playerActor.setState(47);
                        Engine.playerActor.posY += 33;
                        this.timer = 0;
                    }
                }
                return;
            case 2:
                if (this.isAnimationDone()) {
                    this.setState(3);
                }
                return;
            case 3:
                return;
            case 4:
            case 5:
                if ((cheatMode || firstActor != null) && rectsOverlap(Engine.playerActor.altBounds, this.bounds)) {
                    Engine.playerActor.setState(11);
                }
                break;
            case 6:
                return;
            case 7:
                this.velY = 4096;
                if (Engine.getTile(this.posX / 16, this.posY / 16 + 1) == 2
                        || Engine.getTile(this.posX / 16, this.posY / 16 + 1) >= 12) {
                    this.velY = 0;
                    this.setState(8);
                }

                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)
                        && this.posY < Engine.playerActor.bounds[1]) {
                    Engine.playerActor.handleEvent(4, 0, 0, this);
                    return;
                }
                return;
            case 8:
            case 12:
                this.velY = 0;
                if (this.isAnimationDone()) {
                    Engine.removeActor(this);
                }
                return;
            case 9:
                if (this.isAnimationDone()) {
                    this.setState(11);
                }
                return;
            case 10:
                if (this.isAnimationDone()) {
                    this.setState(7);
                }
                return;
            case 11:
                this.velY = 4096;
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)
                        && this.posY < Engine.playerActor.bounds[1]) {
                    Engine.playerActor.handleEvent(4, 0, 0, this);
                }
                if (Engine.getTile(this.posX / 16, this.posY / 16 + 1) != 2
                        && Engine.getTile(this.posX / 16, this.posY / 16 + 1) < 12) {
                    return;
                }
                this.velY = 0;
                this.setState(12);
                return;
            case 13:
                if (this.isAnimationDone()) {
                    this.setState(15);
                }
                return;
            case 14:
                if (this.isAnimationDone()) {
                    this.setState(16);
                }
                return;
            case 15:
            case 16:
            case 17:
            case 19:
                return;
            case 18:
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                this.posY = this.posY / 16 * 16 + 8;
                this.velY = 0;
                if (Engine.getTile(this.posX / 16, this.posY / 16) != 5) {
                    this.velX = 0;
                    this.setState(26);
                }

                if (this.state == 20) {
                    this.clampPlayerPosition();
                }

                if (rectsOverlap(Engine.playerActor.bounds, this.altBounds)) {
                    this.velX = 0;
                    Engine.playerActor.handleEvent(4, 0, 0, this);
                    if (this.state != 20) {
                        this.setState(26);
                    }
                    return;
                }

                if (rectsOverlap(Engine.playerActor.bounds, this.bounds)
                        && this.velX * (this.posX - Engine.playerActor.posX) <= 0
                        && coinsLeft == 0
                        && Engine.isHeld(65568)) {
                    Engine.playerActor.setState(43);
                }

                if (isLocked() && rectsOverlap(Engine.playerActor.altBounds, this.bounds)
                        && this.velX * (this.posX - Engine.playerActor.posX) <= 0) {
                    if (this.state == 20) {
                        this.velX = Engine.playerActor.facingLeft ? -1536 : 1536;
                    } else {
                        this.velX += this.velX >> 2;
                        this.velX = -this.velX;
                    }

                    this.setState(this.state + 1);
                    Engine.playerActor.linkActor(this);
                    Engine.playerActor.setPauseTimer(2);
                }

                return;
            case 26:
                if (this.isAnimationDone()) {
                    Engine.playerActor.linkActor(null);

                    Engine.removeActor(this);
                }
                return;

            case 27:
                return;
            case 28:
                if (Engine.playerActor.state == 54) {
                    Engine.playerActor.linkActor(null);
                }

                if (this.target == null) {
                    this.linkActor(Engine.findActorById(this.targetIndex));
                    if (this.target != null) {
                        this.variant = Engine.approxHypot(Math.abs(this.posX - this.target.posX) << 8, Math.abs(this.posY - this.target.posY) << 8);

                        this.variant >>= 8;
                    }
                }

                this.posX = this.target.posX + (Engine.sinAngle(this.angle) * this.variant >> 8);
                this.posY = this.target.posY + (Engine.cosAngle(this.angle) * this.variant >> 8);
                this.angle += this.angleStep;
                if (isHurtState(Engine.playerActor.state)) {
                    if (rectsOverlap(Engine.playerActor.bounds, this.bounds)) {
                        if (Engine.playerActor.target != this && (this.flags & 0x100) == 0) {
                            Engine.playerActor.linkActor(this);
                            Engine.playerActor.setState(42);
                            Engine.clearInput();
                        }
                    } else if (Engine.playerActor.target ==
                            this) {
                        Engine.playerActor.linkActor(null);
                    }
                }

                if (Engine.playerActor.target == this
                        && (Engine.playerActor.state == 45 || Engine.playerActor.state == 46 || Engine.playerActor.state == 42 || Engine.playerActor.state == 43)) {
                    Engine.playerActor.accelX = (Engine.playerActor.accelY = Engine.playerActor.velX = Engine.playerActor.velY = 0);
                    Engine.playerActor.posX = this.posX;
                    Engine.playerActor.posY = this.posY;
                }
                return;
            default:
                return;
        }
        this.clampPlayerPosition();
    }

    // Checks the three tile columns on one side of the actor for solid tiles.
    private boolean hasClearSpace(boolean toLeft) {
        int step = toLeft ? -1 : 1;
        int column = toLeft ? this.bounds[0] / 16 : this.bounds[2] / 16;
        int lowerRow = this.bounds[3] / 16 - 1;
        int upperRow = this.bounds[1] / 16 + 1;

        for (int checked = 0; checked < 3; checked++) {
            if (Engine.getTile(column, lowerRow) > 12) {
                return false;
            }
            if (Engine.getTile(column, upperRow) > 12) {
                return false;
            }
            column += step;
        }

        return true;
    }

    private void updateEncounter() {
        this.active = true;
        switch (this.state) {
            case 0:
            case 1:
                if (isIdleState(Engine.playerActor.state) && rectsOverlap(Engine.playerActor.bounds, this.bounds)) {
                    if (Engine.canUnlock(2)) {
                        Engine.addUnlock(2);
                        if (Engine.setMessageLines(0, 0, 59, -1)) {
                            Engine.setState(21);
                        }
                    }

                    cooldowns[1] += damageValues[Engine.difficulty];
                    if (cooldowns[1] > Engine.timeLimitA) {
                        cooldowns[1] = Engine.timeLimitA;
                    }

                    this.setState(10);
                    Engine.playMusicOnce(8);
                    Engine.redrawNeeded = true;
                    return;
                }
                break;
            case 2:
                if (rectsOverlap(Engine.playerActor.bounds, this.altBounds)) {
                    Engine.playerActor.handleEvent(4, 0, 0, this);
                    return;
                }

                if (rectsOverlap(Engine.playerActor.altBounds, this.bounds)) {
                    this.setState(3);
                }

                this.facingLeft = this.posX < Engine.playerActor.posX;
                return;
            case 3:
                if (this.isAnimationDone()) {
                    this.setState(4);
                    return;
                }
                break;
            case 4:
                if (this.isAnimationDone()) {
                    this.flags &= -17;
                }
                return;
            case 5:
                this.moveWithCollision(true);
                if (this.hitsWallAhead()) {
                    this.facingLeft = !this.facingLeft;
                    this.velX = this.facingLeft ? -2048 : 2048;
                }

                if (Math.abs(Engine.playerActor.posX - this.posX) > 160) {
                    this.velX = 0;
                    this.setState(6);
                    return;
                }
                break;
            case 6:
                if (Math.abs(Engine.playerActor.posX - this.posX) < 160) {
                    this.facingLeft = this.posX < Engine.playerActor.posX;
                    this.velX = this.facingLeft ? -2048 : 2048;
                    this.setState(5);
                    return;
                }
                break;
            case 7:
            case 10:
            case 12:
                if (this.isAnimationDone()) {
                    Engine.removeActor(this);
                    return;
                }
                break;
            case 8:
            case 9:
            default:
                break;
            case 11:
                if (isIdleState(Engine.playerActor.state) && rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    if (Engine.guideActor.state == 18) {
                        Engine.guideActor.setState(19);
                    }

                    this.setState(12);
                    Engine.playMusicOnce(8);
                    if (Engine.setMessageLines(0, 0, 31, -1)) {
                        Engine.setState(21);
                    }

                    Engine.playerActor.setState(119);
                    Engine.clearInput();
                    Engine.playerActor.accelY = (Engine.playerActor.accelX = Engine.playerActor.velY = Engine.playerActor.velX = 0);
                    return;
                }
                break;
            case 13:
                if (isIdleState(Engine.playerActor.state) && rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    this.setState(14);
                    Engine.playerActor.setState(119);
                    Engine.playMusicOnce(8);
                    Engine.clearInput();
                    Engine.playerActor.accelY = (Engine.playerActor.accelX = Engine.playerActor.velY = Engine.playerActor.velX = 0);
                    return;
                }
                break;
            case 14:
                Engine.clearInput();
                if (this.isAnimationDone()) {
                    Engine.setState(17);
                    Engine.removeActor(this);
                    Engine.arrowActor.setState(21);
                    return;
                }
                break;
            case 15:
                return;
            case 16:
                if (isIdleState(Engine.playerActor.state)
                        && (currentDurationAlt != durationsAlt[Engine.difficulty] || currentDuration != durations[Engine.difficulty])
                        && rectsOverlap(Engine.playerActor.bounds, this.bounds)) {
                    currentDurationAlt = durationsAlt[Engine.difficulty];
                    currentDuration = durations[Engine.difficulty];
                    Engine.playerActor.setState(119);
                    Engine.playerActor.accelY = (Engine.playerActor.accelX = Engine.playerActor.velY = Engine.playerActor.velX = 0);
                    Engine.playMusicOnce(8);
                    this.setState(17);
                    return;
                }
                break;
            case 17:
                if (this.isAnimationDone()) {
                    this.setState(16);
                    if (Engine.setMessageLines(0, 0, 81, -1)) {
                        Engine.setState(21);
                    }

                    return;
                }
                break;
            case 18:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    this.setState(19);
                    if (Engine.setMessageLines(2, 2 + Engine.levelIndex, 3, 5)) {
                        Engine.setState(21);
                        Engine.pendingTrack = -1;
                    }

                    Engine.clearInput();
                    Engine.playerActor.velX = (Engine.playerActor.velY = Engine.playerActor.accelX = Engine.playerActor.accelY = 0);
                    return;
                }
                break;
            case 19:
                if (this.isAnimationDone()) {
                    Engine.removeActor(this);
                    return;
                }
        }

    }

    private void updateInteraction() {
        Actor other;
        switch (this.state) {
            case 0:
                return;
            case 1:
                if ((Engine.playerActor.phase & 128) != 0 && rectsOverlap(this.bounds, Engine.playerActor.target.bounds) && (Engine.isHeld(16388) || Engine.isPressed(16388) || (Engine.playerActor.facingLeft ? Engine.isHeld(2) : Engine.isHeld(8)))) {
                    Engine.playerActor.targetIndex = 1;
                    grabY = Engine.playerActor.posY;
                    return;
                }
                return;
            case 2:
            case 3:
                return;
            case 4:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    Engine.toastMessage = Engine.getText(2 + Engine.levelIndex, this.targetIndex);
                    Engine.toastTimer = -1;
                    return;
                }

                if (Engine.toastTimer <= 0) {
                    Engine.toastMessage = null;
                }
                return;
            case 5:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds) && (Engine.isHeld(16388) || Engine.isPressed(16388) || (Engine.playerActor.facingLeft ? Engine.isHeld(2) : Engine.isHeld(8)))) {
                    Engine.playerActor.setState(24);
                    return;
                }

                return;
            case 6:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    zoneActive = true;
                    return;
                }

                return;
            case 7:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    zoneActive = false;
                    return;
                }

                return;
            case 8:
            case 9:
            case 11:
            case 16:
            case 17:
            case 18:
            case 19:
            default:
                return;
            case 10:
                if (this.target == null && this.groundTileA != -1) {
                    this.target = Engine.findActorById(this.groundTileA);
                }

                if (rectsOverlap(this.bounds, Engine.playerActor.bounds) && this.target != null) {
                    if (this.target.state != 0) {
                        this.target.setState(33);
                    }

                    Engine.removeActor(this);
                    return;
                }

                return;
            case 12:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    Engine.setShake(this.targetIndex);
                    Engine.removeActor(this);
                    return;
                }

                return;
            case 13:
            case 14:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    if (this.groundTileA != -1
                            && (other = Engine.findActorById(this.groundTileA)) != null
                            && other.kind == 17) {
                        other.flags |= 16;
                        if (this.state == 14) {
                            other.setState(10);
                        } else {
                            other.setState(9);
                        }
                    }

                    Engine.removeActor(this);
                    return;
                }

                return;
            case 15:
                if (this.groundTileA != -1) {
                    other = Engine.findActorById(this.groundTileA);
                    if (other != null && other.state == 0) {
                        this.linkActor(other);
                        this.groundTileA = -1;
                    }
                }

                if (this.target == null) {
                    return;
                }

                if (this.target.state != 0) {
                    this.target = null;
                    Engine.playerActor.linkActor(null);
                    return;
                }

                if (Engine.playerActor.target == null && rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    Engine.playerActor.linkActor(this);
                    return;
                }

                if (Engine.playerActor.target == this && !rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    Engine.playerActor.linkActor(null);
                    return;
                }

                return;
            case 20:
                if (rectsOverlap(Engine.playerActor.bounds, this.bounds)) {
                    if (Engine.setMessageLines(0, 2 + Engine.levelIndex, this.targetIndex, -1)) {
                        Engine.setState(21);
                    }

                    Engine.removeActor(this);
                    return;
                }

                return;
            case 21:
                if (rectsOverlap(Engine.playerActor.bounds, this.bounds)) {
                    if (Engine.setMessageLines(2, 2 + Engine.levelIndex, this.targetIndex, this.gateIndex)) {
                        Engine.setState(21);
                    }

                    Engine.pendingTrack = this.groundTileA;
                    Engine.removeActor(this);
                    return;
                }

                return;
            case 22:
                if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
                    if (this.targetIndex < 0) {
                        Engine.stopMusic();
                    } else {
                        Engine.playMusicOnce(this.targetIndex);
                    }

                    Engine.removeActor(this);
                    return;
                }

                return;
            case 23:
                for (int i = 0; i < Engine.actorCount; ++i) {
                    if (Engine.drawQueue[i].kind == 9 && rectsOverlap(Engine.drawQueue[i].bounds, this.bounds)) {
                        Engine.drawQueue[i].blocked2 = true;
                    }
                }
                return;
            case 24:
                return;
            case 25:
                if (rectsOverlap(Engine.playerActor.bounds, this.bounds)) {
                    if (this.groundTileA != -1
                            && (other = Engine.findActorById(this.groundTileA)) != null
                            && other.kind == 22 && other.targetIndex != 1) {
                        if (other.targetIndex == 10 && other.bounds[0] == Engine.cameraMinX) {
                            Engine.cameraMinX = 0;
                        }

                        if (other.targetIndex == 11 && other.bounds[2] == Engine.cameraMaxX) {
                            Engine.cameraMaxX = 0;
                        }

                        if (other.targetIndex == 12 && other.bounds[1] == Engine.cameraMinY) {
                            Engine.cameraMinY = 0;
                        }

                        if (other.targetIndex == 13 && other.bounds[3] == Engine.cameraMaxY) {
                            Engine.cameraMaxY = 0;
                        }

                        if (Engine.activeTrigger != null) {
                            Engine.activeTrigger = null;
                        }

                        Engine.removeActor(other);
                    }

                    Engine.removeActor(this);
                    return;
                }

                return;
            case 26:
                if (Engine.playerActor.state != 16 && Engine.playerActor.state != 17) {
                    return;
                }

                if (rectsOverlap(this.bounds, Engine.playerActor.bounds) && Engine.difficulty < 2) {
                    Engine.pendingHudState = this.targetIndex;
                    Engine.setState(28);
                    Engine.removeActor(this);
                    return;
                }

                return;
            case 27:
                return;
        }

    }

    private boolean bumpNeighbours() {
        boolean bumped = false;

        for (int i = 0; i < Engine.actorCount; ++i) {
            Actor other;
            if ((other = Engine.drawQueue[i]) != null && other.bounds != null && this.bounds != null && rectsOverlap(
                    other.bounds, this.bounds)) {
                if (other.kind == 3 && other.state == 30) {
                    Engine.playMusicOnce(-1);
                    other.setState(36);
                    this.moveOutOf(other.bounds, true);
                    bumped = true;
                } else if (other.kind == 4 && other.state == 26) {
                    Engine.playMusicOnce(-1);
                    other.setState(28);
                    bumped = true;
                } else if (this.kind == 4 && other.kind == 6) {
                    if (other.state != 11 && other.state != 12) {
                        if (other.state != 6) {
                            other.setState(11);
                        }
                    }

                    bumped = true;
                } else if (this.kind == 4 && other.kind == 9) {
                    if (other.maxHealth == 1) {
                        other.setState(35);
                        other.targetIndex = 20;
                    } else {
                        other.setState(71);
                    }

                    bumped = true;
                    other.health = 0;
                } else if (other.kind == 10 && other.state == 1) {
                    Engine.playMusicOnce(-1);
                    other.setState(0);
                    bumped = true;
                } else if ((this.kind == 10 && this.state == 0 || this.kind == 4 && this.state == 28) && other.kind == 17) {
                    if (other.state == 18) {
                        other.setState(13);
                        bumped = true;
                    }

                    if (other.state == 4) {
                        other.setState(14);
                        bumped = true;
                    }
                }
            }
        }

        return bumped;
    }

    // Outcode of a point against a rectangle: 1 below, 2 above, 4 right, 8 left.
    public static final int clipRegion(int x, int y, int minX, int minY, int maxX, int maxY) {
        int code = 0;
        if (y > maxY) {
            code = 1;
        }

        if (y < minY) {
            code |= 2;
        }

        if (x > maxX) {
            code |= 4;
        }

        if (x < minX) {
            code |= 8;
        }

        return code;
    }

    // Tells whether the segment from (x0, y0) to (x1, y1) crosses the rectangle.
    public static final boolean clipSegment(int x0, int y0, int x1, int y1, int minX, int minY, int maxX, int maxY) {
        int clippedX = 0;
        int clippedY = 0;
        int code0 = clipRegion(x0, y0, minX, minY, maxX, maxY);
        int code1 = clipRegion(x1, y1, minX, minY, maxX, maxY);

        while ((code0 | code1) != 0) {
            if ((code0 & code1) != 0) {
                return false;
            }

            int outside;
            if (((outside = code0 != 0 ? code0 : code1) & 1) != 0) {
                clippedX = x0 + (x1 - x0) * (maxY - y0) / (y1 - y0);
                clippedY = maxY;
            } else if ((outside & 2) != 0) {
                clippedX = x0 + (x1 - x0) * (minY - y0) / (y1 - y0);
                clippedY = minY;
            } else if ((outside & 4) != 0) {
                clippedY = y0 + (y1 - y0) * (maxX - x0) / (x1 - x0);
                clippedX = maxX;
            } else if ((outside & 8) != 0) {
                clippedY = y0 + (y1 - y0) * (minX - x0) / (x1 - x0);
                clippedX = minX;
            }

            if (outside == code0) {
                x0 = clippedX;
                y0 = clippedY;
                code0 = clipRegion(x0, y0, minX, minY, maxX, maxY);
                continue;
            }

            x1 = clippedX;
            y1 = clippedY;
            code1 = clipRegion(x1, y1, minX, minY, maxX, maxY);
        }

        return true;
    }

    private void updateMeter() {
        if (rectsOverlap(this.bounds, Engine.playerActor.bounds)) {
            frameCounter += 6;
            if (frameCounter > Engine.bossBarMax) {
                frameCounter = Engine.bossBarMax;
            }
        }

    }

    private void updateBehavior2() {
        this.computeBounds();
        switch (this.state) {
            case 0:
                if (Engine.previewActor != null && ((Engine.previewActor.flags & 128) == 0)
                        && clipSegment(Engine.previewActor.fixedX + Engine.previewActor.velX >> 8, Engine.previewActor.fixedY + Engine.previewActor.velY >> 8,
                        Engine.previewActor.posX, Engine.previewActor.posY, this.altBounds[0], this.altBounds[1],
                        this.altBounds[2], this.altBounds[3])) {
                    Engine.previewActor.setState(12);
                    Engine.previewActor.phase2 = (aimAngle - 30 + 10) / 20;
                }

                this.bumpNeighbours();
                // falls through
            case 2:
            case 3:
                this.updateMeter();
                if (this.state == 3 && Engine.playerActor.state != 54 && rectsOverlap(this.altBounds, Engine.playerActor.bounds)) {
                    this.clampPlayerPosition();
                    Engine.playerActor.handleEvent(4, 0, 0, this);
                }

                if (this.state == 3 && Engine.playerActor.target != null && Engine.playerActor.target.kind == 17 && Engine.playerActor.target.state == 7 && rectsOverlap(this.altBounds, Engine.playerActor.target.bounds)) {
                    this.setState(8);
                }
                return;
            case 1:
                return;
            case 4:
                if (isLocked() && rectsOverlap(Engine.playerActor.altBounds, this.bounds)) {
                    this.velY = 2560;
                    this.accelY = 512;
                    this.flags |= 16;
                    this.setState(5);
                    if (this.targetIndex > 0) {
                        Engine.startAnimation(Engine.findAnimationIndex(this.targetIndex));
                        Engine.playerActor.setState(0);
                    }
                    return;
                }
                break;
            case 5:
                if (this.bumpNeighbours()) {
                    Engine.removeActor(this);
                    return;
                }

                if (Engine.getTile(this.posX / 16, this.posY / 16) >= 20) {
                    this.velY = 0;
                    this.posY = this.posY / 16 * 16;
                    Engine.removeActor(this);
                }
                break;
            case 8:
                if (this.isAnimationDone()) {
                    this.setState(9);
                    return;
                }
                break;
            case 9:
                return;
            default:
                break;
        }

    }

    private void updateSpinPhysics() {
        if (this.angularVelocity != 0 || this.heading != 0) {
            int previousVelocity = this.angularVelocity;
            this.heading += this.angularVelocity << 1;
            this.angularVelocity -= Engine.cosAngle(this.heading >> 8) << 1;
            if (this.phase == 1 && this.heldActor == Engine.playerActor && this.entered == 1 && previousVelocity * this.angularVelocity < 0) {
                this.facingLeft = this.heading < 0;
                Engine.playerActor.releaseRider();
            }

            int previousSide = this.contact;
            this.contact = this.heading > 0 ? 1 : -1;
            if (previousSide != this.contact) {
                this.angularVelocity -= this.angularVelocity >> 3;
            }
        }

        if (this.phase == 1) {
            if (this.heldActor == Engine.playerActor) {
                Engine.playerActor.handleInput();
            }

            if (this.phase == 1) {
                this.carryRider(this.heldActor);
                if (this.entered == 2) {
                    if (Engine.playerActor.child == null) {
                        Engine.playerActor.spawnChild(12, 11, 11, 302);
                    }

                    Engine.playerActor.child.posY = (Engine.playerActor.bounds[1] + Engine.playerActor.bounds[3]) / 2;
                    Engine.playerActor.child.posX = Engine.playerActor.posX;
                    Engine.playerActor.child.facingLeft = false;
                }
            }
        }

        int lane;
        if (isHurtState(Engine.playerActor.state) && Engine.playerActor.heldActor != this && (Engine.playerActor.phase & 64) == 0 && this.phase == 0 && (lane = this.checkLane(Engine.playerActor)) >= 0) {
            this.requestAction(0);
            Engine.clearInput();
            this.lanesUsed = lane;
            this.phase = 1;
            this.heldActor = Engine.playerActor;
            Engine.playerActor.heldActor = this;
            Engine.playerActor.animFrame2 = 101;
            if (Engine.playerActor.facingLeft) {
                this.heading -= 256;
                this.angularVelocity -= 512;
            } else {
                this.heading += 256;
                this.angularVelocity += 512;
            }

            if (this.entered == 1) {
                this.heading *= 4;
                this.angularVelocity *= 4;
            }

            this.carryRider(Engine.playerActor);
            Engine.playerActor.phase |= 64;
            Engine.playerActor.setState(102);
        }

        if (this.heading < -20480) {
            this.heading = -20480;
            this.angularVelocity = 0;
        }

        if (this.heading > 20480) {
            this.heading = 20480;
            this.angularVelocity = 0;
        }

        if ((this.heading & -128) == 0 && (this.angularVelocity & -128) == 0) {
            this.angularVelocity = 0;
            this.heading = 0;
        }

    }

    private void carryRider(Actor rider) {
        int radius = this.lanesUsed * 2048;
        int swingAngle = this.heading >> 8;
        int offsetX = radius * Engine.cosAngle(swingAngle) >> 8;
        int offsetY = radius * Engine.sinAngle(swingAngle) >> 8;
        rider.fixedX = this.fixedX + offsetX;
        rider.fixedY = this.fixedY + offsetY + (rider.bounds[3] - rider.bounds[1] << 8);
        rider.posX = rider.fixedX >> 8;
        rider.posY = rider.fixedY >> 8;
        rider.accelY = 0;
        rider.accelX = 0;
        rider.velY = rider.velX = 0;
    }

    private void releaseRider() {
        if (this.heldActor.entered == 1) {
            this.setState(25);
            this.velX = this.facingLeft ? -1536 : 1536;
            this.velY = -1706;
        } else {
            this.setState(47);
            this.velX = this.facingLeft ? -2048 : 2048;
            this.velY = -2560;
            if (this.hitsWallAhead()) {
                this.velX = 0;
            }
        }

        if (this.heldActor.entered == 2) {
            Engine.playerActor.releaseChild();
        }

        this.heldActor.phase = 0;
        this.heldActor.heldActor = null;
        this.phase &= -65;
    }
}
