// Stand-in for the GPUImage camera renderer's callback under another name: Listener is CameraRenderer.RenderCallback.
package unnamed;

public class RenderCallbacks {
    public interface Listener extends CameraRenderer.RenderCallback {
    }
}
