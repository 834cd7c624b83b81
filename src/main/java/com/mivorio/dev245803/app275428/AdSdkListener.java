package com.mivorio.dev245803.app275428;

/**
 * Stand-in: the ad SDK's callback type, which an ad adapter is handed when it adds its view. The
 * app has no ad SDK, so it declares nothing.
 */
public interface AdSdkListener {
}
