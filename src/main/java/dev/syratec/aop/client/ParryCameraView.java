/*
 * Gives code in this package the current rotation quaternion of a given camera.
 */
package dev.syratec.aop.client;

import net.minecraft.client.Camera;

import org.joml.Quaternionf;

final class ParryCameraView {
    private ParryCameraView() {
    }

    /**
     * Passes along the camera's reported rotation unchanged.
     */
    static Quaternionf rotation(Camera camera) {
        return camera.rotation();
    }
}
