/*
 * ListView whose position 0 is a TextView header of height 0 that touch handling stretches while
 * the user drags down at the top. Releasing past the refresh height sets the refreshing state,
 * holds the header at that height and calls onRefresh; the owner must call stopRefresh to collapse
 * it. Each release also calls onLoadMore when loading is on and the last row shows.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部的ListView. 头部是列表的第0行, 平时高度为0, 下拉时展开,
 * 松手时超过刷新高度即回调 onRefresh, 直到 stopRefresh 收起.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag is divided by this, so the header moves slower than the finger: a 150 px drag adds 83
     * px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private TextView headerView;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean refreshing;
    /**
     * -1 marks no gesture in progress; every action other than down and move resets it.
     */
    private float lastY = -1;
    private String refreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // Height 0 hides the header while keeping it as row 0, which the top-of-list check relies
        // on.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // The header shifts adapter positions by one: with two data rows getAdapter().getCount()
        // is 3 and position 0 is this header.
        addHeaderView(headerView);
    }

    private int getRefreshHeight() {
        // 60 dp in pixels, e.g. 90 at density 1.5; both the release threshold and the height held
        // while refreshing.
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
        // Negative heights clamp to 0, so pushing up past closed leaves the header hidden.
        lp.height = Math.max(height, 0);
        headerView.setLayoutParams(lp);
        // Text follows the new height: refreshing wins, then above the threshold asks to release,
        // else the pull text with the last update time.
        headerView.setText(refreshing ? "正在刷新..." : lp.height > getRefreshHeight()
                ? "松开刷新数据" : "下拉刷新\n最后更新: " + refreshTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only resizes when the list is at the top and the header is already open or the
                // finger moves down; returning true consumes the move so the list doesn't scroll
                // too.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerView.getLayoutParams().height > 0 || deltaY > 0)) {
                    // A negative deltaY shrinks an open header, letting the user push it back.
                    setHeaderHeight(headerView.getLayoutParams().height + (int) (deltaY / OFFSET_RADIO));
                    return true;
                }
                break;
            // Up, cancel and every other action end the gesture.
            default:
                lastY = -1;
                // E.g. moves of 140 and 150 px add 77 and 83, a 160 px header, past the 60 px
                // threshold at density 1, so this release starts a refresh.
                if (pullRefreshEnable && !refreshing && headerView.getLayoutParams().height > getRefreshHeight()) {
                    refreshing = true;
                    // Snaps to exactly the refresh height before notifying, so the refreshing text
                    // shows while the listener works.
                    setHeaderHeight(getRefreshHeight());
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    // A short pull springs back to 0; during a refresh the header is left as is.
                    setHeaderHeight(0);
                }
                // Checked on every release, so one gesture can fire both onRefresh and onLoadMore.
                if (pullLoadEnable && listener != null && getLastVisiblePosition() == getCount() - 1) {
                    listener.onLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        // Clearing refreshing first lets setHeaderHeight pick the pull text while collapsing to 0.
        refreshing = false;
        setHeaderHeight(0);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        // Reapplies the current height only to redraw the text with the new time.
        setHeaderHeight(headerView.getLayoutParams().height);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }
}
