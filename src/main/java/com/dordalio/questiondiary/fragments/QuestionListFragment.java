/*
 * Shows one of several question lists at a time, switched with the previous and next arrows, and
 * reloads it for a chosen language. Each ModelInfo pairs a title with a list model. selectModel
 * makes one of them current, sets its language and fetches its first page through accept, whose
 * result replaces the adapter's contents. Scrolling near the end calls next, which appends further
 * pages. The language label opens a picker screen, and its result comes back through setLanguage,
 * which refetches only when the code changes.
 */
package com.dordalio.questiondiary.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.dordalio.questiondiary.LanguageActivity;
import com.dordalio.questiondiary.LocaleController;
import com.dordalio.questiondiary.R;
import com.dordalio.questiondiary.adapters.QuestionListAdapter;
import com.dordalio.questiondiary.components.ProgressViewGroup;
import com.dordalio.questiondiary.listeners.EndlessScrollListener;
import com.dordalio.questiondiary.models.BaseBoardModel;
import com.dordalio.questiondiary.models.BaseQuestionListModel;
import com.dordalio.questiondiary.models.BestQuestionListModel;
import com.dordalio.questiondiary.models.CommonModel;
import com.dordalio.questiondiary.models.LatelyQuestionListModel;
import com.dordalio.questiondiary.models.MyQuestionListModel;
import com.dordalio.questiondiary.models.PopularityQuestionListModel;
import com.dordalio.questiondiary.models.datas.QuestionData;

import java.util.ArrayList;
import java.util.Locale;

public class QuestionListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Callback for the host: onClick receives the tapped row's data, and the inherited edit
     * callback is handed on to the adapter.
     */
    public interface OnItemListener extends QuestionListAdapter.OnItemEditListener {
        void onClick(QuestionData item);
    }

    /**
     * Filled by createModelInfo in onActivityCreated; modelIndex indexes into it, and
     * currentModelInfo is its selected entry.
     */
    private ModelInfo[] modelInfoList = null;
    private ModelInfo currentModelInfo = null;

    public RelativeLayout rlSubTitle;
    private ImageView ivNext, ivPrev;
    private TextView tvTitle;

    private String languageCode = "";
    private TextView tvLanguage;
    private ProgressViewGroup pvQuestion;
    private ListView lvQuestion;
    /**
     * Model of the selected entry. Every fetch, language change and paging call goes to it, so
     * selectModel must set it before any of them run.
     */
    private BaseQuestionListModel questionListModel;
    protected QuestionListAdapter questionListAdapter;
    private OnItemListener onItemListener;

    /**
     * Registered as a field initializer so it exists before the fragment is started, as the
     * Activity Result API requires. On RESULT_OK the picked code is read from the result extras
     * and applied; any other result, such as a cancel, leaves the language as it was.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if(result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        String languageCode = intent.getStringExtra(LanguageActivity.KEY_RESULT_LANGUAGE);
                        setLanguage(languageCode );
                        questionListModel.setLanguage(languageCode);
                        updateLanguage();
                    }
                }
            });
    CommonModel commonModel;

    public QuestionListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; the adapter and listeners are attached in onActivityCreated, once
        // the activity exists.
        View view = inflater.inflate(R.layout.fragment_question_list, container, false);
        this.ivNext = (ImageView)view.findViewById(R.id.ivNext);
        this.ivPrev = (ImageView)view.findViewById(R.id.ivPrev);
        this.tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        this.rlSubTitle = (RelativeLayout)view.findViewById(R.id.rlSubTitle);
        this.tvLanguage = (TextView)view.findViewById(R.id.tvLanguage);
        this.pvQuestion = (ProgressViewGroup)view.findViewById(R.id.pvQuestion);
        this.lvQuestion = (ListView)view.findViewById(R.id.lvQuestion);
        return view;
    }

    /**
     * Factory hook so subclasses can supply a different adapter type; it is called once per
     * onActivityCreated.
     */
    public QuestionListAdapter createQuestionListAdapter(Activity activity) {
        return new QuestionListAdapter(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built and attached before selectModel(0), because the first fetch writes
        // its results into it. It takes the item listener held at this moment, so a listener set
        // later reaches onItemClick but not the adapter.
        this.questionListAdapter = createQuestionListAdapter(getActivity());
        this.questionListAdapter.setOnItemListener(this.onItemListener);
        this.lvQuestion.setAdapter(this.questionListAdapter);
        this.commonModel = new CommonModel(getActivity());
        this.modelInfoList = createModelInfo();
        // Starts from the device's default locale; selectModel then passes this code to the first
        // model.
        this.languageCode = LocaleController.toLanguageCode(new LocaleController(getContext()).getDefault());
        initialize();
        selectModel(0);
    }

    /**
     * Builds the four default lists in the order the arrows cycle through them; subclasses
     * override this to show other lists.
     */
    protected ModelInfo[] createModelInfo() {
        return new ModelInfo[]{
                new ModelInfo(getString(R.string.lately), new LatelyQuestionListModel(0)),
                new ModelInfo(getString(R.string.popularity), new PopularityQuestionListModel(0)),
                new ModelInfo(getString(R.string.best_questions), new BestQuestionListModel(0)),
                new ModelInfo(getString(R.string.my_questions), new MyQuestionListModel(0))
        };
    }

    /**
     * onActivityCreated assigns createModelInfo's result to this same field, so a list set before
     * that call is replaced.
     */
    public void setModelInfoList(ModelInfo[] modelInfoList) {
        this.modelInfoList = modelInfoList;
    }

    private int modelIndex = 0;

    /**
     * Steps back with wrap-around: with four entries, index 0 becomes -1 and is reset to 3.
     */
    protected void prevModel() {
        if(--modelIndex < 0) {
            modelIndex = modelInfoList.length -1;
        }
        selectModel(modelIndex);
    }

    protected void nextModel() {
        // Steps forward with wrap-around: with four entries, index 3 gives (3 + 1) % 4 = 0.
        modelIndex = (modelIndex + 1) % modelInfoList.length;
        selectModel(modelIndex);
    }

    /**
     * Makes an entry current and refetches its list from the start. The model objects live in
     * modelInfoList, so returning to an entry reuses its earlier model.
     */
    protected void selectModel(int index) {
        this.modelIndex = index;
        currentModelInfo = modelInfoList[index];
        questionListModel = currentModelInfo.model;
        // The model is given the current language before accept, so a language chosen while
        // another list was shown also applies here.
        questionListModel.setLanguage(languageCode);
        tvTitle.setText(currentModelInfo.title);
        // Replaces the scroll listener with a fresh instance for the newly shown list.
        registrationScrollListener();
        updateLanguage();
        this.accept();
    }

    public void setOnItemListener(OnItemListener listener) {
        this.onItemListener = listener;
    }

    private void initialize() {
        // selectModel registers a listener again right after this, replacing this instance.
        registrationScrollListener();
        lvQuestion.setOnItemClickListener(this);
        tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LanguageActivity.class);
                // The chosen code comes back through resultLauncher's callback.
                resultLauncher.launch(intent);
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextModel();
            }
        });

        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevModel();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's data from the adapter and forwards it only when a listener has been set.
        QuestionData questionData = this.questionListAdapter.getItem(position);
        if(this.onItemListener != null) {
            this.onItemListener.onClick(questionData);
        }
    }

    public void setLanguage(String languageCode) {
        // Only a different code triggers work, so picking the current language again causes no
        // refetch. Otherwise the label is updated, the model is switched and the list is reloaded
        // from its first page.
        if(!this.languageCode.equals(languageCode)) {
            this.languageCode = languageCode;
            updateLanguage();
            questionListModel.setLanguage(languageCode);
            this.accept();
        }
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Fetches the current model's first page. The result replaces everything in the adapter, and
     * the spinner is hidden after the rows are in.
     */
    private void accept() {
        pvQuestion.showProgress();
        questionListModel.accept(getActivity(), new BaseBoardModel.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(ArrayList<?> result) {
                questionListAdapter.clear();
                questionListAdapter.addAll(result.toArray(new QuestionData[result.size()]));
                pvQuestion.hideProgress();
            }
        });
    }

    private void updateLanguage() {
        // A null code is replaced by the device default before it is turned into a Locale for the
        // label.
        if (languageCode == null) {
            languageCode = LocaleController.toLanguageCode(new LocaleController(getContext()).getDefault());
        }
        Locale locale = LocaleController.toLocale(languageCode);
        tvLanguage.setText(locale.getDisplayName());
    }

    public void load() {
        // Skipped while the spinner is visible, so a reload does not start while a fetch it stands
        // for is still running.
        if(!pvQuestion.isShownProgress()) {
            pvQuestion.showProgress();
            // Unlike accept, this goes through the model's load call; its result likewise replaces
            // the adapter's rows, but the spinner is hidden first.
            questionListModel.load(getActivity(), new BaseBoardModel.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(ArrayList<?> result) {
                    pvQuestion.hideProgress();
                    questionListAdapter.clear();
                    questionListAdapter.addAll(result.toArray(new QuestionData[result.size()]));
                }
            });
        }
    }

    private void registrationScrollListener() {
        // The scroll listener asks for more rows through next and is told whether more remain.
        lvQuestion.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                return next();
            }
        });
    }
    /**
     * Appends the model's next page when it reports one; unlike accept and load, earlier rows
     * stay. The return value is hasNext read again after the request is made, and the scroll
     * listener uses it to decide whether to keep asking.
     */
    private boolean next() {
        if (questionListModel.hasNext()) {
            questionListModel.nextLoad(getActivity(), new BaseBoardModel.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(ArrayList<?> result) {
                    // The untyped result is cast to QuestionData items as it is iterated.
                    for (QuestionData item : (ArrayList<QuestionData>)result) {
                        questionListAdapter.add(item);
                    }
                }
            });
        }
        return questionListModel.hasNext();
    }

    /**
     * Pairs a list's display title with the model that fetches it; the arrows, the title and every
     * fetch go through these pairs.
     */
    public static class ModelInfo {
        public String title;
        public BaseQuestionListModel model;
        public ModelInfo(final String title, final BaseQuestionListModel model) {
            this.title = title;
            this.model = model;
        }
    }
}
