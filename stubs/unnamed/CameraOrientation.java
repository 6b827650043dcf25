// Stand-in for the GPUImage camera's CameraUtil under another name: see CameraUtil.
package unnamed;

public class CameraOrientation extends CameraUtil {
}
