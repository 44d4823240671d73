import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Kind-3 and kind-17 objects where the player meets them: level 3 (harbour) and level 6 (gardens). */
public class ObjectTest {
    private static int floor;

    private static void level(int l) {
        Emu.level(l);
        floor = Emu.pl("posY");
    }

    /** The actor of this kind whose x is within 24 px of x, or null. */
    private static Object near(int kind, int x) {
        // Only slots below actorCount are scanned, and the first match wins. "Within" means
        // strictly under 24 px.
        Object[] a = (Object[]) Emu.get("GameScreen", "actors");
        for (int i = 0; i < Emu.gs("actorCount"); i++) {
            if (a[i] != null && Emu.in(a[i], "kind") == kind && Math.abs(Emu.in(a[i], "posX") - x) < 24) {
                return a[i];
            }
        }
        return null;
    }

    private static int tile(int x, int y) {
        return ((Number) Emu.gcall("getTile", x, y)).intValue();
    }

    private static void waitPlayer(Emu.Cond c) {
        // Every player wait gives up after 4 s.
        Emu.waitFor(c, 4000);
    }

    /** Level 3: springboard, floor hatch, chute, cache, deadly block, crate on a plate by a stop, door, grabber. */
    @Test
    public void harbourObjects() {
        level(2);
        // the springboard throws a player landing on it up onto the platform (top y 80), out of a jump's reach
        Emu.moveTo(248, 140);
        waitPlayer(() -> Emu.pl("posY") < 100);
        waitPlayer(() -> Emu.pl("state") == 0);
        // the cache in the room under the platform: a sword stroke breaks it and frees the health it hid
        Object health = near(15, 424);
        // The pickup has both 0xa0 bits set while hidden in the cache and loses both once freed.
        assertTrue((Emu.in(health, "flags") & 0xa0) == 0xa0);
        Emu.moveTo(404, floor);
        // Face right, toward the cache.
        Emu.onGame(() -> Emu.put(Emu.player(), null, "facingLeft", false));
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> near(3, 424) == null, 3000);
        assertEquals(0, Emu.in(health, "flags") & 0xa0);
        // the chute at the platform's end carries the player forward and down
        Emu.moveTo(456, 79);
        Emu.press(Emu.RIGHT);
        // 111 is the ride down the chute, and 47 the fall that ends it.
        waitPlayer(() -> Emu.pl("state") == 111);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 47);
        assertTrue(Emu.pl("posX") > 540);
        // a crate pushed onto the plate stops at the crate stop and holds door j open
        Emu.moveTo(708, floor);
        Emu.frames(3);
        // FIRE is held before RIGHT, so the walk becomes a push.
        Emu.press(Emu.FIRE);
        Emu.frames(2);
        Emu.press(Emu.RIGHT);
        Object door = near(4, 856);
        Emu.waitFor(() -> Emu.in(door, "state") == 4, 4000);
        Emu.release(Emu.RIGHT);
        Emu.release(Emu.FIRE);
        Emu.frames(6);
        // The crate rests at 794, 2 px past the crate stop at 792.
        assertEquals(794, Emu.in(near(3, 794), "posX"));
        assertEquals(792, Emu.in(Emu.actor(3, 25), "posX"));
        // the door takes the player through the wall
        Emu.moveTo(856, floor);
        Emu.press(Emu.UP);
        waitPlayer(() -> Emu.pl("posX") > 920);
        Emu.release(Emu.UP);
        // the grabber trap catches a player walking into it the way it faces and throws him on: he lands clear of
        // its catch box (to 48 px ahead; his box 6 px each side) and walks on without being caught again
        int trap = Emu.in(near(3, 1000), "posX");
        Emu.moveTo(975, floor);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 81);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") != 81 && Emu.pl("state") != 47);
        // 48 px of catch box plus the player's 6 px half-width: past trap + 54 he is wholly clear
        // of it.
        assertTrue("landed at " + Emu.pl("posX"), Emu.pl("posX") > trap + 54);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> {
            // This assertion runs on every poll, so a second catch anywhere on the way fails at
            // once.
            assertTrue("caught again", Emu.pl("state") != 81);
            return Emu.pl("posX") > trap + 100;
        });
        Emu.release(Emu.RIGHT);
        // walking into the deadly block kills
        Emu.moveTo(130, floor);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 54);
        Emu.release(Emu.RIGHT);
    }

    /** The floor hatch: DOWN on it drops the player through the platform into the room below. */
    @Test
    public void floorHatchDropsThePlayerThroughThePlatform() {
        level(2);
        Emu.moveTo(376, 79);
        Emu.press(Emu.DOWN);
        // 143 is the drop through the hatch.
        waitPlayer(() -> Emu.pl("state") == 143);
        Emu.release(Emu.DOWN);
        waitPlayer(() -> Emu.pl("posY") == floor);
    }

    /** The falling block marks as solid the two cells it rests in, so its top is a step. */
    @Test
    public void fallingBlockIsSolidWhereItRests() {
        level(2);
        Emu.moveTo(540, floor);
        Object block = near(3, 584);
        // State 37 with y past 180 is the block at rest.
        Emu.waitFor(() -> Emu.in(block, "state") == 37 && Emu.in(block, "posY") > 180, 3000);
        assertEquals(20, tile(36, 10));
        assertEquals(20, tile(37, 11));
        // The cell above is empty, so the block's top is floor to stand on.
        assertEquals(0, tile(36, 9));
    }

    /** Walking into a two-cell step climbs it and ends standing on it. */
    @Test
    public void climbingAStepEndsOnIt() {
        level(2);
        Emu.moveTo(540, floor);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 164);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") != 164);
        Emu.frames(6);
        // Two cells up: 2 * 16 = 32.
        assertEquals(floor - 32, Emu.pl("posY"));
    }

    /** Level 6: the ball on a bar and the hands at its end, the heavy block, the wall a lit brazier breaks, the weight and anchor, the beam. */
    @Test
    public void gardensObjects() {
        level(5);
        // the heavy block stops a walking player and knocks back one who strikes it
        Emu.moveTo(180, floor);
        Emu.hold(Emu.RIGHT, 10);
        assertTrue(Emu.pl("posX") < 208);
        Emu.key(Emu.FIRE);
        // 11 is the knock-back.
        waitPlayer(() -> Emu.pl("state") == 11);
        // over the spikes the player hangs from the bar; a strike from it bats the ball off the bar's end
        Object ball = near(17, 472);
        hangOnTheBar();
        int hp = Emu.health();
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("posX") >= 448);
        Emu.release(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(ball, "state") == 21, 2000);
        Emu.waitFor(() -> near(17, 472) == null && Emu.in(ball, "posX") > 516, 3000);
        // Batting the ball off costs no health.
        assertEquals(hp, Emu.health());
        // the hands at the bar's end hold the player; 5 leaps off them beyond the spikes
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 61);
        Emu.release(Emu.RIGHT);
        // 61 is caught by the hands and 64 held; K5 leaps off (71).
        waitPlayer(() -> Emu.pl("state") == 64);
        Emu.press(Emu.K5);
        waitPlayer(() -> Emu.pl("state") == 71);
        Emu.release(Emu.K5);
        waitPlayer(() -> Emu.pl("posY") == floor);
        assertTrue("beyond the spikes", Emu.pl("posX") > 544);
        assertTrue(Emu.health() > 0);
        // a stroke at the chandelier drops it onto the brazier in the wall: the brazier lights and the wall breaks
        Object wall = near(17, 664);
        Emu.moveTo(596, floor);
        Emu.hold(Emu.RIGHT, 6);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(wall, "state") == 15, 3000);
        // The brazier (kind 10) near 644 reads state 0 once lit.
        assertEquals(0, Emu.in(near(10, 644), "state"));
        // a knife thrown up at the hanging weight drops it, which frees the hook anchor over the spikes
        Emu.moveTo(696, floor);
        Emu.hold(Emu.RIGHT, 5);
        // The pickup's message is closed only if it shows.
        if (Emu.state() == 21) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitFor(() -> Emu.state() == 8 && Emu.pl("state") == 0, 3000);
        assertEquals(1, Emu.gi("Actor", "weapon"));
        Emu.moveTo(696, floor);
        Emu.key(Emu.FIRE);
        // Nine frames of UP raise the aim toward the weight before the throw.
        Emu.hold(Emu.UP, 9);
        Emu.key(Emu.FIRE);
        Object weight = near(3, 776);
        Object anchor = near(3, 824);
        Emu.waitFor(() -> Emu.in(weight, "state") == 34, 3000);
        assertEquals(8, Emu.in(anchor, "state"));
        // the hook swings the player from the anchor; 3 lets go beyond the spikes
        Emu.moveTo(796, floor);
        // requestAction(2), then FIRE, starts the hook: the swing (125) here and the pull (156) in
        // aBlockPulledDownLeavesThePlayer.
        Emu.onGame(() -> Emu.call(Emu.player(), null, "requestAction", 2));
        Emu.key(Emu.FIRE);
        waitPlayer(() -> Emu.pl("state") == 125);
        Emu.frames(8);
        // K1 + 2 is the 3 key, which needs K1, K2 and K3 to be consecutive codes.
        Emu.press(Emu.K1 + 2);
        waitPlayer(() -> Emu.pl("state") == 47);
        Emu.release(Emu.K1 + 2);
        waitPlayer(() -> Emu.pl("posY") == floor);
        assertTrue("beyond the spikes", Emu.pl("posX") > 880);
        assertTrue(Emu.health() > 0);
        // the slanted beam: standing on it facing left the player walks up it; 5 at its top, then RIGHT at the
        // prompt: a backflip onto the ledge behind, which a jump does not reach
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("posX") >= 996);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 0);
        Emu.press(Emu.LEFT);
        waitPlayer(() -> Emu.pl("posX") <= 980);
        Emu.release(Emu.LEFT);
        waitPlayer(() -> Emu.pl("state") == 97);
        // On the beam (97), two cells above the floor.
        assertEquals(floor - 32, Emu.pl("posY"));
        Emu.key(Emu.FIRE);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 95);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 8 || Emu.pl("state") == 0);
        assertEquals(95, Emu.pl("posY"));
        assertTrue(Emu.pl("posX") >= 1008);
    }

    /** Hands that give way drop a player who keeps holding on into the spikes. */
    @Test
    public void handsGiveWay() {
        level(5);
        // The ball goes first, so only the hands act on the player after he reaches them.
        Emu.onGame(() -> Emu.gcall("removeActor", near(17, 472)));
        hangOnTheBar();
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 61);
        Emu.release(Emu.RIGHT);
        Object hands = near(17, 536);
        // The hands give way (3) within 8 s and drop him onto the spikes (54).
        Emu.waitFor(() -> Emu.in(hands, "state") == 3, 8000);
        waitPlayer(() -> Emu.pl("state") == 54);
    }

    /** A block the hook pulled down leaves the player free when it is gone: he can board the beam after. */
    @Test
    public void aBlockPulledDownLeavesThePlayer() {
        level(5);
        Object block = Emu.actor(17, 6);
        Emu.moveTo(560, floor);
        Emu.onGame(() -> Emu.call(Emu.player(), null, "requestAction", 2));
        Emu.key(Emu.FIRE);
        waitPlayer(() -> Emu.pl("state") == 156);
        for (int i = 0; i < 12 && Emu.in(block, "state") == 6; i++) {
            Emu.key(Emu.FIRE);
        }
        // actor(17, 8) is null while the block itself reads state 8, which means the block has
        // left the actor list.
        Emu.waitFor(() -> Emu.actor(17, 8) == null && Emu.in(block, "state") == 8, 3000);
        assertNull(Emu.of(Emu.player(), null, "target"));
    }

    private static void hangOnTheBar() {
        Emu.moveTo(396, floor);
        // Standing first makes UP a jump to the bar, and 42 is hanging from it.
        waitPlayer(() -> Emu.pl("state") == 0);
        Emu.key(Emu.UP);
        waitPlayer(() -> Emu.pl("state") == 42);
    }
}
