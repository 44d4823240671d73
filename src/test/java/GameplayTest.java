/*
 * Plays short stretches of levels through the Emu harness and checks the player's state number and
 * position after key presses. Each test loads a level with level(l), which also stores the
 * player's starting height in floor. Position checks compare against that height, so level() must
 * run before any moveTo that uses floor. Actions take several frames, so each step is awaited by
 * polling with a timeout. Some tests change game fields inside Emu.onGame to set up cases such as
 * a lost item, cheat mode or a count just below a threshold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The player's actions in gameplay (st.8), by keys on levels 1-3, 7 and 8 (levelIndex 0-2, 6, 7). */
public class GameplayTest {
    /** Where the player stands at the start of the level: the ground the tests walk on. */
    private static int floor;

    private static void level(int l) {
        Emu.level(l);
        floor = Emu.pl("posY");
    }

    private static void waitPlayer(int state, long ms) {
        Emu.waitFor(() -> Emu.pl("state") == state, ms);
    }

    /** Two presses of a direction within a few frames, the second one held. */
    private static void doubleTap(int key) {
        Emu.press(key);
        // One frame between press and release lets the game see the first tap on its own; the
        // second press is left held for the caller to release.
        Emu.frames(1);
        Emu.release(key);
        Emu.press(key);
    }

    @Test
    public void walkRightThenTurnAndWalkLeft() {
        level(0);
        int x0 = Emu.pl("posX");
        Emu.press(Emu.RIGHT);
        // Waits for the walk (15) before counting, then three frames held and three after release,
        // so the 20 px check is past the start-up.
        waitPlayer(15, 1000);
        Emu.frames(3);
        Emu.release(Emu.RIGHT);
        Emu.frames(3);
        int x1 = Emu.pl("posX");
        assertTrue(x1 > x0 + 20);
        assertEquals(0, Emu.pl("facingLeft"));
        // Holding LEFT for four frames flips facingLeft and moves the player back, while posY
        // never leaves floor.
        Emu.hold(Emu.LEFT, 4);
        assertEquals(1, Emu.pl("facingLeft"));
        assertTrue(Emu.pl("posX") < x1);
        assertEquals(floor, Emu.pl("posY"));
    }

    @Test
    public void doubleTapDashesOnlyWithTheFlagLevelsAfterTheFirstGive() {
        level(1);
        // Bit 0 of itemMask is already set on levelIndex 1; it is the flag the dash needs.
        assertEquals(1, Emu.gi("Actor", "itemMask") & 1);
        doubleTap(Emu.RIGHT);
        waitPlayer(16, 1000);
        Emu.release(Emu.RIGHT);
        // Clearing itemMask inside the game removes the flag, and moving back to x 40 gives room
        // for a second try.
        Emu.onGame(() -> Emu.set("Actor", "itemMask", 0));
        Emu.waitFor(() -> Emu.pl("state") != 16, 2000);
        Emu.moveTo(40, floor);
        doubleTap(Emu.RIGHT);
        Emu.frames(4);
        // Without the flag the same double tap only walks (15) and does not dash (16).
        assertEquals("a plain walk", 15, Emu.pl("state"));
        Emu.release(Emu.RIGHT);
    }

    @Test
    public void crouchSneakAndStandUp() {
        level(0);
        int x0 = Emu.pl("posX");
        Emu.press(Emu.DOWN);
        // Holding DOWN reaches the crouch (87) first; RIGHT while crouched gives one of two sneak
        // states, 34 or 36.
        waitPlayer(87, 1500);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.pl("state") == 34 || Emu.pl("state") == 36, 1000);
        Emu.frames(2);
        Emu.release(Emu.RIGHT);
        Emu.release(Emu.DOWN);
        assertTrue("sneaked forward", Emu.pl("posX") > x0);
        // Releasing both keys returns to the crouch, then UP stands the player up, with states 0
        // and 1 both taken as standing.
        waitPlayer(87, 1000);
        Emu.key(Emu.UP);
        Emu.waitFor(() -> Emu.pl("state") == 0 || Emu.pl("state") == 1, 2000);
    }

    @Test
    public void jumpLeavesTheFloorAndLandsOnIt() {
        level(0);
        Emu.key(Emu.UP);
        // Waits until the player is more than 24 px above floor, then for standing again; landing
        // must put posY back exactly at floor.
        Emu.waitFor(() -> Emu.pl("posY") < floor - 24, 3000);
        Emu.waitFor(() -> Emu.pl("state") == 0 || Emu.pl("state") == 1, 3000);
        assertEquals(floor, Emu.pl("posY"));
    }

    @Test
    public void upHangsFromTheBarOverTheSpikesAndAKeyBreaksFreeFromTheHandsAtItsEnd() {
        level(6);
        // On levelIndex 6, UP at x 280 catches the bar (42), and posY must not change over the
        // next four frames.
        Emu.moveTo(280, floor);
        Emu.key(Emu.UP);
        waitPlayer(42, 3000);
        int y = Emu.pl("posY");
        Emu.frames(4);
        assertEquals("hangs, hands at the bar", 42, Emu.pl("state"));
        assertEquals(y, Emu.pl("posY"));
        // RIGHT moves along to state 61, then 64 follows; K5 then starts the leap (71), which must
        // carry the player over 20 px past the x taken at 61.
        Emu.press(Emu.RIGHT);
        waitPlayer(61, 3000);
        Emu.release(Emu.RIGHT);
        int x = Emu.pl("posX");
        waitPlayer(64, 2000);
        Emu.press(Emu.K5);
        waitPlayer(71, 2000);
        Emu.release(Emu.K5);
        Emu.waitFor(() -> Emu.pl("state") == 8 || Emu.pl("state") == 0, 3000);
        assertTrue("leapt off the hands", Emu.pl("posX") > x + 20);
    }

    @Test
    public void upClimbsThePoleAndDownSlidesToItsFoot() {
        level(7);
        // This is the height of the floor the pole stands on, not the level's starting floor.
        int foot = 159;
        Emu.moveTo(648, foot);
        Emu.press(Emu.UP);
        // The climb (78) must gain more than 16 px before UP is let go; the player then holds on
        // (50), DOWN slides (51), and reaching the foot ends in state 0.
        Emu.waitFor(() -> Emu.pl("state") == 78 && Emu.pl("posY") < foot - 16, 3000);
        Emu.release(Emu.UP);
        waitPlayer(50, 2000);
        Emu.press(Emu.DOWN);
        waitPlayer(51, 1000);
        Emu.waitFor(() -> Emu.pl("state") == 0, 2000);
        Emu.release(Emu.DOWN);
        assertEquals("on the floor the pole stands on", foot, Emu.pl("posY"));
    }

    @Test
    public void upClimbsTheClimbableCellsOntoTheLedge() {
        level(6);
        // Stands at the x of the first kind-3 actor in state 14, and UP is held through the climb
        // (55) until the player stands again at y 127.
        Emu.moveTo(Emu.in(Emu.actor(3, 14), "posX"), floor);
        Emu.press(Emu.UP);
        waitPlayer(55, 2000);
        Emu.waitFor(() -> Emu.pl("state") == 0, 3000);
        Emu.release(Emu.UP);
        assertEquals("on the ledge", 127, Emu.pl("posY"));
    }

    @Test
    public void upAgainstTheButtressGrabsTheWallAndKicksOffFromIt() {
        level(6);
        // At x 112 the player is against the buttress: a first UP grabs the wall (24), and a
        // second kicks off (148) into state 40, facing left.
        Emu.moveTo(112, floor);
        Emu.key(Emu.UP);
        waitPlayer(24, 2000);
        Emu.key(Emu.UP);
        waitPlayer(148, 1000);
        waitPlayer(40, 2000);
        assertEquals("away from the wall", 1, Emu.pl("facingLeft"));
    }

    @Test
    public void theHookLocksOnTheLooseBlockAndMashingFireWinsTheStruggle() {
        level(6);
        // The loose block is the kind-17 actor in state 5; standing 60 px left of it brings it in
        // reach of the hook.
        Object block = Emu.actor(17, 5);
        Emu.moveTo(Emu.in(block, "posX") - 60, floor);
        // requestAction(2) is called directly inside the game, and two frames later lastActor must
        // be the block.
        Emu.onGame(() -> Emu.call(Emu.player(), null, "requestAction", 2));
        Emu.frames(2);
        assertEquals("locked on", block, Emu.get("Actor", "lastActor"));
        Emu.key(Emu.FIRE);
        waitPlayer(156, 3000);
        // Taps FIRE while the struggle (156) lasts, at most 40 times, so a lost struggle ends the
        // loop; a win is state 159, with the block's state at 7 or more.
        for (int i = 0; i < 40 && Emu.pl("state") == 156; i++) {
            Emu.key(Emu.FIRE);
        }
        assertEquals("won", 159, Emu.pl("state"));
        assertTrue("pulled down", Emu.in(block, "state") >= 7);
    }

    @Test
    public void fireNextToAnUnawareSoldierKillsHim() {
        level(2);
        Object soldier = Emu.actor(9, -1);
        // Stands 14 px left of the soldier and lets one frame pass before FIRE.
        Emu.moveTo(Emu.in(soldier, "posX") - 14, floor);
        Emu.frames(1);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(soldier, "state") == 0, 2000);
        assertEquals("a kill counted", 1, Emu.stats()[0]);
        // After four frames a second FIRE, with the soldier already dead, gives only the plain
        // slash (74).
        Emu.frames(4);
        Emu.key(Emu.FIRE);
        assertEquals("a plain slash in the air", 74, Emu.pl("state"));
    }

    @Test
    public void itemSelectorPicksTheThrowingWeaponWhichUsesAmmo() {
        level(1);
        // abilityMask is set to 1 inside the game before the selector opens.
        Emu.onGame(() -> Emu.set("Actor", "abilityMask", 1));
        Object sel = Emu.get("GameScreen", "selectorActor");
        // K0 opens the selector (game state 16); its actor reaches state 1 when ready, RIGHT moves
        // it to 7, and FIRE confirms and returns to gameplay (8).
        Emu.key(Emu.K0);
        assertEquals(16, Emu.state());
        Emu.waitFor(() -> Emu.in(sel, "state") == 1, 1000);
        Emu.key(Emu.RIGHT);
        assertEquals(7, Emu.in(sel, "state"));
        Emu.key(Emu.FIRE);
        Emu.waitState(8, 2000);
        assertEquals("item 1 in hand", 1, Emu.gi("Actor", "weapon"));
        assertEquals("aiming", 115, Emu.pl("state"));
        // One FIRE aims (115), and the next throws at a cost of exactly one knife.
        int ammo = Emu.gi("Actor", "knives");
        Emu.key(Emu.FIRE);
        assertEquals("thrown", ammo - 1, Emu.gi("Actor", "knives"));
        Emu.waitFor(() -> Emu.pl("state") == 0 || Emu.pl("state") == 1, 3000);
        // Opening the selector again and closing it with K0 keeps weapon 1.
        Emu.key(Emu.K0);
        Emu.waitFor(() -> Emu.in(sel, "state") == 1, 1000);
        Emu.key(Emu.K0);
        Emu.waitState(8, 2000);
        assertEquals("0 closes it unchanged", 1, Emu.gi("Actor", "weapon"));
    }

    @Test
    public void piecesShowTheirMessageOnceAndEveryFourthRaisesHealthCapacity() {
        level(1);
        Object piece = Emu.actor(15, 13);
        // Walks into the kind-15 piece from 16 px left of it at its own height; the message state
        // 21 follows, with previousState 17.
        Emu.moveTo(Emu.in(piece, "posX") - 16, Emu.in(piece, "posY"));
        Emu.hold(Emu.RIGHT, 3);
        Emu.waitState(21, 3000);
        assertEquals("after the piece animation", 17, Emu.gs("previousState"));
        assertEquals("first piece message", Emu.text(0, 60), ((String[]) Emu.get("GameScreen", "messageLines"))[0]);
        Emu.key(Emu.FIRE);
        Emu.waitState(8, 2000);
        // Closing the message counts the piece and sets bit 4 of unlockFlags.
        assertEquals(1, Emu.gs("sigilCount"));
        assertEquals(4, Emu.gs("unlockFlags") & 4);

        level(1);
        // The second run starts from three pieces with bit 4 set: the fourth shows text 61, adds
        // bit 8 (4 + 8 = 12) and resets the count to 0, and after the message healthCapacity
        // reaches 80.
        Emu.onGame(() -> {
            Emu.set("GameScreen", "sigilCount", 3);
            Emu.set("GameScreen", "unlockFlags", 4);
        });
        piece = Emu.actor(15, 13);
        Emu.moveTo(Emu.in(piece, "posX") - 16, Emu.in(piece, "posY"));
        Emu.hold(Emu.RIGHT, 3);
        Emu.waitState(21, 3000);
        assertEquals("four pieces message", Emu.text(0, 61), ((String[]) Emu.get("GameScreen", "messageLines"))[0]);
        assertEquals(12, Emu.gs("unlockFlags"));
        assertEquals(0, Emu.gs("sigilCount"));
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.gs("healthCapacity") == 80, 5000);
        Emu.waitState(8, 2000);
    }

    @Test
    public void dashingIntoAHintShowsItsBubbleAndUpConfirmsIt() {
        level(1);
        Object hint = Emu.actor(8, 26);
        // A dash started 40 px before the hint runs into it, giving state 28 and hintState 1.
        Emu.moveTo(Emu.in(hint, "posX") - 40, floor);
        doubleTap(Emu.RIGHT);
        Emu.waitState(28, 2000);
        Emu.release(Emu.RIGHT);
        assertEquals(1, Emu.gs("hintState"));
        // Holding UP confirms and returns to gameplay, and one frame later the player is in the
        // jump state 18.
        Emu.press(Emu.UP);
        Emu.waitState(8, 2000);
        Emu.release(Emu.UP);
        Emu.frames(1);
        assertEquals("the confirmed jump", 18, Emu.pl("state"));
    }

    @Test
    public void walkingThroughAnInteractionZoneShowsItsToastUntilLeavingIt() {
        level(1);
        Object zone = Emu.actor(8, 4);
        // Index 2 of the zone's bounds is used as its right edge; the toast must last until the
        // player is more than 10 px past it.
        int right = ((int[]) Emu.of(zone, null, "bounds"))[2];
        Emu.moveTo(Emu.in(zone, "posX") - 20, floor);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.get("GameScreen", "toastMessage") != null, 2000);
        // The toast text is entry targetIndex of text table 3.
        assertEquals(Emu.text(3, Emu.in(zone, "targetIndex")), Emu.get("GameScreen", "toastMessage"));
        Emu.waitFor(() -> Emu.pl("posX") > right + 10, 3000);
        Emu.release(Emu.RIGHT);
        // One frame after stopping outside the zone, the toast is cleared to null.
        Emu.frames(1);
        assertEquals(null, Emu.get("GameScreen", "toastMessage"));
    }

    @Test
    public void starGivesAFreeCameraOnlyWithTheCheat() {
        level(0);
        // Without the cheat, STAR still sets freeFlight, yet RIGHT walks as usual (15); the level
        // is then reloaded to reset both.
        Emu.key(Emu.STAR);
        assertTrue((Boolean) Emu.get("Actor", "freeFlight"));
        Emu.press(Emu.RIGHT);
        waitPlayer(15, 1000);
        Emu.release(Emu.RIGHT);
        level(0);
        Emu.onGame(() -> Emu.set("Actor", "cheatMode", true));
        Emu.moveTo(200, floor);
        Emu.key(Emu.STAR);
        int x = Emu.pl("posX");
        // With cheatMode set, three frames of RIGHT must move at least 60 px, 20 per frame,
        // without entering the walk state.
        Emu.hold(Emu.RIGHT, 3);
        assertTrue("moves 20 px a frame", Emu.pl("posX") >= x + 60);
        assertNotEquals(15, Emu.pl("state"));
        // The camera is at the player's x minus 160, half of a 320 px view, capped at
        // mapPixelWidth - 320; for example, x 300 on a 1000 px map gives 140.
        assertEquals("the camera centres on the player",
                Math.min(Emu.pl("posX") - 160, Emu.gs("mapPixelWidth") - 320), Emu.gs("cameraX"));
        Emu.key(Emu.STAR);
        assertFalse((Boolean) Emu.get("Actor", "freeFlight"));
    }
}
