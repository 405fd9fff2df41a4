/*
 * Gates entry to MainActivity behind a four-character code kept in the private SharedPreferences
 * file passwordPref. Each tap on a keypad view appends its text to passwordText, viewUpdate
 * recolours four indicator dots to match the entry length, and checkPassword compares a full entry
 * with the stored value, opening MainActivity and finishing on a match. An empty stored password
 * lets any check pass. A reset requested from tvResetPassword stores a time one day ahead, and
 * checkResetPassword, run each time the screen is built, clears the password once that time has
 * passed.
 */
package com.dordalio.questiondiary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordalio.questiondiary.bases.BaseActivity;

import java.util.Calendar;

public class PasswordActivity extends BaseActivity {

    /**
     * Preference file and keys shared by the static readers and the instance writers;
     * KEY_RESET_PASSWORD holds a time in milliseconds, with 0 meaning no reset is pending.
     */
    public static final String KEY_PASSWORD_PREF = "passwordPref";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_RESET_PASSWORD = "reset_password";

    private TextView tvMessage;
    protected TextView tvResetPassword;

    /**
     * Characters entered so far; after each tap it holds at most four, and it is replaced with a
     * new builder rather than emptied whenever the entry starts over.
     */
    private StringBuilder passwordText = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        tvMessage = (TextView)findViewById(R.id.tvMessage);

        tvResetPassword = (TextView) findViewById(R.id.tvResetPassword);
        tvResetPassword.setVisibility(View.VISIBLE);

        // Must follow the findViewById calls because initialize attaches a listener to
        // tvResetPassword.
        initialize();
    }

    private void initialize() {
        findViewById(R.id.tvNumA).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumB).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumC).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumD).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumE).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumF).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumG).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumH).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumI).setOnClickListener(NumberClickListener);
        findViewById(R.id.tvNumJ).setOnClickListener(NumberClickListener);
        
        findViewById(R.id.ivBackDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops only the last character; on an empty entry nothing changes but the dots
                // are still repainted.
                if(passwordText.length() > 0)
                    passwordText = new StringBuilder(passwordText.substring(0, passwordText.length()-1));
                viewUpdate();
            }
        });

        tvResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogBuilder(PasswordActivity.this).setMessage(R.string.reset_password_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Schedules the reset for the same clock time tomorrow, so a tap
                                // at 10:00 stores tomorrow's 10:00 in milliseconds; nothing is
                                // cleared at this point.
                                Calendar calendar = Calendar.getInstance();
                                calendar.add(Calendar.DAY_OF_MONTH, 1);
                                setResetSavePassword(calendar.getTimeInMillis());
                                Toast.makeText(PasswordActivity.this, R.string.reset_password_confirm_msg, Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
            }
        });

        // Runs before the first viewUpdate so an expired reset can clear the password and move
        // straight on to MainActivity.
        checkResetPassword();

        viewUpdate();
    }

    /**
     * A stored time of 0 means no reset was requested, so both a non-zero value and a time already
     * past are needed. When both hold, the password is emptied and checkPassword("") then matches
     * the empty value, which opens MainActivity, zeroes the reset time and finishes this screen.
     */
    protected void checkResetPassword() {
        long resetDate = getResetSavePassword(this);
        Calendar now =  Calendar.getInstance();
        Calendar resetCal = Calendar.getInstance();
        resetCal.setTimeInMillis(resetDate);

        if(resetDate != 0 && resetCal.before(now)) {
            Toast.makeText(this, R.string.reset_password_complete_msg, Toast.LENGTH_SHORT).show();
            setSavePassword("");
            checkPassword("");
        }
    }

    /**
     * Though it appears after initialize, this instance field is assigned at construction, before
     * onCreate uses it. A four-character entry is checked once and starts over on a miss; if a tap
     * pushes the length past four, for example from 3 to 5 when the tapped text has two
     * characters, the entry is discarded without a check.
     */
    private View.OnClickListener NumberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvNum = (TextView)v;

            passwordText.append(tvNum.getText());

            if(passwordText.length() == 4 && !checkPassword(passwordText.toString()))
            {
                passwordText = new StringBuilder();
            }
            else if(passwordText.length() > 4)
                passwordText = new StringBuilder();
            viewUpdate();
        }
    };

    /**
     * Repaints the four dots from passwordText: the first length dots take the theme accent colour
     * and the rest the hint colour, so with two characters entered dots A and B are accent and C
     * and D are hint.
     */
    private void viewUpdate() {
        ImageView ivPointA = (ImageView) findViewById(R.id.ivPointA);
        ImageView ivPointB = (ImageView) findViewById(R.id.ivPointB);
        ImageView ivPointC = (ImageView) findViewById(R.id.ivPointC);
        ImageView ivPointD = (ImageView) findViewById(R.id.ivPointD);

        ImageView[] ivPoints = new ImageView[]{ivPointA, ivPointB, ivPointC, ivPointD};

        TypedValue hintColor = new TypedValue();
        getTheme().resolveAttribute(R.attr.hintColor, hintColor, true);
        TypedValue accentColor = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, accentColor, true);

        for(int iX = 0; iX < ivPoints.length; iX++)
        {
            ImageView ivPoint = ivPoints[iX];
            ivPoint.setImageResource(R.drawable.intro_circle);
            if(iX < passwordText.length())
                ivPoint.setColorFilter(accentColor.data);
            else
                ivPoint.setColorFilter(hintColor.data);
        }
    }

    protected void setMessage(String message)
    {
        tvMessage.setText(message);
    }

    /**
     * An empty stored password accepts any input. On a match it also writes 0 as the reset time,
     * cancelling a pending reset, before finishing; otherwise it returns false and the screen
     * stays open.
     */
    protected boolean checkPassword(String password)
    {
        String savedPassword = getSavedPassword(this);
        if("".equals(savedPassword) || password.equals(savedPassword))
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            setResetSavePassword(0);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Static, so it works with any Context; returns an empty string when no password has been
     * stored.
     */
    public static String getSavedPassword(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KEY_PASSWORD_PREF, MODE_PRIVATE);
        return sharedPref.getString(KEY_PASSWORD, "");
    }

    public static long getResetSavePassword(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences(KEY_PASSWORD_PREF, Context.MODE_PRIVATE);
        return sharedPref.getLong(KEY_RESET_PASSWORD, 0);
    }

    /**
     * Writing a password also zeroes the reset time, so a new password is not wiped later by a
     * reset requested earlier.
     */
    protected void setSavePassword(String password) {
        SharedPreferences sharedPref = getSharedPreferences(KEY_PASSWORD_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_PASSWORD, password).putLong(KEY_RESET_PASSWORD, 0).apply();
    }

    protected void setResetSavePassword(long timePoint) {
        SharedPreferences sharedPref = getSharedPreferences(KEY_PASSWORD_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(KEY_RESET_PASSWORD, timePoint).apply();
    }
}
