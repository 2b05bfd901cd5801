package battle.tower.platform;

import battle.tower.data.ActivePlayerTracker;
import battle.tower.data.TowerDataManager;

import com.google.gson.Gson;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/** The packets the server sends to the mod's client side. */
public class NetworkHelper {

    /**
     * Compact JSON, unlike the pretty-printed files TowerDataManager writes.
     */
    private static final Gson GSON = new Gson();

    /** A player's own tower data, as JSON, for the overlay. */
    public record PlayerDataPayload(String json) implements class_8710 {
    }

    /** The players in the tower, for every client's HUD. */
    public record ActivePlayersPayload(List<ActivePlayerTracker.Session> players) implements class_8710 {
    }

    public static void sendDataToClient(class_3222 player) {
        // Sends the whole data object, including the team snapshot and settings.
        ServerPlayNetworking.send(player, new PlayerDataPayload(GSON.toJson(TowerDataManager.getPlayerData(player.method_5667()))));
    }
}
