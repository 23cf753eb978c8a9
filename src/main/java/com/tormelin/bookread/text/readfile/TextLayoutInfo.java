/*
 * Holds where one piece of text sits in the layout: its line index, the start and end of its
 * range, size, position and visibility. It is a plain holder with no checks, so setRange, setSize
 * and setPosition store whatever values they receive.
 */
package com.tormelin.bookread.text.readfile;

public class TextLayoutInfo {

	private int lineIndex;

	private int start;

	private int end;

	private int width;
	
	private int height;
	
	private int y;
	
	private int x;
	
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getX(){
		return x;
	}
	
	public int getY(){
		return y;
	}
	
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	public void setPosition(int x,int y){
		this.x = x;
		this.y = y;
	}
	/**
	 * False until setVisible is called.
	 */
	private boolean visible;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
