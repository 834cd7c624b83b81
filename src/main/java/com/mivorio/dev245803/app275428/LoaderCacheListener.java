/*
 * Forwards every status change, with its audio URI, unchanged to the receiver's service; it keeps
 * no state besides the receiver.
 */
package com.mivorio.dev245803.app275428;

/**
 * Reports a loaded store's status changes as STATUS_CHANGE broadcasts of the service that loaded it.
 */
final class LoaderCacheListener implements CacheListener {
    private final AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String audioUri, DownloadStatus status) {
        receiver.service.broadcastStatusChange(audioUri, status);
    }
}
