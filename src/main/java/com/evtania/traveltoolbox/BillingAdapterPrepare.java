/*
 * Runs Google Play Billing subscription work for a BundleActivity and answers each request with a
 * CheckPurchasesDone task carrying the subscribed SKU, or an empty string when none is found or a
 * result code is not OK. Tasks arrive through the activity's LiveData; the observer stores the
 * pending operation in currentBillingTask, plus the SKU in iapId for a purchase, and opens a
 * connection. Setup completion then either queries existing subscriptions or launches the purchase
 * flow, whose outcome reaches purchasesUpdatedListener.
 */
package com.evtania.traveltoolbox;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.evtania.traveltoolbox.billing.model.AppTaskInfo;
import com.evtania.traveltoolbox.billing.model.Enums;

import java.util.ArrayList;
import java.util.List;

public class BillingAdapterPrepare implements LifecycleObserver {
    /**
     * Kept so the purchases listener and pending-purchase support are configured once; resume
     * builds the client from it.
     */
    private BillingClient.Builder billingClientBuilder;
    private BillingClient billingClient;
    /**
     * Supplies the task stream and the lifecycle owner, receives results through scheduleTask and
     * hosts the purchase screen.
     */
    private BundleActivity context;
    private LiveData<AppTaskInfo> taskInfoChanged;

    /**
     * SKU from the latest SubscrToPro task, read by launchBillingFlow only after setup finishes.
     */
    private String iapId = "";
    /**
     * Pending operation; null means none, and a successful setup then reports CheckPurchasesDone
     * with null data.
     */
    private Enums.AppTaskName currentBillingTask = null;
    private int checkCount = 0;

    public BillingAdapterPrepare(BundleActivity context){
        this.context = context;
    }

    /**
     * Each member is created only while still null, so repeated ON_RESUME events reuse one
     * observer registration and one client.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume(){
        if(taskInfoChanged == null){
            taskInfoChanged = this.context.getTaskInfoForObserve();
            taskInfoChanged.observe(context, taskInfoObserver);
        }

        if(billingClientBuilder == null){
            billingClientBuilder = BillingClient.newBuilder(this.context)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases();
        }

        if(billingClient == null){
            billingClient = billingClientBuilder.build();
        }
    }

    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if(currentBillingTask == null){
                    context.scheduleTask(Enums.AppTaskName.CheckPurchasesDone,null);
                    return;
                }
                switch (currentBillingTask) {
                    case CheckPurchases: {
                        String subscribedPlan = "";
                        // Only the first subscription is inspected; if it is PURCHASED its first
                        // SKU is the result, otherwise the empty string is reported.
                        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        List<Purchase> purchases = result.getPurchasesList();
                        if (purchases != null && purchases.size() > 0
                                && purchases.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            Purchase purchase = purchases.get(0);
                            subscribedPlan = purchase.getSkus().get(0);
                            // Only auto-renewing, unacknowledged purchases are acknowledged here.
                            if (purchase.isAutoRenewing() && !purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase);
                            }
                        }
                        // Cleared before reporting so a later setup without a new task takes the
                        // null branch instead of repeating the check.
                        currentBillingTask = null;
                        context.scheduleTask(Enums.AppTaskName.CheckPurchasesDone, subscribedPlan);
                        break;
                    }

                    case DoProAccountPurchase: {
                        // The task is left set so purchasesUpdatedListener can recognise the
                        // flow's result.
                        launchBillingFlow();
                        break;
                    }

                    default:
                        break;
                }
            } else {
                // Handle any other error codes.
                context.scheduleTask(Enums.AppTaskName.CheckPurchasesDone, "");
            }
        }

        // Retries after 10 seconds on a Handler for the current thread's looper. checkCount is
        // compared before incrementing, so values 0 to 3 reconnect (four retries); at 4 no retry
        // is made and the count resets to 0.
        @Override
        public void onBillingServiceDisconnected() {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                if(checkCount++ <= 3)
                    startBillingConnection();
                else
                    checkCount = 0;
            }, 10 * 1000);
        }
    };

    /**
     * Receives the purchase flow's outcome: only the first purchase is read, and if PURCHASED it
     * is acknowledged and its first SKU reported; any other outcome reports an empty string, and
     * exceptions go to Crashlytics.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        try{
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                switch (currentBillingTask){
                    case DoProAccountPurchase:{
                        Purchase purchase = purchases.get(0);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            acknowledgePurchase(purchase);
                            String subscribedPlan = purchase.getSkus().get(0);
                            context.scheduleTask(Enums.AppTaskName.CheckPurchasesDone, subscribedPlan);
                            return;
                        }
                        break;
                    }
                }
            }

            // Handle any other error codes.
            context.scheduleTask(Enums.AppTaskName.CheckPurchasesDone, "");
        }
        catch (Exception e){
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    };

    /**
     * Each recognised task starts a fresh connection whose result lands in onBillingSetupFinished;
     * SubscrToPro data that is not a String, and other task names, are ignored.
     */
    Observer<AppTaskInfo> taskInfoObserver = info -> {
        switch (info.appTaskName) {
            case CheckPurchases: {
                currentBillingTask = Enums.AppTaskName.CheckPurchases;
                startBillingConnection();
                break;
            }

            case SubscrToPro: {
                if(info.data instanceof String) {
                    iapId = (String) info.data;
                    currentBillingTask = Enums.AppTaskName.DoProAccountPurchase;
                    startBillingConnection();
                }
                break;
            }

            default:break;
        }
    };

    /**
     * startConnection returns at once; the listener is called when setup completes or the service
     * disconnects.
     */
    private void startBillingConnection(){
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * Queries subscription details for iapId and launches the purchase screen only when the first
     * returned details have that SKU; a non-OK result or an empty list stops here without a
     * report.
     */
    private void launchBillingFlow() {
        try{
            List<String> skuList = new ArrayList<>(1);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            switch (currentBillingTask){
                case DoProAccountPurchase:{
                    skuList.add(iapId);
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    break;
                }
            }

            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(skuDetailsList != null && skuDetailsList.size() > 0) {
                                SkuDetails skuDetails = skuDetailsList.get(0);
                                if (skuDetails.getSku().equals(skuList.get(0))) {
                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build();
                                    billingClient.launchBillingFlow(context, billingFlowParams);
                                }
                            }
                        }
                    });
        }
        catch (Exception e){
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }

    /**
     * Sends an asynchronous acknowledgement built from the purchase token; null or already
     * acknowledged purchases are skipped.
     */
    private void acknowledgePurchase(Purchase purchase) {
        try {
            if (purchase == null || purchase.isAcknowledged()) {
                // Nothing to acknowledge.
                return;
            }

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                int responseCode = billingResult.getResponseCode();

            });
        }
        catch (Exception e){
            NVApplication.firebaseCrashlytics.recordException(e);
        }
    }
}
