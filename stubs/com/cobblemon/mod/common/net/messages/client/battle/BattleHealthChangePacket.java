// Stand-in for Cobblemon's BattleHealthChangePacket: a battler's new health, absolute or as a ratio.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public record BattleHealthChangePacket(String pnx, float newHealth, Float newMaxHealth)
        implements NetworkPacket<BattleHealthChangePacket> {
}
