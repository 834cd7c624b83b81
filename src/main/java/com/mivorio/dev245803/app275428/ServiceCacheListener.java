/*
 * Adapts CacheListener callbacks to AudioCacheService. Each status change goes straight to
 * broadcastStatusChange with the same URI and status, and no state is kept.
 */
package com.mivorio.dev245803.app275428;

/**
 * Reports the service's own store's status changes as STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String audioUri, DownloadStatus status) {
        service.broadcastStatusChange(audioUri, status);
    }
}
