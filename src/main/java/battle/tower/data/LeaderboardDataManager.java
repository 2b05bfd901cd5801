package battle.tower.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Ranks the stored players of one battle mode by highest floor or by best streak. */
public class LeaderboardDataManager {

    public enum LeaderboardType { HIGHEST_FLOOR, BEST_STREAK }

    public record LeaderboardEntry(int rank, String playerName, int value, boolean usedLegendaries) {
    }

    /** Players with a value above 0 in that mode, best first, at most limit of them. */
    public static List<LeaderboardEntry> getLeaderboard(BattleSettings.BattleMode mode, LeaderboardType type, int limit) {
        List<PlayerTowerData> ranked = TowerDataManager.getStoredPlayerIds().stream()
                .map(TowerDataManager::getPlayerData)
                .filter(data -> data.getBattleSettings().getBattleMode() == mode && valueOf(data, type) > 0)
                .sorted(Comparator.comparingInt((PlayerTowerData data) -> valueOf(data, type)).reversed())
                .limit(limit)
                .toList();

        List<LeaderboardEntry> entries = new ArrayList<>();
        for (int i = 0; i < ranked.size(); i++) {
            PlayerTowerData data = ranked.get(i);
            // Ranks are 1-based and consecutive, so tied players still get different ranks.
            entries.add(new LeaderboardEntry(i + 1, data.getPlayerName(), valueOf(data, type),
                    data.getBattleSettings().isAllowLegendaries()));
        }
        return entries;
    }

    private static int valueOf(PlayerTowerData data, LeaderboardType type) {
        return type == LeaderboardType.HIGHEST_FLOOR ? data.getHighestFloor() : data.getBestStreak();
    }
}
