package dordalio.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    /**
     * The device's Settings.Secure.ANDROID_ID, or null when the device has none.
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
