// Stand-in for Cobblemon's ActiveBattlePokemon: a battle slot, named by its Showdown PNX ("p2a").
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public record ActiveBattlePokemon(BattleActor getActor, BattlePokemon getBattlePokemon, String getPNX) {
}
