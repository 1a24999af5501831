// Stand-in for Minecraft's LivingEntity: health, hurt (posting LivingIncomingDamageEvent), hands,
// item use with raised shields, the swing and attributes.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public class LivingEntity extends Entity {
    /**
     * Fixed at six ticks here, whereas Minecraft shortens or lengthens the swing with haste and
     * mining fatigue.
     */
    private static final int SWING_DURATION = 6;
    private static final TagKey<Item> AXES = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace("axes"));
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    private boolean dead;
    private InteractionHand usedHand;
    public boolean swinging;
    public InteractionHand swingingArm;
    public int swingTime;
    public float attackAnim;
    public float oAttackAnim;

    public LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead && health > 0;
    }

    /** Posts LivingIncomingDamageEvent, then applies the damage unless it was cancelled or a raised shield took it. */
    public boolean hurt(DamageSource source, float amount) {
        if (!isAlive()) return false;
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return false;
        if (blockedByShield(source)) return false;
        // Each hit lands in full here, with none of the armor or invulnerability ticks that
        // Minecraft's hurt applies.
        health = Math.max(0, health - amount);
        if (health <= 0) dead = true;
        return true;
    }

    private boolean blockedByShield(DamageSource source) {
        // A shield blocks here as soon as it is raised and is checked against the attacker with
        // the full look vector; Minecraft waits for five ticks of use and compares only
        // horizontally, from the hit's source position.
        if (!isUsingItem() || getItemInHand(usedHand).getUseAnimation() != UseAnim.BLOCK || source.getEntity() == null) {
            return false;
        }
        Vec3 toAttacker = source.getEntity().position().subtract(position()).normalize();
        if (toAttacker.dot(getLookAngle()) <= 0) return false;
        // An axe disables the shield for five seconds, as in the game.
        if (source.getEntity() instanceof LivingEntity attacker && attacker.getMainHandItem().is(AXES)
                && this instanceof Player player) {
            player.getCooldowns().addCooldown(getItemInHand(usedHand).getItem(), 100);
            usedHand = null;
        }
        return true;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
        if (hand == usedHand) usedHand = null;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void startUsingItem(InteractionHand hand) {
        usedHand = hand;
    }

    public void stopUsingItem() {
        usedHand = null;
    }

    public boolean isUsingItem() {
        return usedHand != null && !getItemInHand(usedHand).isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usedHand == null ? InteractionHand.MAIN_HAND : usedHand;
    }

    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /** The attribute's default plus what the main-hand item adds. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        // Only adds the main-hand amounts to the default, whereas Minecraft also applies modifier
        // operations and clamps the result to the attribute's range.
        double value = attribute.value().defaultValue();
        for (ItemAttributeModifiers.Entry entry : getMainHandItem().getAttributeModifiers().modifiers()) {
            if (entry.attribute().equals(attribute)) value += entry.amount();
        }
        return value;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        if (!swinging || swingTime >= SWING_DURATION / 2 || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    protected void updateSwingTime() {
        if (swinging) {
            if (++swingTime >= SWING_DURATION) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = (float) swingTime / SWING_DURATION;
    }

    /** The swing's progress, between the last two ticks. */
    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        if (delta < 0) delta++;
        return oAttackAnim + delta * partialTick;
    }

    @Override
    public void tick() {
        super.tick();
        oAttackAnim = attackAnim;
        updateSwingTime();
    }
}
