/*
 * Effect screen whose start button closes the current activity and opens MainActivity. It supplies
 * its layout id to EffectFragment, takes the view that the superclass builds, and adds the click
 * handler to it.
 */
package com.dordalio.questiondiary.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dordalio.questiondiary.MainActivity;
import com.dordalio.questiondiary.R;

public class EffectNextMainFragment extends EffectFragment {

    @Override
    protected int layoutResId() {
        return R.layout.fragment_effect_next;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout llStart = view.findViewById(R.id.llStart);
        llStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // finish only schedules the activity to close, so the startActivity call below
                // still runs from this activity. Going back from MainActivity will not return
                // here.
                getActivity().finish();

                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
