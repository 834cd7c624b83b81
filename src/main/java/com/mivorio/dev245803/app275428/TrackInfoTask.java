package com.mivorio.dev245803.app275428;

import android.os.AsyncTask;

/**
 * A background fetch of what can be told about a track, cancelled when its activity goes.
 */
abstract class TrackInfoTask<Params> extends AsyncTask<Params, Void, Object> {
}
