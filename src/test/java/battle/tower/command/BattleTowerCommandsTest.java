/*
 * Runs slash commands and tab completion as script lines through one shared host, and checks chat
 * output, packets and the JSON files TowerDataManager writes. The data directory is deleted before
 * the host starts, so every saved file comes from these tests. The host and directory are shared
 * by all tests, so a player or file written in one test is still there in the next, and the reset
 * test counts the files on disk instead of expecting a fixed number.
 */
package battle.tower.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import battle.tower.ScriptedHost;
import com.cobblemon.mod.common.Cobblemon;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The commands as BattleTower.onInitialize registers them, driven through the stand-in host. */
class BattleTowerCommandsTest {

    /**
     * The same relative path TowerDataManager writes to, so the test reads the files the mod
     * saves.
     */
    private static final Path DATA_DIR = Path.of("config", "battletower");
    private static ScriptedHost host;

    @BeforeAll
    static void start() throws Exception {
        if (Files.exists(DATA_DIR)) {
            try (Stream<Path> files = Files.walk(DATA_DIR)) {
                // Reverse order puts each file before its directory, so the directories are empty
                // when they are deleted.
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        host = new ScriptedHost();
    }

    private static List<String> run(String... lines) {
        return host.run(lines);
    }

    private static Path file(String name) {
        // Saved files are named by the player's method_5667 id.
        return DATA_DIR.resolve(host.player(name).method_5667() + ".json");
    }

    private static JsonObject saved(String name) throws IOException {
        return JsonParser.parseString(Files.readString(file(name))).getAsJsonObject();
    }

    @Test
    void setFloorLocksInTheHealthyPartyAndSavesTheRun() throws IOException {
        run("join Ann op", "join Ben", "give Ann Pikachu 50", "give Ann Eevee 30");
        // Ann's second Pokémon, the level 30 Eevee, is set to 0 HP, so only Pikachu can battle and
        // be locked in.
        Cobblemon.INSTANCE.getStorage().getParty(host.player("Ann")).get(1).setCurrentHealth(0);

        // The arguments are floor, mode, level and a team name; the name's space is kept, as "Sky
        // Patrol" shows.
        List<String> out = run("Ann: /bt setfloor 12 doubles lvl100 Sky Patrol");
        assertTrue(out.contains("[to Ann] Battle Tower floor set to 12 (Doubles, Lvl 100) [Sky Patrol]"), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[packet to Ann] PlayerDataPayload")), out.toString());
        // The broadcast reaches Ben as well and carries Ann's new floor and mode.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[packet to Ben] ActivePlayersPayload")
                && l.contains("Session[name=Ann, floor=12, mode=DOUBLES]")), out.toString());
        JsonObject data = saved("Ann");
        assertEquals(12, data.get("currentFloor").getAsInt());
        assertEquals(12, data.get("highestFloor").getAsInt());
        // Setting a floor starts a run and locks in the party.
        assertTrue(data.get("runActive").getAsBoolean() && data.get("partyLockedIn").getAsBoolean());
        assertEquals("Sky Patrol", data.get("forcedTeamName").getAsString());
        assertEquals("DOUBLES", data.getAsJsonObject("battleSettings").get("battleMode").getAsString());
        assertEquals(2, data.getAsJsonObject("battleSettings").get("bossPlayerCount").getAsInt());
        // The random pokemonId is stripped so that only species and level are compared: the
        // fainted Eevee is not in the snapshot.
        assertEquals("[{\"species\":\"Pikachu\",\"level\":50}]", data.getAsJsonObject("teamSnapshot").get("members").toString()
                .replaceAll("\"pokemonId\":\"[^\"]+\",", ""));

        // A lower boss floor keeps the highest floor and stores the boss player count.
        run("Ann: /battletower setfloor 7 boss 3player");
        data = saved("Ann");
        assertEquals(7, data.get("currentFloor").getAsInt());
        assertEquals(12, data.get("highestFloor").getAsInt());
        // "3player" is stored as a boss party of 3.
        assertEquals(3, data.getAsJsonObject("battleSettings").get("bossPlayerCount").getAsInt());
    }

    @Test
    void setFloorRefusesTheConsoleAnEmptyPartyAndNonOperators() {
        run("join Cal op", "join Dee", "give Dee Rattata 5");
        // The console has no party, so the command is refused before anything is saved.
        assertEquals(List.of("> console: /bt setfloor 3", "[error to console] Only a player can use this command."),
                run("console: /bt setfloor 3"));
        // Cal has no Pokémon, so he gets an error and no file is written.
        assertEquals(List.of("> Cal: /bt setfloor 3", "[error to Cal] You need at least one Pokémon that is able to battle."),
                run("Cal: /bt setfloor 3"));
        assertFalse(Files.exists(file("Cal")));
        // Dee was not joined as op and gets the dispatcher's unknown-command error instead of a
        // mod message; nothing is saved.
        assertTrue(run("Dee: /bt setfloor 3").get(1).startsWith("[error to Dee] Unknown or incomplete command"));
        assertFalse(Files.exists(file("Dee")));
    }

    @Test
    void teamNamesAreSuggestedForTheTypedFloor() {
        run("join Eve op");
        // Suggestions keep the teams file's order; the typed "bu" narrows floor 12's two teams to
        // Bug Catcher Club, and floor 100 has none.
        assertEquals("[suggestions to Eve] [Rookie Rangers, Bug Catcher Club]", run("tab Eve: /bt setfloor 12 singles lvl50 ").get(1));
        assertEquals("[suggestions to Eve] [Bug Catcher Club]", run("tab Eve: /battletower setfloor 12 doubles lvl100 bu").get(1));
        assertEquals("[suggestions to Eve] []", run("tab Eve: /bt setfloor 100 singles lvl50 ").get(1));
    }

    @Test
    void resetClearsOneOnlinePlayersLeaderboardData() throws IOException {
        run("join Fay op", "give Fay Pikachu 50", "Fay: /bt setfloor 20");
        // The reset sends Fay her updated data at once, with highestFloor back to 0.
        List<String> out = run("Fay: /bt reset Fay");
        assertTrue(out.contains("[to Fay] Leaderboard data reset for Fay."), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[packet to Fay] PlayerDataPayload") && l.contains("\"highestFloor\":0")));
        assertEquals(0, saved("Fay").get("highestFloor").getAsInt());
        // Only the leaderboard fields are cleared; the current floor of 20 is kept.
        assertEquals(20, saved("Fay").get("currentFloor").getAsInt());

        // A name that matches no online player is reported as an error.
        assertEquals("[error to Fay] Could not reset the player's leaderboard data: No player was found",
                run("Fay: /battletower reset Nobody").get(1));
    }

    /**
     * Writes a file under a random UUID with only some fields; the rest keep their defaults, so
     * bestStreak stays 0.
     */
    private static void store(String name, String mode, int floor, boolean legendaries) throws IOException {
        Files.createDirectories(DATA_DIR);
        Files.writeString(DATA_DIR.resolve(UUID.randomUUID() + ".json"), "{\"playerName\":\"" + name + "\",\"highestFloor\":" + floor
                + ",\"battleSettings\":{\"battleMode\":\"" + mode + "\",\"allowLegendaries\":" + legendaries + "}}");
    }

    @Test
    void leaderboardRanksOneModeBestFirst() throws IOException {
        for (int floor = 1; floor <= 11; floor++) {
            // Eleven co-op players on floors 1 to 11; only the floor 10 player used legendaries,
            // which shows as "(L)".
            store("Coop" + floor, "COOP_DOUBLES", floor, floor == 10);
        }
        // A DOUBLES record must not appear on the co-op board.
        store("Solo", "DOUBLES", 50, false);

        // top10 limits the board to ten, so Coop11 to Coop2 are shown and Coop1 is cut.
        List<String> out = run("console: /bt leaderboard coop top10");
        assertEquals(List.of(
                "> console: /bt leaderboard coop top10",
                "[to console] ========= Battle Tower Co-op Doubles - Top 10 =========",
                "[to console] Highest Floor:",
                "[to console]   \ud83e\udd47 #1 Coop11 - Floor 11",
                "[to console]   \ud83e\udd48 #2 Coop10 - Floor 10 (L)",
                "[to console]   \ud83e\udd49 #3 Coop9 - Floor 9",
                "[to console]   #4 Coop8 - Floor 8"), out.subList(0, 7));
        // Index 0 is the echo, 1 the header, 2 "Highest Floor:", so #10 is at 12; no best streak
        // is above 0, so that part has no records.
        assertEquals(List.of(
                "[to console]   #10 Coop2 - Floor 2",
                "[to console] Best Streak:",
                "[to console]   No records yet.",
                "[to console] ========="), out.subList(12, 16));
    }

    @Test
    void resetLeaderboardResetsEveryStoredPlayer() throws IOException {
        store("Old", "COOP_DOUBLES", 30, false);
        long stored;
        // Counts every file on disk, including those earlier tests wrote, since the reset reports
        // how many stored players it cleared.
        try (Stream<Path> files = Files.list(DATA_DIR)) {
            stored = files.count();
        }
        assertEquals("[to console] Leaderboard data reset for " + stored + " players.", run("console: /bt resetleaderboard").get(1));
        assertEquals("[to console]   No records yet.", run("console: /bt leaderboard coop top100").get(3));
    }
}
