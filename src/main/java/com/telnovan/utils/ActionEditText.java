/*
 * An EditText that clears one IME flag after the framework fills in the editor attributes, so the
 * soft keyboard can offer its action key.
 */
package com.telnovan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class ActionEditText extends EditText {
	 
	public ActionEditText(Context context) {
		super(context);
	}

	public ActionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		final InputConnection connection = super.onCreateInputConnection(outAttrs);
		// Super may set IME_FLAG_NO_ENTER_ACTION, for example on multi-line fields; clearing that
		// bit lets the keyboard show the editor action instead of a plain Enter.
		int imeOptions = outAttrs.imeOptions&~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		outAttrs.imeOptions = imeOptions;
		return connection;
	}


}
