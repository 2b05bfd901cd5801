package battle.tower.data;

/**
 * One player's tower state, saved as JSON by TowerDataManager. BattleTowerCommands sets the run
 * fields by reflection, so their names and types must stay as they are.
 */
public class PlayerTowerData {

    private String playerName;
    /**
     * Gson keeps these initial values for fields a file leaves out. A file without currentFloor
     * therefore still starts at floor 1.
     */
    private BattleSettings battleSettings = BattleSettings.createDefault();
    private TeamSnapshot teamSnapshot;
    private int currentFloor = 1;
    private boolean runActive;
    private boolean partyLockedIn;
    private String forcedTeamName;
    private int highestFloor;
    private int bestStreak;

    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }
    public BattleSettings getBattleSettings() { return battleSettings; }
    public int getHighestFloor() { return highestFloor; }
    public int getBestStreak() { return bestStreak; }
    public void setForcedTeamName(String forcedTeamName) { this.forcedTeamName = forcedTeamName; }

    /** Clears what the leaderboards show; the current run is left as it is. */
    public void resetLeaderboardData() {
        // currentFloor and the rest of the run stay unchanged.
        highestFloor = 0;
        bestStreak = 0;
    }
}
