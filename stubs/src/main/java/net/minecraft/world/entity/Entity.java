// Stand-in for Minecraft's Entity: id, level, position, rotation, box, motion and data attachments.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Built from a level and a size here, where Minecraft's Entity takes an EntityType and a level and
 * gets its size from that type.
 */
public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private int id = NEXT_ID.getAndIncrement();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    protected final float width;
    protected final float height;
    protected final RandomSource random = RandomSource.create();
    public boolean hurtMarked;

    public Entity(Level level) {
        this(level, 0.6F, 1.8F);
    }

    public Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector of where the entity looks: yaw 0 faces +z, positive pitch looks down. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 point) {
        return position().distanceToSqr(point);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    /** Moves by the motion, against blocks, then slows down (host: the knockback a parry gives). */
    public void tick() {
        // This tick moves the entity by its motion against solid blocks and keeps 60 percent of
        // the motion, stopping once its squared length is below 1.0E-7; Minecraft's Entity.tick
        // does neither.
        if (deltaMovement.lengthSqr() < 1.0E-7) return;
        Vec3 moved = collideBoundingBox(this, deltaMovement, getBoundingBox(), level, List.of());
        setPos(x + moved.x, y + moved.y, z + moved.z);
        deltaMovement = deltaMovement.scale(0.6);
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        return (T) attachments.computeIfAbsent(type.get(), AttachmentType::createDefault);
    }

    public <T> void setData(Supplier<AttachmentType<T>> type, T value) {
        attachments.put(type.get(), value);
    }

    public boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return attachments.containsKey(type.get());
    }

    /** How far a box may move against the level's solid blocks, axis by axis (y, x, then z). */
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        List<AABB> obstacles = new ArrayList<>();
        AABB reach = box.expandTowards(movement);
        for (BlockPos pos : level.solidBlocks()) if (pos.box().intersects(reach)) obstacles.add(pos.box());
        for (VoxelShape shape : shapes) obstacles.add(shape.bounds());
        double[] move = {movement.x, movement.y, movement.z};
        // This always resolves y, then x, then z, whereas Minecraft resolves z before x whenever
        // the z motion is the larger of the two.
        for (int axis : new int[]{1, 0, 2}) {
            for (AABB obstacle : obstacles) move[axis] = clamp(axis, move[axis], box, obstacle);
            box = box.move(new Vec3(axis == 0 ? move[0] : 0, axis == 1 ? move[1] : 0, axis == 2 ? move[2] : 0));
        }
        return new Vec3(move[0], move[1], move[2]);
    }

    private static double clamp(int axis, double move, AABB box, AABB obstacle) {
        for (int other = 0; other < 3; other++) {
            if (other != axis && (box.max(other) <= obstacle.min(other) || box.min(other) >= obstacle.max(other))) {
                return move;
            }
        }
        if (move > 0 && box.max(axis) <= obstacle.min(axis)) return Math.min(move, obstacle.min(axis) - box.max(axis));
        if (move < 0 && box.min(axis) >= obstacle.max(axis)) return Math.max(move, obstacle.max(axis) - box.min(axis));
        return move;
    }
}
