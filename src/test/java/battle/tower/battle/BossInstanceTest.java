/*
 * Drives boss encounters through one shared ScriptedHost with script lines and checks the printed
 * output: health packets in each battle, chat messages and loot results. The host starts once for
 * all tests, so each test uses its own player names and floor number and its encounters share no
 * players with another test's.
 */
package battle.tower.battle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import battle.tower.ScriptedHost;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boss encounters created by the stand-in host, reaching BossInstance through BattleTower's hooks. */
class BossInstanceTest {

    /**
     * The health packet for slot p2a; the placeholder is an absolute HP for the boss side and a
     * ratio of the pool for the player.
     */
    private static final String PACKET = "BattleHealthChangePacket[pnx=p2a, newHealth=%s, newMaxHealth=null]";
    private static ScriptedHost host;

    @BeforeAll
    static void start() throws Exception {
        host = new ScriptedHost();
    }

    /**
     * Both packets must appear: the boss side of the player's battle gets the pool's absolute HP,
     * the player gets it as a fraction, such as 150 of 200 giving 0.75.
     */
    private static void assertPool(List<String> out, String player, String absolute, String ratio) {
        assertTrue(out.contains("[packet to the boss in " + player + "'s battle] " + PACKET.formatted(absolute)), out.toString());
        assertTrue(out.contains("[packet to " + player + "] " + PACKET.formatted(ratio)), out.toString());
    }

    @Test
    void twoPlayersWinFromDamageAndAFaint() {
        host.run("join Ann", "join Ben", "give Ann Pikachu 50", "give Ben Eevee 40");
        // The pool starts full, so Ben's battle reports 200 and ratio 1.0.
        assertPool(host.run("boss 10 100 200 Ann Ben"), "Ben", "200.0", "1.0");

        // Ann's boss going to 50 of 100 takes 50 from the 200 pool, and both battles report 150
        // and 0.75.
        List<String> out = host.run("damage Ann 50 100");
        assertPool(out, "Ann", "150.0", "0.75");
        assertPool(out, "Ben", "150.0", "0.75");
        assertPool(host.run("faint Ben"), "Ann", "50.0", "0.25");

        // The last 50 empty the pool, and both players then get the defeat message as the last two
        // lines.
        out = host.run("damage Ann 0 100");
        assertPool(out, "Ben", "0.0", "0.0");
        assertEquals(List.of("[to Ann] The Floor 10 Boss has been defeated! Great work!",
                "[to Ben] The Floor 10 Boss has been defeated! Great work!"), out.subList(out.size() - 2, out.size()));
    }

    @Test
    void healingAndAZeroMaximumDealNoDamage() {
        host.run("join Cal", "give Cal Pikachu 50", "boss 11 100 100 Cal");
        assertPool(host.run("damage Cal 60 100"), "Cal", "60.0", "0.6");
        // Going from 60 up to 90 is a heal and deals no damage, so the pool stays at 60.
        assertPool(host.run("damage Cal 90 100"), "Cal", "60.0", "0.6");
        // A zero maximum deals no damage either.
        assertPool(host.run("damage Cal 10 0"), "Cal", "60.0", "0.6");
        // Later damage counts from the healed HP: 90 down to 30 takes the last 60.
        assertTrue(host.run("damage Cal 30 100").contains("[to Cal] The Floor 11 Boss has been defeated! Great work!"));
    }

    @Test
    void everyPlayerLosingIsADefeat() {
        host.run("join Dan", "join Eve", "give Dan Pikachu 50", "give Eve Eevee 40", "boss 12 100 200 Dan Eve");
        // The first player to lose only gets a waiting message; the encounter ends only when every
        // player has lost.
        assertEquals(List.of("> lose Dan", "[to Dan] You're knocked out. Waiting for your partner to finish the boss..."),
                host.run("lose Dan"));
        assertEquals(List.of("> lose Eve",
                "[to Dan] The boss was too powerful... better luck next time.",
                "[to Eve] The boss was too powerful... better luck next time."), host.run("lose Eve"));
    }

    @Test
    void aDisconnectForfeitsTheRun() {
        host.run("join Fay", "join Gus", "give Fay Pikachu 50", "give Gus Eevee 40", "boss 13 100 200 Fay Gus");
        List<String> out = host.run("leave Fay");
        // indexOf gives -1 for a missing line, so the order check alone could pass without the
        // disconnect notice; the next assertion makes sure it is there.
        assertTrue(out.indexOf("[to Gus] Your partner disconnected. Boss run forfeited.")
                < out.indexOf("[to Gus] The boss was too powerful... better luck next time."), out.toString());
        assertTrue(out.contains("[to Gus] Your partner disconnected. Boss run forfeited."), out.toString());
    }

    @Test
    void theWatchdogEndsAnEncounterWithNoPlayerOnline() {
        host.run("join Hal", "give Hal Pikachu 50", "boss 14 100 100 Hal");
        // Takes Hal off the server's player list directly, so no disconnect event fires and only
        // the watchdog can end the encounter.
        host.player("Hal").method_5682().method_3760().method_14571().remove(host.player("Hal"));
        host.run("wait 2.2", "join Hal");
        assertEquals("[host] java.lang.IllegalStateException: no boss battle running for Hal", host.run("damage Hal 10 100").get(1));
    }

    @Test
    void noDropMarksHoldUntilTheDelayAndGoAtOnceOnAbort() {
        host.run("join Ida", "join Jo", "give Ida Pikachu 50", "give Jo Eevee 40", "boss 15 100 100 Ida");
        // Jo is not in the encounter, so Jo's loot is not marked and drops.
        assertEquals(List.of("> drop Jo", "[host] loot of Eevee: dropped"), host.run("drop Jo"));
        host.run("lose Ida");
        // After the loss, both the boss's and Ida's Pikachu's loot stay cancelled until the delay
        // passes.
        assertEquals(List.of("> drop Ida", "[host] loot of Boss: cancelled", "[host] loot of Pikachu: cancelled"), host.run("drop Ida"));
        host.run("wait 10.5");
        // After the wait, the marks are gone and both drop again.
        assertEquals(List.of("> drop Ida", "[host] loot of Boss: dropped", "[host] loot of Pikachu: dropped"), host.run("drop Ida"));

        // Jo is offline at startup: the encounter is aborted and Ida's marks are released at once.
        host.run("leave Jo");
        assertTrue(host.run("boss 16 100 100 Ida Jo").contains("[host] a named player is offline or has no Pokémon able to battle: encounter aborted"));
        assertEquals(List.of("> drop Ida", "[host] loot of Boss: dropped", "[host] loot of Pikachu: dropped"), host.run("drop Ida"));
    }
}
