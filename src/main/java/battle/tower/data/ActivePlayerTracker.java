package battle.tower.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Where each player stands in the tower, for the clients' overlay. */
public class ActivePlayerTracker {

    public record Session(String name, int floor, String mode) {
    }

    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    public static void updateSession(UUID playerId, String name, int floor, String mode) {
        // Replaces the player's previous session.
        SESSIONS.put(playerId, new Session(name, floor, mode));

        // The leaderboards show the player's name, so it is stored with their data.
        PlayerTowerData data = TowerDataManager.getPlayerData(playerId);
        // Saves only when the name changed, so repeated updates don't rewrite the file; name must
        // not be null.
        if (!name.equals(data.getPlayerName())) {
            data.setPlayerName(name);
            TowerDataManager.savePlayerData(playerId);
        }
    }

    public static Map<UUID, Session> getSessions() {
        return SESSIONS;
    }
}
