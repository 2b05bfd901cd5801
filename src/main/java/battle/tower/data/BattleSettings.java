/*
 * Holds one run's settings as mutable fields with defaults of singles, level 50, no legendaries
 * and a boss party of two; createDefault only constructs an instance with these.
 */
package battle.tower.data;

/** How a tower run is played: battle format, level rule, legendaries and boss party size. */
public class BattleSettings {

    /**
     * Gson saves the constant names (a doubles run is stored as DOUBLES), so renaming a constant
     * breaks saved files; display names appear in chat, such as "Co-op Doubles" in the leaderboard
     * header.
     */
    public enum BattleMode {
        SINGLES("Singles"),
        DOUBLES("Doubles"),
        COOP_DOUBLES("Co-op Doubles"),
        BOSS("Boss");

        private final String displayName;

        BattleMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() { return displayName; }
    }

    public enum LevelMode {
        LEVEL_50("Lvl 50"),
        LEVEL_100("Lvl 100");

        private final String displayName;

        LevelMode(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() { return displayName; }
    }

    /**
     * Gson builds this class with its no-argument constructor, so a field missing from a saved
     * file keeps the default written here.
     */
    private BattleMode battleMode = BattleMode.SINGLES;
    private LevelMode levelMode = LevelMode.LEVEL_50;
    private boolean allowLegendaries = false;
    /**
     * Kept even when the mode is not BOSS: a doubles run is saved with 2.
     */
    private int bossPlayerCount = 2;

    public static BattleSettings createDefault() {
        return new BattleSettings();
    }

    public BattleMode getBattleMode() { return battleMode; }
    public void setBattleMode(BattleMode battleMode) { this.battleMode = battleMode; }
    public void setLevelMode(LevelMode levelMode) { this.levelMode = levelMode; }
    public boolean isAllowLegendaries() { return allowLegendaries; }
    public void setAllowLegendaries(boolean allowLegendaries) { this.allowLegendaries = allowLegendaries; }
    public int getBossPlayerCount() { return bossPlayerCount; }
    public void setBossPlayerCount(int bossPlayerCount) { this.bossPlayerCount = bossPlayerCount; }
}
