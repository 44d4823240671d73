// Actor: per-frame state update and the player's interaction with actors
// (standing on them, pushing, grabbing and riding). The remaining members of
// this class are declared in its other parts.
public final class Actor {
    public int id;
    public int typeParam;
    public int flags;
    public int lastState = -1;
    public int state = -1;
    public int animId;
    public int frame;
    public int frameCount;
    public int[] bounds;
    public int[] altBounds;
    public boolean active;
    public Actor child;
    public Actor target;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public int layer = 0;
    public int amount;
    public boolean facingLeft;
    /**
     * Type of actor
     */
    public int kind;
    public int behavior;
    public int phase;
    public int timer;
    public int angle;
    public int variant;
    public int targetIndex;
    public int entered;
    private int groundTileA;
    /**
     * Actor the player is currently standing on.
     */
    public static Actor firstActor;
    private static int attackTimer;
    private static int leftAngle;
    private static int rightAngle;
    public static boolean cheatMode;
    public static boolean blocked = false;
    public static Actor selectedActor = null;
    static Actor[] actorPool = new Actor[32];
    public static int aimAngle = 90;
    public static int messageIndex;
    public static final int[] RATE_TABLE = {80, 60, 40};
    public static final int[] STEP_TABLE = {20, 30, 30};

    /**
     * Handles the player pushing or pulling this actor.
     */
    private void handleAction() {
        int tileX;
        if (!GameScreen.isHeld(65568) || GameScreen.playerActor.target != this) {
            if (GameScreen.isHeld(16398) && GameScreen.playerActor.target == this) {
                this.setState(0);
                GameScreen.playerActor.linkActor((Actor) null);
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
                    if (leftAngle >= 12) {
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
                    if (rightAngle >= 12) {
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
                    GameScreen.playerActor.linkActor((Actor) null);
                    this.timer = 0;
                    GameScreen.playerActor.posX = GameScreen.playerActor.posX - this.posX > 0 ? this.bounds[2] : this.bounds[0];
                    firstActor = this;
                }
            }

        } else {
            this.setState(0);
            GameScreen.playerActor.linkActor((Actor) null);
            GameScreen.playerActor.setState(0);
            GameScreen.clearInput();
        }
    }

    /**
     * Per-frame update, dispatched on the current state.
     */
    private void updateByState() {
        switch (this.state) {
            case 0:
                this.child = null;
            case 23:
                {
                    if (GameScreen.playerActor.state == 54) {
                        GameScreen.playerActor.linkActor((Actor) null);
                        this.velX = 0;
                        return;
                    }

                    this.computeBounds();
                    this.velX = 0;
                    if (firstActor != this && this == GameScreen.playerActor.target) {
                        this.handleAction();
                    } else if (firstActor != this && Math.abs(GameScreen.playerActor.posX - this.posX) < 48 && GameScreen.playerActor.state != 54) {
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
                        } else if (firstActor == null && GameScreen.playerActor.posY < this.bounds[1] + this.bounds[3] >> 1 && rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                            if (!isHurtState(GameScreen.playerActor.state) && GameScreen.playerActor.state != 38) {
                                if (GameScreen.playerActor.state == 67) {
                                    GameScreen.playerActor.startBounce(1706);
                                } else if (GameScreen.playerActor.state == 68) {
                                    GameScreen.playerActor.posX += GameScreen.playerActor.facingLeft ? -8 : 8;
                                    GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                                    GameScreen.playerActor.setState(0);
                                }
                            } else if (GameScreen.playerActor.velY > 0 && GameScreen.playerActor.posX > this.bounds[0] && GameScreen.playerActor.posX < this.bounds[2]) {
                                // the player lands on top of this actor
                                firstActor = this;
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
                                    Actor player = GameScreen.playerActor;
                                    GameScreen.playerActor.accelX = 0;
                                    player.velX = 0;
                                } else if (GameScreen.playerActor.posX > this.posX && GameScreen.playerActor.velX < 0) {
                                    GameScreen.playerActor.posX = this.posX + (GameScreen.playerActor.bounds[2] - GameScreen.playerActor.bounds[0]) / 2 + (this.bounds[2] - this.bounds[0]) / 2;
                                    Actor player = GameScreen.playerActor;
                                    GameScreen.playerActor.accelX = 0;
                                    player.velX = 0;
                                }

                                GameScreen.playerActor.startBounce(1706);
                            }
                        }
                    } else if (firstActor == this && (GameScreen.playerActor.state < 163 || GameScreen.playerActor.state > 165) && !rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                        firstActor = null;
                    }

                    if (this.target == null && this.groundTileA != -1) {
                        this.target = GameScreen.findActorById(this.groundTileA);
                    }

                    // nothing below holds this actor up: start falling
                    if ((this.target == null || this.target.kind != 4) && !this.isOverEdge()) {
                        this.setState(10);
                        this.variant = this.posY;
                        this.velX = 0;
                        this.velY = 2560;
                        if (GameScreen.playerActor.state == 84 || GameScreen.playerActor.state == 85 || GameScreen.playerActor.state == 35 || GameScreen.playerActor.state == 83) {
                            GameScreen.playerActor.linkActor((Actor) null);
                            GameScreen.playerActor.setState(0);
                            GameScreen.clearInput();
                            return;
                        }
                    }
                    break;
                }
            case 1:
                if (this.animId == 1 && this.frame == 0) {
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
                        Actor player = GameScreen.playerActor;
                        this.velY = 0;
                        player.velX = 0;
                        GameScreen.playerActor.linkActor(this);
                        GameScreen.playerActor.setState(97);
                    }

                    if (GameScreen.playerActor.target == this && GameScreen.playerActor.state != 54) {
                        GameScreen.playerActor.releaseRider();
                        return;
                    }
                    break;
                }
            case 3:
            case 21:
                {
                    this.computeBounds();
                    if (GameScreen.playerActor.target == this && GameScreen.playerActor.state != 54) {
                        GameScreen.playerActor.releaseRider();
                    }

                    if (this.isAnimationDone()) {
                        this.setState(2);
                        return;
                    }
                    break;
                }
            case 4:
                {
                    int playerMidY;
                    if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds) && GameScreen.playerActor.velY >= 0 && (playerMidY = GameScreen.playerActor.bounds[1] + GameScreen.playerActor.bounds[3] >> 1) < this.bounds[1]) {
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
                if (firstActor == this) {
                    firstActor = null;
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

                if (this.isOverEdge()) {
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
                        GameScreen.playerActor.linkActor((Actor) null);
                        return;
                    }

                    this.computeBounds();
                    if (GameScreen.playerActor.target == null && GameScreen.toggleFlag <= 0) {
                        if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                            if (!isHurtState(GameScreen.playerActor.state) && (!GameScreen.isHeld(16388) || !isIdleState(GameScreen.playerActor.state))) {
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
                            GameScreen.playerActor.linkActor((Actor) null);
                            return;
                        }
                        if (rectsOverlap(GameScreen.playerActor.bounds, this.bounds)) {
                            if (!isHurtState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.posX = this.posX;
                            }
                            if (GameScreen.isHeld(16388) && attackTimer != 22) {
                                GameScreen.playerActor.velX = 0;
                                if (attackTimer >= 12) {
                                    GameScreen.playerActor.linkActor((Actor) null);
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
                                if (cheatMode) {
                                    GameScreen.playerActor.linkActor((Actor) null);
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
                                Actor player = GameScreen.playerActor;
                                this.facingLeft = true;
                                player.facingLeft = true;
                                this.setState(22);
                                GameScreen.playerActor.setState(58);
                                return;
                            }
                            if (GameScreen.isHeld(8256) && this.hasClearSpace(false)) {
                                this.velX = 1024;
                                GameScreen.playerActor.velX = this.velX;
                                Actor player = GameScreen.playerActor;
                                this.facingLeft = false;
                                player.facingLeft = false;
                                this.setState(22);
                                GameScreen.playerActor.setState(58);
                                return;
                            }
                            if (GameScreen.isHeld(2) && attackTimer != 22 && !isHurtState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.facingLeft = true;
                                GameScreen.playerActor.setState(24);
                                return;
                            }
                            if (GameScreen.isHeld(8) && attackTimer != 22 && !isHurtState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.facingLeft = false;
                                GameScreen.playerActor.setState(24);
                                return;
                            }
                            if (!isHurtState(GameScreen.playerActor.state)) {
                                GameScreen.playerActor.setState(57);
                                GameScreen.playerActor.velX = 0;
                                GameScreen.playerActor.velY = 0;
                                GameScreen.playerActor.posX = this.posX;
                                return;
                            }
                            break;
                        }
                        GameScreen.playerActor.linkActor((Actor) null);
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
                        Actor player = GameScreen.playerActor;
                        GameScreen.playerActor.velY = 0;
                        player.velX = 0;
                        GameScreen.playerActor.setState(111);
                        return;
                    }
                    break;
                }
            case 18:
                if (isLocked() && rectsOverlap(GameScreen.playerActor.altBounds, this.bounds)) {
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
                    if (this.animId == 2 && this.targetIndex != -1 && (linked = GameScreen.findActorById(this.targetIndex)) != null) {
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
                    GameScreen.playerActor.linkActor((Actor) null);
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
                            if (GameScreen.drawQueue[index] != null && GameScreen.drawQueue[index].kind == 3
                                    && (GameScreen.drawQueue[index].state == 0 || GameScreen.drawQueue[index].state == 23 || GameScreen.drawQueue[index].state == 37 || GameScreen.drawQueue[index].state == 38)
                                    && rectsOverlap(this.bounds, GameScreen.drawQueue[index].bounds)) {
                                if (GameScreen.isFlagSet(2)) {
                                    GameScreen.clearFlag(2);
                                    GameScreen.playMusicOnce(-1);
                                }
                                GameScreen.drawQueue[index].flags |= 0x10;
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
                    if (GameScreen.isHeld(33024) && GameScreen.playerActor.target != this && cheatMode) {
                        if (this.child != null) {
                            this.releaseChild();
                        }
                        GameScreen.playerActor.setState(143);
                        GameScreen.playerActor.linkActor(this);
                        GameScreen.playerActor.posX = this.posX;
                        this.behavior = 1;
                        return;
                    }
                    if (this.child == null) {
                        this.createChild(12, 11, 6, 302);
                    }
                    this.child.flags &= ~0x80;
                    this.child.posY = this.bounds[3] + 20;
                    this.child.posX = this.posX;
                    this.child.facingLeft = false;
                    return;
                }
                if (GameScreen.playerActor.target == this) {
                    GameScreen.playerActor.linkActor((Actor) null);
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
                        GameScreen.playerActor.clearTarget();
                        Actor player = GameScreen.playerActor;
                        GameScreen.playerActor.target.velX = 0;
                        player.velX = 0;
                        GameScreen.playerActor.linkActor((Actor) null);
                        return;
                    }
                    for (int index = 0; index < GameScreen.drawCount; index++) {
                        if (GameScreen.drawQueue[index].kind == 3 && (GameScreen.drawQueue[index].state == 0 || GameScreen.drawQueue[index].state == 23) && rectsOverlap(GameScreen.drawQueue[index].bounds, this.bounds)
                                && GameScreen.drawQueue[index].velX * (this.posX - GameScreen.drawQueue[index].posX) > 0) {
                            GameScreen.drawQueue[index].setState(0);
                            GameScreen.drawQueue[index].velX = 0;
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
                this.behavior = 101;
                if (!this.isOverEdge()) {
                    this.setState(38);
                    return;
                }
                break;
            case 38:
                this.behavior = 101;
                if (this.isOverEdge()) {
                    this.setState(37);
                    this.computeBounds();
                    this.markTiles(this.bounds, false);
                    this.posY = this.bounds[3] / 16 * 16 + 1;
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
}
