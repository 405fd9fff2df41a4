/*
 * Scroll view that asks for more items when the user scrolls to the very top, and keeps the
 * visible spot steady when its content grows. Both hooks are wired to the first child on attach
 * and removed on detach. A load request sets a busy flag, so no further request fires until
 * loadComplete is called. setCanLoadMore(false) stops requests once no more data exists.
 */
package com.dordalio.questiondiary.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * 문제답글 child ScrollView
 * */
public class ReplyMoreScrollView extends ScrollView implements ViewTreeObserver.OnScrollChangedListener {

    /**
     * Content height seen at the last layout change. It starts at 0, so the first layout shifts
     * the scroll by the whole content height.
     */
    private float prevContentHeight;
    private View contentView;
    private OnLayoutChangeListener onLayoutChangeListener;
    private boolean isLoading = false;

    private OnLoadMoreListener onLoadMoreListener = null;

    private boolean isCanLoadMore = false;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public ReplyMoreScrollView(Context context) {
        super(context);
    }

    public ReplyMoreScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyMoreScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A child must exist at index 0 by attach time, or contentView is null.
        initialize();
    }

    private void initialize() {

        contentView = getChildAt(0);

        // Example: at scrollY 0, content that grows from 1000 to 1600 pixels moves scrollY to 600,
        // so the same items stay on screen.
        contentView.addOnLayoutChangeListener(onLayoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // keep the visible position when the content height changes
                setScrollY((int) (getScrollY() + (contentView.getHeight() - prevContentHeight)));
                smoothScrollBy(0,0);
                // Stored after the shift, so the next change is measured from this height.
                prevContentHeight = contentView.getHeight();
            }
        });
        getViewTreeObserver().addOnScrollChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        contentView.removeOnLayoutChangeListener(onLayoutChangeListener);
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    private void onLoadMore() {
        // The flag is set before calling the listener, so scroll events raised during the load
        // don't request again.
        isLoading = true;

        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void loadComplete() {
        isLoading = false;
    }

    public void setCanLoadMore(boolean isCan) {
        isCanLoadMore = isCan;
    }

    @Override
    public void onScrollChanged() {
        // A scrollY of 0 or less means the top edge has been reached.
        if (getScrollY() <= 0 && !isLoading && isCanLoadMore) {
            // 스크롤을 위에서 계속 끌어 올려서 더보여지는 부분에 있는 경우에만 더보여지기 처리를 할 수 있도록 한다.
            // 또한, 데이터가 끝나는 지점에서 더이상 불려오지 않도록 isCanLoadMore 값을 이용하도록 한다.
            onLoadMore();
        }
    }
}
