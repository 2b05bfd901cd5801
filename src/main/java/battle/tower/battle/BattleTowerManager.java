/*
 * Builds one list of the sessions whose player is online and sends that same list to every online
 * player.
 */
package battle.tower.battle;

import battle.tower.data.ActivePlayerTracker;
import battle.tower.platform.NetworkHelper;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class BattleTowerManager {

    /** Sends every online player the list of tower sessions of the players online. */
    public static void broadcastActivePlayersToAll(MinecraftServer server) {
        // Sessions of players that method_14602 cannot find stay in the tracker but are left out
        // of the list.
        List<ActivePlayerTracker.Session> online = ActivePlayerTracker.getSessions().entrySet().stream()
                .filter(entry -> server.method_3760().method_14602(entry.getKey()) != null)
                .map(entry -> entry.getValue())
                .toList();
        for (class_3222 player : server.method_3760().method_14571()) {
            // A new payload is built for each player, though all of them hold the same list.
            ServerPlayNetworking.send(player, new NetworkHelper.ActivePlayersPayload(online));
        }
    }
}
