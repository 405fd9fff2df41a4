/*
 * Tracks a payment order id in a static field shared by all instances. payment records and sends
 * it, checkPayment fetches it from the server once and then answers from memory, and reset makes
 * the next check ask again.
 */
package com.dordalio.questiondiary.models;

import com.loopj.android.http.RequestParams;

public class PaymentModel extends HttpModel{
    public static final String NAME = "PaymentModel";
    private static String orderId;

    public void payment(String orderId) {
        RequestParams params = new RequestParams();
        params.put("order_id", orderId);
        PaymentModel.orderId = orderId;
        post(HTTPConfig.DOMAIN + HTTPConfig.PAYMENT, params, new OnHTTPListener() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onNetworkFailure() {
            }
        });
    }

    public void checkPayment(final OnHTTPListener onHTTPListener){
        if(orderId == null){
            post(HTTPConfig.DOMAIN + HTTPConfig.CHECK_PAYMENT, null, new OnHTTPListener() {
                @Override
                public void onSuccess(Object data) {
                    // A null data value or the text null becomes an empty string, which makes
                    // isPayment false.
                    orderId = (data != null && !"null".equals(data.toString())) ? data.toString() : "";
                    onHTTPListener.onSuccess(orderId);
                }

                @Override
                public void onNetworkFailure() {
                    super.onNetworkFailure();
                    onHTTPListener.onNetworkFailure();
                }
            });
        }else{
            // This branch passes a Boolean, while the server branch passes the order id string.
            onHTTPListener.onSuccess(isPayment());
        }
    }

    public boolean isPayment(){
        // Also true while orderId is null.
        return !"".equals(orderId);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Object parse(Object data) {
        return data;
    }

    public void reset() {
        orderId = null;
    }
}
