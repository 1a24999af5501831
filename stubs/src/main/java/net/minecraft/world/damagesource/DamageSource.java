// Stand-in for Minecraft's DamageSource: the kind of a hit and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity causingEntity;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    /** The game's default damage scaling: hits caused by a living entity that is not a player. */
    public boolean scalesWithDifficulty() {
        return causingEntity instanceof LivingEntity && !(causingEntity instanceof Player);
    }

    /** The entity that caused the hit, for example the shooter of an arrow. */
    public Entity getEntity() {
        return causingEntity;
    }

    /** The entity that struck, for example the arrow. */
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.location() + ")";
    }
}
