import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int fixedX;
    public int fixedY;
    public int flags;
    public int lastState = -1;
    public int queuedState = -1;
    public int state = -1;
    public int animFrame;
    public int animTick;
    public int elapsed;
    public int[] bounds;
    public int[] altBounds;
    public int[] lastBox;
    public boolean active;
    public Sprite sprite;
    public Actor child;
    public Actor target;
    public Actor link;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public int walkToX;
    public int walkToY;
    public boolean wounded;
    public int saveSlot;
    public int distance = 10;
    public int activeRange = 1;
    public boolean facingLeft;
    public int scriptId;
    public int kind;
    public int depth;
    public int phase;
    public int contact;
    public int health;
    private boolean patrolling = false;
    public int timer;
    private int cooldownLeft;
    public int angle;
    public int angleStep;
    public int variant;
    public int targetIndex;
    public int maxHealth;
    public int entered;
    private int linkedId;
    private int angleRight;
    public static boolean cheatMode;
    private static int[] scratchBox = new int[4];
    public static int[] vitals;
    public static Actor standingOn;
    public static Actor spawned;
    public static Actor activeHost;
    static final int[] hitDamage = {5, 8, 10};
    static final int[] comboStates = {74, 75, 76, 65568, 65568};
    private static int centerX;
    private static int centerY;
    private static int headTile;
    private static int headTileBelow;
    private static int groundTileAbove;
    private static int groundTile;
    private static int groundTileBelow;
    private static int leftWallTile;
    private static int rightWallTile;
    private static int groundTileLeft;
    private static int groundTileRight;
    private static int leftWallRows;
    private static int rightWallRows;
    public static boolean onGround;
    private static boolean ledgeSnap;
    private static boolean hitLeftWall;
    private static boolean hitRightWall;
    private static boolean needsRealign;
    private static boolean onSolid;
    public static final int[] frameTable = {0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, -1, -1,
            -1, -1};
    public static Graphics canvas;
    private int pauseTicks = 0;
    public static int hurtTimer;
    private static int fallStartY;
    private static int fallFrames;
    private static int runFrames;
    private static boolean canClimb;
    private static boolean canAct;
    private static boolean canStepLeft;
    private static boolean canStepRight;
    private static boolean canSteer;
    private static boolean canGrabLedge;
    private static boolean canDrop;
    private static boolean canWallGrab;
    private static boolean canGrabBar;
    public static int bossBar;
    public static boolean freeFlight = false;
    public static int direction;
    public static int anchorX;
    public static int anchorY;
    public static int aimFromX;
    public static int aimFromY;
    public static int aimToX;
    public static int aimToY;
    public static Actor lastActor = null;
    static Actor[] actorPool = new Actor[32];
    public static int aimAngle = 90;
    public static int bonus;
    public static boolean bonusActive;
    private int openTicks;
    public static int mashMeter;
    private static boolean firstRun = true;
    public static boolean overlapsGuard = false;
    public static boolean ballMode = false;
    public static final int[] soldierHealth = {300, 400, 500};
    public static final int[] kind19Health = {150, 200, 250};
    public static final int[] kind18Health = {100, 140, 200};
    public static final int[] strikeDamage = {50, 40, 30};
    public static final int[] heavyStrikeDamage = {80, 60, 40};
    public static final int[] counterChanceWounded = {20, 30, 30};
    public static final int[] counterChance = {10, 20, 30};
    static final int[] healAmounts = {40, 30, 20};
    private boolean blind = false;
    private Actor heldActor = null;
    private int lanesUsed = 1;
    private int ropeSegments = 10;
    private int angularVelocity = 0;
    private int heading = 0;
    public static final int[] knivesByDifficulty = {15, 10, 5};
    public static final int[] smokeBombsByDifficulty = {15, 10, 5};
    public static int weapon;
    public static int knives;
    public static int smokeBombs;
    public static int abilityMask;
    public static int itemMask;
    static boolean zoneActive;

    final void release() {
        bounds = null;
        altBounds = null;
        lastBox = null;
        child = null;
        if (link != null) {
            link.release();
        }
        link = null;
    }

    final void linkActor(Actor other) {
        if (target != null) {
            target.flags &= ~0x100;
            target = null;
        }
        if (other != null) {
            target = other;
            other.flags |= 0x100;
        }
    }

    final void setState(int newState) {
        if (kind == 0) {
            if (newState == 47) {
                fallStartY = posY;
            }
            if (newState == 47 && state == 66) {
                posY += bounds[3] - bounds[1];
            }
            if (state == 6 && newState != 7 && newState != 149) {
                return;
            }
        }
        if (GameScreen.state == 8 && (kind == 9 && newState == 0 || kind == 18 && newState == 11 || kind == 19 && newState == 5)) {
            GameScreen.addStat(0);
        }
        if (newState != state) {
            if (state != 39) {
                lastState = state;
            }
            state = newState;
            animFrame = 0;
            animTick = 0;
            elapsed = 0;
            flags &= ~0x40;
            active = true;
        }
    }

    final boolean isAnimationDone() {
        if (animFrame != sprite.getFrameCount(state) - 1) {
            return false;
        }
        int frames;
        if ((frames = sprite.getFrameDuration(state, animFrame)) != 0 && animTick != frames - 1) {
            return false;
        }
        return true;
    }

    final void draw(int scaleX, int scaleY) {
        if (sprite == null) {
            return;
        }
        if (animTick >= 0) {
            sprite.paintAnimation(canvas, state, animFrame, posX, posY, flags, scaleX, scaleY);
            return;
        }
        if (state >= 0) {
            sprite.drawAnim(canvas, state, posX, posY, flags);
            return;
        }
        if (animFrame >= 0) {
            sprite.paintFrame(canvas, animFrame, posX, posY, flags, scaleX, scaleY);
        }
    }

    final void advanceFrame() {
        if ((flags & 0x40) == 0 && sprite != null && animTick >= 0) {
            int frames;
            if ((frames = sprite.getFrameDuration(state, animFrame)) == 0) {
                return;
            }
            animTick++;
            elapsed++;
            if (frames > animTick) {
                return;
            }
            animTick = 0;
            animFrame++;
            if (animFrame >= sprite.getFrameCount(state)) {
                animFrame = 0;
                resetPauseTimer();
            }
            return;
        }
    }

    public final int[] computeBounds() {
        if (kind != 22 && (kind != 8 || GameScreen.levelTypes[GameScreen.levelIndex] == 3 && state != 21) && kind != 5) {
            if (kind == 12 && GameScreen.levelTypes[GameScreen.levelIndex] != 3) {
                return bounds;
            }
            if (kind == 23) {
                return bounds;
            }
            active = false;
            if (bounds == null) {
                bounds = new int[4];
                altBounds = new int[4];
                lastBox = new int[4];
            }
            if (sprite != null) {
                if (animTick >= 0) {
                    sprite.getAnimFrameRect(bounds, state, animFrame, 0, flags, 0, 0);
                } else if (state >= 0) {
                    sprite.getAnimRect(bounds, state, flags);
                } else if (animFrame >= 0) {
                    sprite.getFrameRect(bounds, animFrame, 0, flags, 0, 0);
                }
                if (animTick >= 0) {
                    sprite.getAnimFrameRect(altBounds, state, animFrame, 1, flags, 0, 0);
                } else {
                    sprite.getFrameRect(altBounds, state, 1, flags, 0, 0);
                }
                if (kind == 11) {
                    lastBox[0] = -ropeSegments * 8;
                    lastBox[1] = 0;
                    lastBox[2] = ropeSegments * 8;
                    lastBox[3] = ropeSegments * 8;
                } else {
                    for (int idx = 0; idx < 4; idx++) {
                        lastBox[idx] = bounds[idx];
                    }
                }
            }
            bounds[0] += posX;
            bounds[1] += posY;
            bounds[2] += posX;
            bounds[3] += posY;
            altBounds[0] += posX;
            altBounds[1] += posY;
            altBounds[2] += posX;
            altBounds[3] += posY;
            lastBox[0] += posX;
            lastBox[1] += posY;
            lastBox[2] += posX;
            lastBox[3] += posY;
            return bounds;
        }
        return bounds;
    }

    static final boolean rectsOverlap(int[] boxA, int[] boxB) {
        try {
            if (boxA[0] > boxB[2]) {
                return false;
            }
            if (boxA[2] < boxB[0]) {
                return false;
            }
            if (boxA[1] > boxB[3]) {
                return false;
            }
            if (boxA[3] < boxB[1]) {
                return false;
            }
            if (boxA[0] == boxA[2] && boxA[1] == boxA[3]) {
                return false;
            }
            if (boxB[0] != boxB[2] || boxB[1] != boxB[3]) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    static final boolean pointInRect(int x, int y, int[] box) {
        if (x < box[0]) {
            return false;
        }
        if (x > box[2]) {
            return false;
        }
        if (y < box[1]) {
            return false;
        }
        if (y > box[3]) {
            return false;
        }
        return true;
    }

    public final boolean isNearPlayer() {
        int dx = posX - (GameScreen.cameraX + 160);
        int dy = posY - (GameScreen.cameraY + 97);
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // distance measured in screen widths/heights from the camera centre
        distance = dx / 160 + dy / 97;
        if (distance <= activeRange) {
            computeBounds();
            if (kind == 12) {
                if (bounds == null) {
                    return true;
                }
                return rectsOverlap(GameScreen.playerActor.bounds, bounds);
            }
            return rectsOverlap(GameScreen.cameraBounds, lastBox);
        }
        return false;
    }

    public Actor() {}

    // Bit 1 of flags defers the state change until after alignment; the other bits
    // select how the position is snapped to the bounds or the 16-pixel tile grid.
    private void applyAlignment(int state, int flags) {
        if ((flags & 1) == 0) {
            setState(state);
            computeBounds();
        }
        if ((flags & 0x800) != 0) {
            posX = bounds[0];
        } else if ((flags & 0x1000) != 0) {
            posX = bounds[2];
        } else if ((flags & 4) != 0) {
            int centre = bounds[0] + bounds[2] >> 1;
            posX += centerX - centre;
        } else if ((flags & 8) != 0) {
            posX -= posX % 16 - 8;
        }
        if ((flags & 0x40) != 0) {
            posY = bounds[1];
        } else if ((flags & 0x80) != 0) {
            posY = bounds[3];
        } else if ((flags & 0x2000) != 0) {
            posY = bounds[3] / 16 * 16 - 1;
        } else if ((flags & 0x4000) != 0) {
            posY = (bounds[3] + 8) / 16 * 16 - 1;
        } else if ((flags & 0x100) != 0) {
            posY = bounds[1] / 16 * 16 - 1;
        } else if ((flags & 0x200) != 0) {
            posY = (bounds[1] / 16 + 1) * 16 - 1;
        } else if ((flags & 0x20) != 0) {
            int centre = bounds[1] + bounds[3] >> 1;
            posY += centerY - centre;
        } else if ((flags & 0x400) != 0) {
            posY += posY - bounds[1];
        }
        if ((flags & 0x10) != 0) {
            posY -= posY % 16 - 8;
        }
        if ((flags & 1) != 0) {
            setState(state);
        }
    }

    private void startBounce(int velocity) {
        applyAlignment(47, 32);
        posY += 8;
        velY = velocity;
        accelY = 1024;
    }

    public static final boolean hurtPlayer() {
        if (hurtTimer == 0 && !cheatMode) {
            hurtTimer = 3;
            if (vitals[1] > 0) {
                vitals[1] -= hitDamage[GameScreen.difficulty];
                GameScreen.addStat(3);
            }
            GameScreen.redrawNeeded = true;
            return true;
        }
        return false;
    }

    private void queueComboStrike() {
        if (queuedState != -1) {
            return;
        }
        if (checkTriggerTable(comboStates)) {
            return;
        }
    }

    // The first half of the table holds states, the second half the keys that trigger them.
    private boolean checkTriggerTable(int[] ids) {
        int half = (ids.length + 1) / 2;
        for (int idx = 0; idx < half - 1; idx++) {
            if (state == ids[idx] && GameScreen.isPressed(ids[idx + half])) {
                queuedState = ids[idx + 1];
                return true;
            }
        }
        return false;
    }

    private void clampPlayerPosition() {
        int[] box;
        if (kind == 10 && state == 3 || kind == 17 && state == 20) {
            box = altBounds;
        } else {
            box = bounds;
        }
        if (rectsOverlap(GameScreen.playerActor.bounds, box) && GameScreen.playerActor.state <= 47) {
            if (GameScreen.playerActor.posX <= posX && (GameScreen.playerActor.velX > 0 || GameScreen.playerActor.state == 12 && GameScreen.playerActor.velX <= 0)) {
                GameScreen.playerActor.posX = posX - (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 - (box[2] - box[0]) / 2;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velX = 0;
                return;
            }
            if (GameScreen.playerActor.posX > posX && (GameScreen.playerActor.velX < 0 || GameScreen.playerActor.state == 12 && GameScreen.playerActor.velX >= 0)) {
                GameScreen.playerActor.posX = posX + (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 + (box[2] - box[0]) / 2;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velX = 0;
            }
        }
    }

    private boolean tryClimbLedge() {
        int row = (bounds[1] + 8) / 16;
        int tileX;
        int tileX2;
        if (facingLeft) {
            tileX2 = (tileX = (bounds[0] - 4) / 16) + 1;
        } else {
            tileX2 = (tileX = (bounds[2] + 4) / 16) - 1;
        }
        int tile;
        if ((tile = GameScreen.getTile(tileX, row)) >= 19 && lastState != 66 && GameScreen.getTile(tileX, row - 1) <= 0 && GameScreen.getTile(tileX2, row) <= 0
                && GameScreen.getTile(tileX2, row - 1) <= 0 && GameScreen.getTile(tileX2, row + 1) <= 0 && GameScreen.getTile(tileX2, row + 2) <= 0) {
            posX = facingLeft ? tileX * 16 + 16 : tileX * 16;
            posY = row * 16 - 1;
            setState(tile == 21 ? 108 : 65);
            return true;
        }
        return false;
    }

    private boolean tryLedgeDrop() {
        int row = (bounds[1] + 8) / 16;
        int tileX;
        int tileX2;
        if (facingLeft) {
            tileX2 = (tileX = (bounds[0] - 20) / 16) + 1;
        } else {
            tileX2 = (tileX = (bounds[2] + 20) / 16 + 1) - 1;
        }
        int tile;
        if ((tile = GameScreen.getTile(tileX, row)) >= 19 && GameScreen.getTile(tileX, row - 1) <= 0 && GameScreen.getTile(tileX2, row) <= 0 && GameScreen.getTile(tileX2, row - 1) <= 0
                && GameScreen.getTile(tileX2, row + 1) <= 0 && GameScreen.getTile(tileX2, row + 2) <= 0) {
            posX = facingLeft ? tileX * 16 + 16 : tileX * 16;
            posY = row * 16 - 1;
            if (tile == 21) {
                setState(108);
            } else {
                GameScreen.clearInput();
                setState(66);
                timer = 40;
                spawnChild(12, 11, 7, 302);
                child.posY = bounds[1] - 22;
                child.posX = posX;
                child.facingLeft = false;
            }
            return true;
        }
        return false;
    }

    private boolean tryTurnAtWall() {
        if (velX > 0 && groundTileLeft == 19 && groundTile == 0) {
            facingLeft = true;
            posX = posX / 16 * 16;
        } else if (velX < 0 && groundTileRight == 19 && groundTile == 0) {
            facingLeft = false;
            posX = posX / 16 * 16 + 16;
        } else {
            if (velX != 0 || groundTile != 19 || !GameScreen.isHeld(33024)) {
                return false;
            }
            if (groundTileLeft == 0) {
                facingLeft = false;
            }
            if (groundTileRight == 0) {
                facingLeft = true;
            }
            posX = posX / 16 * 16 + (facingLeft ? 16 : 0);
        }
        accelY = 0;
        velY = 0;
        velX = 0;
        applyAlignment(68, 16385);
        return true;
    }

    // Samples the tiles around the actor's feet and returns the vertical offset to the ground surface.
    private int probeTiles() {
        computeBounds();
        int result = 0;
        int footTop = bounds[1];
        int footBottom = bounds[3] + 1;
        onGround = false;
        onSolid = velY != 0;
        int tileX;
        headTile = GameScreen.getTile(tileX = posX / 16, footTop / 16);
        headTileBelow = GameScreen.getTile(tileX, footTop / 16 + 1);
        groundTile = GameScreen.getTile(tileX, footBottom / 16);
        groundTileAbove = GameScreen.getTile(tileX, footBottom / 16 - 1);
        groundTileBelow = GameScreen.getTile(tileX, footBottom / 16 + 1);
        groundTileLeft = GameScreen.getTile(tileX - 1, footBottom / 16);
        groundTileRight = GameScreen.getTile(tileX + 1, footBottom / 16);
        if (groundTile >= 10) {
            result = footBottom % 16;
            if (headTile >= 12 && headTileBelow >= 12) {
                onSolid = false;
            } else if (groundTileAbove >= 10) {
                result += 16;
                groundTileBelow = groundTile;
                groundTile = groundTileAbove;
                needsRealign = false;
            }
            if (groundTile != 18) {
                onGround = true;
            }
            if (groundTile >= 14 && groundTile <= 17 || groundTile >= 24 && groundTile <= 27) {
                int offset = posX % 16 >> 1;
                if (groundTile != 14 && groundTile != 24) {
                    if (groundTile != 15 && groundTile != 25) {
                        if (groundTile != 16 && groundTile != 26) {
                            if (groundTile == 17 || groundTile == 27) {
                                result -= 8 - offset;
                            }
                        } else {
                            result -= 8 - offset + 8;
                        }
                    } else {
                        result -= offset + 8;
                        if (kind == 9) {
                            result--;
                        }
                    }
                } else {
                    result -= offset;
                }
                if (groundTile >= 24 && groundTile <= 27 || groundTile >= 14 && groundTile <= 17 && GameScreen.playerActor.state == 29) {
                    result -= 5;
                }
                needsRealign = false;
                onSolid = true;
            } else if (groundTile == 12) {
                result -= posX % 16;
                needsRealign = false;
            } else if (groundTile == 13) {
                result -= 16 - posX % 16;
                needsRealign = false;
            }
        }
        return result;
    }

    public final void moveWithCollision(boolean realign) {
        needsRealign = true;
        int slopeOffset = probeTiles();
        int leftEdge = bounds[0] - 1;
        int rightEdge = bounds[2] + 1;
        int top = bounds[1];
        int bottom = bounds[3] - 8;
        if (state == 15 || state == 10 || state == 34 || state == 36) {
            bottom -= 8;
        }
        hitLeftWall = false;
        hitRightWall = false;
        ledgeSnap = false;
        leftWallTile = 0;
        rightWallTile = 0;
        if (realign) {
            if (onSolid) {
                if (groundTile >= 10) {
                    posY -= slopeOffset;
                } else if (headTile >= 12 && headTile != 23) {
                    ledgeSnap = true;
                    posY += 16 - top % 16 + 1;
                }
            }
            computeBounds();
            leftEdge = bounds[0] - 1;
            rightEdge = bounds[2] + 1;
            top = bounds[1];
            bottom = bounds[3] - 8;
        }
        int leftBelow = GameScreen.getTile(leftEdge / 16, top / 16 - 1);
        int rightBelow = GameScreen.getTile(rightEdge / 16, top / 16 - 1);
        for (int row = top / 16; row <= bottom / 16; row++) {
            int leftTile;
            if ((leftTile = GameScreen.getTile(leftEdge / 16, row)) > leftWallTile) {
                leftWallTile = leftTile;
                if (leftWallTile >= 18) {
                    if (leftBelow >= 18) {
                        leftWallRows = bottom / 16 - (top / 16 - 1) + 1;
                    } else {
                        leftWallRows = bottom / 16 - row + 1;
                    }
                    hitLeftWall = true;
                }
            }
            int rightTile;
            if ((rightTile = GameScreen.getTile(rightEdge / 16, row)) > rightWallTile) {
                rightWallTile = rightTile;
                if (rightWallTile >= 18) {
                    if (rightBelow >= 18) {
                        rightWallRows = bottom / 16 - (top / 16 - 1) + 1;
                    } else {
                        rightWallRows = bottom / 16 - row + 1;
                    }
                    hitRightWall = true;
                }
            }
            if (hitLeftWall || hitRightWall) {
                break;
            }
        }
        if (realign && needsRealign) {
            if (hitLeftWall == hitRightWall) {
                hitRightWall = false;
                hitLeftWall = false;
            } else if (velX <= 0) {
                if (hitLeftWall) {
                    posX += 16 - (leftEdge + 16) % 16 - 1;
                    probeTiles();
                } else {
                    posX -= rightEdge % 16;
                    probeTiles();
                }
            } else if (hitRightWall) {
                posX -= rightEdge % 16;
                probeTiles();
            } else {
                posX += 16 - (leftEdge + 16) % 16 - 1;
                probeTiles();
            }
        }
        computeBounds();
        centerX = bounds[0] + bounds[2] >> 1;
        centerY = bounds[1] + bounds[3] >> 1;
    }

    private boolean hitsWallAhead() {
        if (velX < 0) {
            return hitLeftWall;
        }
        if (velX > 0) {
            return hitRightWall;
        }
        if (facingLeft) {
            return hitLeftWall;
        }
        return hitRightWall;
    }

    private boolean isWallColumnAhead() {
        int tileX = velX < 0 ? bounds[0] / 16 - 1 : bounds[2] / 16 + 1;
        int tileTop = bounds[1] / 16;
        int tileBottom = bounds[3] / 16;
        for (int row = tileTop; row <= tileBottom; row++) {
            if (GameScreen.getTile(tileX, row) < 19) {
                return false;
            }
        }
        return true;
    }

    private boolean isWalledIn() {
        if (onGround) {
            return false;
        }
        int tileX = bounds[0] / 16;
        int tileX2 = bounds[2] / 16;
        int tileTop = bounds[1] / 16;
        int tileBottom = bounds[3] / 16;
        for (int row = tileTop; row <= tileBottom; row++) {
            if (GameScreen.getTile(tileX - 1, row) != 20 || GameScreen.getTile(tileX2 + 1, row) != 20) {
                return false;
            }
        }
        return true;
    }

    private int choosePlayerReaction() {
        int dxToPlayer = GameScreen.playerActor.posX - posX;
        int dyToPlayer = GameScreen.playerActor.posY - posY;
        if (rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
            return 6;
        }
        if (dyToPlayer <= -20 && dyToPlayer >= -40) {
            int left = facingLeft ? -13 : 0;
            int right = facingLeft ? 0 : 13;
            if (dxToPlayer >= left && dxToPlayer <= right) {
                return 7;
            }
        }
        if (GameScreen.playerActor.state != 5 && GameScreen.playerActor.state != 149 && GameScreen.playerActor.state != 6) {
            if (contact != 0 && isLineBlocked(GameScreen.playerActor)) {
                return 0;
            }
            if (dyToPlayer >= -34 && dyToPlayer <= 96 && facingLeft == dxToPlayer <= 0) {
                if (dxToPlayer < 0) {
                    dxToPlayer = -dxToPlayer;
                }
                if (dyToPlayer < 0) {
                    dyToPlayer = -dyToPlayer;
                }
                if (dyToPlayer <= 10) {
                    if (dxToPlayer <= 53) {
                        return 5;
                    }
                    if (phase == 3) {
                        return 4;
                    }
                }
                if (dxToPlayer <= 80) {
                    return 2;
                }
                if (dxToPlayer <= 133) {
                    return 1;
                }
            }
            return 0;
        }
        return 0;
    }

    private boolean tryStompTarget(Actor other) {
        if (!isLineBlocked(other) && (!overlapsGuard || !ballMode) && GameScreen.playerActor.state != 5 && GameScreen.playerActor.state != 149 && GameScreen.playerActor.state != 6 && isNearPlayer()) {
            int dist = Math.abs(posX - other.posX);
            if ((inReachOf(other) && dist < 133 || rectsOverlap(other.bounds, bounds)) && phase == 0) {
                if (!isOnFacingSide(GameScreen.playerActor)) {
                    facingLeft = !facingLeft;
                }
                if (ballMode) {
                    overlapsGuard = false;
                    GameScreen.setState(13);
                    GameScreen.menuCursor = 0;
                }
                phase = 1;
                if (kind == 9) {
                    setState(6);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean checkAttackHit() {
        if (GameScreen.playerActor.altBounds[0] != GameScreen.playerActor.altBounds[2] && rectsOverlap(bounds, GameScreen.playerActor.altBounds) && isSwordStriking()) {
            GameScreen.playerActor.handleEvent(17, 0, 0, this);
            if (state != 19) {
                setState(19);
            }
        }
        return false;
    }

    private boolean resolvePlayerHit() {
        if (!isSwordStriking()) {
            return false;
        }
        if (GameScreen.playerActor.altBounds[0] != GameScreen.playerActor.altBounds[2] && rectsOverlap(bounds, GameScreen.playerActor.altBounds)) {
            if (GameScreen.playerActor.state == 76) {
                health -= heavyStrikeDamage[GameScreen.difficulty];
            } else {
                health -= strikeDamage[GameScreen.difficulty];
            }
            if (health > 0) {
                child = null;
                if (kind == 9) {
                    if (health <= soldierHealth[GameScreen.difficulty] >> 1) {
                        wounded = true;
                        if (GameScreen.randomRange(0, 100) < counterChanceWounded[GameScreen.difficulty]) {
                            health += strikeDamage[GameScreen.difficulty];
                            setState(20);
                        } else {
                            setState(8);
                            GameScreen.playMusicOnce(16);
                        }
                    } else if (GameScreen.randomRange(0, 100) < counterChance[GameScreen.difficulty]) {
                        health += strikeDamage[GameScreen.difficulty];
                        setState(20);
                    } else {
                        setState(8);
                        GameScreen.playMusicOnce(16);
                    }
                } else if (kind == 19) {
                    if (state == 3) {
                        return false;
                    }
                    if (GameScreen.playerActor.state == 76) {
                        GameScreen.playerActor.posX = posX + (facingLeft ? -30 : 30);
                        GameScreen.playerActor.posY = posY;
                    }
                    setState(3);
                    GameScreen.playMusicOnce(16);
                    linkOwner(20, facingLeft, posX, posY);
                } else if (kind == 18) {
                    if (GameScreen.playerActor.state == 76) {
                        GameScreen.playerActor.posX = posX + (facingLeft ? -30 : 30);
                        GameScreen.playerActor.posY = posY;
                    }
                    GameScreen.playMusicOnce(16);
                    setState(3);
                } else if (kind == 16) {
                    if (variant == 0) {
                        if (maxHealth - health > strikeDamage[GameScreen.difficulty] * 4 || health < 90) {
                            if (health < 90) {
                                health = 89;
                            }
                            GameScreen.playerActor.setState(11);
                            if (state != 2) {
                                setState(2);
                            }
                            return true;
                        }
                        GameScreen.playMusicOnce(16);
                        setState(3);
                    } else if (maxHealth - health > strikeDamage[GameScreen.difficulty] * 4) {
                        facingLeft = !facingLeft;
                        setState(25);
                    } else {
                        GameScreen.playMusicOnce(16);
                        setState(26);
                    }
                }
            } else if (kind == 9) {
                child = null;
                setState(25);
                GameScreen.playMusicOnce(16);
                GameScreen.playerActor.handleEvent(6, 74, GameScreen.playerActor.facingLeft ? posX + 13 : posX - 13, this);
            } else if (kind == 18) {
                setState(10);
                GameScreen.playMusicOnce(16);
            } else if (kind == 19) {
                setState(4);
                GameScreen.playMusicOnce(16);
                GameScreen.playerActor.handleEvent(6, 74, GameScreen.playerActor.facingLeft ? posX + 13 : posX - 13, this);
            } else if (kind == 16) {
                if (variant == 0) {
                    setState(16);
                    GameScreen.playMusicOnce(16);
                    GameScreen.playerActor.handleEvent(6, 74, GameScreen.playerActor.facingLeft ? posX + 13 : posX - 13, this);
                } else {
                    GameScreen.playMusicOnce(16);
                    setState(27);
                }
            }
            GameScreen.playerActor.resetPauseTimer();
            if (GameScreen.playerActor.state == 76 || GameScreen.playerActor.state == 75) {
                GameScreen.playerActor.setPauseTimer(3);
            } else {
                GameScreen.playerActor.setPauseTimer(2);
            }
            return true;
        }
        return false;
    }

    private boolean tryAttackPlayer() {
        int dx = GameScreen.playerActor.posX - this.posX;
        int dy = GameScreen.playerActor.posY - this.posY;
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        int n = -1;
        if (overlapsGuard && ballMode) {
            return false;
        }
        if (GameScreen.playerActor.state != 5 && GameScreen.playerActor.state != 149 && GameScreen.playerActor.state != 6) {
            if (GameScreen.isPressed(65568)
                    && absDx < 33
                    && absDy < 13) {

                if (isFacingEachOther(GameScreen.playerActor, this) || GameScreen.playerActor.isOnFacingSide(this)) {
                    this.child = null;
                    n = 25;
                    GameScreen.playerActor.handleEvent(
                            6,
                            53,
                            dx < 0 ? this.posX - 13 : this.posX + 13,
                            this);
                }
            } else if (this.contact == 6
                    && GameScreen.playerActor.state == 117
                    && GameScreen.isPressed(65568)) {
                this.phase = 2;
                this.timer = 0;
                GameScreen.playerActor.releaseChild();
                n = 23;
                GameScreen.playerActor.handleEvent(
                        6,
                        118,
                        this.posX,
                        this);
            }

            if (n == -1) {
                return false;
            }
            this.velX = 0;
            if (this.kind == 6) {
                if (this.state >= 8) {
                    this.setState(10);
                    GameScreen.playMusicOnce(16);
                } else {
                    this.setState(5);
                    GameScreen.playMusicOnce(16);
                }
            } else if (this.kind == 9) {
                this.setState(n);
                GameScreen.playMusicOnce(16);
            }

            return true;
        }
        return false;
    }

    private boolean canInteractWithPlayer() {
        return this.inReachOf(GameScreen.playerActor)
                && !this.isLineBlocked(GameScreen.playerActor)
                && GameScreen.playerActor.state != 5;
    }

    private boolean inReachOf(Actor other) {
        int top = 0;
        int right = 0;
        int bottom = 0;

        switch (this.kind) {
            case 1:
                right = 93;
                top = -21;
                bottom = 21;
                break;
            case 9:
                if (Math.abs(this.posY - other.posY) / 16 > 1) {
                    return false;
                }
            case 19:
                right = 133;
                top = -34;
                bottom = 96;
                break;
        }

        return this.overlapsArea(other, 0, top, right, bottom);
    }

    // Walks the tile line between both centres; true as soon as a tile of type 12 or higher lies on it.
    private boolean isLineBlocked(Actor other) {
        int cx = this.bounds[0] + this.bounds[2] >> 1;
        int cy = this.bounds[1] + this.bounds[3] >> 1;
        int otherCx = other.bounds[0] + other.bounds[2] >> 1;
        int otherCy = other.bounds[1] + other.bounds[3] >> 1;

        int tileX = cx / 16;
        int otherTileX = otherCx / 16;

        int tileY = cy / 16;
        int otherTileY = otherCy / 16;

        int dxTiles = otherTileX - tileX;
        int dyTiles = otherTileY - tileY;

        int stepX;

        if (dxTiles < 0) {
            dxTiles = -dxTiles;
            stepX = -1;
        } else {
            stepX = 1;
        }

        int stepY;
        if (dyTiles < 0) {
            dyTiles = -dyTiles;
            stepY = -1;
        } else {
            stepY = 1;
        }

        if (dxTiles > dyTiles) {
            int err = dxTiles >> 1;
            while (tileX != otherTileX) {
                if (GameScreen.getTile(tileX, tileY) >= 12) {
                    return true;
                }

                tileX += stepX;

                if ((err += dyTiles) > dxTiles) {
                    tileY += stepY;
                    err -= dxTiles;
                }
            }
        } else {
            int err = dyTiles >> 1;
            while (tileY != otherTileY) {
                if (GameScreen.getTile(tileX, tileY) >= 12) {
                    return true;
                }

                tileY += stepY;

                if ((err += dxTiles) > dyTiles) {
                    tileX += stepX;
                    err -= dyTiles;
                }
            }
        }

        return false;
    }

    private boolean overlapsArea(Actor other, int dx, int top, int right, int bottom) {
        int otherCx = other.bounds[0] + other.bounds[2] >> 1;
        int otherCy = other.bounds[1] + other.bounds[3] >> 1;

        int cx = this.bounds[0] + this.bounds[2] >> 1;
        int cy = this.bounds[1] + this.bounds[3] >> 1;

        int x1Off;
        int x2Off;

        if (!this.facingLeft) {
            x1Off = dx;
            x2Off = right;
        } else {
            x1Off = -right;
            x2Off = -dx;
        }

        scratchBox[0] = cx + x1Off;
        scratchBox[1] = cy + top;
        scratchBox[2] = cx + x2Off;
        scratchBox[3] = cy + bottom;

        return pointInRect(otherCx, otherCy, scratchBox);
    }

    public static final void resetState() {
        standingOn = null;
        spawned = null;
        vitals = null;
        activeHost = null;
        lastActor = null;
        anchorX = 0;
        anchorY = 0;
        hurtTimer = 0;
        overlapsGuard = false;
        ballMode = false;
        GameScreen.playerActor = null;
        GameScreen.reserveActor = null;
        GameScreen.partnerActor = null;
        GameScreen.projectileActor = null;

        for (int index = 0; index < 32; ++index) {
            actorPool[index] = null;
        }

        mashMeter = 0;
    }

    public Actor(short[] def) {
        scriptId = def[1];
        posX = def[2];
        posY = def[3];
        fixedX = posX << 8;
        fixedY = posY << 8;
        kind = def[0];
        facingLeft = (def[6] & 1) != 0;
        flags = def[6];

        if (frameTable[kind] != -1) {
            sprite = GameScreen.getSprite(frameTable[kind]);
        }

        switch (kind) {
            case 0:
                depth = 101;
                vitals = new int[2];
                vitals[1] = GameScreen.healthCapacity;
                phase = 2;
                health = 3;
                break;
            case 1:
                depth = 101;
                angle = posX - def[7];
                angleStep = posX + def[8];
                targetIndex = def[9];
                maxHealth = def[10];
                variant = def[11];
                if (variant < 0) {
                    variant = 0;
                }

                if (variant > 2) {
                    variant = 2;
                }

                timer = 0;
                break;
            case 2:
                depth = 300;
                flags |= 128;
                break;
            case 3:
                if (def[5] == 26) {
                    depth = 102;
                } else {
                    depth = 1;
                }

                if (def[5] == 17) {
                    angle = posX - def[7];
                    angleStep = posX + def[8];
                } else {
                    angle = def[7];
                    variant = def[8];
                }

                if (def[5] == 0 || def[5] == 15 || def[5] == 32) {
                    depth = 2;
                }

                activeRange = 2;
                targetIndex = def[9];
                linkedId = def[10];
                break;
            case 4:
                depth = 0;
                if (def[5] == 10 || def[5] == 19) {
                    depth = 20;
                }

                angle = def[4];
                variant = def[5];
                targetIndex = def[7];
                maxHealth = def[8];
                angleStep = def[9];
                angleRight = def[10];
                activeRange = 2;
                break;
            case 5:
                depth = 300;
                variant = def[4];
                targetIndex = def[7];
                maxHealth = def[8];
                entered = def[9];
                angle = def[10];
                angleStep = def[11];
                flags |= 128;
                break;
            case 6:
                GameScreen.partnerActor = this;
                angle = def[7];
                angleStep = def[8];
                targetIndex = def[9];
                depth = 100;
                break;
            case 7:
            default:
                break;
            case 8:
                depth = 0;
                targetIndex = def[11];
                linkedId = def[12];
                angleRight = def[13];
                entered = def[14];
                break;
            case 9:
                depth = 100;
                targetIndex = def[2];
                patrolling = def[5] == 3; // a patrol (3) goes on from its pause (2), also one restored at a checkpoint
                entered = 1;
                if (def[4] == 1) {
                    entered = 0;
                }

                health = soldierHealth[GameScreen.difficulty];
                angle = def[7];
                angleStep = def[8];
                linkedId = def[9];
                angleRight = def[10];
                maxHealth = def[11];
                break;
            case 10:
                depth = 0;
                targetIndex = def[7];
                variant = def[8];
                break;
            case 11:
                depth = 99;
                entered = 0;
                if (def[4] == 1) {
                    entered = 1;
                } else if (def[4] == 2) {
                    entered = 2;
                }

                ropeSegments = def[7];
                break;
            case 12:
                depth = 302;
                angle = def[7];
                variant = def[8];
                break;
            case 13:
                depth = 200;
                if (def[5] == 1) {
                    flags |= 144;
                    GameScreen.projectileActor = this;
                }
                break;
            case 14:
                depth = -1;
                break;
            case 15:
                if ((def[6] & 32) != 0) {
                    flags |= 160;
                }

                if (def[5] == 5) {
                    velX = 2048;
                }

                depth = 200;
                break;
            case 16:
                depth = 102;
                health = 900;
                variant = def[7];
                targetIndex = def[8];
                maxHealth = health;
                break;
            case 17:
                angle = def[7];
                angleStep = def[8];
                targetIndex = def[9];
                depth = 1;
                if (def[5] != 28) {
                    break;
                }
                depth = 2;
                break;
            case 18:
                depth = 100;
                health = kind18Health[GameScreen.difficulty];
                break;
            case 19:
                depth = 100;
                health = kind19Health[GameScreen.difficulty];
                entered = 1;
                break;
            case 20:
                depth = 301;
                break;
            case 21:
                depth = 102;
                health = 900;
                targetIndex = health;
                maxHealth = 0;
                break;
            case 22:
                targetIndex = def[13];
                maxHealth = def[14];
                flags |= 16;
        }

        if (kind != 22 && kind != 23) {
            this.setState(def[5]);
        }

        if (kind == 0 || kind == 1) {
            this.dropUntilLanded();
            return;
        }

        if (kind == 12 || kind == 22 || kind == 8) {
            bounds = new int[4];
            altBounds = new int[4];
            lastBox = new int[4];
            bounds[0] = def[7] + posX;
            bounds[1] = def[8] + posY;
            bounds[2] = bounds[0] + def[9];
            bounds[3] = bounds[1] + def[10];
            if (kind == 22) {
                altBounds[0] = posX;
                altBounds[1] = posY;
                altBounds[2] = altBounds[0] + def[11];
                altBounds[3] = altBounds[1] + def[12];
            }
        } else {
            if (kind == 23) {
                bounds = new int[4];
                altBounds = new int[4];
                lastBox = new int[4];
                bounds[0] = def[7] + posX;
                bounds[1] = def[8] + posY;
                bounds[2] = bounds[0] + def[9];
                bounds[3] = bounds[1] + def[10];
                GameScreen.regions[GameScreen.regionCount] = new int[5];
                GameScreen.regions[GameScreen.regionCount][0] = bounds[0];
                GameScreen.regions[GameScreen.regionCount][1] = bounds[1];
                GameScreen.regions[GameScreen.regionCount][2] = bounds[2];
                GameScreen.regions[GameScreen.regionCount][3] = bounds[3];
                ++GameScreen.regionCount;
                return;
            }

            if (kind == 5) {
                bounds = new int[4];
                altBounds = new int[4];
                lastBox = new int[4];
                bounds[0] = posX;
                bounds[1] = posY;
                bounds[2] = bounds[0] + def[12];
                bounds[3] = bounds[1] + def[13];
                return;
            }
            this.computeBounds();
        }
    }

    // Moves the actor down one tile at a time until the collision check reports a landing.
    private void dropUntilLanded() {
        while (true) {
            this.velY = 1;
            this.moveWithCollision(true);
            this.velY = 0;
            if (onGround) {
                return;
            }

            posY += 16;
        }
    }

    public final void applyState(short[] def) {
        if (kind == 1 && def[5] == 3) {
            this.depth = 1;
        } else {
            if (this.kind == 4 && (this.state == 32 || this.state == 33 || this.state == 34)) {
                this.markTiles(this.altBounds, false);
                return;
            }

            if (this.kind == 3 && this.state == 30) {
                this.markTiles(this.bounds, false);
            }
        }

    }

    final void applyEffect(int eventType, int arg) {
        switch (eventType) {
            case 0:
                if (arg != 0) {
                    this.depth += arg;
                }
                break;
            case 1:
                if (arg == 1) {
                    this.flags &= -33;
                } else if (arg == 0) {
                    this.flags |= 32;
                } else if (arg == 2) {
                    this.flags |= 16;
                }
                break;
            case 2:
                GameScreen.removeActor(this);
        }

    }

    public final void setPauseTimer(int ticks) {
        if (this.pauseTicks >= 0) {
            this.pauseTicks = ticks;
        }

    }

    public final void resetPauseTimer() {
        this.pauseTicks = 0;
    }

    public final boolean updateAndDraw() {
        if (isNearPlayer()) {
            GameScreen.cameraY -= 27;
            if (this.kind == 11) {
                this.drawRope(canvas);
            } else {
                if (this.kind == 1) {
                    this.sprite.palette = this.variant;
                }

                if (this.kind == 9) {
                    this.sprite.palette = this.angleRight;
                }

                if (this.kind == 7) {
                    if (this == GameScreen.playerActor.child && this.state == 20) {
                        this.sprite.palette = 1;
                    } else {
                        this.sprite.palette = 0;
                    }
                }

                if ((this.flags & 128) == 0) {
                    if (this.kind == 0 && this.state == 126) {
                        this.draw(canvas);
                    } else {
                        this.draw(GameScreen.cameraX, GameScreen.cameraY);
                    }
                }
            }

            if (this.kind == 0 && this.state == 115 && GameScreen.state != 16) {
                drawTrail(canvas, GameScreen.sprites[12], 2, aimFromX, aimFromY, aimToX, aimToY);
                GameScreen.sprites[12].paintAnimation(canvas, 2, GameScreen.stateFrame % 4 >> 1, (aimToX >> 8) - GameScreen.cameraX, (aimToY >> 8) - GameScreen.cameraY, 0, 0, 0);
            } else if (this.kind == 0 && (anchorX != 0 || anchorY != 0) && (this.state == 122 || this.state == 123 || this.state == 124 || this.state == 125 || this.state == 126)) {
                this.computeBounds();
                drawTrail(canvas, GameScreen.sprites[12], 20, this.altBounds[0] + this.altBounds[2] << 7, this.altBounds[1] + this.altBounds[3] << 7, anchorX, anchorY);
            } else if (this.kind == 16 && (this.state == 19 || this.state == 20 || this.state == 22)) {
                this.computeBounds();
                GameScreen.playerActor.computeBounds();
                drawTrail(canvas, GameScreen.sprites[12], 20, this.altBounds[0] + this.altBounds[2] << 7, this.altBounds[1] + this.altBounds[3] << 7, GameScreen.playerActor.altBounds[0] + GameScreen.playerActor.altBounds[2] << 7, GameScreen.playerActor.altBounds[1] + GameScreen.playerActor.altBounds[3] << 7);
            } else if (this.kind == 0 && this.target != null && (this.state == 130 || this.state == 156)) {
                this.computeBounds();
                drawTrail(canvas, GameScreen.sprites[12], 20, this.altBounds[0] + this.altBounds[2] << 7, this.altBounds[1] + this.altBounds[3] << 7, this.target.bounds[0] + this.target.bounds[2] << 7, this.target.bounds[1] + this.target.bounds[3] << 7);
            } else if (this.kind == 13 && this.state == 7) {
                int aim = aimAngle <= 90 ? -aimAngle : 180 - aimAngle;
                if (GameScreen.playerActor.facingLeft) {
                    aim = -aim;
                }

                drawTrail(canvas, GameScreen.sprites[10], (aim + 90 + 11) / 22 + 11, aimFromX, aimFromY, this.posX << 8, this.posY << 8);
            } else if (this.kind == 16 && (this.state == 5 || this.state == 6 || this.state == 7 || this.state == 9)) {
                this.computeBounds();
                drawTrail(canvas, GameScreen.sprites[12], 20, this.altBounds[0] + this.altBounds[2] << 7, this.altBounds[1] + this.altBounds[3] << 7, this.target.bounds[0] + this.target.bounds[2] << 7, this.target.bounds[1] + this.target.bounds[3] << 7);
            }

            GameScreen.cameraY += 27;
        }

        if (this.kind == 0 && this.state == 115) {
            this.animFrame = (aimAngle - 30 + 10) / 20;
            return true;
        } else {
            if (!GameScreen.overlayActive || this.sprite == GameScreen.sprites[15]) {
                if (this.pauseTicks > 0) {
                    --this.pauseTicks;
                    if (this.pauseTicks == 0) {
                        --this.pauseTicks;
                    }
                } else {
                    this.advanceFrame();
                }
            }

            return true;
        }
    }

    public final void handleEvent(int eventType, int arg, int arg2, Actor other) {
        if (eventType == 4 && isAirborneState(GameScreen.playerActor.state)) {
            eventType = 18;
            this.velX = 0;
        }

        switch (eventType) {
            case 4:
                if (GameScreen.playerActor.state == 6 || GameScreen.playerActor.state == 7 || GameScreen.playerActor.state == 54) {
                    return;
                }

                if (GameScreen.playerActor.state == 41 || GameScreen.playerActor.state == 42 || GameScreen.playerActor.state == 43) {
                    vitals[1] -= 2;
                }

                if (this.state != 12 && hurtPlayer()) {
                    GameScreen.playerActor.health = 3;
                    if (GameScreen.playerActor.state == 48 || GameScreen.playerActor.state == 49 || GameScreen.playerActor.state == 50 || GameScreen.playerActor.state == 51 || GameScreen.playerActor.state == 52 || GameScreen.playerActor.state == 78 || GameScreen.playerActor.state == 79) {
                        this.setState(80);
                    } else if (GameScreen.playerActor.state != 41 && GameScreen.playerActor.state != 42 && GameScreen.playerActor.state != 43) {
                        this.setState(12);
                        this.linkOwner(20, this.facingLeft, this.posX, this.posY);
                        if (other.kind == 9 || other.kind == 18 || other.kind == 19 || other.kind == 6 || other.kind == 16 || other.kind == 21) {
                            this.facingLeft = other.posX < this.posX;
                        }

                        this.velX = this.facingLeft ? 2048 : -2048;
                        if (this.hitsWallAhead()) {
                            this.velX = 0;
                        }
                    } else {
                        this.setState(44);
                        this.facingLeft = other.posX < this.posX;
                        this.velX = this.facingLeft ? 2048 : -2048;
                        if (this.hitsWallAhead()) {
                            this.velX = 0;
                        }
                    }
                }

                if (hurtPlayer() && other.kind == 21) {
                    ++vitals[1];
                }

                GameScreen.playMusicOnce(13);
                break;
            case 6:
                this.setState(arg);
                this.posX = arg2;
                if (arg != 118) {
                    this.posY = other.posY;
                }

                this.accelY = 0;
                this.velY = 0;
                this.velX = 0;
                break;
            case 8:
            case 24:
                this.setState(arg);
                this.accelY = 0;
                this.velY = 0;
                this.velX = 0;
                if (other.state == 6) {
                    this.posX = other.altBounds[0];
                    this.posY = other.altBounds[1];
                } else {
                    this.posX = other.bounds[0];
                    this.posY = other.bounds[1];
                }
                break;
            case 9:
            case 25:
                if (this.state == arg) {
                    this.velX = other.bounds[0] - this.posX << 8;
                    this.velY = other.bounds[1] - this.posY << 8;
                    this.posX = other.bounds[0];
                    this.posY = other.bounds[1];
                    this.accelY = 1024;
                    this.applyAlignment(47, 32);
                }
                break;
            case 10:
                this.facingLeft = arg < this.posX;
                this.velX = this.facingLeft ? -512 : 512;
                this.setState(1);
                break;
            case 11:
                if (arg == 0) {
                    this.setState(26);
                } else {
                    this.setState(24);
                }

                this.posY = other.bounds[1];
                this.velY = arg2 << 8;
                if (arg != 0) {
                    this.facingLeft = arg < 0;
                }

                this.velX = arg << 8;
                break;
            case 18:
                hurtPlayer();
                this.setState(47);
                break;
            case 19:
                this.velY = 0;
                this.accelY = 0;
                if (arg == 6) {
                    this.posX = other.posX;
                    this.velX = 0;
                    this.setState(5);
                }

                this.depth = 99;
                break;
            case 20:
            case 28:
                this.setState(47);
                if (hurtPlayer() && other.kind == 21) {
                    ++vitals[1];
                }

                GameScreen.playerActor.health = 3;
                break;
            case 21:
                vitals[1] -= (this.posY - fallStartY) / 16 - 8;
                if (vitals[1] < 0) {
                    vitals[1] = 0;
                }

                GameScreen.redrawNeeded = true;
                break;
            case 26:
                this.facingLeft = other.facingLeft;
                this.velX = other.facingLeft ? 2730 : -2730;
                this.velY = -2730;
                this.accelY = 1024;
                this.applyAlignment(47, 32);
                break;
            case 29:
                this.facingLeft = !other.facingLeft;
                this.setState(13);
                this.velX = this.facingLeft ? 2048 : -2048;
                break;
            case 30:
                this.setState(arg);
                this.velX = this.velX > 0 ? 1194 : -1194;
                break;
            case 31:
                if (this.phase > 1) {
                    this.phase |= 8;
                }
                break;
            case 32:
                if (this.phase > 1) {
                    this.phase |= 4;
                } else {
                    int distX = this.posX - other.posX;
                    if (distX > -100 && distX < 100) {
                        this.phase = 0;
                    }
                }
                break;
            case 34:
                if (other.kind == 21) {
                    this.posX += this.facingLeft ? 2 : -2;
                    this.linkOwner(24, this.facingLeft, this.posX, this.posY);
                }

                this.accelY = 0;
                this.velY = 0;
                this.velX = 0;
                this.setState(9);
                GameScreen.playMusicOnce(15);
                break;
            case 37:
                this.posX = arg;
                this.posY = arg2;
                this.setState(155);
        }

        if (this.active) {
            this.computeBounds();
        }
    }

    public final void spawnChild(int kind, int spriteIndex, int state, int variant) {
        this.child = null;

        this.createChild(kind, spriteIndex, state, variant);
        this.child = spawned;
        spawned = null;
    }

    public final void createChild(int kind, int spriteIndex, int state, int variant) {
        spawned = new Actor();
        spawned.scriptId = -1;
        spawned.distance = 0;
        spawned.kind = kind;
        spawned.sprite = GameScreen.getSprite(spriteIndex);
        spawned.setState(state);
        spawned.depth = variant;
        spawned.posX = this.posX;
        spawned.posY = this.posY;
        spawned.facingLeft = this.facingLeft;
        spawned.computeBounds();
    }

    public final void releaseChild() {
        if (this.child != null) {
            this.child.release();
            this.child = null;
        }

    }

    public final void step() {
        this.fixedX += this.posX - (this.fixedX >> 8) << 8;
        this.fixedY += this.posY - (this.fixedY >> 8) << 8;
        this.fixedX += this.velX;
        this.fixedY += this.velY;
        this.velX += this.accelX;
        this.velY += this.accelY;
        this.accelX = 0;
        this.accelY = 0;
        this.posX = this.fixedX >> 8;
        this.posY = this.fixedY >> 8;
        switch (this.kind) {
            case 0:
                this.updatePlayer();
                break;
            case 1:
                this.patrol();
                break;
            case 2:
                this.saveState();
                break;
            case 3:
                this.updateObject();
                break;
            case 4:
                this.updateMechanism();
                break;
            case 5:
                this.checkPlayerContact();
                break;
            case 6:
                this.updatePartner();
                break;
            case 7:
                this.updateCarrying();
                break;
            case 8:
                this.updateInteraction();
                break;
            case 9:
            case 18:
            case 19:
                this.updateKind();
                break;
            case 10:
                this.updateBrazier();
                break;
            case 11:
                this.updateSpinPhysics();
                break;
            case 12:
                this.checkOverlap();
                break;
            case 13:
                this.updateProjectile();
                break;
            case 14:
            default:
                break;
            case 15:
                this.updatePickup();
                break;
            case 16:
                if (this.variant == 0) {
                    this.updateFlyingA();
                } else {
                    this.updateCombat();
                }
                break;
            case 17:
                this.updateAction();
                break;
            case 21:
                this.updateKind21();
                break;
            case 22:
                this.handleInteraction();
        }

        if (this.active) {
            this.computeBounds();
        }

        if (this.facingLeft) {
            this.flags |= 1;
        } else {
            this.flags &= -2;
        }

    }

    private static boolean isSwordStriking() {
        if (Actor.weapon != 0) {
            return false;
        } else {
            switch (GameScreen.playerActor.state) {
                case 43:
                case 74:
                case 75:
                case 76:
                case 93:
                case 107:
                    return true;
                default:
                    return false;
            }
        }
    }

    private static boolean isAirborneState(int state) {
        switch (state) {
            case 18:
            case 19:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 39:
            case 40:
            case 47:
            case 131:
            case 132:
                return true;
            default:
                return false;
        }
    }

    private static boolean isIdleState(int state) {
        switch (state) {
            case 0:
            case 1:
            case 4:
            case 10:
            case 14:
            case 15:
            case 16:
            case 17:
            case 28:
            case 87:
                return true;
            default:
                return false;
        }
    }

    /** Called once per game tick to update this actor's movement and state. */
    private void updatePlayer() {
        // Debug free movement with the direction buttons.
        if (cheatMode && freeFlight) {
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
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if (vitals[1] <= 0) {
            setState(54);
        }
        if ((phase & 0x10) != 0 && state != 54 || (phase & 0x80) != 0) {
            onGround = false;
            computeBounds();
            return;
        }
        if (velY > 3413) {
            velY = 3413;
            fallFrames++;
        } else {
            fallFrames = 0;
        }
        if (GameScreen.isBossLevel()) {
            if (bossBar == 0) {
                hurtPlayer();
            } else {
                if (GameScreen.bossActor != null && GameScreen.bossActor.state != 19
                        && GameScreen.stateFrame % (3 - GameScreen.difficulty) == 0) {
                    bossBar--;
                }
                if (bossBar < 0) {
                    bossBar = 0;
                }
            }
        }
        if (GameScreen.combatAlert > 0) {
            if (phase > 1) {
                phase = 1;
            }
        } else if (phase <= 1) {
            phase = 2;
        }
        moveWithCollision(state <= 47);
        canClimb = false;
        canAct = false;
        canStepLeft = false;
        canStepRight = false;
        canSteer = false;
        canGrabLedge = false;
        canDrop = false;
        canWallGrab = false;
        canGrabBar = false;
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
                                createChild(13, 12, 16, 200);
                                spawned.facingLeft = facingLeft;
                                spawned.posX = facingLeft ? bounds[0] : bounds[2];
                                spawned.posY = bounds[1];
                                spawned.velX = facingLeft ? -2560 : 2560;
                                spawned.velY = -682;
                                spawned.accelX = facingLeft ? 56 : -56;
                                spawned.accelY = 341;
                                spawned.computeBounds();
                                spawned.flags |= 0x10;
                                GameScreen.addActor(spawned);
                                setState(lastState);
                            }
                            break handled;
                        case 5:
                            GameScreen.cameraX = GameScreen.targetCameraX;
                            GameScreen.cameraY = GameScreen.targetCameraY;
                            if (isAnimationDone()) {
                                velX = 0;
                                flags |= 0x40;
                            }
                            if (GameScreen.isPressed(45392)) {
                                flags &= ~0x40;
                                flags &= ~0x80;
                                depth = 100;
                                GameScreen.cameraFocus = this;
                                GameScreen.clearInput();
                                chooseAction();
                            }
                            break handled;
                        case 6:
                        case 7:
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                if (state == 6) {
                                    if (target != null) {
                                        if (target.angleStep != 1 || GameScreen.transitionPos == GameScreen.transitionTarget) {
                                            facingLeft = (target.angle & 1) != 0;
                                            posX = target.bounds[0] + target.bounds[2] >> 1;
                                            posY = target.bounds[3];
                                            computeBounds();
                                            if (target.angleStep == 1) {
                                                GameScreen.transitionTarget = 0;
                                                GameScreen.transitionPos = 0;
                                            }
                                            setState(7);
                                            linkActor(null);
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
                            if (GameScreen.isBossLevel()) {
                                linkOwner(12, facingLeft, posX, posY);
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
                                setState(headTile > 12 ? 87 : 0);
                                break handled;
                            }
                            if (!facingLeft && (groundTile == 14 || groundTile == 15)
                                    || facingLeft && (groundTile == 17 || groundTile == 16)) {
                                resetMovement();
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
                            if (animFrame == 1 && animTick == 0) {
                                GameScreen.playMusicOnce(15);
                            }
                            accelY = 0;
                            velY = 0;
                            velX = facingLeft ? 1024 : -1024;
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                if (!chooseAction()) {
                                    startBounce(0);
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
                                if ((facingLeft ? rightWallTile : leftWallTile) >= 19) {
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
                                if ((facingLeft ? leftWallTile : rightWallTile) >= 19) {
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
                                    if (runFrames > 2 && isWallColumnAhead()) {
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
                                canAct = false;
                                startBounce(0);
                                break handled;
                            }
                            runFrames++;
                            if (velX != 0) {
                                int wallRows = facingLeft ? leftWallRows : rightWallRows;
                                if ((facingLeft ? leftWallTile : rightWallTile) >= 19) {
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
                                    if (runFrames > 2 && isWallColumnAhead()) {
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
                            canAct = true;
                            if (GameScreen.hintState != 1 && GameScreen.hintState != 7) {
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
                            if (GameScreen.hintConfirmed) {
                                setState(18);
                                GameScreen.clearInput();
                                GameScreen.hintConfirmed = false;
                                GameScreen.hintState = -1;
                            }
                            break handled;
                        case 17:
                            {
                                if (!onGround && standingOn == null) {
                                    canAct = false;
                                    startBounce(0);
                                    break handled;
                                }
                                runFrames = 0;
                                canAct = true;
                                if (GameScreen.hintState != 1 && GameScreen.hintState != 7) {
                                    accelX = facingLeft ? 277 : -277;
                                } else if (GameScreen.hintConfirmed) {
                                    setState(18);
                                    GameScreen.clearInput();
                                    GameScreen.hintConfirmed = false;
                                    GameScreen.hintState = -1;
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
                            canGrabBar = true;
                            if (weapon == 2) {
                                canSteer = true;
                            }
                            if (lastState != 144 && groundTile >= 12 && groundTileAbove >= 12 && groundTileAbove != 23
                                    || groundTile >= 12 || groundTileBelow >= 12 || groundTile == 3
                                    || groundTileBelow == 3) {
                                startLanding(groundTile == 3 || groundTileBelow == 3);
                                break handled;
                            }
                            if (headTile == 7 && groundTile == 7) {
                                applyAlignment(49, 40);
                                velX = 0;
                                velY = 0;
                                break handled;
                            }
                            accelY = 1024;
                            if (isWalledIn()) {
                                applyAlignment(33, 32);
                                velX = 1;
                                moveWithCollision(true);
                                velX = 0;
                                velY = 1024;
                                accelY = 0;
                            } else if (hitsWallAhead()) {
                                if (canWallGrab && lastState != 144 && variant != 0 && !ledgeSnap
                                        && (facingLeft ? leftWallTile == 20 : rightWallTile == 20)) {
                                    variant = 0;
                                    accelY = 0;
                                    accelX = 0;
                                    velY = 0;
                                    velX = 0;
                                    if (facingLeft) {
                                        posX = bounds[0] / 16 * 16 + 1;
                                    } else {
                                        posX = bounds[2] / 16 * 16 + 16 - 1;
                                    }
                                    createChild(7, 6, 23, 201);
                                    spawned.facingLeft = facingLeft;
                                    spawned.fixedX = posX << 8;
                                    spawned.fixedY = posY << 8;
                                    spawned.posX = posX;
                                    spawned.posY = posY;
                                    spawned.accelY = 0;
                                    spawned.accelX = 0;
                                    spawned.velY = 0;
                                    spawned.velX = 0;
                                    spawned.computeBounds();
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
                                if (GameScreen.isBossLevel()) {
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
                            canAct = true;
                            if (GameScreen.isBossLevel()) {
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
                                if (GameScreen.isBossLevel()) {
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
                            if (!isWalledIn()) {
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
                                canAct = false;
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
                                setState(lastState == 87 ? 87 : 0);
                                if (state == 0) {
                                    probeTiles();
                                    if (headTile > 12) {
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
                            canAct = true;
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
                                        if (GameScreen.getTile(column, row) >= 19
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
                                createChild(7, 6, 23, 201);
                                spawned.facingLeft = facingLeft;
                                spawned.fixedX = posX << 8;
                                spawned.fixedY = posY << 8;
                                spawned.posX = posX;
                                spawned.posY = posY;
                                spawned.accelY = 0;
                                spawned.accelX = 0;
                                spawned.velY = 0;
                                spawned.velX = 0;
                                spawned.computeBounds();
                                GameScreen.addActor(spawned);
                            }
                            if ((facingLeft ? leftWallTile : rightWallTile) != 20) {
                                startBounce(0);
                            }
                            if (groundTile >= 19) {
                                chooseAction();
                            }
                            break handled;
                        case 41:
                            if (headTile != 5) {
                                posY = bounds[3];
                                setState(47);
                                break handled;
                            }
                            posY = bounds[1] / 16 * 16 + 8;
                            velX = 0;
                            if (weapon == 1 && GameScreen.isPressed(65568)) {
                                setState(45);
                                computeBounds();
                                updateAiming();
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
                            if (weapon == 1) {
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
                                    updateAiming();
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
                            if (headTile != 5) {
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
                                updateAiming();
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
                            if (animFrame == 1 && animTick == 0) {
                                vitals[1] = 0;
                                child = null;
                                GameScreen.playMusicOnce(13);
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
                            if (lastState != 68 || GameScreen.isHeld(16388) || facingLeft && GameScreen.isHeld(4114)
                                    || !facingLeft && GameScreen.isHeld(8264)) {
                                setState(67);
                            }
                            canDrop = true;
                            break handled;
                        case 66:
                            if (--timer == 0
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
                                applyAlignment(headTile > 12 ? 87 : 0, 9);
                            }
                            break handled;
                        case 68:
                            if (isAnimationDone()) {
                                setState(65);
                            }
                            break handled;
                        case 71:
                            if (GameScreen.isReleased(127999)) {
                                if (animFrame <= 3) {
                                    posX += facingLeft ? -13 : 13;
                                    posY -= 13;
                                    velX = facingLeft ? -2048 : 2048;
                                    velY = -2560;
                                } else if (animFrame <= 8) {
                                    posX += facingLeft ? -13 : 13;
                                    posY -= 6;
                                    velX = facingLeft ? -1536 : 1536;
                                    velY = -1706;
                                } else {
                                    posX += facingLeft ? -20 : 20;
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
                            canSteer = false;
                            queueComboStrike();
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
                            canAct = true;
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
                                velY = headTile == 20 ? 0 : -2901;
                                applyAlignment(40, 36);
                                target.setState(21);
                                linkActor(null);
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
                            if ((GameScreen.projectileActor.flags & 0x80) != 0) {
                                if (weapon == 1 && knives <= 0) {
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
                            updateAiming();
                            break handled;
                        case 116:
                            if (animFrame % 2 == 0) {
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
                                velY = headTile == 20 ? 0 : -2901;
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
                                approachTarget();
                                break handled;
                            }
                            if (isAnimationDone()) {
                                flags |= 0x40;
                                approachTarget();
                            }
                            break handled;
                        case 125:
                        case 126:
                            activeHost = null;
                            updateMotion();
                            break handled;
                        case 130:
                            if (animFrame == 1 && animTick == 0) {
                                if (target.child != null) {
                                    target.releaseChild();
                                }
                                velX = (target.fixedX + target.velX * 9 - fixedX) / 8;
                                velY = (target.fixedY + target.velY * 9 - fixedY) / 8;
                            }
                            if (isAnimationDone()) {
                                activeHost = null;
                                linkActor(null);
                                setState(131);
                                velX = facingLeft ? -3072 : 3072;
                                velY = -3413;
                            }
                            break handled;
                        case 134:
                        case 135:
                            if (child == null && animFrame >= 6) {
                                spawnChild(17, 45);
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
                            if (timer-- > 0 && groundTile == 3) {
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
                            if (leftWallTile >= 12 && velX < 0) {
                                velX = 0;
                            }
                            if (rightWallTile >= 12 && velX > 0) {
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
                                    timer = 18;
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
                            canSteer = false;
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
                                posX += facingLeft ? -(bounds[2] - bounds[0]) / 2 : (bounds[2] - bounds[0]) / 2;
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
                    if (headTile == 7 && GameScreen.isHeld(16388)) {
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
                        if (groundTile != 7 && groundTileBelow != 7) {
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
                canGrabBar = true;
                if (weapon == 2) {
                    canSteer = true;
                }
                accelY = 1024;
                if (animFrame == 1 && animTick == 0 && state != 22) {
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
                    if (canWallGrab && lastState != 144 && variant != 0 && !ledgeSnap
                            && (facingLeft ? leftWallTile == 20 : rightWallTile == 20)) {
                        variant = 0;
                        accelY = 0;
                        accelX = 0;
                        velY = 0;
                        velX = 0;
                        if (facingLeft) {
                            posX = bounds[0] / 16 * 16 + 1;
                        } else {
                            posX = bounds[2] / 16 * 16 + 16 - 1;
                        }
                        createChild(7, 6, 23, 201);
                        spawned.facingLeft = facingLeft;
                        spawned.fixedX = posX << 8;
                        spawned.fixedY = posY << 8;
                        spawned.posX = posX;
                        spawned.posY = posY;
                        spawned.accelY = 0;
                        spawned.accelX = 0;
                        spawned.velY = 0;
                        spawned.velX = 0;
                        spawned.computeBounds();
                        GameScreen.addActor(spawned);
                        setState(148);
                        break handled;
                    }
                    if (state == 24 || state == 27 || state == 18 || state == 22) {
                        velX = velX > 0 ? 341 : -341;
                    }
                }
                if (headTile >= 20 && velY < 0) {
                    startBounce(0);
                }
                if (state == 131) {
                    GameScreen.clearInput();
                }
                if (state == 131) {
                    canGrabLedge = false;
                }
                if (velY > 0 && (groundTile >= 12 || groundTileBelow >= 12)) {
                    startLanding(false);
                }
                if (headTile == 7 && groundTile == 7) {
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
                    moveWithCollision(true);
                }
                break handled;
            }
            // Standing states.
            if (state == 87) {
                velX = 0;
            }
            if (GameScreen.isHeld(33024) && tryLedgeDrop()) {
                child = null;
            } else if (!chooseAction()) {
                child = null;
                canAct = false;
                startBounce(0);
            }
        }
        if (state != 12 && child != null && child.state == 20) {
            child = null;
        }
        if (groundTile != 2 && headTile != 2 && !isOnSpikes() || state == 134 || state == 135) {
            if (headTile == 6 || groundTile == 6) {
                handleEvent(18, 0, 0, this);
            }
            if ((phase & 8) != 0) {
                canSteer = false;
                phase &= ~8;
            } else if (phase == 0) {
                phase = 1;
            }
            if ((phase & 4) != 0) {
                phase &= ~4;
            } else if (canSteer) {
                if (weapon == 2) {
                    if (lastActor != null) {
                        lastActor.releaseChild();
                    }
                    lastActor = null;
                    if (phase < 2) {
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
                    if (weapon == 0) {
                        velX = 0;
                        velY = 0;
                        accelY = 0;
                        setState(state == 87 ? 93 : 74);
                    } else if (weapon != 8 && (weapon != 1 || knives <= 0) || state == 115) {
                        if (weapon == 2) {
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
                            mashMeter = 8;
                        } else if (weapon == 4 && smokeBombs > 0) {
                            setState(3);
                            smokeBombs--;
                            GameScreen.redrawNeeded = true;
                            if (smokeBombs <= 0) {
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
                        aimAngle = 90;
                        animFrame = (aimAngle - 30 + 10) / 20;
                        computeBounds();
                        updateAiming();
                    }
                } else if (GameScreen.isPressed(1)) {
                    GameScreen.setState(16);
                    GameScreen.selectorActor.setState(2);
                }
            }
            if (headTile == 7 || headTile == 9) {
                canAct = false;
            }
            if (canAct) {
                if (GameScreen.isPressed(16398)) {
                    if (activeHost != null && activeHost.kind == 16 && GameScreen.isPressed(16388)
                            && (onGround || standingOn != null)) {
                        setState(26);
                        velY = 0;
                    } else if (GameScreen.isPressed(16388) || facingLeft && GameScreen.isPressed(2)
                            || !facingLeft && GameScreen.isPressed(8)) {
                        velY = 0;
                        if (GameScreen.combatAlert > 0) {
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
                        && GameScreen.combatAlert > 0) {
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
                } else if (headTile != 9 && headTileBelow != 9 || groundTileAbove != 9) {
                    if (canGrabLedge && (tryClimbLedge() || tryTurnAtWall())) {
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
                variant = 1;
                GameScreen.clearInput();
            }
            if (canGrabBar && headTile == 5) {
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
                resetMovement();
            }
            return;
        }
        // Touching a hazard kills the actor.
        velY = 0;
        accelY = 0;
        setState(54);
    }

    private void resetMovement() {
        facingLeft = (groundTile == 26) || (groundTile == 27)
                || (groundTile == 13) || (groundTile == 16)
                || (groundTile == 17);
        setState(29);
        child = null;
        velX = facingLeft ? -2048 : 2048;
        if (groundTile <= 13) {
            velY = 1024;
        } else {
            velY = 512;
        }
        accelY = 0;
    }

    private void approachTarget() {
        int px = (altBounds[0] + altBounds[2]) << 7;
        int py = (altBounds[1] + altBounds[3]) << 7;

        if (anchorX == 0 && anchorY == 0) {
            direction = 0;
            anchorX = px;
            anchorY = py;
        }

        int targetX;
        int targetY;
        if (lastActor == null) {
            targetX = facingLeft ? (px - 35840) : (px + 35840);
            targetY = py;
        } else {
            targetX = (lastActor.bounds[0] + lastActor.bounds[2]) << 7;
            targetY = (lastActor.bounds[1] + lastActor.bounds[3]) << 7;
        }

        int dist;
        if (direction == 0) {
            dist = GameScreen.approxHypot(targetX - anchorX, targetY - anchorY);
            if (dist == 0) {
                anchorX = targetX;
                anchorY = targetY;
            } else {
                anchorX += 17920 * (targetX - anchorX) / dist;
                anchorY += 17920 * (targetY - anchorY) / dist;
            }

            if (dist < 17920) {
                if (lastActor == null) {
                    direction = 1;
                    return;
                }
                if (lastActor.kind == 3 && lastActor.state == 8) {
                    setState(126);
                    anchorX = targetX;
                    anchorY = targetY;
                    if (lastActor.child != null) {
                        lastActor.releaseChild();
                    }
                    lastActor = null;
                    heading = facingLeft ? 3840 : -3840;
                    angularVelocity = -heading / 5;
                    dist = GameScreen.approxHypot(targetX - px, targetY - py);
                    lanesUsed = (dist / 1706) + 4;
                    return;
                }
                if (lastActor.kind == 17 && (target == null || target.state != 7)) {
                    if (!accumulateCharge(65568) && state != 124) {
                        if (mashMeter <= 0) {
                            setState(157);
                            lastActor.setState(5);
                            child = null;
                            lastActor = null;
                            anchorY = 0;
                            anchorX = 0;
                            return;
                        }
                        setState(156);
                        lastActor.setState(6);
                        linkActor(lastActor);
                        spawnAt(8, posX + 40, bounds[1]);
                        return;
                    }
                    setState(159);
                    lastActor.setState(7);
                    linkActor(lastActor);
                    lastActor.child = null;
                    lastActor = null;
                    child = null;
                    anchorY = 0;
                    anchorX = 0;
                    return;
                }
                if (lastActor.kind == 9) {
                    if (!accumulateCharge(65568) && state != 124) {
                        if (mashMeter <= 0) {
                            setState(157);
                            lastActor.setState(2);
                            child = null;
                            lastActor = null;
                            anchorY = 0;
                            anchorX = 0;
                            return;
                        }
                        setState(156);
                        lastActor.setState(34);
                        linkActor(lastActor);
                        spawnAt(8, posX, bounds[1] - 20);
                        return;
                    }
                    setState(130);
                    lastActor.setState(31);
                    linkActor(lastActor);
                    lastActor = null;
                    anchorY = 0;
                    anchorX = 0;
                    return;
                }
            }
        } else {
            // Moves the anchor back toward this actor's center
            dist = GameScreen.approxHypot(anchorX - px, anchorY - py);
            if (dist == 0) {
                anchorX = px;
                anchorY = py;
            } else {
                anchorX -= 17920 * (anchorX - px) / dist;
                anchorY -= 17920 * (anchorY - py) / dist;
            }
            if (dist < 17920) {
                anchorX = 0;
                anchorY = 0;
                lastActor = null;
                chooseAction();
            }
        }
    }

    /** Swings around the anchor point and places the player actor on the arc. */
    private void updateMotion() {
        if (angularVelocity != 0 || heading != 0) {
            heading += (angularVelocity << 1);
            angularVelocity -= (GameScreen.cosAngle(heading >> 8) << 1);
            int prevDir = direction;
            direction = heading > 0 ? 1 : -1;
            if (prevDir != direction) {
                angularVelocity -= angularVelocity >> 3;
            }
            GameScreen.playerActor.facingLeft = angularVelocity < 0;
        }

        if (GameScreen.isPressedRecently(4112)) {
            facingLeft = true;
        } else if (GameScreen.isPressedRecently(8256)) {
            facingLeft = false;
        } else {
            if (GameScreen.isHeld(2)) {
                facingLeft = true;
                setState(47);
                velX = facingLeft ? -1536 : 1536;
                velY = -1706;
                anchorX = 0;
                anchorY = 0;
                lastActor = null;
                return;
            }
            if (GameScreen.isHeld(8)) {
                facingLeft = false;
                setState(47);
                velX = facingLeft ? -1536 : 1536;
                velY = -1706;
                anchorX = 0;
                anchorY = 0;
                lastActor = null;
                return;
            }

            if (GameScreen.isHeld(8256)) {
                if (heading <= 0 && angularVelocity >= 0) {
                    if (heading <= 0 && heading > -1280) {
                        heading = -1280;
                    } else {
                        heading += 512;
                    }
                    angularVelocity += (20480 + heading) / 80;
                }
                setState(126);
            } else if (GameScreen.isHeld(4112)) {
                if (heading >= 0 && angularVelocity <= 0) {
                    if (heading >= 0 && heading < 1280) {
                        heading = 1280;
                    } else {
                        heading -= 512;
                    }
                    angularVelocity -= (20480 - heading) / 80;
                }
                setState(126);
            } else if (GameScreen.isHeld(16388)) {
                if (lanesUsed > 8) {
                    lanesUsed--;
                }
            } else if (GameScreen.isHeld(33024)) {
                if (lanesUsed < 12) {
                    lanesUsed++;
                }
            } else {
                if (state != 125 && (isAnimationDone() || animFrame == 0)) {
                    setState(125);
                }
            }
        }

        if (lanesUsed > 16) lanesUsed = 16;
        if (lanesUsed < 4) lanesUsed = 4;
        if (lanesUsed > 12) {
            lanesUsed--;
        }
        if (lanesUsed < 8) {
            lanesUsed++;
        }

        Actor proj = GameScreen.playerActor;
        int speed = lanesUsed * 1706;
        int deltaX = speed * GameScreen.cosAngle(heading >> 8) >> 8;
        int deltaY = speed * GameScreen.sinAngle(heading >> 8) >> 8;
        proj.fixedX = anchorX + deltaX;
        proj.fixedY = anchorY + Math.abs(deltaY);
        proj.posX = proj.fixedX >> 8;
        proj.posY = proj.fixedY >> 8;
        proj.accelY = 0;
        proj.accelX = 0;
        proj.velY = 0;
        proj.velX = 0;

        if (heading < -15360) {
            heading = -15360;
            angularVelocity = 0;
        }
        if (heading > 15360) {
            heading = 15360;
            angularVelocity = 0;
        }
        if ((heading & 0xffffff80) == 0 && (angularVelocity & 0xffffff80) == 0) {
            angularVelocity = 0;
            heading = 0;
        }
    }

    private void draw(Graphics g) {
        int x = (fixedX >> 8) - GameScreen.cameraX;
        int y = (fixedY >> 8) - GameScreen.cameraY;
        int absHeading = heading * (facingLeft ? -1 : 1);
        int frame = (absHeading + 23040 + 2560) / 5120;
        sprite.paintFrame(g, 336 + frame, x, y, flags, 0, 0);
    }

    private void findNearestTarget(int px, int py) {
        int i;
        for (i = 0; i < 32; i++) actorPool[i] = null;

        int count = 0;
        for (i = 0; i < GameScreen.drawCount; i++) {
            Actor a = GameScreen.drawList[i];
            if (a == null) continue;

            boolean valid = false;
            if (a.kind == 3 && a.state == 8) {
                int dist = GameScreen.approxHypot(a.posX - GameScreen.playerActor.posX, a.posY - GameScreen.playerActor.posY);
                if (dist < 280) valid = true;
            }

            if (a.kind == 17 && (a.state == 5 || a.state == 6)) valid = true;
            if (a.kind == 9 && (a.state == 3 || a.state == 2)) {
                int dy = Math.abs(a.posY - GameScreen.playerActor.posY) / 16;
                if (dy < 2) {
                    int dist = GameScreen.approxHypot(a.posX - GameScreen.playerActor.posX, a.posY - GameScreen.playerActor.posY);
                    if (dist < 280 && a.maxHealth == 2) valid = true;
                }
            }

            if (!valid) continue;
            if (!GameScreen.playerActor.isOnFacingSide(a)) continue;
            if (GameScreen.playerActor.phase > 2) continue;
            if (a.kind != 9 && posY <= a.posY) continue;
            actorPool[count++] = a;
        }

        int best = GameScreen.approxHypot(81920, 49920);
        for (i = 0; i < 32 && actorPool[i] != null; i++) {
            actorPool[i].computeBounds();
            int dist = GameScreen.approxHypot(
                ((actorPool[i].bounds[0] + actorPool[i].bounds[2]) << 7) - px,
                ((actorPool[i].bounds[1] + actorPool[i].bounds[3]) << 7) - py);

            if (dist < best || (actorPool[i].kind != 3 && lastActor != null && lastActor.kind == 3)) {
                if (dist < 81920) {
                    if (actorPool[i].kind == 3 && lastActor != null && lastActor.kind != 3) continue;
                    best = dist;
                    lastActor = actorPool[i];
                    activeHost = lastActor;
                }
            }
        }
        if (lastActor != null && lastActor.kind == 17 && !isIdleState(GameScreen.playerActor.state)) {
            lastActor = null;
            activeHost = null;
        }
    }

    private void scanLandingPath(int x, int y) {
        int i;
        int aimCos = 0;
        int count = 0;
        for (i = 0; i < 32; i++) actorPool[i] = null;

        for (i = 0; i < GameScreen.drawCount; i++) {
            Actor a = GameScreen.drawList[i];
            if (a == null) continue;
            if (GameScreen.playerActor.phase > 2) continue;

            boolean valid = false;
            if (weapon == 1 && (
                a.kind == 9 || a.kind == 6 || a.kind == 21 || a.kind == 19
                || (a.kind == 4 && a.state == 10)
                || (a.kind == 4 && a.state == 39)
                || (a.kind == 4 && a.state == 40)
                || (a.kind == 4 && a.state == 55)
                || (a.kind == 10 && a.state == 4)
                || (a.kind == 15 && a.state == 2)
                || (a.kind == 3 && a.state == 18)
                || (a.kind == 3 && a.state == 32)
                || (a.kind == 3 && a.state == 30)
            )) {
                valid = true;
            }
            if (weapon == 8 && a.kind == 3 && a.state == 8) {
                valid = true;
            }
            if (!valid) continue;
            if (!a.isNearPlayer()) continue;
            actorPool[count++] = a;
        }

        aimFromX = x;
        aimFromY = y;
        aimToX = aimFromX;
        aimToY = aimFromY;
        aimCos = 2 * GameScreen.sinAngle(90 - aimAngle);
        aimCos *= facingLeft ? -1 : 1;
        int aimSin = -2 * GameScreen.cosAngle(90 - aimAngle);
        int tileX = (aimFromX >> 8) / 16;
        int tileY = (aimFromY >> 8) / 16;

        // Steps along the aim line until it leaves the view, hits a solid tile or an actor
        for (;;) {
            int tx = (aimToX >> 8) / 16;
            int ty = (aimToY >> 8) / 16;
            if (aimToX < GameScreen.cameraX << 8 || aimToX > (GameScreen.cameraX + 320) << 8) break;
            if (aimToY < GameScreen.cameraY << 8 || aimToY > (GameScreen.cameraY + 195) << 8) break;

            if (aimFromX == aimToX && aimFromY == aimToY) {
                if (GameScreen.getTile(tx, ty) >= 12) break;
            } else if (tileX != tx || tileY != ty) {
                if (GameScreen.getTile(tx, ty) >= 12) break;
                tileX = tx;
                tileY = ty;
            }

            for (i = 0; i < 32 && actorPool[i] != null; i++) {
                Actor a = actorPool[i];
                a.computeBounds();
                if (pointInRect(aimToX >> 8, aimToY >> 8, a.bounds)) {
                    activeHost = a;
                    lastActor = a;
                    return;
                }
            }

            aimToX += aimCos;
            aimToY += aimSin;
        }
    }

    private void updateAiming() {
        animFrame = (aimAngle - 30 + 10) / 20;
        if ((GameScreen.projectileActor.flags & 0x80) == 0) return;
        if (weapon == 1 && knives <= 0) return;

        if (state == 45 || state == 42 || state == 41) {
            aimAngle = 90;
        } else {
            if (GameScreen.isHeld(16388)) {
                aimAngle -= 5;
            } else if (GameScreen.isHeld(33024)) {
                aimAngle += 5;
            }
            if (facingLeft) {
                if (GameScreen.isHeld(128)) {
                    aimAngle = 130;
                } else if (GameScreen.isHeld(2)) {
                    aimAngle = 50;
                }
            } else if (GameScreen.isHeld(512)) {
                aimAngle = 130;
            } else if (GameScreen.isHeld(8)) {
                aimAngle = 50;
            }

            if (aimAngle > 150) aimAngle = 150;
            if (aimAngle < 30) aimAngle = 30;
        }

        if (lastActor != null && lastActor.child != null && lastActor.child.kind == 13) {
            lastActor.releaseChild();
        }

        lastActor = null;
        scanLandingPath((altBounds[0] + altBounds[2]) << 7, (altBounds[1] + altBounds[3]) << 7);

        if (GameScreen.isPressed(65568)) {
            accelX = accelY = velX = velY = 0;
            setState(state != 45 && state != 42 && state != 41 ? 116 : 46);

            GameScreen.projectileActor.facingLeft = facingLeft;
            GameScreen.projectileActor.fixedX = aimFromX;
            GameScreen.projectileActor.fixedY = aimFromY;
            GameScreen.projectileActor.posX = aimFromX >> 8;
            GameScreen.projectileActor.posY = aimFromY >> 8;
            GameScreen.projectileActor.flags &= ~0x80;
            GameScreen.projectileActor.animFrame = (aimAngle - 30 + 10) / 20;
            activeHost = null;

            if (weapon == 1) {
                GameScreen.projectileActor.setState(1);
                knives--;
                GameScreen.redrawNeeded = true;
            } else if (weapon == 8) {
                GameScreen.projectileActor.setState(7);
            }

            if (weapon == 1 && knives <= 0) {
                requestAction(0);
                if (state == 45 || state == 46) {
                    setState(42);
                } else {
                    chooseAction();
                }
                return;
            }
            if (state == 115) animFrame = ((aimAngle - 30 + 10) / 20) * 2;
        }
    }

    private void startLanding(boolean fast) {
        posY = ((bounds[3] + 1) / 16) * 16;
        posY--;

        if (fast) {
            if (groundTile != 3 && groundTileBelow == 3) posY += 16;
        } else if (groundTile < 12 && groundTileBelow >= 12) {
            posY += 16;
        }

        velY = 1;
        boolean playSound = false;
        if (fast) {
            accelX = accelY = velX = velY = 0;
            timer = 18;
            setState(151);
        } else if (state != 19 && lastState != 19) {
            playSound = true;
            if ((posY - fallStartY) / 16 >= 6) {
                setState(34);
                velX = 0;
            } else {
                setState(8);
                velX = 0;
            }
        } else {
            setState(34);
            velX = 0;
        }

        if (state != 19 && lastState != 19 && !fast && playSound && (posY - fallStartY) / 16 >= 8 && !cheatMode) {
            handleEvent(21, 0, 0, this);
        }
    }

    private void updateRiding() {
        boolean movingRight;

        if (target.state == 2) {
            if (facingLeft && GameScreen.isHeld(8)) {
                linkActor(null);
                facingLeft = false;
                setState(24);
            } else if (!facingLeft && GameScreen.isHeld(2)) {
                linkActor(null);
                facingLeft = true;
                setState(24);
            }
        }

        if (target != null) {
            accelY = 0;
            velY = 0;
            velX = 0;

            movingRight = ((target.bounds[0] + target.bounds[2]) >> 1) > target.posX;
            int minX, maxX;
            if (target.bounds[0] == target.bounds[2]) {
                minX = maxX = target.bounds[0];
            } else {
                if (movingRight) {
                    minX = target.bounds[0];
                    maxX = target.bounds[2];
                } else {
                    minX = target.bounds[2];
                    maxX = target.bounds[0];
                }
            }
            int minY = target.bounds[1];
            int maxY = target.bounds[3];

            facingLeft = !movingRight;
            posX += velX >> 8;
            boolean atEnd = false;

            if (target.state == 3 || target.state == 21 || (target.state == 2 && target.elapsed == 1)) {
                velX = 0;
                posX = maxX;
                atEnd = true;
            } else if (movingRight) {
                if (posX >= maxX) { atEnd = true; posX = maxX; }
                else if (posX < minX) { startBounce(0); linkActor(null); return; }
            } else {
                if (posX <= maxX) { atEnd = true; posX = maxX; }
                else if (posX > minX) { startBounce(0); linkActor(null); return; }
            }

            if (state == 96 || state == 97 || state == 94) {
                if (!atEnd) {
                    velX = facingLeft ? -682 : 682;
                    setState(96);
                } else {
                    velX = 0;
                    if (target.state == 3) setState(94);
                    else if (target.state == 2) setState(97);
                }
            }

            // Interpolates the Y position along the target's slope
            if (target.state == 3 || target.state == 21 || (target.state == 2 && target.elapsed == 1)) {
                posY = minY;
            } else {
                posY = maxY - (((maxY - minY) * (movingRight ? (posX - minX) : (minX - posX)) << 8) / (movingRight ? (maxX - minX) : (minX - maxX)) >> 8);
            }

            if (state == 94 && target.state == 3) {
                if (target.animFrame > 4 && target.animFrame < 6) {
                    if (child == null) {
                        spawnChild(12, 11, facingLeft ? 9 : 10, 302);
                    }
                    child.posY = bounds[1] - 20;
                    child.posX = posX + (facingLeft ? 40 : -40);
                    child.facingLeft = false;
                    child.flags &= ~0x80;

                    if (facingLeft ? GameScreen.isHeld(24652) : GameScreen.isHeld(20502)) {
                        if (child != null) {
                            releaseChild();
                        }
                        setState(95);
                        target.flags |= 0x40;
                    }
                } else {
                    if (child != null) {
                        child.flags |= 0x80;
                    }
                }
                return;
            }

            if (atEnd && state != 31 && state != 94 && GameScreen.isHeld(65568)) {
                setState(31);
                return;
            }
            if (state == 31 && isAnimationDone()) {
                setState(94);
                target.setState(3);
            }
        }
    }

    // ==================================================================
    //  Action selection
    // ==================================================================

    private boolean chooseAction() {
        heldActor = null;
        targetIndex = 0;
        canClimb = canAct = canSteer = true;

        if (state == 87) {
            if (GameScreen.isHeld(4112)) {
                if (facingLeft) {
                    setState(GameScreen.holdFrames < 4 && !GameScreen.isPressedRecently(4112) ? 36 : 34);
                    velX = hitsWallAhead() ? 0 : (GameScreen.holdFrames < 4 ? -853 : -3072);
                } else {
                    facingLeft = true;
                }
            } else if (GameScreen.isHeld(8256)) {
                if (!facingLeft) {
                    setState(GameScreen.holdFrames < 4 && !GameScreen.isPressedRecently(8256) ? 36 : 34);
                    velX = hitsWallAhead() ? 0 : (GameScreen.holdFrames < 4 ? 853 : 3072);
                } else {
                    facingLeft = false;
                }
            }

            if (!GameScreen.isHeld(16388)) {
                if (onGround || standingOn != null) return true;
                return false;
            }
        }

        // Held and freshly pressed toward the facing side
        if ((phase & 8) == 0 && (itemMask & 1) != 0) {
            if (facingLeft ? GameScreen.isHeld(4112) && GameScreen.isPressedRecently(4112) : GameScreen.isHeld(8256) && GameScreen.isPressedRecently(8256)) {
                setState(16);
                if (facingLeft) velX = (leftWallTile >= 18 && leftWallTile <= 23) ? -341 : -2218;
                else velX = (rightWallTile >= 18 && rightWallTile <= 23) ? 341 : 2218;
                return true;
            }
        }

        if (GameScreen.isHeld(4112)) {
            if (facingLeft) {
                return chooseJumpAction();
            }
            if (phase == 0) {
                setState(13);
                velX = -2730;
                velX = hitsWallAhead() ? 0 : velX;
                return true;
            }
            facingLeft = true;
        } else if (GameScreen.isHeld(8256)) {
            if (!facingLeft) {
                return chooseJumpAction();
            }
            if (phase == 0) {
                setState(13);
                velX = 2730;
                velX = hitsWallAhead() ? 0 : velX;
                return true;
            }
            facingLeft = false;
        } else if (state == 15 && runFrames >= 8 || state == 14) {
            if (state != 14 || !isAnimationDone()) {
                setState(14);
                velX = 0;
                return true;
            }
        }

        return chooseIdleAction();
    }

    private boolean chooseIdleAction() {
        int px, py;

        velX = 0;
        velY = 0;
        if (!onGround && standingOn == null) {
            startBounce(0);
            canAct = false;
            canSteer = false;
            return false;
        }

        if (state == 87) {
            px = (bounds[0] + bounds[2]) / 2 / 16;
            py = bounds[1] / 16 - 1;
            if (GameScreen.getTile(px, py) <= 12) {
                if (GameScreen.isHeld(16388)) {
                    setState(88);
                    GameScreen.clearInput();
                }
            }
        } else if (state == 4 && GameScreen.isHeld(49412)) {
            setState(9);
            canAct = false;
        } else if (state != 4 && GameScreen.isHeld(33024)) {
            if (GameScreen.isBossLevel()) child = null;
            setState(86);
        } else if (GameScreen.isHeld(16388) && headTile == 7) {
            applyAlignment(49, 40);
            velX = 0;
            velY = 0;
        } else if (GameScreen.combatAlert > 0) {
            setState(4);
        } else {
            if (GameScreen.stateFrame % 100 == 0) {
                setState(1);
            } else if (state != 1 || isAnimationDone()) {
                if ((phase & 8) != 0) {
                    setState(142);
                } else {
                    setState(state == 93 ? 87 : 0);
                }
            }
        }

        if (state == 4) canAct = false;
        return true;
    }

    private boolean chooseJumpAction() {
        if (GameScreen.isBossLevel()) child = null;
        velY = 0;
        if (!onGround && standingOn == null) {
            canAct = false;
            canSteer = false;
            return false;
        }

        if ((phase & 8) != 0) {
            setState(141);
            velX = facingLeft ? -853 : 853;
        } else if (groundTile > 18 && (facingLeft && groundTileLeft < 12 && !hitLeftWall || !facingLeft && groundTileRight < 12 && !hitRightWall)) {
            setState(28);
            velX = facingLeft ? -853 : 853;
        } else {
            if (state != 15) runFrames = 0;
            setState(15);
            if (facingLeft) velX = (leftWallTile >= 18 && leftWallTile <= 23) ? -341 : -1706;
            else velX = (rightWallTile >= 18 && rightWallTile <= 23) ? 341 : 1706;
        }

        if (groundTile == 14 || groundTile == 15) {
            velY = velX >> 1;
        } else if (groundTile == 17 || groundTile == 16) {
            velY = -velX >> 1;
        }
        if (velY < 0) velY = 0;

        return true;
    }

	
	private void updateMechanism() {
		switch (state) {
		case 0:
		case 4:
			if ((onGround || standingOn != null) && rectsOverlap(GameScreen.playerActor.bounds, bounds) && GameScreen.playerActor.phase == 2) {
				if (GameScreen.isHeld(16388)) {
					if (targetIndex != -1) {
						if (angleStep == 0) {
							Actor n;
							n = GameScreen.findActorById(targetIndex);
							if (n != null) {
								GameScreen.playerActor.linkActor(n);
							}
						} else {
							GameScreen.transitionTarget = 111;
						}
						if (GameScreen.playerActor.state != 6) {
							GameScreen.playerActor.accelY = 0;
							GameScreen.playerActor.accelX = 0;
							GameScreen.playerActor.velY = 0;
							GameScreen.playerActor.velX = 0;
							GameScreen.playerActor.posX = posX;
							GameScreen.playerActor.setState(6);
						}
					}
					GameScreen.clearInput();
				}
				if (targetIndex != -1 && angleStep == 1 && GameScreen.playerActor.state == 6) {
					if (GameScreen.playerActor.isAnimationDone()) {
						GameScreen.playerActor.flags |= 0x40;
					}
					Actor n;
					n = GameScreen.findActorById(targetIndex);
					if (n != null) {
						GameScreen.playerActor.linkActor(n);
					}
				}
			}
			if (maxHealth != -1 && target != null && target.kind == 4 && target.state == 39) {
				setState(18);
			}
			break;
		case 1:
		case 3:
			if (targetIndex != -1 && GameScreen.isPressed(16388) && rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
				GameScreen.clearInput();
			}
			if (target == null && maxHealth != -1) {
				linkActor(GameScreen.findActorById(maxHealth));
			}
			if (target != null && target.kind == 4 && target.state == 42) {
				setState(5);
			}
			break;
		case 5:
			if (isAnimationDone()) {
				setState(4);
			}
			break;
		case 6:
			if (GameScreen.isHeld(16388) && rectsOverlap(GameScreen.playerActor.bounds, bounds) && posY - GameScreen.playerActor.posY < 4) {
				GameScreen.cameraFocus = this;
				GameScreen.playerActor.handleEvent(19, state, 0, this);
				GameScreen.clearInput();
			}
			break;
		case 9:
		case 11:
			if (isAnimationDone()) {
				flags |= 0x40;
			}
			break;
		case 15:
			if (animFrame == 0 && animTick == 0) {
				computeBounds();
				markTiles(bounds, false);
			}
			if (GameScreen.getTile(posX / 16, bounds[1] / 16) > 12) {
				bounds[1] -= 16;
			}
			if (rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
				setState(16);
				timer = angleStep;
			}
			break;
		case 16:
			--timer;
			if (timer < 0 && isAnimationDone()) {
				setState(17);
			}
			break;
		case 17:
			if (animFrame == 1 && animTick == 0) {
				markTiles(bounds, true);
			}
			if (isAnimationDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 18:
			if (isAnimationDone()) {
				setState(3);
			}
			break;
		case 19:
			computeBounds();
			if ((onGround || standingOn != null) && rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
				if (GameScreen.isHeld(65568)) {
					if (child != null) {
						releaseChild();
					}
					setState(20);
					GameScreen.playerActor.setState(136);
					GameScreen.playerActor.accelY = 0;
					GameScreen.playerActor.velY = 0;
					GameScreen.playerActor.accelX = 0;
					GameScreen.playerActor.velX = 0;
					GameScreen.playerActor.posX = posX;
				} else {
					if (child == null) {
						spawnChild(12, 11, 4, 302);
					}
					child.flags &= ~0x80;
					child.posY = bounds[1] - 22;
					child.posX = posX;
					child.facingLeft = false;
				}
			} else {
				if (child != null) {
					child.flags |= 0x80;
				}
			}
			break;
		case 20:
			if (isAnimationDone()) {
				mashMeter = 8;
				setState(21);
				GameScreen.playerActor.setState(137);
				GameScreen.playerActor.spawnChild(17, 45);
			}
			break;
		case 21:
			if (accumulateCharge(65568)) {
				GameScreen.playerActor.releaseChild();
				GameScreen.playerActor.setState(138);
				setState(22);
			} else if (mashMeter <= 0) {
				GameScreen.playerActor.releaseChild();
				GameScreen.playerActor.chooseAction();
				setState(23);
			}
			break;
		case 22:
			if (isAnimationDone()) {
				if (targetIndex != -1) {
					Actor n;
					n = GameScreen.findActorById(targetIndex);
					if (n != null) {
						if (GameScreen.lacksAchievement(1)) {
							GameScreen.addAchievement(1);
							GameScreen.playMusicOnce(-1);
						}
						n.setState(5);
						n.flags |= 0x10;
					}
				}
				timer = angleStep;
				setState(24);
				flags |= 0x10;
			}
			break;
		case 23:
			if (isAnimationDone()) {
				setState(19);
			}
			break;
		case 24:
			--timer;
			if (GameScreen.playerActor.state == 7) {
				timer = 0;
			}
			if (timer <= 0) {
				setState(25);
			}
			break;
		case 25:
			if (isAnimationDone()) {
				if (targetIndex != -1) {
					Actor n;
					n = GameScreen.findActorById(targetIndex);
					if (n != null) {
						n.setState(18);
					}
				}
				setState(19);
				timer = 0;
			}
			break;
		case 26:
			if (onGround && GameScreen.playerActor.state != 16 && GameScreen.playerActor.state != 17 && rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
				GameScreen.playerActor.velX = GameScreen.playerActor.velX * 40 / 100;
			}
			break;
		case 28:
			if (isAnimationDone()) {
				markTiles(bounds, true);
				setState(29);
			}
			break;
		case 29:
			if (isAnimationDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 30:
			if (animFrame == 0 && animTick == 0) {
				computeBounds();
				markTiles(bounds, false);
			}
			if ((onGround || standingOn != null) && rectsOverlap(GameScreen.playerActor.altBounds, bounds)) {
				GameScreen.playerActor.setState(11);
			}
			break;
		case 31:
			if (animFrame == 1 && animTick == 0) {
				computeBounds();
				markTiles(bounds, true);
			}
			if (isAnimationDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 32:
		case 33:
		case 34:
			if (GameScreen.playerActor.state != 47 && (isAirborneState(GameScreen.playerActor.state) || GameScreen.playerActor.state == 37 || GameScreen.playerActor.state == 65 || GameScreen.playerActor.state == 66)) {
				if (rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
					GameScreen.playerActor.startBounce(1706);
				}
			}
			if (rectsOverlap(GameScreen.playerActor.bounds, bounds) && state != 32) {
				GameScreen.playerActor.handleEvent(4, 0, 0, this);
			}
			break;
		case 35:
			if (animFrame == 1 && animTick == 0) {
				computeBounds();
				markTiles(bounds, true);
			}
			if (isAnimationDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 38:
			if (isAnimationDone()) {
				setState(36);
			}
			break;
		case 39:
			if (target == null && targetIndex != -1) {
				linkActor(GameScreen.findActorById(targetIndex));
			}
			if (isSwordStriking() && rectsOverlap(bounds, GameScreen.playerActor.altBounds)) {
				GameScreen.playerActor.setPauseTimer(2);
				mashMeter = 19;
				GameScreen.playMusicOnce(15);
				setState(40);
				if (target != null) {
					target.setState(37);
				}
			}
			break;
		case 40:
			if (trackPlayerOverlap()) {
				if (GameScreen.lacksAchievement(4)) {
					GameScreen.addAchievement(4);
					GameScreen.playMusicOnce(-1);
				}
				mashMeter = 0;
				setState(41);
				if (target != null) {
					target.setState(38);
				}
			} else if (mashMeter <= 0) {
				setState(39);
				if (target != null) {
					target.setState(36);
				}
			}
			break;
		case 41:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawList[i].kind == 4 && GameScreen.drawList[i].state == 55 && rectsOverlap(bounds, GameScreen.drawList[i].bounds)) {
					setState(53);
					break;
				}
			}
			if (isAnimationDone()) {
				openTicks = angleStep;
				setState(42);
			}
			break;
		case 42:
			if (angleStep-- <= 0) {
				angleStep = openTicks;
				setState(43);
			}
			break;
		case 43:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawList[i].kind == 3 && GameScreen.drawList[i].state == 0 && rectsOverlap(bounds, GameScreen.drawList[i].bounds)) {
					setState(44);
					break;
				}
			}
			if (isAnimationDone()) {
				setState(39);
			}
			break;
		case 44:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawList[i].kind == 3 && GameScreen.drawList[i].state == 0 && !rectsOverlap(bounds, GameScreen.drawList[i].bounds)) {
					setState(45);
				}
			}
			break;
		case 45:
			if (isAnimationDone()) {
				setState(39);
			}
			break;
		case 47:
			if (target == null && targetIndex != -1 && (flags & 0x10) != 0) {
				linkActor(GameScreen.findActorById(targetIndex));
			}
			if (angleRight == 1) {
				if (target != null && target.kind == 4 && target.state == 39) {
					setState(48);
				}
			} else if (target != null && target.kind == 4 && target.state == 42) {
				setState(48);
			}
			if (rectsOverlap(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
			}
			break;
		case 48:
			if (isAnimationDone()) {
				setState(49);
			}
			break;
		case 49:
			if (angleRight == 1 && target == null && targetIndex != -1 && (flags & 0x10) != 0) {
				if (angleRight == 1 && target == null && targetIndex != -1) {
					linkActor(GameScreen.findActorById(targetIndex));
				}
			}
			if (angleRight == 1) {
				if (target != null && target.kind == 4 && target.state == 42) {
					setState(51);
				}
			} else if (target != null && target.kind == 4 && target.state == 39) {
				setState(50);
			}
			if (rectsOverlap(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
			}
			break;
		case 50:
			if (isAnimationDone()) {
				setState(51);
			}
			break;
		case 51:
			if (isAnimationDone()) {
				setState(47);
			}
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawList[i].kind == 6 && GameScreen.drawList[i].state != 6 && rectsOverlap(bounds, GameScreen.drawList[i].bounds)) {
					GameScreen.drawList[i].setState(5);
					GameScreen.playMusicOnce(16);
					return;
				}
			}
			break;
		case 53:
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawList[i].kind == 4 && GameScreen.drawList[i].state == 56 && rectsOverlap(bounds, GameScreen.drawList[i].bounds)) {
					setState(54);
				}
			}
			break;
		case 54:
			if (isAnimationDone()) {
				openTicks = angleStep;
				setState(42);
			}
			break;
		case 55:
			break;
		case 56:
			if (isAnimationDone()) {
				GameScreen.removeActor(this);
			}
			break;
		case 57:
			velY = 0;
		case 58:
			if (target == null && targetIndex != -1) {
				Actor linked;
				linked = GameScreen.findActorById(targetIndex);
				if (linked != null) {
					linkActor(linked);
					targetIndex = -1;
					posX = target.posX;
					accelY = 0;
					accelX = 0;
					velY = 0;
					velX = 0;
					if (state == 58) {
						velY = angleStep << 8;
						velY *= angleRight;
						if (velY == 0) {
							setState(57);
						}
					}
				}
			}
			{
				// reverse at the ends of the linked track
				if (state == 58 && target != null && ((posY
                        + (velY >> 8) > target.bounds[3] && velY > 0)
                        || (posY
                        + (velY >> 8) < target.bounds[1] && velY < 0))) {
					velY = -velY;
				}
			}
			computeBounds();
			if (standingOn == null) {
				if (GameScreen.playerActor.velY >= 0 && GameScreen.playerActor.posX > bounds[0] && GameScreen.playerActor.posX < bounds[2] && rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
					standingOn = this;
					if (angleStep * angleRight != 0) {
						if (state == 57) {
							velY = angleStep << 8;
							velY *= angleRight;
							setState(58);
						}
					}
					GameScreen.playerActor.setState(8);
					GameScreen.playerActor.posY = bounds[1] + 1;
					GameScreen.playerActor.velX = velX;
					GameScreen.playerActor.velY = velY;
					GameScreen.playerActor.accelX = accelX;
					GameScreen.playerActor.accelY = accelY;
					if (GameScreen.isHeld(16388) || GameScreen.isPressed(16388)
							|| (GameScreen.playerActor.facingLeft
							&& (GameScreen.isHeld(2)
							|| GameScreen.isPressed(2)))
							|| (!GameScreen.playerActor.facingLeft
							&& (GameScreen.isHeld(8)
							|| GameScreen.isPressed(8)))) {
						GameScreen.playerActor.setState(24);
					}
				}
			} else if (standingOn == this) {
				if (!rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
					standingOn = null;
				} else {
					GameScreen.playerActor.posY = bounds[1] + 1;
					GameScreen.playerActor.velY = velY;
					GameScreen.playerActor.accelY = accelY;
				}
			}
			break;
		case 61:
			depth = 96 + 6;
			if (target != null && target.kind == 3 && target.state == 24) {
				setState(62);
			}
			if (target == null && isAnimationDone()) {
				setState(62);
			}
			break;
		case 62:
			computeBounds();
			if (rectsOverlap(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23) && rectsOverlap(bounds, GameScreen.playerActor.target.bounds)) {
				setState(63);
				break;
			}
			for (int i = 0; i < GameScreen.drawCount; ++i) {
				if (GameScreen.drawList[i].kind != 3)
					continue;
				if (GameScreen.drawList[i].state != 0 && GameScreen.drawList[i].state != 23)
					continue;
				if (rectsOverlap(bounds, GameScreen.drawList[i].bounds)) {
					setState(63);
					return;
				}
			}
			if (isAnimationDone()) {
				setState(65);
			}
			break;
		case 63: {
			boolean cont;
			cont = true;
			if (rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
				GameScreen.playerActor.setState(54);
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 23 || GameScreen.playerActor.target.state == 0)) {
				if (rectsOverlap(bounds, GameScreen.playerActor.target.bounds)) {
					if (GameScreen.playerActor.state != 35 && GameScreen.playerActor.state != 84) {
						GameScreen.playerActor.releaseChild();
					} else {
						if (GameScreen.playerActor.child == null) {
							GameScreen.playerActor.spawnChild(7, 6, 22, depth - 1);
						}
						GameScreen.playerActor.child.posX = GameScreen.playerActor.target.posX;
						GameScreen.playerActor.child.posY = GameScreen.playerActor.target.posY;
					}
					cont = false;
				} else {
					GameScreen.playerActor.releaseChild();
				}
			} else {
				GameScreen.playerActor.releaseChild();
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawList[i2].kind != 3)
					continue;
				if (GameScreen.drawList[i2].state == 23 || GameScreen.drawList[i2].state == 0) {
					if (rectsOverlap(bounds, GameScreen.drawList[i2].bounds)) {
						GameScreen.drawList[i2].flags |= 0x10;
						if (GameScreen.drawList[i2].state == 23) {
							if (GameScreen.drawList[i2].child == null) {
								GameScreen.drawList[i2].spawnChild(7, 6, 22, depth - 1);
							}
							GameScreen.drawList[i2].child.posX = GameScreen.drawList[i2].posX;
							GameScreen.drawList[i2].child.posY = GameScreen.drawList[i2].posY;
						} else {
							GameScreen.drawList[i2].child = null;
						}
						cont = false;
					} else {
						GameScreen.drawList[i2].flags &= ~0x10;
					}
					GameScreen.drawList[i2].child = null;
				}
			}
			if (cont) {
				setState(64);
			}
			break;
		}
		case 64:
			computeBounds();
			if (rectsOverlap(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23) && rectsOverlap(bounds, GameScreen.playerActor.target.bounds)) {
				setState(63);
				break;
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawList[i2].kind != 3)
					continue;
				if (GameScreen.drawList[i2].state != 0 && GameScreen.drawList[i2].state != 23)
					continue;
				if (rectsOverlap(bounds, GameScreen.drawList[i2].bounds)) {
					setState(63);
					return;
				}
			}
			if (isAnimationDone()) {
				setState(66);
			}
			break;
		case 65:
			computeBounds();
			if (maxHealth != -1 && target == null) {
				linkActor(GameScreen.findActorById(maxHealth));
			}
			if (target != null && target.kind == 3 && target.state == 25) {
				setState(66);
			}
			if (rectsOverlap(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawList[i2].kind != 3)
					continue;
				if (GameScreen.drawList[i2].state != 0 && GameScreen.drawList[i2].state != 23)
					continue;
				if (rectsOverlap(bounds, GameScreen.drawList[i2].bounds)) {
					GameScreen.drawList[i2].setState(0);
					GameScreen.drawList[i2].velX = GameScreen.playerActor.velX = 0;
					if (GameScreen.drawList[i2].posX <= posX) {
						GameScreen.drawList[i2].posX += bounds[0] - GameScreen.drawList[i2].bounds[2] - 1;
					} else if (GameScreen.drawList[i2].posX > posX) {
						GameScreen.drawList[i2].posX += bounds[2] - GameScreen.drawList[i2].bounds[0] + 1;
					}
					return;
				}
			}
			if (target == null && isAnimationDone()) {
				setState(66);
			}
			break;
		case 66:
			computeBounds();
			if (rectsOverlap(GameScreen.playerActor.bounds, altBounds)) {
				accelY = 0;
				velY = 0;
				GameScreen.playerActor.setState(54);
				break;
			}
			if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23)) {
				if (rectsOverlap(bounds, GameScreen.playerActor.target.bounds)) {
					setState(63);
					break;
				}
			}
			for (int i2 = 0; i2 < GameScreen.drawCount; ++i2) {
				if (GameScreen.drawList[i2].kind != 3)
					continue;
				if (GameScreen.drawList[i2].state != 0 && GameScreen.drawList[i2].state != 23)
					continue;
				if (rectsOverlap(bounds, GameScreen.drawList[i2].bounds)) {
					setState(63);
					return;
				}
			}
			if (isAnimationDone()) {
				setState(61);
			}
			break;
		case 68:
			break;
		case 69:
			computeBounds();
			markTiles(bounds, true);
			if (isAnimationDone()) {
				GameScreen.removeActor(this);
			}
			break;
		default:
			break;
		}
	}

	private boolean accumulateCharge(int i) {
		if (GameScreen.playerActor.state != 137 && GameScreen.playerActor.state != 122
				&& GameScreen.playerActor.state != 156) {
			mashMeter = 0;
			return false;
		} else {
			if (GameScreen.isPressed(i)) {
				mashMeter += GameScreen.playerActor.state == 156 && GameScreen.playerActor.target == null ? 5
						: 8;
			} else {
				mashMeter--;
			}
		}
		if (mashMeter < 0) {
			mashMeter = 0;
		}
		return mashMeter >= 40;
	}

	private boolean trackPlayerOverlap() {
		if (rectsOverlap(bounds, GameScreen.playerActor.altBounds) && firstRun) {
			GameScreen.playMusicOnce(15);
			mashMeter += 19;
			firstRun = false;
		} else {
			mashMeter--;
			if (!rectsOverlap(bounds, GameScreen.playerActor.altBounds))
				firstRun = true;
		}
		if (mashMeter < 0) {
			mashMeter = 0;
		}
		return mashMeter >= 40;
	}

	private void linkOwner(int kind, boolean facingLeft, int posX, int posY) {
		if (child == null) {
			spawnChild(7, 6, kind, depth - 1);
		}
		child.facingLeft = facingLeft;
		child.posX = posX;
		child.posY = posY;
	}

    private void updateFlyingA() {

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
                    facingLeft = !facingLeft;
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
                    posY -= 80;
                    setState(5);
                }
                break;
            // -----------------------------------------------------------------
            case 5:

                this.accelY = this.velY = this.velX = this.accelX = 0;
                if (isAnimationDone()) {
                    posX += facingLeft ? -60 : 60;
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
                int ref = lastState == 7 ? target.posX : GameScreen.playerActor.posX;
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
                    spawnChild(17, 35);
                    mashMeter = 20;
                }
                break;
            // -----------------------------------------------------------------
            case 19:
                if (mashMeter != 0) {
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
        if (heading == 0 && onGround) {
            heading = GameScreen.playerActor.posY;
        }

        // Check overlapping kind-4 objects
        boolean bulletClose = false;
        for (int i = 0; i < GameScreen.drawCount; i++) {
            if (GameScreen.drawList[i].kind != 4 || !rectsOverlap(GameScreen.drawList[i].bounds, bounds)) {
                continue;
            }
            if (GameScreen.drawList[i].state == 38 && this.state != 37) {
                angleStep = posY;
                setState(37);
                velY = 1706;
                accelY = 1024;
                accelX = 0;
                velX = 0;
            } else if (GameScreen.drawList[i].state != 38 && ((this.facingLeft && bounds[2] < GameScreen.drawList[i].bounds[2]) || (!this.facingLeft && bounds[0] > GameScreen.drawList[i].bounds[0]))) {
                bulletClose = true;
            }
        }

        switch (state) {
            // -----------------------------------------------------------------
            case 24:
                if (angle != 0) {
                    if (!isOnFacingSide(GameScreen.playerActor)) {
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
                    if (angle == 0 && this.entered == 1 && this.angleRight == 0 && posX >= GameScreen.cameraX + 160 - 8 && posX <= GameScreen.cameraX + 160 + 8) {
                        velX = 0;
                        setState(34);
                        break;
                    }
                    if (angle == 0 && this.entered == 1 && this.angleRight != 0 && (this.facingLeft && GameScreen.getTile(bounds[0] / 16, (bounds[3] / 16) - 1) == 20 || (!this.facingLeft && GameScreen.getTile(bounds[2] / 16, (bounds[3] / 16) - 1) == 20))) {
                        setState(36);
                        velX = 0;
                        this.angleRight = 0;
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
                // back from out of view at the arena's wall: to the middle first, not to a wall
                this.angleRight = 0;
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
                            actor.depth = 200;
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
                    spawnChild(7, 6, this.state == 29 ? 18 : 19, this.depth - 1);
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
                    spawnChild(7, 6, 17, this.depth - 1);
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
                    this.angleRight++;
                    if (this.angleRight < 2 + (health < 300 ? 1 : 0)) {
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
    private void updateKind21() {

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
        contact = choosePlayerReaction();

        switch (state) {
            // -----------------------------------------------------------------
            case 1:
                inCombat = true;
                if (!this.isOnFacingSide(GameScreen.playerActor)) {
                    facingLeft = !facingLeft;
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
                    if (pauseTicks == 0) {
                        setPauseTimer(3);
                    }
                    if ((state == 5 || state == 6) && GameScreen.playerActor.isOnFacingSide(this) && GameScreen.isHeld(49412)) {
                        GameScreen.playerActor.handleEvent(34, 0, 0, this);
                    } else if (isAirborneState(GameScreen.playerActor.state)) {
                        GameScreen.playerActor.handleEvent(20, 0, 0, this);
                    } else {
                        GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    }
                }
                if (isAnimationDone()) {
                    this.setState(16);
                    break;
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
                        GameScreen.playerActor.target.target.setState(1);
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
                    if (pauseTicks == 0) {
                        setPauseTimer(3);
                    }
                    if (isAirborneState(GameScreen.playerActor.state)) {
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
                health -= strikeDamage[GameScreen.difficulty];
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
            GameScreen.combatAlert = 60;
            if (!GameScreen.playerActor.isOnFacingSide(this)) {
                GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                accelY = accelX = velY = velX = 0;
                GameScreen.playerActor.chooseAction();
            }
        } else {
            GameScreen.combatAlert = 0;
        }
    }

    private void handleInteraction() {
        if (this.targetIndex == 10 && this.bounds[0] == GameScreen.cameraMinX) {
            GameScreen.cameraMinX = 0;
        }
        if (this.targetIndex == 11 && this.bounds[2] == GameScreen.cameraMaxX) {
            GameScreen.cameraMaxX = 0;
        }
        if (this.targetIndex == 12 && this.bounds[1] == GameScreen.cameraMinY) {
            GameScreen.cameraMinY = 0;
        }
        if (this.targetIndex == 13 && this.bounds[3] == GameScreen.cameraMaxY) {
            GameScreen.cameraMaxY = 0;
        }
        if (!Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
            return;
        }
        
        Actor playerRef = GameScreen.playerActor;
        if ((GameScreen.playerActor.phase & 0x20) != 0) {
            playerRef = GameScreen.reserveActor;
        }
        if (this.targetIndex == 1 && !Actor.rectsOverlap(playerRef.bounds, this.altBounds)) {
            return;
        }
        switch (this.targetIndex) {
            case 0:
            case 2: {
                if (Actor.rectsOverlap(playerRef.bounds, this.bounds)
                    && playerRef.state != 81) {
                    GameScreen.markTriggerArea(this);
                } else if (GameScreen.activeTrigger != null
                    && !Actor.rectsOverlap(playerRef.bounds, GameScreen.activeTrigger.bounds)) {
                    GameScreen.clearInteractTarget();
                }
                if (Actor.rectsOverlap(playerRef.bounds, this.bounds)
                    && GameScreen.activeTrigger != null
                    && GameScreen.findActorById(GameScreen.activeTrigger.maxHealth)
                    != null && this.isDefeated(
                    GameScreen.findActorById(GameScreen.activeTrigger.maxHealth))) {
                    GameScreen.clearInteractTarget();
                    GameScreen.removeActor(this);
                    return;
                }
            }
            break;
            case 1: {
                if (GameScreen.activeTrigger == null
                    && Actor.rectsOverlap(playerRef.bounds, this.altBounds)) {
                    GameScreen.markTriggerArea(this);
                }
                if (GameScreen.activeTrigger != null
                    && this.isDefeated(
                    GameScreen.findActorById(GameScreen.activeTrigger.maxHealth))) {
                    GameScreen.clearInteractTarget();
                    GameScreen.removeActor(this);
                    return;
                }
            }
            break;
            case 3: {
                if (Actor.rectsOverlap(playerRef.bounds, this.bounds)) {
                    if (this.altBounds[2] - this.posX != 0) {
                        GameScreen.targetCameraX = GameScreen.cameraFocus.posX - (this.altBounds[2] - this.posX);
                    }
                    if (this.altBounds[3] - this.posY != 0) {
                        GameScreen.targetCameraY = GameScreen.cameraFocus.posY - (this.altBounds[3] - this.posY);
                    }
                    GameScreen.removeActor(this);
                    return;
                }
            }
            break;
            case 10: {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMinX = this.bounds[0];
                    return;
                }
            }
            break;
            case 11: {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMaxX = this.bounds[2];
                    return;
                }
            }
            break;
            case 12: {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMinY = this.bounds[1];
                    return;
                }
            }
            break;
            case 13: {
                if (Actor.rectsOverlap(this.bounds, GameScreen.cameraBounds)) {
                    GameScreen.cameraMaxY = this.bounds[3];
                    return;
                }
            }
            break;
            default: {
            }
        }
    }

    private boolean isDefeated(Actor other) {
        return other == null || other.kind == 6 && other.state == 6
            || other.kind == 9 && other.state == 0
            || other.kind == 19 && other.state == 5
            || other.kind == 16 && other.variant == 0 && other.state == 17
            || other.kind == 16 && other.variant == 1 && other.state == 27;
    }

    private boolean hasCeilingAhead() {
        int col = this.posX / 16 + (this.facingLeft ? -1 : 1);
        for (int row = 1; row <= 3; row++) {
            if (GameScreen.getTile(col, this.posY / 16 - row) >= 12) {
                return true;
            }
        }
        return false;
    }

    private boolean hasCeilingBehind() {
        int col = this.posX / 16 + (this.facingLeft ? 1 : -1);
        for (int row = 1; row <= 3; row++) {
            if (GameScreen.getTile(col, this.posY / 16 - row) >= 12) {
                return true;
            }
        }
        return false;
    }

    private boolean hasWallAhead() {
        if (this.bounds == null) {
            return false;
        }
        int col = ((this.facingLeft ? this.bounds[0] : this.bounds[2]) / 16 + (this.facingLeft ? -1 : 1));
        for (int row = this.bounds[1] / 16;
             row <= this.bounds[3] / 16; row++) {
            if (GameScreen.getTile(col, row) >= 12) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnSpikes() {
        return GameScreen.getTile(this.posX / 16, this.posY / 16) == 2;
    }

    private boolean isBlockedAhead() {
        return GameScreen.getTile(this.posX / 16 + (this.facingLeft ? -1 : 1), this.posY / 16) >= 12;
    }

    private boolean isBlockedBehind() {
        return GameScreen.getTile(this.posX / 16 + (this.facingLeft ? 1 : -1), this.posY / 16) >= 12;
    }

    private void updatePartner() {
        if (this.distance <= 0) {
            this.flags |= 0x10;
        }
        this.contact = this.choosePlayerReaction();
        int tile;
        if (((tile = GameScreen.getTile(this.posX / 16, (this.bounds[3] + 1) / 16)) == 14) || (tile == 15)) {
            this.velY = this.velX >> 1;
        } else if ((tile == 17) || (tile == 16)) {
            this.velY = -this.velX >> 1;
        }
        if (this.velY < 0) {
            this.velY = 0;
        }
        switch (this.state) {

            case 0:
            case 2:
                if (this.isAnimationDone()) {
                    if (this.state == 2) {
                        this.setState(0);
                    } else {
                        this.setState(2);
                    }
                }
                break;
            case 5:
            case 10:
                this.velX = 0;
                if (this.isAnimationDone()) {
                    if (GameScreen.levelIndex == 6) {
                        this.createChild(15, 14, 18, 201);
                        Actor.spawned.facingLeft = false;
                        Actor.spawned.posX = this.posX;
                        Actor.spawned.posY = this.posY - 20;
                        Actor.spawned.accelX = (Actor.spawned.accelY = 0);
                        Actor.spawned.velX = (Actor.spawned.velY = 0);
                        Actor.spawned.computeBounds();
                        GameScreen.addActor(Actor.spawned);
                    }
                    this.setState(6);

                    GameScreen.partnerActor = null;
                    GameScreen.notifyNearbyActors(this);
                }
                return;
            case 6:
            case 12:
                this.flags &= -17;
                if (GameScreen.playerActor.state == 117) {
                    GameScreen.playerActor.startBounce(0);
                }
                return;
            case 7:
                GameScreen.playerActor.posX = this.posX;
                GameScreen.playerActor.posY = this.posY - 25;
                break;
            case 9:
                GameScreen.playerActor.posX = this.posX;
                GameScreen.playerActor.posY = this.posY - 45;
                break;
            case 11:
                if (this.isAnimationDone()) {
                    this.setState(12);
                }
                return;
        }

        if ((this.state != 5) && (this.state != 9) && (this.contact == 6) && ((GameScreen.playerActor.state == 26) || (GameScreen.playerActor.state == 24) || (GameScreen.playerActor.state == 47) || (GameScreen.playerActor.state == 39)) && (GameScreen.playerActor.bounds[3] < this.bounds[1] + this.bounds[3] >> 1)) {
            GameScreen.playerActor.setState(117);
            this.velY = (this.velX = 0);
            GameScreen.playerActor.posY = this.bounds[1];
            GameScreen.playerActor.posX = this.bounds[0] + this.bounds[2] >> 1;
            GameScreen.playerActor.fixedY = (GameScreen.playerActor.posY << 8);
            GameScreen.playerActor.fixedX = (GameScreen.playerActor.posX << 8);
            if (this.state >= 8) {
                this.setState(9);
            } else {
                this.setState(7);
            }
        }

        if ((this.resolvePlayerHit()) || (this.tryAttackPlayer()) || ((GameScreen.playerActor.target != null) && (GameScreen.playerActor.target.kind == 17) && (Actor.rectsOverlap(GameScreen.playerActor.target.bounds, this.bounds)))) {
            if (this.state >= 8) {
                this.setState(10);
            } else {
                this.setState(5);
                GameScreen.playMusicOnce(16);
            }
        }
    }

    private void stopIfBlocked() {
        if (GameScreen.getTile(this.posX / 16 + (this.facingLeft ? -1 : 1), this.posY / 16 - 2) >= 12) {
            this.velX = 0;
        }
    }

    private void patrol() {
        this.active = true;
        for (int index = 0; index < GameScreen.drawCount; index++) {
            if ((GameScreen.drawList[index] != null) && (GameScreen.drawList[index].kind == 8) && (GameScreen.drawList[index].state == 3)) {
                if (Actor.rectsOverlap(this.bounds, GameScreen.drawList[index].bounds)) {
                    this.depth = GameScreen.playerActor.depth + 1;
                    return;
                }
            }
        }
        switch (this.state) {
            case 0:
                this.velX = 0;
                Actor.overlapsGuard = Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds);
                if (this.isAnimationDone()) {
                    this.flags |= 0x40;
                }
                break;
            case 1:
                Actor.overlapsGuard = Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds);
                if (Math.abs(this.velX) <= 512) {
                    this.accelX = (this.facingLeft ? 3 : -3);
                }
                if (Math.abs(this.velX) <= 128) {
                    this.setState(2);
                    this.timer = 20;
                }
                if (Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    GameScreen.playerActor.depth = 98;
                    this.depth = 99;
                } else {
                    GameScreen.playerActor.depth = 101;
                }
                if (((this.facingLeft) && (this.posX <= this.angle)) || ((!this.facingLeft) && (this.posX >= this.angleStep)) || (this.hasCeilingAhead())) {
                    this.setState(0);
                }
                break;
            case 2:
                this.velX = 0;
                Actor.overlapsGuard = Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds);
                if ((Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) && (this.timer <= 0)) {
                    this.velX = (this.facingLeft ? -512 : 512);
                    this.setState(1);
                }
                this.timer -= 1;
                break;
        }
        if (!Actor.overlapsGuard) {
            this.stopIfBlocked();
        } else {
            GameScreen.playerActor.handleEvent(31, 0, 0, null);
        }
    }

    private void checkPlayerContact() {
        switch (this.state) {
            case 4:
                if ((GameScreen.playerActor.state != 54) && (Actor.vitals[1] > 0) && (Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds))) {
                    if (GameScreen.setMessageLines(3, 1, GameScreen.levelIndexTable[(GameScreen.levelIndex * 4 + 2)], GameScreen.levelIndexTable[(GameScreen.levelIndex * 4 + 3)])) {
                        GameScreen.setState(21);
                    } else {
                        GameScreen.setState(15);
                    }
                }
                break;
            case 8:
                if ((Actor.rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) && ((onGround) || (Actor.standingOn != null) || (GameScreen.playerActor.state == 61))) {
                    GameScreen.playerActor.facingLeft = this.facingLeft;
                    if (this.facingLeft) {
                        GameScreen.playerActor.flags |= 1;
                    } else {
                        GameScreen.playerActor.flags &= -2;
                    }
                    GameScreen.startAnimation(GameScreen.findAnimationIndex(this.entered));
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 10:
                GameScreen.setState(12);
        }
    }

    private void updateCarrying() {
        if (this.state == 11) {
            return;
        }
        if (this.state == 10) {
            this.computeBounds();
            if (Actor.rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                GameScreen.playerActor.handleEvent(4, 0, 0, this);
            }
        }
        if (this.isAnimationDone()) {
            GameScreen.removeActor(this);
        }
    }

    private void updateKind() {
        this.computeBounds();
        switch (this.kind) {
            case 9:
                if (this.state != 8 && this.state != 20 && this.health > 0) this.resolvePlayerHit();
                this.updateSoldier();
                return;
            case 18:
                if (this.state != 3 && this.health > 0) this.resolvePlayerHit();
                this.updateKind18();
                return;
            case 19:
                if (this.state != 3 && this.health > 0) this.resolvePlayerHit();
                this.updateKind19();

        }

    }

    private boolean isOnFacingSide(Actor other) {
        return other.posX < this.posX == this.facingLeft;
    }

    private static boolean isFacingEachOther(Actor another, Actor another1) {
        if (another.facingLeft != another1.facingLeft) {
            if (another.posX > another1.posX == another.facingLeft) {
                return true;
            }
        }
        return false;
    }

    private void facePlayer() {
        this.facingLeft = GameScreen.playerActor.posX < this.posX;
    }

    private void checkHitOnPlayer() {
        if (((this.state == 12) || (this.state == 16)) && (this.pauseTicks == 0) && (this.altBounds[0] != this.altBounds[2]) && (Actor.rectsOverlap(GameScreen.playerActor.bounds, this.altBounds))) {
            if ((this.state == 9) && (this.pauseTicks == 0)) {
                this.setPauseTimer(3);
            }
            if ((GameScreen.playerActor.state == 47) || (GameScreen.playerActor.state == 24)) {
                GameScreen.playerActor.handleEvent(20, this.cooldownLeft, 0, this);
            } else {
                GameScreen.playerActor.handleEvent(4, this.cooldownLeft, 0, this);
            }
        }
    }

    private void approachPlayer() {
        this.flags |= 0x10;
        GameScreen.combatAlert = 60;
        this.facePlayer();
        int dx,
                dy;
        // A non-zero walkToX holds a point to walk to instead of the player
        if (this.walkToX != 0) {
            dx = Math.abs(this.walkToX - this.posX);
            dy = Math.abs(this.walkToY - this.posY);
            this.facingLeft = (this.walkToX < this.posX);
            if (dx < 8) {
                this.walkToY = 0;
                this.walkToX = 0;
                GameScreen.combatAlert = 0;
                this.phase = 0;
                this.setState(2);
            }
        } else {
            dx = Math.abs(GameScreen.playerActor.posX - this.posX);
            dy = Math.abs(GameScreen.playerActor.posY - this.posY);
        }
        if ((this.contact == 0) && ((dx > 266) || (dy > 34))) {
            if (this.timer == 0) {
                this.timer = 60;
                this.setState(27);
                return;
            }
            this.timer -= 1;
            if (this.timer <= 0 || !this.isNearPlayer()) {
                this.flags &= -17;
                GameScreen.combatAlert = 0;
                this.phase = 0;
                if (this.patrolling) {
                    this.setState(3);
                } else {
                    this.setState(2);
                }
                this.patrolling = false;
                return;
            }
        } else if (this.contact == 6) {
            this.setState(27);
            if (this.timer-- <= 0) {
                this.launch(15, 11, this.angleRight);
                return;
            }
        } else if (this.contact == 5) {
            if (this.cooldownLeft++ <= 0) {
                this.cooldownLeft = 1;
            }
            if (this.timer-- < 0) {
                this.launch(15, 11, this.angleRight);

                return;
            }
            this.setState(27);
            return;
        } else if (this.contact == 2) {
            if (this.timer-- <= 0) {
                this.setState(26);
            }
            return;
        } else if (this.contact == 1) {
            this.setState(4);
        }
    }

    private boolean isOutOfRange(int distance, int angle) {
        if (this.hasCeilingAhead() || !this.isBlockedAhead()) {
            return true;
        }
        if ((((this.posX - this.targetIndex) / 16 < -distance) && (this.facingLeft)) || (((this.posX - this.targetIndex) / 16 > angle) && (!this.facingLeft))) {
            return true;
        }
        return false;
    }

    private void launch(int yesAction, int noAction, int mode) {
        this.velX = (this.facingLeft ? -1365 : 1365);
        if (this.wounded) {
            this.setState(mode == 1 ? yesAction : noAction);
        } else {
            this.setState(mode == 1 ? 16 : 12);
        }
    }

    private void spawnChild(int offsetX, int offsetY) {
        this.spawnChild(12, 11, offsetX, 302);
        this.child.facingLeft = false;
        this.child.posX = (GameScreen.cameraX + 160);
        this.child.posY = (GameScreen.cameraY + 111 - offsetY);
    }

    private void updateSoldier()
    {
        velX = 0;

        int stopped = 0;
        int grounded = 1;
        int cyclic = 0;
        int moving = 0;
        int falling = 0;

        if (!isOnFacingSide(GameScreen.playerActor))
        {
            falling = 1;
            moving = 1;
        }

        contact = choosePlayerReaction();

        switch (state)
        {
            case 1:
            case 31:
                if (phase == 0) facingLeft = GameScreen.playerActor.posX - posX > 0;
                velX = (facingLeft ? 1365 : -1365);
                if (isAnimationDone()) setState(30);
                return;
            case 2:
            case 3:
                phase = 0;
                if (state == 3)
                {
                    patrolling = true;
                    velX = facingLeft ? -341 : 341;
                    timer = 20;
                }
                if (patrolling && isOutOfRange(angle, angleStep))
                {
                    setState(2);
                    if (timer > 0) timer--;
                    else
                    {
                        timer = 20;
                        setState(3);
                        facingLeft = !facingLeft;
                    }
                }
                falling = 1;
                if (contact == 6 && (GameScreen.playerActor.state == 26 || GameScreen.playerActor.state == 24 || GameScreen.playerActor.state == 47 || GameScreen.playerActor.state == 39) && GameScreen.playerActor.bounds[3] < (bounds[1] + bounds[3]) >> 1)
                {
                    if (entered == 0)
                    {
                        GameScreen.playerActor.setState(117);
                        velY = velX = 0;
                        GameScreen.playerActor.posY = bounds[1];
                        GameScreen.playerActor.posX = bounds[0] + bounds[2] >> 1;
                        GameScreen.playerActor.fixedY = GameScreen.playerActor.posY << 8;
                        GameScreen.playerActor.fixedX = GameScreen.playerActor.posX << 8;
                        setState(28);
                    }
                    grounded = 0;
                }
                if (state != 28 && (blind || !tryStompTarget(GameScreen.playerActor)) && (GameScreen.partnerActor == null || (GameScreen.partnerActor.state != 6 && GameScreen.partnerActor.state != 12 || !tryStompTarget(GameScreen.partnerActor))))
                {
                    break;
                }
                phase = 1;
                break;
            case 4:
            case 26:
                moveWithCollision(true);
                moving = 1;
                falling = 0;
                cyclic = 1;
                if (state == 4) velX = facingLeft ? -1365 : 1365;
                else velX = facingLeft ? -341 : 341;
                if (rectsOverlap(GameScreen.playerActor.bounds, bounds))
                {
                    timer = 3;
                    setState(27);
                    break;
                }
                approachPlayer();
                break;
            case 6:
                activeHost =this;
                moving = 1;
                cyclic = 1;
                if (isAnimationDone())
                {
                    if (walkToX != 0) setState(4);
                    timer = 0;
                    approachPlayer();
                }
                break;
            case 8:
                linkOwner(20, facingLeft, posX, posY);
                if (ballMode)
                {
                    overlapsGuard = false;
                    GameScreen.setState(13);
                    GameScreen.menuCursor = 0;
                }
                phase = 1;
                if (GameScreen.getTile(bounds[0] / 16, bounds[3] / 16 - 1) < 12 && GameScreen.getTile(bounds[2] / 16, bounds[3] / 16 - 1) < 12) velX = facingLeft ? 512 : -512;
                if (isAnimationDone())
                {
                    child = null;
                    setState(27);
                }
                break;
            case 9:
            case 12:
            case 16:
                grounded = 1;
                moving = 1;
                falling = 0;
                cyclic = 1;
                velX = 0;
                if (rectsOverlap(GameScreen.playerActor.bounds, altBounds) && GameScreen.playerActor.state == 9 && GameScreen.playerActor.isOnFacingSide(this) && GameScreen.isHeld(49412))
                {
                    GameScreen.playerActor.handleEvent(34, 0, 0, this);
                    cooldownLeft = -1;
                    if (state == 12) setState(21);
                    else setState(22);
                }
                if (isAnimationDone())
                {
                    releaseChild();
                    setState(27);
                    timer = 20;
                }
                break;
            case 11:
            case 15:
                moving = 1;
                if (child == null && Math.abs(posX - GameScreen.playerActor.posX) < 53&& animFrame >= 6)
                {
                    if (GameScreen.lacksUnlock(1))
                    {
                        GameScreen.addUnlock(1);
                        if (GameScreen.setMessageLines(0, 0, 52, -1)) GameScreen.setState(21);
                    }
                    spawnChild(13, 45);
                }
                if (child != null && Math.abs(posX - GameScreen.playerActor.posX) < 53 && GameScreen.playerActor.state != 65 && GameScreen.playerActor.state != 66 && GameScreen.playerActor.state != 47 && GameScreen.isPressed(33024)&& mashMeter == 0)
                {
                    if (!GameScreen.playerActor.isOnFacingSide(this)) GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                    GameScreen.playerActor.velX = GameScreen.playerActor.facingLeft ? -1706 : 1706;
                    releaseChild();
                    spawnChild(14, 45);
                    GameScreen.playerActor.setState(angleRight== 0 ? 134 : 135);
                    setState(angleRight == 0 ? 13 : 14);
                    return;
                }
                if (isAnimationDone())
                {
                    spawnChild(15, 45);
                    if (state == 11) setState(12);
                    else setState(16);
                }
                break;
            case 13:
            case 14:
                moveWithCollision(true);
                if (animFrame >= 6)
                {
                    releaseChild();
                    GameScreen.playerActor.posX = posX;
                    GameScreen.playerActor.posY = posY;
                }
                else
                {
                    GameScreen.playerActor.velX = GameScreen.playerActor.facingLeft ? -3072 : 3072;
                }
                if (GameScreen.isPressed(65568))
                {
                    GameScreen.playMusicOnce(16);
                    releaseChild();
                    spawnChild(19, 45);
                    health = 0;
                    setState(23);
                    GameScreen.playerActor.handleEvent(6, 0x85, posX, this);
                    GameScreen.playerActor.releaseChild();
                    return;
                }
                if (isAnimationDone())
                {
                    releaseChild();
                    spawnChild(20, 45);
                    launch(16, 12, angleRight);
                    GameScreen.playerActor.setState(11);
                    GameScreen.playerActor.releaseChild();
                    return;
                }
                break;
            case 19:
                if (isAnimationDone()) approachPlayer();
                break;
            case 20:
                GameScreen.playerActor.setState(11);
                if (isAnimationDone()) setState(27);
                break;
            case 21:
            case 22:
                moveWithCollision(true);
                moving = 1;
                timer = 20;
                if (!hasCeilingAhead()) velX = facingLeft ? 512 : -512;
                if (isAnimationDone()) {setState(27); break;}
                if (GameScreen.playerActor.state == 4 || isIdleState(GameScreen.playerActor.state))
                {
                    if (!GameScreen.playerActor.isOnFacingSide(this)) GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                    GameScreen.playerActor.setState(162);
                    health -= strikeDamage[GameScreen.difficulty];
                    if (health <= 0) setState(23);
                    else setState(8);
                }
                break;
            case 23:
                falling = 1;
                if (isAnimationDone())
                {
                    releaseChild();
                    stopped = 1;
                    if (GameScreen.getTile(posX / 16, posY / 16) == 19) setState(1);
                    else setState(0);
                }
                else return;
                break;
            case 25:
                if (isAnimationDone())
                {
                    stopped = 1;
                    if (GameScreen.getTile(posX / 16, posY / 16) == 19) setState(1);
                    else
                    {
                        facingLeft = !facingLeft;
                        setState(0);
                    }
                }
                else return;
                break;
            case 27:
                moveWithCollision(true);
                releaseChild();
                if (GameScreen.getTile(bounds[0] / 16, bounds[3] / 16 - 1) < 12 && GameScreen.getTile(bounds[2] / 16, bounds[3] / 16 - 1) < 12 && GameScreen.getTile(bounds[0] / 16, bounds[3] / 16 - 2) < 12 && GameScreen.getTile(bounds[2] / 16, bounds[3] / 16 - 2) < 12)
                {
                    velX = facingLeft ? 341 : -341;
                }
                moving = 1;
                falling = 0;
                approachPlayer();
                cyclic = 0;
                break;
            case 28:
                falling = 1;
                cyclic = 1;
                GameScreen.combatAlert = 60;
                GameScreen.playerActor.velY = GameScreen.playerActor.velX = 0;
                GameScreen.playerActor.posY = bounds[1];
                GameScreen.playerActor.posX = bounds[0] + bounds[2] >> 1;
                GameScreen.playerActor.fixedY = GameScreen.playerActor.posY << 8;
                GameScreen.playerActor.fixedX = GameScreen.playerActor.posX << 8;
                break;
            case 30:
                child = null;
                velX = 0;
                accelY = 1024;
                velY = 3413;
                activeHost = null;
                if (GameScreen.playerActor.phase <= 1) GameScreen.combatAlert = 0;
                // Snap down onto solid ground found within the next two tiles
                if (GameScreen.getTile(posX / 16, posY / 16) >= 18 || GameScreen.getTile(posX / 16, posY / 16 + 1) >= 18 || GameScreen.getTile(posX / 16, posY / 16 + 2) >= 18)
                {
                    if (GameScreen.getTile(posX / 16, posY / 16) < 18)
                    {
                        if (GameScreen.getTile(posX / 16, posY / 16 + 1) >= 18)
                        {
                            posY += 16;
                        }
                        else if (GameScreen.getTile(posX / 16, posY / 16 + 2) >= 18)
                        {
                            posY += 32;
                        }
                    }
                    posY = posY / 16 * 16 + 1;
                    accelY = accelX = velY = velX = 0;
                    setState(0);
                    timer = 10;
                }
                if (isWallColumnAhead() || GameScreen.getTile(posX / 16, posY / 16) == 2)
                {
                    velY = accelY = 0;
                    setState(0);
                    timer = 10;
                }
                return;
            case 32:
                child = null;
                if (GameScreen.getTile(bounds[0] / 16, posY / 16) >= 12) facingLeft = true;
                else if (GameScreen.getTile(bounds[2] / 16, posY / 16) < 12)
                {
                    facingLeft = !facingLeft;
                    if (state >= 47) {setState(64); return;}
                    else setState(30);
                    return;
                }
                else facingLeft = false;

                if (GameScreen.playerActor.altBounds[0] != GameScreen.playerActor.altBounds[2] && rectsOverlap(bounds, GameScreen.playerActor.altBounds))
                {
                    setState(1);
                    return;
                }
                else if (isAnimationDone())
                {
                    if (contact == 0)
                    {
                        GameScreen.combatAlert = 0;
                        velX = facingLeft ? -341 : 341;
                        setState(3);
                    }
                    else
                    {
                        velX = facingLeft ? -341 : 341;
                        setState(26);
                    }
                }
                break;
            case 33:
                if (target == null && linkedId != -1) { target = GameScreen.findActorById(linkedId);}
                target.velX = velX = facingLeft ? -682 : 682;
                target.setState(23);
                if (!target.hasGroundBelow())
                {
                    target.setState(10);
                    target.velY = 2560;
                    linkActor(null);
                    facingLeft = !facingLeft;
                    setState(3);
                }
                break;
            case 35:
                if (GameScreen.playerActor.phase <= 1) GameScreen.combatAlert = 0;
                moveWithCollision(true);
                velX = facingLeft ? -1365 : 1365;
                if (targetIndex-- < 0) setState(71);
                if (rectsOverlap(GameScreen.playerActor.bounds, altBounds))
                {
                    setState(71);
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                }
                if (rectsOverlap(GameScreen.playerActor.bounds, bounds) && GameScreen.isPressed(65568))
                {
                    GameScreen.playerActor.setState(160);
                    setState(36);
                }
                return;
            case 36:
                velX = facingLeft ? 1365 : -1365;
            case 71:
                if (rectsOverlap(bounds, GameScreen.playerActor.bounds)) GameScreen.playerActor.handleEvent(4, 0, 0, this);
            case 66:
                if (isAnimationDone()) {GameScreen.combatAlert = 0; setState(67);}
                return;
            case 38:
                posY = bounds[1] / 16 * 16 + 8;
                if (GameScreen.getTile(posX / 16, posY / 16) == 5) velX = facingLeft ? -512 : 512;
                else setState(39);
                if (Math.abs(posX - GameScreen.playerActor.posX) < 53) setState(40);
                return;
            case 39:
                clampPlayerPosition();
                if (target == null && linkedId != -1&& (flags & 16) != 0) linkActor(GameScreen.findActorById(linkedId));
                alignToFloor();
                if (!checkPartnerCollision() && !checkStruckByPlayer())
                {
                    if (timer-- < 0 && canInteractWithPlayer()) setState(40);
                }
                return;
            case 40:
                clampPlayerPosition();
                alignToFloor();
                if (checkPartnerCollision() || checkStruckByPlayer()) return;
                if (isAnimationDone()) { timer = 15; setState(39); }
                if (rectsOverlap(altBounds, GameScreen.playerActor.bounds)) GameScreen.playerActor.handleEvent(4, 0, 0, this);
                return;
            case 41:
                alignToFloor();
                if (isAnimationDone())
                {
                    if (health <= 0)
                    {
                        setState(30);
                        linkActor(null);
                        return;
                    }
                    else setState(39);
                }
                return;
            case 42:
                if (isAnimationDone()){ setState(30);}
                return;
            case 0:
            case 67:
                child = null;
                velX = 0;
                velY = 0;
                phase = 2;
                return;
        }
        if (lastState == 8){child = null;}

        if (overlapsKindState(4, 47)&& state != 23 && stopped == 0) { health = 0; stopped = 1; setState(23);}
        if (GameScreen.getTile(posX / 16, posY / 16) < 12 && GameScreen.getTile(posX / 16, posY / 16 + 1) < 12&& state != 44){ setState(32);}
        if (stopped != 0)
        {
            activeHost = null;
            if (GameScreen.playerActor.phase <= 1) GameScreen.combatAlert = 0;
            return;
        }

        if (cyclic != 0&& tryAttackPlayer()) return;
        else if (falling != 0&& isBlockedAhead() || moving != 0&& hasCeilingBehind()) {GameScreen.playerActor.health = 3; return;}
        if (grounded != 0)checkHitOnPlayer();

        if (phase == 0)
        {
            flags &= ~16;
            if (GameScreen.playerActor.phase > 2 && canInteractWithPlayer())
            {
                GameScreen.playerActor.handleEvent(32, 0, 0, this);
            }
        }
        else
        {
            flags |= 16;
            if (GameScreen.playerActor.phase <= 1 && GameScreen.playerActor.isOnFacingSide(this) && contact != 0)
            {
                GameScreen.playerActor.handleEvent(32, 0, 0, this);
            }
        }

        if (!overlapsGuard) clampPlayerPosition();
    }

    private boolean overlapsKindState(int kind, int state)
    {
        for (int i = 0; i < GameScreen.drawCount; i++)
        {
            if (GameScreen.drawList[i] != null && GameScreen.drawList[i].kind == kind && GameScreen.drawList[i].state == state && GameScreen.drawList[i].altBounds != null && bounds != null && rectsOverlap(bounds, GameScreen.drawList[i].altBounds)) return true;
        }
        return false;
    }

    private void alignToFloor()
    {
        if (target != null && target.kind == 17)
        {
            posX = target.posX;
            posY = target.posY;
        }
        else
        {
            posY = bounds[1] / 16 * 16 + 8;
        }
    }

    private boolean checkStruckByPlayer()
    {
        if (rectsOverlap(GameScreen.playerActor.altBounds, bounds))
        {
            GameScreen.playerActor.setPauseTimer(2);
            health -= 250;
            GameScreen.playMusicOnce(16);
            setState(41);
            return true;
        }
        return false;
    }

    private boolean checkPartnerCollision()
    {
        if (GameScreen.playerActor.target != null && (GameScreen.playerActor.target.state >= 26 || GameScreen.playerActor.target.state < 20)) return false;
        // Reflect the thrown object back when it moves towards this actor
        if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.state != 25&& rectsOverlap(GameScreen.playerActor.target.bounds, bounds) && (GameScreen.playerActor.target.velX * (GameScreen.playerActor.target.posX - posX)) <= 0 && canInteractWithPlayer())
        {
            GameScreen.playerActor.target.velX = GameScreen.playerActor.target.velX + (GameScreen.playerActor.target.velX >> 2);
            GameScreen.playerActor.target.velX = -GameScreen.playerActor.target.velX;
            setState(40);
            GameScreen.playerActor.target.setState(GameScreen.playerActor.target.state + 1);
        }
        if (GameScreen.playerActor.target != null && rectsOverlap(GameScreen.playerActor.target.altBounds, bounds))
        {
            GameScreen.playerActor.target.setState(26);
            setState(30);
            return true;
        }
        return false;
    }

    public final void spawnAt(int kind, int x, int y)
    {
        if (child == null)
        {
            spawnChild(12, 11, kind, 302);
            child.posX = x;
            child.posY = y;
            child.facingLeft = false;
        }
    }

    private void updateKind18()
    {
        phase = 1;
        if (!isOnFacingSide(GameScreen.playerActor) && state != 11) facingLeft = !facingLeft;
        int stepped = 0;
        switch (state)
        {
        case 0:
            {
                phase = 0;
                velX = 0;
                stepped = 1;
                if (isNearPlayer())
                {
                    setState(4);
                }
                break;
            }
            case 3:
                linkOwner(20, facingLeft, posX, posY);
                phase = 1;
                if (GameScreen.getTile(bounds[0] / 16, bounds[3] / 16 - 1) < 12 && GameScreen.getTile(bounds[2] / 16, bounds[3] / 16 - 1) < 12)
                {
                    velX = facingLeft ? 512 : -512;
                }

                if (isAnimationDone())
                {
                    child = null;
                    setState(0);
                }
                break;
        case 4:
            stepped = 1;
            velX = 0;
            flags |= 16;
            if (altBounds[0] != altBounds[2])
            {
                createChild(13, 12, 17, 200);
                spawned.facingLeft = false;
                spawned.posX = altBounds[0] + altBounds[2] >> 1;
                spawned.posY = altBounds[1] + altBounds[3] >> 1;
                spawned.velX = facingLeft ? -768 : 768;
                spawned.velY = -2304;
                spawned.computeBounds();
                spawned.flags |= 16;
                GameScreen.addActor(spawned);
            }
            if (isAnimationDone())
            {
                if (Math.abs(GameScreen.playerActor.posX - posX) < 100)
                {
                    setState(6);
                }
                else setState(5);
                timer = 30;
            }
            break;
        case 5:
            stepped = 1;

            if (isWallColumnAhead())
            {
                velX = facingLeft ? -341 : 341;
            }
            else velX = 0;
            if (rectsOverlap(GameScreen.playerActor.bounds, bounds))
            {
                setState(6);
            }
            if (timer-- < 0) setState(4);
            break;
        case 6:
            stepped = 1;
            if (isWalledIn())
            {
                velX = facingLeft ? 341 : -341;
            }
            else velX = 0;
            if (timer-- < 0) setState(4);
            break;
        case 8:
            if (GameScreen.getTile(posX / 16, posY / 16) < 18 && GameScreen.getTile(posX / 16, posY / 16 + 1) < 18 && GameScreen.getTile(posX / 16, posY / 16 + 2) < 18)
            {
                break;
            }

            if (GameScreen.getTile(posX / 16, posY / 16) < 18)
            {
                if (GameScreen.getTile(posX / 16, posY / 16 + 1) >= 18)
                {
                    posY += 16;
                }
                else if (GameScreen.getTile(posX / 16, posY / 16 + 2) >= 18)
                {
                    posY += 32;
                }
            }
            posY = posY / 16 * 16 + 1;
            accelY = accelX = velY = velX = 0;
            GameScreen.playMusicOnce(16);
            setState(11);
            break;
        case 10:
            if (isAnimationDone())
            {
                setState(11);
            }
            break;
        case 11:
            velY = velX = 0;
            flags &= ~16;
            flags |= 64;
            break;
        }
        if (state != 11)
        {
            clampPlayerPosition();
        }
        if (stepped != 0)
        {
            isBlockedBehind();
        }
        if (GameScreen.getTile(posX / 16, posY / 16) < 12 && state != 8)
        {
            setState(8);
            velX = 0;
            accelY = 1024;
            velY = 3413;
        }
    }

    private void updateKind19()
    {
        int stepped = 0;
        switch (state)
        {
        case 0:
            phase = 0;
            stepped = 1;
            if (canInteractWithPlayer())
            {
                setState(2);
            }
            break;
        case 1:
            stepped = 1;
            if (!isOnFacingSide(GameScreen.playerActor)) facingLeft = !facingLeft;
            if (Math.abs(posX - GameScreen.playerActor.posX) > 66)
            {
                velX = facingLeft ? -1365 : 1365;
                break;
            }
            velY = velX = 0;
            setState(6);
            break;
        case 2:
            phase = 1;
            stepped = 1;
            if (!isOnFacingSide(GameScreen.playerActor)) facingLeft = !facingLeft;
            if (isAnimationDone())
            {
                setState(6);
            }
            break;
        case 3:
            velY = velX = 0;
            facingLeft = GameScreen.playerActor.posX - posX < 0;
            if (GameScreen.getTile(bounds[0] / 16, bounds[3] / 16 - 1) < 12 && GameScreen.getTile(bounds[2] / 16, bounds[3] / 16 - 1) < 12)
            {
                velX = facingLeft ? 512 : -512;
            }

            if (isAnimationDone())
            {
                child = null;
                velY = velX = 0;
                if (health > 0)
                {
                    setState(0);
                    break;
                }
                setState(4);
            }
            break;
        case 4:
            phase = 0;
            if (isAnimationDone())
            {
                releaseChild();
                setState(5);
            }
            return;
        case 5:
            velY = velX = 0;
            flags |= 64;
            return;
        case 6:
            stepped = 1;

            if (!isOnFacingSide(GameScreen.playerActor)) facingLeft = !facingLeft;

            if (isAnimationDone())
            {
                releaseChild();
                setState(7);
            }
            break;
        case 7:
            {
                velY = -5973;
                accelY = 1024;
                int targetX = GameScreen.playerActor.posX;
                // Stop moving sideways once the next step would overshoot the player
                if (Math.abs(posX + (velX >> 8) - targetX) > Math.abs(posX - targetX))
                {
                    velX = 0;
                }
                else
                {
                    velX = facingLeft ? -2560 : 2560;
                }
                if (isAnimationDone())
                {
                    targetIndex = 30;
                    setState(12);
                }
                break;
            }
        case 8:
            {
                velY = 6826;
                accelY = 1024;
                int targetX = GameScreen.playerActor.posX;
                if (Math.abs(posX + (velX >> 8) - targetX) > Math.abs(posX - targetX))
                {
                    velX = 0;
                }
                if (rectsOverlap(GameScreen.playerActor.bounds, bounds))
                {
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                }
                if (GameScreen.getTile(posX / 16, posY / 16) < 18 && GameScreen.getTile(posX / 16, posY / 16 + 1) < 18 && GameScreen.getTile(posX / 16, posY / 16 + 2) < 18)
                {
                    break;
                }

                if (GameScreen.getTile(posX / 16, posY / 16) < 18)
                {
                    if (GameScreen.getTile(posX / 16, posY / 16 + 1) >= 18)
                    {
                        posY += 16;
                    }
                    else if (GameScreen.getTile(posX / 16, posY / 16 + 2) >= 18)
                    {
                        posY += 32;
                    }
                }
                posY = posY / 16 * 16 + 1;
                accelY = accelX = velY = velX = 0;
                timer = 10;
                setState(9);
                break;
            }
        case 9:
            stepped = 1;

            if (Math.abs(posX - GameScreen.playerActor.posX) > 66)
            {
                setState(1);
                break;
            }

            if (timer-- <= 0) setState(6);

            break;
        case 10:
            if (!isOnFacingSide(GameScreen.playerActor)) facingLeft = !facingLeft;
            velY = velX = 0;
            if (isAnimationDone())
            {
                setState(8);
            }
            break;
        case 11:
            velY = velX = 0;
            if (Math.abs(posX - GameScreen.playerActor.posX) >= 13)
            {
                setState(12);
            }
            if (targetIndex-- <= 0)
            {
                setState(10);
            }
            break;
        case 12:
            {
                velY = 0;
                facingLeft = posX - GameScreen.playerActor.posX > 0;
                velX = facingLeft ? -512 : 512;
                if (Math.abs(posX - GameScreen.playerActor.posX) < 13)
                {
                    setState(11);
                }
                if (targetIndex-- <= 0)
                {
                    setState(10);
                }
                break;
            }
        case 17:
            velY = 6826;
            accelY = 1024;
            if (GameScreen.getTile(posX / 16, posY / 16) < 18 && GameScreen.getTile(posX / 16, posY / 16 + 1) < 18 && GameScreen.getTile(posX / 16, posY / 16 + 2) < 18)
            {
                break;
            }
            if (GameScreen.getTile(posX / 16, posY / 16) < 18)
            {
                if (GameScreen.getTile(posX / 16, posY / 16 + 1) >= 18)
                {
                    posY += 16;
                }
                else if (GameScreen.getTile(posX / 16, posY / 16 + 2) >= 18)
                {
                    posY += 32;
                }
            }
            posY = posY / 16 * 16 + 1;
            accelY = accelX = velY = velX = 0;
            timer = 10;
            if (health > 0)
            {
                setState(0);
                break;
            }
            setState(4);
            break;
        }
        if (stepped != 0)
        {
            if (isBlockedBehind())
            {
                GameScreen.playerActor.health = 3;
                return;
            }
        }
        if (overlapsKindState(4, 47))
        {
            if (state != 5)
            {
                velY = velX = 0;
                health = 0;
                setState(5);
            }
        }
        clampPlayerPosition();
    }

    private boolean hasGroundBelow()
    {
        computeBounds();
        int leftTile = GameScreen.getTile(bounds[0] / 16, (bounds[3] + 1) / 16);
        int rightTile = GameScreen.getTile(bounds[2] / 16, (bounds[3] + 1) / 16);
        return leftTile >= 12 || rightTile >= 12;
    }

    /**
     * Handles the player pushing or pulling this actor.
     */
    private void handleAction() {
        int tileX;
        if (!GameScreen.isHeld(65568) || GameScreen.playerActor.target != this) {
            if (GameScreen.isHeld(16398) && GameScreen.playerActor.target == this) {
                this.setState(0);
                GameScreen.playerActor.linkActor(null);
                return;
            }

            if (GameScreen.isHeld(4112)) {
                if (GameScreen.playerActor.facingLeft) {
                    this.setState(23);
                    if (GameScreen.playerActor.target == this) {
                        GameScreen.playerActor.setState(84);
                    } else {
                        GameScreen.playerActor.setState(85);
                    }

                    GameScreen.playerActor.velX = -853;
                } else if (GameScreen.playerActor.target == this) {
                    this.setState(23);
                    if (leftWallTile >= 12) {
                        this.setState(0);
                        GameScreen.playerActor.setState(83);
                        GameScreen.playerActor.velX = 0;
                    } else {
                        GameScreen.playerActor.setState(35);
                        GameScreen.playerActor.velX = -853;
                    }
                } else {
                    this.setState(0);
                    GameScreen.playerActor.setState(0);
                }
            } else if (GameScreen.isHeld(8256)) {
                if (!GameScreen.playerActor.facingLeft) {
                    this.setState(23);
                    if (GameScreen.playerActor.target == this) {
                        GameScreen.playerActor.setState(84);
                    } else {
                        GameScreen.playerActor.setState(85);
                    }

                    GameScreen.playerActor.velX = 853;
                } else if (GameScreen.playerActor.target == this) {
                    this.setState(23);
                    if (rightWallTile >= 12) {
                        this.setState(0);
                        GameScreen.playerActor.setState(83);
                        GameScreen.playerActor.velX = 0;
                    } else {
                        GameScreen.playerActor.setState(35);
                        GameScreen.playerActor.velX = 853;
                    }
                } else {
                    this.setState(0);
                    GameScreen.playerActor.setState(0);
                }
            } else {
                this.setState(0);
                if (GameScreen.playerActor.target == this) {
                    GameScreen.playerActor.setState(83);
                } else {
                    GameScreen.playerActor.setState(0);
                }

                GameScreen.playerActor.velX = 0;
            }

            this.velX = GameScreen.playerActor.velX;
            if (this.velX > 0) {
                tileX = ((this.velX >> 8) + this.bounds[2]) / 16;
                if (GameScreen.getTile(tileX, (this.posY - 8) / 16) >= 12) {
                    ++this.timer;
                    this.velX = 0;
                    GameScreen.playerActor.velX = 0;
                    this.posX = tileX * 16 - (this.bounds[2] - this.bounds[0]) / 2;
                } else {
                    this.timer = 0;
                }
            } else if (this.velX < 0) {
                tileX = ((this.velX >> 8) + this.bounds[0]) / 16;
                if (GameScreen.getTile(tileX, (this.posY - 8) / 16) >= 12) {
                    ++this.timer;
                    this.velX = 0;
                    GameScreen.playerActor.velX = 0;
                    this.posX = tileX * 16 + 16 + (this.bounds[2] - this.bounds[0]) / 2;
                } else {
                    this.timer = 0;
                }
            }

            if (GameScreen.playerActor.target == this || GameScreen.playerActor.state == 85) {
                GameScreen.playerActor.computeBounds();
                if (GameScreen.playerActor.posX - this.posX < 0) {
                    GameScreen.playerActor.posX = this.posX - (this.bounds[2] - this.bounds[0] >> 1) - (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.posX);
                } else if (GameScreen.playerActor.posX - this.posX > 0) {
                    GameScreen.playerActor.posX = this.posX + (this.bounds[2] - this.bounds[0] >> 1) + (GameScreen.playerActor.posX - GameScreen.playerActor.bounds[0]);
                }

                if (this.timer > 4 && GameScreen.getTile(this.posX / 16, this.bounds[1] / 16 - 1) == 0) {
                    this.setState(0);
                    GameScreen.playerActor.velX = 0;
                    GameScreen.playerActor.velY = 0;
                    GameScreen.playerActor.setState(165);
                    GameScreen.playerActor.linkActor(null);
                    this.timer = 0;
                    GameScreen.playerActor.posX = GameScreen.playerActor.posX - this.posX > 0 ? this.bounds[2] : this.bounds[0];
                    standingOn = this;
                }
            }

        } else {
            this.setState(0);
            GameScreen.playerActor.linkActor(null);
            GameScreen.playerActor.setState(0);
            GameScreen.clearInput();
        }
    }

    /**
     * Per-tick update, dispatched on the current state.
     */
    private void updateObject() {
        switch (this.state) {
            case 0:
                this.child = null;
            case 23:
                {
                    if (GameScreen.playerActor.state == 54) {
                        GameScreen.playerActor.linkActor(null);
                        this.velX = 0;
                        return;
                    }

                    this.computeBounds();
                    this.velX = 0;
                    if (standingOn != this && this == GameScreen.playerActor.target) {
                        this.handleAction();
                    } else if (standingOn != this && Math.abs(GameScreen.playerActor.posX - this.posX) < 48 && GameScreen.playerActor.state != 54) {
                        if (Math.abs(GameScreen.playerActor.posY - this.posY) < 32) {
                            this.clampPlayerPosition();
                        }

                        if (GameScreen.playerActor.state == 85) {
                            this.handleAction();
                        } else if (isIdleState(GameScreen.playerActor.state) && GameScreen.playerActor.isOnFacingSide(this) && GameScreen.playerActor.posY > this.bounds[1] + this.bounds[3] >> 1 && Math.abs(GameScreen.playerActor.posY - this.posY) < 16) {
                            if (GameScreen.isHeld(65568) && this.state != 23) {
                                GameScreen.clearInput();
                                GameScreen.playerActor.linkActor(this);
                            }
                            if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds) || GameScreen.playerActor.target == this) {
                                GameScreen.playerActor.velX = 0;
                                GameScreen.playerActor.velY = 0;
                                if (GameScreen.playerActor.posX - this.posX < 0) {
                                    GameScreen.playerActor.posX = this.posX - (this.bounds[2] - this.bounds[0] >> 1) - (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.posX);
                                } else if (GameScreen.playerActor.posX - this.posX > 0) {
                                    GameScreen.playerActor.posX = this.posX + (this.bounds[2] - this.bounds[0] >> 1) + (GameScreen.playerActor.posX - GameScreen.playerActor.bounds[0]);
                                }

                                this.handleAction();
                            }
                        } else if (standingOn == null && GameScreen.playerActor.posY < this.bounds[1] + this.bounds[3] >> 1 && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                            if (!isAirborneState(GameScreen.playerActor.state) && GameScreen.playerActor.state != 38) {
                                if (GameScreen.playerActor.state == 67) {
                                    GameScreen.playerActor.startBounce(1706);
                                } else if (GameScreen.playerActor.state == 68) {
                                    GameScreen.playerActor.posX += GameScreen.playerActor.facingLeft ? -8 : 8;
                                    GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                                    GameScreen.playerActor.setState(0);
                                }
                            } else if (GameScreen.playerActor.velY > 0 && GameScreen.playerActor.posX > this.bounds[0] && GameScreen.playerActor.posX < this.bounds[2]) {
                                // the player lands on top of this actor
                                standingOn = this;
                                GameScreen.playerActor.setState(8);
                                GameScreen.playerActor.posY = this.bounds[1] + 1;
                                GameScreen.playerActor.velX = 0;
                                GameScreen.playerActor.velY = 0;
                                GameScreen.playerActor.accelY = 0;
                                if (GameScreen.isHeld(16388) || GameScreen.isPressed(16388)
                                        || GameScreen.playerActor.facingLeft && (GameScreen.isHeld(2) || GameScreen.isPressed(2))
                                        || !GameScreen.playerActor.facingLeft && (GameScreen.isHeld(8) || GameScreen.isPressed(8))) {
                                    GameScreen.playerActor.setState(24);
                                }
                            } else {
                                if (GameScreen.playerActor.posX <= this.posX && GameScreen.playerActor.velX > 0) {
                                    GameScreen.playerActor.posX = this.posX - (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 - (this.bounds[2] - this.bounds[0]) / 2;
                                    GameScreen.playerActor.accelX = 0;
                                    GameScreen.playerActor.velX = 0;
                                } else if (GameScreen.playerActor.posX > this.posX && GameScreen.playerActor.velX < 0) {
                                    GameScreen.playerActor.posX = this.posX + (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 + (this.bounds[2] - this.bounds[0]) / 2;
                                    GameScreen.playerActor.accelX = 0;
                                    GameScreen.playerActor.velX = 0;
                                }

                                GameScreen.playerActor.startBounce(1706);
                            }
                        }
                    } else if (standingOn == this && (GameScreen.playerActor.state < 163 || GameScreen.playerActor.state > 165) && !rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                        standingOn = null;
                    }

                    if (this.target == null && this.linkedId != -1) {
                        this.target = GameScreen.findActorById(this.linkedId);
                    }

                    // nothing below holds this actor up: start falling
                    if ((this.target == null || this.target.kind != 4) && !this.hasGroundBelow()) {
                        this.setState(10);
                        this.variant = this.posY;
                        this.velX = 0;
                        this.velY = 2560;
                        if (GameScreen.playerActor.state == 84 || GameScreen.playerActor.state == 85 || GameScreen.playerActor.state == 35 || GameScreen.playerActor.state == 83) {
                            GameScreen.playerActor.linkActor(null);
                            GameScreen.playerActor.setState(0);
                            GameScreen.clearInput();
                            return;
                        }
                    }
                    break;
                }
            case 1:
                if (this.animFrame == 1 && this.animTick == 0) {
                    GameScreen.playMusicOnce(18);
                }

                if (this.isAnimationDone()) {
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 2:
                {
                    this.computeBounds();
                    if (GameScreen.playerActor.target == null && GameScreen.playerActor.phase == 2 && this.bounds[0] < GameScreen.playerActor.posX && this.bounds[2] > GameScreen.playerActor.posX
                            && Math.abs((this.posX - GameScreen.playerActor.posX) / 16) < 1 && Math.abs((this.posY - GameScreen.playerActor.posY) / 16) < 2 && this.facingLeft == GameScreen.playerActor.facingLeft
                            && isIdleState(GameScreen.playerActor.state)) {
                        this.velY = 0;
                        GameScreen.playerActor.velX = 0;
                        GameScreen.playerActor.linkActor(this);
                        GameScreen.playerActor.setState(97);
                    }

                    if (GameScreen.playerActor.target == this && GameScreen.playerActor.state != 54) {
                        GameScreen.playerActor.updateRiding();
                        return;
                    }
                    break;
                }
            case 3:
            case 21:
                {
                    this.computeBounds();
                    if (GameScreen.playerActor.target == this && GameScreen.playerActor.state != 54) {
                        GameScreen.playerActor.updateRiding();
                    }

                    if (this.isAnimationDone()) {
                        this.setState(2);
                        return;
                    }
                    break;
                }
            case 4:
                {
                    if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds) && GameScreen.playerActor.velY >= 0 && (GameScreen.playerActor.bounds[1] + GameScreen.playerActor.bounds[3] >> 1) < this.bounds[1]) {
                        GameScreen.playerActor.requestAction(2);
                        GameScreen.playerActor.facingLeft = !this.facingLeft;
                        GameScreen.playerActor.handleEvent(11, this.angle, this.variant, this);
                        this.setState(5);
                        return;
                    }
                    break;
                }
            case 5:
                if (this.isAnimationDone()) {
                    this.setState(4);
                    return;
                }
                break;
            case 6:
                ++this.timer;
                this.entered = this.angle != 0 && this.timer >= this.variant ? 1 : 0;
                if (rectsOverlap(GameScreen.playerActor.bounds, this.altBounds) && GameScreen.playerActor.facingLeft == this.facingLeft || this.entered != 0) {
                    this.timer = 0;
                    if (this.entered == 0) {
                        GameScreen.playerActor.handleEvent(24, 81, 0, this);
                    }

                    this.setState(7);
                    return;
                }
                break;
            case 7:
                {
                    this.computeBounds();
                    if (this.isAnimationDone()) {
                        this.setState(6);
                        GameScreen.playerActor.setState(47);
                        GameScreen.playerActor.velX = this.facingLeft ? -853 : 853;
                        GameScreen.playerActor.posY += 32;
                        return;
                    }
                    if (this.entered == 0) {
                        if (this.bounds[0] != this.bounds[2]) {
                            GameScreen.playerActor.handleEvent(24, 81, 0, this);
                            return;
                        }
                        if (this.bounds[0] != this.posX) {
                            GameScreen.playerActor.handleEvent(25, 81, 0, this);
                            return;
                        }
                    }
                    break;
                }
            case 10:
                if (standingOn == this) {
                    standingOn = null;
                    GameScreen.playerActor.startBounce(1706);
                }

                if (this.target != null && this.target.kind == 9 && rectsOverlap(this.target.bounds, this.bounds)) {
                    this.target.setState(23);
                    GameScreen.playMusicOnce(16);
                }

                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds) && this.posY < GameScreen.playerActor.posY && GameScreen.playerActor.state != 84 && GameScreen.playerActor.state != 85) {
                    if (GameScreen.playerActor.state != 155) {
                        GameScreen.playerActor.handleEvent(37, this.posX, this.posY, this);
                    }
                } else if (GameScreen.playerActor.state == 155) {
                    GameScreen.playerActor.posX = this.posX;
                    GameScreen.playerActor.posY = this.posY;
                }

                if (this.hasGroundBelow()) {
                    if (GameScreen.playerActor.state == 155) {
                        GameScreen.playerActor.setState(54);
                    }

                    if ((this.posY - this.variant) / 16 > 4) {
                        this.setState(1);
                    } else {
                        this.setState(0);
                    }

                    this.posY = this.bounds[3] / 16 * 16 + 1;
                    this.velY = 0;
                    this.accelY = 0;
                    return;
                }
                this.velX = 0;
                this.accelY = 512;
                return;
            case 14:
                {
                    if (GameScreen.playerActor.state == 54) {
                        this.velX = 0;
                        GameScreen.playerActor.linkActor(null);
                        return;
                    }

                    this.computeBounds();
                    if (GameScreen.playerActor.target == null && GameScreen.combatAlert <= 0) {
                        if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                            if (!isAirborneState(GameScreen.playerActor.state) && (!GameScreen.isHeld(16388) || !isIdleState(GameScreen.playerActor.state))) {
                                break;
                            }
                            GameScreen.playerActor.linkActor(this);
                            GameScreen.playerActor.setState(57);
                            GameScreen.playerActor.posX = this.posX;
                            if (this.bounds[1] > GameScreen.playerActor.bounds[1]) {
                                GameScreen.playerActor.posY = this.bounds[1] + GameScreen.playerActor.bounds[3] - GameScreen.playerActor.bounds[1];
                            }
                            this.velX = 0;
                            this.velY = 0;
                            return;
                        }
                        if (this.posX > GameScreen.playerActor.bounds[0] && this.posX < GameScreen.playerActor.bounds[2] && this.bounds[1] - GameScreen.playerActor.bounds[3] > 0 && this.bounds[1] - GameScreen.playerActor.bounds[3] < 16
                                && GameScreen.isHeld(33024)) {
                            GameScreen.playerActor.linkActor(this);
                            GameScreen.playerActor.setState(57);
                            GameScreen.playerActor.computeBounds();
                            GameScreen.playerActor.posX = this.posX;
                            GameScreen.playerActor.posY = this.bounds[1] + GameScreen.playerActor.bounds[3] - GameScreen.playerActor.bounds[1];
                            this.velX = 0;
                            this.velY = 0;
                            return;
                        }
                        break;
                    }
                    if (GameScreen.playerActor.target == this) {
                        if (GameScreen.playerActor.state == 54) {
                            GameScreen.playerActor.linkActor(null);
                            return;
                        }
                        if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                            if (!isAirborneState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.posX = this.posX;
                            }
                            if (GameScreen.isHeld(16388) && headTile != 22) {
                                GameScreen.playerActor.velX = 0;
                                if (headTile >= 12) {
                                    GameScreen.playerActor.linkActor(null);
                                    GameScreen.playerActor.applyAlignment(59, 257);
                                    GameScreen.clearInput();
                                    return;
                                }
                                GameScreen.playerActor.setState(55);
                                GameScreen.playerActor.velY = -2048;
                                if (this.bounds[1] > GameScreen.playerActor.bounds[1]) {
                                    GameScreen.playerActor.posY = this.bounds[1] + GameScreen.playerActor.bounds[3] - GameScreen.playerActor.bounds[1];
                                    GameScreen.playerActor.velY = 0;
                                    return;
                                }
                                break;
                            }
                            if (GameScreen.isHeld(33024)) {
                                GameScreen.playerActor.velX = 0;
                                if (onGround) {
                                    GameScreen.playerActor.linkActor(null);
                                    GameScreen.playerActor.applyAlignment(0, 8201);
                                    GameScreen.clearInput();
                                    return;
                                }
                                GameScreen.playerActor.setState(56);
                                GameScreen.playerActor.velY = 2048;
                                return;
                            }
                            if (GameScreen.isHeld(4112) && this.hasClearSpace(true)) {
                                this.velX = -1024;
                                GameScreen.playerActor.velX = this.velX;
                                this.facingLeft = true;
                                GameScreen.playerActor.facingLeft = true;
                                this.setState(22);
                                GameScreen.playerActor.setState(58);
                                return;
                            }
                            if (GameScreen.isHeld(8256) && this.hasClearSpace(false)) {
                                this.velX = 1024;
                                GameScreen.playerActor.velX = this.velX;
                                this.facingLeft = false;
                                GameScreen.playerActor.facingLeft = false;
                                this.setState(22);
                                GameScreen.playerActor.setState(58);
                                return;
                            }
                            if (GameScreen.isHeld(2) && headTile != 22 && !isAirborneState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.facingLeft = true;
                                GameScreen.playerActor.setState(24);
                                return;
                            }
                            if (GameScreen.isHeld(8) && headTile != 22 && !isAirborneState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.facingLeft = false;
                                GameScreen.playerActor.setState(24);
                                return;
                            }
                            if (!isAirborneState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.setState(57);
                                GameScreen.playerActor.velX = 0;
                                GameScreen.playerActor.velY = 0;
                                GameScreen.playerActor.posX = this.posX;
                                return;
                            }
                            break;
                        }
                        GameScreen.playerActor.linkActor(null);
                        return;
                    }
                    break;
                }
            case 15:
                {
                    this.computeBounds();
                    return;
                }
            case 16:
                {
                    this.computeBounds();
                    if (GameScreen.playerActor.state != 111 && GameScreen.playerActor.state != 112 && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                        GameScreen.playerActor.posX = this.posX;
                        GameScreen.playerActor.posY = this.posY;
                        GameScreen.playerActor.velY = 0;
                        GameScreen.playerActor.velX = 0;
                        GameScreen.playerActor.setState(111);
                        return;
                    }
                    break;
                }
            case 18:
                if (isSwordStriking() && rectsOverlap(GameScreen.playerActor.altBounds, this.bounds)) {
                    GameScreen.playerActor.resetPauseTimer();
                    GameScreen.playerActor.setPauseTimer(2);
                    GameScreen.playMusicOnce(12);
                    this.setState(19);
                    return;
                }
                break;
            case 19:
                {
                    Actor linked;
                    if (this.animFrame == 2 && this.targetIndex != -1 && (linked = GameScreen.findActorById(this.targetIndex)) != null) {
                        linked.flags &= ~0x80;
                    }
                    if (this.isAnimationDone()) {
                        if (this.targetIndex != -1) {
                            Actor released;
                            if ((released = GameScreen.findActorById(this.targetIndex)) != null) {
                                released.flags &= ~0x20;
                            }
                            this.targetIndex = -1;
                        }
                        GameScreen.removeActor(this);
                        return;
                    }
                    break;
                }
            case 20:
                if (this.isAnimationDone()) {
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 22:
                if (GameScreen.playerActor.state == 54) {
                    this.velX = 0;
                    this.setState(14);
                    GameScreen.playerActor.linkActor(null);
                    return;
                }

                if (this.isAnimationDone()) {
                    this.velX = 0;
                    this.setState(14);
                    GameScreen.playerActor.setState(57);
                }

                GameScreen.playerActor.velY = 0;
                GameScreen.playerActor.velX = this.velX;
                GameScreen.playerActor.posX = this.posX;
                return;
            case 24:
            case 25:
                {
                    int touching = 0;
                    if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                        touching = 1;
                    }
                    if (touching == 0) {
                        for (int index = 0; index < GameScreen.drawCount; index++) {
                            if (GameScreen.drawList[index] != null && GameScreen.drawList[index].kind == 3
                                    && (GameScreen.drawList[index].state == 0 || GameScreen.drawList[index].state == 23 || GameScreen.drawList[index].state == 37 || GameScreen.drawList[index].state == 38)
                                    && rectsOverlap(this.bounds, GameScreen.drawList[index].bounds)) {
                                if (GameScreen.lacksAchievement(2)) {
                                    GameScreen.addAchievement(2);
                                    GameScreen.playMusicOnce(-1);
                                }
                                GameScreen.drawList[index].flags |= 0x10;
                                touching = 1;
                                break;
                            }
                        }
                    }
                    if (this.state == 24) {
                        if (touching != 0) {
                            this.setState(25);
                            return;
                        }
                        break;
                    }
                    if (this.isAnimationDone() && (this.flags & 0x40) == 0) {
                        this.flags |= 0x40;
                        Actor linked;
                        if (this.targetIndex != -1 && (linked = GameScreen.findActorById(this.targetIndex)) != null) {
                            linked.setState(5);
                        }
                    }
                    if (touching == 0) {
                        this.setState(24);
                        Actor linked;
                        if (this.targetIndex != -1 && (linked = GameScreen.findActorById(this.targetIndex)) != null) {
                            linked.setState(18);
                            return;
                        }
                    }
                    break;
                }
            case 26:
                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    if (GameScreen.isHeld(33024) && GameScreen.playerActor.target != this && onGround) {
                        if (this.child != null) {
                            this.releaseChild();
                        }
                        GameScreen.playerActor.setState(143);
                        GameScreen.playerActor.linkActor(this);
                        GameScreen.playerActor.posX = this.posX;
                        this.depth = 1;
                        return;
                    }
                    if (this.child == null) {
                        this.spawnChild(12, 11, 6, 302);
                    }
                    this.child.flags &= ~0x80;
                    this.child.posY = this.bounds[3] + 20;
                    this.child.posX = this.posX;
                    this.child.facingLeft = false;
                    return;
                }
                if (GameScreen.playerActor.target == this) {
                    GameScreen.playerActor.linkActor(null);
                }
                if (this.child != null) {
                    this.child.flags |= 0x80;
                    return;
                }
                break;
            case 27:
                {
                    this.computeBounds();
                    if (GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 3 && (GameScreen.playerActor.target.state == 0 || GameScreen.playerActor.target.state == 23)
                            && GameScreen.playerActor.target.velX * (this.posX - GameScreen.playerActor.target.posX) > 0 && rectsOverlap(GameScreen.playerActor.target.bounds, this.bounds)) {
                        GameScreen.playerActor.target.setState(0);
                        GameScreen.playerActor.chooseAction();
                        GameScreen.playerActor.target.velX = 0;
                        GameScreen.playerActor.velX = 0;
                        GameScreen.playerActor.linkActor(null);
                        return;
                    }
                    for (int index = 0; index < GameScreen.drawCount; index++) {
                        if (GameScreen.drawList[index].kind == 3 && (GameScreen.drawList[index].state == 0 || GameScreen.drawList[index].state == 23) && rectsOverlap(GameScreen.drawList[index].bounds, this.bounds)
                                && GameScreen.drawList[index].velX * (this.posX - GameScreen.drawList[index].posX) > 0) {
                            GameScreen.drawList[index].setState(0);
                            GameScreen.drawList[index].velX = 0;
                        }
                    }
                    break;
                }
            case 31:
                if (this.isAnimationDone()) {
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 33:
                {
                    if (this.targetIndex != -1) {
                        Actor linked = GameScreen.findActorById(this.targetIndex);
                        if (linked != null && linked.kind == 3 && linked.state == 35) {
                            linked.setState(8);
                        }

                        this.targetIndex = -1;
                    }

                    if (this.velY > 5120) {
                        this.velY = 5120;
                    }

                    int tile = GameScreen.getTile(this.posX / 16, this.posY / 16);
                    if (tile < 20 && tile != 2) {
                        break;
                    }
                    this.velY = 0;
                    this.posY = this.posY / 16 * 16;
                    this.setState(34);
                    return;
                }
            case 34:
                if (this.isAnimationDone()) {
                    this.flags |= 0x40;
                    return;
                }
                break;
            case 36:
                if (this.isAnimationDone()) {
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 37:
                this.depth = 101;
                if (!this.hasGroundBelow()) {
                    this.setState(38);
                    return;
                }
                break;
            case 38:
                this.depth = 101;
                if (this.hasGroundBelow()) {
                    this.setState(37);
                    this.posY = this.bounds[3] / 16 * 16 + 1;
                    this.computeBounds();
                    this.markTiles(this.bounds, false);
                    this.velY = 0;
                    this.accelY = 0;
                    return;
                }
                this.accelY = 512;
                break;
            default:
                break;
        }
    }

    private void updateAction() {
        switch (this.state) {
            case 0:
                if (isAirborneState(GameScreen.playerActor.state)
                        && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)
                        && (this.state != 22 || this.animFrame > 4)) {
                    GameScreen.playerActor.posX = this.posX;
                    GameScreen.playerActor.posY = this.posY;
                    GameScreen.playerActor.velY = (GameScreen.playerActor.velX = 0);
                    GameScreen.playerActor.setState(61);
                    return;
                }
                return;
            case 1:
                if (isAirborneState(GameScreen.playerActor.state)
                        && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)
                        && (this.state != 22 || this.animFrame > 4)) {
                    GameScreen.playerActor.posX = this.posX;
                    GameScreen.playerActor.posY = this.posY;
                    GameScreen.playerActor.velY = (GameScreen.playerActor.velX = 0);
                    GameScreen.playerActor.setState(61);
                    this.timer = 60;
                }

                if (GameScreen.playerActor.state == 22) {
                    this.timer = 0;
                }

                if (this.timer > 1) {
                    --this.timer;
                }

                if (this.timer == 1) {
                    if (GameScreen.playerActor.state == 64
                            || GameScreen.playerActor.state == 62
                            || GameScreen.playerActor.state == 71
                            && GameScreen.playerActor.isAnimationDone()) {
                        GameScreen.playMusicOnce(12);
                        this.setState(2);
                        GameScreen.playerActor.setState(47);
                        GameScreen.playerActor.posY += 33;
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
                if ((onGround || standingOn != null) && rectsOverlap(GameScreen.playerActor.altBounds, this.bounds)) {
                    GameScreen.playerActor.setState(11);
                }
                break;
            case 6:
                return;
            case 7:
                this.velY = 4096;
                if (GameScreen.getTile(this.posX / 16, this.posY / 16 + 1) == 2
                        || GameScreen.getTile(this.posX / 16, this.posY / 16 + 1) >= 12) {
                    this.velY = 0;
                    this.setState(8);
                }

                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)
                        && this.posY < GameScreen.playerActor.bounds[1]) {
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    return;
                }
                return;
            case 8:
            case 12:
                this.velY = 0;
                if (this.isAnimationDone()) {
                    if (GameScreen.playerActor.target == this) {
                        GameScreen.playerActor.linkActor(null);
                    }
                    GameScreen.removeActor(this);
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
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)
                        && this.posY < GameScreen.playerActor.bounds[1]) {
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                }
                if (GameScreen.getTile(this.posX / 16, this.posY / 16 + 1) != 2
                        && GameScreen.getTile(this.posX / 16, this.posY / 16 + 1) < 12) {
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
                if (GameScreen.getTile(this.posX / 16, this.posY / 16) != 5) {
                    this.velX = 0;
                    this.setState(26);
                }

                if (this.state == 20) {
                    this.clampPlayerPosition();
                }

                if (rectsOverlap(GameScreen.playerActor.bounds, this.altBounds)) {
                    this.velX = 0;
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    if (this.state != 20) {
                        this.setState(26);
                    }
                    return;
                }

                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)
                        && this.velX * (this.posX - GameScreen.playerActor.posX) <= 0
                        && weapon == 0
                        && GameScreen.isHeld(65568)) {
                    GameScreen.playerActor.setState(43);
                }

                if (isSwordStriking() && rectsOverlap(GameScreen.playerActor.altBounds, this.bounds)
                        && this.velX * (this.posX - GameScreen.playerActor.posX) <= 0) {
                    if (this.state == 20) {
                        this.velX = GameScreen.playerActor.facingLeft ? -1536 : 1536;
                    } else {
                        this.velX += this.velX >> 2;
                        this.velX = -this.velX;
                    }

                    this.setState(this.state + 1);
                    GameScreen.playerActor.linkActor(this);
                    GameScreen.playerActor.setPauseTimer(2);
                }

                return;
            case 26:
                if (this.isAnimationDone()) {
                    GameScreen.playerActor.linkActor(null);

                    GameScreen.removeActor(this);
                }
                return;

            case 27:
                return;
            case 28:
                if (GameScreen.playerActor.state == 54) {
                    GameScreen.playerActor.linkActor(null);
                }

                if (this.target == null) {
                    this.linkActor(GameScreen.findActorById(this.targetIndex));
                    if (this.target != null) {
                        this.variant = GameScreen.approxHypot(Math.abs(this.posX - this.target.posX) << 8, Math.abs(this.posY - this.target.posY) << 8);

                        this.variant >>= 8;
                    }
                }

                this.posX = this.target.posX + (GameScreen.sinAngle(this.angle) * this.variant >> 8);
                this.posY = this.target.posY + (GameScreen.cosAngle(this.angle) * this.variant >> 8);
                this.angle += this.angleStep;
                if (isAirborneState(GameScreen.playerActor.state)) {
                    if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                        if (GameScreen.playerActor.target != this && (this.flags & 0x100) == 0) {
                            GameScreen.playerActor.linkActor(this);
                            GameScreen.playerActor.setState(42);
                            GameScreen.clearInput();
                        }
                    } else if (GameScreen.playerActor.target ==
                            this) {
                        GameScreen.playerActor.linkActor(null);
                    }
                }

                if (GameScreen.playerActor.target == this
                        && (GameScreen.playerActor.state == 45 || GameScreen.playerActor.state == 46 || GameScreen.playerActor.state == 42 || GameScreen.playerActor.state == 43)) {
                    GameScreen.playerActor.accelX = (GameScreen.playerActor.accelY = GameScreen.playerActor.velX = GameScreen.playerActor.velY = 0);
                    GameScreen.playerActor.posX = this.posX;
                    GameScreen.playerActor.posY = this.posY;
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
            if (GameScreen.getTile(column, lowerRow) > 12) {
                return false;
            }
            if (GameScreen.getTile(column, upperRow) > 12) {
                return false;
            }
            column += step;
        }

        return true;
    }

    private void updatePickup() {
        this.active = true;
        switch (this.state) {
            case 0:
            case 1:
                if (isIdleState(GameScreen.playerActor.state) && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    if (GameScreen.lacksUnlock(2)) {
                        GameScreen.addUnlock(2);
                        if (GameScreen.setMessageLines(0, 0, 59, -1)) {
                            GameScreen.setState(21);
                        }
                    }

                    vitals[1] += healAmounts[GameScreen.difficulty];
                    if (vitals[1] > GameScreen.healthCapacity) {
                        vitals[1] = GameScreen.healthCapacity;
                    }

                    this.setState(10);
                    GameScreen.playMusicOnce(8);
                    GameScreen.redrawNeeded = true;
                    return;
                }
                break;
            case 2:
                if (rectsOverlap(GameScreen.playerActor.bounds, this.altBounds)) {
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    return;
                }

                if (rectsOverlap(GameScreen.playerActor.altBounds, this.bounds)) {
                    this.setState(3);
                }

                this.facingLeft = this.posX < GameScreen.playerActor.posX;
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

                if (Math.abs(GameScreen.playerActor.posX - this.posX) > 160) {
                    this.velX = 0;
                    this.setState(6);
                    return;
                }
                break;
            case 6:
                if (Math.abs(GameScreen.playerActor.posX - this.posX) < 160) {
                    this.facingLeft = this.posX < GameScreen.playerActor.posX;
                    this.velX = this.facingLeft ? -2048 : 2048;
                    this.setState(5);
                    return;
                }
                break;
            case 7:
            case 10:
            case 12:
                if (this.isAnimationDone()) {
                    GameScreen.removeActor(this);
                    return;
                }
                break;
            case 8:
            case 9:
            default:
                break;
            case 11:
                if (isIdleState(GameScreen.playerActor.state) && rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    if (GameScreen.bossActor.state == 18) {
                        GameScreen.bossActor.setState(19);
                    }

                    this.setState(12);
                    GameScreen.playMusicOnce(8);
                    if (GameScreen.setMessageLines(0, 0, 31, -1)) {
                        GameScreen.setState(21);
                    }

                    GameScreen.playerActor.setState(119);
                    GameScreen.clearInput();
                    GameScreen.playerActor.accelY = (GameScreen.playerActor.accelX = GameScreen.playerActor.velY = GameScreen.playerActor.velX = 0);
                    return;
                }
                break;
            case 13:
                if (isIdleState(GameScreen.playerActor.state) && rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    this.setState(14);
                    GameScreen.playerActor.setState(119);
                    GameScreen.playMusicOnce(8);
                    GameScreen.clearInput();
                    GameScreen.playerActor.accelY = (GameScreen.playerActor.accelX = GameScreen.playerActor.velY = GameScreen.playerActor.velX = 0);
                    return;
                }
                break;
            case 14:
                GameScreen.clearInput();
                if (this.isAnimationDone()) {
                    GameScreen.setState(17);
                    GameScreen.removeActor(this);
                    GameScreen.arrowActor.setState(21);
                    return;
                }
                break;
            case 15:
                return;
            case 16:
                if (isIdleState(GameScreen.playerActor.state)
                        && (smokeBombs != smokeBombsByDifficulty[GameScreen.difficulty] || knives != knivesByDifficulty[GameScreen.difficulty])
                        && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    smokeBombs = smokeBombsByDifficulty[GameScreen.difficulty];
                    knives = knivesByDifficulty[GameScreen.difficulty];
                    GameScreen.playerActor.setState(119);
                    GameScreen.playerActor.accelY = (GameScreen.playerActor.accelX = GameScreen.playerActor.velY = GameScreen.playerActor.velX = 0);
                    GameScreen.playMusicOnce(8);
                    this.setState(17);
                    return;
                }
                break;
            case 17:
                if (this.isAnimationDone()) {
                    this.setState(16);
                    if (GameScreen.setMessageLines(0, 0, 81, -1)) {
                        GameScreen.setState(21);
                    }

                    return;
                }
                break;
            case 18:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    this.setState(19);
                    if (GameScreen.setMessageLines(2, 2 + GameScreen.levelIndex, 3, 5)) {
                        GameScreen.setState(21);
                        GameScreen.pendingAnimation = -1;
                    }

                    GameScreen.clearInput();
                    GameScreen.playerActor.velX = (GameScreen.playerActor.velY = GameScreen.playerActor.accelX = GameScreen.playerActor.accelY = 0);
                    return;
                }
                break;
            case 19:
                if (this.isAnimationDone()) {
                    GameScreen.removeActor(this);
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
                if ((GameScreen.playerActor.phase & 128) != 0 && rectsOverlap(this.bounds, GameScreen.playerActor.target.bounds) && (GameScreen.isHeld(16388) || GameScreen.isPressed(16388) || (GameScreen.playerActor.facingLeft ? GameScreen.isHeld(2) : GameScreen.isHeld(8)))) {
                    GameScreen.playerActor.targetIndex = 1;
                    fallStartY = GameScreen.playerActor.posY;
                    return;
                }
                return;
            case 2:
            case 3:
                return;
            case 4:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    GameScreen.toastMessage = GameScreen.getText(2 + GameScreen.levelIndex, this.targetIndex);
                    GameScreen.toastTimer = -1;
                    return;
                }

                if (GameScreen.toastTimer <= 0) {
                    GameScreen.toastMessage = null;
                }
                return;
            case 5:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds) && (GameScreen.isHeld(16388) || GameScreen.isPressed(16388) || (GameScreen.playerActor.facingLeft ? GameScreen.isHeld(2) : GameScreen.isHeld(8)))) {
                    GameScreen.playerActor.setState(24);
                    return;
                }

                return;
            case 6:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    zoneActive = true;
                    return;
                }

                return;
            case 7:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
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
                if (this.target == null && this.linkedId != -1) {
                    this.target = GameScreen.findActorById(this.linkedId);
                }

                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds) && this.target != null) {
                    if (this.target.state != 0) {
                        this.target.setState(33);
                    }

                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 12:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    GameScreen.setShake(this.targetIndex);
                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 13:
            case 14:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    if (this.linkedId != -1
                            && (other = GameScreen.findActorById(this.linkedId)) != null
                            && other.kind == 17) {
                        other.flags |= 16;
                        if (this.state == 14) {
                            other.setState(10);
                        } else {
                            other.setState(9);
                        }
                    }

                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 15:
                if (this.linkedId != -1) {
                    other = GameScreen.findActorById(this.linkedId);
                    if (other != null && other.state == 0) {
                        this.linkActor(other);
                        this.linkedId = -1;
                    }
                }

                if (this.target == null) {
                    return;
                }

                if (this.target.state != 0) {
                    this.target = null;
                    GameScreen.playerActor.linkActor(null);
                    return;
                }

                if (GameScreen.playerActor.target == null && rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    GameScreen.playerActor.linkActor(this);
                    return;
                }

                if (GameScreen.playerActor.target == this && !rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    GameScreen.playerActor.linkActor(null);
                    return;
                }

                return;
            case 20:
                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    if (GameScreen.setMessageLines(0, 2 + GameScreen.levelIndex, this.targetIndex, -1)) {
                        GameScreen.setState(21);
                    }

                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 21:
                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    if (GameScreen.setMessageLines(2, 2 + GameScreen.levelIndex, this.targetIndex, this.angleRight)) {
                        GameScreen.setState(21);
                    }

                    GameScreen.pendingAnimation = this.linkedId;
                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 22:
                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
                    if (this.targetIndex < 0) {
                        GameScreen.stopMusic();
                    } else {
                        GameScreen.playMusicOnce(this.targetIndex);
                    }

                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 23:
                for (int i = 0; i < GameScreen.drawCount; ++i) {
                    if (GameScreen.drawList[i].kind == 9 && rectsOverlap(GameScreen.drawList[i].bounds, this.bounds)) {
                        GameScreen.drawList[i].blind = true;
                    }
                }
                return;
            case 24:
                return;
            case 25:
                if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                    if (this.linkedId != -1
                            && (other = GameScreen.findActorById(this.linkedId)) != null
                            && other.kind == 22 && other.targetIndex != 1) {
                        if (other.targetIndex == 10 && other.bounds[0] == GameScreen.cameraMinX) {
                            GameScreen.cameraMinX = 0;
                        }

                        if (other.targetIndex == 11 && other.bounds[2] == GameScreen.cameraMaxX) {
                            GameScreen.cameraMaxX = 0;
                        }

                        if (other.targetIndex == 12 && other.bounds[1] == GameScreen.cameraMinY) {
                            GameScreen.cameraMinY = 0;
                        }

                        if (other.targetIndex == 13 && other.bounds[3] == GameScreen.cameraMaxY) {
                            GameScreen.cameraMaxY = 0;
                        }

                        GameScreen.activeTrigger = null;

                        GameScreen.removeActor(other);
                    }

                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 26:
                if (GameScreen.playerActor.state != 16 && GameScreen.playerActor.state != 17) {
                    return;
                }

                if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds) && GameScreen.difficulty < 2) {
                    GameScreen.hintState = this.targetIndex;
                    GameScreen.setState(28);
                    GameScreen.removeActor(this);
                    return;
                }

                return;
            case 27:
                return;
        }

    }

    private boolean bumpNeighbours() {
        boolean bumped = false;

        for (int i = 0; i < GameScreen.drawCount; ++i) {
            Actor other;
            if ((other = GameScreen.drawList[i]) != null && other.bounds != null && this.bounds != null && rectsOverlap(
                    other.bounds, this.bounds)) {
                if (other.kind == 3 && other.state == 30) {
                    GameScreen.playMusicOnce(-1);
                    other.setState(36);
                    this.markTiles(other.bounds, true);
                    bumped = true;
                } else if (other.kind == 4 && other.state == 26) {
                    GameScreen.playMusicOnce(-1);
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
                    GameScreen.playMusicOnce(-1);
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
        if (rectsOverlap(this.bounds, GameScreen.playerActor.bounds)) {
            bossBar += 6;
            if (bossBar > GameScreen.bossBarMax) {
                bossBar = GameScreen.bossBarMax;
            }
        }

    }

    private void updateBrazier() {
        this.computeBounds();
        switch (this.state) {
            case 0:
                if (GameScreen.projectileActor != null && ((GameScreen.projectileActor.flags & 128) == 0)
                        && clipSegment(GameScreen.projectileActor.fixedX + GameScreen.projectileActor.velX >> 8, GameScreen.projectileActor.fixedY + GameScreen.projectileActor.velY >> 8,
                        GameScreen.projectileActor.posX, GameScreen.projectileActor.posY, this.altBounds[0], this.altBounds[1],
                        this.altBounds[2], this.altBounds[3])) {
                    GameScreen.projectileActor.setState(12);
                    GameScreen.projectileActor.animFrame = (aimAngle - 30 + 10) / 20;
                }

                this.bumpNeighbours();
                // falls through
            case 2:
            case 3:
                this.updateMeter();
                if (this.state == 3 && GameScreen.playerActor.state != 54 && rectsOverlap(this.altBounds, GameScreen.playerActor.bounds)) {
                    this.clampPlayerPosition();
                    GameScreen.playerActor.handleEvent(4, 0, 0, this);
                }

                if (this.state == 3 && GameScreen.playerActor.target != null && GameScreen.playerActor.target.kind == 17 && GameScreen.playerActor.target.state == 7 && rectsOverlap(this.altBounds, GameScreen.playerActor.target.bounds)) {
                    this.setState(8);
                }
                return;
            case 1:
                return;
            case 4:
                if (isSwordStriking() && rectsOverlap(GameScreen.playerActor.altBounds, this.bounds)) {
                    this.velY = 2560;
                    this.accelY = 512;
                    this.flags |= 16;
                    this.setState(5);
                    if (this.targetIndex > 0) {
                        GameScreen.startAnimation(GameScreen.findAnimationIndex(this.targetIndex));
                        GameScreen.playerActor.setState(0);
                    }
                    return;
                }
                break;
            case 5:
                if (this.bumpNeighbours()) {
                    GameScreen.removeActor(this);
                    return;
                }

                if (GameScreen.getTile(this.posX / 16, this.posY / 16) >= 20) {
                    this.velY = 0;
                    this.posY = this.posY / 16 * 16;
                    GameScreen.removeActor(this);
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
            this.angularVelocity -= GameScreen.cosAngle(this.heading >> 8) << 1;
            if (this.phase == 1 && this.heldActor == GameScreen.playerActor && this.entered == 1 && previousVelocity * this.angularVelocity < 0) {
                this.facingLeft = this.heading < 0;
                GameScreen.playerActor.releaseRider();
            }

            int previousSide = this.contact;
            this.contact = this.heading > 0 ? 1 : -1;
            if (previousSide != this.contact) {
                this.angularVelocity -= this.angularVelocity >> 3;
            }
        }

        if (this.phase == 1) {
            if (this.heldActor == GameScreen.playerActor) {
                GameScreen.playerActor.handleInput();
            }

            if (this.phase == 1) {
                this.carryRider(this.heldActor);
                if (this.entered == 2) {
                    if (GameScreen.playerActor.child == null) {
                        GameScreen.playerActor.spawnChild(12, 11, 11, 302);
                    }

                    GameScreen.playerActor.child.posY = (GameScreen.playerActor.bounds[1] + GameScreen.playerActor.bounds[3]) / 2;
                    GameScreen.playerActor.child.posX = GameScreen.playerActor.posX;
                    GameScreen.playerActor.child.facingLeft = false;
                }
            }
        }

        int lane;
        if (isAirborneState(GameScreen.playerActor.state) && GameScreen.playerActor.heldActor != this && (GameScreen.playerActor.phase & 64) == 0 && this.phase == 0 && (lane = this.checkLane(GameScreen.playerActor)) >= 0) {
            this.requestAction(0);
            GameScreen.clearInput();
            this.lanesUsed = lane;
            this.phase = 1;
            this.heldActor = GameScreen.playerActor;
            GameScreen.playerActor.heldActor = this;
            GameScreen.playerActor.depth = 101;
            if (GameScreen.playerActor.facingLeft) {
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

            this.carryRider(GameScreen.playerActor);
            GameScreen.playerActor.phase |= 64;
            GameScreen.playerActor.setState(102);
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
        int offsetX = radius * GameScreen.cosAngle(swingAngle) >> 8;
        int offsetY = radius * GameScreen.sinAngle(swingAngle) >> 8;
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
            GameScreen.playerActor.releaseChild();
        }

        this.heldActor.phase = 0;
        this.heldActor.heldActor = null;
        this.phase &= -65;
    }

    private void handleInput() {
        if (heldActor.entered == 1) return;

        Actor act = heldActor;
        if (GameScreen.isHeld(0x10020)) {
            setState(0x6B);
            return;
        }

        // turning
        if (GameScreen.isPressedRecently(0x1010)) { facingLeft = true;  return; }
        if (GameScreen.isPressedRecently(0x2040)) { facingLeft = false; return; }

        if (GameScreen.isHeld(2)) { facingLeft = true;  releaseRider(); return; }
        if (GameScreen.isHeld(8)) { facingLeft = false; releaseRider(); return; }

        // rotate the heading
        if (GameScreen.isHeld(0x2040)) {
            if (act.heading <= 0 && act.angularVelocity >= 0) {
                if (act.heading > 0 || act.heading <= -1280) {
                    act.heading += 512;
                } else {
                    act.heading = -1280;
                }
                act.angularVelocity += (20480 + act.heading) / 80;
            }
            setState(facingLeft ? 0x6A : 0x69);
            return;
        }

        if (GameScreen.isHeld(0x1010)) {
            if (act.heading >= 0 && act.angularVelocity <= 0) {
                if (act.heading < 0 || act.heading >= 1280) {
                    act.heading -= 512;
                } else {
                    act.heading = 1280;
                }
                act.angularVelocity -= (20480 - act.heading) / 80;
            }
            setState(facingLeft ? 0x69 : 0x6A);
            return;
        }

        // shorten / lengthen
        if (GameScreen.isHeld(0x4004)) {
            if (act.angularVelocity != 0 || act.heading != 0) {
                act.angularVelocity = 0;
                act.heading = 0;
                return;
            }
            if (state == 0x66 || state == 0x68 ||
                (state == 0x67 && animFrame == 0)) {
                if (act.lanesUsed - 2 >= 0) {
                    act.lanesUsed--;
                    setState(0x67);
                } else {
                    setState(0x66);
                }
                return;
            }
            if (state != 0x67 && isAnimationDone()) {
                setState(0x66);
                return;
            }
        } else {
            if (GameScreen.isHeld(0x8100)) {
                if (act.angularVelocity != 0 || act.heading != 0) {
                    act.angularVelocity = 0;
                    act.heading = 0;
                    return;
                }
                if (act.lanesUsed + 2 <= act.ropeSegments - 2) {
                    act.lanesUsed++;
                    setState(0x38);
                } else {
                    // let go of the held actor
                    setState(0x2F);
                    velX = 0;
                    velY = 0x6AA;
                    if (heldActor.entered == 2)
                        GameScreen.playerActor.releaseChild();
                    heldActor.phase = 0;
                    heldActor.heldActor = null;
                    phase &= ~0x40;
                }
                return;
            }
            if (state != 0x66 && (isAnimationDone() || animFrame == 0)) {
                setState(0x66);
            }
        }
    }

    private int checkLane(Actor other) {
        if (other.fixedY < fixedY) return -1;

        final int L           = 0x800;
        final int HOOK        = 0x4000;
        final int LANE_OFFSET = 0x1800;

        int range = L * ropeSegments;
        if (other.fixedX > fixedX + range) return -1;
        if (other.fixedX < fixedX - range) return -1;
        if (other.fixedY > fixedY + range + HOOK) return -1;

        int[] rect = other.computeBounds();
        // 24 px span of the other actor on the facing side
        if (facingLeft) {
            rect[0] = (other.fixedX >> 8) - 24;
            rect[2] = (other.fixedX >> 8);
        } else {
            rect[0] = (other.fixedX >> 8);
            rect[2] = (other.fixedX >> 8) + 24;
        }

        // Rectangle along the heading
        int laneSpan = L * lanesUsed;
        int headingStep = heading >> 8;
        int stepX = (laneSpan * GameScreen.cosAngle(headingStep)) >> 8;
        int stepY = (laneSpan * GameScreen.sinAngle(headingStep)) >> 8;

        if (stepX > 0) {
            bounds[0] = (fixedX >> 8) - 4;
            bounds[2] = ((fixedX + stepX) >> 8) + 4;
        } else {
            bounds[0] = ((fixedX + stepX) >> 8) - 4;
            bounds[2] = (fixedX >> 8) + 4;
        }
        bounds[1] = fixedY >> 8;
        bounds[3] = (fixedY + stepY + range - laneSpan) >> 8;

        if (!rectsOverlap(rect, bounds)) return -1;

        int lane = (other.fixedY - fixedY - LANE_OFFSET) / L;
        if (lane < 0) lane = 0;
        if (lane > ropeSegments - 2) lane = ropeSegments - 2;
        if (lane < 0) return -1;

        lane &= 0xFFFE;
        return lane;
    }

    // ---- draw ----
    private void drawRope(Graphics g) {
        int scrX = (fixedX >> 8) - GameScreen.cameraX;
        int scrY = (fixedY >> 8) - GameScreen.cameraY;

        int h = heading;
        int L = 0x800;

        int dx = (L * GameScreen.cosAngle(h >> 8)) >> 8;
        int dy = (L * GameScreen.sinAngle(h >> 8)) >> 8;

        int orient = (h + 0x5A00 + 2880) / 5760;
        int segs = lanesUsed;

        int a = scrX << 8;
        int b = scrY << 8;

        if (dx == 0) segs = 1;

        sprite.paintFrame(g, 9, scrX, scrY, flags, 0, 0);

        b += L;
        for (int i = 1; i <= segs; i++) {
            sprite.paintFrame(g, orient, a >> 8, b >> 8, 0, 0, 0);
            a += dx;
            b += dy;
        }

        int x = a >> 8;
        int y = b >> 8;
        for (int i = segs + 1; i <= ropeSegments; i++) {
            sprite.paintFrame(g, 4, x, y, 0, 0, 0);
            y += 8;
        }
    }

    // overlap with the player
    private void checkOverlap() {
        if (state == 0x20) {
            if (posY >= GameScreen.cameraY + variant) {
                if (!bonusActive && bonus < 0) bonus = 0;
                posY = GameScreen.cameraY + variant;
                if (isAnimationDone())
                    GameScreen.removeActor(this);
            }
            return;
        }

        if (bounds == null) return;

        if (rectsOverlap(GameScreen.playerActor.bounds, bounds))
            targetIndex = 1;

        if (targetIndex == 1 && !rectsOverlap(GameScreen.playerActor.bounds, bounds))
            GameScreen.removeActor(this);
    }

    private void markTiles(int[] box, boolean clear) {
        int tile = 0x10;
        int x0 = (box[0] + (tile >> 1)) / tile;
        int x1 = (box[2] - (tile >> 1)) / tile;
        int y0 = (box[1] + (tile >> 1)) / tile;
        int y1 = (box[3] - (tile >> 1)) / tile;

        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                if (clear) {
                    GameScreen.setTile(x, y, 0);
                } else {
                    if (kind == 3 && state == 0x1E)
                        GameScreen.setTile(x, y, 2);
                    else
                        GameScreen.setTile(x, y, 20);
                }
            }
        }
    }

    private void saveState() {
        if (!rectsOverlap(bounds, GameScreen.playerActor.bounds))
            return;

        if (GameScreen.readByte(GameScreen.saveData, 0xE) < GameScreen.levelIndex)
            GameScreen.writeByte(GameScreen.saveData, 0xE, GameScreen.levelIndex);

        GameScreen.writeShort(GameScreen.saveData, 15, (short) scriptId);
        GameScreen.writeShort(GameScreen.saveData, 16, (short) posX);

        GameScreen.writeShort(GameScreen.saveData, 18, (short) posY);
        GameScreen.writeShort(GameScreen.saveData, 20, (short) (GameScreen.playerActor.facingLeft ? 1 : 0));

        GameScreen.writeShort(GameScreen.saveData, 22, (short) abilityMask);
        GameScreen.writeShort(GameScreen.saveData, 24, (short) weapon);

        GameScreen.writeShort(GameScreen.saveData, 32, (short) GameScreen.stats[0]);
        GameScreen.writeShort(GameScreen.saveData, 34, (short) GameScreen.stats[3]);
        GameScreen.writeShort(GameScreen.saveData, 36, (short) (GameScreen.stats[2] / 1000));
        GameScreen.writeShort(GameScreen.saveData, 38, (short) GameScreen.stats[4]);

        GameScreen.writeShort(GameScreen.saveData, 26, GameScreen.healthCapacity);
        GameScreen.writeShort(GameScreen.saveData, 28, GameScreen.healthBarLength);
        GameScreen.writeShort(GameScreen.saveData, 30, (short) GameScreen.sigilCount);

        GameScreen.removeActor(this);
        for (int i = 0; i < GameScreen.actorCount; i++) {
            if (GameScreen.actors[i] != null && GameScreen.actors[i].saveSlot != -98) {
                GameScreen.saveActor(GameScreen.actors[i], GameScreen.actors[i].saveSlot);
            }
        }
        for (int i = 0; i < GameScreen.maxActors; i++) {
            if (GameScreen.actorSaveFlags[i] == -99)
                GameScreen.savedActorData[i * 14] = -99;
        }
    }

    // --- ability grant / action requests ---
    public static final void addAbility(int ability) {
        abilityMask |= ability;
    }

    public final boolean requestAction(int action) {
        if (action != 0 && (abilityMask & action) == 0) return false;

        GameScreen.redrawNeeded = true;
        weapon = action;
        if (lastActor != null) {
            if (lastActor.child != null && lastActor.child.kind == 13) {
                if (lastActor.child.state == 2 || lastActor.child.state == 8)
                    lastActor.releaseChild();
            }
        }

        if (action == 1 || action == 8) {
            if (knives <= 0 && action != 8) {
                requestAction(0);
                if (lastActor != null) {
                    if (lastActor.child != null && lastActor.child.kind == 13) {
                        if (lastActor.child.state == 2)
                            lastActor.releaseChild();
                    }
                }
                return false;
            }
            if (state == 0x2A || state == 0x2D)
                setState(0x2D);
            else
                setState(0x73);

            GameScreen.clearInput();
            aimAngle = 90;
            animFrame = (aimAngle - 30 + 10) / 20;
            computeBounds();
            updateAiming();
        } else if (action != 0 && (state == 0x2A || state == 0x2D)) {
            weapon = 0;
            if (lastActor != null) {
                if (lastActor.child != null && lastActor.child.kind == 13) {
                    if (lastActor.child.state == 2)
                        lastActor.releaseChild();
                }
            }
            return false;
        }
        return true;
    }

    // --- line/trail drawing ---
    public static final void drawTrail(Graphics g, Sprite sprite, int id, int startX, int startY, int endX, int endY) {
        startX -= GameScreen.cameraX << 8;
        endX -= GameScreen.cameraX << 8;
        startY -= GameScreen.cameraY << 8;
        endY -= GameScreen.cameraY << 8;

        int len = GameScreen.approxHypot(
                startX - endX,   // Δx
                startY - endY);  // Δy

        int steps;
        if (id == 75) {
            steps = len / 1280;      // ≈5.0
        } else {
            steps = len / 1706;      // ≈6.7
        }



        if (steps == 0) {
            sprite.paintFrame(g, id, endX >> 8, endY >> 8, 0, 0, 0);
        } else {
            int dx = (endX - startX) / steps;
            int dy = (endY - startY) / steps;
            for (int i = 0; i < steps; i++)
                sprite.paintFrame(g, id, (startX + i * dx) >> 8, (startY + i * dy) >> 8, 0, 0, 0);
        }
    }

    // States 1, 7 and 12 fly toward (aimToX, aimToY) in 1/256 units; all others are pickups and thrown objects.
    private void updateProjectile() {
        if (state != 1 && state != 7 && state != 12 || (flags & 0x80) != 0) {
            if (state == 28 && rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                if (GameScreen.setMessageLines(0, 0, 28, -1)) {
                    GameScreen.setState(21);
                }
                smokeBombs = smokeBombsByDifficulty[GameScreen.difficulty];
                bonusActive = true;
                GameScreen.playMusicOnce(8);
                GameScreen.playerActor.setState(119);
                GameScreen.redrawNeeded = true;
                GameScreen.playerActor.accelY = 0;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velY = 0;
                GameScreen.playerActor.velX = 0;
                GameScreen.removeActor(this);
                return;
            }
            if (state == 27 && rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                if (GameScreen.setMessageLines(0, 0, 29, -1)) {
                    GameScreen.setState(21);
                }
                knives = knivesByDifficulty[GameScreen.difficulty];
                GameScreen.playMusicOnce(8);
                GameScreen.playerActor.setState(119);
                GameScreen.redrawNeeded = true;
                GameScreen.playerActor.accelY = 0;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velY = 0;
                GameScreen.playerActor.velX = 0;
                GameScreen.removeActor(this);
                return;
            }
            if (state == 13 && rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                if (GameScreen.setMessageLines(0, 0, 28, -1)) {
                    GameScreen.setState(21);
                }
                addAbility(4);
                smokeBombs = smokeBombsByDifficulty[GameScreen.difficulty];
                bonusActive = true;
                GameScreen.playerActor.requestAction(4);
                GameScreen.playMusicOnce(8);
                GameScreen.playerActor.setState(119);
                GameScreen.redrawNeeded = true;
                GameScreen.playerActor.accelY = 0;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velY = 0;
                GameScreen.playerActor.velX = 0;
                GameScreen.removeActor(this);
                return;
            }
            if (state == 0 && rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                if (GameScreen.setMessageLines(0, 0, 29, -1)) {
                    GameScreen.setState(21);
                }
                addAbility(1);
                knives = knivesByDifficulty[GameScreen.difficulty];
                GameScreen.playerActor.requestAction(1);
                GameScreen.playMusicOnce(8);
                GameScreen.playerActor.setState(119);
                GameScreen.redrawNeeded = true;
                GameScreen.playerActor.accelY = 0;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velY = 0;
                GameScreen.playerActor.velX = 0;
                GameScreen.removeActor(this);
                return;
            }
            if (state == 11 && rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
                if (GameScreen.setMessageLines(0, 0, 30, -1)) {
                    GameScreen.setState(21);
                }
                addAbility(2);
                GameScreen.playerActor.requestAction(2);
                GameScreen.playMusicOnce(8);
                GameScreen.playerActor.setState(119);
                GameScreen.redrawNeeded = true;
                GameScreen.playerActor.accelY = 0;
                GameScreen.playerActor.accelX = 0;
                GameScreen.playerActor.velY = 0;
                GameScreen.playerActor.velX = 0;
                GameScreen.removeActor(this);
                return;
            }
            switch (state) {
                case 14:
                    if (isAnimationDone()) {
                        computeBounds();
                        attackNearby();
                        setState(15);
                        return;
                    }
                    break;
                case 15:
                    {
                        if (animFrame == 1 && animTick == 0) {
                            GameScreen.playMusicOnce(11);
                        }
                        computeBounds();
                        attackNearby();
                        if (rectsOverlap(altBounds, GameScreen.playerActor.bounds)) {
                            GameScreen.playerActor.handleEvent(4, 0, 0, this);
                        }
                        if (isAnimationDone()) {
                            GameScreen.removeActor(this);
                            return;
                        }
                        break;
                    }
                case 16:
                    accelX = facingLeft ? 56 : -56;
                    accelY = 341;
                    if (attackNearby()) {
                        accelY = 0;
                        accelX = 0;
                        velY = 0;
                        velX = 0;
                        setState(15);
                    }
                    if (facingLeft) {
                        if (velX > 0) {
                            velX = 0;
                        }
                    } else if (velX < 0) {
                        velX = 0;
                    }
                    if (velX != 0 && hasWallAhead()) {
                        if (facingLeft) {
                            posX = posX / 16 * 16;
                        } else {
                            posX = (posX / 16 + 1) * 16;
                        }
                        facingLeft = !facingLeft;
                        velX = -velX / 2;
                    }
                    if (velY >= 0 && GameScreen.getTile(posX / 16, posY / 16) >= 12) {
                        if (velY > 1365) {
                            velY = -velY / 2;
                            return;
                        }
                        if (GameScreen.approxHypot(velX, velY) < 682) {
                            accelY = 0;
                            accelX = 0;
                            velY = 0;
                            velX = 0;
                            setState(15);
                            return;
                        }
                        velY = 0;
                        return;
                    }
                    break;
                case 17:
                    if (attackNearby()) {
                        GameScreen.removeActor(this);
                        return;
                    }
                    if (rectsOverlap(bounds, GameScreen.playerActor.bounds) && GameScreen.playerActor.isOnFacingSide(this)
                            && (onGround || standingOn != null) && GameScreen.isPressed(65568)) {
                        GameScreen.playerActor.setState(160);
                    }
                    if (rectsOverlap(altBounds, GameScreen.playerActor.altBounds)) {
                        if (GameScreen.playerActor.state == 160) {
                            if (velX * (posX - GameScreen.playerActor.posX) <= 0) {
                                createChild(7, 6, 21, 201);
                                spawned.facingLeft = GameScreen.playerActor.facingLeft;
                                spawned.fixedX = GameScreen.playerActor.posX << 8;
                                spawned.fixedY = GameScreen.playerActor.posY << 8;
                                spawned.posX = GameScreen.playerActor.posX;
                                spawned.posY = GameScreen.playerActor.posY;
                                spawned.accelY = 0;
                                spawned.accelX = 0;
                                spawned.velY = 0;
                                spawned.velX = 0;
                                spawned.computeBounds();
                                GameScreen.addActor(spawned);
                                posX = (GameScreen.playerActor.altBounds[0] + GameScreen.playerActor.altBounds[2]) / 2;
                                posY = (GameScreen.playerActor.altBounds[1] + GameScreen.playerActor.altBounds[3]) / 2;
                                velX = GameScreen.playerActor.facingLeft ? -3840 : 3840;
                                velY = -1280;
                            }
                        } else {
                            velX = 0;
                            setState(18);
                        }
                    } else if (rectsOverlap(altBounds, GameScreen.playerActor.bounds)) {
                        GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    }
                    velY += 256;
                    if (GameScreen.getTile(posX / 16, posY / 16) >= 20) {
                        velX = 0;
                        velY = 0;
                        posY = posY / 16 * 16;
                        setState(19);
                        return;
                    }
                    break;
                case 18:
                    velY += 1280;
                    velX = 0;
                    if (isAnimationDone()) {
                        GameScreen.removeActor(this);
                        return;
                    }
                    break;
                case 19:
                    if (isAnimationDone()) {
                        GameScreen.removeActor(this);
                        return;
                    }
                    break;
                case 22:
                case 23:
                    if (bounds == null) {
                        GameScreen.removeActor(this);
                    }
                    if (rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
                        GameScreen.playerActor.handleEvent(4, 0, 0, this);
                        GameScreen.removeActor(this);
                        return;
                    }
                    if (state == 22 && GameScreen.getTile(bounds[2] / 16, bounds[3] / 16) == 20
                            && bounds[3] > GameScreen.playerActor.bounds[1]) {
                        setState(25);
                        accelY = 0;
                        accelX = 0;
                        velY = 0;
                        velX = 0;
                        return;
                    }
                    if (state == 23 && !isNearPlayer()) {
                        GameScreen.removeActor(this);
                        return;
                    }
                    break;
                case 24:
                    if (rectsOverlap(GameScreen.playerActor.bounds, bounds)) {
                        GameScreen.playerActor.handleEvent(4, 0, 0, this);
                    }
                    if (GameScreen.getTile(bounds[2] / 16, bounds[3] / 16) == 20 && bounds[3] > GameScreen.playerActor.bounds[1]) {
                        createChild(7, 6, 10, 201);
                        spawned.facingLeft = false;
                        spawned.fixedX = posX << 8;
                        spawned.fixedY = posY << 8;
                        spawned.posX = posX;
                        spawned.posY = posY;
                        spawned.accelY = 0;
                        spawned.accelX = 0;
                        spawned.velY = 0;
                        spawned.velX = 0;
                        spawned.computeBounds();
                        GameScreen.addActor(spawned);
                        createChild(7, 6, 10, 201);
                        spawned.facingLeft = true;
                        spawned.fixedX = posX << 8;
                        spawned.fixedY = posY << 8;
                        spawned.posX = posX;
                        spawned.posY = posY;
                        spawned.accelY = 0;
                        spawned.accelX = 0;
                        spawned.velY = 0;
                        spawned.velX = 0;
                        spawned.computeBounds();
                        GameScreen.addActor(spawned);
                        GameScreen.removeActor(this);
                    }
                    break;
                case 25:
                    if (isAnimationDone()) {
                        GameScreen.removeActor(this);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (GameScreen.getTile(posX / 16, posY / 16) == 20) {
            flags |= 0x80;
        }
        if (isOnFacingSide(GameScreen.playerActor) && rectsOverlap(bounds, GameScreen.playerActor.bounds)) {
            GameScreen.playerActor.handleEvent(4, 0, 0, this);
            flags |= 0x80;
        }
        animFrame = GameScreen.directionOf(aimToX - aimFromX, aimToY - aimFromY);
        int dist = GameScreen.approxHypot(aimToX - aimFromX, aimToY - aimFromY);
        if (dist == 0) {
            GameScreen.playerActor.requestAction(0);
            if (GameScreen.playerActor.state != 42 && GameScreen.playerActor.state != 45 && GameScreen.playerActor.state != 46
                    && GameScreen.playerActor.state != 44) {
                GameScreen.playerActor.chooseAction();
            } else {
                GameScreen.playerActor.setState(43);
            }
            GameScreen.projectileActor.setState(1);
            GameScreen.projectileActor.flags |= 0x80;
            return;
        }
        int nextX = (aimToX - aimFromX) * 5120 / dist + fixedX;
        int nextY = (aimToY - aimFromY) * 5120 / dist + fixedY;
        // The next step would overshoot the target point
        if (Math.abs(nextX - fixedX) + Math.abs(nextY - fixedY) > Math.abs(aimToX - fixedX) + Math.abs(aimToY - fixedY)) {
            if (state == 1 || state == 12) {
                if (lastActor != null) {
                    if (lastActor.kind == 9 && lastActor.state != 0 && lastActor.state != 53 && lastActor.state != 66
                            && lastActor.state != 67 && lastActor.state != 35 && lastActor.state != 71) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        activeHost = null;
                        if (GameScreen.playerActor.phase <= 1) {
                            GameScreen.combatAlert = 0;
                        }
                        if (lastActor.state != 39 && lastActor.state != 38 && lastActor.state != 40) {
                            if (lastActor.isOnFacingSide(GameScreen.playerActor)) {
                                lastActor.setState(8);
                                lastActor.health -= strikeDamage[GameScreen.difficulty];
                            } else {
                                lastActor.health = 0;
                            }
                            if (lastActor.health <= 0) {
                                lastActor.setState(25);
                            }
                        } else {
                            lastActor.setState(30);
                            lastActor.linkActor(null);
                        }
                    } else if (lastActor.kind == 6 && lastActor.state != 6 && lastActor.state != 12
                            || lastActor.kind == 21 && lastActor.state != 17
                            || lastActor.kind == 19 && lastActor.state != 5) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        if (lastActor.kind == 6) {
                            lastActor.setState(5);
                        } else if (lastActor.kind == 21) {
                            lastActor.health -= strikeDamage[GameScreen.difficulty];
                            if (lastActor.health < 0) {
                                lastActor.setState(17);
                            } else {
                                lastActor.setState(10);
                            }
                        } else if (lastActor.kind == 19) {
                            lastActor.health -= heavyStrikeDamage[GameScreen.difficulty];
                            if (lastActor.state >= 6 && lastActor.state <= 12) {
                                lastActor.setState(17);
                            } else {
                                lastActor.setState(3);
                            }
                        }
                    } else if (lastActor.kind == 4 && lastActor.state == 55) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        lastActor.setState(56);
                    } else if (lastActor.kind == 4 && (lastActor.state == 39 || lastActor.state == 40)) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        if (lastActor.state == 39) {
                            GameScreen.playMusicOnce(-1);
                            lastActor.setState(41);
                            if (lastActor.target != null) {
                                lastActor.target.setState(38);
                            }
                        }
                    } else if (lastActor.kind == 4 && lastActor.state == 10) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        lastActor.setState(11);
                        Actor linked;
                        if ((linked = GameScreen.findActorById(lastActor.targetIndex)) != null && linked.kind == 3) {
                            linked.setState(10);
                            Actor next = GameScreen.findActorById(linked.targetIndex);
                            linked.targetIndex = -1;
                            if (next != null && next.kind == 4) {
                                next.setState(9);
                                Actor last;
                                if ((last = GameScreen.findActorById(next.targetIndex)) != null && last.kind == 4) {
                                    GameScreen.playMusicOnce(-1);
                                    last.setState(5);
                                }
                            }
                        }
                    } else if (lastActor.kind == 10 && lastActor.state == 4) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        lastActor.setState(5);
                        lastActor.velY = 2560;
                        lastActor.accelY = 512;
                    } else if (lastActor.kind == 15 && lastActor.state == 2) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        lastActor.setState(3);
                    } else if (lastActor.kind == 3 && lastActor.state == 18) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        lastActor.setState(19);
                    } else if (lastActor.kind == 3 && lastActor.state == 32) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        lastActor.setState(33);
                        lastActor.velY = 2560;
                        lastActor.accelY = 512;
                    } else if (lastActor.kind == 3 && lastActor.state == 30) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        if (state == 12) {
                            lastActor.markTiles(lastActor.bounds, true);
                            lastActor.setState(36);
                        }
                    }
                    lastActor = null;
                } else {
                    nextX = aimToX;
                    nextY = aimToY;
                }
            }
            GameScreen.projectileActor.setState(1);
            GameScreen.projectileActor.flags |= 0x80;
        }
        posX = nextX >> 8;
        posY = nextY >> 8;
        velY = 0;
        velX = 0;
    }

    private boolean attackNearby() {
        boolean hit = false;
        for (int j = 0; j < GameScreen.actorCount; j++) {
            Actor m = GameScreen.actors[j];
            if (m == null) continue;
            if (m.bounds == null) continue;
            if (altBounds == null) continue;
            if (!rectsOverlap(m.bounds, altBounds)) continue;
            if (m.kind == 4) {
                hit = true;
                if (m.state == 32) {
                    m.setState(33);
                } else if (m.state == 33) {
                    m.setState(34);
                } else if (m.state == 34) {
                    m.setState(35);
                    Actor s;
                    if (m.targetIndex != -1 && (s = GameScreen.findActorById(m.targetIndex)) != null && s.kind == 22) {
                        if (s.targetIndex == 10) GameScreen.cameraMinX = 0;
                        if (s.targetIndex == 11) GameScreen.cameraMaxX = 0;
                        if (s.targetIndex == 12) GameScreen.cameraMinY = 0;
                        if (s.targetIndex == 13) GameScreen.cameraMaxY = 0;
                        GameScreen.removeActor(s);
                    }
                } else if (m.state == 30) {
                    m.setState(31);
                } else if (m.state == 68) {
                    m.setState(69);
                } else {
                    hit = false;
                }
            }
            if (m.kind == 15 && m.state == 2) {
                m.setState(3);
                hit = true;
            }
            if (m.kind == 3) {
                if (m.state == 30) {
                    m.computeBounds();
                    m.markTiles(m.bounds, true);
                    m.setState(31);
                    hit = true;
                }
                if (m.state == 18) {
                    m.setState(19);
                    hit = true;
                }
            }
            if (m.kind == 9) {
                if (m.state != 0 && m.state != 53 && m.state != 66 && m.state != 67 && m.state != 35 && m.state != 71) {
                    if (m.maxHealth == 1) {
                        m.setState(35);
                        m.targetIndex = 20;
                    } else {
                        if (m.state != 38 && m.state != 39 && m.state != 40 && m.state != 42 && m.state != 30) {
                            m.setState(71);
                        } else {
                            m.setState(42);
                            m.linkActor(null);
                        }
                    }
                    hit = true;
                    m.health = 0;
                }
            }
            if (m.kind == 6 && m.state != 11 && m.state != 12 && m.state != 6) {
                m.setState(11);
                hit = true;
            }
            if (state == 16 && ((m.kind == 16 && ((m.variant == 0 && m.state != 16) || (m.variant == 1 && m.state != 27))) || (m.kind == 21 && m.state != 17) || (m.kind == 19 && m.state != 5) || (m.kind == 18 && m.state != 11))) {
                m.health -= strikeDamage[GameScreen.difficulty];
                if (m.health > 0) {
                    if (m.kind == 16) {
                        if (m.variant == 0) {
                            m.setState(3);
                        } else {
                            if (m.maxHealth - m.health > strikeDamage[GameScreen.difficulty] << 2) {
                                m.facingLeft = !m.facingLeft;
                                m.setState(25);
                            } else {
                                if (m.state != 25) m.setState(26);
                            }
                        }
                    } else if (m.kind == 21) {
                        m.setState(10);
                    } else if (m.kind == 19) {
                        if (m.state >= 6 && m.state <= 12) {
                            m.setState(17);
                        } else {
                            m.setState(3);
                        }
                    } else if (m.kind == 18) {
                        m.setState(3);
                    }
                } else {
                    if (m.kind == 16) {
                        if (m.variant == 0) {
                            m.setState(16);
                        } else {
                            m.setState(27);
                        }
                    } else if (m.kind == 21) {
                        m.setState(17);
                    } else if (m.kind == 19) {
                        if (m.state >= 6 && m.state <= 12) {
                            m.setState(17);
                        } else {
                            m.setState(3);
                        }
                    } else if (m.kind == 18) {
                        m.setState(10);
                    }
                }
                GameScreen.playMusicOnce(16);
                hit = true;
            }
        }
        return hit;
    }

    public static final void addFlags(int f) {
        itemMask |= f;
    }
}
