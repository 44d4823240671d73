import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enemy variants and tile kinds met on level 7 (levelIndex 6): tiles, the keeper's second posture, soldiers, boss. */
public class VariantTest {
    /**
     * This is the player's posY standing on this level's floor.
     */
    private static final int FLOOR = 191;

    private static void waitPlayer(int state, long ms) {
        Emu.waitFor(() -> Emu.pl("state") == state, ms);
    }

    @Test
    public void thinLedgeHurtingCellClimbOnTopSteepHumpAndSunkenDip() {
        Emu.level(6);
        // the walkway's gap drops the player on the thin ledge: he may walk or jump, else it lets him through
        Emu.moveTo(47 * 16 + 8, 127);
        Emu.press(Emu.RIGHT);
        waitPlayer(151, 2000);
        Emu.release(Emu.RIGHT);
        // 159 is 32 px, two 16-px tiles, above FLOOR.
        assertEquals("on the thin ledge", 159, Emu.pl("posY"));
        // With RIGHT released he neither walks nor jumps, so the ledge lets him fall to the floor.
        Emu.waitFor(() -> Emu.pl("posY") == FLOOR, 3000);
        // the climb-on top at the walkway's end holds him; DOWN climbs down the wall under it
        Emu.moveTo(50 * 16 + 8, 127);
        Emu.press(Emu.RIGHT);
        waitPlayer(57, 2000);
        Emu.release(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        waitPlayer(56, 1000);
        // Both are checked so the wait ends only once the climb down is done, not while he passes
        // floor height.
        Emu.waitFor(() -> Emu.pl("posY") == FLOOR && Emu.pl("state") == 0, 3000);
        Emu.release(Emu.DOWN);
        // the steep hump slides him back
        Emu.moveTo(65 * 16 + 8, FLOOR);
        Emu.press(Emu.RIGHT);
        waitPlayer(29, 2000);
        Emu.release(Emu.RIGHT);
        Emu.frames(8);
        // He started at 65 * 16 + 8 = 1048; being under 1072 means the hump pushed him back.
        assertTrue("slid back", Emu.pl("posX") < 67 * 16);
        // the sunken dip slides him down below the floor and out
        Emu.moveTo(73 * 16 + 8, FLOOR);
        Emu.press(Emu.RIGHT);
        waitPlayer(29, 2000);
        // FLOOR + 15 = 206, almost a tile below the floor.
        Emu.waitFor(() -> Emu.pl("posY") > FLOOR + 15, 1000);
        // 78 * 16 = 1248 is past the dip's far side.
        Emu.waitFor(() -> Emu.pl("posX") > 78 * 16, 3000);
        Emu.release(Emu.RIGHT);
        // the hurting cell costs health
        int h = Emu.health();
        Emu.moveTo(79 * 16 + 8, FLOOR);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.health() < h, 2000);
        Emu.release(Emu.RIGHT);
    }

    /** Drops the player from (x, y), as from a jump. */
    private static void drop(int x, int y) {
        Emu.moveTo(x, y);
        // State 47 is set on the game thread, so he starts falling from (x, y).
        Emu.onGame(() -> Emu.call(Emu.player(), null, "setState", 47));
    }

    @Test
    public void theKeepersSecondPostureCarriesAStompingPlayerUntilFireAndFallsToAStrike() {
        Emu.level(6);
        // This is the first kind-6 actor in state 8.
        Object k = Emu.actor(6, 8);
        // y 120 is 71 px over FLOOR, so he lands on the keeper from above.
        drop(Emu.in(k, "posX"), 120);
        Emu.waitFor(() -> Emu.in(k, "state") == 9, 2000);
        Emu.frames(3);
        assertEquals("rides him", 117, Emu.pl("state"));
        // The rider is held 45 px above the keeper's posY.
        assertEquals(Emu.in(k, "posY") - 45, Emu.pl("posY"));
        Emu.key(Emu.FIRE);
        assertEquals("knocked down from above", 10, Emu.in(k, "state"));
        Emu.waitState(21, 3000);
        assertEquals("down, he talks", 6, Emu.in(k, "state"));
        // A fresh start of the level checks the strike from the ground with a new keeper.
        Emu.level(6);
        Object k2 = Emu.actor(6, 8);
        // He starts 20 px to the keeper's left; one RIGHT tap turns him to face the keeper.
        Emu.moveTo(Emu.in(k2, "posX") - 20, FLOOR);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(k2, "state") == 10, 2000);
        Emu.waitState(21, 3000);
    }

    /** The level's kind-9 soldier whose int field is v, from a fresh start of the level. */
    static Object soldier(String field, int v) {
        Emu.level(6);
        return Emu.actor(9, field, v);
    }

    @Test
    public void soldiersThatCarryAPlayerOnTheirHeadStrikeTheOtherWayFollowTheHookOrChargeAfterABomb() {
        // d4 = 1: a player dropping on him stands on his head; FIRE strikes down and ends him
        Object s = soldier("angleRight", 1);
        drop(Emu.in(s, "posX"), 100);
        Emu.waitFor(() -> Emu.in(s, "state") == 28, 2000);
        assertEquals("on his head", 117, Emu.pl("state"));
        Emu.key(Emu.FIRE);
        assertEquals(118, Emu.pl("state"));
        Emu.waitFor(() -> Emu.in(s, "state") == 0, 3000);
        // stats()[0] is the kill count, as ScoreTest sets it.
        assertEquals(1, Emu.stats()[0]);
        // d10 = 1: his strike is state 16 (not 12) in palette 1, and it costs health
        Object s2 = soldier("angleRight", 1);
        assertEquals(1, Emu.in(Emu.of(s2, null, "sprite"), "palette"));
        // At 120 px away the soldier must close in himself before striking; the wait allows 5 s.
        Emu.moveTo(Emu.in(s2, "posX") - 120, FLOOR);
        Emu.waitFor(() -> Emu.in(s2, "state") == 16, 5000);
        // Any drop below 60 counts as the strike landing.
        Emu.waitFor(() -> Emu.health() < 60, 2000);
        // d11 = 2: the hook locks on him; mashing FIRE pulls him off his feet
        Object s3 = soldier("angleRight", 1);
        Emu.moveTo(Emu.in(s3, "posX") - 150, FLOOR);
        // The action is requested on the game thread; two frames later the lock is read.
        Emu.onGame(() -> Emu.call(Emu.player(), null, "requestAction", 2));
        Emu.frames(2);
        assertEquals("locked on", s3, Emu.get("Actor", "lastActor"));
        Emu.key(Emu.FIRE);
        waitPlayer(156, 3000);
        assertEquals("held by the hook", 34, Emu.in(s3, "state"));
        // At most 40 presses; the loop stops as soon as the player leaves state 156.
        for (int i = 0; i < 40 && Emu.pl("state") == 156; i++) {
            Emu.key(Emu.FIRE);
        }
        assertEquals("won", 130, Emu.pl("state"));
        Emu.waitFor(() -> Emu.in(s3, "state") == 0, 3000);
        // d11 = 1: a bomb sends him charging, and the charge hurts
        Object m = soldier("maxHealth", 1);
        Emu.moveTo(Emu.in(m, "posX") - 100, FLOOR);
        Emu.onGame(() -> Emu.call(Emu.player(), null, "requestAction", 4));
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(m, "state") == 35, 3000);
        // This waits past the charge (state 35) for the hit it leaves behind.
        Emu.waitFor(() -> Emu.health() < 60 && Emu.in(m, "state") != 35, 3000);
    }

    @Test
    public void aSoldierPushesHisCrateOffTheLedgeAndOneWalksTheBarToBatTheBallUntilItBeatsHim() {
        Object d = soldier("state", 33);
        // This is the first kind-3 actor in state 0; its posY is taken before the push.
        Object crate = Emu.actor(3, 0);
        int top = Emu.in(crate, "posY");
        Emu.moveTo(Emu.in(d, "posX") - 150, FLOOR);
        Emu.waitFor(() -> Emu.in(d, "state") == 3, 3000);
        // A drop of more than 30 px, about two tiles, means it left the ledge.
        Emu.waitFor(() -> Emu.in(crate, "posY") > top + 30, 2000);
        assertTrue("pushed off the ledge's near end", Emu.in(crate, "posX") < Emu.in(d, "posX"));
        // the bar: he walks it to its end and hangs there; he bats the ball back, and the sword on the bar beats him
        Object n = Emu.actor(9, 38);
        Object ball = Emu.actor(17, 20);
        // 122 * 16 + 8 = 1960, by the bar.
        Emu.moveTo(122 * 16 + 8, FLOOR);
        Emu.key(Emu.UP);
        Emu.waitFor(() -> Emu.in(n, "state") == 39, 5000);
        assertEquals("hangs at the bar's end", 136, Emu.in(n, "posY"));
        Emu.press(Emu.RIGHT);
        // FIRE is held for a single frame only while the ball is within 30 px; otherwise he walks
        // right. This gives up after 60 frames.
        for (int i = 0; i < 60 && Emu.in(ball, "state") < 22; i++) {
            boolean near = Math.abs(Emu.in(ball, "posX") - Emu.pl("posX")) < 30;
            if (near) {
                Emu.release(Emu.RIGHT);
                Emu.press(Emu.FIRE);
            }
            Emu.frames(1);
            if (near) {
                Emu.release(Emu.FIRE);
            }
        }
        assertEquals("batted back", 22, Emu.in(ball, "state"));
        Emu.waitFor(() -> Emu.in(ball, "state") == 26, 3000);
        for (int i = 0; i < 40 && Emu.in(n, "state") != 30 && Emu.in(n, "state") != 0; i++) {
            // He walks right while more than 24 px away and strikes when close, 2 frames each, for
            // at most 40 rounds.
            Emu.hold(Math.abs(Emu.in(n, "posX") - Emu.pl("posX")) > 24 ? Emu.RIGHT : Emu.FIRE, 2);
        }
        Emu.waitFor(() -> Emu.in(n, "state") == 0, 3000);
    }

    @Test
    public void theCombatBossFallsToTheSprungTrapIntoHisStanceWhereTheSwordBeatsHimAndHisFallOpensTheArena() {
        Emu.level(6);
        Object boss = Emu.actor(16, -1);
        Object gate = Emu.actor(4, 39);
        Object trap = Emu.actor(4, 36);
        assertEquals("variant 1", 1, Emu.in(boss, "variant"));
        Emu.moveTo(145 * 16, FLOOR);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.get("GameScreen", "activeTrigger") != null, 2000);
        Emu.release(Emu.RIGHT);
        // Tile (163, 10) reads 20 while the arena is shut and 0 once it opens.
        assertEquals("the arena is shut", 20, Emu.gcall("getTile", 163, 10));
        Emu.frames(3);
        // He stands 10 px left of the gate, still and facing right, so FIRE strikes the gate.
        int x = Emu.in(gate, "posX") - 10;
        Emu.onGame(() -> {
            Emu.put(Emu.player(), null, "posX", x);
            Emu.put(Emu.player(), null, "velX", 0);
            Emu.put(Emu.player(), null, "facingLeft", false);
        });
        // he runs the walkway over the floor; strikes open the gate as he nears the trap, and the sprung trap drops him
        Emu.waitFor(() -> {
            // d is how far the boss is short of the trap along his facing; 50 to 70 px while
            // moving above FLOOR means on the walkway, just before it.
            int d = (Emu.in(boss, "posX") - Emu.in(trap, "posX")) * (Emu.in(boss, "facingLeft") == 1 ? 1 : -1);
            return d > 50 && d < 70 && Emu.in(boss, "velX") != 0 && Emu.in(boss, "posY") < FLOOR;
        }, 8000);
        // At most 6 strikes; the loop stops when the gate reaches state 41.
        for (int i = 0; i < 6 && Emu.in(gate, "state") != 41; i++) {
            Emu.key(Emu.FIRE);
        }
        assertEquals("the trap springs", 38, Emu.in(trap, "state"));
        Emu.waitFor(() -> Emu.in(boss, "state") == 24 || Emu.in(boss, "state") == 29 || Emu.in(boss, "state") == 31, 3000);
        assertEquals("down on the floor", FLOOR, Emu.in(boss, "posY"));
        // in his stance the sword hurts him (a short bar here: 4 strikes)
        Emu.onGame(() -> {
            // Both are set so the bar starts full at 200.
            Emu.put(boss, null, "health", 200);
            Emu.put(boss, null, "maxHealth", 200);
        });
        for (int i = 0; i < 40 && Emu.in(boss, "state") != 27; i++) {
            int bx = Emu.in(boss, "posX");
            Emu.onGame(() -> {
                // He is re-placed each round 16 px left of the moving boss, on the floor and
                // facing right, so every FIRE can reach him.
                Emu.put(Emu.player(), null, "posX", bx - 16);
                Emu.put(Emu.player(), null, "posY", FLOOR);
                Emu.put(Emu.player(), null, "facingLeft", false);
            });
            Emu.key(Emu.FIRE);
            Emu.frames(3);
        }
        assertEquals("beaten", 27, Emu.in(boss, "state"));
        Emu.frames(2);
        assertEquals("the arena is open", 0, Emu.gcall("getTile", 163, 10));
        // 166 * 16 = 2656, three columns past the arena's tile column 163.
        Emu.moveTo(166 * 16, FLOOR);
        Emu.press(Emu.RIGHT);
        // Either a message (21) or the results (15) counts as leaving the level.
        Emu.waitFor(() -> Emu.state() == 21 || Emu.state() == 15, 5000);
        Emu.release(Emu.RIGHT);
    }

    @Test
    public void theBossKnivesFlyOverACrouchedPlayer() {
        Emu.level(6);
        Emu.moveTo(140 * 16, FLOOR);
        Emu.press(Emu.DOWN);
        waitPlayer(87, 2000);
        // bounds[1] is the top of the player's box.
        int top = ((int[]) Emu.of(Emu.player(), null, "bounds"))[1];
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.pl("state") == 34 || Emu.pl("state") == 36, 2000);
        int crawl = ((int[]) Emu.of(Emu.player(), null, "bounds"))[1];
        Emu.release(Emu.RIGHT);
        Emu.release(Emu.DOWN);
        // a knife leaves the stance at the top of the boss's arm box, 30 px over the floor; its box ends there
        assertTrue("crouched under it", top > FLOOR - 30 && crawl > FLOOR - 30);
    }
}
