/*
 * Wraps the Play Billing client for subscription products and reports results through a shared
 * BillingCallback. Building an instance starts the connection and saves whether billing is
 * available in shared preferences. A purchase goes through launchPurchase, the Play purchase
 * screen, purchasesUpdatedListener and confirmPurchase; confirmPurchase acknowledges the purchase
 * and then calls onSuccess or onFailure on the main thread. onResume looks again for purchased but
 * unacknowledged items, and checkPurchased returns only purchases that are already acknowledged.
 * Set callback before the connection finishes, or onBillingConnected is not delivered.
 */
package com.dordalio.questiondiary.payment

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The companion's getInstance keeps one shared instance, so every caller gets the same client and
 * the same callback slot.
 */
class BillingManager(context: Context) {

    /**
     * Assigned once in init, because the listener it uses must already exist.
     */
    val billingClient: BillingClient
    /**
     * A non-null list with OK is passed on one purchase at a time to confirmPurchase; every other
     * outcome, including the user cancelling, goes to onFailure with the raw response code.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // 구매가 성공적으로 완료되었을 때
            for (purchase in purchases) {
                confirmPurchase(purchase)
            }
        } else {
            // 사용자가 결제를 취소했거나 오류가 발생했을 때
            callback?.onFailure(billingResult.responseCode)
        }
    }

    /**
     * Only one listener at a time; while it is null, connection, purchase and acknowledgement
     * results are dropped.
     */
    var callback: BillingCallback? = null

    init {
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts() // 일회성 결제상품 보류중 결제 지원
                .enablePrepaidPlans() // 선불제 플랜 보류중 결제 지원
                .build())
            .enableAutoServiceReconnection() // 서버에 접속 시도후, 성공실패 콜백 리턴 , 서버 끊어질 경우 자동 재연결 처리를 한다.
            .build()
        // The connection is asynchronous, so the constructor returns before onBillingSetupFinished
        // runs.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val can = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                if (can) {
                    callback?.onBillingConnected()
                } else {
                    callback?.onFailure(billingResult.responseCode)
                }
                Log.i("##","mbs_billing_canPurchase : $can")
                // Written on every setup attempt, so a failed setup overwrites an earlier true
                // with false.
                setCanPurchase(context,can)
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Asks for one product as a subscription and passes the billing result and details straight to
     * the caller unchanged.
     */
    fun loadProductDetails(productId: String, callback: (BillingResult, QueryProductDetailsResult) -> Unit) {
        val productList = listOf(QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(BillingClient.ProductType.SUBS)
            .build())
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            callback.invoke(billingResult,productDetailsList)
        }
    }

    /**
     * Uses only the first product; an empty list gives null.
     */
    fun productDetailsListToFormattedPrice(productDetailsList: List<ProductDetails>): String? {
        val productDetails = productDetailsList?.firstOrNull()
        return productDetailsToFormattedPrice(productDetails)
    }

    fun productDetailsToFormattedPrice(productDetails: ProductDetails?): String? {
        // Takes the first pricing phase of the first offer, so an offer that starts with a trial
        // phase shows the trial price; any missing step yields null.
        val price = productDetails?.subscriptionOfferDetails
            ?.firstOrNull()
            ?.pricingPhases
            ?.pricingPhaseList
            ?.firstOrNull()
            ?.formattedPrice
        return price
    }

    // 결과는 callback 의 onSuccess / onFailure 로 전달된다.
    fun launchPurchase(activity: Activity, productDetails: ProductDetails, selectedOfferIndex : Int = 0) {
        // selectedOfferIndex must be within the offer list or get throws; a product without
        // subscription offers gives a null token.
        val token = productDetails.subscriptionOfferDetails?.get(selectedOfferIndex)?.offerToken
        val offerToken = token ?: ""

        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // Nothing is returned here; the outcome arrives later through purchasesUpdatedListener.
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Same as checkPurchased with the subscription product type.
     */
    fun checkSubscribed(resultBlock: (ArrayList<Purchase>) -> Unit) {
        checkPurchased(BillingClient.ProductType.SUBS,resultBlock)
    }

    fun isReady() : Boolean {
        return billingClient.isReady
    }

    fun checkPurchased(
        type : String,
        resultBlock: (ArrayList<Purchase>) -> Unit
    ) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(type)
            .build()
        // The list is filtered whatever response code billingResult carries, and resultBlock
        // always runs, possibly with an empty list.
        billingClient.queryPurchasesAsync( queryPurchasesParams) { billingResult, list ->
            val purchases = ArrayList<Purchase>()
            for (purchase in list) {
                Log.i("##","mbs_purchase.purchaseState : ${purchase.purchaseState}")
                Log.i("##","mbs_purchase.isAcknowledged : ${purchase.isAcknowledged}")
                // Pending purchases and purchases not yet acknowledged are left out, so a purchase
                // only counts after confirmPurchase has acknowledged it.
                if (purchase.isAcknowledged && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    purchases.add(purchase)
                }
            }

            resultBlock.invoke(purchases)
        }
    }

    // 구매 완료 상태이면서 아직 승인되지 않은 구매를 승인(acknowledge)한다.
    fun confirmPurchase(purchase: Purchase) {
        // Pending or already acknowledged purchases return without any callback.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)

                // Coroutine Scope 시작
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    // The acknowledgement result arrives on a billing thread; the inner launch
                    // moves the callback call onto the main thread.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams.build()) { billingResult ->
                        val scope = CoroutineScope(Dispatchers.Main)
                        // 백그라운드에서 실행 중이므로 작업이 끝나면 메인 스레드로 돌아와야 함
                        scope.launch {
                            // 결과 처리
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // 성공적으로 끝났을 때
                                callback?.onSuccess(purchase)
                            } else {
                                // 실패했을 때
                                callback?.onFailure(billingResult.responseCode)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Defaults to subscriptions.
     */
    fun onResume() {
        onResume(BillingClient.ProductType.SUBS)
    }

    fun onResume(type: String) {
        // If the client is not connected yet, nothing is checked on this call.
        if (billingClient.isReady) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build()

            billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchases ->
                for (purchase in purchases) {
                    // Catches purchases that finished while the listener could not handle them,
                    // such as pending payments completed later, and acknowledges them through the
                    // same callback path.
                    if (!purchase.isAcknowledged
                        && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        confirmPurchase(purchase)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Holds the BillingManager built on the first getInstance call.
         */
        private var instance: BillingManager? = null

        private const val KEY_PREF_SHARED = "pref_shared"
        private const val KEY_PURCHASED = "purchased"
        /**
         * Reads false until setPurchased has stored a value.
         */
        fun getPurchased(context: Context): Boolean {
            return getSharedPreferences(context).getBoolean(KEY_PURCHASED, false)
        }
        fun setPurchased(context: Context, value: Boolean) {
            getSharedPreferences(context).edit().putBoolean(KEY_PURCHASED, value).apply()
        }

        private const val KEY_CAN_PURCHASE = "can_purchase"
        /**
         * Reads false until a connection attempt has finished at least once.
         */
        fun getCanPurchase(context: Context): Boolean {
            return getSharedPreferences(context).getBoolean(KEY_CAN_PURCHASE, false)
        }
        fun setCanPurchase(context: Context, value: Boolean) {
            getSharedPreferences(context).edit().putBoolean(KEY_CAN_PURCHASE, value).apply()
        }


        private fun getSharedPreferences(context: Context): SharedPreferences {
            // All flags share one private preferences file.
            return context.getSharedPreferences(KEY_PREF_SHARED, Context.MODE_PRIVATE)
        }

        /**
         * Only the first caller's context is used to build the client; contexts passed in later
         * calls are ignored.
         */
        fun getInstance(context: Context): BillingManager {
            if (instance == null) {
                instance = BillingManager(context)
            }
            return instance!!
        }
    }
}
