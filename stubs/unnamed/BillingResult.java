// Stand-in for the in-app billing sample's IabResult.
package unnamed;

/**
 * Keeps no response code, only success and message, unlike IabResult.
 */
public class BillingResult {
    private final boolean success;
    private final String message;

    public BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
