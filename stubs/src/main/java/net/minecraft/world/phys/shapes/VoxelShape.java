// Stand-in for Minecraft's VoxelShape: one box of collision.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public record VoxelShape(AABB bounds) {
}
