// Stand-in for Minecraft's DamageSources (class_8109).
package net.minecraft;

public class class_8109 {
    /** genericKill */
    public class_1282 method_51847() { return new class_1282("genericKill"); }
}
