/*
 * Loads one diary entry by index, shows it for reading, and lets the user edit, redate and save
 * it. A small state machine (PROGRESS, WRITE, NEW_WRITE, WRITING) decides in setState which
 * controls show and whether the text can be edited. Entry content is fetched through
 * DiaryDetailModel. Saved text is sent Base64-encoded through CommonModel, and fetched text that
 * has the shape of Base64 is decoded before display. Unsaved text is kept across recreation in the
 * saved state, and changed text is saved when the fragment is destroyed.
 */
package com.dordalio.questiondiary.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.bases.BaseAdActivity;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.DiaryDetailModel;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.datas.DiaryDetailData;
import com.dordalio.questiondiary.models.datas.DiaryListData;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONObject;

import dordalio.models.ModelManager;

public class WriteFragment extends Fragment {
    public static final String KEY_DIARY_IDX = "diaryIdx";

    /**
     * Tests for whole-string Base64 shape: groups of four alphabet characters, where the last
     * group may end in one or two '=' pads. The anchors make find act as a full match. An empty
     * string fails because a final group is required, while a plain four-letter word such as
     * "abcd" matches.
     */
    public static boolean isBase64Encode(String str) {
        String regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(str).find();
    }

    /**
     * PROGRESS while loading, WRITE for read-only display, NEW_WRITE for an empty entry and
     * WRITING while editing; NEW_WRITE and WRITING show the same controls.
     */
    public enum STATE {
        PROGRESS, WRITE, NEW_WRITE, WRITING
    }

    private ProgressBar progressBar;
    private LinearLayout llWrite;
    private ImageView ivNewWrite, ivSave, ivWrite, ivDiaryLock, ivCalendar;
    private EditText etWrite;

    private TextView tvOrderNum, tvRegistration;
    private DiaryDetailModel diaryDetailModel;
    /**
     * Stays -1 until read from saved state or arguments; it is sent as-is in both the detail
     * request and the save request.
     */
    private int diaryIdx = -1;
    private STATE state;
    /**
     * Server copy of the entry. It is null until the detail request succeeds, and the calendar
     * button, onDestroy and save's date field check for that.
     */
    private DiaryDetailData diaryDetailData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write_diary, container, false);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        llWrite = (LinearLayout)view.findViewById(R.id.llWrite);
        ivNewWrite = (ImageView)view.findViewById(R.id.ivNewWrite);
        ivSave = (ImageView)view.findViewById(R.id.ivSave);
        ivWrite = (ImageView)view.findViewById(R.id.ivWrite);
        etWrite = (EditText)view.findViewById(R.id.etWrite);
        ivDiaryLock = (ImageView)view.findViewById(R.id.ivDiaryLock);
        ivCalendar = (ImageView)view.findViewById(R.id.ivCalendar);
        tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
        tvRegistration = (TextView) view.findViewById(R.id.tvRegistration);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state takes precedence over arguments, so after recreation both the index and any
        // unsaved text come from onSaveInstanceState.
        if(savedInstanceState != null) {
            diaryIdx = savedInstanceState.getInt(KEY_DIARY_IDX);
            // The draft is keyed by the index as text; for example, index 12 uses the key "12".
            String content = savedInstanceState.getString(diaryIdx + "");
            if(null != content && !"".equals(content)) {
                etWrite.setText(content);
            }
        } else if(getArguments() != null) {
            diaryIdx = getArguments().getInt(KEY_DIARY_IDX);
        }
        ivDiaryLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.alertDialogBuilder(getActivity())
                        .setMessage(R.string.dialog_diary_private_msg)
                        .setIcon(R.mipmap.icon_diary_lock)
                        .setPositiveButton(getActivity().getString(R.string.ok), null)
                        .create().show();
            }
        });
        etWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while loading or while already editing are ignored; any other tap starts
                // editing.
                if(state == STATE.PROGRESS || state == STATE.WRITING) {
                    return;
                }
                setState(STATE.WRITING);
            }
        });

        View.OnClickListener writeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setState(STATE.WRITING);
            }
        };
        ivNewWrite.setOnClickListener(writeClickListener);
        ivWrite.setOnClickListener(writeClickListener);

        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save request is started, then the view switches to read-only at once without
                // waiting for the server reply.
                save();
                setState(STATE.WRITE);
            }
        });

        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(diaryDetailData != null) {
                    // DatePickerDialog and Calendar both count months from 0, so the values pass
                    // through unchanged.
                    Calendar calendar = diaryDetailData.getRegistration();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Only year, month and day change, so the time of day in the
                            // registration is kept; the label is then refreshed from the new
                            // value.
                            Calendar calendar = diaryDetailData.getRegistration();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month);
                            calendar.set(Calendar.DATE, dayOfMonth);
                            diaryDetailData.setRegistration(calendar);
                            updateView();
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                    datePickerDialog.show();
                }
            }
        });

        // The load starts here, after the listeners are set, and the view stays in PROGRESS until
        // the reply.
        diaryDetailModel = new DiaryDetailModel();
        diaryDetailModel.applyContext(getContext());

        setState(STATE.PROGRESS);
        diaryDetailModel.post(diaryIdx, new HttpModel.OnHTTPListener<DiaryDetailData>() {
            @Override
            public void onSuccess(DiaryDetailData diaryDetailData) {
                WriteFragment.this.diaryDetailData = diaryDetailData;
                updateView();

                // Text already in the editor at this point is a restored draft, so it is kept and
                // editing resumes instead of showing the server copy.
                if(!"".equals(etWrite.getText().toString())) {
                    setState(STATE.WRITING);
                    return;
                }

                // A missing or empty entry opens in NEW_WRITE with editing enabled.
                if (diaryDetailData.content == null || "".equals(diaryDetailData.content)) {
                    etWrite.setText("");
                    setState(STATE.NEW_WRITE);
                } else {
                    String content = diaryDetailData.content;

                    // Line breaks are removed first because Android's Base64.DEFAULT output wraps
                    // lines, and a wrapped value would fail the shape check.
                    content = content.replace("\n","");
                    if(isBase64Encode(content)) {
                        try {
                            // On the charset exception the raw server text is shown instead.
                            content = new String(Base64.decode(content, Base64.DEFAULT), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            content = diaryDetailData.content;
                        }
                    }

                    etWrite.setText(content);
                    setState(STATE.WRITE);
                }
            }

            @Override
            public void onNetworkFailure() {
                // If the fragment is still attached, a network failure closes the screen through a
                // back press.
                super.onNetworkFailure();
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void updateView() {
        // order_num is shown one higher; for example, 0 displays as "1".
        tvOrderNum.setText((diaryDetailData.order_num + 1)+"");
        String registrationDisplay = diaryDetailData.getRegistrationDisplay();
        if(registrationDisplay != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                // The display string is parsed as yyyy.MM.dd and reformatted in the device
                // locale's medium date style; on a parse error the previous label stays.
                calendar.setTime(new SimpleDateFormat("yyyy.MM.dd").parse(registrationDisplay));
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                tvRegistration.setText(df.format(calendar.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_DIARY_IDX, diaryIdx);
        // Stores the editor text under the index-as-text key that onViewCreated reads back.
        outState.putString(diaryIdx + "", etWrite.getText().toString());
    }

    public void setState(final STATE state) {
        this.state = state;
        // Every control is hidden first, so each state lists only what it shows. etWrite is not
        // hidden here; the states change only whether it can be clicked and focused.
        progressBar.setVisibility(View.GONE);
        ivNewWrite.setVisibility(View.GONE);
        llWrite.setVisibility(View.GONE);
        ivWrite.setVisibility(View.GONE);
        ivSave.setVisibility(View.GONE);
        ivCalendar.setVisibility(View.GONE);

        switch (state) {
            case PROGRESS: {
                progressBar.setVisibility(View.VISIBLE);
                break;
            }
            case NEW_WRITE:
            case WRITING: {
                etWrite.setClickable(true);
                etWrite.setFocusable(true);
                actionWritingState();
                llWrite.setVisibility(View.VISIBLE);
                ivSave.setVisibility(View.VISIBLE);
                ivCalendar.setVisibility(View.VISIBLE);
                break;
            }
            case WRITE: {
                // Read-only mode: the editor can no longer be clicked or focused, and ivWrite is
                // offered to resume editing.
                etWrite.setClickable(false);
                etWrite.setFocusable(false);
                llWrite.setVisibility(View.VISIBLE);
                ivWrite.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the screen is paused.
        hideKeyboard();
    }

    private void actionWritingState() {
        etWrite.setFocusable(true);
        etWrite.setFocusableInTouchMode(true);
        etWrite.requestFocus();
        showKeyboard();
    }

    private void showKeyboard() {
        if(getInputMethodManager() != null) {
            // SHOW_FORCED asks for the keyboard to open even where the system would not show it
            // implicitly.
            getInputMethodManager().showSoftInput(etWrite, InputMethodManager.SHOW_FORCED);
        }
    }

    private InputMethodManager getInputMethodManager() {
        // Returns null when the fragment has no context; both keyboard helpers check for that
        // before each call.
        return  getContext() != null ? (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
    }

    private void hideKeyboard() {
        if(getInputMethodManager() != null) {
            getInputMethodManager().hideSoftInputFromWindow(etWrite.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        String content = etWrite.getText().toString();
        // Saves only when the entry has loaded, the text is not empty and it differs from the
        // content field as fetched from the server.
        if(diaryDetailData != null && !"".equals(content) && !content.equals(diaryDetailData.content)) {
            save();
        }
        super.onDestroy();
    }

    private void save() {
        // Editing is turned off first, so the editor stops taking input while the request is sent.
        etWrite.setFocusable(false);
        etWrite.setFocusableInTouchMode(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("diary_idx", diaryIdx);
        // The plain text is set first. The encoded form below is put under the same key, so the
        // plain text is sent only if encoding throws.
        requestParams.put("content", etWrite.getText().toString());
        if(diaryDetailData != null) {
            // When the entry has loaded, its registration date, possibly changed with the date
            // picker, is sent in yyyy-MM-dd HH:mm:ss form.
            requestParams.put("registration", diaryDetailData.getRegistrationDisplay("yyyy-MM-dd HH:mm:ss"));
        }
        try {
            String content = Base64.encodeToString(etWrite.getText().toString().getBytes("UTF-8"), Base64.DEFAULT);
            // Wrapping line breaks from Base64.DEFAULT are removed so the value is one line,
            // matching how the loader strips them before decoding.
            content = content.replace("\n", "");
            requestParams.put("content", content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        getModel().post(getContext(), "https://api-host.example/api/question_diary/update_diary.php", requestParams, new HttpModel.OnHTTPListener() {
            @Override
            public void onSuccess(Object response) {
                // Ignores replies that arrive after the fragment is detached, and any reply that
                // is not a JSON object.
                if(isDetached() || !(response instanceof JSONObject)) {
                    return;
                }
                JSONObject result = (JSONObject)response;
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                // The reply is mapped onto the list item type and pushed into DiaryModel through
                // updateData.
                DiaryListData diaryListData = gson.fromJson(result.toString(), DiaryListData.class);
                if(diaryListData != null) {
                    getDiaryModel().updateData(diaryListData);
                }

                // Yields 0 to 9. An interstitial is shown only for entries with order_num over 50,
                // and then with a one-in-ten chance, when randomNum is 0.
                int randomNum = (int)(Math.random() * 10d);
                if(getActivity() instanceof BaseAdActivity && diaryDetailData!= null && diaryDetailData.order_num > 50 && randomNum == 0) {
                    ((BaseAdActivity)getActivity()).loadAndShowInterstitialAd();
                }
            }
        });
        // Runs right after the request is started, not after its reply.
        hideKeyboard();
    }

    /**
     * Both models are looked up by name in the ModelManager instance and cast to the expected
     * type.
     */
    private CommonModel getModel() {
        return (CommonModel) ModelManager.getInstance().getModel("CommonModel");
    }
    public DiaryModel getDiaryModel() {
        return (DiaryModel) ModelManager.getInstance().getModel("DiaryModel");
    }
}
