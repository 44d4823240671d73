public final class Actor {
    public int fixedX;
    public int fixedY;
    public int flags;
    public int frameIndex = -1;
    public int state = -1;
    public int phase2;
    public int health2;
    public int elapsed;
    public int[] bounds;
    public int[] altBounds;
    public Actor target;
    public int velX;
    public int velY;
    public int accelX;
    public int accelY;
    public int posX;
    public int posY;
    public int animFrame;
    public boolean facingLeft;
    public int kind;
    public int phase;
    public int health;
    public int variant;
    public int targetIndex;
    public int maxHealth;

    public static int[] cooldowns;

    public static Actor firstActor;

    public static Actor spawned;

    public static Actor activeHost;

    public static boolean cheatMode;

    public static boolean blocked = false;

    public static int anchorY;

    public static int bombs;

    public static int bossRef;

    public static int effectW;

    public static int effectH;

    public static Actor lastActor = null;

    public static int counter;

    public static final int[] thresholds = {300, 400, 500};

    public static final int[] cost = {50, 40, 30};

    public static final int[] heavyCost = {80, 60, 40};

    public static final int[] rates = {20, 30, 30};

    public static final int[] steps = {10, 20, 30};

    static final int[] limits = {40, 30, 20};

    public static final int[] pickupTimes = {15, 10, 5};

    public static final int[] bonusTimes = {15, 10, 5};

    public static int pickupTimer;

    public static int bonusTimer;

    public static int highScore;

    // States 1, 7 and 12 fly toward (effectW, effectH) in 1/256 units; all others are pickups and thrown objects.
    private void updateProjectile() {
        if (state != 1 && state != 7 && state != 12 || (flags & 0x80) != 0) {
            if (state == 28 && isOverlapping(bounds, Screen.playerActor.bounds)) {
                if (Screen.setMessageLines(0, 0, 28, -1)) {
                    Screen.setState(21);
                }
                bonusTimer = bonusTimes[Screen.difficulty];
                Screen.bonusActive = true;
                Screen.playMusicOnce(8);
                Screen.playerActor.setState(119);
                Screen.refreshStatus();
                Screen.playerActor.accelY = 0;
                Screen.playerActor.accelX = 0;
                Screen.playerActor.velY = 0;
                Screen.playerActor.velX = 0;
                Screen.removeActor(this);
                return;
            }
            if (state == 27 && isOverlapping(bounds, Screen.playerActor.bounds)) {
                if (Screen.setMessageLines(0, 0, 29, -1)) {
                    Screen.setState(21);
                }
                pickupTimer = pickupTimes[Screen.difficulty];
                Screen.playMusicOnce(8);
                Screen.playerActor.setState(119);
                Screen.refreshStatus();
                Screen.playerActor.accelY = 0;
                Screen.playerActor.accelX = 0;
                Screen.playerActor.velY = 0;
                Screen.playerActor.velX = 0;
                Screen.removeActor(this);
                return;
            }
            if (state == 13 && isOverlapping(bounds, Screen.playerActor.bounds)) {
                if (Screen.setMessageLines(0, 0, 28, -1)) {
                    Screen.setState(21);
                }
                addWeapon(4);
                bonusTimer = bonusTimes[Screen.difficulty];
                Screen.bonusActive = true;
                Screen.playerActor.selectWeapon(4);
                Screen.playMusicOnce(8);
                Screen.playerActor.setState(119);
                Screen.refreshStatus();
                Screen.playerActor.accelY = 0;
                Screen.playerActor.accelX = 0;
                Screen.playerActor.velY = 0;
                Screen.playerActor.velX = 0;
                Screen.removeActor(this);
                return;
            }
            if (state == 0 && isOverlapping(bounds, Screen.playerActor.bounds)) {
                if (Screen.setMessageLines(0, 0, 29, -1)) {
                    Screen.setState(21);
                }
                addWeapon(1);
                pickupTimer = pickupTimes[Screen.difficulty];
                Screen.playerActor.selectWeapon(1);
                Screen.playMusicOnce(8);
                Screen.playerActor.setState(119);
                Screen.refreshStatus();
                Screen.playerActor.accelY = 0;
                Screen.playerActor.accelX = 0;
                Screen.playerActor.velY = 0;
                Screen.playerActor.velX = 0;
                Screen.removeActor(this);
                return;
            }
            if (state == 11 && isOverlapping(bounds, Screen.playerActor.bounds)) {
                if (Screen.setMessageLines(0, 0, 30, -1)) {
                    Screen.setState(21);
                }
                addWeapon(2);
                Screen.playerActor.selectWeapon(2);
                Screen.playMusicOnce(8);
                Screen.playerActor.setState(119);
                Screen.refreshStatus();
                Screen.playerActor.accelY = 0;
                Screen.playerActor.accelX = 0;
                Screen.playerActor.velY = 0;
                Screen.playerActor.velX = 0;
                Screen.removeActor(this);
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
                        if (phase2 == 1 && health2 == 0) {
                            Screen.playMusicOnce(11);
                        }
                        computeBounds();
                        attackNearby();
                        if (isOverlapping(altBounds, Screen.playerActor.bounds)) {
                            Screen.playerActor.handleEvent(4, 0, 0, this);
                        }
                        if (isAnimationDone()) {
                            Screen.removeActor(this);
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
                    if (velX != 0 && hitsWall()) {
                        if (facingLeft) {
                            posX = posX / 16 * 16;
                        } else {
                            posX = (posX / 16 + 1) * 16;
                        }
                        facingLeft = !facingLeft;
                        velX = -velX / 2;
                    }
                    if (velY >= 0 && Screen.getTile(posX / 16, posY / 16) >= 12) {
                        if (velY > 1365) {
                            velY = -velY / 2;
                            return;
                        }
                        if (Screen.distance(velX, velY) < 682) {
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
                        Screen.removeActor(this);
                        return;
                    }
                    if (isOverlapping(bounds, Screen.playerActor.bounds) && Screen.playerActor.isOnFacingSide(this)
                            && (cheatMode || firstActor != null) && Screen.isPressed(65568)) {
                        Screen.playerActor.setState(160);
                    }
                    if (isOverlapping(altBounds, Screen.playerActor.altBounds)) {
                        if (Screen.playerActor.state == 160) {
                            if (velX * (posX - Screen.playerActor.posX) <= 0) {
                                spawn(7, 6, 21, 201);
                                spawned.facingLeft = Screen.playerActor.facingLeft;
                                spawned.fixedX = Screen.playerActor.posX << 8;
                                spawned.fixedY = Screen.playerActor.posY << 8;
                                spawned.posX = Screen.playerActor.posX;
                                spawned.posY = Screen.playerActor.posY;
                                spawned.accelY = 0;
                                spawned.accelX = 0;
                                spawned.velY = 0;
                                spawned.velX = 0;
                                spawned.computeBounds();
                                Screen.addActor(spawned);
                                posX = (Screen.playerActor.altBounds[0] + Screen.playerActor.altBounds[2]) / 2;
                                posY = (Screen.playerActor.altBounds[1] + Screen.playerActor.altBounds[3]) / 2;
                                velX = Screen.playerActor.facingLeft ? -3840 : 3840;
                                velY = -1280;
                            }
                        } else {
                            velX = 0;
                            setState(18);
                        }
                    } else if (isOverlapping(altBounds, Screen.playerActor.bounds)) {
                        Screen.playerActor.handleEvent(4, 0, 0, this);
                    }
                    velY += 256;
                    if (Screen.getTile(posX / 16, posY / 16) >= 20) {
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
                        Screen.removeActor(this);
                        return;
                    }
                    break;
                case 19:
                    if (isAnimationDone()) {
                        Screen.removeActor(this);
                        return;
                    }
                    break;
                case 22:
                case 23:
                    if (bounds == null) {
                        Screen.removeActor(this);
                    }
                    if (isOverlapping(Screen.playerActor.bounds, bounds)) {
                        Screen.playerActor.handleEvent(4, 0, 0, this);
                        Screen.removeActor(this);
                        return;
                    }
                    if (state == 22 && Screen.getTile(bounds[2] / 16, bounds[3] / 16) == 20
                            && bounds[3] > Screen.playerActor.bounds[1]) {
                        setState(25);
                        accelY = 0;
                        accelX = 0;
                        velY = 0;
                        velX = 0;
                        return;
                    }
                    if (state == 23 && !isVisible()) {
                        Screen.removeActor(this);
                        return;
                    }
                    break;
                case 24:
                    if (isOverlapping(Screen.playerActor.bounds, bounds)) {
                        Screen.playerActor.handleEvent(4, 0, 0, this);
                    }
                    if (Screen.getTile(bounds[2] / 16, bounds[3] / 16) == 20 && bounds[3] > Screen.playerActor.bounds[1]) {
                        spawn(7, 6, 10, 201);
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
                        Screen.addActor(spawned);
                        spawn(7, 6, 10, 201);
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
                        Screen.addActor(spawned);
                        Screen.removeActor(this);
                    }
                    break;
                case 25:
                    if (isAnimationDone()) {
                        Screen.removeActor(this);
                        return;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (Screen.getTile(posX / 16, posY / 16) == 20) {
            flags |= 0x80;
        }
        if (isOnFacingSide(Screen.playerActor) && isOverlapping(bounds, Screen.playerActor.bounds)) {
            Screen.playerActor.handleEvent(4, 0, 0, this);
            flags |= 0x80;
        }
        phase2 = Screen.directionOf(effectW - bombs, effectH - bossRef);
        int dist = Screen.distance(effectW - bombs, effectH - bossRef);
        if (dist == 0) {
            Screen.playerActor.selectWeapon(0);
            if (Screen.playerActor.state != 42 && Screen.playerActor.state != 45 && Screen.playerActor.state != 46
                    && Screen.playerActor.state != 44) {
                Screen.playerActor.returnToIdle();
            } else {
                Screen.playerActor.setState(43);
            }
            Screen.effectActor.setState(1);
            Screen.effectActor.flags |= 0x80;
            return;
        }
        int nextX = (effectW - bombs) * 5120 / dist + fixedX;
        int nextY = (effectH - bossRef) * 5120 / dist + fixedY;
        // The next step would overshoot the target point
        if (Math.abs(nextX - fixedX) + Math.abs(nextY - fixedY) > Math.abs(effectW - fixedX) + Math.abs(effectH - fixedY)) {
            if (state == 1 || state == 12) {
                if (lastActor != null) {
                    if (lastActor.kind == 9 && lastActor.state != 0 && lastActor.state != 53 && lastActor.state != 66
                            && lastActor.state != 67 && lastActor.state != 35 && lastActor.state != 71) {
                        lastActor.computeBounds();
                        nextX = lastActor.bounds[0] + lastActor.bounds[2] << 7;
                        nextY = lastActor.bounds[1] + lastActor.bounds[3] << 7;
                        activeHost = null;
                        if (Screen.playerActor.phase <= 1) {
                            Screen.chainCount = 0;
                        }
                        if (lastActor.state != 39 && lastActor.state != 38 && lastActor.state != 40) {
                            if (lastActor.isOnFacingSide(Screen.playerActor)) {
                                lastActor.setState(8);
                                lastActor.health -= cost[Screen.difficulty];
                            } else {
                                lastActor.health = 0;
                            }
                            if (lastActor.health <= 0) {
                                lastActor.setState(25);
                            }
                        } else {
                            lastActor.setState(30);
                            lastActor.linkActor((Actor) null);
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
                            lastActor.health -= cost[Screen.difficulty];
                            if (lastActor.health < 0) {
                                lastActor.setState(17);
                            } else {
                                lastActor.setState(10);
                            }
                        } else if (lastActor.kind == 19) {
                            lastActor.health -= heavyCost[Screen.difficulty];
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
                            Screen.playMusicOnce(-1);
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
                        if ((linked = Screen.findActor(lastActor.targetIndex)) != null && linked.kind == 3) {
                            linked.setState(10);
                            Actor next = Screen.findActor(linked.targetIndex);
                            linked.targetIndex = -1;
                            if (next != null && next.kind == 4) {
                                next.setState(9);
                                Actor last;
                                if ((last = Screen.findActor(next.targetIndex)) != null && last.kind == 4) {
                                    Screen.playMusicOnce(-1);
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
                    nextX = effectW;
                    nextY = effectH;
                }
            }
            Screen.effectActor.setState(1);
            Screen.effectActor.flags |= 0x80;
        }
        posX = nextX >> 8;
        posY = nextY >> 8;
        velY = 0;
        velX = 0;
    }

    private boolean attackNearby() {
        boolean hit = false;
        for (int j = 0; j < Screen.actorCount; j++) {
            Actor m = Screen.actors[j];
            if (m == null) continue;
            if (m.bounds == null) continue;
            if (altBounds == null) continue;
            if (!isOverlapping(m.bounds, altBounds)) continue;
            if (m.kind == 4) {
                hit = true;
                if (m.state == 32) {
                    m.setState(33);
                } else if (m.state == 33) {
                    m.setState(34);
                } else if (m.state == 34) {
                    m.setState(35);
                    Actor s;
                    if (m.targetIndex != -1 && (s = Screen.findActor(m.targetIndex)) != null && s.kind == 22) {
                        if (s.targetIndex == 10) Screen.xtile = 0;
                        if (s.targetIndex == 11) Screen.xmax = 0;
                        if (s.targetIndex == 12) Screen.minY = 0;
                        if (s.targetIndex == 13) Screen.maxY = 0;
                        Screen.removeActor(s);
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
                            m.linkActor((Actor) null);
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
                m.health -= cost[Screen.difficulty];
                if (m.health > 0) {
                    if (m.kind == 16) {
                        if (m.variant == 0) {
                            m.setState(3);
                        } else {
                            if (m.maxHealth - m.health > cost[Screen.difficulty] << 2) {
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
                Screen.playMusicOnce(16);
                hit = true;
            }
        }
        return hit;
    }

    public static final void addFlags(int f) {
        highScore |= f;
    }
}
