// Stand-in for CameraOverhaul's mod class: holds the camera system, which the host runs once a frame.
package mirsario.cameraoverhaul;

import mirsario.cameraoverhaul.utilities.Transform;

public final class CameraOverhaul {
    public static CameraSystem camera = new CameraSystem();

    /** Host: one rendered frame, update then transform; returns the frame's rotation offsets from zero. */
    public static Transform frame(double deltaSeconds) {
        Transform transform = new Transform();
        camera.onCameraUpdate(new CameraContext(), deltaSeconds);
        camera.modifyCameraTransform(transform);
        return transform;
    }
}
