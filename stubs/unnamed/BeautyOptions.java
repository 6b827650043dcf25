// Stand-in for the native beauty engine's options (holds none).
package unnamed;

public class BeautyOptions {
}
