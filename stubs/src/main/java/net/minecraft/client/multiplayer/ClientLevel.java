// Stand-in for Minecraft's ClientLevel: mirrors a ServerLevel (its blocks shared, its entities copied by id) and spawns particles.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final ServerLevel mirrorOf;

    public ClientLevel(ServerLevel mirrorOf) {
        super(true, mirrorOf.solidBlocks(), mirrorOf.waterBlocks());
        this.mirrorOf = mirrorOf;
    }

    /**
     * Every call here goes straight to the particle engine; Minecraft's client level sends it
     * through the level renderer, which drops particles far from the camera or cut by the particle
     * setting.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.getInstance().particleEngine.createParticle(options, this, x, y, z, xd, yd, zd);
    }

    /** Host: copies each server entity (position, rotation, health, hands, game mode) onto its client copy and drops the gone. */
    public void sync() {
        gameTime = mirrorOf.getGameTime();
        for (Entity source : mirrorOf.getEntities()) {
            Entity copy = getEntity(source.getId());
            if (copy == null) {
                // Non-player entities come over as a plain living copy with the source's box here,
                // not as their own type as in Minecraft.
                copy = source instanceof Player player ? new RemotePlayer(this, player.getName().getString()) : new Copy(this, source);
                copy.setId(source.getId());
                addEntity(copy);
            }
            copy.setPos(source.getX(), source.getY(), source.getZ());
            copy.setYRot(source.getYRot());
            copy.setXRot(source.getXRot());
            if (copy instanceof LivingEntity living && source instanceof LivingEntity from) {
                living.setHealth(from.getHealth());
                for (InteractionHand hand : InteractionHand.values()) {
                    if (living.getItemInHand(hand) != from.getItemInHand(hand)) {
                        living.setItemInHand(hand, from.getItemInHand(hand));
                    }
                }
                if (from.isUsingItem()) {
                    living.startUsingItem(from.getUsedItemHand());
                } else {
                    living.stopUsingItem();
                }
            }
            if (copy instanceof Player player && source instanceof Player from) {
                player.setSpectator(from.isSpectator());
            }
        }
        for (Entity copy : getEntities()) {
            Entity source = mirrorOf.getEntity(copy.getId());
            if (source == null || source.isRemoved()) {
                copy.discard();
            }
        }
    }

    /** The client's copy of a server entity that is not a player: same box and eyes. */
    private static final class Copy extends LivingEntity {
        private final float eyeHeight;

        private Copy(ClientLevel level, Entity source) {
            super(level, width(source.getBoundingBox()), (float) (source.getBoundingBox().maxY - source.getBoundingBox().minY), 1);
            eyeHeight = source.getEyeHeight();
        }

        private static float width(AABB box) {
            return (float) (box.maxX - box.minX);
        }

        @Override
        public float getEyeHeight() {
            return eyeHeight;
        }
    }
}
