// Stand-in for Cobblemon's PokemonEntity: a Pokémon sent out into the world, with the mob flags,
// health and death of a living entity and the id of the battle it is shown in.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.UUID;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;

public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;
    private float health;
    private boolean aiDisabled;
    private boolean persistent;
    private UUID battleId;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world, UUID.randomUUID());
        this.pokemon = pokemon;
        this.health = pokemon.getCurrentHealth();
        pokemon.setEntity(this);
    }

    public Pokemon getPokemon() { return pokemon; }
    public void setBattleId(UUID battleId) { this.battleId = battleId; }

    /** setAiDisabled */
    public void method_5977(boolean aiDisabled) { this.aiDisabled = aiDisabled; }
    /** setPersistent */
    public void method_5971() { this.persistent = true; }

    /** damage: refused while invulnerable. */
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5655() || method_29504()) {
            return false;
        }
        health = Math.max(0F, health - amount);
        return true;
    }

    /** isDead */
    public boolean method_29504() { return health <= 0F; }

    /** kill */
    public void method_5768() { health = 0F; }
}
