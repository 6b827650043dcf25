// Stand-in for Google Play in-app billing (the IabHelper sample): set-up works, the inventory holds no purchase, a purchase never goes through (Play's own notice says so).
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

public class BillingHelper {
    public interface SetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Ignores both arguments, while the sample's helper keeps the key to verify purchase
     * signatures.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Always reports success, even where the sample's setup would report billing as unavailable.
     */
    public void startSetup(final SetupFinishedListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new BillingResult(true, "Setup successful."));
            }
        });
    }

    public void setup(SetupFinishedListener listener) {
        startSetup(listener);
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new BillingResult(true, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    /**
     * Ignores both SKU lists, so no item details are ever fetched.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus, QueryInventoryListener listener) {
        queryInventoryAsync(listener);
    }

    public void queryPurchasesAsync(QueryInventoryListener listener) {
        queryInventoryAsync(listener);
    }

    public void queryInventory(QueryInventoryListener listener) {
        queryInventoryAsync(listener);
    }

    /** Only tests set this (by reflection): purchases then go through. */
    static boolean paid;

    public void launchPurchaseFlow(final Activity activity, final String sku, int requestCode, final PurchaseFinishedListener listener, final String payload) {
        post(new Runnable() {
            public void run() {
                if (paid) {
                    long now = System.currentTimeMillis();
                    listener.onIabPurchaseFinished(new BillingResult(true, "Success"), new Purchase(sku, "order-" + now, now, payload, "token-" + now));
                    return;
                }
                // Play tells the user itself when a purchase can't be made.
                Toast.makeText(activity, "Billing is not available.", Toast.LENGTH_LONG).show();
                listener.onIabPurchaseFinished(new BillingResult(false, "Billing is not available."), null);
            }
        });
    }

    /**
     * Never calls the listener, while the sample reports each consumption back.
     */
    public void consumeAsync(Purchase purchase, ConsumeFinishedListener listener) {
    }

    /**
     * Always false, even for the purchase flow's own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
