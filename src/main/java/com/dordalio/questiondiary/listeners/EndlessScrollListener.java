package com.dordalio.questiondiary.listeners;

import android.widget.AbsListView;

/**
 * Calls onLoadMore once for each further page when the list is scrolled near its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    /** 끝에서 이만큼 남았을 때 다음 페이지 요청 */
    private static final int VISIBLE_THRESHOLD = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /** 요청한 페이지가 목록에 들어올 때까지 true */
    private boolean loading = true;
    /** onLoadMore가 false를 돌려주면 더 부르지 않음 */
    private boolean hasMore = true;

    /**
     * @return false when no more pages may come
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrunk list (cleared adapter) starts the paging over.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = totalItemCount == 0;
            hasMore = true;
        }
        // The page asked for has arrived once the list grows.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        if (hasMore && !loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            hasMore = onLoadMore(++currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
