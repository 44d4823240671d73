/*
 * Checks the game's pack reader against packs written here in its format, then its text-table
 * parser, then the shipped text and level packs. writePack lays a pack out as chunk files in
 * Emu.DATA. read pulls entries back through GameScreen's openResource, readResourceBytes and
 * closeResource on the game side, and the shipped-pack tests decode those bytes with u16. The test
 * that borrows the game's text table 10 puts the old table back afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

/** The pack reader (GameScreen.openResource/readResourceBytes), the text tables and the shipped packs. */
public class PackTest {

    /**
     * Writes the low bytes of v, least significant first; out.write keeps only the low 8 bits of
     * each shifted value, so 0x0102 written with 2 bytes gives 02 01.
     */
    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> 8 * i);
        }
    }

    /** Writes pack /name in the game's format: chunk k holds entries starts[k].. (null = absent). */
    private static void writePack(String name, int[] starts, byte[][] entries) throws IOException {
        for (int k = 0; k < starts.length; k++) {
            int end = k + 1 < starts.length ? starts[k + 1] : entries.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (k == 0) {
                le(out, entries.length, 2);
                le(out, starts.length, 2);
                for (int s : starts) {
                    le(out, s, 2);
                }
            }
            // The body starts after the header and the offset table, which holds one 4-byte offset
            // per entry plus a closing one; only chunk 0 has a header. For starts {0, 2, 4}, chunk
            // 0 has a 10-byte header and a 12-byte table, so its body starts at 22.
            int pos = out.size() + 4 * (end - starts[k] + 1);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Runs one past the chunk's last entry so that a closing offset marks where the final
            // entry ends. A present entry gets a 0 byte before its bytes, so an empty entry spans
            // 1 byte and an absent one spans 0, and the two differ by length.
            for (int e = starts[k]; e <= end; e++) {
                le(out, pos + body.size(), 4);
                if (e < end && entries[e] != null) {
                    body.write(0);
                    body.write(entries[e]);
                }
            }
            body.writeTo(out);
            // Chunk 0 goes to name itself and chunk k to name.k, for example tp, tp.1 and tp.2.
            try (FileOutputStream f = new FileOutputStream(new File(Emu.DATA, k == 0 ? name : name + "." + k))) {
                out.writeTo(f);
            }
        }
    }

    /** Reads entries of pack path in this order with the game's reader, between frames. */
    private static byte[][] read(String path, int... order) {
        byte[][] out = new byte[order.length][];
        // Every read happens in one game-side call, so the pack stays open for the whole order and
        // is closed again before that call returns.
        Emu.onGame(() -> {
            Emu.gcall("openResource", path);
            for (int i = 0; i < order.length; i++) {
                out[i] = (byte[]) Emu.gcall("readResourceBytes", order[i]);
            }
            Emu.gcall("closeResource");
            Emu.set("GameScreen", "currentResourcePath", null);
        });
        return out;
    }

    /**
     * Unsigned little-endian 16-bit value at i: the bytes 0x14 0x00 give 20.
     */
    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    @Test
    public void readerFindsEntriesAcrossChunksInAnyOrderAndTellsAbsentFromEmpty() throws IOException {
        Emu.menu();
        byte[][] e = {"alpha".getBytes(), null, {}, "bravo".getBytes(), "charlie".getBytes(), "delta".getBytes()};
        writePack("tp", new int[] {0, 2, 4}, e);
        // The order mixes chunks, goes backwards and repeats entries 0 and 5, so the reader must
        // seek to any entry rather than stream through them. Entry 1 is absent and entry 2 is
        // empty.
        byte[][] got = read("/tp", 5, 0, 3, 1, 2, 4, 0, 5);
        int[] order = {5, 0, 3, 1, 2, 4, 0, 5};
        for (int i = 0; i < order.length; i++) {
            if (e[order[i]] == null) {
                assertNull("entry " + order[i] + " is absent", got[i]);
            } else {
                assertArrayEquals("entry " + order[i], e[order[i]], got[i]);
            }
        }
    }

    @Test
    public void textTableHasABigEndianCountThenModifiedUtf8Strings() throws IOException {
        Emu.menu();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        // Six leading bytes come before the count. writeUTF gives each string a big-endian length
        // and modified UTF-8, and the accented and empty strings cover both multi-byte and
        // zero-length cases.
        out.write(new byte[6]);
        out.writeShort(3);
        String[] s = {"Dialogue^line", "Caf\u00e9 \u00fcber", ""};
        for (String t : s) {
            out.writeUTF(t);
        }
        String[][] tables = (String[][]) Emu.get("GameScreen", "textTables");
        String[] old = tables[10];
        Emu.onGame(() -> {
            Emu.gcall("parseTextTable", 10, b.toByteArray());
            Emu.gcall("parseTextTable", 9, null);
        });
        try {
            assertArrayEquals(s, tables[10]);
            assertEquals(s[1], Emu.gcall("getText", 10, 1));
        } finally {
            // tables is the game's own array, so the original table 10 goes back even when an
            // assertion fails.
            tables[10] = old;
        }
    }

    @Test
    public void shippedTextsHoldEveryStringTheGameReads() {
        Emu.menu();
        byte[][] raw = read("/12", 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
        String[][] t = new String[11][];
        String[][] tables = (String[][]) Emu.get("GameScreen", "textTables");
        Emu.onGame(() -> {
            String[] keep = tables[10];
            for (int i = 0; i < 11; i++) {
                // Slot 10 is cleared before each parse, so a table that yields nothing shows as
                // null rather than as the previous one.
                tables[10] = null;
                Emu.gcall("parseTextTable", 10, raw[i]);
                t[i] = tables[10];
            }
            tables[10] = keep;
        });
        assertEquals("UI strings", 91, t[0].length);
        assertTrue("About has the version mark", t[0][27].contains("X.X.X"));
        int[] ranges = (int[]) Emu.get("GameScreen", "levelIndexTable");
        for (int r = 0; r < ranges.length; r += 2) {
            // levelIndexTable holds start/end pairs. A negative start skips its pair, and Math.max
            // makes an end below its start check only the start line.
            for (int i = ranges[r]; ranges[r] >= 0 && i <= Math.max(ranges[r], ranges[r + 1]); i++) {
                char c = t[1][i].charAt(0);
                assertTrue("dialogue line " + i + " names its speaker", c >= '1' && c <= '3');
            }
        }
        for (int l = 0; l < 9; l++) {
            assertTrue("level " + (l + 1) + " loading text", t[2 + l].length >= (l == 6 ? 3 : 1));
        }
    }

    @Test
    public void shippedLevelPacksHaveMatchingMapsAndAPlayerAndAnExit() {
        Emu.menu();
        int[] types = (int[]) Emu.get("GameScreen", "levelTypes");
        for (int l = 0; l < 9; l++) {
            String lv = "level " + (l + 1) + ": ";
            boolean top = types[l] != 5;
            // Type 5 levels have no top layer, so entries 8 to 10 are not read. Entry 3 is never
            // read, so e[3] onward sit one index below their entry numbers.
            byte[][] e = top ? read("/" + (3 + l), 0, 1, 2, 4, 5, 6, 7, 8, 9, 10) : read("/" + (3 + l), 0, 1, 2, 4, 5, 6, 7);
            int w = u16(e[2], 0), h = u16(e[2], 2);
            assertTrue(lv + "at least 20 x 13 cells", w >= 20 && h >= 13);
            assertArrayEquals(lv + "same size of layers", e[2], e[4]);
            assertEquals(lv + "collision grid", w * h, e[1].length);
            assertEquals(lv + "bottom tiles", w * h, e[3].length);
            // Four cells per byte, rounded up: 20 x 13 = 260 cells need 65 bytes, and 261 cells
            // would need 66.
            assertEquals(lv + "bottom flips", (w * h + 3) / 4, e[5].length);
            assertNotNull(lv + "cutscene entry", e[6]);
            if (top) {
                assertArrayEquals(lv + "same size of layers", e[2], e[8]);
                assertEquals(lv + "top tiles", w * h, e[7].length);
            }
            int players = 0, exits = 0;
            byte[] r = e[0];
            for (int p = 0; p < r.length;) {
                // Each record is a count byte n followed by n little-endian 16-bit fields. The
                // fields are read as signed shorts, so negative values fail the range checks.
                int n = r[p++];
                assertTrue(lv + "record of 7 to 20 fields", n >= 7 && n <= 20);
                short[] d = new short[n];
                for (int i = 0; i < n; i++, p += 2) {
                    d[i] = (short) u16(r, p);
                }
                assertTrue(lv + "kind " + d[0], d[0] >= 0 && d[0] < 26);
                // Kinds 3, 4 and 17 pick one of 10, 9 or 3 sets with field 11, which must exist
                // and be in range; other kinds skip this check.
                int sets = d[0] == 3 ? 10 : d[0] == 4 ? 9 : d[0] == 17 ? 3 : 0;
                assertTrue(lv + "set of kind " + d[0], sets == 0 || n > 11 && d[11] >= 0 && d[11] < sets);
                players += d[0] == 0 ? 1 : 0;
                exits += d[0] == 5 && d[5] == 4 ? 1 : 0;
            }
            assertEquals(lv + "one player", 1, players);
            assertTrue(lv + "an exit", exits > 0);
        }
    }
}
