/*
 * Checks GameScreen.saveGame both ways: true stores the live save array as the record, and false
 * reads the record back into that array. With the record dropped, a load must leave the array
 * alone. A save then creates the 512-byte record, and a later save and load must round-trip a new
 * pattern.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The save (RecordStore "/assassin.sav", record 1, 512 bytes) written and read by GameScreen.saveGame. */
public class SaveTest {

    @Test
    public void firstSaveAddsTheRecordLaterOnesReplaceItAndLoadReadsItBack() {
        Emu.menu();
        byte[] save = Emu.saveData();
        Emu.dropRecord();
        Emu.onGame(() -> {
            save[14] = 4;
            Emu.gcall("saveGame", false);
        });
        assertEquals("nothing to load: the data stays", 4, save[14]);
        assertNull(Emu.record());
        Emu.onGame(() -> Emu.gcall("saveGame", true));
        assertEquals(512, Emu.record().length);
        assertArrayEquals(save, Emu.record());
        byte[] expected = new byte[512];
        Emu.onGame(() -> {
            for (int i = 0; i < 512; i++) {
                // (byte)(i * 7) wraps, so i = 40 gives 280, stored as 24.
                save[i] = (byte) (i * 7);
            }
            System.arraycopy(save, 0, expected, 0, 512);
            Emu.gcall("saveGame", true);
            // Overwriting the array proves that the bytes checked below come from the record.
            Arrays.fill(save, (byte) 1);
            Emu.gcall("saveGame", false);
        });
        assertArrayEquals(expected, save);
        assertArrayEquals(expected, Emu.record());
        Emu.menu();
    }
}
