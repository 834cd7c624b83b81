/*
 * A Binder that holds its target only through a WeakReference. getTarget returns null once the
 * object has been garbage collected.
 */
package com.mivorio.dev245803.app275428;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {
    private WeakReference reference;
    private String tag = "LocalBinder";

    public WeakBinder( final Object view ) {
        this.reference = new WeakReference( view );
    }

    public final Object getTarget() {
        return this.reference.get();
    }

}
