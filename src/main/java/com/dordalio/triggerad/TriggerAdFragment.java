/*
 * Shows a dialog that loads one native express ad for an ad unit id, with a close button and a
 * spinner. onCreate takes the id from the fragment arguments the first time and from saved state
 * after recreation. onSaveInstanceState writes that id back under the same key. onCreateView
 * builds a fresh ad view, starts its load and adds it to the layout. onDestroyView releases that
 * ad view.
 */
package com.dordalio.triggerad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class TriggerAdFragment extends DialogFragment {
    private View contentView = null;
    private String adUnitId = "";
    private NativeExpressAdView adView = null;
    public static final String KEY_AD_UNIT_ID = "adUnitId";


    public TriggerAdFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state, the fragment arguments must be set and hold KEY_AD_UNIT_ID, because
        // getArguments() is dereferenced directly. After recreation, the id written by
        // onSaveInstanceState is used instead.
        if(savedInstanceState == null) {
            Bundle b = this.getArguments();
            adUnitId = b.getString(KEY_AD_UNIT_ID);
        }else{
            adUnitId = savedInstanceState.getString(KEY_AD_UNIT_ID);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.trigger_dialog_ad, container, false);
        RelativeLayout adContainer = (RelativeLayout)contentView.findViewById(R.id.adContainer);
        // A new ad view is built on every onCreateView, so each view lifetime owns its own
        // instance, and onDestroyView destroys it.
        adView = new NativeExpressAdView(getActivity());
        Button btnClose = contentView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TriggerAdFragment.this.dismiss();
            }
        });
        final ProgressBar pbAd = contentView.findViewById(R.id.pbAd);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Only a successful load hides the spinner; if loading fails, the spinner stays visible.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                pbAd.setVisibility(View.GONE);
            }
        });
        // Size and unit id are set before loadAd, since the request uses both.
        adView.setAdSize(new AdSize(300, 320));
        adView.setAdUnitId(adUnitId);
        adView.loadAd(adRequest);
        adContainer.addView(adView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Releases the ad view made in onCreateView; a recreated view builds a new one.
        adView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads, so a recreated fragment keeps its ad unit.
        outState.putString(KEY_AD_UNIT_ID, this.adUnitId);
    }
}
