import javax.microedition.lcdui.Graphics;

public final class Actor {

    public int posX;
    public int posY;
    public boolean facingLeft;
    public int state = -1;
    public int phase;
    public boolean flagged = false;
    public int mass = 1;
    public int timer;
    public int health;
    public int maxHealth;
    public int velX;
    public int velY;
    public int kind;
    public Actor target;
    public int accelY;
    public int accelX;
    public int phase2;
    public int elapsed;
    public int targetIndex;
    public static boolean skipHint;
    public static Actor firstActor;
    public static Actor activeHost;
    public static boolean blocked = false;
    public Actor child;
    public int health2;
    public int frameIndex1 = -1;
    public int animFrame2;
    public int flags;
    public int[] bounds;
    public int[] altBounds;
    public int[] hitBox;
    public boolean active;
    public Sprite sprite;
    public int fixedX;
    public int fixedY;
    public int score;
    public int value;

    public static int aimAngle = 90;
    public static Actor lastActor = null;
    /** Swing angle and angular velocity (fixed-point). */
    private int heading = 0;
    private int angularVelocity = 0;

    private int lanesUsed = 1;

    private void resetMovement() {
        facingLeft = (terrainType == 26) || (terrainType == 27)
                || (terrainType == 13) || (terrainType == 16)
                || (terrainType == 17);
        setState(29);
        child = null;
        velX = facingLeft ? -2048 : 2048;
        if (terrainType <= 13) {
            velY = 1024;
        } else {
            velY = 512;
        }
        accelY = 0;
    }

    private static int attackTimer;
    private static int terrainType;
    private static int prevTerrainType;
    private static int leftAngle;
    private static int rightAngle;
    private static int leftCount;
    private static int rightCount;
    public static boolean cheatMode;
    private static boolean hitLeftWall;
    private static boolean hitRightWall;
    private static int grabY;
    private static int bonusCounter;

    public static int direction;
    public static int anchorX;
    public static int anchorY;
    public static int bombs;
    public static int bossRef;
    public static int effectW;
    public static int effectH;
    static Actor[] actorPool = new Actor[32];
    private static boolean canJump;
    private static boolean canAct;
    private static boolean canSteer;

    public static int counter;
    public static final int[] distanceTable = {80, 60, 40};
    public static final int[] delayTable = {20, 30, 30};
    private Actor heldActor = null;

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
            dist = Screen.approxHypot(targetX - anchorX, targetY - anchorY);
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
                    dist = Screen.approxHypot(targetX - px, targetY - py);
                    lanesUsed = (dist / 1706) + 4;
                    return;
                }
                if (lastActor.kind == 17 && (target == null || target.state != 7)) {
                    if (!accumulateCharge(65568) && state != 124) {
                        if (counter <= 0) {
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
                        if (counter <= 0) {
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
            dist = Screen.approxHypot(anchorX - px, anchorY - py);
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
            angularVelocity -= (Screen.cosAngle(heading >> 8) << 1);
            int prevDir = direction;
            direction = heading > 0 ? 1 : -1;
            if (prevDir != direction) {
                angularVelocity -= angularVelocity >> 3;
            }
            Screen.playerActor.facingLeft = angularVelocity < 0;
        }

        if (Screen.isPressedRecently(4112)) {
            facingLeft = true;
        } else if (Screen.isPressedRecently(8256)) {
            facingLeft = false;
        } else {
            if (Screen.isHeld(2)) {
                facingLeft = true;
                setState(47);
                velX = facingLeft ? -1536 : 1536;
                velY = -1706;
                anchorX = 0;
                anchorY = 0;
                lastActor = null;
                return;
            }
            if (Screen.isHeld(8)) {
                facingLeft = false;
                setState(47);
                velX = facingLeft ? -1536 : 1536;
                velY = -1706;
                anchorX = 0;
                anchorY = 0;
                lastActor = null;
                return;
            }

            if (Screen.isHeld(8256)) {
                if (heading <= 0 && angularVelocity >= 0) {
                    if (heading <= 0 && heading > -1280) {
                        heading = -1280;
                    } else {
                        heading += 512;
                    }
                    angularVelocity += (20480 + heading) / 80;
                }
                setState(126);
            } else if (Screen.isHeld(4112)) {
                if (heading >= 0 && angularVelocity <= 0) {
                    if (heading >= 0 && heading < 1280) {
                        heading = 1280;
                    } else {
                        heading -= 512;
                    }
                    angularVelocity -= (20480 - heading) / 80;
                }
                setState(126);
            } else if (Screen.isHeld(16388)) {
                if (lanesUsed > 8) {
                    lanesUsed--;
                }
            } else if (Screen.isHeld(33024)) {
                if (lanesUsed < 12) {
                    lanesUsed++;
                }
            } else {
                if (state != 125 && (isAnimationDone() || phase2 == 0)) {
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

        Actor proj = Screen.playerActor;
        int speed = lanesUsed * 1706;
        int deltaX = speed * Screen.cosAngle(heading >> 8) >> 8;
        int deltaY = speed * Screen.sinAngle(heading >> 8) >> 8;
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
        int x = (fixedX >> 8) - Screen.cameraX;
        int y = (fixedY >> 8) - Screen.cameraY;
        int absHeading = heading * (facingLeft ? -1 : 1);
        int frame = (absHeading + 23040 + 2560) / 5120;
        sprite.drawFrame(g, 336 + frame, x, y, flags, 0, 0);
    }

    private void findNearestTarget(int px, int py) {
        int i;
        for (i = 0; i < 32; i++) actorPool[i] = null;

        int count = 0;
        for (i = 0; i < Screen.spriteCount; i++) {
            Actor a = Screen.drawQueue[i];
            if (a == null) continue;

            boolean valid = false;
            if (a.kind == 3 && a.state == 8) {
                int dist = Screen.approxHypot(a.posX - Screen.playerActor.posX, a.posY - Screen.playerActor.posY);
                if (dist < 280) valid = true;
            }

            if (a.kind == 17 && (a.state == 5 || a.state == 6)) valid = true;
            if (a.kind == 9 && (a.state == 3 || a.state == 2)) {
                int dy = Math.abs(a.posY - Screen.playerActor.posY) / 16;
                if (dy < 2) {
                    int dist = Screen.approxHypot(a.posX - Screen.playerActor.posX, a.posY - Screen.playerActor.posY);
                    if (dist < 280 && a.maxHealth == 2) valid = true;
                }
            }

            if (!valid) continue;
            if (!Screen.playerActor.isOnFacingSide(a)) continue;
            if (Screen.playerActor.phase > 2) continue;
            if (a.kind != 9 && posY <= a.posY) continue;
            actorPool[count++] = a;
        }

        int best = Screen.approxHypot(81920, 49920);
        for (i = 0; i < 32 && actorPool[i] != null; i++) {
            actorPool[i].computeBounds();
            int dist = Screen.approxHypot(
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
        if (lastActor != null && lastActor.kind == 17 && !isIdleState(Screen.playerActor.state)) {
            lastActor = null;
            activeHost = null;
        }
    }

    private void scanLandingPath(int x, int y) {
        int i;
        int aimCos = 0;
        int count = 0;
        for (i = 0; i < 32; i++) actorPool[i] = null;

        for (i = 0; i < Screen.spriteCount; i++) {
            Actor a = Screen.drawQueue[i];
            if (a == null) continue;
            if (Screen.playerActor.phase > 2) continue;

            boolean valid = false;
            if (coinsLeft == 1 && (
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
            if (coinsLeft == 8 && a.kind == 3 && a.state == 8) {
                valid = true;
            }
            if (!valid) continue;
            if (!a.isNearPlayer()) continue;
            actorPool[count++] = a;
        }

        bombs = x;
        bossRef = y;
        effectW = bombs;
        effectH = bossRef;
        aimCos = 2 * Screen.sinAngle(90 - aimAngle);
        aimCos *= facingLeft ? -1 : 1;
        int aimSin = -2 * Screen.cosAngle(90 - aimAngle);
        int tileX = (bombs >> 8) / 16;
        int tileY = (bossRef >> 8) / 16;

        // Steps along the aim line until it leaves the view, hits a solid tile or an actor
        for (;;) {
            int tx = (effectW >> 8) / 16;
            int ty = (effectH >> 8) / 16;
            if (effectW < Screen.cameraX << 8 || effectW > (Screen.cameraX + 320) << 8) break;
            if (effectH < Screen.cameraY << 8 || effectH > (Screen.cameraY + 195) << 8) break;

            if (bombs == effectW && bossRef == effectH) {
                if (Screen.tileAt(tx, ty) >= 12) break;
            } else if (tileX != tx || tileY != ty) {
                if (Screen.tileAt(tx, ty) >= 12) break;
                tileX = tx;
                tileY = ty;
            }

            for (i = 0; i < 32 && actorPool[i] != null; i++) {
                Actor a = actorPool[i];
                a.computeBounds();
                if (pointInRect(effectW >> 8, effectH >> 8, a.bounds)) {
                    activeHost = a;
                    lastActor = a;
                    return;
                }
            }

            effectW += aimCos;
            effectH += aimSin;
        }
    }

    private void updateAiming() {
        phase2 = (aimAngle - 30 + 10) / 20;
        if ((Screen.previewActor.flags & 0x80) == 0) return;
        if (coinsLeft == 1 && credits <= 0) return;

        if (state == 45 || state == 42 || state == 41) {
            aimAngle = 90;
        } else {
            if (Screen.isHeld(16388)) {
                aimAngle -= 5;
            } else if (Screen.isHeld(33024)) {
                aimAngle += 5;
            }
            if (facingLeft) {
                if (Screen.isHeld(128)) {
                    aimAngle = 130;
                } else if (Screen.isHeld(2)) {
                    aimAngle = 50;
                }
            } else if (Screen.isHeld(512)) {
                aimAngle = 130;
            } else if (Screen.isHeld(8)) {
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

        if (Screen.isPressed(65568)) {
            accelX = accelY = velX = velY = 0;
            setState(state != 45 && state != 42 && state != 41 ? 116 : 46);

            Screen.previewActor.facingLeft = facingLeft;
            Screen.previewActor.fixedX = bombs;
            Screen.previewActor.fixedY = bossRef;
            Screen.previewActor.posX = bombs >> 8;
            Screen.previewActor.posY = bossRef >> 8;
            Screen.previewActor.flags &= ~0x80;
            Screen.previewActor.phase2 = (aimAngle - 30 + 10) / 20;
            activeHost = null;

            if (coinsLeft == 1) {
                Screen.previewActor.setState(1);
                credits--;
                Screen.redrawNeeded = true;
            } else if (coinsLeft == 8) {
                Screen.previewActor.setState(7);
            }

            if (coinsLeft == 1 && credits <= 0) {
                requestAction(0);
                if (state == 45 || state == 46) {
                    setState(42);
                } else {
                    chooseAction();
                }
                return;
            }
            if (state == 115) phase2 = ((aimAngle - 30 + 10) / 20) * 2;
        }
    }

    private void startLanding(boolean fast) {
        posY = ((bounds[3] + 1) / 16) * 16;
        posY--;

        if (fast) {
            if (terrainType != 3 && prevTerrainType == 3) posY += 16;
        } else if (terrainType < 12 && prevTerrainType >= 12) {
            posY += 16;
        }

        velY = 1;
        boolean playSound = false;
        if (fast) {
            accelX = accelY = velX = velY = 0;
            timer = 18;
            setState(151);
        } else if (state != 19 && frameIndex1 != 19) {
            playSound = true;
            if ((posY - grabY) / 16 >= 6) {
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

        if (state != 19 && frameIndex1 != 19 && !fast && playSound && (posY - grabY) / 16 >= 8 && !skipHint) {
            handleEvent(21, 0, 0, this);
        }
    }

    private void updateRiding() {
        boolean movingRight;

        if (target.state == 2) {
            if (facingLeft && Screen.isHeld(8)) {
                linkActor(null);
                facingLeft = false;
                setState(24);
            } else if (!facingLeft && Screen.isHeld(2)) {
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
                if (target.phase2 > 4 && target.phase2 < 6) {
                    if (child == null) {
                        spawnChild(12, 11, facingLeft ? 9 : 10, 302);
                    }
                    child.posY = bounds[1] - 20;
                    child.posX = posX + (facingLeft ? 40 : -40);
                    child.facingLeft = false;
                    child.flags &= ~0x80;

                    if (facingLeft ? Screen.isHeld(24652) : Screen.isHeld(20502)) {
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

            if (atEnd && state != 31 && state != 94 && Screen.isHeld(65568)) {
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
        canJump = canAct = canSteer = true;

        if (state == 87) {
            if (Screen.isHeld(4112)) {
                if (facingLeft) {
                    setState(Screen.holdFrames < 4 && !Screen.isPressedRecently(4112) ? 36 : 34);
                    velX = hitsWallAhead() ? 0 : (Screen.holdFrames < 4 ? -853 : -3072);
                } else {
                    facingLeft = true;
                }
            } else if (Screen.isHeld(8256)) {
                if (!facingLeft) {
                    setState(Screen.holdFrames < 4 && !Screen.isPressedRecently(8256) ? 36 : 34);
                    velX = hitsWallAhead() ? 0 : (Screen.holdFrames < 4 ? 853 : 3072);
                } else {
                    facingLeft = false;
                }
            }

            if (!Screen.isHeld(16388)) {
                if (cheatMode || firstActor != null) return true;
                return false;
            }
        }

        // Held and freshly pressed toward the facing side
        if ((phase & 8) == 0 && (highScore & 1) != 0) {
            if (facingLeft ? Screen.isHeld(4112) && Screen.isPressedRecently(4112) : Screen.isHeld(8256) && Screen.isPressedRecently(8256)) {
                setState(16);
                if (facingLeft) velX = (leftAngle >= 18 && leftAngle <= 23) ? -341 : -2218;
                else velX = (rightAngle >= 18 && rightAngle <= 23) ? 341 : 2218;
                return true;
            }
        }

        if (Screen.isHeld(4112)) {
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
        } else if (Screen.isHeld(8256)) {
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
        } else if (state == 15 && bonusCounter >= 8 || state == 14) {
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
        if (!cheatMode && firstActor == null) {
            startBounce(0);
            canAct = false;
            canSteer = false;
            return false;
        }

        if (state == 87) {
            px = (bounds[0] + bounds[2]) / 2 / 16;
            py = bounds[1] / 16 - 1;
            if (Screen.tileAt(px, py) <= 12) {
                if (Screen.isHeld(16388)) {
                    setState(88);
                    Screen.clearInput();
                }
            }
        } else if (state == 4 && Screen.isHeld(49412)) {
            setState(9);
            canAct = false;
        } else if (state != 4 && Screen.isHeld(33024)) {
            if (Screen.isBonusLevel()) child = null;
            setState(86);
        } else if (Screen.isHeld(16388) && attackTimer == 7) {
            applyAlignment(49, 40);
            velX = 0;
            velY = 0;
        } else if (Screen.toggleFlag > 0) {
            setState(4);
        } else {
            if (Screen.stateFrame % 100 == 0) {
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
        if (Screen.isBonusLevel()) child = null;
        velY = 0;
        if (!cheatMode && firstActor == null) {
            canAct = false;
            canSteer = false;
            return false;
        }

        if ((phase & 8) != 0) {
            setState(141);
            velX = facingLeft ? -853 : 853;
        } else if (terrainType > 18 && (facingLeft && leftCount < 12 && !hitLeftWall || !facingLeft && rightCount < 12 && !hitRightWall)) {
            setState(28);
            velX = facingLeft ? -853 : 853;
        } else {
            if (state != 15) bonusCounter = 0;
            setState(15);
            if (facingLeft) velX = (leftAngle >= 18 && leftAngle <= 23) ? -341 : -1706;
            else velX = (rightAngle >= 18 && rightAngle <= 23) ? 341 : 1706;
        }

        if (terrainType == 14 || terrainType == 15) {
            velY = velX >> 1;
        } else if (terrainType == 17 || terrainType == 16) {
            velY = -velX >> 1;
        }
        if (velY < 0) velY = 0;

        return true;
    }

    public static int credits;
    public static int coinsLeft;
    public static int highScore;
}
