// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a connected player, whose chat goes to
// the stand-in server's output.
package net.minecraft;

import java.util.UUID;

public class class_3222 extends class_1297 {
    private final String name;
    private final int permissionLevel;

    public class_3222(class_1937 world, UUID uuid, String name, int permissionLevel) {
        super(world, uuid);
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() { return permissionLevel; }

    /** getName */
    public class_2561 method_5477() { return class_2561.method_43470(name); }

    /** sendMessage */
    public void method_43496(class_2561 message) {
        method_5682().print("[to " + name + "] " + message.getString());
    }
}
