import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level flow (jobs.md §3): loading, dialogue, pause, death and failure, checkpoint, exit, results, ending. */
public class LevelFlowTest {

    @Test
    public void loadingWaitsForFiveThenSetsAmmoAndStartsTheOpeningDialogue() {
        Emu.menu();
        // Difficulty, level and state are set in one game-thread call, so loading starts with both
        // values in place.
        Emu.onGame(() -> {
            Emu.set("GameScreen", "difficulty", 1);
            Emu.set("GameScreen", "levelIndex", 0);
            Emu.gcall("setState", 9);
        });
        Emu.waitFor(() -> Emu.gs("stateFrame") > 20, 5000);
        // At over 20 frames, FIRE must still be ignored; the loading screen takes keys only after
        // 60 steps.
        Emu.key(Emu.FIRE);
        assertEquals("FIRE does nothing before the 60 steps", 9, Emu.state());
        Emu.waitFor(() -> Emu.gs("stateFrame") > 61, 10000);
        assertNotNull(Emu.player());
        Emu.key(Emu.K5);
        assertEquals(21, Emu.state());
        assertEquals("dialogue", 1, Emu.gs("messageMode"));
        assertEquals("level 1's opening lines 0-3", 4, Emu.gs("messageCount"));
        assertEquals("ammo on the middle difficulty", 10, Emu.gi("Actor", "knives"));
        assertEquals(10, Emu.gi("Actor", "smokeBombs"));
        assertEquals(60, Emu.health());
    }

    @Test
    public void dialogueAdvancesSkipsAndSingleMessagesClose() {
        Emu.level(0);
        Emu.onGame(() -> {
            // FIRE and LSK each advance the dialogue by one message.
            Emu.gcall("setMessageLines", 1, 1, 0, 3);
            Emu.gcall("setState", 21);
        });
        Emu.key(Emu.FIRE);
        assertEquals(1, Emu.gs("messageIndex"));
        Emu.key(Emu.LSK);
        assertEquals(2, Emu.gs("messageIndex"));
        Emu.key(Emu.RSK);
        assertEquals("RSK skips the rest", 8, Emu.state());
        Emu.onGame(() -> {
            // These lines form a single message, which RSK cannot skip; 5 closes it.
            Emu.gcall("setMessageLines", 0, 0, 60, -1);
            Emu.gcall("setState", 21);
        });
        Emu.key(Emu.RSK);
        assertEquals("a single message cannot be skipped", 21, Emu.state());
        Emu.key(Emu.K5);
        assertEquals(8, Emu.state());
    }

    @Test
    public void aZoneStartsACutsceneThatTakesOnlyRskWhichSkipsIt() {
        Emu.level(2);
        Object zone = Emu.actor(5, 8);
        Emu.moveTo(Emu.in(zone, "posX") - 20, Emu.pl("posY"));
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> (Boolean) Emu.gcall("hasRunningAnimations"), 3000);
        Emu.release(Emu.RIGHT);
        Emu.press(Emu.FIRE);
        // While the cutscene runs, held keys other than RSK are cleared.
        assertEquals("other keys are dropped", 0, Emu.gs("heldKeys"));
        Emu.release(Emu.FIRE);
        Emu.key(Emu.RSK);
        assertEquals(false, Emu.gcall("hasRunningAnimations"));
        assertEquals(false, Emu.get("GameScreen", "cameraLocked"));
        assertEquals(8, Emu.state());
        // LSK opening the pause menu shows the game takes input again.
        Emu.key(Emu.LSK);
        assertEquals("the skipped shake left a game that plays on", 14, Emu.state());
    }

    @Test
    public void aShakeLeftAtARestartDoesNotFollowIntoTheNewLevel() {
        Emu.level(5);
        Emu.moveTo(Emu.in(Emu.actor(8, 12), "posX") - 20, Emu.pl("posY"));
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.gs("shakeFrames") > 0, 3000);
        Emu.release(Emu.RIGHT);
        // pause so that an even count is left, whose next shake would push the view below the map
        boolean[] paused = {false};
        Emu.waitFor(() -> {
            // The count check and the LSK press share one game-thread call, so the pause lands on
            // the frame the even count was read. Once paused is true, the OR stops any further
            // presses.
            Emu.onGame(() -> paused[0] = paused[0] || Emu.gs("shakeFrames") % 2 == 0
                    && Emu.call(Emu.get("GloftASCR", "canvas"), null, "keyPressed", Emu.LSK) == null);
            return paused[0];
        }, 3000);
        Emu.frames(1);
        Emu.release(Emu.LSK);
        Emu.frames(1);
        // Restart is item 1 in the pause menu, and LSK confirms it.
        Emu.pick(1);
        Emu.key(Emu.LSK);
        assertEquals(8, Emu.state());
        Emu.key(Emu.LSK);
        assertEquals("the restarted level plays on", 14, Emu.state());
    }

    @Test
    public void pauseMenuResumesRestartsShowsHelpAndQuits() {
        Emu.level(0);
        int startX = Emu.pl("posX");
        int y = Emu.pl("posY");
        Emu.key(Emu.LSK);
        assertEquals(14, Emu.state());
        Emu.key(Emu.RSK);
        assertEquals(8, Emu.state());
        Emu.key(Emu.LSK);
        // FIRE on the first item resumes.
        Emu.key(Emu.FIRE);
        assertEquals("Resume", 8, Emu.state());
        Emu.moveTo(startX + 100, y);
        Emu.key(Emu.LSK);
        Emu.pick(1);
        assertTrue("Restart asks first", (Boolean) Emu.get("GameScreen", "inSubMenu"));
        Emu.key(Emu.LSK);
        assertEquals(8, Emu.state());
        assertEquals("back at the start", startX, Emu.pl("posX"));
        Emu.key(Emu.LSK);
        // Help is item 3 and Main menu item 4 in the pause menu.
        Emu.pick(3);
        assertEquals("Help", 5, Emu.state());
        Emu.key(Emu.RSK);
        assertEquals("back to the pause menu", 14, Emu.state());
        Emu.pick(4);
        Emu.key(Emu.LSK);
        assertEquals("Main menu", 2, Emu.state());
        assertNull("the level is unloaded", Emu.player());
    }

    @Test
    public void gameplayRunsAtFifteenFramesASecond() {
        Emu.level(0);
        int f = Emu.gs("stateFrame");
        Emu.sleep(2000);
        // 2000 ms at 66 ms a frame is about 30 frames; 32 leaves slack.
        assertTrue("66 ms frames, even when a frame takes 0 ms", Emu.gs("stateFrame") - f <= 32);
    }

    @Test
    public void aFrameGapOverOneAndAHalfSecondsPausesTheGame() {
        Emu.level(0);
        // A paint 1600 ms ago is past the 1.5 s gap that pauses the game.
        Emu.onGame(() -> Emu.set("GameScreen", "lastPaintTime", System.currentTimeMillis() - 1600));
        Emu.frames(2);
        assertEquals(14, Emu.state());
    }

    @Test
    public void deathPromptRetriesOrQuits() {
        Emu.level(2);
        int startX = Emu.pl("posX");
        int y = Emu.pl("posY");
        Emu.moveTo(startX + 60, y);
        // Zeroing vitals[1] on the game thread kills the player and brings up the death prompt
        // (12).
        Emu.onGame(() -> ((int[]) Emu.get("Actor", "vitals"))[1] = 0);
        Emu.waitState(12, 5000);
        assertEquals("the player died", 54, Emu.pl("state"));
        Emu.key(Emu.LSK);
        assertEquals(8, Emu.state());
        assertEquals("no checkpoint: from the start", startX, Emu.pl("posX"));
        assertEquals(60, Emu.health());
        Emu.onGame(() -> ((int[]) Emu.get("Actor", "vitals"))[1] = 0);
        Emu.waitState(12, 5000);
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
        assertNull(Emu.player());
    }

    @Test
    public void retryResumesAtTheCheckpointWithItsStats() {
        Emu.level(0);
        int x = Emu.in(Emu.actor(2, -1), "posX");
        // Hits taken are set to 2 before the checkpoint so the retry can show they were restored.
        Emu.onGame(() -> Emu.stats()[3] = 2);
        Emu.moveTo(x - 34, Emu.pl("posY"));
        Emu.hold(Emu.RIGHT, 4);
        byte[] save = Emu.saveData();
        assertTrue("checkpoint marker", save[15] != 0);
        // Bytes 16-17 hold x little-endian, low byte unsigned. For example, 0x2C, 0x01 gives 300.
        assertEquals("its x", x, (save[16] & 0xff) | save[17] << 8);
        Emu.onGame(() -> {
            // Changes made after the checkpoint must be undone by the retry.
            Emu.stats()[3] = 9;
            ((int[]) Emu.get("Actor", "vitals"))[1] = 0;
        });
        Emu.waitState(12, 5000);
        Emu.key(Emu.LSK);
        assertEquals(8, Emu.state());
        assertEquals(x, Emu.pl("posX"));
        assertEquals("hits taken as at the checkpoint", 2, Emu.stats()[3]);
        assertEquals("one retry", 1, Emu.stats()[1]);
    }

    @Test
    public void aPieceTakenInALifeThatEndedBeforeTheCheckpointIsBackAfterARetryThere() {
        Emu.level(1);
        int y = Emu.pl("posY");
        Object piece = Emu.actor(15, 13);
        Emu.moveTo(Emu.in(piece, "posX") - 16, Emu.in(piece, "posY"));
        Emu.hold(Emu.RIGHT, 3);
        Emu.waitState(21, 3000);
        Emu.key(Emu.FIRE);
        Emu.waitState(8, 2000);
        assertNull("taken", Emu.actor(15, 13));
        Emu.onGame(() -> ((int[]) Emu.get("Actor", "vitals"))[1] = 0);
        Emu.waitState(12, 5000);
        Emu.key(Emu.LSK);
        // A death before the checkpoint restarts from the start, so the taken piece is back.
        assertNotNull("back after a retry from the start", Emu.actor(15, 13));
        Emu.moveTo(Emu.in(Emu.actor(2, -1), "posX") - 34, y);
        Emu.hold(Emu.RIGHT, 4);
        assertTrue("checkpoint marker", Emu.saveData()[15] != 0);
        Emu.onGame(() -> ((int[]) Emu.get("Actor", "vitals"))[1] = 0);
        Emu.waitState(12, 5000);
        Emu.key(Emu.LSK);
        // The checkpoint was saved before this life took the piece, so the retry there restores it
        // as untaken.
        assertNotNull("not taken in the life that reached the checkpoint", Emu.actor(15, 13));
    }

    @Test
    public void everyLevelExitLeadsThroughResultsToTheNextAndTheLastToTheEnding() {
        Emu.menu();
        Emu.onGame(() -> {
            Emu.set("GameScreen", "levelIndex", 0);
            Emu.gcall("setState", 9);
        });
        for (int l = 0; l < 9; l++) {
            String lv = "level " + (l + 1) + ": ";
            Emu.waitState(9, 5000);
            // Loading is finished at once, and a level's opening dialogue, if any, is skipped with
            // RSK.
            Emu.finishLoading();
            assertNotNull(lv + "player", Emu.player());
            Emu.key(Emu.FIRE);
            if (Emu.state() == 21) {
                Emu.key(Emu.RSK);
            }
            Emu.waitState(8, 3000);
            if (l == 8) {
                assertEquals("the last level gives 3 ammo of each", 3, Emu.gi("Actor", "knives"));
                assertEquals(3, Emu.gi("Actor", "smokeBombs"));
            }
            Object exit = Emu.actor(5, 4);
            assertNotNull(lv + "exit zone", exit);
            // 24 px left of the exit and 15 px below its y, walking right enters it.
            Emu.moveTo(Emu.in(exit, "posX") - 24, Emu.in(exit, "posY") + 15);
            Emu.press(Emu.RIGHT);
            Emu.waitFor(() -> Emu.state() == 21 || Emu.state() == 15, 5000);
            Emu.release(Emu.RIGHT);
            if (Emu.state() == 21) {
                assertEquals(lv + "closing dialogue", 3, Emu.gs("messageMode"));
                Emu.key(Emu.RSK);
            }
            Emu.waitState(15, 3000);
            Emu.waitFor(() -> Emu.gs("stateFrame") > 1, 2000);
            // The results counter is jumped to 60 so FIRE moves on at once.
            Emu.onGame(() -> Emu.set("GameScreen", "stateFrame", 60));
            Emu.key(Emu.FIRE);
            if (l < 8) {
                assertEquals(lv + "next level loads", 9, Emu.state());
                assertEquals(l + 1, Emu.gs("levelIndex"));
                // After each level, the stored record holds the next level's index as progress.
                assertEquals(lv + "progress saved", l + 1, Emu.record()[14]);
            }
        }
        assertEquals("the ending", 24, Emu.state());
        // After the ending, LSK leads to the store prompt, FIRE opens the store, and RSK returns
        // to the menu.
        Emu.key(Emu.LSK);
        assertEquals("store prompt", 27, Emu.state());
        Emu.key(Emu.FIRE);
        assertEquals(7, Emu.state());
        Emu.frames(12);
        Emu.key(Emu.RSK);
        assertEquals(2, Emu.state());
    }
}
