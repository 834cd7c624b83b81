/*
 * Lets the frame hand the list the view it shows when empty.
 */
package com.mivorio.dev245803.app275428;

import android.view.View;

/**
 * A list whose empty view is managed by the frame around it.
 */
interface EmptyViewHost {
    void setEmptyViewBase(View emptyView);
}
