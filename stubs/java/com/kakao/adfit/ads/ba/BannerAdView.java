// Stand-in for the Kakao AdFit SDK (package com.kakao.adfit.ads), which is not served here. There is
// no ad network: every load reports a failure on the main thread.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

/**
 * A plain view a layout can hold; loadAd reports onAdFailed to its listener.
 */
public class BannerAdView extends FrameLayout {
    /** The error code every load reports here. */
    private static final int NO_AD = 302;

    private AdListener adListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailed(NO_AD);
            }
        });
    }

    /** Drops the listener, so a pending load reports to nobody. */
    public void destroy() {
        adListener = null;
    }
}
