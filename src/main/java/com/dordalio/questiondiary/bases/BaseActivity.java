/*
 * Common base for screens. On create it gives the ModelManager singleton this activity and
 * registers DiaryModel and CommonModel when the manager is empty; it also connects billing, sets
 * dark navigation bar icons and applies system-bar and keyboard insets as padding to whatever
 * content view is set. Billing runs through the BillingManager callback: a connection triggers
 * checkPurchase, each purchase found is sent to the server by onPurchase, and the server's status,
 * or the absence of any purchase, is stored with BillingManager.setPurchased, which the ad code
 * reads back through getPurchased. It also wraps the base context with LocaleContextWrapper and
 * offers a notification permission request that reports its result through a callback.
 */
package com.dordalio.questiondiary.bases;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.Purchase;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.LocaleContextWrapper;
import com.dordalio.questiondiary.NotificationHelper;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.payment.BillingCallback;
import com.dordalio.questiondiary.payment.BillingManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import dordalio.models.ModelManager;

public class BaseActivity extends BaseAdActivity {
    NotificationHelper notificationHelper;
    /**
     * Created in a field initializer so it is registered before the activity starts, as
     * registerForActivityResult requires. The stored callback is cleared after one use, so a later
     * result does not reach an old caller.
     */
    private ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result-> {
            if (null != this.resultCallback) {
                this.resultCallback.onActivityResult(result);
                this.resultCallback = null;
            }
        }
    );

    /**
     * Holds the caller of the pending permission request. Only one is kept, so a second request
     * made before the first result arrives replaces it.
     */
    private ActivityResultCallback<Boolean> resultCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the onCreate methods of the parent activities have already
        // run when the models are set up.
        initialize();
        initBillingManager();

        // 네비게이션 바의 아이콘 색상 설정 (false면 아이콘이 밝게 표시)
        View decor = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(getWindow(), decor);
        windowInsetsController.setAppearanceLightNavigationBars(true); // 어두운 아이콘 사용

        notificationHelper = new NotificationHelper(this);
    }

    public void setupEdgeToEdge(View contentView) {
        if (contentView == null) return;

        // The insets are consumed, so child views do not receive them a second time.
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets sysBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // 키보드와 시스템 바 중 더 큰 inset을 적용
            int bottom = Math.max(imeInsets.bottom, sysBars.bottom);

            // The bottom padding is the larger of the keyboard and system-bar heights. For
            // example, a 48px navigation bar with an 800px keyboard gives 800; with the keyboard
            // closed the IME bottom is 0 and the bar height is used.
            v.setPadding(0, sysBars.top, 0, bottom);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupEdgeToEdge(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // With only a layout id there is no view reference, so the root of the decor view receives
        // the inset padding.
        setupEdgeToEdge(getWindow().getDecorView().getRootView());
    }
    /**
     * applyContext runs on every activity creation, while models are registered only when the
     * manager is empty, so later activities reuse the models registered first.
     */
    private void initialize() {
        getModelManager().applyContext(this);

        if(getModelManager().size() == 0) {
            registerModel();
        }
    }

    /**
     * Protected so subclasses can register other models; it runs only while the manager is empty.
     */
    protected void registerModel() {
        getModelManager().registerModel(new DiaryModel());
        getModelManager().registerModel(new CommonModel());
    }

    /**
     * Static so adapters, which hold only a Context, can build dialogs with the app's alert theme.
     */
    public static AlertDialog.Builder alertDialogBuilder(Context context){
        return new AlertDialog.Builder(context, com.dordalio.questiondiary.R.style.AlertDialogTheme);
    }

    /**
     * The callback receives true when the permission is already granted or the system version is
     * below TIRAMISU, where no runtime request is made; otherwise the result comes through
     * resultLauncher. When the system says a rationale should be shown, no request is made and the
     * callback is not called.
     */
    public void requestNotificationPermission(ActivityResultCallback<Boolean> result) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // 13 미만 버전은 자동 허용
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                } else {
                    this.resultCallback = result;
                    resultLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                result.onActivityResult(true);
            }
        } else {
            result.onActivityResult(true);
        }
    }

    /**
     * 결제.
     */
    public void onBillingServerConnected() {
        // Reached from the billing connect callback, so purchases are queried only once the client
        // has connected.
        checkPurchase();
    }
    public void onBillingServerFailure(int code) {

    }
    public void initBillingManager() {
        // Each activity that is created sets this callback on the BillingManager instance returned
        // for it.
        BillingManager.Companion.getInstance(this).setCallback(new BillingCallback() {
            @Override
            public void onBillingConnected() {
                onBillingServerConnected();
            }

            @Override
            public void onSuccess(Purchase purchase) {
                onPurchase(purchase);
            }

            @Override
            public void onFailure(int code) {
                onBillingServerFailure(code);
            }


        });
    }
    public BillingManager getBillingManager(){
        return BillingManager.Companion.getInstance(this);
    }

    /**
     * Does nothing when the billing client is not ready. Otherwise each subscription purchase is
     * passed to onPurchase, and an empty list stores false through onNoPurchase.
     */
    public void checkPurchase() {
        if (getBillingManager().isReady()) {
            getBillingManager().checkSubscribed(new Function1<ArrayList<Purchase>, Unit>() {
                @Override
                public Unit invoke(ArrayList<Purchase> purchases) {
                    if (purchases.size() > 0) {
                        for (int i = 0; i < purchases.size(); i++) {
                            BaseActivity.this.onPurchase(purchases.get(i));
                        }
                    } else {
                        BaseActivity.this.onNoPurchase();
                    }
                    return null;
                }
            });
        }
    }

    public void onNoPurchase() {
        BaseActivity.this.onVerificationPurchase(false);
    }

    public void onVerificationPurchase(boolean success) {
        // Stores the result through BillingManager; BaseAdActivity.getNoAds reads it back to
        // decide whether ads are shown.
        BillingManager.Companion.setPurchased(getBaseContext(), success);
    }

    /**
     * Copies the purchase fields into the default request params and posts them to the payment
     * endpoint; the server's reply decides the stored purchase flag.
     */
    public void onPurchase(Purchase purchase) {
        if (purchase == null)
            return;

        RequestParams requestParams = HttpModel.defaultRequestParams(this);
        requestParams.put("order_id", purchase.getOrderId());
        requestParams.put("package_name", purchase.getPackageName());
        requestParams.put("purchase_time", purchase.getPurchaseTime());
        requestParams.put("purchase_state", purchase.getPurchaseState());
        requestParams.put("purchase_token", purchase.getPurchaseToken());
        requestParams.put("quantity", purchase.getQuantity());
        requestParams.put("auto_renewing", purchase.isAutoRenewing());
        requestParams.put("acknowledged", purchase.isAcknowledged());
        requestParams.put("purchase_token", purchase.getPurchaseToken());
        Log.i("##", "mbs_payment_json");
        List<String> products = purchase.getProducts();
        // Only the first product id is sent; a purchase with no products sends no product_id.
        if (products.size() > 0) {
            requestParams.put("product_id", products.get(0));
        }

        // The HTTP call is started from the UI thread, whatever thread onPurchase is called on.
        this.runOnUiThread(() -> {
            String url = "https://app-server.example/api/question_diary/payment.php";
            Log.i("##", "mbs_payment_http : " + url);
            HttpModel.post(getBaseContext(), url, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.i("##", "mbs_payment_http_response : " + response.toString());
                    try {
                        // Only status 200 counts as verified, and any other status stores false. A
                        // reply without a numeric status raises a RuntimeException from this
                        // callback.
                        boolean result = response.getInt("status") == 200;
                        BaseActivity.this.onVerificationPurchase(result);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                // Nothing is stored on failure, so the purchase flag keeps its previous value.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);

                }
            });
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen's resources come from the locale-wrapped context.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    protected ModelManager getModelManager() {
        return ModelManager.getInstance();
    }

}
