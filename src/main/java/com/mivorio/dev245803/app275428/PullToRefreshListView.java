/*
 * A list with pull-to-refresh. The constructor measures a header row once and hides it by giving
 * its holder a top padding of minus its height; dispatchTouchEvent then slides the header down by
 * half the finger's travel. The int state goes from PULL to RELEASE once the header is pulled past
 * its full height and back to PULL when it is pushed up again. Lifting the finger in RELEASE moves
 * to REFRESHING and calls the listener, and onRefreshComplete returns to PULL and hides the
 * header. While REFRESHING, touches pass to the list unchanged.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * A frame holding a RefreshableListView whose first row is a PullToRefreshHeader, hidden above
 * the list's top. Dragging down from the top of the list pulls the header into view; released
 * past its height, it refreshes.
 */
public final class PullToRefreshListView extends FrameLayout {
    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;

    private final RefreshableListView listView;
    private final PullToRefreshHeader header;
    private final LinearLayout headerFrame;
    private final int headerHeight;
    private RefreshListener refreshListener;
    private View emptyView;
    private int state = PULL;
    /**
     * Holds the Y of the down event when the touch started with the first row visible, else -1,
     * which turns off pulling until the next down.
     */
    private float downY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullToRefreshHeader(context, 1, context.getString(R.string.pull_to_refresh_release_label),
                context.getString(R.string.pull_to_refresh_pull_label),
                context.getString(R.string.pull_to_refresh_refreshing_label));
        header.showPullState();
        // Measured with no bounds so that headerHeight is its natural height, known before layout
        // and used for every offset.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        listView = new RefreshableListView(this, context, null);
        listView.setId(android.R.id.list);
        // The header sits in a LinearLayout, whose negative top padding hides it (a FrameLayout's
        // own padding stops at zero).
        headerFrame = new LinearLayout(context);
        headerFrame.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.addHeaderView(headerFrame, null, false);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setHeaderOffset(0);
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setEmptyView(View view) {
        if (emptyView != null) {
            removeView(emptyView);
        }
        emptyView = view;
        if (view != null && view.getParent() == null) {
            addView(view);
        }
        listView.setEmptyViewBase(view);
    }

    /** Shows the header as refreshing. */
    public void setRefreshing() {
        state = REFRESHING;
        header.showRefreshingState();
        setHeaderOffset(headerHeight);
    }

    /** The refresh is done: the header hides again. */
    public void onRefreshComplete() {
        state = PULL;
        header.showPullState();
        setHeaderOffset(0);
    }

    /** Shows offset pixels of the header, from 0 (hidden) up. */
    private void setHeaderOffset(int offset) {
        // The top padding runs from -headerHeight, which hides the header, through 0, which shows
        // all of it, and beyond; with a 60-pixel header an offset of 90 leaves 30 pixels of space
        // above it.
        headerFrame.setPadding(0, offset - headerHeight, 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (state != REFRESHING) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = listView.getFirstVisiblePosition() == 0 ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0) {
                    // Halving the drag moves the header at half the finger's speed: a 200-pixel
                    // drag on a 60-pixel header shows 100 pixels and passes the release mark.
                    // Upward drags clamp to 0.
                    int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
                    setHeaderOffset(pulled);
                    if (pulled > headerHeight && state == PULL) {
                        state = RELEASE;
                        header.showReleaseState();
                    } else if (pulled <= headerHeight && state == RELEASE) {
                        state = PULL;
                        header.showReleaseToPullState();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                // A cancel counts like a lift: in RELEASE it starts the refresh, and otherwise the
                // header snaps back out of sight.
                if (state == RELEASE) {
                    setRefreshing();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else {
                    setHeaderOffset(0);
                }
                break;
            default:
                break;
            }
        }
        // Events always go on to the list as well, so it still scrolls during a pull.
        return super.dispatchTouchEvent(event);
    }
}
