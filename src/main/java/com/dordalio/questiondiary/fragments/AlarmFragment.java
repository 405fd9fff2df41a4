/*
 * Screen for editing an alarm's weekdays and time. The view is inflated in onCreateView.
 * onViewStateRestored then loads an AlarmData from the context, paints the day labels and time
 * from it, and wires the clicks. Day taps and the time picker only change that in-memory
 * AlarmData. Nothing is stored until Save, which first asks the host activity for notification
 * permission, then hands the data to AlarmInitializeReceiver.save, and persists it with
 * alarmData.save only when that call returns true.
 */
package com.dordalio.questiondiary.fragments;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.models.datas.AlarmData;
import com.dordalio.questiondiary.models.datas.WeekData;
import com.dordalio.questiondiary.receivers.AlarmInitializeReceiver;

import java.util.Calendar;

public class AlarmFragment extends Fragment implements View.OnClickListener {

    private TextView tvWeek, tvAmPm, tvHours, tvMinutes, tvSave;
    private LinearLayout llTime;

    /**
     * Day label views, kept in the same order as weekResIdList.
     */
    private TextView[] tvWeekList;

    private int[] weekResIdList;

    /**
     * Loaded anew each time onViewStateRestored runs, so any unsaved edits are dropped at that
     * point.
     */
    private AlarmData alarmData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The order must match weekData.getWeekList() and findWeekByIdx, because the index i
        // links the view, the day and its label.
        weekResIdList = new int[]{
                R.id.tvMon, R.id.tvTues, R.id.tvWed, R.id.tvThurs, R.id.tvFriday, R.id.tvSat, R.id.tvSun,
        };

        View view = inflater.inflate(R.layout.fragment_alarm, container, false);

        tvWeek = view.findViewById(R.id.tvWeek);

        llTime = view.findViewById(R.id.llTime);

        tvAmPm = view.findViewById(R.id.tvAmPm);
        tvHours = view.findViewById(R.id.tvHours);
        tvMinutes = view.findViewById(R.id.tvMinutes);
        tvSave = view.findViewById(R.id.tvSave);

        tvWeekList = new TextView[weekResIdList.length];

        for (int i = 0; i < weekResIdList.length; i++) {
            tvWeekList[i] = view.findViewById(weekResIdList[i]);
        }

        return view;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Listeners are set here, after the views exist, together with loading the data they edit.
        for (int i = 0; i < tvWeekList.length; i++) {
            tvWeekList[i].setOnClickListener(this);
        }

        alarmData = new AlarmData(getContext());

        updateWeek(alarmData.weekData);
        updateTime(alarmData.calendar);

        llTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast requires the host to be a BaseActivity. Saving runs only through the
                // permission callback, and a denial leaves the alarm unsaved and shows a toast.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.requestNotificationPermission(isGranted -> {
                        if (isGranted) {
                            saveAlarm();
                        } else {
                            Toast.makeText(getContext(), R.string.message_need_post_notifications, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void saveAlarm() {

        boolean isSuccess = AlarmInitializeReceiver.save(getContext(), alarmData);

        // Starts with the message about no days being chosen and only switches when the receiver
        // accepts the data. A false result therefore shows that message, and alarmData.save is
        // skipped.
        String msg = getString(R.string.no_alarm_week_msg);
        if (isSuccess) {
            msg = getString(R.string.alarm_save_msg);

            alarmData.save();
        }

        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void updateWeek(WeekData weekData) {

        // Index i links each day in weeks to the label at tvWeekList[i] and to getWeekStr(i), so
        // weeks must not be longer than the seven labels.
        WeekData.WEEK[] weeks = weekData.getWeekList();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < weeks.length; i++) {
            WeekData.WEEK week = weeks[i];

            TextView tvDay = tvWeekList[i];

            TypedValue typedValue = new TypedValue();

            if (weekData.containWeek(week)) {
                sb.append(alarmData.getWeekStr(i) + ",  ");
                // Chosen days take the colour from the theme attribute week_text_chk, and other
                // days from week_text_none. Passing true to resolveAttribute follows references,
                // so resourceId names the colour resource.
                getContext().getTheme().resolveAttribute(R.attr.week_text_chk, typedValue, true);
            } else {
                getContext().getTheme().resolveAttribute(R.attr.week_text_none, typedValue, true);
            }

            tvDay.setTextColor(ContextCompat.getColor(getContext(), typedValue.resourceId));
        }

        // Example: with the first and third days chosen, sb holds "A,  B,  ", and cutting at the
        // last separator leaves "A,  B". With no day chosen, the no_week text is shown instead.
        String weekStr = sb.length() > 0 ? sb.substring(0, sb.lastIndexOf(",  ")) : getString(R.string.no_week);

        tvWeek.setText(weekStr);
    }

    private void updateTime(Calendar calendar) {

        String ampm = alarmData.getAmPmStr();

        tvAmPm.setText(ampm);
        // HOUR is 0-11, so noon and midnight show "12". The AM/PM part comes from getAmPmStr.
        tvHours.setText(String.format("%02d", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)));
        tvMinutes.setText(String.format("%02d", calendar.get(Calendar.MINUTE)));
    }

    @Override
    public void onClick(View view) {

        // Finds which of the seven day labels was tapped, and its index picks the day through
        // findWeekByIdx.
        for (int i = 0; i < weekResIdList.length; i++) {
            if (view.getId() == weekResIdList[i]) {
                choiceWeek(alarmData.findWeekByIdx(i));
                break;
            }
        }
    }

    /**
     * 주 선택 이벤트
     */
    private void choiceWeek(WeekData.WEEK w) {

        WeekData weekData = alarmData.weekData;

        // Tapping a day toggles it: a chosen day is removed and any other day is added, then the
        // labels are redrawn.
        if (weekData.containWeek(w)) {
            weekData.removeWeek(w);
        } else {
            weekData.appendWeek(w);
        }

        updateWeek(weekData);
    }

    private void showTimePickerDialog() {

        Calendar calendar = alarmData.calendar;

        // HOUR_OF_DAY gives 0 to 23, which is the range the dialog expects.
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                // Only the in-memory calendar changes here. It is stored when Save succeeds.
                alarmData.calendar.set(Calendar.HOUR_OF_DAY, hour);
                alarmData.calendar.set(Calendar.MINUTE, minute);

                updateTime(alarmData.calendar);
            }
        };

        // Passing false shows the picker in 12-hour mode, but onTimeSet still receives an hour
        // from 0 to 23.
        TimePickerDialog tpd = new TimePickerDialog(getContext(), listener, hours, minutes, false);
        tpd.show();
    }

    public SharedPreferences getSharedPreferences() {
        // Opens the private preferences file named key_week_pref.
        return getContext().getSharedPreferences("key_week_pref", Context.MODE_PRIVATE);
    }
}
