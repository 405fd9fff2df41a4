/*
 * Pages through the user's diary list, keeping every fetched DiaryListData in dataList while
 * passing each new page on to the caller. select restarts at page 0, selectNext asks for the next
 * page, and parse updates totalPage from each response for hasNext. The remaining methods read,
 * copy or patch the accumulated list in place.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.dordalio.questiondiary.models.datas.DiaryListData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiaryModel extends HttpModel{


    public static final String NAME = "DiaryModel";

    public DiaryModel() {
        super();
    }

    @Override
    public String getName() {
        return NAME;
    }

    public void select(Context context, final OnHTTPListener<DiaryListData[]> onHTTPListener){
        reset();
        post(context, onHTTPListener);
    }

    public void checkSelect(Context context, final OnHTTPListener<DiaryListData[]> onHTTPListener){
        // An empty cache triggers a fresh fetch; otherwise the cached entries are delivered as an
        // array without a request.
        if(dataList.size() == 0){
            select(context, onHTTPListener);
        }else{
            onHTTPListener.onSuccess(dataList.toArray(new DiaryListData[dataList.size()]));
        }
    }

    public void clear(){
        // Empties the list in place, unlike reset, which also returns page to 0 and swaps in a new
        // list.
        if(dataList != null) {
            dataList.clear();
        }
    }

    public int size() {
        return dataList != null ? dataList.size() : 0;
    }

    public void selectNext(Context context, final OnHTTPListener<DiaryListData[]> onHTTPListener){
        // The page is advanced before sending, so the request asks for the page after the last one
        // requested.
        ++page;
        post(context, onHTTPListener);
    }

    private int totalPage = 0;
    private int page = 0;
    private ArrayList<DiaryListData> dataList = new ArrayList<>();

    public void post(Context context, final OnHTTPListener<DiaryListData[]> onHTTPListener){
        RequestParams params = new RequestParams();
        params.put("page", page);

        post(context, HTTPConfig.DOMAIN + HTTPConfig.SELECT_DIARY, params, new OnHTTPListener<DiaryListData[]>() {
            @Override
            public void onSuccess(DiaryListData[] data) {
                // A null page, such as from a parse error, reaches neither dataList nor the
                // caller's onSuccess.
                if(data != null){
                    for (DiaryListData datum : data) {
                        dataList.add(datum);
                    }
                    if(onHTTPListener != null) {
                        onHTTPListener.onSuccess(data);
                    }
                }
            }

            @Override
            public void onNetworkFailure() {
                if(onHTTPListener != null) {
                    onHTTPListener.onNetworkFailure();
                }
            }
        });
    }

    public boolean hasNext() {
        // totalPage is 0 until a response has been parsed, so this is false before the first
        // fetch.
        return page < totalPage;
    }

    public void reset() {
        page = 0;
        dataList = new ArrayList<DiaryListData>();
    }

    public ArrayList<DiaryListData> getDataList(){
        return (ArrayList<DiaryListData>) dataList.clone();
    }

    @Override
    public Object parse(Object data) {
        JSONObject object = (JSONObject) data;
        DiaryListData[] datas = null;
        Gson gson = new Gson();
        try {
            totalPage = object.getInt("totalPage");
            // If reading fails, null is returned; totalPage changes only when its own field was
            // read.
            datas = gson.fromJson(object.getString("list"), DiaryListData[].class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return datas;
    }

    public void updateData(DiaryListData data) {
        for(int i=0; i<dataList.size(); ++i){
            // Only the first entry with the same idx is replaced; with no match nothing changes.
            if(dataList.get(i).idx == data.idx){
                dataList.set(i, data);
                break;
            }
        }
    }

    public DiaryListData findDiaryListDataByIdx(long diaryIdx) {
        for (DiaryListData datum : dataList) {
            if(datum.idx == diaryIdx){
                return datum;
            }
        }
        return null;
    }
}
