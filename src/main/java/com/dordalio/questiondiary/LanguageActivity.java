/*
 * Lets the user pick a language from LocaleController's locale list, filtered live by the search
 * field. The adapter renders each Locale through localeToName, every text change rebuilds the list
 * via updateView, and tapping an entry returns its language code to the caller as a RESULT_OK
 * extra under KEY_RESULT_LANGUAGE.
 */
package com.dordalio.questiondiary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dordalio.questiondiary.bases.BaseActivity;

import java.util.Locale;

public class LanguageActivity extends BaseActivity {
    private ArrayAdapter<Locale> adapter;
    private ListView lvLanguage;
    private EditText etSearch;
    private LocaleController localeController;

    /**
     * Extra key under which the chosen language code is returned.
     */
    public static String KEY_RESULT_LANGUAGE = "result_language";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        lvLanguage = findViewById(R.id.lvLanguage);
        etSearch = findViewById(R.id.etSearch);
        View v = findViewById(R.id.ivBack);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        localeController = new LocaleController(this);
        // Resource ids are 0 because getView is overridden and inflates adapter_language itself.
        adapter = new ArrayAdapter<Locale> (this, 0, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates only when there is no recycled row to reuse.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.adapter_language, parent, false);
                }
                Locale locale = getItem(position);
                TextView tvLanguage = convertView.findViewById(R.id.tvLanguage);
                tvLanguage.setText(localeController.localeToName(locale));
                return convertView;
            }
        };
        lvLanguage.setAdapter(adapter);
        lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Locale locale = adapter.getItem(position);
                // The caller receives the code, not the Locale, and this screen closes right
                // after.
                intent.putExtra(KEY_RESULT_LANGUAGE, LocaleController.toLanguageCode(locale));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the list after every edit, so the filter always matches the current
                // text.
                updateView();
            }
        });

        updateView();
    }

    private void updateView() {
        // The full list is re-filtered from scratch each time rather than narrowing the previous
        // result.
        adapter.clear();
        Locale[] localeList = localeController.getLocaleList();
        String searchText = etSearch.getText().toString().toLowerCase();
        for (int i = 0; i < localeList.length; ++i) {
            final Locale locale = localeList[i];
            // An empty search keeps every locale; otherwise the lower-cased text may match any
            // part of the language code, country code or display names, so "en" lists English and
            // also French, because "french" contains "en" under an English default locale.
            if (searchText.equals("") || locale.getLanguage().contains(searchText) || locale.getCountry().toLowerCase().contains(searchText) || locale.getDisplayName().toLowerCase().contains(searchText)
                    || locale.getDisplayLanguage().toLowerCase().contains(searchText) || locale.getDisplayCountry().toLowerCase().contains(searchText)) {
                adapter.add(locale);
            }
        }
    }
}
