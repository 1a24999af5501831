// Stand-in for Minecraft's Zombie: a mob that hits what it attacks.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity {
    public Zombie(Level level) {
        super(level, 0.6F, 1.95F, 20.0F);
    }

    public boolean doHurtTarget(Entity target, float damage) {
        return target instanceof LivingEntity living && living.hurt(damageSources().mobAttack(this), damage);
    }
}
