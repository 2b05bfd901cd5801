// Stand-in for Minecraft's CustomPayload (class_8710): a mod's packet body sent to a client.
package net.minecraft;

public interface class_8710 {
}
