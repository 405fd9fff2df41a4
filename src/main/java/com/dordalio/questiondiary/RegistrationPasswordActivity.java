/*
 * Registers a new password by asking for it twice; the first entry is held, and a matching second
 * entry saves it and closes the screen.
 */
package com.dordalio.questiondiary;

import android.os.Bundle;
import android.view.View;

public class RegistrationPasswordActivity extends PasswordActivity {
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(getString(R.string.registration_password));
        tvResetPassword.setVisibility(View.GONE);
    }

    @Override
    protected void checkResetPassword() {

    }

    @Override
    protected boolean checkPassword(String password) {
        // An empty held value means no first entry yet, so an empty first entry keeps the next one
        // counted as the first.
        if ("".equals(this.password)) {
            this.password = password;
            setMessage(getString(R.string.registration_password_check));
        } else {
            if (this.password.equals(password)) {
                setSavePassword(this.password);
                finish();
            } else {
                this.password = "";
                setMessage(getString(R.string.registration_password));
            }
        }

        // Returns false whether the entry was held, saved or rejected.
        return false;
    }
}
