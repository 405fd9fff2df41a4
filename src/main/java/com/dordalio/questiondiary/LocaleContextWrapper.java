package com.dordalio.questiondiary;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the language picked in LanguageActivity to a context.
 */
public class LocaleContextWrapper extends ContextWrapper {
    private static final String PREF_KEY = "locale";
    private static final String PREF_LANGUAGE_KEY = "language";

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * @param language 언어 코드 (LocaleController.toLanguageCode 형식)
     */
    public static void saveLanguage(Context context, String language) {
        getSharedPreferences(context).edit().putString(PREF_LANGUAGE_KEY, language).apply();
    }

    /**
     * Also sets the default Locale, which LocaleController.getDefault reads. Returns the context
     * as it is while no language is saved.
     */
    public static Context wrap(Context context) {
        String language = getSharedPreferences(context).getString(PREF_LANGUAGE_KEY, "");
        if (language == null || "".equals(language)) {
            return context;
        }
        Locale locale = LocaleController.toLocale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }
}
