// Per-frame state logic for actors: choosing and switching actions, movement and
// collision handling, and spawning or linking child actors.
public final class Actor
{
    public int fixedX;
    public int fixedY;
    public int flags;
    public int frameIndex = -1;
    public int state = -1;
    public int phase2;
    public int animFrame;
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
    public int offsetX = 0;
    public int offsetY = 0;
    public int childType;
    public boolean facingLeft;
    public int phase;
    public int contact;
    public int health;
    private boolean charging = false;
    public int timer;
    private int grabbedIndex;
    public int angle;
    public int angleStep;
    public int targetIndex;
    public int entered;
    private int targetId;
    private int gateIndex;
    public static boolean skipUpdate;
    public static Actor spawned;
    public static Actor activeHost;
    public static boolean blocked = false;
    public static int direction;
    public static int anchorX;
    public static int anchorY;
    public static int bombs;
    public static int bossRef;
    public static int effectW;
    public static int effectH;
    public static Actor lastActor = null;
    public static int coinsLeft;
    public static boolean debugMode = false;
    public static boolean ballMode = false;
    // Health lost per hit, indexed by difficulty
    public static final int[] costTable = { 50, 40, 30 };
    private boolean blocked2 = false;
    public static int counter;

    private void updateBehavior()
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

        contact = detectContact();

        switch (state)
        {
            case 1:
            case 31:
                if (phase == 0) facingLeft = GameScreen.playerActor.posX - posX > 0;
                if (state == 31) velX =(facingLeft ? 1365 : -1365);
                else velX = (facingLeft ? 1365 : -1365);
                if (isAnimationDone()) setState(30);
                return;
            case 2:
            case 3:
                phase = 0;
                if (state == 3)
                {
                    charging = true;
                    velX = facingLeft ? -341 : 341;
                    timer = 20;
                }
                if (charging && isHeldRange(angle, angleStep))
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
                if (state != 28 && (blocked2 || !hasClearSpace(GameScreen.playerActor)) && (GameScreen.partnerActor == null || (GameScreen.partnerActor.state != 6 && GameScreen.partnerActor.state != 12 || !hasClearSpace(GameScreen.partnerActor))))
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
                approachTarget2();
                break;
            case 6:
                activeHost =this;
                moving = 1;
                cyclic = 1;
                if (isAnimationDone())
                {
                    if (offsetX != 0) setState(4);
                    timer = 0;
                    approachTarget2();
                }
                break;
            case 8:
                linkOwner(20, facingLeft, posX, posY);
                if (ballMode)
                {
                    debugMode = false;
                    GameScreen.setState(13);
                    GameScreen.stateTimer = 0;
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
                velX = facingLeft ? 0 :0;
                if (rectsOverlap(GameScreen.playerActor.bounds, altBounds) && GameScreen.playerActor.state == 9 && GameScreen.playerActor.isOnFacingSide(this) && GameScreen.isHeld(49412))
                {
                    GameScreen.playerActor.handleEvent(34, 0, 0, this);
                    grabbedIndex = -1;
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
                if (child == null && Math.abs(posX - GameScreen.playerActor.posX) < 53&& phase2 >= 6)
                {
                    if (GameScreen.hasUnlock(1))
                    {
                        GameScreen.addUnlock(1);
                        if (GameScreen.setMessageLines(0, 0, 52, -1)) GameScreen.setState(21);
                    }
                    spawnChild(13, 45);
                }
                if (child != null && Math.abs(posX - GameScreen.playerActor.posX) < 53 && GameScreen.playerActor.state != 65 && GameScreen.playerActor.state != 66 && GameScreen.playerActor.state != 47 && GameScreen.isPressed(33024)&& counter == 0)
                {
                    if (!GameScreen.playerActor.isOnFacingSide(this)) GameScreen.playerActor.facingLeft = !GameScreen.playerActor.facingLeft;
                    GameScreen.playerActor.velX = GameScreen.playerActor.facingLeft ? -1706 : 1706;
                    releaseChild();
                    spawnChild(14, 45);
                    GameScreen.playerActor.setState(gateIndex== 0 ? 134 : 135);
                    setState(gateIndex == 0 ? 13 : 14);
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
                if (phase2 >= 6)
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
                    attachChild(16, 12, gateIndex);
                    GameScreen.playerActor.setState(11);
                    GameScreen.playerActor.releaseChild();
                    return;
                }
                break;
            case 19:
                if (isAnimationDone()) approachTarget2();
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
                    health -= costTable[GameScreen.difficulty];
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
                approachTarget2();
                cyclic = 0;
                break;
            case 28:
                falling = 1;
                GameScreen.toggleFlag = 60;
                Actor playerLocal;
                (playerLocal = GameScreen.playerActor).velY = playerLocal.velX = 0;
                GameScreen.playerActor.posY = bounds[1];
                GameScreen.playerActor.posX = bounds[0] + bounds[2] >> 1;
                GameScreen.playerActor.fixedY = GameScreen.playerActor.posY << 8;
                GameScreen.playerActor.fixedX = GameScreen.playerActor.posX << 8;
                break;
            case 30:
                child = null;
                velX = 0;
                velY = accelY = 1024;
                velY = 3413;
                activeHost = null;
                if (GameScreen.playerActor.phase <= 1) GameScreen.toggleFlag = 0;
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
                if (hasGroundAhead() || GameScreen.getTile(posX / 16, posY / 16) == 2)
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
                        GameScreen.toggleFlag = 0;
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
                if (target == null && targetId != -1) { target = GameScreen.findActorById(targetId);}
                target.velX = velX = facingLeft ? -682 : 682;
                target.setState(23);
                if (!target.isOverEdge())
                {
                    target.setState(10);
                    target.velY = 2560;
                    linkActor(null);
                    facingLeft = !facingLeft;
                    setState(3);
                }
                break;
            case 35:
                if (GameScreen.playerActor.phase <= 1) GameScreen.toggleFlag = 0;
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
                if (isAnimationDone()) {GameScreen.toggleFlag = 0; setState(67);}
                return;
            case 38:
                posY = bounds[1] / 16 * 16 + 8;
                if (GameScreen.getTile(posX / 16, posY / 16) == 5) velX = facingLeft ? -512 : 512;
                else setState(39);
                if (Math.abs(posX - GameScreen.playerActor.posX) < 53) setState(40);
                return;
            case 39:
                clampPlayerPosition();
                if (target == null && targetId != -1&& (flags & 16) != 0) linkActor(GameScreen.findActorById(targetId));
                alignToFloor();
                if (!checkPartnerCollision() && !tryStrikePlayer())
                {
                    if (timer-- < 0 && canInteractWithPlayer()) setState(40);
                }
                return;
            case 40:
                clampPlayerPosition();
                alignToFloor();
                if (checkPartnerCollision() || tryStrikePlayer()) return;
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
                if (child != null){ child = null;}
                velX = 0;
                velY = 0;
                phase = 2;
                return;
        }
        if (frameIndex == 8){child = null;}

        if (overlapsKindState(4, 47)&& state != 23 && stopped == 0) { health = 0; stopped = 1; setState(23);}
        if (GameScreen.getTile(posX / 16, posY / 16) < 12 && GameScreen.getTile(posX / 16, posY / 16 + 1) < 12&& state != 44){ setState(32);}
        if (stopped != 0)
        {
            activeHost = null;
            if (GameScreen.playerActor.phase <= 1) GameScreen.toggleFlag = 0;
            return;
        }

        if (cyclic != 0&& tryAttackPlayer()) return;
        else if (falling != 0&& isBlockedAhead() || moving != 0&& isBlockedBehind()) {GameScreen.playerActor.health = 3; return;}
        if (grounded != 0)approachTarget();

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

        if (!debugMode) clampPlayerPosition();
    }

    private boolean overlapsKindState(int kind, int state)
    {
        for (int i = 0; i < GameScreen.drawCount; i++)
        {
            if (GameScreen.drawQueue[i] != null && GameScreen.drawQueue[i].kind == kind && GameScreen.drawQueue[i].state == state && GameScreen.drawQueue[i].altBounds != null && bounds != null && rectsOverlap(bounds, GameScreen.drawQueue[i].altBounds)) return true;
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

    private boolean tryStrikePlayer()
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
            createChild2(12, 11, kind, 302);
            child.posX = x;
            child.posY = y;
            child.facingLeft = false;
        }
    }

    private void updateAltState()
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

            if (hasGroundAhead())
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
            if (onEdgePlatform())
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
            velY = accelY = 1024;
            velY = 3413;
        }
    }

    private void updateTertiaryState()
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
                int dstPosX = targetX; int srcPosX = posX + (velX >> 8);
                // Stop moving sideways once the next step would overshoot the player
                if (Math.abs(srcPosX - dstPosX) > Math.abs(posX - targetX))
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
                int targetX = GameScreen.playerActor.posX; int srcPosX = posX + (velX >> 8);
                if (Math.abs(srcPosX - targetX) > Math.abs(posX - targetX))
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
                int unused = 0;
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

    private boolean isOverEdge()
    {
        computeBounds();
        int leftTile = GameScreen.getTile(bounds[0] / 16, (bounds[3] + 1) / 16);
        int rightTile = GameScreen.getTile(bounds[2] / 16, (bounds[3] + 1) / 16);
        if (leftTile < 12 && rightTile < 12)
        {
            return false;
        }
        return true;
    }


}
