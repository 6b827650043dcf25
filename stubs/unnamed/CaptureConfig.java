// Stand-in for the GPUImage camera's capture settings.
package unnamed;

public class CaptureConfig {
    public enum CaptureState {
        STATE_CONTINOUS_RECORD, STATE_TAKE_PHOTO, STATE_CONTINUOUS_PHOTO
    }

    public enum PreviewRatio {
        Ratio_none, Ratio_four2three
    }
}
