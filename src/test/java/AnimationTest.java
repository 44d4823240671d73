import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Animation timing: Actor.advanceFrame and isAnimationDone against the Sprite's frame durations. */
public class AnimationTest {
    /** A one-module sprite (Sprite.java format): anim 0 = frame 0 for 3 ticks, then 1 tick; anim 1 holds. */
    private static final byte[] SPRITE = {0, 1, 4, 0, 4, 0, 1, -1, -1, -1, // type 0, one 4x4 module, one palette
        1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, // one frame, no parts, empty boxes
        2, 0, 1, 2, 0, 0, 3, 0, 0, 1, 1, 1, 0, 0, 0}; // anims: frame 0 for 3 ticks then 1 tick; frame 0 held

    /**
     * Held in a field because the lambda runs on the event thread and the helpers must reach the
     * same actor.
     */
    private static Object actor;

    /**
     * Calls advanceFrame directly, so n ticks pass with no frame painted; use it only inside
     * onGame.
     */
    private static void step(int n) {
        for (int i = 0; i < n; i++) {
            Emu.call(actor, null, "advanceFrame");
        }
    }

    private static boolean done() {
        return (Boolean) Emu.call(actor, null, "isAnimationDone");
    }

    @Test
    public void framesLastTheirTicksThenLoopAndZeroTicksHold() {
        Emu.menu();
        Emu.onGame(() -> {
            Object sprite = Emu.make("Sprite");
            Emu.call(sprite, null, "load", SPRITE, 0, 0);
            actor = Emu.make("Actor");
            Emu.put(actor, null, "kind", 3);
            Emu.put(actor, null, "sprite", sprite);
            Emu.call(actor, null, "setState", 0);
            assertFalse(done());
            // Frame 0 lasts 3 ticks, so after 2 ticks it still shows and the third tick moves to
            // frame 1.
            step(2);
            assertEquals(0, Emu.in(actor, "animFrame"));
            assertFalse(done());
            step(1);
            assertEquals("next frame after 3 ticks", 1, Emu.in(actor, "animFrame"));
            assertTrue("the last frame's last tick", done());
            step(1);
            assertEquals("loops", 0, Emu.in(actor, "animFrame"));
            assertFalse(done());
            // With flag 0x40 set, advanceFrame leaves animTick at 0 for all 5 ticks.
            Emu.put(actor, null, "flags", 0x40);
            step(5);
            assertEquals("flag 0x40 freezes it", 0, Emu.in(actor, "animTick"));
            // Animation 1's frame has 0 ticks, which holds: it counts as done at once, and no tick
            // moves frame or tick on.
            Emu.call(actor, null, "setState", 1);
            assertTrue("a held frame is done at once", done());
            step(3);
            assertEquals(0, Emu.in(actor, "animFrame"));
            assertEquals(0, Emu.in(actor, "animTick"));
        });
    }
}
