/*
 * Callback for setting the alpha of a dimming overlay on a host window.
 */
package com.tormelin.commonlib.common;

public interface OverlayAlphaListener {

	void setOverlayAlpha(int alpha);
}
