// Stand-in for Minecraft's Particle: position, motion, age and a box that moves against the level's blocks.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean onGround;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected float alpha = 1.0F;
    private float bbWidth = 0.2F;
    private float bbHeight = 0.2F;
    private AABB bb;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = bbWidth / 2;
        bb = new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
        setPos(x, y, z);
    }

    /** Moves by the motion cut short by solid blocks; a cut axis loses its speed. */
    public void move(double dx, double dy, double dz) {
        // Collision always runs here; Minecraft's Particle skips it when physics is off or the
        // motion is very large.
        Vec3 actual = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), getBoundingBox(), level, List.of());
        setBoundingBox(getBoundingBox().move(actual));
        setLocationFromBoundingbox();
        onGround = dy != actual.y && dy < 0;
        if (dx != actual.x) {
            xd = 0;
        }
        if (dz != actual.z) {
            zd = 0;
        }
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    protected void setLocationFromBoundingbox() {
        x = (bb.minX + bb.maxX) / 2;
        y = bb.minY;
        z = (bb.minZ + bb.maxZ) / 2;
    }

    public int getLightColor(float partialTick) {
        // Always full bright here; Minecraft reads the level's light at the particle's block.
        return LightTexture.FULL_BRIGHT;
    }

    public AABB getRenderBoundingBox(float partialTick) {
        return getBoundingBox().inflate(1.0);
    }

    /** Host: where the particle is, for runs that follow it. */
    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public int getAge() {
        return age;
    }
}
