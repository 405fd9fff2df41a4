/*
 * Fills a list with diary entries, one row per DiaryListData item, showing the order number, the
 * question text and the registration date, with a delete action on entries that are not yet
 * written. Deleting first asks for confirmation, then posts the entry's idx through CommonModel,
 * and on success resets DiaryModel and calls the OnUpdateListener so the owner can reload. Both
 * models are looked up by name in the ModelManager singleton, so they must already be registered
 * under those names.
 */
package com.dordalio.questiondiary.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.DiaryModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.datas.DiaryListData;

import java.text.DateFormat;

import dordalio.models.ModelManager;

public class DiaryListAdapter extends ArrayAdapter<DiaryListData> {

    /**
     * Optional; when it is null, a successful delete still resets DiaryModel but nobody is told to
     * reload.
     */
    private OnUpdateListener onUpdateListener;

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }
    /**
     * Resource id 0 is passed because getView inflates its own layout and never calls the
     * superclass getView.
     */
    public DiaryListAdapter(Context context) {
        super(context, 0);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DiaryListData data = getItem(position);
        // Recycled rows are reused as they are, so every view state below is set on each bind and
        // not only after the first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_diary, parent, false);
        }

        TextView question = convertView.findViewById(R.id.tvQuestion);
        TextView num = convertView.findViewById(R.id.tvNum);
        TextView registration = convertView.findViewById(R.id.tvRegistration);

        ImageView ivHide = convertView.findViewById(R.id.ivHide);
        ImageView ivDelete = convertView.findViewById(R.id.ivDelete);
        ImageView ivWrite = convertView.findViewById(R.id.ivWrite);

        num.setText(data.getOrderRotate() + ".");
        question.setText(data.question);
        // Formatted with the default locale's SHORT date style.
        registration.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(data.getRegistration().getTime()));

        // shown == 0 hides the question text and shows the hidden marker; any other value shows
        // the text. Both branches set both views because a recycled row may hold the opposite
        // state.
        if(data.shown == 0){
            question.setVisibility(View.GONE);
            ivHide.setVisibility(View.VISIBLE);
        }else{
            ivHide.setVisibility(View.GONE);
            question.setVisibility(View.VISIBLE);
        }

        // Both icons are reset to INVISIBLE, which keeps their space, and then exactly one is made
        // visible: the written icon for written entries, the delete icon otherwise.
        ivDelete.setVisibility(View.INVISIBLE);
        ivWrite.setVisibility(View.INVISIBLE);
        if(data.isWritten()){
            ivWrite.setVisibility(View.VISIBLE);
        }
        else {

            ivDelete.setVisibility(View.VISIBLE);
            // A new listener is attached on each bind and replaces any listener left from a
            // recycled row.
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = BaseActivity.alertDialogBuilder(getContext());
                    builder.setMessage(R.string.delete_msg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // data is the item captured when the row was bound, so the idx
                                    // that is deleted belongs to the entry shown at that time.
                                    deleteDiary(data.idx);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();
                }
            });
        }

        return convertView;
    }

    /**
     * Only onSuccess is overridden here, so a request that does not succeed leaves the list and
     * the model as they were and calls no listener.
     */
    private void deleteDiary(long diary_idx){
        RequestParams params = new RequestParams();
        params.put("diary_idx", diary_idx);

        CommonModel commonModel = getCommonModel();
        commonModel.post("https://app-server.example/api/question_diary/delete_diary.php", params, new HttpModel.OnHTTPListener() {
            @Override
            public void onSuccess(Object object) {
                // The reset runs before the listener, so a reload started by updateData sees the
                // model after the reset.
                getDiaryModel().reset();
                if(onUpdateListener != null)
                    onUpdateListener.updateData();
            }
        });

    }
    /**
     * The cast throws ClassCastException if an object of another type is registered under this
     * name.
     */
    public DiaryModel getDiaryModel() {
        return (DiaryModel) ModelManager.getInstance().getModel("DiaryModel");
    }
    public CommonModel getCommonModel() {
        return (CommonModel) ModelManager.getInstance().getModel("CommonModel");
    }

    //update listener
    public interface OnUpdateListener{
        void updateData();
    }
}
