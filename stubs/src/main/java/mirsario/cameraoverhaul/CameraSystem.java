// Stand-in for CameraOverhaul's CameraSystem: the per-frame camera update and transform hooks other mods inject into.
package mirsario.cameraoverhaul;

import mirsario.cameraoverhaul.utilities.Transform;

public class CameraSystem {
    // Its own effects come from movement input, which the host's frames never carry, so these do
    // nothing; hooks injected at their return see what the renderer will use.
    public void notifyOfPlayerAction() {
    }

    public void onCameraUpdate(CameraContext context, double deltaTime) {
    }

    public void modifyCameraTransform(Transform transform) {
    }
}
