/*
 * Subclasses can swap the layout through layoutResId. onCreateView inflates it without attaching
 * it to the container, then looks up tvMessage unconditionally. Any replacement layout therefore
 * needs a TextView with that id, or findViewById returns null and setText throws.
 */
package com.dordalio.questiondiary.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dordalio.questiondiary.R;

/**
 * Shows the argument "message" in tvMessage of its layout.
 */
public class EffectFragment extends Fragment {

    protected int layoutResId() {
        return R.layout.fragment_effect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId(), container, false);

        TextView tvMessage = view.findViewById(R.id.tvMessage);
        // Without arguments, the text stays as the layout defines it.
        if (getArguments() != null) {
            tvMessage.setText(getArguments().getString("message"));
        }
        return view;
    }
}
