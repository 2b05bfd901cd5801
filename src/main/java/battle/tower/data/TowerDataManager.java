/*
 * Keeps each player's data in a concurrent map, loaded from its file on first access or created
 * fresh when no file exists; callers change the returned object and then call savePlayerData to
 * write it. The list of stored players comes from the directory, not from the map, so a player
 * only counts after a save. resetAllLeaderboardData combines both paths, loading, clearing and
 * saving every stored file.
 */
package battle.tower.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Keeps each player's tower data in memory and on disk, one JSON file per player under
 * config/battletower/ in the server's working directory.
 */
public class TowerDataManager {

    private static final Path DATA_DIR = Path.of("config", "battletower");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Map<UUID, PlayerTowerData> PLAYER_DATA = new ConcurrentHashMap<>();

    public static PlayerTowerData getPlayerData(UUID playerId) {
        // load runs only for an id not yet in the map; if it throws, nothing is cached and the
        // next call tries again.
        return PLAYER_DATA.computeIfAbsent(playerId, TowerDataManager::load);
    }

    public static void savePlayerData(UUID playerId) {
        try {
            // Creates the directory on the first save; an existing directory is no error.
            Files.createDirectories(DATA_DIR);
            // The whole file is replaced with the current in-memory object.
            Files.writeString(file(playerId), GSON.toJson(getPlayerData(playerId)));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save tower data of " + playerId, e);
        }
    }

    /** Resets the leaderboard data of every stored player and returns how many there were. */
    public static int resetAllLeaderboardData() {
        List<UUID> stored = getStoredPlayerIds();
        for (UUID playerId : stored) {
            getPlayerData(playerId).resetLeaderboardData();
            savePlayerData(playerId);
        }
        return stored.size();
    }

    /** The players that have a saved file. */
    public static List<UUID> getStoredPlayerIds() {
        try (Stream<Path> files = Files.list(DATA_DIR)) {
            // Each .json name must be a UUID followed by .json, since UUID.fromString throws for
            // any other name.
            return files.map(file -> file.getFileName().toString())
                    .filter(name -> name.endsWith(".json"))
                    .map(name -> UUID.fromString(name.substring(0, name.length() - ".json".length())))
                    .toList();
        } catch (NoSuchFileException e) {
            // Before the first save there is no directory, so callers such as the leaderboard get
            // an empty list.
            return List.of();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(UUID playerId) {
        return DATA_DIR.resolve(playerId + ".json");
    }

    private static PlayerTowerData load(UUID playerId) {
        Path file = file(playerId);
        if (!Files.exists(file)) {
            // The fresh default is not written to disk until someone saves it.
            return new PlayerTowerData();
        }
        try {
            return GSON.fromJson(Files.readString(file), PlayerTowerData.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read tower data of " + playerId, e);
        }
    }
}
