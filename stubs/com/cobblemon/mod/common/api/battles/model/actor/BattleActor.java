// Stand-in for Cobblemon's BattleActor: a player or AI in a battle, its Pokémon, its side, and the
// client that its updates go to.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public class BattleActor {
    private final UUID uuid;
    private final List<BattlePokemon> pokemonList;
    private final Consumer<NetworkPacket<?>> client;
    private BattleSide side;

    public BattleActor(UUID uuid, List<BattlePokemon> pokemonList, Consumer<NetworkPacket<?>> client) {
        this.uuid = uuid;
        this.pokemonList = pokemonList;
        this.client = client;
        pokemonList.forEach(p -> p.setActor(this));
    }

    public UUID getUuid() { return uuid; }
    public List<BattlePokemon> getPokemonList() { return pokemonList; }
    public BattleSide getSide() { return side; }
    public void setSide(BattleSide side) { this.side = side; }

    public void sendUpdate(NetworkPacket<?> packet) {
        client.accept(packet);
    }
}
