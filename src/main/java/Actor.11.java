import javax.microedition.lcdui.Graphics;

// A game entity; what it does depends on its kind and state.
public final class Actor {

    // --- positioning / sprite ---
    public int fixedX, fixedY;
    public int flags;
    public int frameIndex = -1;

    // --- state machine ---
    public int state = -1, phase2, health2;
    public int elapsed;
    public int[] bounds, lastBox;
    public boolean active;
    public Sprite sprite;

    // --- generic scratch ---
    public int velX, velY;
    public int posX, posY;
    public boolean marked = false;
    public boolean facingLeft;
    public int score;
    public int kind;
    public int phase;
    public int variant;
    public int targetIndex;
    public int entered;

    // ---- global actors ----
    public static Actor lastActor = null;
    public static int  aimAngle = 90;
    public static int  bonus;
    public static boolean bonusActive;
    public static int counter;

    public static final int[] fireRateTable  = {100, 140, 200};
    public static final int[] costTable      = {50, 40, 30};
    public static final int[] cooldownTimes  = {80, 60, 40};
    public static final int[] countValues    = {20, 30, 30};

    private Actor heldActor = null;
    private int lanesUsed = 1;
    private int damageRadius = 10;

    private int angularVelocity = 0;
    private int heading = 0;

    public static int coinsLeft, credits, abilityMask;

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
            setState(!facingLeft ? 0x69 : 0x6A);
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
                int zero = 0;
                act.angularVelocity = zero;
                act.heading = zero;
                return;
            }
            if (state == 0x66 || state == 0x68 ||
                (state == 0x67 && phase2 == 0)) {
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
                    int zero = 0;
                    act.angularVelocity = zero;
                    act.heading = zero;
                    return;
                }
                if (act.lanesUsed + 2 <= act.damageRadius - 2) {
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
            if (state != 0x66 && (isAnimationDone() || phase2 == 0)) {
                setState(0x66);
            }
        }
    }

    private int checkLane(Actor other) {
        if (other.fixedY < fixedY) return -1;

        final int L           = 0x800;
        final int HOOK        = 0x4000;
        final int LANE_OFFSET = 0x1800;

        int range = L * damageRadius;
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

        int start = 0;
        int lane = (other.fixedY - fixedY - LANE_OFFSET) / L;
        if (lane < 0) lane = 0;
        if (lane > damageRadius - 2) lane = damageRadius - 2;
        if (lane < 0) return -1;

        lane &= 0xFFFE;
        return lane;
    }

    // ---- draw ----
    private void draw2(Graphics g) {
        int sx = GameScreen.cameraX;
        int scrX = 0 + (fixedX >> 8) - sx;
        int sy = GameScreen.cameraY;
        int scrY = 0 + (fixedY >> 8) - sy;

        int h = heading;
        int L = 0x800;

        int dx = (L * GameScreen.cosAngle(h >> 8)) >> 8;
        int dy = (L * GameScreen.sinAngle(h >> 8)) >> 8;

        int dirFilter = h + 0x5A00;
        int orient = (dirFilter + 2880) / 5760;
        int segs = lanesUsed;
        int maxSeg = damageRadius;

        int a = scrX << 8;
        int b = scrY << 8;

        if (dx == 0) segs = 1;

        sprite.drawFrame(g, 9, scrX, scrY, flags, 0, 0);

        b += L;
        for (int i = 1; i <= segs; i++) {
            sprite.drawFrame(g, orient, a >> 8, b >> 8, 0, 0, 0);
            a += dx;
            b += dy;
        }

        int x = a >> 8;
        int y = b >> 8;
        for (int i = segs + 1; i <= maxSeg; i++) {
            sprite.drawFrame(g, 4, x, y, 0, 0, 0);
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

        GameScreen.writeShort(GameScreen.saveData, 15, (short) score);
        GameScreen.writeShort(GameScreen.saveData, 16, (short) posX);

        GameScreen.writeShort(GameScreen.saveData, 18, (short) posY);
        GameScreen.writeShort(GameScreen.saveData, 20, (short) (GameScreen.playerActor.facingLeft ? 1 : 0));

        GameScreen.writeShort(GameScreen.saveData, 22, (short) abilityMask);
        GameScreen.writeShort(GameScreen.saveData, 24, (short) coinsLeft);

        GameScreen.writeShort(GameScreen.saveData, 32, (short) GameScreen.stats[0]);
        GameScreen.writeShort(GameScreen.saveData, 34, (short) GameScreen.stats[3]);
        GameScreen.writeShort(GameScreen.saveData, 36, (short) (GameScreen.stats[2] / 1000));
        GameScreen.writeShort(GameScreen.saveData, 38, (short) GameScreen.stats[4]);

        GameScreen.writeShort(GameScreen.saveData, 26, (short) GameScreen.timeLimitA);
        GameScreen.writeShort(GameScreen.saveData, 28, (short) GameScreen.timeLimitB);
        GameScreen.writeShort(GameScreen.saveData, 30, (short) GameScreen.coinCount);

        GameScreen.removeActor(this);
        for (int i = 0; i < GameScreen.actorCount; i++) {
            if (GameScreen.actors[i] != null && GameScreen.actors[i].animFrame != -98) {
                GameScreen.saveActor(GameScreen.actors[i], GameScreen.actors[i].animFrame);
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
        coinsLeft = action;
        if (lastActor != null) {
            if (lastActor.child != null && lastActor.child.kind == 13) {
                if (lastActor.child.state == 2 || lastActor.child.state == 8)
                    lastActor.releaseChild();
            }
        }

        if (action == 1 || action == 8) {
            if (credits <= 0 && action != 8) {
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
            phase2 = (aimAngle - 30 + 10) / 20;
            computeBounds();
            updateAiming();
        } else if (action != 0 && (state == 0x2A || state == 0x2D)) {
            coinsLeft = 0;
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
            sprite.drawFrame(g, id, endX >> 8, endY >> 8, 0, 0, 0);
        } else {
            int dx = (endX - startX) / steps;
            int dy = (endY - startY) / steps;
            for (int i = 0; i < steps; i++)
                sprite.drawFrame(g, id, (startX + i * dx) >> 8, (startY + i * dy) >> 8, 0, 0, 0);
        }
    }
}
