/*
 * Types digit sequences with Emu.keys, one frame per press and release, and reads the static
 * Actor.cheatMode after each sequence. Two keys are checked: the mode turns on only after 1, 0, 0,
 * 5 in a row, and the 5 does not leave the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cheat code 1, 0, 0, 5 (GameScreen.checkCheatCode) in the main and the pause menu. */
public class CheatTest {
    private static boolean cheat() {
        return (Boolean) Emu.get("Actor", "cheatMode");
    }

    @Test
    public void theFourKeysInARowToggleTheCheatAndAnyOtherKeyStartsOver() {
        Emu.menu();
        // The 9 breaks the sequence, so the trailing 0, 5 do not complete it.
        Emu.keys(Emu.K1, Emu.K0, Emu.K9, Emu.K0, Emu.K5);
        assertFalse(cheat());
        assertEquals("5 was not taken as select", 2, Emu.state());
        Emu.keys(Emu.K1, Emu.K0, Emu.K0, Emu.K5);
        assertTrue(cheat());
        assertEquals(2, Emu.state());
        // Four letters in the same pattern toggle the mode back off.
        Emu.keys('r', 'm', 'm', 'g');
        assertFalse("the QWERTY letters work too", cheat());
        Emu.level(0);
        Emu.key(Emu.LSK);
        Emu.keys(Emu.K1, Emu.K0, Emu.K0, Emu.K5);
        assertTrue("in the pause menu", cheat());
        assertEquals(14, Emu.state());
    }
}
