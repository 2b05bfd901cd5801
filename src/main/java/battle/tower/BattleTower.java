package battle.tower;

import battle.tower.command.BattleTowerCommands;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The mod's start: registers the commands and the host hooks, and keeps the no-drop marks. */
public class BattleTower implements ModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger("battletower");

    // Entity and Pokemon UUIDs whose loot must not drop.
    private static final Set<UUID> NO_DROP_IDS = ConcurrentHashMap.newKeySet();

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> BattleTowerCommands.register(dispatcher));
    }

    public static void markPokemonNoDrops(UUID id) {
        NO_DROP_IDS.add(id);
    }

    public static void unmarkPokemonNoDrops(UUID id) {
        NO_DROP_IDS.remove(id);
    }
}
