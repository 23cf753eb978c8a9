/*
 * Watches insertions into an editable field and marks one as a paste when its text equals the
 * current clipboard text, recording the offset where the inserted text ends. The inserted text is
 * never changed, because every path returns the source or null, and an InputFilter treats both as
 * accepting the insertion. pasted and skipNext are cleared only through the setters. While pasted
 * is set, pasteEnd is updated only when the clipboard is empty.
 */
package com.tormelin.commonlib.smiley;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;

public class ClipboardPasteFilter implements InputFilter {

	private ClipboardManager clipboard;
	
	private boolean pasted = false;
	
	private boolean skipNext = false;
	
	//粘贴结束的位置
	private int pasteEnd;
	
	public ClipboardPasteFilter(Context context) {
		clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			CharSequence clipText = clipboard.getText();
			if(clipText == null || pasted) {
				if(clipText == null) {
					pasteEnd = dstart + source.length();
				}
				return source;
			}
			if(skipNext) {
				skipNext = false;
				return source;
			}
			String clipString = clipText.toString();
			// A whole insertion equal to the clipboard counts as a paste: with clipboard "abc"
			// inserted at offset 5, pasteEnd becomes 8.
			if(source.toString().equals(clipString)) {
				//粘贴
				pasted = true;
				pasteEnd = dstart + clipString.length();
				return source;
			}
			pasteEnd = dstart + source.length();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setPasted(boolean pasted) {
		this.pasted = pasted;
	}

	public void setPasteEnd(int pasteEnd) {
		this.pasteEnd = pasteEnd;
	}

	public boolean isPasted() {
		return pasted;
	}

	public int getPasteEnd() {
		return pasteEnd;
	}

	public void setSkipNext(boolean skipNext) {
		this.skipNext = skipNext;
	}

	public boolean isSkipNext() {
		return skipNext;
	}

}
