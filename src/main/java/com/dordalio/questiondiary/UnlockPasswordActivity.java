/*
 * Removes the stored password once it is entered correctly: a match saves an empty password and
 * closes the screen, while a wrong entry leaves the screen open.
 */
package com.dordalio.questiondiary;

import android.os.Bundle;
import android.view.View;

public class UnlockPasswordActivity extends PasswordActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(getString(R.string.registration_password_reset));
        tvResetPassword.setVisibility(View.GONE);
    }

    @Override
    protected void checkResetPassword() {

    }

    @Override
    protected boolean checkPassword(String password) {
        if (password.equals(getSavedPassword(UnlockPasswordActivity.this))) {
            setSavePassword("");
            finish();
        }

        // Returns false whether or not the entry matched.
        return false;
    }
}
