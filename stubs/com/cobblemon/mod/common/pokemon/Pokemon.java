// Stand-in for Cobblemon's Pokemon: identity, species, level, current health and the entity it is
// sent out as. Its health is a plain number, not computed from stats.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.UUID;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final int level;
    private int currentHealth;
    private PokemonEntity entity;

    public Pokemon(Species species, int level) {
        this.species = species;
        this.level = level;
        this.currentHealth = 10 + 2 * level;
    }

    public UUID getUuid() { return uuid; }
    public Species getSpecies() { return species; }
    public int getLevel() { return level; }
    public int getCurrentHealth() { return currentHealth; }
    public void setCurrentHealth(int currentHealth) { this.currentHealth = Math.max(0, currentHealth); }
    public boolean isFainted() { return currentHealth <= 0; }
    public PokemonEntity getEntity() { return entity; }
    public void setEntity(PokemonEntity entity) { this.entity = entity; }
}
