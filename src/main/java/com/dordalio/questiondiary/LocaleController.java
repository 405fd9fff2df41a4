/*
 * Keeps the app's list of supported locales and converts between Locale objects and language-code
 * strings. The constructor loads a JSON array of codes from the "language.json" asset, builds one
 * Locale per code and sorts them by display name. getDefault matches the device locale against
 * that list, first by language and country and then by language alone. Sorting calls localeToName,
 * which calls getDefault, which searches localeList, so the list must be filled before it is
 * sorted.
 */
package com.dordalio.questiondiary;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class LocaleController {
    /**
     * Builds "language" or "language_COUNTRY", then maps Taiwan and Hong Kong to "_Hant". For
     * example, zh-TW gives "zh_TW" and then "zh_Hant".
     */
    public static String toLanguageCode(Locale locale) {
        String language = locale.getLanguage();
        if (!locale.getCountry().equals("")) {
            language += "_" + locale.getCountry();
        }

        language = language.replace("_TW", "_Hant");
        language = language.replace("_HK", "_Hant");
        return language;
    }

    public static Locale toLocale(String languageCode) {
        // Accepts both resource-style codes such as "pt-rBR" (split on "-r") and underscore codes
        // such as "zh_TW". An underscore takes priority over "-r". With no separator, the whole
        // string becomes the language with an empty country.
        String[] parts = languageCode.split("-r");
        if (languageCode.contains("_")) {
            parts = languageCode.split("_");
        }

        String language = parts[0];
        String country = "";
        if (parts.length > 1) {
            country = parts[1];
        }

        // Traditional Chinese regions share the "Hant" pseudo-country, the same value
        // toLanguageCode produces.
        if (language.equals("zh") && (country.equals("TW") || country.equals("HK"))) {
            country = "Hant";
        }

        return new Locale(language, country);
    }

    private Locale[] localeList;
    private Context context;

    public LocaleController(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * Exact match on both language and country. Returns null when nothing in the list matches.
     */
    public Locale findLanguageCountry(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        for (int i = 0; i < localeList.length; ++i) {
            Locale lc = localeList[i];
            if (language.equals(lc.getLanguage()) && country.equals(lc.getCountry())) {
                return lc;
            }
        }

        return null;
    }

    /**
     * Returns the first entry with the same language, in list order. After initialize has run,
     * that is the one whose display name sorts first.
     */
    public Locale findLanguage(Locale locale) {
        String language = locale.getLanguage();

        for (int i = 0; i < localeList.length; ++i) {
            Locale lc = localeList[i];
            if (language.equals(lc.getLanguage())) {
                return lc;
            }
        }

        return null;
    }

    public Locale getDefault() {
        Locale locale = Locale.getDefault();
        Locale systemDefaultLocale = findLanguageCountry(locale);
        if (systemDefaultLocale == null) {
            systemDefaultLocale = findLanguage(locale);
        }
        // English is the last fallback, even if it is not in the list.
        if (systemDefaultLocale == null) {
            systemDefaultLocale = Locale.ENGLISH;
        }

        return systemDefaultLocale;
    }

    public Locale[] getLocaleList() {
        return localeList;
    }

    public void initialize() {
        String jsonstr = readAssetFileToString("language.json");
        try {
            JSONArray jarray = new JSONArray(jsonstr);
            localeList = new Locale[jarray.length()];

            for (int i = 0; i < jarray.length(); ++i) {
                // Entries are either a bare language such as "en" or a "language_COUNTRY" pair.
                String[] ids = jarray.getString(i).split("_");

                Locale locale;
                if (ids.length == 1)
                    locale = new Locale(ids[0]);
                else
                    locale = new Locale(ids[0], ids[1]);

                localeList[i] = locale;

            }

            List<Locale> myList = new ArrayList<>(Arrays.asList(localeList));
            // While sorting, each comparison computes display names through getDefault, which
            // scans localeList. That field still holds the unsorted array, which has the same
            // entries.
            Collections.sort(myList, new Comparator<Locale>() {
                @Override
                public int compare(Locale first, Locale second) {
                    final String s1 = localeToName(first);
                    final String s2 = localeToName(second);
                    if (s1.equals(s2)) {
                        return 0;
                    } else {
                        // This is a plain String.compareTo, so the order follows character codes
                        // rather than locale-aware collation.
                        return s1.compareTo(s2);
                    }
                }
            });
            localeList = myList.toArray(new Locale[myList.size()]);

        } catch (JSONException e) {
            // The exception is only printed, and localeList keeps whatever it held before this
            // call.
            e.printStackTrace();
        }
    }

    public String localeToName(Locale locale) {
        // Every name is rendered in the language of the locale chosen by getDefault.
        return locale.getDisplayName(getDefault());
    }

    private String readAssetFileToString(String filePath) {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream json = context.getAssets().open(filePath);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, StandardCharsets.UTF_8));
            String str;

            // readLine drops line terminators, so the lines are joined with no separator.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();

            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null when the asset cannot be opened or read.
            return null;
        }
    }

}
