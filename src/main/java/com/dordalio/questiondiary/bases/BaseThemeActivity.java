/*
 * Keeps the user's chosen colour theme for every activity that extends it. The choice is stored as
 * an int code in a private preferences file, mapped to a style resource and applied in onCreate,
 * so a change saved with setDiaryTheme only shows in an activity created afterwards. getThemeColor
 * reads a colour attribute from whichever theme is active at that moment.
 */
package com.dordalio.questiondiary.bases;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dordalio.questiondiary.R;

public class BaseThemeActivity extends AppCompatActivity {

    /**
     * Stored theme codes. getDiaryTheme maps each one to a single style, and any other stored
     * value falls back to the white AppTheme.
     */
    public static final int THEME_WHITE = 0;
    public static final int THEME_BLACK = 1;
    public static final int THEME_BLUE = 2;
    public static final int THEME_BLUISH = 3;
    public static final int THEME_PINK = 4;
    public static final int THEME_BROWN = 5;

    public static String SHARED_PREF = "SharedPref";

    public static String THEME_KEY = "theme";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because views inflated after that point
        // already use the current theme.
        setTheme(getDiaryTheme());
        super.onCreate(savedInstanceState);
    }

    public int getThemeColor(int attr) {
        int[] attrs = new int[]{attr};
        // Resolves the attribute against the activity's current theme, and a missing attribute
        // yields colour 0. The recycle call must follow so that the TypedArray is released.
        TypedArray ta = obtainStyledAttributes(attrs);
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    public int getDiaryTheme() {

        // When nothing has been saved yet, the code read here is THEME_WHITE.
        int theme = getSharedPreferences().getInt(THEME_KEY, THEME_WHITE);

        int res;
        switch (theme) {
            case THEME_WHITE:
                res = R.style.AppTheme;
                break;
            case THEME_BLACK:
                res = R.style.DarkAppTheme;
                break;
            case THEME_BLUE:
                res = R.style.BlueAppTheme;
                break;
            case THEME_BLUISH:
                res = R.style.BluishAppTheme;
                break;
            case THEME_PINK:
                res = R.style.PinkAppTheme;
                break;
            case THEME_BROWN:
                res = R.style.BrownAppTheme;
                break;
            default:
                res = R.style.AppTheme;
                break;
        }

        return res;
    }

    public void setDiaryTheme(int theme) {
        // apply writes in the background, and the new code is only read at the next onCreate.
        getSharedPreferences().edit().putInt(THEME_KEY, theme).apply();
    }

    private SharedPreferences getSharedPreferences() {
        return getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
    }
}
