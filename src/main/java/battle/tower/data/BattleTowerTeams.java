/*
 * Loads the team list once, on first use, from a bundled JSON resource with Gson, caches it in a
 * static field and answers floor queries by filtering on each team's inclusive floor range.
 */
package battle.tower.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The named trainer teams of the tower, read from data/battletower/teams.json. */
public class BattleTowerTeams {

    private record Team(String name, int minFloor, int maxFloor) {
    }

    private static List<Team> teams;

    /** The names of the teams that can be met on the floor. */
    public static List<String> getTeamNamesForFloor(int floor) {
        // Both bounds are inclusive and file order is kept; in the tests floor 12 gives Rookie
        // Rangers then Bug Catcher Club, and floor 100 gives none.
        return getTeams().stream()
                .filter(team -> floor >= team.minFloor() && floor <= team.maxFloor())
                .map(Team::name)
                .toList();
    }

    /**
     * Synchronized, so concurrent first calls read the file only once.
     */
    private static synchronized List<Team> getTeams() {
        if (teams == null) {
            try (Reader reader = new InputStreamReader(
                    BattleTowerTeams.class.getResourceAsStream("/data/battletower/teams.json"), StandardCharsets.UTF_8)) {
                teams = new Gson().fromJson(reader, new TypeToken<List<Team>>() { }.getType());
            } catch (IOException e) {
                // Nothing is cached on failure, so the next call tries the file again.
                throw new UncheckedIOException(e);
            }
        }
        return teams;
    }
}
