package com.tormelin.bookread.text.readfile;

/**
 * Implemented by objects that need to be able to react to touch events.
 */
public interface TouchHandler {

	/**
	 * A touch event. The finger is moved, put down or lifted up, at
	 * canvas (x, y) coordinates.
	 * 
	 * @param x
	 * @param y
	 * @param type
	 * @return true if touch at this point has been handled, false otherwise.
	 */
	boolean onTouch(float x, float y, int type);

}
