import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Enemy variants and tile kinds met on level 7 (levelIndex 6): tiles, the keeper's second posture, soldiers, boss. */
public class VariantTest {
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
        assertEquals("on the thin ledge", 159, Emu.pl("posY"));
        Emu.waitFor(() -> Emu.pl("posY") == FLOOR, 3000);
        // the climb-on top at the walkway's end holds him; DOWN climbs down the wall under it
        Emu.moveTo(50 * 16 + 8, 127);
        Emu.press(Emu.RIGHT);
        waitPlayer(57, 2000);
        Emu.release(Emu.RIGHT);
        Emu.press(Emu.DOWN);
        waitPlayer(56, 1000);
        Emu.waitFor(() -> Emu.pl("posY") == FLOOR && Emu.pl("state") == 0, 3000);
        Emu.release(Emu.DOWN);
        // the steep hump slides him back
        Emu.moveTo(65 * 16 + 8, FLOOR);
        Emu.press(Emu.RIGHT);
        waitPlayer(29, 2000);
        Emu.release(Emu.RIGHT);
        Emu.frames(8);
        assertTrue("slid back", Emu.pl("posX") < 67 * 16);
        // the sunken dip slides him down below the floor and out
        Emu.moveTo(73 * 16 + 8, FLOOR);
        Emu.press(Emu.RIGHT);
        waitPlayer(29, 2000);
        Emu.waitFor(() -> Emu.pl("posY") > FLOOR + 15, 1000);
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
        Emu.onGame(() -> Emu.call(Emu.player(), null, "setState", 47));
    }

    @Test
    public void theKeepersSecondPostureCarriesAStompingPlayerUntilFireAndFallsToAStrike() {
        Emu.level(6);
        Object k = Emu.actor(6, 8);
        drop(Emu.in(k, "posX"), 120);
        Emu.waitFor(() -> Emu.in(k, "state") == 9, 2000);
        Emu.frames(3);
        assertEquals("rides him", 117, Emu.pl("state"));
        assertEquals(Emu.in(k, "posY") - 45, Emu.pl("posY"));
        Emu.key(Emu.FIRE);
        assertEquals("knocked down from above", 10, Emu.in(k, "state"));
        Emu.waitState(21, 3000);
        assertEquals("down, he talks", 6, Emu.in(k, "state"));
        Emu.level(6);
        Object k2 = Emu.actor(6, 8);
        Emu.moveTo(Emu.in(k2, "posX") - 20, FLOOR);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(k2, "state") == 10, 2000);
        Emu.waitState(21, 3000);
    }
}
