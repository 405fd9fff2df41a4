/*
 * Keeps a growing paged list: load restarts from page 0 and nextLoad fetches the following page,
 * both through the abstract load(context, page, listener) that a subclass implements. Each
 * arriving page is appended to dataList, and a copy of just that page goes to the caller's
 * listener. Subclasses report the page count through setTotalPage, which bounds hasNext.
 */
package com.dordalio.questiondiary.models;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public abstract class BaseBoardModel<T>{
    private int totalPage = 0;
    private int nowPage = 0;
    // Counts the clears, so a page requested before the last one is dropped when it arrives.
    private int clearCount = 0;
    protected ArrayList<T> dataList = null;

    public void load(Context context, final OnLoadCompleteListener onLoadCompleteListener){
        clear();
        // Captured after clear(), so this request's own reply still matches clearCount.
        final int count = clearCount;
        load(context, nowPage, new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(ArrayList<?> list) {
                if(count != clearCount) return;
                addAll(list);
                onLoadCompleteListener.onLoadComplete((ArrayList) list.clone());
            }
        });
    }

    public void nextLoad(Context context, final OnLoadCompleteListener onLoadCompleteListener){
        if(hasNext()){
            final int count = clearCount;
            // nowPage is advanced before the request is sent, whatever the reply turns out to be.
            load(context, ++nowPage, new OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(ArrayList<?> list) {
                    if(count != clearCount) return;
                    addAll(list);
                    onLoadCompleteListener.onLoadComplete((ArrayList) list.clone());
                }
            });
        }
    }

    protected abstract void load(Context context, int page, OnLoadCompleteListener onLoadCompleteListener);

    public void addAll(ArrayList<?> list){
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        for (Object t : list) {
            dataList.add((T) t);
        }
    }

    public void add(Object t){
        if(dataList == null){
            dataList = new ArrayList<>();
        }
        dataList.add((T) t);
    }

    public void clear() {
        nowPage = 0;
        dataList = null;
        clearCount++;
    }

    public void accept(Context context, OnLoadCompleteListener onLoadCompleteListener){
        if(dataList == null){
            load(context, onLoadCompleteListener);
        }else{
            // Hands over dataList itself, not a copy, and does not reload while dataList is
            // non-null.
            onLoadCompleteListener.onLoadComplete(dataList);
        }
    }

    protected void setTotalPage(int totalPage) {
        Log.i("##", "mbs_total_page : " + totalPage);
        this.totalPage = totalPage;
    }

    public boolean hasNext() {
        // Pages are numbered from 0: with totalPage 3, nowPage 0 and 1 give true and nowPage 2
        // gives false.
        return nowPage + 1 < totalPage;
    }

    public interface OnLoadCompleteListener{
        public void onLoadComplete(ArrayList<?> dataList);
    }
}
