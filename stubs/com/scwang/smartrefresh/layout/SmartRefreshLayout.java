package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh, not served by a registry): a
 * vertical layout that puts the header and footer of the default creators around its content,
 * opens the header on a pull down at the content's top (refresh) and the footer on a pull up at
 * its end (load more), and closes them when told the work is done.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader refreshHeader;
    private View content;
    private View header;
    private View footer;
    private int[] primaryColorIds = new int[0];

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private OnMultiPurposeListener multiPurposeListener;
    private boolean enableLoadMore = true;

    private final int touchSlop;
    private final int spinnerHeight;
    private float downY;
    /** 1 while the header is pulled, -1 while the footer is pulled, 0 otherwise. */
    private int dragging;
    private int offset;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinnerHeight = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (headerCreator != null) {
            refreshHeader = headerCreator.createRefreshHeader(getContext(), this);
            header = refreshHeader.getView();
            header.setVisibility(GONE);
            if (primaryColorIds.length > 0) {
                header.setBackgroundColor(ContextCompat.getColor(getContext(), primaryColorIds[0]));
            }
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
        if (footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this).getView();
            footer.setVisibility(GONE);
            addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    /**
     * The colours are only kept here: the first one becomes the header's background when inflation
     * ends, so a later call changes nothing and the footer gets none, while the library passes all
     * colours to the header and footer whenever this is called.
     */
    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorIds) {
        this.primaryColorIds = primaryColorIds;
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /**
     * After the delay the header shuts at once, with one last onHeaderMoving at offset 0, unlike
     * the library, which animates it closed.
     */
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (header != null) {
                    show(header, 0, false);
                }
            }
        }, delayed);
        return this;
    }

    /**
     * The footer shuts at once with no animation, where the library animates it closed.
     */
    public RefreshLayout finishLoadMore() {
        if (footer != null) {
            show(footer, 0, false);
        }
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0 && content != null && closed(header) && closed(footer)) {
                    // A pull only starts when the matching listener is set, unlike the library,
                    // which lets the header or footer be pulled without one.
                    if (dy > touchSlop && header != null && refreshListener != null && !content.canScrollVertically(-1)) {
                        dragging = 1;
                    } else if (dy < -touchSlop && footer != null && enableLoadMore && loadMoreListener != null
                            && !content.canScrollVertically(1)) {
                        dragging = -1;
                    }
                    if (dragging != 0) {
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging != 0) {
                    show(dragging > 0 ? header : footer, (int) Math.min(Math.abs(dy) / 2, 2 * spinnerHeight), true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    View spinner = dragging > 0 ? header : footer;
                    boolean start = offset >= spinnerHeight && event.getActionMasked() == MotionEvent.ACTION_UP;
                    show(spinner, start ? spinnerHeight : 0, false);
                    if (start && dragging > 0) {
                        refreshListener.onRefresh(this);
                    } else if (start) {
                        loadMoreListener.onLoadMore(this);
                    }
                    dragging = 0;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private static boolean closed(View spinner) {
        return spinner == null || spinner.getVisibility() == GONE;
    }

    /** Opens the header or footer to the given height, or closes it at 0. */
    private void show(View spinner, int height, boolean isDragging) {
        offset = height;
        spinner.getLayoutParams().height = height;
        spinner.setVisibility(height > 0 ? VISIBLE : GONE);
        spinner.requestLayout();
        if (spinner == header && multiPurposeListener != null) {
            multiPurposeListener.onHeaderMoving(refreshHeader, isDragging, height / (float) spinnerHeight, height,
                    spinnerHeight, spinnerHeight);
        }
    }
}
