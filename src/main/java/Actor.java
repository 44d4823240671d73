import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int fixedX;
    public int fixedY;
    public int flags;
    public int frameIndex = -1;
    public int triggerId = -1;
    public int state = -1;
    public int phase2;
    public int health2;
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
    public int accelX2;
    public int accelY2;
    public boolean flagged;
    public int animFrame;
    public int distance = 10;
    public int mass = 1;
    public boolean facingLeft;
    public int score;
    public int kind;
    public int animFrame2;
    public int phase;
    public int contact;
    public int health;
    private boolean charging = false;
    public int timer;
    private int cooldownLeft;
    public int angle;
    public int angleStep;
    public int variant;
    public int targetIndex;
    public int maxHealth;
    public int entered;
    private int angleLeft;
    private int angleRight;
    public static boolean frozen;
    private static int[] scratchBox = new int[4];
    public static int[] cooldowns;
    public static Actor firstActor;
    public static Actor spawned;
    public static Actor activeHost;
    static final int[] hitCosts = {5, 8, 10};
    static final int[] animFrames = {74, 75, 76, 65568, 65568};
    private static int centerX;
    private static int centerY;
    private static int attackTimer;
    private static int tileAhead;
    private static int tileBehindBelow;
    private static int terrainType;
    private static int prevTerrainType;
    private static int leftAngle;
    private static int rightAngle;
    private static int leftCount;
    private static int rightCount;
    private static int leftWallRows;
    private static int rightWallRows;
    public static boolean cheatMode;
    private static boolean ledgeSnap;
    private static boolean hitLeftWall;
    private static boolean hitRightWall;
    private static boolean needsRealign;
    private static boolean onSolid;
    public static final int[] frameTable = {0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, -1, -1,
            -1, -1};
    public static Graphics canvas;
    private int fireCount = 0;
    public static int attackState;
    private static int grabY;
    private static int resetCounter;
    private static int bonusCounter;
    private static boolean canJump;
    private static boolean canAct;
    private static boolean leftHeld;
    private static boolean rightHeld;
    private static boolean canSteer;
    private static boolean downHeld;
    private static boolean actionHeld;
    private static boolean pauseHeld;
    private static boolean menuHeld;
    public static int frameCounter;
    public static boolean blocked = false;
    public static int direction;
    public static int anchorX;
    public static int anchorY;
    public static int bombs;
    public static int bossRef;
    public static int effectW;
    public static int effectH;
    public static Actor lastActor = null;
    static Actor[] actorPool = new Actor[32];
    public static int aimAngle = 90;
    public static int bonus;
    public static boolean bonusActive;
    private int crouchTimer;
    public static int counter;
    private static boolean firstRun = true;
    public static boolean debugMode = false;
    public static boolean ballMode = false;
    public static final int[] chaseSpeeds = {300, 400, 500};
    public static final int[] attackRanges = {150, 200, 250};
    public static final int[] fireRateTable = {100, 140, 200};
    public static final int[] costTable = {50, 40, 30};
    public static final int[] cooldownTimes = {80, 60, 40};
    public static final int[] countValues = {20, 30, 30};
    public static final int[] counterChance = {10, 20, 30};
    static final int[] damageValues = {40, 30, 20};
    private boolean blocked2 = false;
    private Actor heldActor = null;
    private int lanesUsed = 1;
    private int damageRadius = 10;
    private int angularVelocity = 0;
    private int heading = 0;
    public static final int[] durations = {15, 10, 5};
    public static final int[] durationsAlt = {15, 10, 5};
    public static int coinsLeft;
    public static int credits;
    public static int durationB;
    public static int abilityMask;
    public static int highScore;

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
                grabY = posY;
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
                frameIndex = state;
            }
            state = newState;
            phase2 = 0;
            health2 = 0;
            elapsed = 0;
            flags &= ~0x40;
            active = true;
        }
    }

    final boolean isAnimationDone() {
        if (phase2 != sprite.getFrameCount(state) - 1) {
            return false;
        }
        int frames;
        if ((frames = sprite.getFrameDuration(state, phase2)) != 0 && health2 != frames - 1) {
            return false;
        }
        return true;
    }

    final void draw(int scaleX, int scaleY) {
        if (sprite == null) {
            return;
        }
        if (health2 >= 0) {
            sprite.drawAnimFrame(canvas, state, phase2, posX, posY, flags, scaleX, scaleY);
            return;
        }
        if (state >= 0) {
            sprite.drawAnim(canvas, state, posX, posY, flags);
            return;
        }
        if (phase2 >= 0) {
            sprite.drawFrame(canvas, phase2, posX, posY, flags, scaleX, scaleY);
        }
    }

    final void advanceFrame() {
        if ((flags & 0x40) == 0 && sprite != null && health2 >= 0) {
            int frames;
            if ((frames = sprite.getFrameDuration(state, phase2)) == 0) {
                return;
            }
            health2++;
            elapsed++;
            if (frames > health2) {
                return;
            }
            health2 = 0;
            phase2++;
            if (phase2 >= sprite.getFrameCount(state)) {
                phase2 = 0;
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
                if (health2 >= 0) {
                    sprite.getAnimFrameRect(bounds, state, phase2, 0, flags, 0, 0);
                } else if (state >= 0) {
                    sprite.getAnimRect(bounds, state, flags);
                } else if (phase2 >= 0) {
                    sprite.getFrameRect(bounds, phase2, 0, flags, 0, 0);
                }
                if (health2 >= 0) {
                    sprite.getAnimFrameRect(altBounds, state, phase2, 1, flags, 0, 0);
                } else {
                    sprite.getFrameRect(altBounds, state, 1, flags, 0, 0);
                }
                if (kind == 11) {
                    lastBox[0] = -damageRadius * 8;
                    lastBox[1] = 0;
                    lastBox[2] = damageRadius * 8;
                    lastBox[3] = damageRadius * 8;
                } else if (health2 >= 0) {
                    for (int idx = 0; idx < 4; idx++) {
                        lastBox[idx] = bounds[idx];
                    }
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
        if (distance <= mass) {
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

    public static final boolean tryFire() {
        if (attackState == 0 && !frozen) {
            attackState = 3;
            if (cooldowns[1] > 0) {
                cooldowns[1] -= hitCosts[GameScreen.difficulty];
                GameScreen.addStat(3);
            }
            GameScreen.redrawNeeded = true;
            return true;
        }
        return false;
    }

    private void checkTrapTrigger() {
        if (triggerId != -1) {
            return;
        }
        if (checkTriggerTable(animFrames)) {
            return;
        }
    }

    // The first half of the table holds states, the second half the keys that trigger them.
    private boolean checkTriggerTable(int[] ids) {
        int count = 0;
        int half = (ids.length + 1) / 2;
        for (int idx = 0; idx < half - 1; idx++) {
            if (state == ids[idx] && GameScreen.isPressed(ids[idx + half])) {
                triggerId = ids[idx + 1];
                return true;
            }
        }
        return false;
    }

    private void clampPlayerPosition() {
        Object ignored = null;
        int[] box;
        if (kind == 10 && state == 3 || kind == 17 && state == 20) {
            box = altBounds;
        } else {
            box = bounds;
        }
        if (rectsOverlap(GameScreen.playerActor.bounds, box) && GameScreen.playerActor.state <= 47) {
            if (GameScreen.playerActor.posX <= posX && (GameScreen.playerActor.velX > 0 || GameScreen.playerActor.state == 12 && GameScreen.playerActor.velX <= 0)) {
                GameScreen.playerActor.posX = posX - (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 - (box[2] - box[0]) / 2;
                Actor player = GameScreen.playerActor;
                GameScreen.playerActor.accelX = 0;
                player.velX = 0;
                return;
            }
            if (GameScreen.playerActor.posX > posX && (GameScreen.playerActor.velX < 0 || GameScreen.playerActor.state == 12 && GameScreen.playerActor.velX >= 0)) {
                GameScreen.playerActor.posX = posX + (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 + (box[2] - box[0]) / 2;
                Actor player = GameScreen.playerActor;
                GameScreen.playerActor.accelX = 0;
                player.velX = 0;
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
        if ((tile = GameScreen.getTile(tileX, row)) >= 19 && frameIndex != 66 && GameScreen.getTile(tileX, row - 1) <= 0 && GameScreen.getTile(tileX2, row) <= 0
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
        if (velX > 0 && leftCount == 19 && terrainType == 0) {
            facingLeft = true;
            posX = posX / 16 * 16;
        } else if (velX < 0 && rightCount == 19 && terrainType == 0) {
            facingLeft = false;
            posX = posX / 16 * 16 + 16;
        } else {
            if (velX != 0 || terrainType != 19 || !GameScreen.isHeld(33024)) {
                return false;
            }
            if (leftCount == 0) {
                facingLeft = false;
            }
            if (rightCount == 0) {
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
        cheatMode = false;
        onSolid = velY != 0;
        int tileX;
        attackTimer = GameScreen.getTile(tileX = posX / 16, footTop / 16);
        tileAhead = GameScreen.getTile(tileX, footTop / 16 + 1);
        terrainType = GameScreen.getTile(tileX, footBottom / 16);
        tileBehindBelow = GameScreen.getTile(tileX, footBottom / 16 - 1);
        prevTerrainType = GameScreen.getTile(tileX, footBottom / 16 + 1);
        leftCount = GameScreen.getTile(tileX - 1, footBottom / 16);
        rightCount = GameScreen.getTile(tileX + 1, footBottom / 16);
        if (terrainType >= 10) {
            result = footBottom % 16;
            if (attackTimer >= 12 && tileAhead >= 12) {
                onSolid = false;
            } else if (tileBehindBelow >= 10) {
                result += 16;
                prevTerrainType = terrainType;
                terrainType = tileBehindBelow;
                needsRealign = false;
            }
            if (terrainType != 18) {
                cheatMode = true;
            }
            if (terrainType >= 14 && terrainType <= 17 || terrainType >= 24 && terrainType <= 27) {
                int offset = posX % 16 >> 1;
                if (terrainType != 14 && terrainType != 24) {
                    if (terrainType != 15 && terrainType != 25) {
                        if (terrainType != 16 && terrainType != 26) {
                            if (terrainType == 17 || terrainType == 27) {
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
                if (terrainType >= 24 && terrainType <= 27 || terrainType >= 14 && terrainType <= 17 && GameScreen.playerActor.state == 29) {
                    result -= 5;
                }
                needsRealign = false;
                onSolid = true;
            } else if (terrainType == 12) {
                result -= posX % 16;
                needsRealign = false;
            } else if (terrainType == 13) {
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
        leftAngle = 0;
        rightAngle = 0;
        if (realign) {
            if (onSolid) {
                if (terrainType >= 10) {
                    posY -= slopeOffset;
                } else if (attackTimer >= 12 && attackTimer != 23) {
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
            if ((leftTile = GameScreen.getTile(leftEdge / 16, row)) > leftAngle) {
                leftAngle = leftTile;
                if (leftAngle >= 18) {
                    if (leftBelow >= 18) {
                        leftWallRows = bottom / 16 - (top / 16 - 1) + 1;
                    } else {
                        leftWallRows = bottom / 16 - row + 1;
                    }
                    hitLeftWall = true;
                }
            }
            int rightTile;
            if ((rightTile = GameScreen.getTile(rightEdge / 16, row)) > rightAngle) {
                rightAngle = rightTile;
                if (rightAngle >= 18) {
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

    private boolean hasGroundAhead() {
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

    private boolean onEdgePlatform() {
        if (cheatMode) {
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
            if (contact != 0 && hasClearLine(GameScreen.playerActor)) {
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
        if (!hasClearLine(other) && (!debugMode || !ballMode) && GameScreen.playerActor.state != 5 && GameScreen.playerActor.state != 149 && GameScreen.playerActor.state != 6 && isNearPlayer()) {
            int dist = Math.abs(posX - other.posX);
            if ((inReachOf(other) && dist < 133 || rectsOverlap(other.bounds, bounds)) && phase == 0) {
                if (!isOnFacingSide(GameScreen.playerActor)) {
                    facingLeft = !facingLeft;
                }
                if (ballMode) {
                    debugMode = false;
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
        if (GameScreen.playerActor.altBounds[0] != GameScreen.playerActor.altBounds[2] && rectsOverlap(bounds, GameScreen.playerActor.altBounds) && isLocked()) {
            GameScreen.playerActor.handleEvent(17, 0, 0, this);
            if (state != 19) {
                setState(19);
            }
        }
        return false;
    }

    private boolean resolvePlayerHit() {
        if (!isLocked()) {
            return false;
        }
        if (GameScreen.playerActor.altBounds[0] != GameScreen.playerActor.altBounds[2] && rectsOverlap(bounds, GameScreen.playerActor.altBounds)) {
            if (GameScreen.playerActor.state == 76) {
                health -= cooldownTimes[GameScreen.difficulty];
            } else {
                health -= costTable[GameScreen.difficulty];
            }
            if (health > 0) {
                child = null;
                if (kind == 9) {
                    if (health <= chaseSpeeds[GameScreen.difficulty] >> 1) {
                        flagged = true;
                        if (GameScreen.randomRange(0, 100) < countValues[GameScreen.difficulty]) {
                            health += costTable[GameScreen.difficulty];
                            setState(20);
                        } else {
                            setState(8);
                            GameScreen.playMusicOnce(16);
                        }
                    } else if (GameScreen.randomRange(0, 100) < counterChance[GameScreen.difficulty]) {
                        health += costTable[GameScreen.difficulty];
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
                        if (maxHealth - health > costTable[GameScreen.difficulty] * 4 || health < 90) {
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
                    } else if (maxHealth - health > costTable[GameScreen.difficulty] * 4) {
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
            if (GameScreen.playerActor.state == 76) {
                GameScreen.playerActor.setPauseTimer(3);
            } else if (GameScreen.playerActor.state == 75) {
                GameScreen.playerActor.setPauseTimer(3);
            } else {
                GameScreen.playerActor.setPauseTimer(2);
            }
            return true;
        }
        return false;
    }
}
