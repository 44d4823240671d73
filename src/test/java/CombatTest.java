/*
 * Checks the player's damage, abilities and item choice by setting GameScreen and Actor statics
 * and calling Actor methods on the event thread. Health is read from Actor.vitals[1] and hits
 * taken from stats()[3]. hurtPlayer is called on a reset hurtTimer and then again at once.
 * applyLevelFlags is applied for each level index. requestAction is called with different ability
 * and ammo settings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hits taken (Actor.hurtPlayer), the abilities each level gives, and what an item needs (Actor.requestAction). */
public class CombatTest {
    private static int[] hp() {
        return (int[]) Emu.get("Actor", "vitals");
    }

    @Test
    public void aHitCostsHealthByDifficultyButNotWhileHurtOrWithTheCheat() {
        Emu.level(0);
        Emu.onGame(() -> {
            // Health lost per hit on difficulty 0, 1 and 2, starting from 60 each round.
            int[] cost = {5, 8, 10};
            for (int d = 0; d < 3; d++) {
                Emu.set("GameScreen", "difficulty", d);
                // hurtTimer is cleared before each first hit, since a running timer blocks the
                // next hit, as the second call shows.
                Emu.set("Actor", "hurtTimer", 0);
                hp()[1] = 60;
                Emu.stats()[3] = 0;
                assertTrue((Boolean) Emu.call(null, "Actor", "hurtPlayer"));
                assertEquals(60 - cost[d], hp()[1]);
                assertEquals("hits taken", 1, Emu.stats()[3]);
                assertFalse("no second hit at once", (Boolean) Emu.call(null, "Actor", "hurtPlayer"));
                assertEquals(60 - cost[d], hp()[1]);
            }
            // With the cheat on, health stays at 50: the value left by the last round, 60 minus 10
            // on difficulty 2.
            Emu.set("Actor", "hurtTimer", 0);
            Emu.set("Actor", "cheatMode", true);
            assertFalse((Boolean) Emu.call(null, "Actor", "hurtPlayer"));
            assertEquals(50, hp()[1]);
            Emu.set("Actor", "cheatMode", false);
        });
    }

    @Test
    public void aSoldiersStrikeCostsTheStandingPlayerHealth() {
        Emu.level(2);
        Object soldier = Emu.actor(9, -1);
        Emu.moveTo(Emu.in(soldier, "posX") - 100, Emu.pl("posY"));
        // Waits up to 10 s until the soldier of kind 9, placed 100 px ahead, has hit at least
        // once.
        Emu.waitFor(() -> Emu.stats()[3] > 0, 10000);
        // Easy costs 5 per hit, so two hits before the check would read 50.
        assertEquals("one strike on Easy", 60 - 5 * Emu.stats()[3], Emu.health());
    }

    @Test
    public void abilitiesAndTheDashComeWithTheLevelAndTheLastLevelTakesThemAway() {
        Emu.menu();
        // Expected abilityMask for level indexes 0 to 8; the last one is 0 again.
        int[] abilities = {0, 0, 0, 2, 2, 6, 7, 7, 0};
        Emu.onGame(() -> {
            for (int l = 0; l < 9; l++) {
                Emu.set("GameScreen", "levelIndex", l);
                Emu.gcall("applyLevelFlags", l);
                assertEquals("abilities of level " + (l + 1), abilities[l], Emu.gi("Actor", "abilityMask"));
                // Bit 1 of itemMask (the dash) is set for every level index except 0.
                assertEquals("dash on level " + (l + 1), l > 0 ? 1 : 0, Emu.gi("Actor", "itemMask") & 1);
                assertEquals("item 0 in hand", 0, Emu.gi("Actor", "weapon"));
            }
            Emu.set("GameScreen", "levelIndex", 0);
        });
    }

    @Test
    public void anItemNeedsItsAbilityAndTheThrowingWeaponItsAmmo() {
        Emu.level(1);
        Object p = Emu.player();
        Emu.onGame(() -> {
            // abilityMask 3 allows item 2 but not item 4, so only the second call below changes
            // the weapon.
            Emu.set("Actor", "abilityMask", 3);
            assertFalse((Boolean) Emu.call(p, null, "requestAction", 4));
            assertEquals(0, Emu.gi("Actor", "weapon"));
            assertTrue((Boolean) Emu.call(p, null, "requestAction", 2));
            assertEquals(2, Emu.gi("Actor", "weapon"));
            // With no knives left, asking for item 1 fails and resets the weapon to 0. With 2
            // knives, the same request succeeds and puts the player in state 115.
            Emu.set("Actor", "knives", 0);
            assertFalse((Boolean) Emu.call(p, null, "requestAction", 1));
            assertEquals("no ammo: back to item 0", 0, Emu.gi("Actor", "weapon"));
            Emu.set("Actor", "knives", 2);
            assertTrue((Boolean) Emu.call(p, null, "requestAction", 1));
            assertEquals(1, Emu.gi("Actor", "weapon"));
            assertEquals("aiming", 115, Emu.in(p, "state"));
        });
    }
}
