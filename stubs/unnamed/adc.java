// Stand-in for the Facebook SDK's FacebookException.
package unnamed;

public class adc extends RuntimeException {
}
