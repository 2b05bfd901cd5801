package battle.tower.data;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The team a player locked in for a run, as it stood when captured. */
public class TeamSnapshot {

    public record Member(UUID pokemonId, String species, int level) {
    }

    private UUID ownerId;
    private final List<Member> members = new ArrayList<>();

    public void captureTeam(List<Pokemon> team, UUID ownerId) {
        this.ownerId = ownerId;
        // Replaces any earlier snapshot rather than adding to it.
        members.clear();
        for (Pokemon pokemon : team) {
            // The record's field names, pokemonId, species and level, are the keys in the saved
            // JSON.
            members.add(new Member(pokemon.getUuid(), pokemon.getSpecies().getName(), pokemon.getLevel()));
        }
    }
}
