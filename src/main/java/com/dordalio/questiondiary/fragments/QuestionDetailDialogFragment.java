/*
 * Shows one question and its replies. onCreate reads the question index from the arguments, or
 * from the saved state, and hands it to a ReplyModel. onCreateView binds the widgets and their
 * local listeners. onViewCreated then fetches the question detail and an optional best reply,
 * wires the good and bad votes, and calls load for the first reply page. Reply pages return
 * through loadCompleteListener, which inflates one row per ReplyData and fills it with
 * applyReplyViewData, the same binder used for the best-reply block. The arguments Bundle is
 * written back in onSaveInstanceState so the index survives recreation.
 */
package com.dordalio.questiondiary.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.EmailVerificationActivity;
import com.dordalio.questiondiary.LoginAsyncHttpResponseHandler;
import com.dordalio.questiondiary.QuestionsForumActivity;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.UserActivity;
import com.dordalio.questiondiary.bases.BaseActivity;
import com.dordalio.questiondiary.components.ProgressViewGroup;
import com.dordalio.questiondiary.components.ReplyMoreScrollView;
import com.dordalio.questiondiary.models.BaseBoardModel;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.HttpModel;
import com.dordalio.questiondiary.models.ReplyModel;
import com.dordalio.questiondiary.models.datas.QuestionDetailData;
import com.dordalio.questiondiary.models.datas.ReplyData;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import dordalio.models.ModelManager;

public class QuestionDetailDialogFragment extends Fragment {
    /**
     * Bundle key for the question index; onCreate reads it and onViewCreated sends it as the
     * question_idx request parameter.
     */
    public static final String KEY_QUESTION_IDX = "question_idx";
    /**
     * Null until the detail request succeeds; updateView, writeReply and the author click all
     * check it before use.
     */
    private QuestionDetailData questionDetailData = null;
    /**
     * Set in onCreate from the arguments; the good-vote click only posts while this is above -1.
     */
    private int questionIdx = -1;
    /**
     * Holds either the fragment arguments or the restored saved state, and is copied into outState
     * so the question index survives recreation.
     */
    private Bundle arguments;
    /**
     * Pages replies for questionIdx and reports each page to loadCompleteListener.
     */
    private ReplyModel replyModel;
    private LinearLayout llUser;
    private TextView tvInsertUserIdx;
    private TextView tvQuestion;
    private ImageView ivAdd;
    private LinearLayout llReplayContent;
    private LinearLayout llGood, llBad, llContent;
    private TextView tvGood, tvBad, tvNickname, tvCommentCount, tvNegative;
    private ProgressViewGroup pvGood, pvBad;
    private ProgressViewGroup pvReply, pvWrite;
    private ImageView ivWrite;
    private EditText etReply;
    private ReplyMoreScrollView svReply;
    private RelativeLayout rlBestReply;

    /**
     * Receives each reply page from replyModel; arrayList elements are cast to ReplyData, so the
     * model must only deliver that type.
     */
    private BaseBoardModel.OnLoadCompleteListener loadCompleteListener = new BaseBoardModel.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(ArrayList<?> arrayList) {
            // Rows are built only while attached, because inflation needs the activity. The scroll
            // view below is still updated, so its pending load ends either way.
            if (getActivity() != null) {
                for (Object replyDataObj : arrayList) {
                    ReplyData replyData = (ReplyData) replyDataObj;
                    View applyView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_reply, llReplayContent, false);
                    applyReplyViewData(applyView, replyData);
                    // Each row is inserted at index 0, so a page holding A, B, C shows as C, B, A,
                    // placed above any rows already present.
                    llReplayContent.addView(applyView, 0);
                }
            }
            // Further loading stays enabled only while the model reports another page;
            // loadComplete then ends the current load-more.
            svReply.setCanLoadMore(replyModel.hasNext());
            svReply.loadComplete();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model must exist before questionIdx is set on it below and before load runs in
        // onViewCreated.
        replyModel = new ReplyModel();
        arguments = getArguments();
        // A saved state replaces the fragment arguments, since onSaveInstanceState copied those
        // arguments into it.
        if (null != savedInstanceState) {
            arguments = savedInstanceState;
        }

        // Bundle.getInt returns 0 when the key is absent, so a missing index becomes 0 rather than
        // -1.
        questionIdx = arguments.getInt(KEY_QUESTION_IDX);
        replyModel.setQuestionIdx(questionIdx);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Edge-to-edge 대응 (시스템 바 인셋) */
        final LinearLayout llLayoutContent = view.findViewById(R.id.llLayoutContent);
        // Pads the content for the system bars on top, and at the bottom for the taller of the
        // navigation bar and the keyboard. For example, a 48px bar under an 800px keyboard gives
        // 800px, which keeps the reply field above the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(llLayoutContent, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

            int bottomPadding = Math.max(systemBars.bottom, imeInsets.bottom);

            llLayoutContent.setPadding(
                    v.getPaddingLeft(),
                    systemBars.top,
                    v.getPaddingRight(),
                    bottomPadding
            );
            // Returning the insets unconsumed lets child views still receive them.
            return insets;
        });

        if (null != savedInstanceState) {
            // Merges restored values into the arguments Bundle, overwriting keys of the same name.
            arguments.putAll(savedInstanceState);
        }
        // Confirming this dialog only goes back when the host is QuestionsForumActivity; in any
        // other host the OK button does nothing.
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.alertDialogBuilder(getActivity()).setMessage(R.string.choice_question)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (getActivity() instanceof QuestionsForumActivity) {
                                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });

        // On a new instance questionDetailData is still null, so this call only blanks the header
        // fields until the detail arrives.
        updateView();

        RequestParams params = HttpModel.defaultRequestParams(getActivity());
        params.put("question_idx", arguments.getInt(KEY_QUESTION_IDX));
        // The progress is hidden by updateView once detail data exists, or by the JSON error path
        // below; nothing else here hides it.
        pvReply.showProgress();
        if (getModel() != null)
            getModel().post("https://app-server.example/api/question_diary/select_detail_question.php", params, new HttpModel.OnHTTPListener() {
                @Override
                public void onSuccess(Object object) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        Gson gson = new GsonBuilder().create();
                        // The question field carries the detail as a JSON string, which Gson
                        // parses into QuestionDetailData.
                        questionDetailData = gson.fromJson(jsonObject.getString("question"), QuestionDetailData.class);

                        // best_reply is optional. When present, it is bound with the same binder
                        // as the list rows and the hidden block is shown.
                        if (jsonObject.has("best_reply")) {
                            ReplyData replyData = gson.fromJson(jsonObject.getString("best_reply"), ReplyData.class);
                            if (null != replyData) {
                                applyReplyViewData(rlBestReply, replyData);
                                rlBestReply.setVisibility(View.VISIBLE);
                            }
                        }
                        // Refreshes the header from the parsed detail, which also hides the reply
                        // progress.
                        updateView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        pvReply.hideProgress();
                    }


                }
            });

        llGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Votes good only after an index has been set; the response body carries a status
                // and the new count in data.
                if (questionIdx > -1) {
                    pvGood.showProgress();
                    RequestParams params = HttpModel.defaultRequestParams(getContext());
                    params.put("question_idx", questionIdx);
                    HttpModel.post(getContext(), "https://app-server.example/api/question_diary/question_good.php", params, new LoginAsyncHttpResponseHandler(getContext()) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            pvGood.hideProgress();
                            try {
                                if (response.getInt("status") == 200) {
                                    // Only a body status of 200 updates the count; any other
                                    // status leaves the old number.
                                    tvGood.setText(String.format("%d", response.getInt("data")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            // Hides the progress on failure so the button does not stay busy.
                            pvGood.hideProgress();
                        }
                    });
                }
            }
        });

        llBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the good vote, posted to the bad endpoint, but without the index
                // check.
                pvBad.showProgress();
                RequestParams params = HttpModel.defaultRequestParams(getContext());
                params.put("question_idx", questionIdx);
                HttpModel.post(getContext(), "https://app-server.example/api/question_diary/question_bad.php", params, new LoginAsyncHttpResponseHandler(getContext()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        pvBad.hideProgress();
                        try {
                            if (response.getInt("status") == 200) {
                                tvBad.setText(String.format("%d", response.getInt("data")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        super.onFailure(statusCode, headers, responseBody, error);
                        pvBad.hideProgress();

                    }
                });
            }
        });
        // Clears any shown rows and requests the first reply page; the rows arrive through
        // loadCompleteListener.
        load();
        Log.i("##", "mbs_load : " + questionIdx);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every widget field is bound here, and onViewCreated depends on them because it runs
        // after this method returns.
        View view = inflater.inflate(R.layout.dialog_question_detail, container, false);
        ImageView ivBack = view.findViewById(R.id.ivBack);
        tvNickname = view.findViewById(R.id.tvNickname);
        tvInsertUserIdx = view.findViewById(R.id.tvInsertUserIdx);
        tvQuestion = view.findViewById(R.id.tvQuestion);
        ivAdd = view.findViewById(R.id.ivAdd);
        pvReply = view.findViewById(R.id.pvReply);
        ivWrite = view.findViewById(R.id.ivWrite);
        pvWrite = view.findViewById(R.id.pvWrite);
        etReply = view.findViewById(R.id.etReply);
        llReplayContent = view.findViewById(R.id.llReplayContent);
        svReply = view.findViewById(R.id.svReply);
        rlBestReply = view.findViewById(R.id.rlBestReply);
        llGood = view.findViewById(R.id.llGood);
        tvGood = view.findViewById(R.id.tvGood);
        pvGood = view.findViewById(R.id.pvGood);
        llBad = view.findViewById(R.id.llBad);
        tvBad = view.findViewById(R.id.tvBad);
        pvBad = view.findViewById(R.id.pvBad);

        tvCommentCount = view.findViewById(R.id.tvCommentCount);
        llContent = view.findViewById(R.id.llContent);
        tvNegative = view.findViewById(R.id.tvNegative);
        ImageView ivHidden = view.findViewById(R.id.ivHidden);
        llUser = view.findViewById(R.id.llUser);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        });
        ivWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeReply();
            }
        });
        // The keyboard Done action submits like the write button. Returning true consumes it;
        // other actions fall through.
        etReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    writeReply();
                    return true;
                }
                return false;
            }
        });
        // Reaching the load-more point asks the model for the next page.
        svReply.setOnLoadMoreListener(new ReplyMoreScrollView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                nextLoad();
            }
        });

        ivHidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the best-reply block in this view only; no request is sent.
                rlBestReply.setVisibility(View.GONE);
            }
        });

        llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the author profile waits for the detail response, since the user index
                // comes from it.
                if (null != questionDetailData) {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    intent.putExtra(UserActivity.KEY_USER_IDX, questionDetailData.insert_user_idx);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    public void load() {
        // Dropping every row first keeps a reload from duplicating rows.
        llReplayContent.removeAllViews();
        replyModel.load(getActivity(), loadCompleteListener);
    }

    public void nextLoad() {
        // Requests the following page through the same listener without clearing the rows already
        // shown.
        replyModel.nextLoad(getActivity(), loadCompleteListener);
    }

    /**
     * Fills one reply layout from data and wires its author, delete-or-report and like actions. It
     * works on any view with the same ids, which lets the best-reply block share it, and returns
     * the view it was given.
     */
    public View applyReplyViewData(View view, final ReplyData data) {
        TextView tvContent = view.findViewById(R.id.tvContent);
        TextView tvNickname = view.findViewById(R.id.tvNickname);
        TextView tvUserIdx = view.findViewById(R.id.tvUserIdx);
        final TextView tvGood = view.findViewById(R.id.tvGood);
        LinearLayout llContent = view.findViewById(R.id.llContent);
        final TextView tvNegative = view.findViewById(R.id.tvNegative);
        LinearLayout llUser = view.findViewById(R.id.llUser);

        tvContent.setText(data.content);
        tvGood.setText(String.format("%d", data.good));
        llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra(UserActivity.KEY_USER_IDX, data.user_idx);
                startActivity(intent);
            }
        });

        // A my value of 1 marks the current user's own reply, which offers delete instead of
        // report.
        if (data.my == 1) {
            tvNegative.setText(getString(R.string.delete));
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.alertDialogBuilder(getActivity()).setMessage(R.string.delete_msg)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    RequestParams params = HttpModel.defaultRequestParams(getActivity(), null);
                                    params.put("reply_idx", data.idx);
                                    getModel().post("https://app-server.example/api/question_diary/delete_reply.php", params, new HttpModel.OnHTTPListener() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            // On success, removes this row from llReplayContent.
                                            llReplayContent.removeView(view);
                                        }
                                    });
                                }
                            }).show();
                }
            });
        } else {
            // The report label needs the activity for its string, so it is set only while
            // attached.
            if (getActivity() != null) {
                tvNegative.setText(getActivity().getString(R.string.report));
            }
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams params = HttpModel.defaultRequestParams(getActivity(), null);
                    params.put("reply_idx", data.idx);
                    getModel().post("https://app-server.example/api/question_diary/reply_bad.php", params, new LoginAsyncHttpResponseHandler(getContext()) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            try {
                                // The body is a bare number. A value of 1 means the report is now
                                // on, so a toast shows and the label becomes cancel; any other
                                // value shows report again. A non-numeric body is ignored.
                                int count = Integer.parseInt(new String(responseBody));
                                if (count == 1) {
                                    Toast.makeText(getActivity(), R.string.report_msg, Toast.LENGTH_SHORT).show();
                                    tvNegative.setText(R.string.cancel);
                                } else {
                                    tvNegative.setText(getString(R.string.report));
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            });
        }
        // A null nickname leaves the layout's own text in place.
        if (data.nickname != null) {
            tvNickname.setText(data.nickname);
        }
        // Tapping the content posts a like for this reply; the response body is the updated count
        // as plain text.
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams requestParams = HttpModel.defaultRequestParams(getActivity(), null);
                requestParams.put("target_idx", data.idx);

                getModel().post("https://app-server.example/api/question_diary/reply_good.php", requestParams, new LoginAsyncHttpResponseHandler(getContext()) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            int count = Integer.parseInt(new String(responseBody));
                            if (tvGood != null) tvGood.setText(String.format("%d", count));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The author index is shown with a # prefix, so 42 appears as "#42".
        tvUserIdx.setText(String.format("#%d", data.user_idx));
        return view;
    }

    /**
     * Blanks the header first so that no stale value remains, then fills it when detail data
     * exists. tvNickname and tvCommentCount are only written when data is present.
     */
    private void updateView() {
        tvQuestion.setText("");
        tvInsertUserIdx.setText("");
        tvGood.setText("");
        tvBad.setText("");

        if (null != questionDetailData) {
            tvNickname.setText(questionDetailData.nickname);
            tvInsertUserIdx.setText(String.format("#%d", questionDetailData.insert_user_idx));
            tvQuestion.setText(questionDetailData.content);
            tvGood.setText(String.format("%d", questionDetailData.good));
            tvBad.setText(String.format("%d", questionDetailData.bad));
            tvCommentCount.setText(String.format("%d", questionDetailData.comment_count));
            // With data present, the reply progress that onViewCreated started is hidden here.
            pvReply.hideProgress();


        }
    }

    /**
     * Posts the typed reply for the loaded question. Empty text shows a prompt and sends nothing,
     * and nothing is sent before the detail has loaded.
     */
    private void writeReply() {
        String content = etReply.getText().toString();
        if ("".equals(content)) {
            Toast.makeText(getActivity(), R.string.enter_reply, Toast.LENGTH_SHORT).show();
            return;
        }
        if (null != questionDetailData) {
            RequestParams params = new RequestParams();
            // Uses the index from the server's detail data rather than questionIdx.
            params.put("question_idx", questionDetailData.idx);
            params.put("content", content);
            pvWrite.showProgress();
            getModel().post("https://app-server.example/api/question_diary/write_reply.php", params, new HttpModel.OnHTTPListener() {
                @Override
                public void onSuccess(int statusCode, String message) {
                    super.onSuccess(statusCode, message);
                    pvWrite.hideProgress();
                    // A 403 opens email verification and keeps the typed text in the field.
                    if (statusCode == 403) {
                        startActivity(new Intent(getContext(), EmailVerificationActivity.class));
                        return;
                    }
                    // For any other status, clears the input, hides the keyboard, scrolls down and
                    // reloads every reply from the first page so the new one appears.
                    etReply.setText("");
                    if (getContext() != null) {
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etReply.getWindowToken(), 0);
                    }
                    svReply.fullScroll(View.FOCUS_DOWN);
                    load();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the arguments, including the question index, into the state that onCreate reads
        // back.
        outState.putAll(arguments);
    }

    private CommonModel getModel() {
        // Looks up the shared CommonModel by name; every post except the two question votes goes
        // through this lookup.
        return (CommonModel) ModelManager.getInstance().getModel("CommonModel");
    }
}
