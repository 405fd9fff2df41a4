/*
 * Callbacks for billing connection, successful purchase, and failure response code.
 */
package com.dordalio.questiondiary.payment

import com.android.billingclient.api.Purchase

interface BillingCallback {
    fun onBillingConnected()
    fun onSuccess(purchase: Purchase)
    fun onFailure(responseCode: Int)
}
