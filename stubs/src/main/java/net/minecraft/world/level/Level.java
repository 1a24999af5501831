// Stand-in for Minecraft's Level: entities by id, a set of solid block positions and of water
// positions, enough for rays, collisions and fluids; light is plain daylight; a difficulty.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public final RandomSource random = RandomSource.create();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Set<BlockPos> solid;
    protected final Set<BlockPos> water;
    private final boolean clientSide;
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;

    protected Level(boolean clientSide) {
        this(clientSide, new HashSet<>(), new HashSet<>());
    }

    /** A level that shares another's blocks, as a client level mirrors the server's. */
    protected Level(boolean clientSide, Set<BlockPos> solid, Set<BlockPos> water) {
        this.clientSide = clientSide;
        this.solid = solid;
        this.water = water;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getId(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public void setBlock(BlockPos pos, boolean isSolid) {
        if (isSolid) solid.add(pos);
        else solid.remove(pos);
    }

    public void setWater(BlockPos pos, boolean isWater) {
        if (isWater) water.add(pos);
        else water.remove(pos);
    }

    public Set<BlockPos> solidBlocks() {
        return solid;
    }

    public Set<BlockPos> waterBlocks() {
        return water;
    }

    public FluidState getFluidState(BlockPos pos) {
        // Any water position reads as plain water here, with no flow level and no other fluid,
        // unlike Minecraft's fluid states.
        return new FluidState(water.contains(pos));
    }

    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light is fixed at 15 and block light at 0 for every position, where Minecraft reads
        // its light engine.
        return layer == LightLayer.SKY ? 15 : 0;
    }

    /** The first solid block the ray meets, else a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult nearest = new BlockHitResult(to, BlockPos.containing(to.x, to.y, to.z), true);
        double best = Double.MAX_VALUE;
        // Only the full boxes of solid positions are tested, and the context's block, fluid and
        // entity settings are ignored; Minecraft's clip uses those settings to pick shapes.
        for (BlockPos pos : solid) {
            var hit = pos.box().clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < best) {
                best = hit.get().distanceToSqr(from);
                nearest = new BlockHitResult(hit.get(), pos, false);
            }
        }
        return nearest;
    }
}
