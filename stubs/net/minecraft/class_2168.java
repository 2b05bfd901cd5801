// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command, with what
// permission level, and where its feedback goes.
package net.minecraft;

import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final String name;

    public class_2168(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.player = player;
        this.level = player == null ? 4 : player.getPermissionLevel();
        this.name = player == null ? "console" : player.method_5477().getString();
    }

    /** hasPermissionLevel */
    public boolean method_9259(int required) { return level >= required; }
    /** getPlayer: null for the console */
    public class_3222 method_44023() { return player; }
    /** getServer */
    public MinecraftServer method_9211() { return server; }

    /** sendFeedback; broadcastToOps also shows it to the other operators online. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        server.print("[to " + name + "] " + text.getString());
        // Unlike Minecraft, this stub does not check the sendCommandFeedback game rule before
        // telling operators.
        if (broadcastToOps) {
            for (class_3222 op : server.method_3760().method_14571()) {
                if (op != player && op.getPermissionLevel() >= 2) {
                    op.method_43496(class_2561.method_43470("[" + name + ": " + text.getString() + "]"));
                }
            }
        }
    }

    /** sendError */
    public void method_9213(class_2561 error) {
        server.print("[error to " + name + "] " + error.getString());
    }
}
