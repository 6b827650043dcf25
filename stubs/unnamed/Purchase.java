// Stand-in for the in-app billing sample's Purchase.
package unnamed;

public class Purchase {
    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String developerPayload;
    private final String token;

    /**
     * Takes the fields directly, with no JSON or signature kept, unlike the sample's Purchase.
     */
    public Purchase(String sku, String orderId, long purchaseTime, String developerPayload, String token) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }
}
