import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The StoreService stand-in's exits: update() is true only for select (25) or back (26), after its loading text. */
public class StoreServiceTest {
    private static boolean update(int action) {
        return (Boolean) Emu.call(null, "StoreService", "update", action);
    }

    @Test
    public void onlySelectOrBackLeaveAndOnlyAfterTheLoadingText() {
        Emu.menu();
        Emu.onGame(() -> {
            for (int back : new int[] {25, 26}) {
                Emu.call(null, "StoreService", "enter", "Loading...", 0);
                for (int i = 0; i < 10; i++) {
                    assertFalse("still loading", update(back));
                }
                for (int a : new int[] {0, 21, 32, 23, 24}) {
                    assertFalse("action " + a, update(a));
                }
                assertTrue(update(back));
            }
        });
    }
}
