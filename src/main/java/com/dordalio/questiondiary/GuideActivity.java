package com.dordalio.questiondiary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.fragments.EffectFragment;
import com.dordalio.questiondiary.fragments.EffectNextMainFragment;

/**
 * 첫 실행 안내. Each guide text is shown in turn and a tap moves on; the last one carries the
 * Start button (EffectNextMainFragment), which opens MainActivity.
 */
public class GuideActivity extends BaseActivity {
    private static final String KEY_PAGE = "page";
    private static final int[] GUIDES = {R.string.guide_01, R.string.guide_02, R.string.guide_03,
            R.string.guide_04, R.string.guide_05, R.string.guide_06};

    private ViewGroup content;
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        content = findViewById(R.id.activity_guide);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        // A recreated activity gets its fragment back from the FragmentManager.
        if (savedInstanceState == null) {
            showPage();
        } else {
            page = savedInstanceState.getInt(KEY_PAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGE, page);
    }

    /**
     * 다음 안내. The last page moves on only by its Start button.
     */
    private void next() {
        if (page < GUIDES.length - 1) {
            ++page;
            showPage();
        }
    }

    private void showPage() {
        Fragment fragment = page < GUIDES.length - 1 ? new EffectFragment() : new EffectNextMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", getString(GUIDES[page]));
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_guide, fragment)
                .commit();
    }
}
