/*
 * Maps each store to a fixed integer code; detect returns the constant whose code is 0, which here
 * is GOOGLE_PLAY.
 */
package com.mivorio.dev245803.app275428;

public enum AppStore {
	GOOGLE_PLAY(0),
	AMAZON_APP_STORE(1);
	
	private final int code;
	private AppStore(int code) {
		this.code = code;
	}
	
	public static AppStore detect() {
		return (GOOGLE_PLAY.code == 0) ? GOOGLE_PLAY :
				(AMAZON_APP_STORE.code == 0) ? AMAZON_APP_STORE :
					/* default */ GOOGLE_PLAY;
	}
}
