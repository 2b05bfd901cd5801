/*
 * Wires the mod into the server at startup: commands go to BattleTowerCommands, and the tick,
 * disconnect and Cobblemon battle hooks forward to the BossInstance that owns a battle, found by
 * battle id. Events for battles that no BossInstance claims are ignored. The no-drop set is
 * static, concurrent and shared: other code adds and removes ids through the two static methods,
 * and the loot hook reads it to cancel drops.
 */
package battle.tower;

import battle.tower.battle.BossInstance;
import battle.tower.command.BattleTowerCommands;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1297;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: registers the commands and the host hooks, and keeps the no-drop marks. */
public class BattleTower implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("battletower");

    // Entity and Pokemon UUIDs whose loot must not drop.
    private static final Set<UUID> NO_DROP_IDS = ConcurrentHashMap.newKeySet();

    @Override
    public void onInitialize() {
        // Only the dispatcher is passed on; the registry access and environment are ignored, so
        // the same commands are registered in every environment.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> BattleTowerCommands.register(dispatcher));

        // Calls BossInstance.tickWatchdog after every server tick; the tests show it ending an
        // encounter whose players are all offline.
        ServerTickEvents.END_SERVER_TICK.register(BossInstance::tickWatchdog);

        // One participant leaving forfeits their boss run.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The id the leaving handler's field_14140 reports, compared below with each instance
            // player's method_5667.
            UUID playerId = handler.field_14140.method_5667();
            // Loops over a copy, so the loop is unaffected if forfeitOnDisconnect changes the
            // collection getAll returns.
            for (BossInstance instance : new ArrayList<>(BossInstance.getAll())) {
                // Null entries in an instance's player list are skipped instead of failing the
                // comparison.
                if (instance.getPlayers().stream().anyMatch(p -> p != null && p.method_5667().equals(playerId))) {
                    instance.forfeitOnDisconnect(playerId);
                }
            }
            // Runs once for every disconnect, whether or not the leaving player was in any
            // instance.
            BossInstance.cleanupOrphanedInstances(server);
        });

        // A boss battle's player is on side 1; the boss is on side 2.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, event -> {
            PokemonBattle battle = event.getBattle();
            BossInstance instance = BossInstance.getForBattle(battle.getBattleId());
            if (instance != null) {
                // Each side-1 actor gets its own call, with a win flag that is true only if the
                // event's winners contain that actor.
                for (BattleActor player : battle.getSide1().getActors()) {
                    instance.onPlayerBattleEnd(battle.getBattleId(), player.getUuid(), event.getWinners().contains(player));
                }
            }
            // subscribe takes a Kotlin function, so the Java lambda must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, event -> {
            BossInstance instance = BossInstance.getForBattle(event.getBattle().getBattleId());
            if (instance != null) {
                // A flight counts as a loss, and only for the player who fled.
                instance.onPlayerBattleEnd(event.getBattle().getBattleId(), event.getPlayer().getUuid(), false);
            }
            return Unit.INSTANCE;
        });

        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL, event -> {
            PokemonBattle battle = event.getBattle();
            BossInstance instance = BossInstance.getForBattle(battle.getBattleId());
            // Only a faint on side 2 moves the shared boss health; in the tests a boss faint in
            // Ben's battle took the pool from 150 to 50.
            if (instance != null && event.getKilled().getActor().getSide() == battle.getSide2()) {
                instance.syncHealth(battle, instance.computeFaintedDamage(battle.getBattleId()));
            }
            return Unit.INSTANCE;
        });

        CobblemonEvents.LOOT_DROPPED.subscribe(Priority.NORMAL, event -> {
            class_1297 entity = event.getEntity();
            // Matches either the entity's own id or, for a PokemonEntity, its Pokemon's id, so
            // marking either one is enough.
            if (entity != null && (NO_DROP_IDS.contains(entity.method_5667())
                    || entity instanceof PokemonEntity pokemonEntity && NO_DROP_IDS.contains(pokemonEntity.getPokemon().getUuid()))) {
                event.cancel();
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Being a set, marking the same id twice keeps one entry, and a single unmark clears it.
     */
    public static void markPokemonNoDrops(UUID id) {
        NO_DROP_IDS.add(id);
    }

    public static void unmarkPokemonNoDrops(UUID id) {
        NO_DROP_IDS.remove(id);
    }
}
