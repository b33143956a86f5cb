package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for a store's billing client: no store is reached from here, so every product is
 * unpaid and its purchase fails, unless a test has marked it bought with markPurchased.
 */
public class BillingProcessor {

    public interface IBillingHandler {

        void onProductPurchased(String productId);

        void onBillingError(int errorCode, Throwable error);
    }

    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final String PREFS = "billing_stand_in";

    private final SharedPreferences purchases;
    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.purchases = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.handler = handler;
    }

    public void purchase(Activity activity, String productId) {
        if (purchases.getBoolean(productId, false)) {
            handler.onProductPurchased(productId);
        } else {
            handler.onBillingError(BILLING_RESPONSE_RESULT_ERROR,
                    new IllegalStateException("no store here: " + productId + " is not bought"));
        }
    }

    /**
     * For tests only: the store's answer that the product was bought.
     */
    public static void markPurchased(Context context, String productId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(productId, true).apply();
    }
}
