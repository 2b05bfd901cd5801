/*
 * Registers the battle tower chat commands under two roots, bt and battletower, each with the same
 * tree, and implements their handlers. The setfloor branch snapshots the caller's non-fainted
 * party and builds fresh battle settings. It writes them, with the floor and run flags, straight
 * into the caller's stored tower data, then saves it and pushes the update to that client and to
 * every client's active-player list. The reset branches clear leaderboard data for one player or
 * for all stored players, and the leaderboard branch prints two ranked lists per battle mode
 * through formatLeaderboardEntry. Every handler returns 1 on success and 0 on failure, catching
 * exceptions and sending a translated error to the command source instead.
 */
package battle.tower.command;

import battle.tower.battle.BattleTowerManager;
import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.BattleSettings;
import battle.tower.data.BattleTowerTeams;
import battle.tower.data.LeaderboardDataManager;
import battle.tower.data.PlayerTowerData;
import battle.tower.data.TeamSnapshot;
import battle.tower.data.TowerDataManager;
import battle.tower.platform.NetworkHelper;
import battle.tower.util.TranslationHelper;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Holds only static members; none of the commands exist until register has been called with the
 * server's command dispatcher.
 */
public class BattleTowerCommands {

    // Suggestion provider for team names
    private static final SuggestionProvider<class_2168> TEAM_SUGGESTIONS = (context, builder) -> {
        // Offers completions for the teamname argument from the team names of the floor already
        // typed; the typed mode and level are not consulted, so every singles and doubles branch
        // gets the same list for a given floor.
        try {
            // The floor is read from the partly parsed context; if that argument is not there yet,
            // getInteger throws and the catch below yields no suggestions.
            int floor = IntegerArgumentType.getInteger(context, "floor");
            List<String> teamNames = BattleTowerTeams.getTeamNamesForFloor(floor);
            // method_9265 matches the names against the text typed so far and adds the matches to
            // the builder.
            return class_2172.method_9265(teamNames, builder);
        } catch (Exception e) {
            // Any failure, a missing floor or an exception from the team lookup, completes with an
            // empty suggestion list, so tab completion keeps working.
            return builder.buildFuture();
        }
    };

    /**
     * Builds two literal roots with the same children, so a change to any branch must be repeated
     * in the other tree or the two names will drift apart. The requires checks ask for permission
     * level 2 on setfloor and 3 on reset and resetleaderboard, and they also hide those branches
     * from sources that fail them; leaderboard has no check. A bare floor, singles or doubles
     * means level 50 and boss always means level 100. teamname is greedy, so "bt setfloor 12
     * doubles lvl100 Ace Team" passes DOUBLES, LEVEL_100 and "Ace Team". The leaderboard literals
     * top10 to top100 become the limit.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Main /bt command (short form)
        dispatcher.register(class_2170.method_9247("bt")
                // /bt setfloor <floor> singles|doubles boss <lvl50|lvl100> [teamname] (ALL 2+ OP)
                .then(class_2170.method_9247("setfloor")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("floor", IntegerArgumentType.integer(1, 100))
                                // Default: Singles Lvl50 (no team) - OP level
                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50, null))
                                // singles|doubles subcommands with lvl filters
                                .then(class_2170.method_9247("singles")
                                        // Singles without team param - default Lvl50
                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50, null))
                                        // singles lvl50 without team - OP level
                                        .then(class_2170.method_9247("lvl50")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50,
                                                                StringArgumentType.getString(ctx, "teamname")))))
                                        // singles lvl100 without team
                                        .then(class_2170.method_9247("lvl100")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_100, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_100,
                                                                StringArgumentType.getString(ctx, "teamname"))))))
                                        .then(class_2170.method_9247("doubles")
                                        // Doubles without team param - default Lvl50
                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_50, null))
                                        // doubles lvl50 without team - OP level
                                        .then(class_2170.method_9247("lvl50")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_50, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_50,
                                                                StringArgumentType.getString(ctx, "teamname")))))
                                        // doubles lvl100 without team
                                        .then(class_2170.method_9247("lvl100")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_100, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_100,
                                                                StringArgumentType.getString(ctx, "teamname"))))))
                                        // boss (1P/2P/3P)
                                        .then(class_2170.method_9247("boss")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null))
                                        .then(class_2170.method_9247("1player")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null, 1)))
                                        .then(class_2170.method_9247("2player")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null, 2)))
                                        .then(class_2170.method_9247("3player")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null, 3))))
                                ))
                // /bt reset <player> (admin command)
                .then(class_2170.method_9247("reset")
                        .requires(source -> source.method_9259(3))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> resetPlayerLeaderboard(context))))
                // /bt resetleaderboard (admin command)
                .then(class_2170.method_9247("resetleaderboard")
                        .requires(source -> source.method_9259(3))
                        .executes(context -> resetLeaderboard(context)))
                // /bt leaderboard <mode> <top10|top25|top50|top100> (ALL players)
                .then(class_2170.method_9247("leaderboard")
                        // Singles mode
                        .then(class_2170.method_9247("singles")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.SINGLES)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.SINGLES)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.SINGLES)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.SINGLES))))
                        // Doubles mode
                        .then(class_2170.method_9247("doubles")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.DOUBLES)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.DOUBLES)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.DOUBLES)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.DOUBLES))))
                        // Coop Doubles mode
                        .then(class_2170.method_9247("coop")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.COOP_DOUBLES)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.COOP_DOUBLES)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.COOP_DOUBLES)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.COOP_DOUBLES))))
                        // Boss mode
                        .then(class_2170.method_9247("boss")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.BOSS)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.BOSS)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.BOSS)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.BOSS))))));

        // Register full-name alias
        dispatcher.register(class_2170.method_9247("battletower")
                // /battletower setfloor <floor> singles|doubles boss <lvl50|lvl100> [teamname] (ALL 2+ OP)
                .then(class_2170.method_9247("setfloor")
                        .requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("floor", IntegerArgumentType.integer(1, 100))
                                // Default: Singles Lvl50 (no team) - OP level
                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50, null))
                                // singles|doubles subcommands with lvl filters
                                .then(class_2170.method_9247("singles")
                                        // Singles without team param - default Lvl50
                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50, null))
                                        // singles lvl50 without team - OP level
                                        .then(class_2170.method_9247("lvl50")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_50,
                                                                StringArgumentType.getString(ctx, "teamname")))))
                                        // singles lvl100 without team
                                        .then(class_2170.method_9247("lvl100")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_100, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.SINGLES, BattleSettings.LevelMode.LEVEL_100,
                                                                StringArgumentType.getString(ctx, "teamname"))))))
                                        .then(class_2170.method_9247("doubles")
                                        // Doubles without team param - default Lvl50
                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_50, null))
                                        // doubles lvl50 without team - OP level
                                        .then(class_2170.method_9247("lvl50")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_50, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_50,
                                                                StringArgumentType.getString(ctx, "teamname")))))
                                        // doubles lvl100 without team
                                        .then(class_2170.method_9247("lvl100")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_100, null))
                                                .then(class_2170.method_9244("teamname", StringArgumentType.greedyString())
                                                        .suggests(TEAM_SUGGESTIONS)
                                                        .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.DOUBLES, BattleSettings.LevelMode.LEVEL_100,
                                                                StringArgumentType.getString(ctx, "teamname"))))))
                                        // boss (1P/2P/3P)
                                        .then(class_2170.method_9247("boss")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null))
                                        .then(class_2170.method_9247("1player")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null, 1)))
                                        .then(class_2170.method_9247("2player")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null, 2)))
                                        .then(class_2170.method_9247("3player")
                                                .executes(ctx -> setFloor(ctx, BattleSettings.BattleMode.BOSS, BattleSettings.LevelMode.LEVEL_100, null, 3))))
                                ))
                // /battletower reset <player> (admin command)
                .then(class_2170.method_9247("reset")
                        .requires(source -> source.method_9259(3))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> resetPlayerLeaderboard(context))))
                // /battletower resetleaderboard (admin command)
                .then(class_2170.method_9247("resetleaderboard")
                        .requires(source -> source.method_9259(3))
                        .executes(context -> resetLeaderboard(context)))
                // /battletower leaderboard <mode> <top10|top25|top50|top100> (ALL players)
                .then(class_2170.method_9247("leaderboard")
                        // Singles mode
                        .then(class_2170.method_9247("singles")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.SINGLES)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.SINGLES)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.SINGLES)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.SINGLES))))
                        // Doubles mode
                        .then(class_2170.method_9247("doubles")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.DOUBLES)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.DOUBLES)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.DOUBLES)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.DOUBLES))))
                        // Coop Doubles mode
                        .then(class_2170.method_9247("coop")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.COOP_DOUBLES)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.COOP_DOUBLES)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.COOP_DOUBLES)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.COOP_DOUBLES))))
                        // Boss mode
                        .then(class_2170.method_9247("boss")
                                .then(class_2170.method_9247("top10")
                                        .executes(context -> showLeaderboard(context, 10, BattleSettings.BattleMode.BOSS)))
                                .then(class_2170.method_9247("top25")
                                        .executes(context -> showLeaderboard(context, 25, BattleSettings.BattleMode.BOSS)))
                                .then(class_2170.method_9247("top50")
                                        .executes(context -> showLeaderboard(context, 50, BattleSettings.BattleMode.BOSS)))
                                .then(class_2170.method_9247("top100")
                                        .executes(context -> showLeaderboard(context, 100, BattleSettings.BattleMode.BOSS))))));
    }

    /**
     * Entry point for every setfloor branch that names no boss player count. It forwards a count
     * of 2, which only takes effect when battleMode is BOSS, so a bare "setfloor <floor> boss"
     * sets up a 2-player boss run.
     */
    private static int setFloor(CommandContext<class_2168> context, BattleSettings.BattleMode battleMode, BattleSettings.LevelMode levelMode, String teamName) {
        return setFloor(context, battleMode, levelMode, teamName, 2);
    }

    /**
     * Places the calling player directly on a chosen floor with an active, locked-in run. It
     * snapshots the current party and replaces the player's battle settings, team snapshot, floor
     * and run and lock flags through reflection, raising the highest floor if needed. It then
     * saves, updates the session, syncs the client and rebroadcasts the active-player list, in
     * that order. Finally it reports the floor, mode, level, boss count and team name back to the
     * caller.
     */
    private static int setFloor(CommandContext<class_2168> context, BattleSettings.BattleMode battleMode, BattleSettings.LevelMode levelMode, String teamName, int bossPlayerCount) {
        // method_44023 gives null when the source is not a player, such as the server console, so
        // those sources get the player_only error and result 0 before any data is looked up.
        class_3222 player = context.getSource().method_44023();
        if (player == null) {
            context.getSource().method_9213(TranslationHelper.translate("command.setfloor.player_only"));
            return 0;
        }

        // The argument type already limits this to 1 through 100, so no range check is made here.
        int floor = IntegerArgumentType.getInteger(context, "floor");

        // Fetched outside the try; everything from the party lookup on that throws is reported
        // through the failed message instead.
        PlayerTowerData playerData = TowerDataManager.getPlayerData(player.method_5667());

        try {
            // Get player's party
            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);

            // Collect the non-fainted Pokemon in the party
            List<Pokemon> validPokemon = new ArrayList<>();
            // Runs over every index below party.size(), dropping null entries and fainted Pokémon.
            // A party with two fainted members and one null slot out of six yields three entries.
            for (int i = 0; i < party.size(); i++) {
                Pokemon pokemon = party.get(i);
                if (pokemon != null && !pokemon.isFainted()) {
                    validPokemon.add(pokemon);
                }
            }

            // A party with nothing usable stops the command with need_pokemon and result 0,
            // leaving the stored tower data untouched.
            if (validPokemon.isEmpty()) {
                context.getSource().method_9213(TranslationHelper.translate("command.setfloor.need_pokemon"));
                return 0;
            }

            // Create team snapshot
            TeamSnapshot snapshot = new TeamSnapshot();
            // captureTeam receives only the filtered list, so fainted members are not passed into
            // the team the run starts with.
            snapshot.captureTeam(validPokemon, player.method_5667());

            // Configure battle settings
            BattleSettings settings = BattleSettings.createDefault();
            // Starts from createDefault and overrides only mode, level, legendary permission and,
            // for boss, player count; every other setting keeps its default value.
            settings.setBattleMode(battleMode);
            settings.setLevelMode(levelMode);
            // Legendaries are allowed for every floor placed with this command, whatever mode or
            // level was chosen.
            settings.setAllowLegendaries(true); // OP level - allow all legendaries
            // The count is written only for boss mode, so the count handed in by the singles and
            // doubles branches is ignored.
            if (battleMode == BattleSettings.BattleMode.BOSS) {
                settings.setBossPlayerCount(bossPlayerCount);
            }

            // Use reflection to set private fields (admin override)
            Field battleSettingsField = PlayerTowerData.class.getDeclaredField("battleSettings");
            // Each private field is looked up by its declared name and written directly rather
            // than through a method. Renaming any of them in PlayerTowerData makes
            // getDeclaredField throw NoSuchFieldException, which the catch reports as a failed
            // command.
            battleSettingsField.setAccessible(true);
            battleSettingsField.set(playerData, settings);

            // The writes happen one at a time in memory. If a later lookup or write throws, the
            // fields set before it stay changed on the in-memory data but are not saved, because
            // the save call comes after all of them.
            Field teamSnapshotField = PlayerTowerData.class.getDeclaredField("teamSnapshot");
            teamSnapshotField.setAccessible(true);
            teamSnapshotField.set(playerData, snapshot);

            Field currentFloorField = PlayerTowerData.class.getDeclaredField("currentFloor");
            currentFloorField.setAccessible(true);
            // setInt and setBoolean need primitive fields of a matching or widening type; a
            // mismatch throws IllegalArgumentException and ends in the catch.
            currentFloorField.setInt(playerData, floor);

            Field runActiveField = PlayerTowerData.class.getDeclaredField("runActive");
            runActiveField.setAccessible(true);
            // The run is flagged active whatever state it was in before, so settings, snapshot and
            // floor from an earlier run are overwritten rather than the command being refused.
            runActiveField.setBoolean(playerData, true);

            // Mark party as locked in for easy battle start
            Field partyLockedInField = PlayerTowerData.class.getDeclaredField("partyLockedIn");
            partyLockedInField.setAccessible(true);
            partyLockedInField.setBoolean(playerData, true);

            // Also update highest floor if needed (so leaderboard shows it)
            if (floor > playerData.getHighestFloor()) {
                // The stored best only moves up here: with a recorded highest floor of 30, setting
                // floor 12 leaves 30, while setting floor 45 stores 45.
                Field highestFloorField = PlayerTowerData.class.getDeclaredField("highestFloor");
                highestFloorField.setAccessible(true);
                highestFloorField.setInt(playerData, floor);
            }

            // Set forced team name if provided
            if (teamName != null && !teamName.isBlank()) {
                // A null or blank name skips this call, so any forced team name already on the
                // player data stays as it was. A given name is trimmed before it is stored, while
                // the success message below shows the name untrimmed.
                playerData.setForcedTeamName(teamName.trim());
            }

            // Save and sync to client
            TowerDataManager.savePlayerData(player.method_5667());

            // Update active session to show correct floor in overlay
            ActivePlayerTracker.updateSession(player.method_5667(), player.method_5477().getString(), floor, settings.getBattleMode().name());

            // Comes after every field write, the save and the session update, so whatever this
            // call reads from the player's tower data already holds the new floor and settings. It
            // goes only to the calling player; the broadcast below reaches all clients.
            NetworkHelper.sendDataToClient(player);

            // Broadcast updated player list to all clients for HUD overlay
            BattleTowerManager.broadcastActivePlayersToAll(player.method_5682());

            // Joins the two display names with a comma. For boss the count is read back from
            // settings rather than the parameter, so a 3player run appends ", 3P" and a bare boss
            // run appends ", 2P".
            String modeInfo = battleMode.getDisplayName() + ", " + levelMode.getDisplayName();
            if (battleMode == BattleSettings.BattleMode.BOSS) {
                modeInfo += ", " + settings.getBossPlayerCount() + "P";
            }
            // Copied into a new local because modeInfo is reassigned above, and the feedback
            // lambda may only capture effectively final locals.
            String finalModeInfo = modeInfo;
            // Only a non-null name adds a bracketed suffix, for example " [Ace Team]"; with no
            // name the message ends after the mode text.
            String teamInfo = (teamName != null) ? " [" + teamName + "]" : "";
            // The true flag sends this feedback to other operators as well as the caller. floor
            // can be captured directly because it is assigned once.
            context.getSource().method_9226(() -> TranslationHelper.translate("command.setfloor.success", floor)
                    .method_10852(class_2561.method_43470(" (" + finalModeInfo + ")" + teamInfo).method_27692(class_124.field_1080)), true);
            // Result 1 tells the dispatcher the command succeeded.
            return 1;

        } catch (Exception e) {
            // Catches failures from the party lookup, reflection, save, session update and sync
            // alike. The message carries e.getMessage(), which some exceptions leave null.
            context.getSource().method_9213(TranslationHelper.translate("command.setfloor.failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * Clears leaderboard data for every stored player through TowerDataManager and reports how
     * many were reset. resetCount is assigned once, so the feedback lambda can capture it.
     */
    private static int resetLeaderboard(CommandContext<class_2168> context) {
        try {
            int resetCount = TowerDataManager.resetAllLeaderboardData();
            // Sent with true, so other operators also see that the whole leaderboard was wiped.
            context.getSource().method_9226(() -> TranslationHelper.translate("command.resetleaderboard.success", resetCount), true);
            return 1;
        } catch (Exception e) {
            // Any exception from the bulk reset ends here with result 0.
            context.getSource().method_9213(TranslationHelper.translate("command.resetleaderboard.failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * Resets one online player's leaderboard data, saves it, and pushes it to that player's client
     * so their overlay matches at once.
     */
    private static int resetPlayerLeaderboard(CommandContext<class_2168> context) {
        try {
            // method_9315 resolves the player argument to a single player; if the selector matches
            // none it throws, and the catch turns that into player_failed with result 0 before any
            // data is touched.
            class_3222 targetPlayer = class_2186.method_9315(context, "player");
            PlayerTowerData playerData = TowerDataManager.getPlayerData(targetPlayer.method_5667());
            // The reset changes the in-memory data first and the save afterwards persists it, so
            // this order must stay reset, then save, then sync.
            playerData.resetLeaderboardData();
            TowerDataManager.savePlayerData(targetPlayer.method_5667());

            // Sync reset to client so HUD overlay updates immediately
            NetworkHelper.sendDataToClient(targetPlayer);

            // Reports the target's display name, not the typed selector, and broadcasts it to
            // operators.
            context.getSource().method_9226(() -> TranslationHelper.translate("command.resetleaderboard.player_success", targetPlayer.method_5477().getString()), true);
            return 1;
        } catch (Exception e) {
            // Covers a failed player lookup as well as failures from the reset, save or sync.
            context.getSource().method_9213(TranslationHelper.translate("command.resetleaderboard.player_failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * Prints one leaderboard for a mode: a header, a highest-floor section, a best-streak section
     * and a footer, each sent as separate feedback lines. The same limit goes to both queries, so
     * top25 passes 25 to each section's lookup.
     */
    private static int showLeaderboard(CommandContext<class_2168> context, int limit, BattleSettings.BattleMode mode) {
        try {
            // Get leaderboards for the specific mode
            List<LeaderboardDataManager.LeaderboardEntry> floorLeaderboard =
                LeaderboardDataManager.getLeaderboard(mode, LeaderboardDataManager.LeaderboardType.HIGHEST_FLOOR, limit);
            // Both queries run before anything is printed, so if either throws the caller sees
            // only the failed message and no partial table.
            List<LeaderboardDataManager.LeaderboardEntry> streakLeaderboard =
                LeaderboardDataManager.getLeaderboard(mode, LeaderboardDataManager.LeaderboardType.BEST_STREAK, limit);

            // Get mode display name for better formatting
            String modeDisplay = switch (mode) {
                // A switch expression without a default must cover every BattleMode constant, so
                // adding a constant to the enum stops this from compiling until a case is added
                // here.
                case SINGLES -> TranslationHelper.translate("command.leaderboard.mode.singles").getString();
                case DOUBLES -> TranslationHelper.translate("command.leaderboard.mode.doubles").getString();
                case COOP_DOUBLES -> TranslationHelper.translate("command.leaderboard.mode.coop_doubles").getString();
                case BOSS -> TranslationHelper.translate("command.leaderboard.mode.boss").getString();
            };

            // Send header with separator
            class_5250 header = TranslationHelper.translate("command.leaderboard.separator").method_27692(class_124.field_1062)
                .method_10852(TranslationHelper.translate("command.leaderboard.title", modeDisplay, limit)
                    .method_27695(class_124.field_1065, class_124.field_1067))
                .method_10852(TranslationHelper.translate("command.leaderboard.separator").method_27692(class_124.field_1062));
            // Leaderboard lines are sent with false, so only the caller sees them.
            context.getSource().method_9226(() -> header, false);

            // Translate units
            String floorUnit = TranslationHelper.translate("command.leaderboard.value.floor").getString();
            // Units are translated once and reused for every entry in their section.
            String streakUnit = TranslationHelper.translate("command.leaderboard.value.wins").getString();

            // Highest Floor section
            class_5250 floorHeader = TranslationHelper.translate("command.leaderboard.floor_header")
                .method_27695(class_124.field_1075, class_124.field_1067);
            // Section headers are built once, outside the loops, and captured by their own
            // lambdas.
            context.getSource().method_9226(() -> floorHeader, false);

            // An empty list prints a no_records line under its header instead of leaving the
            // section blank.
            if (floorLeaderboard.isEmpty()) {
                context.getSource().method_9226(() -> TranslationHelper.translate("command.leaderboard.no_records")
                    .method_27692(class_124.field_1080), false);
            } else {
                // entryText is declared inside the loop, so each lambda captures that iteration's
                // own line.
                for (var entry : floorLeaderboard) {
                    class_5250 entryText = formatLeaderboardEntry(entry, floorUnit);
                    context.getSource().method_9226(() -> entryText, false);
                }
            }

            // Best Streak section
            class_5250 streakHeader = TranslationHelper.translate("command.leaderboard.streak_header")
                .method_27695(class_124.field_1075, class_124.field_1067);
            context.getSource().method_9226(() -> streakHeader, false);

            // The streak section follows the same empty-or-list rule as the floor section.
            if (streakLeaderboard.isEmpty()) {
                context.getSource().method_9226(() -> TranslationHelper.translate("command.leaderboard.no_records")
                    .method_27692(class_124.field_1080), false);
            } else {
                for (var entry : streakLeaderboard) {
                    class_5250 entryText = formatLeaderboardEntry(entry, streakUnit);
                    context.getSource().method_9226(() -> entryText, false);
                }
            }

            // Footer with separator
            class_5250 footer = TranslationHelper.translate("command.leaderboard.separator").method_27692(class_124.field_1062);
            // The footer reuses the separator key, so the table opens and closes with the same
            // text.
            context.getSource().method_9226(() -> footer, false);

            // Reaching here means every line was sent, so the command reports success.
            return 1;
        } catch (Exception e) {
            // Lines already sent before a failure stay in the caller's chat; this adds the error
            // after them and returns 0.
            context.getSource().method_9213(TranslationHelper.translate("command.leaderboard.failed", e.getMessage()));
            return 0;
        }
    }

    /**
     * Builds one leaderboard line: an indented rank with a prefix for ranks 1 to 3, the player
     * name, the unit and value, and an "(L)" marker when the entry used legendaries. For rank 4,
     * value 37 and unit text U it yields "  #4 " then the name then " - U 37", with no prefix.
     */
    private static class_5250 formatLeaderboardEntry(LeaderboardDataManager.LeaderboardEntry entry, String valueUnit) {
        // Color code by rank: Gold for #1, Silver for #2, Bronze for #3, White for others
        class_124 rankColor;
        String prefix;
        // Ranks 1, 2 and 3 each get their own style and prefix string; any other rank, including
        // zero or negative values, falls through to the else branch.
        if (entry.rank() == 1) {
            rankColor = class_124.field_1065;
            prefix = "\ud83e\udd47 ";
        } else if (entry.rank() == 2) {
            rankColor = class_124.field_1080;
            prefix = "\ud83e\udd48 ";
        } else if (entry.rank() == 3) {
            rankColor = class_124.field_1054;
            prefix = "\ud83e\udd49 ";
        } else {
            // Every other rank gets an empty prefix, so its line starts straight with "#" after
            // the indent.
            rankColor = class_124.field_1068;
            prefix = "";
        }

        // The rank part is bold in the rank's style; the parts appended below are sibling texts,
        // each with its own style.
        class_5250 entryText = class_2561.method_43470("  " + prefix + "#" + entry.rank() + " ")
            .method_27695(rankColor, class_124.field_1067);

        // Player name in white
        entryText = entryText.method_10852(class_2561.method_43470(entry.playerName()).method_27692(class_124.field_1068));

        // Value in green with unit label
        entryText = entryText.method_10852(class_2561.method_43470(" - " + valueUnit + " " + entry.value())
            .method_27692(class_124.field_1060));

        // Mark entries that used legendaries
        if (entry.usedLegendaries()) {
            // Appended last, so the marker follows the value.
            entryText = entryText.method_10852(class_2561.method_43470(" (L)").method_27692(class_124.field_1065));
        }

        // Returned unsent; showLeaderboard wraps each line in its own feedback lambda.
        return entryText;
    }
}
