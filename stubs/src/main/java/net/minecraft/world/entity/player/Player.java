// Stand-in for Minecraft's Player: name, main arm, item cooldowns, game mode, attack strength and
// damage scaled by difficulty.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.Level;

/**
 * Built from a level and a plain name here, where Minecraft's Player takes a position, a rotation
 * and a GameProfile.
 */
public class Player extends LivingEntity {
    private final String name;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private boolean spectator;
    private int attackStrengthTicker;

    public Player(Level level, String name) {
        super(level, 0.6F, 1.8F, 20.0F);
        this.name = name;
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm mainArm) {
        this.mainArm = mainArm;
    }

    /** Scales a hit by the level's difficulty, as the game does before LivingEntity takes it. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.scalesWithDifficulty()) {
            switch (level().getDifficulty()) {
                case PEACEFUL -> amount = 0.0F;
                case EASY -> amount = Math.min(amount / 2.0F + 1.0F, amount);
                case HARD -> amount = amount * 3.0F / 2.0F;
                default -> { }
            }
        }
        return amount != 0.0F && super.hurt(source, amount);
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    public boolean isReducedDebugInfo() {
        // Always false here, whereas Minecraft's Player reports the reduced-debug-info setting
        // sent by the server.
        return false;
    }

    /** Ticks between full-strength attacks with the held item. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED));
    }

    public float getAttackStrengthScale(float partialTick) {
        return Math.min(1.0F, Math.max(0.0F, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        cooldowns.tick();
    }
}
