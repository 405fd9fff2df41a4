/*
 * Layout that can swap its own content for a centred circular spinner. showProgress and
 * hideProgress set a flag and flip the visibility of every child. The spinner itself is created
 * lazily on the first draw and re-sized on every draw after that. A flag set before that first
 * draw still decides whether the spinner starts hidden when it is added.
 */
package com.dordalio.questiondiary.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dordalio.questiondiary.R;

public class ProgressViewGroup extends RelativeLayout {

    /**
     * 진행상황 Progress 표시 여부
     */
    private boolean bShownProgress = false;

    /**
     * 진행상황 Progress (Circle)
     */
    private ProgressBar progressBar = null;

    /**
     * Upper bound in pixels for the spinner's width and height.
     */
    private int progressBarMaxSize = 150;

    public ProgressViewGroup(Context context) {
        super(context);
    }

    public ProgressViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (progressBar == null) {
            // The spinner is styled through AppTheme, wrapped around the view's own context.
            progressBar = new ProgressBar(new ContextThemeWrapper(getContext(), R.style.AppTheme));
            if (!bShownProgress) {
                // default 가 VISIBLE 이라 조건으로 걸어준다.
                progressBar.setVisibility(GONE);
            }

            addView(progressBar);
        }

        // Example: a 100 by 400 canvas gives a spinner of 100 by 150.
        int w = Math.min(progressBarMaxSize, canvas.getWidth());
        int h = Math.min(progressBarMaxSize, canvas.getHeight());
        LayoutParams param = new LayoutParams(w, h);
        param.addRule(CENTER_IN_PARENT);
        progressBar.setLayoutParams(param);
    }

    /**
     * 프로그레스 보여주도록 설정
     */
    public void showProgress() {
        setShownProgress(true);
        // Forces a redraw so that dispatchDraw runs. On the first call this also creates and adds
        // the spinner.
        invalidate();
    }

    /**
     * 프로그레스 안보이게 설정
     */
    public void hideProgress() {
        setShownProgress(false);
        invalidate();
    }

    /**
     * 프로그레스 보여지는 여부
     */
    public boolean isShownProgress() {
        return bShownProgress;
    }

    /**
     * 자식객체들 안보이도록 한다.
     */
    public void setShownProgress(boolean show) {
        bShownProgress = show;

        // Once added, the spinner is itself a child, so this loop hides it too when showing. The
        // check below must run after the loop to turn it back on.
        for (int i = getChildCount() - 1; i > -1; --i) {
            getChildAt(i).setVisibility(bShownProgress ? INVISIBLE : VISIBLE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(bShownProgress ? VISIBLE : INVISIBLE);
        }
    }
}
