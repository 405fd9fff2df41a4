/*
 * Screen that embeds AlarmFragment into its llContent container and wires the top back icon to the
 * normal back behaviour.
 */
package com.dordalio.questiondiary;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.fragments.AlarmFragment;

public class AlarmActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        ImageView ivBack = findViewById(R.id.ivBack);

        AlarmFragment fragment = new AlarmFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Runs on every onCreate, including recreation, so a fresh AlarmFragment replaces any one
        // the fragment manager restored.
        transaction.replace(R.id.llContent, fragment);
        transaction.commit();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to back handling so the icon and the system back key leave the screen
                // the same way.
                onBackPressed();
            }
        });
    }
}
