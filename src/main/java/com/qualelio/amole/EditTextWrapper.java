/*
 * Builds, shows, hides and removes one EditText inside a RelativeLayout, keeping that view for the
 * field's lifetime. createEditText must run first on the main thread, since every other method
 * dereferences the EditText it creates. Text and visibility changes act on the view directly; only
 * the editor-action callback flows back out, to the listener with the message's tag.
 */
package com.qualelio.amole;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One text field of the game, placed in the game's layout over the GL view as its EditTextMessage says. The
 * editor action of the return key is handed to the listener with the field's tag.
 */
public class EditTextWrapper {
	public interface EditTextActionListener {
		void onEditorAction(int editorTag);
	}

	private Context context;
	private RelativeLayout layout;
	private EditTextMessage message;
	private EditTextActionListener listener;
	private EditText editText;

	public EditTextWrapper(Context context, RelativeLayout layout, EditTextMessage message, EditTextActionListener listener) {
		this.context = context;
		this.layout = layout;
		this.message = message;
		this.listener = listener;
	}

	public void createEditText() {
		editText = new EditText(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(message.width, message.height);
		params.leftMargin = message.x;
		params.topMargin = message.y;
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, message.fontSize);
		// A maxLength of 0 or below installs no filter; when set, this replaces the EditText's
		// whole filter array.
		if (message.maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(message.maxLength) });
		}
		editText.setInputType(message.inputMode | message.inputFlag);
		editText.setImeOptions(message.returnType);
		editText.setHint(message.hint);
		editText.setText(message.text);
		if (message.isTransparentBackground) {
			editText.setBackgroundColor(Color.TRANSPARENT);
		}
		// A colour name with no matching resource yields 0, and then the colour call is skipped
		// rather than resolving id 0.
		int hintColor = SystemInfo.getColorId(message.hintColorId);
		if (hintColor != 0) {
			editText.setHintTextColor(context.getResources().getColor(hintColor));
		}
		int textColor = SystemInfo.getColorId(message.textColorId);
		if (textColor != 0) {
			editText.setTextColor(context.getResources().getColor(textColor));
		}
		// Fires for the return key's configured action and hands back the tag captured from the
		// message.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				listener.onEditorAction(message.tag);
				// Returning false leaves the action unconsumed, so the platform's default
				// handling, such as closing the keyboard on done, still runs.
				return false;
			}
		});
		layout.addView(editText, params);
	}

	public void removeEditText() {
		layout.removeView(editText);
	}

	public String getEditTextContent() {
		return editText.getText().toString();
	}

	public void setEditTextContent(String text) {
		editText.setText(text);
	}

	public void clearEditText() {
		editText.setText("");
	}

	public void showEditText(boolean needFocus, String text) {
		// A null text keeps what the field holds, while an empty string clears it.
		if (text != null) {
			editText.setText(text);
		}
		editText.setVisibility(View.VISIBLE);
		// Focus is requested before showSoftInput because the input method attaches to the focused
		// view.
		if (needFocus) {
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void hideEditText() {
		// GONE rather than INVISIBLE, so the field also gives up its space in the layout.
		editText.setVisibility(View.GONE);
	}

	/** Called from the game's thread as well: it only asks the input method to close. */
	public void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
