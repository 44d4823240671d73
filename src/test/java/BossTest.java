/*
 * Plays each boss level through Emu and checks that the boss can be beaten, stays beaten, and only
 * then lets the player go on. level() loads a level, keeps the first actor of the boss kind in
 * boss and the player's starting y in floor, so it must run first in every test. Every helper
 * places the player relative to the boss's current posX and reads him through boss(field). runPast
 * checks that the boss's wall holds, swordUntil and staysBeaten check the beating and the kill
 * count in stats()[0], and walkOn checks that the way on has opened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each boss beaten by its own rules on its level (Easy), staying beaten, and the way on opening only then. */
public class BossTest {
    /**
     * The boss found by the last level() call, read by every helper; it is null if that level has
     * no actor of the given kind.
     */
    private static Object boss;
    /**
     * The player's y at the level's start, used as the standing height for every placement.
     */
    private static int floor;

    private static void level(int l, int kind) {
        Emu.level(l);
        boss = Emu.actor(kind, -1);
        floor = Emu.pl("posY");
    }

    private static int boss(String field) {
        return Emu.in(boss, field);
    }

    /** Runs at the boss from 70 px, jumping every sixth frame, as to get past him; returns the furthest x. */
    private static int runPast() {
        // Starts 70 px left of the boss, so the run goes right, toward him.
        Emu.moveTo(boss("posX") - 70, floor);
        int x = 0;
        Emu.press(Emu.RIGHT);
        // Each round is 4 frames plus a key press and release (2 frames), so a jump every sixth
        // frame. It stops after 30 rounds or once the state leaves 8 (play).
        for (int i = 0; i < 30 && Emu.state() == 8; i++) {
            Emu.frames(4);
            Emu.key(Emu.UP);
            // A missing player counts as 9999, which is past any boss, so that case fails the
            // caller's "x < boss posX" check.
            x = Math.max(x, Emu.player() == null ? 9999 : Emu.pl("posX"));
        }
        Emu.release(Emu.RIGHT);
        return x;
    }

    /** Puts the player at x on the floor, facing the boss; unlike Emu.moveTo the camera (and an arena) stays. */
    private static void stand(int x) {
        // Only the player's fields change here; no resetCamera call, so the view and an arena
        // closed around the boss stay as they are.
        Emu.onGame(() -> {
            Emu.put(Emu.player(), null, "posX", x);
            Emu.put(Emu.player(), null, "posY", floor);
            // Faces left only when the boss is left of x, so each strike goes toward him.
            Emu.put(Emu.player(), null, "facingLeft", boss("posX") < x);
        });
        Emu.frames(1);
    }

    /** Sword strikes from beside the boss (facing him) until he is in state end. */
    private static void swordUntil(int end) {
        // One moveTo first brings the camera to the boss; later placements use stand so the camera
        // stays.
        Emu.moveTo(boss("posX") - 16, floor);
        // At most 60 strikes of 6 frames each, stopping as soon as the boss reaches the wanted
        // state.
        for (int i = 0; i < 60 && boss("state") != end; i++) {
            stand(boss("posX") - 16);
            Emu.key(Emu.FIRE);
            Emu.frames(4);
        }
        assertEquals(end, boss("state"));
    }

    /** A beaten boss stays beaten: more strikes change neither his state nor his health nor the kills. */
    private static void staysBeaten() {
        // stats()[0] is the kill count that the boss tests expect to be 1 after a boss falls.
        int state = boss("state"), health = boss("health"), kills = Emu.stats()[0];
        for (int i = 0; i < 4; i++) {
            stand(boss("posX") - 16);
            Emu.key(Emu.FIRE);
            Emu.frames(4);
        }
        // Waits 15 more frames so that a late change in state, health or kills would still show.
        Emu.frames(15);
        assertEquals(state, boss("state"));
        assertEquals(health, boss("health"));
        assertEquals(kills, Emu.stats()[0]);
    }

    /** Walks right until the level's closing dialogue or its results. */
    private static void walkOn(long ms) {
        Emu.press(Emu.RIGHT);
        // Both states count as the end because the level may show its closing dialogue (21) or go
        // straight to results (15).
        Emu.waitFor(() -> Emu.state() == 21 || Emu.state() == 15, ms);
        Emu.release(Emu.RIGHT);
    }

    @Test
    public void vornFallsToTwoSmokeBombsAndOnlyThenLetsThePlayerPass() {
        level(2, 18);
        // The actor of kind 13 in state 13 (held in bombs); walking onto it brings up dialogue
        // state 21, which FIRE dismisses.
        Object bombs = Emu.actor(13, 13);
        Emu.moveTo(Emu.in(bombs, "posX"), floor);
        Emu.waitState(21, 2000);
        Emu.key(Emu.FIRE);
        assertTrue("the wall over Vorn keeps the player back", runPast() < boss("posX"));
        // At most 6 throws, each from 90 px left of the boss, with 30 frames between throws to let
        // each one land.
        for (int i = 0; i < 6 && boss("state") != 11; i++) {
            stand(boss("posX") - 90);
            Emu.key(Emu.FIRE);
            Emu.frames(30);
        }
        assertEquals("beaten", 11, boss("state"));
        assertEquals(1, Emu.stats()[0]);
        staysBeaten();
        walkOn(5000);
    }

    @Test
    public void captainDreshFallsToTheSwordAndStaysDown() {
        level(3, 19);
        swordUntil(5);
        assertTrue(boss("health") <= 0);
        assertEquals(1, Emu.stats()[0]);
        staysBeaten();
        assertTrue("the player is not held in the attack pose", Emu.pl("state") < 74);
    }

    @Test
    public void theWardenTakesTheSwordWhenHeLandsThenTheStruggleEndsHimAndOpensTheArena() {
        level(4, 16);
        Emu.moveTo(boss("posX") - 100, floor);
        // Waits until play has resumed and an arena trigger is active, meaning the arena has
        // closed around the boss.
        Emu.waitFor(() -> Emu.gs("state") == 8 && Emu.get("GameScreen", "activeTrigger") != null, 3000);
        // Health is set to 120 before the fight, so the number of sword hits does not depend on
        // the level's own value.
        Emu.onGame(() -> Emu.put(boss, null, "health", 120));
        Emu.waitFor(() -> boss("state") == 14, 20000);
        stand(boss("posX") - 16);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> boss("state") == 19, 5000);
        // Presses FIRE up to 40 times while the struggle state (19) lasts; key() lets two frames
        // pass per press.
        for (int i = 0; i < 40 && boss("state") == 19; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitFor(() -> boss("state") == 17, 5000);
        Emu.frames(2);
        // The arena trigger is cleared when the boss falls (state 17), which reopens the way
        // right.
        assertNull("the arena wall is gone", Emu.get("GameScreen", "activeTrigger"));
        walkOn(8000);
    }

    @Test
    public void osricFallsToTheSwordAndStaysDownOutOfTheWay() {
        level(5, 18);
        assertTrue("the wall over Osric keeps the player back", runPast() < boss("posX"));
        swordUntil(11);
        assertEquals(1, Emu.stats()[0]);
        staysBeaten();
        walkOn(5000);
    }

    @Test
    public void malekFallsToStrikesFromAPillarAndHisFallEndsTheLevel() {
        level(8, 21);
        // Starts at x 300 and walks right until the dialogue (21), which RSK dismisses.
        Emu.moveTo(300, floor);
        Emu.press(Emu.RIGHT);
        Emu.waitState(21, 3000);
        Emu.release(Emu.RIGHT);
        Emu.key(Emu.RSK);
        assertTrue("the arena is shut", Emu.get("GameScreen", "activeTrigger") != null);
        // Tile 20 is the same value that getTile returns outside the map (see CollisionTest),
        // placed at column 37, row 10.
        assertEquals("a wall between Malek and the exit", 20, Emu.gcall("getTile", 37, 10));
        Emu.onGame(() -> {
            // Health 50 and targetIndex 50 are set in one event-thread call, so both take effect
            // before the next frame.
            Emu.put(boss, null, "health", 50);
            Emu.put(boss, null, "targetIndex", 50);
        });
        Object pillar = Emu.actor(8, 15);
        // The pillar is the first actor of kind 8 in state 15; the player stands 8 px right of its
        // x for each strike.
        int x = Emu.in(pillar, "posX") + 8;
        // Up to 80 strikes of 5 frames each, stopping once Malek reaches state 17.
        for (int i = 0; i < 80 && boss("state") != 17; i++) {
            stand(x);
            Emu.key(Emu.FIRE);
            Emu.frames(3);
        }
        assertEquals("fallen", 17, boss("state"));
        Emu.waitState(21, 3000);
        assertEquals("his closing message", 3, Emu.gs("messageMode"));
        Emu.key(Emu.RSK);
        Emu.waitState(15, 3000);
    }
}
