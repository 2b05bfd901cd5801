// Stand-in for Cobblemon's LootDroppedEvent: an entity is about to drop its loot; a subscriber may
// cancel it.
package com.cobblemon.mod.common.api.events.drops;

import net.minecraft.class_1297;

public class LootDroppedEvent {
    private final class_1297 entity;
    private boolean canceled;

    public LootDroppedEvent(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 getEntity() { return entity; }
    public void cancel() { canceled = true; }
    public boolean isCanceled() { return canceled; }
}
