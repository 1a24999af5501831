// Stand-in for CameraOverhaul's CameraSystem: the per-frame camera update and transform hooks other mods inject into.
package mirsario.cameraoverhaul;

import mirsario.cameraoverhaul.utilities.Transform;

public class CameraSystem {
    private double time;
    private double lastActionTime = Double.NEGATIVE_INFINITY;

    public void notifyOfPlayerAction() {
        lastActionTime = time;
    }

    /** Host: seconds of camera updates since the last notifyOfPlayerAction. */
    public double getTimeSinceAction() {
        return time - lastActionTime;
    }

    public void onCameraUpdate(CameraContext context, double deltaTime) {
        if (deltaTime > 0) time += deltaTime;
    }

    public void modifyCameraTransform(Transform transform) {
        // Its own tilts come from movement input, which the host's frames never carry, so it adds
        // nothing; hooks injected at the return see the transform the renderer will use.
    }
}
