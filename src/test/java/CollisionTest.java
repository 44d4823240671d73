/*
 * Loads level 0 and checks tiles and movement. Tiles are read and written through GameScreen's
 * static getTile and setTile, on the event thread. The player is then moved into the map to check
 * that a fall, a realign and a walk each stop at solid tiles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Tiles and movement against them: GameScreen.getTile/setTile and Actor.moveWithCollision. */
public class CollisionTest {
    private static int tile(int x, int y) {
        return (Integer) Emu.gcall("getTile", x, y);
    }

    @Test
    public void outsideTheMapIsSolidAndSetTileStaysInside() {
        Emu.level(0);
        int w = Emu.gs("mapWidth"), h = Emu.gs("mapHeight");
        Emu.onGame(() -> {
            Emu.gcall("setTile", 3, 5, 9);
            // Writes at column -1, at column mapWidth and at row mapHeight are all out of range.
            // Reading them back gives 20, the solid value, and not the 9 that was written.
            Emu.gcall("setTile", -1, 5, 9);
            Emu.gcall("setTile", w, 5, 9);
            Emu.gcall("setTile", 3, h, 9);
        });
        assertEquals(9, tile(3, 5));
        assertEquals(20, tile(-1, 5));
        assertEquals(20, tile(w, 5));
        assertEquals(20, tile(3, -1));
        assertEquals(20, tile(3, h));
        // The player's feet are at posY, so (posY + 1) / 16 is the row just below them; a value of
        // 10 or more counts as ground here.
        assertTrue("ground under the player", tile(Emu.pl("posX") / 16, (Emu.pl("posY") + 1) / 16) >= 10);
    }

    @Test
    public void aFallLandsWithTheFeetOnTheFloorAndRealignLiftsFeetOutOfIt() {
        Emu.level(0);
        int floor = Emu.pl("posY");
        // Starts 90 px above the floor and forces state 47; the fall ends when the state changes.
        Emu.moveTo(100, floor - 90);
        Emu.onGame(() -> Emu.call(Emu.player(), null, "setState", 47));
        Emu.waitFor(() -> Emu.pl("state") != 47, 3000);
        assertEquals(floor, Emu.pl("posY"));
        Emu.onGame(() -> {
            Object p = Emu.player();
            // Sinks the feet 4 px into the floor; one moveWithCollision call with true, with a
            // downward velY of 1, must lift them back to the floor.
            Emu.put(p, null, "posY", floor + 4);
            Emu.put(p, null, "velY", 1);
            Emu.call(p, null, "moveWithCollision", true);
            Emu.put(p, null, "velY", 0);
        });
        assertEquals(floor, Emu.pl("posY"));
    }

    @Test
    public void aWallStopsTheWalk() {
        Emu.level(0);
        int floor = Emu.pl("posY");
        Emu.onGame(() -> {
            // Fills column 20 (x 320 to 335) with solid tile 20 from row 0 down to the floor's
            // row. A walk from x 260 must stop with its right edge between 300 and 320.
            for (int y = 0; y <= floor / 16; y++) {
                Emu.gcall("setTile", 20, y, 20);
            }
        });
        Emu.moveTo(260, floor);
        Emu.hold(Emu.RIGHT, 12);
        int right = ((int[]) Emu.of(Emu.player(), null, "bounds"))[2];
        assertTrue("walked up to the wall: " + right, right > 300 && right < 320);
    }
}
