/*
 * Shows a house ad image fetched as a JSON list from a fixed host, choosing one entry at random
 * weighted by its gravity. An entry is hidden if the app named by its url's id parameter is
 * installed or the url was clicked before, which is tracked in shared preferences. Tapping opens
 * the url. An entry with no url instead shows an interstitial preloaded at construction. A static
 * flag shared by all instances makes views built after any click hide themselves without fetching.
 */
package com.dordalio.triggerad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerAdImageView extends AppCompatImageView {

    private AsyncHttpClient asyncHttpClient;
    private String adUnitId = "";
    /**
     * Shared by every instance in the process and only set, never cleared. Only initialize reads
     * it, so views that already exist are not affected by a later click.
     */
    public static boolean CLICKED_AD = false;
    private ADData data = null;
    private InterstitialAd mInterstitialAd = null;
    public TriggerAdImageView(Context context) {
        super(context);
        initialize();
    }

    public TriggerAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttribute(attrs);
        initialize();
    }

    public TriggerAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttribute(attrs);
        initialize();
    }

    public void parseAttribute(AttributeSet attr) {
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attr, R.styleable.TriggerAdImageView);
        // Yields null if the attribute is absent from the XML.
        adUnitId = mTypedArray.getString(R.styleable.TriggerAdImageView_adUnitId);
    }


    private void initialize() {

        if(! CLICKED_AD) {
            asyncHttpClient = new AsyncHttpClient();
            // Only the JSON body's own "status" field is checked, not the HTTP code. Failures are
            // not handled, so the view keeps whatever state it had.
            asyncHttpClient.get(getContext(), "https://203.0.113.10/ad.json", null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getInt("status") == 200) {
                            onLoadSuccess(response.getJSONArray("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Preloaded now so the click handler can show it at once for entries without a url.
            // Its unit id comes from a string resource, not from adUnitId.
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.setAdUnitId(getContext().getString(R.string.ad_id));

            AdRequest ar = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(ar);
        }else{
            setVisibility(GONE);
            ViewGroup vg = null;
            if(getParent() instanceof ViewGroup) {
                vg = (ViewGroup) getParent();
                vg.removeView(this);
            }
        }

    }

    /**
     * data stays null when the list is empty, which takes the hide branch below.
     */
    private void onLoadSuccess(JSONArray array){
        ArrayList<ADData> list = parse(array);
        if(list != null && list.size() > 0){
            data = throwDice(list);
        }

        // An empty url is always shown; otherwise hide ads for installed or already clicked apps
        if(data == null || (!"".equals(data.url) && (checkInstall(data.url) || checkClicked(data.url)))){
            setVisibility(GONE);
            setOnClickListener(null);
            return ;
        }else {
            setVisibility(VISIBLE);
        }

        imageLoad(data.image);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CLICKED_AD = true;
                // The "null" check covers a JSON null url, which getString returns as that text.
                if(data.url != null && !"".equals(data.url) && !"null".equals(data.url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
                    getContext().startActivity(i);
                    // Keyed by the full url, so checkClicked hides this entry on later loads.
                    getSharedPreferences().edit().putBoolean(data.url, true).apply();
                }else{
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }

                // Hides the view in both branches, even when no interstitial was ready.
                setVisibility(GONE);
            }
        });
    }

    private Boolean checkClicked(String url){
        if(getContext() != null) {
            return getSharedPreferences().getBoolean(url, false);
        }else{
            // A missing context counts as clicked, so the caller hides the ad.
            return true;
        }
    }

    SharedPreferences getSharedPreferences(){
        return this.getContext().getSharedPreferences("trig", Context.MODE_PRIVATE);
    }

    /**
     * Treats the url's "id" query parameter as a package name. For example, "…?id=com.example.app"
     * returns true only if com.example.app is installed. No "id" parameter means false.
     */
    private Boolean checkInstall(String url) {
        try {
            String pid = getPostParams(url).get("id");
            if (pid == null) {
                return false;
            }
            ApplicationInfo appInfo = getContext().getPackageManager().getPackageInfo(pid.trim(), PackageManager.GET_META_DATA).applicationInfo;
        } catch(PackageManager.NameNotFoundException nnfe){
            return false;
        }
        return true;
    }

    /**
     * Only the text after the first '?' is read, values are not URL-decoded, and on a repeated key
     * the later value wins. Pairs without a value are dropped: "x?a=1&b&c=2" gives {a=1, c=2}. In
     * "k=v=w" only "v" is kept.
     */
    private HashMap<String, String> getPostParams(@NonNull String url){
        HashMap<String, String> map = new HashMap<>();
        String[] parts = url.split("\\?");
        if (parts.length < 2) {
            return map;
        }
        String paramStr = parts[1];
        String[] params = paramStr.split("&");
        for(String param : params){
            String[] prm = param.split("=");
            if(prm.length > 1) {
                map.put(prm[0], prm[1]);
            }
        }
        return map;
    }

    private ArrayList<ADData> parse(JSONArray array){
        ArrayList<ADData> list = new ArrayList<>();
        // An entry missing url, image or a numeric gravity is logged and skipped, so the list can
        // be shorter than the array.
        for(int i = 0; i < array.length(); ++i){
            try {
                JSONObject obj = array.getJSONObject(i);
                list.add(new ADData(obj.getString("url"), obj.getString("image"), (float) obj.getDouble("gravity")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    class ADData {
        public String url;
        public String image;
        public float gravity;

        public ADData(String url, String image, float gravity){
            this.url = url;
            this.image = image;
            this.gravity = gravity;
        }
    }


    // Picks an entry at random, weighted by its gravity
    private ADData throwDice(ArrayList<ADData> list){
        float gravNum = 0;
        for(int i = 0; i < list.size(); ++i) {
            gravNum += list.get(i).gravity;
        }
        ADData rndGrav = null;
        // Example: gravities 1 and 3 give a total of 4 and rnd in [0,4). rnd 2.5 fails the first
        // test (2.5 ≥ 1), becomes 1.5, and picks the second entry, which has a 3/4 chance overall.
        // If all gravities are 0, no test passes and the last entry is returned.
        float rnd = (float) (Math.random() * gravNum);
        for(int i = 0; i < list.size(); ++i){
            rndGrav = list.get(i);
            if(rnd < rndGrav.gravity){
                break;
            }
            rnd -= rndGrav.gravity;
        }

        return rndGrav;
    }



    private void imageLoad(String url){

        // Exceptions Glide throws synchronously, for example for an unusable context, are
        // swallowed. The view stays visible without an image.
        try {
            Glide
                    .with(getContext())
                    .load(url)
                    .crossFade()
                    .into(this);
        }catch (IllegalStateException e){

        }catch (IllegalArgumentException iae){

        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending image request so it does not load into a detached view.
        Glide.clear(this);
    }
}
