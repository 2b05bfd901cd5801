// Stand-in for Cobblemon's BattleSide: its actors and their active slots, the first Pokémon of each.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import java.util.ArrayList;
import java.util.List;

public class BattleSide {
    private final List<BattleActor> actors;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();

    public BattleSide(BattleActor... actors) {
        this.actors = List.of(actors);
    }

    /** Takes its place as side number (1 or 2) of a battle. */
    public void start(int number) {
        for (int i = 0; i < actors.size(); i++) {
            BattleActor actor = actors.get(i);
            actor.setSide(this);
            activePokemon.add(new ActiveBattlePokemon(actor, actor.getPokemonList().getFirst(), "p" + number + (char) ('a' + i)));
        }
    }

    public List<BattleActor> getActors() { return actors; }
    public List<ActiveBattlePokemon> getActivePokemon() { return activePokemon; }
}
