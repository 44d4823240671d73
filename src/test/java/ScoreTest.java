/*
 * Runs the results state 15 with a chosen level, difficulty and stats, leaves it with a key, and
 * decodes the best score from the saved record. The tests match that score against sums of base,
 * kill, piece, time and boss parts. They also check that a higher stored score and the progress
 * fields survive leaving to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The results screen (st.15): the score, the best score kept per difficulty and level, the progress saved. */
public class ScoreTest {

    /** Shows the results of a level with these stats, leaves with key and returns the saved best score. */
    private static int results(int level, int difficulty, int kills, int pieces, int seconds, int key) {
        Emu.onGame(() -> {
            Emu.set("GameScreen", "levelIndex", level);
            Emu.set("GameScreen", "difficulty", difficulty);
            int[] st = Emu.stats();
            st[0] = kills;
            st[2] = seconds * 1000;
            Emu.set("GameScreen", "sigilBaseline", 3);
            // The count lands pieces steps past the baseline 3, counting modulo 4: one piece gives
            // 0, three give 2, and none gives 3.
            Emu.set("GameScreen", "sigilCount", (pieces + 3) % 4);
            Emu.gcall("setState", 15);
        });
        Emu.waitFor(() -> Emu.gs("stateFrame") > 1, 2000);
        Emu.onGame(() -> Emu.set("GameScreen", "stateFrame", 60));
        Emu.key(key);
        byte[] r = Emu.record();
        // The layout is two bytes per level and 18 per difficulty, so difficulty 1, level 3 gives
        // 46 + 18 + 6 = 70.
        int at = 46 + difficulty * 18 + level * 2;
        // This reads a little-endian signed 16-bit value: bytes 0x10 and 0x27 give 0x2710, which
        // is 10000.
        return (short) ((r[at] & 0xff) | r[at + 1] << 8);
    }

    @Test
    public void scoreAddsKillsPiecesAndTimeBandsByDifficultyAndABossBonus() {
        Emu.menu();
        assertEquals("300 + 2 kills + 1 piece + fast", 300 + 200 + 100 + 200, results(1, 1, 2, 1, 100, Emu.FIRE));
        Emu.menu();
        assertEquals("500 + 3 pieces + slow + boss", 500 + 450 + 150 + 500, results(2, 2, 0, 3, 400, Emu.FIRE));
        Emu.menu();
        assertEquals("200 + 1 kill + middle", 200 + 50 + 100, results(0, 0, 1, 0, 200, Emu.FIRE));
        Emu.menu();
        assertEquals("no time bonus after ten minutes", 200, results(7, 0, 0, 0, 600, Emu.FIRE));
    }

    @Test
    public void resultsKeepTheBestScoreAndSaveProgressAlsoWhenLeavingToTheMenu() {
        Emu.menu();
        Emu.saveData()[46 + 18 + 6] = 0x10;
        Emu.saveData()[46 + 18 + 7] = 0x27;
        Emu.onGame(() -> Emu.set("GameScreen", "unlockFlags", 5));
        assertEquals("the better old score stays", 10000, results(3, 1, 0, 0, 100, Emu.RSK));
        assertEquals(2, Emu.state());
        byte[] r = Emu.record();
        assertEquals("level reached", 4, r[14]);
        assertEquals("difficulty", 1, r[8]);
        assertEquals("unlocks", 5, r[10]);
        assertEquals("health capacity", 60, r[40]);
    }
}
