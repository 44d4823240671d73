import javax.microedition.lcdui.Graphics;

public final class Actor {
    public int fixedX, fixedY, flags;
    public int frameIndex = -1;
    public int state = -1;
    public int phase2, health2, elapsed;
    public int[] bounds, altBounds, lastBox;
    public boolean active;
    public Sprite sprite;
    public Actor child, target;
    public int velX, velY, accelX, accelY, posX, posY;
    public int accelX2 = 0;
    public int accelY2 = 0;
    public boolean flagged = false;
    public int animFrame;
    public int distance = 10;
    public int mass = 1;
    public boolean facingLeft;
    public int score, kind, animFrame2, phase, contact, health, timer, angle, angleStep, variant, targetIndex, maxHealth, entered;
    private int groundTileA;
    private int gateIndex;

    public static boolean drawOnly;
    private static int[] scratchBox = new int[4];
    public static int[] cooldowns;
    public static Actor firstActor, spawned, activeHost;
    static final int[] hitCosts = {
        5, 8, 10
    };
    public static boolean cheatMode;
    public static final int[] frameTable = {
        0, 1, 2, 3, 4, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, -1, -1,
        -1, -1
    };
    public static Graphics canvas;
    private int fireCount = 0;
    public static int attackState;
    private static int grabY;
    public static int anchorX;
    public static int anchorY;
    public static int drawX;
    public static int drawY;
    public static int effectW;
    public static int effectH;
    public static Actor lastActor = null;
    static Actor[] actorPool = new Actor[32];
    public static int aimAngle = 90;
    public static int bonus;
    public static boolean bonusActive;
    public static int counter;
    public static boolean debugMode = false, ballMode = false;
    public static final int[] chaseSpeeds = {
        300, 400, 500
    },
            attackRanges = {
        150, 200, 250
    },
            fireRateTable = {
        100, 140, 200
    },
            cooldownTimes = {
        80, 60, 40
    },
            countValues = {
        20, 30, 30
    },
            counterChance = {
        10, 20, 30
    };
    private int damageRadius = 10;
    public static int coinsLeft;

    private boolean tryAttackPlayer() {
        int dx = GameScreen.playerActor.posX - this.posX;
        int dy = GameScreen.playerActor.posY - this.posY;
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        int n = -1;
        if (debugMode && ballMode) {
            return false;
        }
        if (GameScreen.playerActor.state != 5 && GameScreen.playerActor.state != 149 && GameScreen.playerActor.state != 6) {
            if (GameScreen.isPressed(65568)
                    && absDx < 33
                    && absDy < 13) {

                if (isFacingEachOther(GameScreen.playerActor, this)) {
                    this.child = null;
                    n = 25;
                    GameScreen.playerActor.handleEvent(
                            6,
                            53,
                            dx < 0 ? this.posX - 13 : this.posX + 13,
                            this);
                } else if (GameScreen.playerActor.isOnFacingSide(this)) {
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
                && !this.hasClearLine(GameScreen.playerActor)
                && GameScreen.playerActor.state != 5;
    }

    private boolean inReachOf(Actor other) {
        int dx = 0;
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

        return this.overlapsArea(other, dx, top, right, bottom);
    }

    // Walks the tile line between both centres; true as soon as a tile of type 12 or higher lies on it.
    private boolean hasClearLine(Actor other) {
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
        firstActor = null;
        spawned = null;
        cooldowns = null;
        activeHost = null;
        lastActor = null;
        anchorX = 0;
        anchorY = 0;
        attackState = 0;
        debugMode = false;
        ballMode = false;
        GameScreen.playerActor = null;
        GameScreen.reserveActor = null;
        GameScreen.partnerActor = null;
        GameScreen.previewActor = null;

        for (int index = 0; index < 32; ++index) {
            actorPool[index] = null;
        }

        counter = 0;
    }

    public Actor(short[] def) {
        score = def[1];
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
                animFrame2 = 101;
                cooldowns = new int[2];
                cooldowns[1] = GameScreen.timeLimitA;
                phase = 2;
                health = 3;
                break;
            case 1:
                animFrame2 = 101;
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
                animFrame2 = 300;
                flags |= 128;
                break;
            case 3:
                if (def[5] == 26) {
                    animFrame2 = 102;
                } else {
                    animFrame2 = 1;
                }

                if (def[5] == 17) {
                    angle = posX - def[7];
                    angleStep = posX + def[8];
                } else {
                    angle = def[7];
                    variant = def[8];
                }

                if (def[5] == 0 || def[5] == 15 || def[5] == 32) {
                    animFrame2 = 2;
                }

                mass = 2;
                targetIndex = def[9];
                groundTileA = def[10];
                break;
            case 4:
                animFrame2 = 0;
                if (def[5] == 10 || def[5] == 19) {
                    animFrame2 = 20;
                }

                angle = def[4];
                variant = def[5];
                targetIndex = def[7];
                maxHealth = def[8];
                angleStep = def[9];
                gateIndex = def[10];
                mass = 2;
                break;
            case 5:
                animFrame2 = 300;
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
                animFrame2 = 100;
                break;
            case 7:
            default:
                break;
            case 8:
                animFrame2 = 0;
                targetIndex = def[11];
                groundTileA = def[12];
                gateIndex = def[13];
                entered = def[14];
                break;
            case 9:
                animFrame2 = 100;
                targetIndex = def[2];
                entered = 1;
                if (def[4] == 1) {
                    entered = 0;
                }

                health = chaseSpeeds[GameScreen.difficulty];
                angle = def[7];
                angleStep = def[8];
                groundTileA = def[9];
                gateIndex = def[10];
                maxHealth = def[11];
                break;
            case 10:
                animFrame2 = 0;
                targetIndex = def[7];
                variant = def[8];
                break;
            case 11:
                animFrame2 = 99;
                entered = 0;
                if (def[4] == 1) {
                    entered = 1;
                } else if (def[4] == 2) {
                    entered = 2;
                }

                damageRadius = def[7];
                break;
            case 12:
                animFrame2 = 302;
                angle = def[7];
                variant = def[8];
                break;
            case 13:
                animFrame2 = 200;
                if (def[5] == 1) {
                    flags |= 144;
                    GameScreen.previewActor = this;
                }
                break;
            case 14:
                animFrame2 = -1;
                break;
            case 15:
                if ((def[6] & 32) != 0) {
                    flags |= 160;
                }

                if (def[5] == 5) {
                    velX = 2048;
                }

                animFrame2 = 200;
                break;
            case 16:
                animFrame2 = 102;
                health = 900;
                variant = def[7];
                targetIndex = def[8];
                maxHealth = health;
                break;
            case 17:
                angle = def[7];
                angleStep = def[8];
                targetIndex = def[9];
                animFrame2 = 1;
                if ((def[5] != 28 && def[5] != 4 && def[5] != 18 || def[5] != 28)) {
                    break;
                }
                animFrame2 = 2;
                break;
            case 18:
                animFrame2 = 100;
                health = fireRateTable[GameScreen.difficulty];
                break;
            case 19:
                animFrame2 = 100;
                health = attackRanges[GameScreen.difficulty];
                break;
            case 20:
                animFrame2 = 301;
                break;
            case 21:
                animFrame2 = 102;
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
            if (cheatMode) {
                return;
            }

            posY += 16;
        }
    }

    public final void applyState(short[] def) {
        if (kind == 1 && def[5] == 3) {
            this.animFrame2 = 1;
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
                    this.animFrame2 += arg;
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
        if (this.fireCount >= 0) {
            this.fireCount = ticks;
        }

    }

    public final void resetPauseTimer() {
        this.fireCount = 0;
    }

    public final boolean updateAndDraw() {
        if (isNearPlayer()) {
            GameScreen.cameraX -= 0;
            GameScreen.cameraY -= 27;
            if (this.kind == 11) {
                this.draw2(canvas);
            } else {
                if (this.kind == 1) {
                    this.sprite.animIndex = this.variant;
                }

                if (this.kind == 9) {
                    this.sprite.animIndex = this.gateIndex;
                }

                if (this.kind == 7) {
                    if (this == GameScreen.playerActor.child && this.state == 20) {
                        this.sprite.animIndex = 1;
                    } else {
                        this.sprite.animIndex = 0;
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
                drawTrail(canvas, GameScreen.sprites[12], 2, drawX, drawY, effectW, effectH);
                GameScreen.sprites[12].paintFrame(canvas, 2, GameScreen.stateFrame % 4 >> 1, (effectW >> 8) - GameScreen.cameraX, (effectH >> 8) - GameScreen.cameraY, 0, 0, 0);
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

                drawTrail(canvas, GameScreen.sprites[10], (aim + 90 + 11) / 22 + 11, drawX, drawY, this.posX << 8, this.posY << 8);
            } else if (this.kind == 16 && (this.state == 5 || this.state == 6 || this.state == 7 || this.state == 9)) {
                this.computeBounds();
                drawTrail(canvas, GameScreen.sprites[12], 20, this.altBounds[0] + this.altBounds[2] << 7, this.altBounds[1] + this.altBounds[3] << 7, this.target.bounds[0] + this.target.bounds[2] << 7, this.target.bounds[1] + this.target.bounds[3] << 7);
            }

            GameScreen.cameraX += 0;
            GameScreen.cameraY += 27;
        }

        if (this.kind == 0 && this.state == 115) {
            this.phase2 = (aimAngle - 30 + 10) / 20;
            return true;
        } else {
            if (!GameScreen.transitionFlag || this.sprite == GameScreen.sprites[15]) {
                if (this.fireCount > 0) {
                    --this.fireCount;
                    if (this.fireCount == 0) {
                        --this.fireCount;
                    }
                } else {
                    this.advanceFrame();
                }
            }

            return true;
        }
    }

    public final void handleEvent(int eventType, int arg, int arg2, Actor other) {
        if (eventType == 4 && isHurtState(GameScreen.playerActor.state)) {
            eventType = 18;
            this.velX = 0;
        }

        switch (eventType) {
            case 4:
                if (GameScreen.playerActor.state == 6 || GameScreen.playerActor.state == 7 || GameScreen.playerActor.state == 54) {
                    return;
                }

                if (GameScreen.playerActor.state == 41 || GameScreen.playerActor.state == 42 || GameScreen.playerActor.state == 43) {
                    cooldowns[1] -= 2;
                }

                if (this.state != 12 && tryFire()) {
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

                if (tryFire() && other.kind == 21) {
                    ++cooldowns[1];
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
                tryFire();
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

                this.animFrame2 = 99;
                break;
            case 20:
            case 28:
                this.setState(47);
                if (tryFire() && other.kind == 21) {
                    ++cooldowns[1];
                }

                GameScreen.playerActor.health = 3;
                break;
            case 21:
                cooldowns[1] -= (this.posY - grabY) / 16 - 8;
                if (cooldowns[1] < 0) {
                    cooldowns[1] = 0;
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
        if (this.child != null) {
            this.child = null;
        }

        this.createChild(kind, spriteIndex, state, variant);
        this.child = spawned;
        spawned = null;
    }

    public final void createChild(int kind, int spriteIndex, int state, int variant) {
        spawned = new Actor();
        spawned.score = -1;
        spawned.distance = 0;
        spawned.kind = kind;
        spawned.sprite = GameScreen.getSprite(spriteIndex);
        spawned.setState(state);
        spawned.animFrame2 = variant;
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
                this.updateState3();
                break;
            case 4:
                this.updateState();
                break;
            case 5:
                this.checkPlayerContact();
                break;
            case 6:
                this.updateState2();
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
                this.updateBehavior2();
                break;
            case 11:
                this.updateSpinPhysics();
                break;
            case 12:
                this.checkOverlap();
                break;
            case 13:
                this.updateAi();
                break;
            case 14:
            default:
                break;
            case 15:
                this.updateEncounter();
                break;
            case 16:
                if (this.variant == 0) {
                    this.updateFlyingA();
                } else {
                    this.updateFlyingB();
                }
                break;
            case 17:
                this.updateMover();
                break;
            case 21:
                this.updateRespawn();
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

    private static boolean isLocked() {
        if (Actor.coinsLeft != 0) {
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

    private static boolean isHurtState(int state) {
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
}
