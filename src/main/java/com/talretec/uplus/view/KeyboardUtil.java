/*
 * Drives a number-pad KeyboardView for one EditText. The constructor loads the keypad layout and
 * registers this object as the key listener. onKey then edits the field's text at its cursor, and
 * the done key hides the pad and passes the edited field to the optional dismiss listener. Show
 * and dismiss only toggle visibility, so one instance can be shown and hidden repeatedly.
 */
package com.talretec.uplus.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.talretec.uplus.R;

/**
 * 数字键盘：把 KeyboardView 的按键输入到 EditText，按“完成”收起
 */
public class KeyboardUtil implements KeyboardView.OnKeyboardActionListener {

	/** 键盘收起时回调 */
	public interface KeyBoardDismissLister {
		void onDismiss(View v);
	}

	private KeyboardView keyboardView;
	private EditText ed;
	private KeyBoardDismissLister dismissLister;

	public KeyboardUtil(Activity act, KeyboardView _keyboardView, EditText _ed) {
		this.keyboardView = _keyboardView;
		this.ed = _ed;
		// The pad layout is set once here; every key press then arrives in onKey because of the
		// listener registered below.
		keyboardView.setKeyboard(new Keyboard(act, R.xml.sfotinput_numbers));
		keyboardView.setEnabled(true);
		keyboardView.setOnKeyboardActionListener(this);
	}

	public void setOnKeyBoardDismissLister(KeyBoardDismissLister lister) {
		dismissLister = lister;
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the pad gives its space back to the layout; the listener runs
	 * after the pad is hidden.
	 */
	public void dismissKeyboard() {
		keyboardView.setVisibility(View.GONE);
		if (dismissLister != null) {
			dismissLister.onDismiss(ed);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		Editable editable = ed.getText();
		int start = ed.getSelectionStart();
		// The done key only dismisses and changes no text.
		if (primaryCode == Keyboard.KEYCODE_DONE) {
			dismissKeyboard();
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Removes the one character before the cursor; with the cursor at position 0 there is
			// nothing to delete.
			if (editable != null && start > 0) {
				editable.delete(start - 1, start);
			}
		} else {
			// The key code is inserted as a single character at the cursor; a negative selection
			// start, meaning no cursor, is clamped so the text goes to the front.
			editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
		}
	}

	@Override
	public void onPress(int primaryCode) {
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
