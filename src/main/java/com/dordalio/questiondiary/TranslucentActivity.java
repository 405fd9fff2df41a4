/*
 * Closes itself as soon as it is created, with the transition animation turned off by
 * overridePendingTransition(0, 0).
 */
package com.dordalio.questiondiary;

import android.app.Activity;
import android.os.Bundle;

public class TranslucentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        finish();
    }
}
