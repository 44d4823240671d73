/*
 * Drives the front-end screens through the Emu harness, with one JUnit test per flow. Each test
 * brings the game to a known screen, usually the main menu through Emu.menu(), then sends keys. It
 * checks the state number, the menu kind, the cursor and the save bytes, each read back by name.
 * Save data is seeded by writing into Emu.saveData() before the screen that reads it, and what
 * reached storage is read back through Emu.record(). The helpers wrap the named reads; scrollSpeed
 * samples across several frames so that a rate is measured rather than a single step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The front end's jobs (jobs.md §3), driven by keys from the main menu (st.2) unless said otherwise. */
public class FrontEndTest {
    // main menu without progress (kind 0): New game, Select level, More games, Sound, High scores, Help, About, Exit
    private static final int SELECT = 1, STORE = 2, SOUND = 3, SCORES = 4, HELP = 5, ABOUT = 6, EXIT = 7;

    private static int menuKind() {
        return Emu.gs("menuKind");
    }

    private static int cursor() {
        return Emu.gs("menuCursor");
    }

    /** Scroll steps per frame of the text scroller, over a few frames. */
    private static int scrollSpeed() {
        // Slots 0 and 1 hold scroll position and frame before the wait, slots 2 and 3 after it; it
        // is an array because a lambda cannot assign a captured local.
        final int[] a = new int[4];
        Emu.onGame(() -> {
            a[0] = Emu.gs("textScrollPos");
            a[1] = Emu.gs("stateFrame");
        });
        // Four frames pass, so the division below averages over several frames rather than
        // trusting one step.
        Emu.frames(4);
        Emu.onGame(() -> {
            a[2] = Emu.gs("textScrollPos");
            a[3] = Emu.gs("stateFrame");
        });
        // The position falls as the text scrolls, hence before minus after, divided by the frames
        // the game counted in between; for example, 100 down to 80 over 4 frames gives 5, the rate
        // the story test expects while FIRE is held.
        return (a[0] - a[2]) / (a[3] - a[1]);
    }

    @Test
    public void launchShowsSplashIntroThenSoundPromptAndOnlyAWarningInPortrait() {
        // The portrait size comes first: the state is sampled, then sampled again half a second
        // later, and it must be below 2 and unchanged, so the game stalls before reaching the
        // menu.
        Emu.launch(240, 320, false);
        Emu.sleep(500);
        int st = Emu.state();
        Emu.sleep(500);
        assertTrue("a portrait screen shows the warning", (Boolean) Emu.get("GameScreen", "wasPortrait"));
        assertTrue("and pauses", (Boolean) Emu.get("GameScreen", "paused"));
        assertTrue("the game does not go on", st < 2 && Emu.state() == st);

        Emu.launch(320, 240, false);
        List<Integer> seen = new ArrayList<>();
        // Records each new state as it changes, skipping 0 and repeats, so the list is the order
        // of screens passed through; the wait ends on state 23 or after 25 seconds.
        Emu.waitFor(() -> {
            int s = Emu.state();
            if (s != 0 && (seen.isEmpty() || seen.get(seen.size() - 1) != s)) {
                seen.add(s);
            }
            return s == 23;
        }, 25000);
        // The screens must be exactly 1, then 26, then 23, so any extra screen or a different
        // order fails here.
        assertEquals(Arrays.asList(1, 26, 23), seen);
        // what the splash loaded: font, HUD, effects and menu sprites, both text tables, the sine table
        assertNotNull(Emu.get("GameScreen", "font"));
        // Sprite slots 14, 15 and 44 must be filled; slot 44 is checked again after the store
        // screen.
        Object[] sprites = (Object[]) Emu.get("GameScreen", "sprites");
        assertNotNull(sprites[14]);
        assertNotNull(sprites[15]);
        assertNotNull(sprites[44]);
        assertEquals(91, ((String[][]) Emu.get("GameScreen", "textTables"))[0].length);
        assertNotNull(((String[][]) Emu.get("GameScreen", "textTables"))[1]);
        assertEquals(256, ((int[]) Emu.get("GameScreen", "sineTable")).length);
    }

    @Test
    public void soundPromptTurnsSoundOffWithRskAndOnWithLsk() {
        Emu.menu();
        // setState jumps straight to the prompt, so no splash is needed; it is set again before
        // LSK because RSK has already moved on to state 18.
        Emu.setState(23);
        Emu.key(Emu.RSK);
        assertEquals(18, Emu.state());
        assertFalse((Boolean) Emu.get("GameScreen", "soundEnabled"));
        Emu.setState(23);
        Emu.key(Emu.LSK);
        assertEquals(18, Emu.state());
        assertTrue((Boolean) Emu.get("GameScreen", "soundEnabled"));
        assertEquals("the title music starts", 0, Emu.gs("currentTrack"));
        Emu.menu();
    }

    @Test
    public void titleOpensTheMenuWithFiveButNotWithLsk() {
        Emu.menu();
        Emu.setState(18);
        // LSK is ignored on this screen: two frames later the state is still 18.
        Emu.key(Emu.LSK);
        Emu.frames(2);
        assertEquals(18, Emu.state());
        // K5 opens the main menu, and with no progress saved its kind is 0.
        Emu.key(Emu.K5);
        assertEquals(2, Emu.state());
        assertEquals("no progress: the menu without Continue", 0, menuKind());
    }

    @Test
    public void menuCursorWrapsAroundBothWays() {
        Emu.menu();
        // UP from item 0 wraps to the last item, EXIT (7), and DOWN from there wraps back to 0.
        Emu.key(Emu.UP);
        assertEquals(EXIT, cursor());
        Emu.key(Emu.DOWN);
        assertEquals(0, cursor());
        // DOWN goes to 1, then K8 also moves one down here, to 2, so STORE is not skipped.
        Emu.keys(Emu.DOWN, Emu.K8);
        assertEquals("the store item is shown while the store is available", STORE, cursor());
    }

    @Test
    public void hiddenStoreItemIsSkippedAndTheEndingStorePromptGoesToTheMenu() {
        // In this launch the store item is unavailable, so DOWN twice from 0 lands on SOUND (3),
        // and UP from there lands on SELECT (1).
        Emu.launch(320, 240, true);
        Emu.skipSplash();
        Emu.key(Emu.FIRE);
        assertEquals(2, Emu.state());
        Emu.keys(Emu.DOWN, Emu.DOWN);
        assertEquals("the unavailable store item is skipped going down", SOUND, cursor());
        Emu.key(Emu.UP);
        assertEquals("and going up", SELECT, cursor());
        // State 27, the prompt after the ending, falls back to the menu when there is no store.
        Emu.setState(27);
        Emu.key(Emu.FIRE);
        assertEquals("no store: the prompt after the ending leads to the menu", 2, Emu.state());
    }

    @Test
    public void newGameWithoutProgressSavesAndAsksTheDifficulty() {
        Emu.menu();
        // The marker byte is set in memory only, so finding it in Emu.record() proves that New
        // game wrote the save.
        Emu.saveData()[200] = 77;
        Emu.key(Emu.FIRE);
        assertEquals(2, Emu.state());
        assertEquals("the difficulty menu", 8, menuKind());
        assertEquals("the save was written", 77, Emu.record()[200]);
        assertEquals(0, Emu.record()[14]);
    }

    @Test
    public void newGameWithProgressAsksBeforeOverwriting() {
        Emu.menu();
        // A nonzero byte 14 counts as progress, so the menu becomes kind 5, the one with Continue.
        Emu.saveData()[14] = 3;
        Emu.setState(2);
        assertEquals("progress: the menu with Continue", 5, menuKind());
        Emu.key(Emu.FIRE);
        assertEquals(30, Emu.state());
        // RSK declines the overwrite: the game goes back to the menu with the progress byte kept.
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
        assertEquals(3, Emu.saveData()[14]);
        Emu.key(Emu.FIRE);
        assertEquals(30, Emu.state());
        // LSK accepts: progress is reset to 0 and written, and the difficulty menu (kind 8) opens.
        Emu.key(Emu.LSK);
        assertEquals(2, Emu.state());
        assertEquals(8, menuKind());
        assertEquals("progress reset and saved", 0, Emu.record()[14]);
    }

    @Test
    public void difficultyMenuGoesBackWithRskOrStartsTheStory() {
        Emu.menu();
        Emu.key(Emu.FIRE);
        // RSK in the difficulty menu returns to the kind-0 main menu.
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
        assertEquals(0, menuKind());
        Emu.key(Emu.FIRE);
        // UP from the first difficulty wraps to index 2, so there are three; FIRE then starts the
        // story (state 20) with that difficulty.
        Emu.key(Emu.UP);
        assertEquals("wraps to the hardest", 2, cursor());
        Emu.key(Emu.FIRE);
        assertEquals(20, Emu.state());
        assertEquals(2, Emu.gs("difficulty"));
    }

    @Test
    public void storyScrollsFasterWithFireAndStartsTheLevelWithLsk() {
        Emu.menu();
        Emu.setState(20);
        assertEquals("one line per frame", 1, scrollSpeed());
        Emu.press(Emu.FIRE);
        // Two frames after the press let the held key take effect before measuring.
        Emu.frames(2);
        assertEquals("five while FIRE is held", 5, scrollSpeed());
        Emu.release(Emu.FIRE);
        // RSK leaves the story for the menu, while LSK skips to loading the first level (state 9).
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
        Emu.setState(20);
        Emu.key(Emu.LSK);
        assertEquals("the first level loads", 9, Emu.state());
        Emu.menu();
    }

    @Test
    public void continueLoadsTheSavedLevelAndStats() {
        Emu.menu();
        byte[] save = Emu.saveData();
        // Seeds the fields Continue reads, paired by the assertions below: byte 14 gives
        // levelIndex, 8 gives difficulty, 10 gives unlockFlags, 40 and 42 hold 80 for
        // savedHealthCapacity, and 44 gives sigilBaseline.
        save[14] = 2;
        save[8] = 1;
        save[10] = 3;
        save[40] = 80;
        save[42] = 80;
        save[44] = 2;
        Emu.setState(2);
        // Index 1 in the kind-5 menu is Continue, which goes straight to level loading (state 9).
        Emu.pick(1);
        assertEquals(9, Emu.state());
        assertEquals(2, Emu.gs("levelIndex"));
        assertEquals(1, Emu.gs("difficulty"));
        assertEquals(3, Emu.gs("unlockFlags"));
        assertEquals(80, Emu.gs("savedHealthCapacity"));
        assertEquals(2, Emu.gs("sigilBaseline"));
        Emu.menu();
    }

    @Test
    public void selectLevelListsTheLevelsReachedOrAllNineWithTheCheat() {
        Emu.menu();
        Emu.saveData()[14] = 2;
        Emu.setState(2);
        // Index 2 in the kind-5 menu opens level select (kind 4); progress 2 unlocks levels 0 to
        // 2, three in all.
        Emu.pick(2);
        assertEquals(4, menuKind());
        assertEquals(3, Emu.gs("unlockedLevels"));
        Emu.key(Emu.UP);
        assertEquals("wraps within the three levels", 2, cursor());
        Emu.key(Emu.RSK);
        assertEquals("back to the main menu at Select level", 5, menuKind());
        assertEquals(2, cursor());
        // Typing 1, 0, 0, 5 on the main menu turns cheatMode on, and the list reopened with FIRE
        // then offers all nine levels.
        Emu.keys(Emu.K1, Emu.K0, Emu.K0, Emu.K5);
        assertTrue("cheat on", (Boolean) Emu.get("Actor", "cheatMode"));
        Emu.key(Emu.FIRE);
        assertEquals(9, Emu.gs("unlockedLevels"));
        Emu.pick(1);
        assertEquals(9, Emu.state());
        assertEquals(1, Emu.gs("levelIndex"));
        Emu.menu();
    }

    @Test
    public void soundItemTogglesTheMusic() {
        Emu.menu();
        // Sound starts on with track 0 playing; FIRE on the item turns it off, and the track
        // becomes -1.
        Emu.pick(SOUND);
        assertTrue((Boolean) Emu.get("GameScreen", "soundEnabled"));
        assertEquals(0, Emu.gs("currentTrack"));
        Emu.key(Emu.FIRE);
        assertFalse((Boolean) Emu.get("GameScreen", "soundEnabled"));
        assertEquals(-1, Emu.gs("currentTrack"));
    }

    @Test
    public void highScoresScrollAndChangeDifficulty() {
        Emu.menu();
        Emu.pick(SCORES);
        assertEquals(4, Emu.state());
        // Five DOWNs stop at 4, not 5, because the cursor is the top row of a five-row window, and
        // 4 shows rows 5-9.
        Emu.keys(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.DOWN);
        assertEquals("rows 1-5 down to 5-9", 4, cursor());
        Emu.key(Emu.UP);
        assertEquals(3, cursor());
        // RIGHT moves the difficulty from 0 to 1, and LEFT twice from 1 wraps past 0 to 2.
        Emu.key(Emu.RIGHT);
        assertEquals(1, Emu.gs("selectedDifficulty"));
        Emu.keys(Emu.LEFT, Emu.LEFT);
        assertEquals(2, Emu.gs("selectedDifficulty"));
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
    }

    @Test
    public void helpPagesWrapAndRskReturns() {
        Emu.menu();
        Emu.pick(HELP);
        assertEquals(5, Emu.state());
        // Five page turns mixing FIRE, LSK and K5 reach page index 5, so all three keys turn the
        // page; one more FIRE wraps to page 0.
        Emu.keys(Emu.FIRE, Emu.LSK, Emu.K5, Emu.FIRE, Emu.FIRE);
        assertEquals(5, cursor());
        Emu.key(Emu.FIRE);
        assertEquals("six pages, then page 1", 0, cursor());
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
    }

    @Test
    public void aboutShowsTheMidletVersion() {
        Emu.menu();
        Emu.pick(ABOUT);
        assertEquals(6, Emu.state());
        String about = Emu.text(0, 27);
        assertTrue(about, about.contains(" 1.0.0") && !about.contains("X.X.X"));
        // LSK does nothing on this screen; only RSK leaves it.
        Emu.key(Emu.LSK);
        assertEquals(6, Emu.state());
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
    }

    @Test
    public void moreGamesMarksTheStoreVisitedAndComesBack() {
        Emu.menu();
        Emu.pick(STORE);
        assertEquals(7, Emu.state());
        // Bit 16 of byte 10 must already be set in the written record as soon as the store screen
        // opens.
        assertEquals("unlock 16 saved: no more blinking badge", 16, Emu.record()[10] & 16);
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
        // Sprite 44, loaded at the splash, is still present after leaving the store screen.
        assertNotNull(((Object[]) Emu.get("GameScreen", "sprites"))[44]);
    }

    @Test
    public void exitAsksThenSavesAndEnds() {
        Emu.menu();
        Emu.pick(EXIT);
        // Exit first opens a sub-menu; RSK closes it and stays on the menu.
        assertTrue((Boolean) Emu.get("GameScreen", "inSubMenu"));
        Emu.key(Emu.RSK);
        assertFalse((Boolean) Emu.get("GameScreen", "inSubMenu"));
        assertEquals(2, Emu.state());
        // The byte is changed in memory after the last save, so finding it in the record shows
        // that the exit path saved.
        Emu.saveData()[200] = 55;
        // FIRE opens the exit question again and LSK confirms it; the wait ends when the app stops
        // running, within five seconds.
        Emu.key(Emu.FIRE);
        Emu.press(Emu.LSK);
        Emu.waitFor(() -> !Emu.alive(), 5000);
        assertEquals(11, Emu.state());
        assertEquals("destroyApp saved the game", 55, Emu.record()[200]);
        // The whole record must then match memory byte for byte.
        assertArrayEquals(Emu.saveData(), Emu.record());
    }
}
