/*
 * Shows a no-ads subscription offer. On creation it queries the product's details from the billing
 * manager and, when the query succeeds, stores and displays the formatted price. The purchase
 * button works only once that price is stored; it then queries the details again and launches the
 * purchase flow for the first product returned. Restore runs checkPurchase, and the verification
 * callback reports the result with a dialog or a toast.
 */
package com.dordalio.questiondiary

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.dordalio.questiondiary.bases.BaseActivity

class PurchaseActivity : BaseActivity() {
    /**
     * Stays null until the startup query returns OK with a price, and serves as the ready flag for
     * the purchase button.
     */
    private var formattedPrice : String? = null
    lateinit var ivTopBg : ImageView
    lateinit var tvPrice : TextView

    companion object {
        /**
         * Product id passed to both details queries on this screen.
         */
        const val KEY_PRODUCT_ID = "com.dordalio.questiondiary.noads"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_purchase)

        ivTopBg = findViewById(R.id.ivTopBg) as ImageView
        tvPrice = findViewById(R.id.tvPrice) as TextView

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tvPurchase).setOnClickListener {
            if (formattedPrice != null) {
                getBillingManager().loadProductDetails(KEY_PRODUCT_ID) { billingResult, productDetailsResult ->
                    var responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    // Any response code other than OK logs the debug message and leaves the
                    // lambda, so no purchase starts.
                    when (responseCode) {
                        BillingClient.BillingResponseCode.OK -> {
                            // ok to continue
                        }
                        else -> {
                            Log.w("Billing", "Query failed: $debugMessage")
                            return@loadProductDetails
                        }
                    }

                    // Only the first product in the list is bought; an empty list does nothing.
                    val productDetails = productDetailsResult.productDetailsList.firstOrNull()
                    if (productDetails != null) {
                        getBillingManager().launchPurchase(this, productDetails)
                    }
                }
            } else {
                Toast.makeText(this, R.string.wait_msg, Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<TextView>(R.id.tvRestorePurchase).setOnClickListener {
            checkPurchase()
        }

        // The top background is a vertical gradient from the theme's hintColor to its contentBg.
        val colors = intArrayOf(getThemeColor(R.attr.hintColor), getThemeColor(R.attr.contentBg))
        ivTopBg.setImageDrawable(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors))

        getBillingManager().loadProductDetails(KEY_PRODUCT_ID) { billingResult, productDetailsResult ->
            var responseCode = billingResult.responseCode
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    formattedPrice = getBillingManager().productDetailsListToFormattedPrice(productDetailsResult.productDetailsList)
                    formattedPrice?.let {
                        // A formattedPrice of 1.99, for example, gives the text 1.99/ followed by
                        // the month string.
                        tvPrice.text = String.format("%s/%s", it, getString(R.string.month))
                    }
                }
            }
        }
    }

    override fun onNoPurchase() {
        // runOnUiThread puts the toast on the main thread, whichever thread calls this.
        runOnUiThread {
            Toast.makeText(applicationContext, R.string.no_payment, Toast.LENGTH_SHORT).show()
        }
        super.onNoPurchase()
    }

    override fun onVerificationPurchase(verification: Boolean) {
        super.onVerificationPurchase(verification)

        // True shows a confirmation dialog whose OK button finishes the screen; false only shows
        // the failure toast.
        if (verification) {
            alertDialogBuilder(this)
                .setTitle(R.string.no_ad)
                .setMessage(R.string.verification_complete_msg)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    finish()
                }
                .show()
        } else {
            Toast.makeText(this, R.string.verification_failure_msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets the billing manager do its own resume work each time the screen returns to the
        // foreground.
        getBillingManager().onResume()
    }
}
