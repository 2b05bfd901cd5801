// Stand-in for Minecraft's Entity (class_1297): identity, world, removal and invulnerability.
package net.minecraft;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/**
 * discard only sets a flag here; in Minecraft it also removes the entity from its world.
 */
public class class_1297 {
    private final class_1937 world;
    private final UUID uuid;
    private boolean removed;
    private boolean invulnerable;

    public class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    /** getUuid */
    public UUID method_5667() { return uuid; }
    /** getWorld */
    public class_1937 method_37908() { return world; }
    /** getServer */
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    /** isRemoved */
    public boolean method_31481() { return removed; }
    /** discard */
    public void method_31472() { removed = true; }
    /** setInvulnerable */
    public void method_5684(boolean invulnerable) { this.invulnerable = invulnerable; }
    /** isInvulnerable */
    public boolean method_5655() { return invulnerable; }
}
