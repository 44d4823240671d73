import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Faults met in play on the shipped levels (Easy): the sword on a soldier, idle attack boxes, the first jump, the bar,
 * Dresh's exit, the pole on level 8, the Warden's dive, a patrol after a retry, the combat boss's way back to the middle. */
public class PlayFaultsTest {
    /** Puts the player standing (state 0) at x on y facing the actor a; the camera stays. */
    private static void stand(Object a, int x, int y) {
        // One game-thread call, so no frame runs between the state change and the move.
        Emu.onGame(() -> {
            Emu.call(Emu.player(), null, "setState", 0);
            Emu.put(Emu.player(), null, "posX", x);
            Emu.put(Emu.player(), null, "posY", y);
            // Faces left exactly when a stands left of x.
            Emu.put(Emu.player(), null, "facingLeft", Emu.in(a, "posX") < x);
        });
        // One frame puts the move in effect before the next key.
        Emu.frames(1);
    }

    @Test
    public void aPlayerWalkingUpToASoldierBeatsHimHeadOnWithTheSwordAndHeParriesOrIsHurtByEachStrike() {
        Emu.level(2);
        // -1 takes the first kind-9 actor in any state.
        Object soldier = Emu.actor(9, -1);
        // out of his sight, the player walks up to him till he comes on; then strikes whenever he stands within his
        // own strike range (53 px) of the player, and walks up to him again whenever he stands off
        Emu.moveTo(Emu.in(soldier, "posX") - 140, Emu.pl("posY"));
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.gs("combatAlert") > 0, 3000);
        Emu.release(Emu.RIGHT);
        int hurt = 0;
        // 400 rounds bound the fight, so a stalemate fails instead of hanging.
        for (int i = 0; i < 400 && Emu.in(soldier, "health") > 0; i++) {
            int health = Emu.in(soldier, "health");
            int d = Emu.in(soldier, "posX") - Emu.pl("posX");
            if (Emu.state() == 21) {
                Emu.key(Emu.FIRE); // the tip shown the first time he stands open: the player reads it and goes on
            } else if (Emu.pl("state") == 4 && Math.abs(d) <= 53) {
                Emu.key(Emu.FIRE);
            } else if (Emu.pl("state") == 4 && Emu.in(soldier, "state") == 4) {
                // he stands in his stance out of reach: the player walks up to him again, till he is within it
                int key = d > 0 ? Emu.RIGHT : Emu.LEFT;
                Emu.press(key);
                Emu.waitFor(() -> Emu.in(soldier, "state") != 4
                        || Math.abs(Emu.in(soldier, "posX") - Emu.pl("posX")) <= 53, 3000);
                Emu.release(key);
            } else {
                Emu.frames(1);
            }
            int st = Emu.in(soldier, "state");
            if (Emu.in(soldier, "health") != health || st == 20) {
                // a parry (20) costs him nothing; a hurt (8) or his fall (25) what the strike costs on Easy
                assertTrue("parried, hurt or fallen, not " + st, st == 20 || st == 8 || st == 25);
                // A parry leaves health as it was. A hurt or a fall costs 50 on Easy.
                assertEquals(st == 20 ? health : health - 50, Emu.in(soldier, "health"));
                hurt += st == 20 ? 0 : 1;
                // Wait until he leaves the hurt or parry state, so one strike is not counted
                // twice.
                Emu.waitFor(() -> Emu.in(soldier, "state") != 8 && Emu.in(soldier, "state") != 20, 3000);
            }
        }
        // At least four strikes must land, so a run of parries alone cannot pass.
        assertTrue("fallen after " + hurt + " hits", Emu.in(soldier, "health") <= 0 && hurt >= 4);
        assertTrue("the player lives", Emu.health() > 0);
    }

    @Test
    public void anIdlePlayerBesideMalekDoesNotHurtHimAndAStrikeDoes() {
        Emu.level(8);
        Object malek = Emu.actor(21, -1);
        int y = Emu.pl("posY");
        Emu.moveTo(300, y);
        Emu.press(Emu.RIGHT);
        Emu.waitState(21, 3000);
        Emu.release(Emu.RIGHT);
        // RSK closes the message shown on meeting him.
        Emu.key(Emu.RSK);
        int health = Emu.in(malek, "health");
        // state 4: he readies a strike (the player's sword may hit him in it)
        for (int i = 0; i < 10; i++) {
            // He is forced back into 4 with the player 28 px to his left each round, so only the
            // FIRE differs between the two loops.
            Emu.onGame(() -> Emu.call(malek, null, "setState", 4));
            stand(malek, Emu.in(malek, "posX") - 28, y);
            Emu.frames(2);
        }
        assertEquals("an idle player", health, Emu.in(malek, "health"));
        for (int i = 0; i < 20 && Emu.in(malek, "health") == health; i++) {
            Emu.onGame(() -> Emu.call(malek, null, "setState", 4));
            stand(malek, Emu.in(malek, "posX") - 28, y);
            Emu.key(Emu.FIRE);
            Emu.frames(3);
        }
        assertTrue("a strike", Emu.in(malek, "health") < health);
    }

    @Test
    public void theFirstJumpLandsOnItsFeetAndDownLetsGoOfTheBar() {
        Emu.level(6);
        int y = Emu.pl("posY");
        Emu.key(Emu.UP);
        Emu.waitFor(() -> Emu.pl("posY") < y - 24, 3000);
        Emu.waitFor(() -> Emu.pl("posY") == y, 3000);
        // 8 is a standing landing, not a roll.
        assertEquals("landed standing, no roll", 8, Emu.pl("state"));
        assertEquals("no fall hit", 60, Emu.health());
        Emu.moveTo(280, y);
        Emu.key(Emu.UP);
        Emu.waitFor(() -> Emu.pl("state") == 42, 3000);
        Emu.press(Emu.DOWN);
        // DOWN drops the player from the bar (42) back to the floor.
        Emu.waitFor(() -> Emu.pl("posY") == y, 1000);
        Emu.release(Emu.DOWN);
        Emu.frames(2);
        assertTrue("let go, on the floor", Emu.pl("state") != 42 && Emu.pl("state") != 47);
    }

    @Test
    public void noWayPastDreshToTheExitTillHeFalls() {
        Emu.level(3);
        Object dresh = Emu.actor(19, -1);
        int y = Emu.pl("posY");
        Emu.moveTo(Emu.in(dresh, "posX") - 200, y);
        Emu.press(Emu.RIGHT);
        // activeTrigger set means the arena is closed.
        Emu.waitFor(() -> Emu.get("GameScreen", "activeTrigger") != null, 3000);
        // past him (as his hit or a run under his leap would put the player), running for the exit
        Emu.onGame(() -> Emu.put(Emu.player(), null, "posX", Emu.in(dresh, "posX") + 30));
        Emu.frames(40);
        Emu.release(Emu.RIGHT);
        // Game state stays 8 (play), so the exit is not reached. The wall at cell 99 (x 1584)
        // holds him.
        assertEquals("no exit", 8, Emu.state());
        assertTrue("the arena wall holds", Emu.pl("posX") < 99 * 16);
        // Health 1, so one strike fells him (5).
        Emu.onGame(() -> Emu.put(dresh, null, "health", 1));
        for (int i = 0; i < 30 && Emu.in(dresh, "state") != 5; i++) {
            stand(dresh, Emu.in(dresh, "posX") - 16, y);
            Emu.key(Emu.FIRE);
            Emu.frames(4);
        }
        assertEquals("fallen", 5, Emu.in(dresh, "state"));
        Emu.frames(2);
        // His fall clears activeTrigger and opens the arena.
        assertEquals("the arena opens", null, Emu.get("GameScreen", "activeTrigger"));
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.state() == 21 || Emu.state() == 15, 5000);
        Emu.release(Emu.RIGHT);
    }

    @Test
    public void aPlayerWalkingUpToThePoleOnLevel8GrabsItFromTheGround() {
        Emu.level(7);
        Emu.moveTo(580, 159);
        Emu.frames(60);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.pl("posX") >= 628, 3000);
        Emu.release(Emu.RIGHT);
        Emu.frames(8);
        Emu.press(Emu.UP);
        // 49 and 78 are on the pole; 9 is blocking.
        Emu.waitFor(() -> Emu.pl("state") == 49 || Emu.pl("state") == 78 || Emu.pl("state") == 9, 3000);
        Emu.release(Emu.UP);
        assertTrue("on the pole, not blocking (9): " + Emu.pl("state"), Emu.pl("state") != 9);
    }

    @Test
    public void aPlayerJumpingAtThePoleOnLevel8HoldsItAboveTheFloor() {
        Emu.level(7);
        Emu.moveTo(638, 159); // a cell short of the pole: UP jumps and grabs it in the air
        Emu.frames(8);
        Emu.press(Emu.UP);
        Emu.waitFor(() -> Emu.pl("state") == 49 || Emu.pl("state") == 50, 3000);
        Emu.release(Emu.UP);
        Emu.frames(20);
        assertEquals("holds the pole", 50, Emu.pl("state"));
        // The floor is y 159, so below 160 he holds the pole above it.
        assertTrue("feet on the pole, not in the floor: " + Emu.pl("posY"), Emu.pl("posY") < 160);
    }

    @Test
    public void theWardenSlidesAndDivesInsideTheArenasView() {
        Emu.level(4);
        Object warden = Emu.actor(16, -1);
        int y = Emu.pl("posY");
        Emu.moveTo(Emu.in(warden, "posX") - 100, y);
        Emu.waitFor(() -> Emu.get("GameScreen", "activeTrigger") != null, 3000);
        stand(warden, 545, y); // at the arena's left wall, the view as far left as it goes
        // from the perch he steps 60 px aside, slides (6) to the arena's wall, leaps (8) and dives (10) to land (14)
        Emu.onGame(() -> {
            Emu.put(warden, null, "facingLeft", false);
            // angle holds his perch x here. He starts 60 px aside from it and 80 px above the
            // floor.
            Emu.put(warden, null, "posX", Emu.in(warden, "angle") + 60);
            Emu.put(warden, null, "posY", y - 80);
            Emu.put(warden, null, "timer", 15);
            Emu.put(warden, null, "entered", 1);
            Emu.call(warden, null, "setState", 6);
        });
        int maxRight = 0;
        for (int i = 0; i < 150 && Emu.in(warden, "state") != 14; i++) {
            Emu.frames(1);
            final boolean[] seen = new boolean[1];
            // Read on the game thread every frame; it must stay true along his whole path.
            Emu.onGame(() -> seen[0] = (Boolean) Emu.call(warden, null, "isNearPlayer"));
            assertTrue("in view (his animation runs) at x " + Emu.in(warden, "posX"), seen[0]);
            // bounds[2] is the box's right edge; its greatest value shows how far he slid.
            maxRight = Math.max(maxRight, ((int[]) Emu.of(warden, null, "bounds"))[2]);
        }
        assertEquals("landed", 14, Emu.in(warden, "state"));
        // 52 * 16 - 16 = 816.
        assertTrue("slid to the wall: " + maxRight, maxRight >= 52 * 16 - 16);
    }

    @Test
    public void aBombHasItsBoxInEveryTickOfItsFlightAndBlast() {
        Emu.level(6);
        Emu.onGame(() -> {
            Object bomb = Emu.make("Actor");
            Emu.put(bomb, null, "kind", 13);
            Emu.put(bomb, null, "sprite", Emu.gcall("getSprite", 12));
            for (int st = 15; st <= 16; st++) {
                Emu.call(bomb, null, "setState", st);
                for (int t = 0; t < 16; t++) {
                    Emu.call(bomb, null, "computeBounds");
                    int[] box = (int[]) Emu.of(bomb, null, "altBounds");
                    // Equal left and right means a box of no width.
                    assertTrue("state " + st + " tick " + t, box[0] != box[2]);
                    Emu.call(bomb, null, "advanceFrame");
                }
            }
        });
    }

    @Test
    public void aPlayerRunningAtTheCrateSoldierOnLevel7SeesHimPushItOffTheLedgesNearEnd() {
        Emu.level(6);
        Object d = Emu.actor(9, 33);
        Object crate = Emu.actor(3, 0);
        Emu.onGame(() -> {
            Emu.gcall("removeActor", Emu.actor(6, 8));
            Emu.gcall("removeActor", Emu.actor(9, 3));
        });
        int y = Emu.pl("posY");
        // he wakes when the camera's middle comes within 320 px: the player 400 px short of him, facing him
        Emu.moveTo(Emu.in(d, "posX") - 400, y);
        Emu.press(Emu.RIGHT);
        // He wakes as his x less 8 falls under cameraX + 320.
        Emu.waitFor(() -> Emu.in(d, "posX") - 8 < Emu.gs("cameraX") + 320, 5000);
        Emu.release(Emu.RIGHT);
        // Still pushing (33) when he comes on screen.
        assertEquals("still pushing on the screen", 33, Emu.in(d, "state"));
        Emu.waitFor(() -> Emu.in(crate, "state") == 10, 3000);
        assertTrue("off the near end, on the screen", Emu.in(crate, "posX") < Emu.in(d, "posX")
                && Emu.in(crate, "posX") > Emu.gs("cameraX"));
    }

    @Test
    public void aPlayerAtTheCheckpointOnLevel7IsOutOfSightOfTheSoldierToStandOnAtHisPatrolsNearEnd() {
        Object soldier = VariantTest.soldier("angleRight", 1);
        Emu.moveTo(83 * 16 + 8, Emu.pl("posY"));
        // he walks to his patrol's near end and stands there facing the checkpoint
        Emu.waitFor(() -> Emu.in(soldier, "state") == 2, 6000);
        assertEquals("facing the player", 1, Emu.in(soldier, "facingLeft"));
        Emu.frames(10);
        assertEquals("not spotted", 0, Emu.in(soldier, "phase"));
    }

    @Test
    public void theSoldierToStandOnPausedAtHisPatrolsFarEndWhenTheCheckpointIsReachedPatrolsOnAfterARetry() {
        Object soldier = VariantTest.soldier("angleRight", 1);
        int y = Emu.pl("posY");
        Emu.moveTo(83 * 16 - 40, y);
        Emu.onGame(() -> {
            Emu.put(soldier, null, "posX", 1610);
            // fixedX is posX with 8 fraction bits (1610 << 8 = 412160). Both are set so the move
            // holds.
            Emu.put(soldier, null, "fixedX", 1610 << 8);
            Emu.put(soldier, null, "facingLeft", false);
        });
        Emu.waitFor(() -> Emu.in(soldier, "state") == 2, 3000);
        Emu.moveTo(83 * 16 + 8, y);
        // Zeroing vitals[1] kills the player. Game state 12 offers the retry, and LSK takes it.
        Emu.onGame(() -> ((int[]) Emu.get("Actor", "vitals"))[1] = 0);
        Emu.waitState(12, 5000);
        Emu.key(Emu.LSK);
        Object again = Emu.actor(9, "angleRight", 1);
        assertEquals("restored in his pause", 2, Emu.in(again, "state"));
        // He patrols on (3), back from 1610.
        Emu.waitFor(() -> Emu.in(again, "state") == 3 && Emu.in(again, "posX") < 1610, 3000);
    }

    @Test
    public void theCombatBossStruckFromHisRightRunsOffAndComesBackToTheViewsMiddleForHisBombsEveryRound() {
        Emu.level(6);
        Object boss = Emu.actor(16, -1);
        Emu.moveTo(145 * 16, 191);
        Emu.press(Emu.RIGHT);
        Emu.waitFor(() -> Emu.get("GameScreen", "activeTrigger") != null, 2000);
        Emu.release(Emu.RIGHT);
        // round 1: in his stance on the floor after a fall from the walkway (y 127), 190 down: a strike sends him off,
        // and back on the walkway from the left he meets the trap, which tells him to stop at the view's middle;
        // round 2: caught there after a bomb (angleRight 1), he comes back past the arena's wall to the middle again
        for (int[] round : new int[][] {{460, 650, 0}, {260, 450, 1}}) {
            Emu.onGame(() -> {
                Emu.put(boss, null, "health", round[0]);
                Emu.put(boss, null, "maxHealth", round[1]);
                Emu.put(boss, null, "angle", 1);
                Emu.put(boss, null, "angleRight", round[2]);
                Emu.put(boss, null, "angleStep", 127);
                Emu.put(boss, null, "posX", 2448);
                Emu.put(boss, null, "posY", 191);
                Emu.put(boss, null, "velX", 0);
                Emu.call(boss, null, "setState", 24);
            });
            for (int i = 0; i < 10 && Emu.in(boss, "state") != 25; i++) {
                // 16 px to his right, facing him, so each strike comes from his right.
                stand(boss, Emu.in(boss, "posX") + 16, 191);
                Emu.key(Emu.FIRE);
                Emu.frames(3);
            }
            assertEquals("off to the left", 1, Emu.in(boss, "facingLeft"));
            Emu.waitFor(() -> Emu.in(boss, "state") == 34, 6000);
            // The view's middle is cameraX + 160; he must stop within 8 px of it.
            assertTrue("in the middle", Math.abs(Emu.in(boss, "posX") - Emu.gs("cameraX") - 160) <= 8);
        }
    }
}
