// Stand-in for NeoForge's LivingIncomingDamageEvent: damage about to reach an entity; cancelling stops it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    /**
     * Unlike NeoForge's event, which offers getAmount and setAmount, this one gives listeners no
     * way to change the damage.
     */
    private final float originalAmount;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float originalAmount) {
        this.entity = entity;
        this.source = source;
        this.originalAmount = originalAmount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalAmount() {
        return originalAmount;
    }
}
