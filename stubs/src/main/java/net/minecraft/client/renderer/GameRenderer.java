// Stand-in for Minecraft's GameRenderer: the main camera, the projection and the private fov the accessor mixin invokes.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** A window of 854x480, near plane 0.05, far 256 blocks. */
    public Matrix4f getProjectionMatrix(double fov) {
        return new Matrix4f().perspective((float) Math.toRadians(fov), 854f / 480f, 0.05f, 256f);
    }

    private double getFov(Camera camera, float partialTick, boolean useFovSetting) {
        return Minecraft.getInstance().options.fov;
    }
}
