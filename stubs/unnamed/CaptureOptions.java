// Stand-in for the GPUImage camera's capture settings under another name: see CaptureConfig.
package unnamed;

public class CaptureOptions extends CaptureConfig {
}
