/*
 * Places the player on levels 4 and 8, loaded as indices 3 and 7, beside actors found by kind and
 * state, and asserts what follows: fire and a falling chandelier at braziers, rope prompts and
 * throws, pickups and critters, trigger zones and kind-22 cameras. The helpers share the static
 * floor, so each test calls level first. They find actors in GameScreen.actors, or find them
 * missing from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Braziers, ropes, bubbles, pickups, zones and camera types as the shipped levels place them. */
public class ZoneTest {
    /** Where the player stands at the start of the level. */
    private static int floor;

    /**
     * Reloads the level and keeps the player's start height in floor, the ground height that every
     * later moveTo uses. Calling Emu.level directly would leave the previous level's value.
     */
    private static void level(int l) {
        Emu.level(l);
        floor = Emu.pl("posY");
    }

    private static int x(Object a) {
        return Emu.in(a, "posX");
    }

    /**
     * Looks for the very object by reference in GameScreen.actors, so an actor counts as gone once
     * no slot holds it.
     */
    private static boolean gone(Object a) {
        Object[] all = (Object[]) Emu.get("GameScreen", "actors");
        for (Object o : all) {
            if (o == a) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void level4FireHurtsTheChandelierFallsOnTheUnlitBrazierAndLightsIt() {
        level(3);
        Object fire = Emu.actor(10, 3);
        Emu.moveTo(x(fire) - 30, floor);
        int health = Emu.health();
        // Eight frames of walking right into the fire must both cost health and leave the player
        // short of the fire's x.
        Emu.hold(Emu.RIGHT, 8);
        assertTrue("burnt", Emu.health() < health);
        assertTrue("kept back", Emu.pl("posX") < x(fire));
        Object brazier = Emu.actor(10, 1);
        Object chandelier = Emu.actor(10, 4);
        Emu.waitFor(() -> Emu.pl("state") == 0, 3000);
        Emu.moveTo(x(chandelier) - 14, floor);
        Emu.key(Emu.FIRE);
        // Striking the chandelier removes it from the actors. The brazier it falls on must then be
        // in state 0, which the test reads as lit.
        Emu.waitFor(() -> gone(chandelier), 2000);
        assertEquals("lit", 0, Emu.in(brazier, "state"));
        // The bar is set to 10 so that a reading above 20, after standing on the lit brazier,
        // shows a refill.
        Emu.onGame(() -> Emu.set("Actor", "bossBar", 10));
        Emu.moveTo(x(brazier), floor);
        Emu.frames(3);
        assertTrue("the lit brazier refills the bar", Emu.gi("Actor", "bossBar") > 20);
    }

    /** The first rope with this d4 (0 plain, 1 catapult, 2 key prompt). */
    private static Object rope(int type) {
        // Scans for a kind-11 actor whose entered field holds the type. The first match in array
        // order is returned, or null when none matches.
        Object[] a = (Object[]) Emu.get("GameScreen", "actors");
        for (Object o : a) {
            if (o != null && Emu.in(o, "kind") == 11 && Emu.in(o, "entered") == type) {
                return o;
            }
        }
        return null;
    }

    /** Jumps from 40 px before the rope onto it. */
    private static void jumpOn(Object rope) {
        Emu.moveTo(x(rope) - 40, floor);
        Emu.key(Emu.UP);
        Emu.waitFor(() -> Emu.of(Emu.player(), null, "heldActor") == rope, 3000);
    }

    @Test
    public void level4CatapultRopeThrowsThePlayerOverTheSpikesAndTheOtherShowsAKeyPrompt() {
        level(3);
        Object prompt = rope(2);
        jumpOn(prompt);
        Emu.frames(2);
        Object bubble = Emu.of(Emu.player(), null, "child");
        assertEquals("a key prompt over the player", 12, Emu.in(bubble, "kind"));
        Emu.key(Emu.K1 + 2);
        Emu.waitFor(() -> Emu.pl("state") == 0 || Emu.pl("state") == 1, 5000);
        // Once the player is back in state 0 or 1, the child link must be null and he must be more
        // than 24 px past the rope.
        assertNull("the prompt goes with the rope", Emu.of(Emu.player(), null, "child"));
        assertTrue(Emu.pl("posX") > x(prompt) + 24);
        Object catapult = rope(1);
        jumpOn(catapult);
        Emu.waitFor(() -> Emu.pl("state") == 25, 5000);
        Emu.waitFor(() -> Emu.pl("state") == 0 || Emu.pl("state") == 1, 5000);
        assertEquals("landed alive past the spikes", floor, Emu.pl("posY"));
        assertTrue(Emu.pl("posX") > x(catapult) + 24);
    }

    /** Puts the player on the actor once he stands idle. */
    private static void touch(Object a) {
        try {
            // States 0, 1 and 4 count as standing. A timeout is rethrown with the player's state
            // and y, to show what he was doing instead.
            Emu.waitFor(() -> Emu.pl("state") <= 1 || Emu.pl("state") == 4, 3000);
        } catch (AssertionError e) {
            throw new AssertionError("player state " + Emu.pl("state") + " y " + Emu.pl("posY"));
        }
        Emu.moveTo(x(a), Emu.in(a, "posY"));
    }

    /** Closes the message a pickup opens. */
    private static void closeMessage() {
        // A pickup switches the game to state 21, and FIRE must bring it back to state 8 before
        // the test goes on.
        Emu.waitState(21, 2000);
        Emu.key(Emu.FIRE);
        Emu.waitState(8, 2000);
    }

    @Test
    public void pickupsAndCrittersOfLevels4And8() {
        level(3);
        Object critter = Emu.actor(15, 2);
        int health = Emu.health();
        touch(critter);
        assertTrue("a critter's touch hurts", Emu.health() < health);
        // The touch hurt the player, so the test waits for him to stand again before placing him
        // 20 px before the critter to strike it.
        Emu.waitFor(() -> Emu.pl("state") <= 1, 3000);
        Emu.moveTo(x(critter) - 20, floor);
        Emu.key(Emu.FIRE);
        Emu.waitFor(() -> Emu.in(critter, "state") >= 3, 2000);
        touch(Emu.actor(15, 11));
        closeMessage();
        Emu.waitFor(() -> Emu.gs("bossBarMax") == 350, 3000);

        level(7);
        Object bubble = Emu.actor(12, 32);
        Object roamer = Emu.actor(15, 6);
        assertEquals("rests while the player is far", 6, Emu.in(roamer, "state"));
        touch(Emu.actor(13, 0));
        closeMessage();
        assertEquals("knives in hand", 1, Emu.gi("Actor", "weapon"));
        touch(Emu.actor(13, 11));
        closeMessage();
        assertEquals("the hook in hand", 2, Emu.gi("Actor", "weapon"));
        Emu.moveTo(x(bubble), floor);
        assertEquals("held below the view's top", Emu.gs("cameraY") + 60, Emu.in(bubble, "posY"));
        Emu.waitFor(() -> gone(bubble), 3000);
        Emu.moveTo(120, floor);
        // Starting at 999 and 0 lets the first sample set both ends of the span.
        int[] span = {999, 0};
        for (int i = 0; i < 60; i++) {
            Emu.frames(1);
            span[0] = Math.min(span[0], x(roamer));
            span[1] = Math.max(span[1], x(roamer));
        }
        assertTrue("runs between the step and the level's left end", span[0] < 40 && span[1] > 240);
        int knives = Emu.gi("Actor", "knives");
        int bombs = Emu.gi("Actor", "smokeBombs");
        // Zeroing both counts makes the equality checks show that each pickup brings the count
        // back to what was held after loading.
        Emu.onGame(() -> {
            Emu.set("Actor", "knives", 0);
            Emu.set("Actor", "smokeBombs", 0);
        });
        touch(Emu.actor(15, 16));
        closeMessage();
        assertEquals(knives, Emu.gi("Actor", "knives"));
        assertEquals(bombs, Emu.gi("Actor", "smokeBombs"));
        Emu.onGame(() -> {
            Emu.set("Actor", "knives", 0);
            Emu.set("Actor", "smokeBombs", 0);
        });
        touch(Emu.actor(13, 27));
        closeMessage();
        assertEquals(knives, Emu.gi("Actor", "knives"));
        touch(Emu.actor(13, 28));
        closeMessage();
        assertEquals(bombs, Emu.gi("Actor", "smokeBombs"));
    }

    /** The first kind-8 zone in this state. */
    private static Object zone(int st) {
        return Emu.actor(8, st);
    }

    /** Puts the player, standing, in the zone's box. */
    private static void enter(Object zone, int y) {
        int[] b = (int[]) Emu.of(zone, null, "bounds");
        Emu.waitFor(() -> Emu.pl("state") <= 1 || Emu.pl("state") == 4, 3000);
        // Centres the player on the x halfway between bounds[0] and bounds[2]; 100 and 140 give
        // 120.
        Emu.moveTo((b[0] + b[2]) / 2, y);
    }

    @Test
    public void zonesOfLevels4And8() {
        level(3);
        enter(zone(5), floor);
        Emu.press(Emu.UP);
        Emu.frames(2);
        Emu.release(Emu.UP);
        assertEquals("the jump zone jumps at once", 24, Emu.pl("state"));
        // The jump left the player in state 24, so the level is reloaded before the next zone.
        level(3);
        Object stone = Emu.actor(17, 15);
        enter(zone(14), floor);
        Emu.waitFor(() -> Emu.in(stone, "state") == 7, 3000);
        Emu.waitFor(() -> gone(stone), 3000);
        enter(zone(6), floor);
        assertTrue("the view follows the player up", (Boolean) Emu.get("Actor", "zoneActive"));
        enter(zone(7), floor);
        assertTrue(!(Boolean) Emu.get("Actor", "zoneActive"));
        Object soldier = Emu.actor(9, 3);
        Emu.moveTo(x(soldier) - 60, floor);
        Emu.frames(2);
        assertEquals("blind in the dark corner", 1, Emu.in(soldier, "blind"));

        level(7);
        Object crate = Emu.actor(3, 0);
        // Picks the last kind-3 actor with x between 224 and 300, keeping the first kind-3 actor
        // if none lies there.
        for (Object o : (Object[]) Emu.get("GameScreen", "actors")) {
            if (o != null && Emu.in(o, "kind") == 3 && Emu.in(o, "posX") > 256 - 32 && Emu.in(o, "posX") < 300) {
                crate = o;
            }
        }
        // The lambda below needs an effectively final copy, since crate is reassigned in the loop.
        Object pushed = crate;
        enter(zone(10), floor);
        Emu.waitFor(() -> Emu.in(pushed, "posY") > floor, 5000);
        assertTrue("off the step", x(pushed) < 256);
        Object guard = Emu.actor(1, -1);
        Emu.moveTo(x(guard) - 10, Emu.in(guard, "posY"));
        Emu.frames(2);
        assertEquals("the guard before the player", Emu.pl("depth") + 1, Emu.in(guard, "depth"));
        Object music = zone(22);
        // Sound is on only while the music zone is entered. It is then turned off and the music
        // stopped, and currentTrack must still read 4 afterwards.
        Emu.onGame(() -> Emu.set("GameScreen", "soundEnabled", true));
        enter(music, 159);
        Emu.onGame(() -> {
            Emu.set("GameScreen", "soundEnabled", false);
            Emu.gcall("stopMusic");
        });
        assertEquals("the tune", 4, Emu.gs("currentTrack"));
        assertTrue(gone(music));
    }

    /** The kind-22 camera of this type. */
    private static Object camera(int type) {
        for (Object o : (Object[]) Emu.get("GameScreen", "actors")) {
            if (o != null && Emu.in(o, "kind") == 22 && Emu.in(o, "targetIndex") == type) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void level8CamerasHoldPanTrimAndStopTheViewUntilAZoneUnlocksIt() {
        level(7);
        // The view starts at 16 on x, not 0, and the start room's type-2 camera is the active
        // trigger.
        assertEquals("not the map's left column", 16, Emu.gs("cameraX"));
        assertEquals("the start room holds the view", camera(2), Emu.get("GameScreen", "activeTrigger"));
        Object pan = camera(3);
        Emu.moveTo(100, floor);
        int still = Emu.gs("cameraX");
        // Two frames of walking right plus four idle ones must leave cameraX unmoved. Six further
        // frames must remove the type-3 camera and move the view more than 40 px ahead.
        Emu.hold(Emu.RIGHT, 2);
        Emu.frames(4);
        assertEquals("still", still, Emu.gs("cameraX"));
        Emu.hold(Emu.RIGHT, 6);
        assertTrue(gone(pan));
        assertTrue("panned ahead", Emu.gs("cameraX") > still + 40);
        Emu.moveTo(600, 60);
        assertEquals("not the map's top row", 16, Emu.gs("cameraY"));
        Emu.moveTo(820, 159);
        Emu.frames(20);
        // The expected 544 is 864 - 320. Once the unlock zone and the type-11 camera are gone, the
        // same spot gives 576, which is 896 - 320.
        assertEquals("stopped short of the map's end", 864 - 320, Emu.gs("cameraX"));
        Object unlock = zone(25);
        Object stop = camera(11);
        enter(unlock, 159);
        assertTrue(gone(unlock) && gone(stop));
        Emu.moveTo(820, 159);
        Emu.frames(20);
        assertEquals("the map's end", 896 - 320, Emu.gs("cameraX"));
    }
}
