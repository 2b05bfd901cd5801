// Stand-in for Fabric API's ServerPlayNetworking: a payload sent to a player's client is printed
// to the stand-in server's output.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ServerPlayNetworking {
    public static void send(class_3222 player, class_8710 payload) {
        player.method_5682().print("[packet to " + player.method_5477().getString() + "] " + payload);
    }
}
