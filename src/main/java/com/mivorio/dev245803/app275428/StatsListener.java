/*
 * Callback through which StreamStatsTask hands its parsed StreamInfo back on the main thread.
 */
package com.mivorio.dev245803.app275428;

/**
 * Receives a stream's server stats, or StreamInfo.empty() when there are none.
 */
public interface StatsListener {
    void onStatsReceived(StreamInfo streamInfo);
}
