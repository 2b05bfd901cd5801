// Stand-in for Minecraft's World (class_1937): its server and damage sources.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/**
 * This stub builds new damage sources on every call; Minecraft keeps one set per world.
 */
public class class_1937 {
    private final MinecraftServer server;

    public class_1937(MinecraftServer server) {
        this.server = server;
    }

    /** getServer */
    public MinecraftServer method_8503() { return server; }

    /** getDamageSources */
    public class_8109 method_48963() { return new class_8109(); }
}
