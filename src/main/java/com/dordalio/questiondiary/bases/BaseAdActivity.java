/*
 * Adds Google interstitial and bottom banner ads, plus a Kakao AdFit banner for Korean-language
 * builds, and skips all of them when getNoAds reports a purchase. An interstitial is loaded into
 * mInterstitialAd, shown once and then dropped, so each showing needs a fresh load;
 * loadAndShowInterstitialAd loads one on demand. The bottom banner network is chosen again on each
 * onStart: in Korean, AdFit about one time in three and Google otherwise. When one network fails
 * the other is tried, and the Google-to-AdFit fallback happens at most once per start. Callers
 * learn the outcome through Callback, whose onSuccess also fires when ads are turned off.
 */
package com.dordalio.questiondiary.bases;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.payment.BillingManager;

import kotlin.random.Random;

public class BaseAdActivity extends BaseThemeActivity {
    /**
     * The preference key written by setNoAds; getNoAds reads the purchase flag from
     * BillingManager, not this key.
     */
    private static String KEY_NO_ADS = "no_ads";
    private AdView mAdView;
    BannerAdView adKAKAO;

    private InterstitialAd mInterstitialAd;
    /**
     * Counts Google banner failures since the last onStart and limits the fallback to AdFit to
     * once per start.
     */
    int adFailCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void loadInterstitialAd(){
        loadInterstitialAd(null);
    }
    /**
     * With ads turned off the callback succeeds at once and nothing is loaded. A newly loaded ad
     * replaces any ad not yet shown in mInterstitialAd.
     */
    public void loadInterstitialAd(Callback callback){
        if(getNoAds(BaseAdActivity.this)) {
            if (callback != null)
                callback.onSuccess();
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                BaseAdActivity.this.mInterstitialAd = interstitialAd;
                super.onAdLoaded(interstitialAd);
                if(callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if(callback != null)
                    callback.onFail();
            }
        });
    }
    public void loadAndShowInterstitialAd(){
        loadAndShowInterstitialAd(null);
    }


    /**
     * Loads first only when no ad is cached, and shows a cached ad straight away. A load failure
     * reaches the callback as onFail.
     */
    public void loadAndShowInterstitialAd(Callback callback){
        if(getNoAds(this)){
            if(callback != null)
                callback.onSuccess();
            return;
        }
        if(mInterstitialAd == null) {
            loadInterstitialAd(new Callback() {
                @Override
                public void onSuccess() {
                    showInterstitialAd(callback);
                }

                @Override
                public void onFail() {
                    if(callback != null)
                        callback.onFail();
                }
            });
        }else
            showInterstitialAd(callback);
    }
    /**
     * Without a loaded ad the callback gets onFail. The ad is cleared right after show so it
     * cannot be shown twice, and onSuccess fires once show has been called, not when the ad is
     * closed.
     */
    public void showInterstitialAd(Callback callback){
        if(getNoAds(this)){
            if(callback != null)
                callback.onSuccess();
            return;
        }
        if(mInterstitialAd != null){
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show(BaseAdActivity.this);
                    mInterstitialAd = null;

                    if(callback != null)
                        callback.onSuccess();
                }
            });

        }else if(callback != null)
            callback.onFail();
    }


    // ad
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the banner is reloaded and its network chosen again each time
        // the screen comes back.
        initBottomBanner();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the purchase flag that BaseActivity stores after verification; true means no ads are
     * shown.
     */
    public static boolean getNoAds(Context context){
        return BillingManager.Companion.getPurchased(context);
    }

    public static void setNoAds(Context context, boolean value){
        getSharedPreferences(context).edit().putBoolean(KEY_NO_ADS, value).apply();
    }
    private static SharedPreferences getSharedPreferences(Context context){
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences("ads", 0);
    }

    private void initBottomBanner() {
        mAdView = findViewById(R.id.adView);
        adKAKAO = findViewById(R.id.adKAKAO);
        adFailCount = 0;

        // Both banners start hidden and become visible only when a load succeeds. Only mAdView is
        // null-checked here, so a layout that contains adView must also contain adKAKAO.
        if(mAdView != null){
            mAdView.setVisibility(View.GONE);
            adKAKAO.setVisibility(View.GONE);
        }
        if(!getNoAds(this)){
            // nextInt(3) returns 0, 1 or 2, so AdFit is chosen for about a third of starts in
            // Korean; other languages always start with Google.
            if("ko".equals(getString(R.string.language)) && Random.Default.nextInt(3) == 0)
                initKAKAOAd();
            else
                initBottomGoogleAd();
        }
    }
    private void initKAKAOAd(){
        if(adKAKAO != null){
            adKAKAO.setClientId("YOUR_ADFIT_CLIENT_ID");
            adKAKAO.setAdListener(new com.kakao.adfit.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    if(adKAKAO != null)
                        adKAKAO.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed(int errorCode) {
                    if(adKAKAO != null)
                        adKAKAO.setVisibility(View.GONE);
                    // An AdFit failure always falls back to Google, whose own fallback is limited
                    // by adFailCount, so the chain ends.
                    initBottomGoogleAd();
                }

                @Override
                public void onAdClicked() {

                }
            });
            adKAKAO.loadAd();
        }

    }
    protected void initBottomGoogleAd(){
        mAdView = findViewById(R.id.adView);

        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new com.google.android.gms.ads.AdListener(){
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {

                    super.onAdFailedToLoad(adError);
                    mAdView.setVisibility(View.GONE);
                    // For example: Google fails with the count at 0, so AdFit is tried and the
                    // count becomes 1; AdFit fails and Google is tried again; Google fails with
                    // the count at 1, so no further fallback happens.
                    if(adFailCount < 1 && "ko".equals(getString(R.string.language)))
                        initKAKAOAd();
                    adFailCount++;
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        // Releases both banner views before the superclass teardown.
        if(mAdView != null)
            mAdView.destroy();
        if(adKAKAO != null)
            adKAKAO.destroy();
        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface Callback{
        void onSuccess();
        void onFail();
    }
}
