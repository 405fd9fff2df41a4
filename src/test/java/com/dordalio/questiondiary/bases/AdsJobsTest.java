package com.dordalio.questiondiary.bases;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dordalio.questiondiary.AppTestBase;
import com.dordalio.questiondiary.MainActivity;
import com.dordalio.questiondiary.PurchaseActivity;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.SettingActivity;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.PaymentModel;
import com.dordalio.questiondiary.payment.BillingManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** No ads: billing unavailable, the app stays unpaid; and ads from the stand-ins. */
public class AdsJobsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity once its first list has loaded and its banner requests have answered. */
    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.lvDiary);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Google banner failures since the screen's banner set-up: each one a request the stand-in refused. */
    private static int failures(BaseAdActivity activity) {
        return activity.adFailCount;
    }

    /** No billing here, so no-ads entries hide, buying waits for a price and restore finds nothing. */
    @Test
    public void noAdsEntriesHideAndTheAppStaysUnpaid() {
        MainActivity main = main();
        // The store cannot be bound: setup reports BILLING_UNAVAILABLE (isReady() stays true only because
        // of enableAutoServiceReconnection, which retries each call and then answers it with an error).
        assertFalse(BillingManager.Companion.getCanPurchase(app));
        assertNotEquals(BillingClient.ConnectionState.CONNECTED,
                BillingManager.Companion.getInstance(main).getBillingClient().getConnectionState());
        assertEquals(View.GONE, main.findViewById(R.id.ivNoAds).getVisibility());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.llNoAds).getVisibility());

        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        purchase.findViewById(R.id.tvPurchase).performClick();
        assertEquals(purchase.getString(R.string.wait_msg), ShadowToast.getTextOfLatestToast());
        purchase.findViewById(R.id.tvRestorePurchase).performClick();
        String none = purchase.getString(R.string.no_payment);
        waitUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseAdActivity.getNoAds(app));
    }

    /** A purchase the store reports is refused by payment.php; check_payment answers not paid. */
    @Test
    public void purchaseVerificationIsRefusedAndPaymentCheckSaysUnpaid() throws Exception {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        Purchase bought = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.dordalio.questiondiary\","
                + "\"productId\":\"" + PurchaseActivity.KEY_PRODUCT_ID + "\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        purchase.getBillingManager().getCallback().onSuccess(bought);
        String failure = purchase.getString(R.string.verification_failure_msg);
        waitUntil(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseAdActivity.getNoAds(app));

        PaymentModel payment = new PaymentModel();
        payment.applyContext(purchase);
        payment.reset();
        Object[] answer = {null};
        payment.checkPayment(new HttpModel.OnHTTPListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                answer[0] = data;
            }
        });
        waitUntil(() -> answer[0] != null);
        assertEquals("", answer[0]);
        assertFalse(payment.isPayment());
    }

    /** With the purchased flag set by the test, no banner is requested and the third add goes through. */
    @Test
    public void purchasedFlagRequestsNoAdAndTheThirdAddGoesStraightThrough() {
        BillingManager.Companion.setPurchased(app, true);
        MainActivity main = main();
        assertEquals(0, failures(main));
        ListView list = main.findViewById(R.id.lvDiary);
        for (int added = 1; added <= 3; added++) {
            int count = 1 + added;
            main.findViewById(R.id.rlAddQuestion).performClick();
            waitUntil(() -> list.getAdapter().getCount() == count);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Unpaid, the Google banner is requested once, fails, and both banners stay hidden. */
    @Test
    public void unpaidBannerIsRequestedFailsAndStaysHidden() {
        MainActivity main = main();
        assertEquals(1, failures(main));
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adKAKAO).getVisibility());
    }

    /** In Korean, AdFit and Google are tried in turn until the second Google failure, then it stops. */
    @Test
    @Config(qualifiers = "ko")
    public void koreanBannerAlternatesOnceAndStops() {
        MainActivity main = main();
        assertEquals("ko", main.getString(R.string.language));
        assertEquals(2, failures(main));
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adKAKAO).getVisibility());
    }
}
