/*
 * Writes one particle vertex in the same order and format as IronSparkParticle, so the trail
 * ribbons share its render type; only the alpha varies, to fade the trail.
 */
package dev.syratec.aop.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.Vec3;

/** One white particle vertex with a given alpha. */
final class ParryParticleVertex {
    private ParryParticleVertex() {
    }

    /** p is relative to the camera, as the particle renderer expects. */
    static void write(VertexConsumer buffer, Vec3 p, float u, float v, int light, float alpha) {
        buffer.addVertex((float) p.x, (float) p.y, (float) p.z)
                .setUv(u, v)
                .setColor(1.0f, 1.0f, 1.0f, alpha)
                .setLight(light);
    }
}
