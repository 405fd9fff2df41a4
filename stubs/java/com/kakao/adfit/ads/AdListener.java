// Stand-in for the Kakao AdFit SDK (package com.kakao.adfit.ads), which is not served here. There is
// no ad network: every load reports a failure on the main thread.
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
