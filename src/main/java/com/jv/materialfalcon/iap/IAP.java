/*
 * Wraps a BillingProcessor for one activity to buy account-slot products, check each purchase with
 * the app's server, and count restored slot purchases. purchaseAccountSlot turns a slot number
 * into a product id and passes it to purchase, which starts the Google Play flow. The host
 * activity forwards its activity results to handleActivityResult, and the processor then reports
 * back through billingHandler. onProductPurchased sends the purchase data and signature to Server
 * for verification; on success in MainActivity, a Twitter login starts with the returned APIKey.
 * onPurchaseHistoryRestored posts the number of owned slot products on the app bus, and release
 * frees the processor.
 */
package com.jv.materialfalcon.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jv.materialfalcon.activity.MainActivity;
import com.jv.materialfalcon.api.Server;
import com.jv.materialfalcon.application.App;
import com.jv.materialfalcon.data.TwitterLogin;
import com.jv.materialfalcon.data.model.APIKey;
import com.jv.materialfalcon.data.model.Purchase;
import com.jv.materialfalcon.event.OnAccountsRestoredEvent;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Class that handles inapp purchases (Google Play service required)
 */
public class IAP {

    /**
     * Passed to the BillingProcessor only in the constructor, so changing this field later has no
     * effect on an existing processor.
     */
    private String licenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    private BillingProcessor billingProcessor;
    /**
     * Field initialisers run before the constructor body, so this handler exists when the
     * processor is built with it; its callbacks read the activity and billingProcessor fields.
     */
    private BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // The raw response data and signature go to the server unchanged, because the server
            // does the verification; with a null activity the purchase is not validated at all.
            if (activity != null) validatePurchase(activity, new Purchase(productId, details.purchaseInfo.responseData,
                    details.purchaseInfo.signature));
        }

        @Override
        public void onPurchaseHistoryRestored() {
            int restoredAccounts = 0;
            // A null list ends the method without posting any event, not even a count of zero.
            List<String> listOfPurchases = billingProcessor.listOwnedProducts();
            if (listOfPurchases == null) {
                return;
            }

            for (String productId : listOfPurchases) {
                // Owned products outside the five slot ids are skipped; for example, owning
                // productId1, productId3 and one other product gives a count of 2.
                TransactionDetails purchaseDetails = billingProcessor.getPurchaseTransactionDetails(productId);

                // count every account slot product
                if (Purchase.productId1.equals(purchaseDetails.productId)
                        || Purchase.productId2.equals(purchaseDetails.productId)
                        || Purchase.productId3.equals(purchaseDetails.productId)
                        || Purchase.productId4.equals(purchaseDetails.productId)
                        || Purchase.productId5.equals(purchaseDetails.productId)) {
                    restoredAccounts++;
                }
            }

            // Subscribers receive only the count, not which slot products were found.
            App.getBus().post(new OnAccountsRestoredEvent(restoredAccounts));
        }

        @Override
        public void onBillingError(int errorCode, Throwable throwable) {
            // Posted to the main looper so the toast is shown from the main thread, whatever
            // thread the callback arrives on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // codes 0 (ok) and 1 (user canceled) are not reported
                    if (errorCode > 1) {
                        Toast.makeText(App.getContext(),
                                "Error from Google Play services - errorCode : "
                                        + errorCode,
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        @Override
        public void onBillingInitialized() {

        }

    };

    /**
     * Used as the parent for the purchase flow and as the context for validation toasts and the
     * login.
     */
    private final Activity activity;

    public IAP(Activity activity) {
        this.activity = activity;
        // One processor per IAP instance, bound to this activity and handler.
        billingProcessor = new BillingProcessor(activity, licenseKey, billingHandler);
    }

    /**
     * Check with server if the purchase token is legit
     */
    private void validatePurchase(final Context context, Purchase purchase) {
        // Shown before the network call; the outcome is reported later by one of the two callback
        // methods.
        Toast.makeText(context, "Validating...", Toast.LENGTH_LONG).show();
        Server.getServerService()
                .verify(purchase, new Callback<APIKey>() {
                    @Override
                    public void success(APIKey key, Response response) {
                        if (context == null) {
                            return;
                        }

                        Toast.makeText(context, "Purchase successful! You can now login.", Toast
                                .LENGTH_SHORT).show();

                        // The login only starts from MainActivity; from any other context the user
                        // sees the success toast and the returned key is not used.
                        if (context instanceof MainActivity) {
                            final Activity activity = (Activity) context;
                            TwitterLogin login = TwitterLogin.getInstance();

                            login.startLogin(activity, key);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The toast shows the error's string form as it is.
                        Toast.makeText(context, "Error validating your purchase: " + error, Toast
                                .LENGTH_LONG).show();
                    }
                });
    }

    public void release() {
        // Guards release in case the processor was never built.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    /**
     * Slots 0 to 4 map to the products productId1 to productId5. Any other value,
     * including a negative one, only shows the limit message and buys nothing.
     */
    public void purchaseAccountSlot(int slot) {
        String productId = null;
        switch (slot) {
            case 0:
                productId = Purchase.productId1;
                break;
            case 1:
                productId = Purchase.productId2;
                break;
            case 2:
                productId = Purchase.productId3;
                break;
            case 3:
                productId = Purchase.productId4;
                break;
            case 4:
                productId = Purchase.productId5;
                break;
            default:
                Toast.makeText(App.getContext(), "Maximum accounts reached", Toast.LENGTH_SHORT)
                        .show();
                break;
        }

        // A null id means the default branch already showed the limit message.
        if (productId != null) {
            purchase(productId);
        }
    }

    public void purchase(String productId) {
        // A false return means the flow could not start; when it does start, the result comes back
        // through handleActivityResult and billingHandler.
        if (!billingProcessor.purchase(activity, productId)) {
            Toast.makeText(App.getContext(), "Error from google play services", Toast
                    .LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the processor consumed the result, so the caller can skip its own
     * handling; returns false when no processor exists.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor == null) return false;
        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

}
