/*
 * A ListView owned by PullToRefreshListView that hands setEmptyView to that wrapper.
 * setEmptyViewBase reaches ListView's own setEmptyView when the wrapper needs it.
 */
package com.mivorio.dev245803.app275428;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

final class RefreshableListView extends ListView implements EmptyViewHost {
    final PullToRefreshListView pullToRefreshView;

    public RefreshableListView(PullToRefreshListView pullRefreshFrame, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pullToRefreshView = pullRefreshFrame;
    }

    @Override
    public final void setEmptyViewBase(View currentEmptyView) {
        super.setEmptyView(currentEmptyView);
    }

    @Override
    public final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }

    @Override
    public final void setEmptyView(View emptyView) {
        // If the wrapper called this method back instead of setEmptyViewBase, the two calls would
        // recurse endlessly.
        this.pullToRefreshView.setEmptyView(emptyView);
    }
}
