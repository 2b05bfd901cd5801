// Stand-in for Cobblemon's NetworkPacket: something sent to a client.
package com.cobblemon.mod.common.api.net;

public interface NetworkPacket<T extends NetworkPacket<T>> {
}
