/*
 * Keeps the user's Android ID and email in the private shared preferences file named user, and
 * adds the email to request parameters. Reads fall back to an empty string or a device value when
 * nothing is stored. applyEmail encrypts the stored email with AES_128_PHP before attaching it.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.AES_128_PHP;

import dordalio.utils.DeviceUtil;

public class UserInfo {
    public static final String PREF_KEY = "user";

    public static final String PREF_ANDROID_ID_KEY = "android_id";
    public static void saveAndroidId(Context context, String android_id) {
        getSharedPreferences(context).edit().putString(PREF_ANDROID_ID_KEY, android_id).apply();
    }

    public static final String PREF_EMAIL_KEY = "email";
    public static void saveEmail(Context context, String email) {
        getSharedPreferences(context).edit().putString(PREF_EMAIL_KEY, email).apply();
    }

    /**
     * Removes only the two keys this class writes.
     */
    public static void clear(Context context) {
        getSharedPreferences(context).edit().remove(PREF_ANDROID_ID_KEY).remove(PREF_EMAIL_KEY).apply();
    }

    public static String getAndroidId(Context context) {
        String android_id = getSharedPreferences(context).getString(PREF_ANDROID_ID_KEY, "");
        // A missing or empty stored ID falls back to DeviceUtil's value, which is returned but not
        // saved, so each such call asks DeviceUtil again.
        if (android_id == null || "".equals(android_id))
            android_id = DeviceUtil.getAndroidID(context);
        return android_id;
    }

    private static String AES_128_STR_KEY = "YOUR_AES128_KEY!";
    private static String AES_128_IV_KEY = "YOUR_AES128_IV!!";
    public static RequestParams applyEmail(RequestParams requestParams, Context context) {
        return applyEmail(requestParams, getEmail(context));
    }
    /**
     * An empty email adds nothing. Otherwise the encrypted value goes under secret_email, and if
     * encryption throws, the plain email goes under email instead. The same params object is
     * returned for chaining.
     */
    public static RequestParams applyEmail(RequestParams requestParams, String email) {
        if (!"".equals(email)) {
            try {
                String secret_email = AES_128_PHP.openssl_encrypt(email, AES_128_STR_KEY, AES_128_IV_KEY);
                requestParams.put("secret_email", secret_email);
            } catch (Exception e) {
                requestParams.put("email", email);
                e.printStackTrace();
            }
        }
        return requestParams;
    }
    /**
     * Returns an empty string when nothing is saved, so applyEmail(params, context) then adds
     * nothing.
     */
    public static String getEmail(Context context) {
        return getSharedPreferences(context).getString(PREF_EMAIL_KEY, "");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }
}
