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
        Emu.waitFor(c, 4000);
    }

    /** Level 3: springboard, floor hatch, chute, cache, deadly block, crate on a plate by a stop, door, grabber. */
    @Test
    public void harbourObjects() {
        level(2);
        // the springboard throws a player landing on it up onto the platform (top y 80), out of a jump's reach
        Emu.moveTo(248, 140);
        waitPlayer(() -> Emu.pl("posY") < 100);
        // the cache in the room under the platform: a sword stroke breaks it and frees the health it hid
        Object health = near(15, 424);
        assertTrue((Emu.in(health, "flags") & 0xa0) == 0xa0);
        Emu.moveTo(404, floor);
        Emu.onGame(() -> Emu.put(Emu.player(), null, "facingLeft", false));
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> near(3, 424) == null, 3000);
        assertEquals(0, Emu.in(health, "flags") & 0xa0);
        // the chute at the platform's end carries the player forward and down
        Emu.moveTo(456, 79);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 111);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 47);
        assertTrue(Emu.pl("posX") > 540);
        // the deadly block marks its cells as spikes
        assertEquals(2, tile(10, 11));
        assertEquals(2, tile(11, 12));
        // a crate pushed onto the plate stops at the crate stop and holds door j open
        Emu.moveTo(708, floor);
        Emu.frames(3);
        Emu.press(Emu.FIRE);
        Emu.frames(2);
        Emu.press(Emu.RIGHT);
        Object door = near(4, 856);
        Emu.waitFor(() -> Emu.in(door, "state") == 4, 4000);
        Emu.release(Emu.RIGHT);
        Emu.release(Emu.FIRE);
        Emu.frames(6);
        assertEquals(794, Emu.in(near(3, 794), "posX"));
        assertEquals(792, Emu.in(Emu.actor(3, 25), "posX"));
        // the door takes the player through the wall
        Emu.moveTo(856, floor);
        Emu.press(Emu.UP);
        waitPlayer(() -> Emu.pl("posX") > 920);
        Emu.release(Emu.UP);
        // the grabber trap catches a player walking into it the way it faces
        Emu.moveTo(975, floor);
        Emu.press(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") == 81);
        Emu.release(Emu.RIGHT);
        waitPlayer(() -> Emu.pl("state") != 81);
    }

    /** The floor hatch: DOWN on it drops the player through the platform into the room below. */
    @Test
    public void floorHatchDropsThePlayerThroughThePlatform() {
        level(2);
        Emu.moveTo(376, 79);
        Emu.press(Emu.DOWN);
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
        Emu.waitFor(() -> Emu.in(block, "state") == 37 && Emu.in(block, "posY") > 180, 3000);
        assertEquals(20, tile(36, 10));
        assertEquals(20, tile(37, 11));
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
        assertEquals(floor - 32, Emu.pl("posY"));
    }
}
