/*
 * Tests the mechanisms placed on levelIndex 0 and 1 by moving the player to tile positions,
 * pressing keys and watching the state numbers of the mechanisms and the player. Positions are in
 * tiles of 16 px, with tile * 16 + 8 for a tile's centre. mech(st) finds a kind-4 actor by its
 * state, and byId reaches a linked actor through an offset from scriptId or targetIndex, which is
 * how a test finds the door, plate or crate a mechanism works with. level() must run first because
 * it reads floor, and throwAt relies on the knife that takeKnife puts in hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Kind-4 mechanisms (Actor.updateMechanism) where levels 1 and 2 place them. */
public class MechanismTest {
    /**
     * The player's starting height on the last loaded level, set in level().
     */
    private static int floor;

    private static void level(int l) {
        Emu.level(l);
        floor = Emu.pl("posY");
    }

    private static int tile(int x, int y) {
        return (Integer) Emu.gcall("getTile", x, y);
    }

    /** The first kind-4 mechanism in state st. */
    private static Object mech(int st) {
        // The tests wait for this to give null once no such actor is left.
        return Emu.actor(4, st);
    }

    private static void waitPlayer(int state, long ms) {
        Emu.waitFor(() -> Emu.pl("state") == state, ms);
    }

    /** How far a walk to the right from x goes in n frames. */
    private static int walk(int x, int n) {
        // Distance is measured from x after placing the player at floor, so two calls with the
        // same n compare directly.
        Emu.moveTo(x, floor);
        Emu.hold(Emu.RIGHT, n);
        return Emu.pl("posX") - x;
    }

    @Test
    public void theLedgeDoorTakesThePlayerDownThroughATransitionAndTheLowerDoorLeadsNowhere() {
        level(0);
        // The centre of tile 61 at y 79, the ledge height; UP enters the door state 6, and the
        // transition aims at 111.
        Emu.moveTo(61 * 16 + 8, 79);
        Emu.press(Emu.UP);
        waitPlayer(6, 1000);
        assertEquals("the screen closes", 111, Emu.gs("transitionTarget"));
        Emu.release(Emu.UP);
        Emu.waitFor(() -> Emu.pl("state") != 6, 3000);
        // The player arrives at the centre of tile 63 on floor; once transitionPos is back at 0
        // and the player stands, two frames of UP must not enter state 6.
        assertEquals("at the lower door", 63 * 16 + 8, Emu.pl("posX"));
        assertEquals(floor, Emu.pl("posY"));
        Emu.waitFor(() -> Emu.gs("transitionPos") == 0, 2000);
        Emu.waitFor(() -> Emu.pl("state") == 0, 2000);
        Emu.hold(Emu.UP, 2);
        assertNotEquals("no way back up", 6, Emu.pl("state"));
    }

    @Test
    public void upInTheHidingPlaceHidesThePlayerAndASideKeyLeavesIt() {
        level(0);
        // The centre of tile 24 is the hiding place; the player is still in state 5 twenty frames
        // after UP is let go, with cameraFocus on the kind-4 actor in state 6.
        Emu.moveTo(24 * 16 + 8, floor);
        Emu.press(Emu.UP);
        waitPlayer(5, 1000);
        Emu.release(Emu.UP);
        Emu.frames(20);
        assertEquals("still hidden", 5, Emu.pl("state"));
        assertEquals(mech(6), Emu.get("GameScreen", "cameraFocus"));
        Emu.hold(Emu.RIGHT, 3);
        assertNotEquals("out", 5, Emu.pl("state"));
    }

    @Test
    public void theMudPatchSlowsAWalk() {
        level(0);
        // Eight frames from x 150 and from x 470 in the mud; the mud walk must be under 70% of the
        // plain one, so a plain 40 allows at most 27.
        int plain = walk(150, 8);
        int mud = walk(470, 8);
        assertTrue("plain " + plain + ", in mud " + mud, mud * 10 < plain * 7);
    }

    @Test
    public void theBlockAtTheLedgeEndIsSolidAndKnocksBackAPlayerStrikingIt() {
        level(0);
        Emu.moveTo(65 * 16 - 16, 79);
        // One tile left of column 65 on the ledge; the test waits until tile (65, 4) reads 20
        // before striking.
        Emu.waitFor(() -> tile(65, 4) == 20, 2000);
        // facingLeft is set to false inside the game so FIRE strikes toward the block; the
        // knock-back (11) must leave posY at 79.
        Emu.onGame(() -> Emu.put(Emu.player(), null, "facingLeft", false));
        Emu.press(Emu.FIRE);
        waitPlayer(11, 2000);
        Emu.release(Emu.FIRE);
        assertEquals("still on the ledge", 79, Emu.pl("posY"));
    }

    @Test
    public void spikeAndBladeTrapsHurtAndTheBladeWithoutEdgeKnocksAJumpDown() {
        level(0);
        int hp = Emu.health();
        // Under the blunt blade at tile 39, standing for four frames and then a jump that ends in
        // state 47 cost no health.
        Emu.moveTo(39 * 16 + 8, floor);
        Emu.frames(4);
        Emu.key(Emu.UP);
        waitPlayer(47, 2000);
        assertEquals("no hurt from the blunt blade, standing or jumping", hp, Emu.health());
        // Six frames of RIGHT from 20 px before tile 34 reach the spikes; the level is then
        // reloaded so the blade at tile 46 is tested from a fresh health reading.
        Emu.moveTo(34 * 16 - 20, floor);
        Emu.hold(Emu.RIGHT, 6);
        assertTrue("the spikes hurt", Emu.health() < hp);
        level(0);
        hp = Emu.health();
        Emu.moveTo(46 * 16 - 20, floor);
        Emu.hold(Emu.RIGHT, 6);
        assertTrue("the blade hurts", Emu.health() < hp);
    }

    @Test
    public void theCrumblingFloorHoldsForAWhileThenGivesWay() {
        level(0);
        Emu.moveTo(48 * 16, floor);
        // Waits for tiles 50 and 52 on row 12 to read 20, then stands on tile 51, which still
        // holds ten frames later.
        Emu.waitFor(() -> tile(50, 12) == 20, 2000);
        assertEquals(20, tile(52, 12));
        Emu.moveTo(51 * 16 + 8, floor);
        Emu.frames(10);
        assertEquals("still holds", floor, Emu.pl("posY"));
        // Within four seconds the player drops one tile, 16 px, tile 51 reads 0, and the kind-4
        // actor in state 17 is gone.
        Emu.waitFor(() -> Emu.pl("posY") == floor + 16, 4000);
        assertEquals(0, tile(51, 12));
        Emu.waitFor(() -> mech(17) == null, 2000);
    }

    @Test
    public void theLiftCarriesThePlayerUpToTheLedge() {
        level(0);
        Object lift = mech(57);
        // At the lift's x the player goes into state 8 and is carried above y 60; eight frames of
        // RIGHT then step off onto the ledge at 79.
        Emu.moveTo(Emu.in(lift, "posX"), floor);
        waitPlayer(8, 1000);
        Emu.waitFor(() -> Emu.pl("posY") < 60, 6000);
        Emu.hold(Emu.RIGHT, 8);
        Emu.waitFor(() -> Emu.pl("state") == 0 || Emu.pl("state") == 1, 3000);
        assertEquals("on the ledge", 79, Emu.pl("posY"));
    }

    /** The actor with this id (its record's line). */
    private static Object byId(int id) {
        return Emu.gcall("findActorById", id);
    }

    private static int st(Object a) {
        return Emu.in(a, "state");
    }

    /** Level 2's knife pickup past the winch's wall, its message closed: the knife is the item in hand. */
    private static void takeKnife() {
        // The centre of tile 68 holds the knife pickup; its message (21) is closed with FIRE, and
        // the player must stand with weapon 1 before the caller aims.
        Emu.moveTo(68 * 16 + 8, floor);
        Emu.waitState(21, 2000);
        Emu.key(Emu.FIRE);
        Emu.waitState(8, 2000);
        Emu.waitFor(() -> Emu.pl("state") == 0, 2000);
        assertEquals(1, Emu.gi("Actor", "weapon"));
    }

    /** Aims (FIRE, then UP or DOWN until the aim line ends on the target) and throws (FIRE). */
    private static void throwAt(Object target) {
        // FIRE starts aiming (115); UP is tried first, then DOWN, each held until lastActor is the
        // target or aimAngle % 150 drops below 35, which ends that sweep.
        Emu.key(Emu.FIRE);
        waitPlayer(115, 1000);
        for (int key : new int[] {Emu.UP, Emu.DOWN}) {
            Emu.press(key);
            Emu.waitFor(() -> Emu.get("Actor", "lastActor") == target || Emu.gi("Actor", "aimAngle") % 150 < 35, 3000);
            Emu.release(key);
            if (Emu.get("Actor", "lastActor") == target) {
                break;
            }
        }
        assertEquals("aimed", target, Emu.get("Actor", "lastActor"));
        Emu.key(Emu.FIRE);
    }

    @Test
    public void theWinchMashedOpensTheLockedDoorOverTheWallUntilThePlayerIsThrough() {
        level(1);
        // The winch is the kind-4 actor in state 19 and the door the one in state 3; the objects
        // are kept, so later checks follow them as their states change.
        Object winch = mech(19), door = mech(3);
        Emu.moveTo(Emu.in(winch, "posX"), floor);
        // Holding FIRE puts the player on the winch (137); with no further taps the winch falls
        // back to 19 and the door stays at 3.
        Emu.press(Emu.FIRE);
        waitPlayer(137, 2000);
        Emu.release(Emu.FIRE);
        Emu.waitFor(() -> st(winch) == 19, 3000);
        assertEquals("no mash: the winch slips back, the door stays shut", 3, st(door));
        Emu.press(Emu.FIRE);
        waitPlayer(137, 2000);
        Emu.release(Emu.FIRE);
        // At most 12 taps are sent while the winch is in 21; the door then opens (4), the winch
        // holds at 24, and going through puts the player at the centre of tile 67.
        for (int i = 0; i < 12 && st(winch) == 21; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitFor(() -> st(door) == 4, 3000);
        assertEquals(24, st(winch));
        Emu.moveTo(Emu.in(door, "posX"), floor);
        Emu.hold(Emu.UP, 3);
        Emu.waitFor(() -> Emu.pl("state") != 6, 3000);
        assertEquals("over the wall", 67 * 16 + 8, Emu.pl("posX"));
        // Once the player is through, the door shuts (3) and the winch returns to 19.
        Emu.waitFor(() -> st(door) == 3, 3000);
        assertEquals(19, st(winch));
    }

    @Test
    public void theGateHeldByABreakableOpensToTheSwordOnceAKnifeBreaksItRaisingItsCrusherAndACrateJamsIt() {
        level(1);
        // The door is the actor whose id is the gate's scriptId + 2.
        Object gate = mech(39), held = mech(55), door = byId(Emu.in(mech(39), "scriptId") + 2), crusher = mech(47);
        takeKnife();
        Emu.moveTo(69 * 16 - 4, floor);
        // The knife is thrown from just left of tile 69; the wait ends when no kind-4 actor is
        // left in state 55 or 56.
        throwAt(held);
        Emu.waitFor(() -> mech(55) == null && mech(56) == null, 3000);
        Emu.waitFor(() -> Emu.pl("state") == 0, 2000);
        // The selector is opened and the entry below picked, so weapon 0, the sword, is in hand.
        Emu.key(Emu.K0);
        Emu.waitState(16, 1000);
        Emu.frames(6);
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitState(8, 2000);
        assertEquals("the sword in hand", 0, Emu.gi("Actor", "weapon"));
        Emu.moveTo(Emu.in(gate, "posX") - 14, floor);
        // By precedence the condition is (i < 16 && state 39) || state 40, so the cap of 16 taps
        // applies only in 39, and the taps go on while the gate is in 40.
        for (int i = 0; i < 16 && st(gate) == 39 || st(gate) == 40; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitFor(() -> st(gate) == 42, 3000);
        Emu.waitFor(() -> st(door) == 4 && st(crusher) == 49, 3000);
        // With angleStep set to 3 inside the game, the gate goes back to 39, the door to 3 and the
        // crusher to 47.
        Emu.onGame(() -> Emu.put(gate, null, "angleStep", 3));
        Emu.waitFor(() -> st(gate) == 39, 3000);
        Emu.waitFor(() -> st(door) == 3 && st(crusher) == 47, 3000);
        for (int i = 0; i < 16 && st(gate) == 39 || st(gate) == 40; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitFor(() -> st(gate) == 42, 3000);
        // The crate is the gate's scriptId - 1; it is moved 16 px past the gate and computeBounds
        // is called so that the new place counts, and the gate is then expected to stop at 44.
        Object crate = byId(Emu.in(gate, "scriptId") - 1);
        Emu.onGame(() -> {
            Emu.put(crate, null, "posX", Emu.in(gate, "posX") + 16);
            Emu.call(crate, null, "computeBounds");
            Emu.put(gate, null, "angleStep", 3);
        });
        Emu.waitFor(() -> st(gate) == 44, 3000);
        Emu.frames(30);
        assertEquals("the crate jams the gate open", 44, st(gate));
        assertEquals(4, st(door));
        assertEquals(49, st(crusher));
        Emu.moveTo(Emu.in(door, "posX"), floor);
        Emu.hold(Emu.UP, 3);
        Emu.waitFor(() -> Emu.pl("state") != 6, 3000);
        // Through the door, the player ends at the centre of tile 82.
        assertEquals("past the crusher", 82 * 16 + 8, Emu.pl("posX"));
    }

    @Test
    public void aKnifeThrownAtTheChainDropsItsWeightWorksTheLeverAndOpensTheDoorOverTheWall() {
        level(1);
        // The door is the lever's scriptId + 1, and the chain's targetIndex is the weight's id.
        Object chain = mech(10), lever = mech(68), door = byId(Emu.in(mech(68), "scriptId") + 1);
        Object weight = byId(Emu.in(chain, "targetIndex"));
        takeKnife();
        Emu.moveTo(Emu.in(chain, "posX") - 45, floor);
        // The knife is thrown from 45 px left of the chain; when the chain reaches 11, the weight
        // is in 10 and the lever in 9, and then the door opens (4).
        throwAt(chain);
        Emu.waitFor(() -> st(chain) == 11, 3000);
        assertEquals("the weight falls", 10, st(weight));
        assertEquals(9, st(lever));
        Emu.waitFor(() -> st(door) == 4, 3000);
        Emu.moveTo(Emu.in(door, "posX"), floor);
        Emu.hold(Emu.UP, 3);
        Emu.waitFor(() -> Emu.pl("state") != 6, 3000);
        assertEquals("over the wall", 95 * 16 + 8, Emu.pl("posX"));
    }

    @Test
    public void theCrusherStaysUpWhileTheCrateHoldsThePlateAndFallsAndKillsOnceItIsPushedOff() {
        level(1);
        // The plate and crate are the crusher's scriptId - 1 and - 2.
        Object crusher = mech(61), plate = byId(Emu.in(crusher, "scriptId") - 1), crate = byId(Emu.in(crusher, "scriptId") - 2);
        Emu.moveTo(95 * 16 + 8, floor);
        // Waits until the crusher is in 61 with the plate as its target; twenty frames later it is
        // still up, and 14 frames of RIGHT pass under it without state 54.
        Emu.waitFor(() -> st(crusher) == 61 && Emu.of(crusher, null, "target") == plate, 4000);
        Emu.frames(20);
        assertEquals("held up", 61, st(crusher));
        Emu.hold(Emu.RIGHT, 14);
        assertTrue("walked under it", Emu.pl("posX") > Emu.in(crusher, "posX") + 16);
        assertNotEquals(54, Emu.pl("state"));
        // The player is moved 80 px right of the plate, and the crate is put 40 px right of it
        // with computeBounds called, so the crusher goes to 65 and stays there.
        Emu.moveTo(Emu.in(plate, "posX") + 80, floor);
        Emu.onGame(() -> {
            Emu.put(crate, null, "posX", Emu.in(plate, "posX") + 40);
            Emu.call(crate, null, "computeBounds");
        });
        Emu.waitFor(() -> st(crusher) == 65, 3000);
        Emu.frames(20);
        assertEquals("stopped down", 65, st(crusher));
        // Walking in from 30 px left of the lowered crusher, six frames of RIGHT end in state 54.
        Emu.moveTo(Emu.in(crusher, "posX") - 30, floor);
        Emu.hold(Emu.RIGHT, 6);
        waitPlayer(54, 2000);
    }
}
