// Stand-in for CameraOverhaul's CameraContext: the per-frame camera state, empty because the host's frames carry none.
package mirsario.cameraoverhaul;

public class CameraContext {
}
