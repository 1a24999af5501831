// Stand-in for CameraOverhaul's Transform: the camera rotation (pitch x, yaw y, roll z in degrees) hooks may change.
package mirsario.cameraoverhaul.utilities;

import org.joml.Vector3d;

public class Transform {
    public final Vector3d eulerRot = new Vector3d();
}
