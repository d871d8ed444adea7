/*
 * EditText that shows clearDrawable as its right compound drawable only while it has focus and
 * text. A touch released over the icon clears the text, and onTextChanged then hides the icon.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.talretec.uplus.R;

/**
 * 右侧带清除按钮的输入框：有焦点且有内容时显示按钮，点按钮清空内容
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.ic_delete);
		// Explicit bounds are needed because setCompoundDrawables draws drawables with the bounds
		// they already have.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 is the right drawable, which is present only while the icon is shown.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			int left = getWidth() - getTotalPaddingRight();
			// The hit area runs from the start of the total right padding, which covers the icon
			// and the drawable padding, to the inner edge of the plain right padding. Returning
			// true consumes the touch so the base class does not handle it.
			if (event.getX() >= left && event.getX() <= getWidth() - getPaddingRight()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The TextView constructor can call onTextChanged before clearDrawable is assigned; the
		// null check skips the icon update in that case.
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		// The left, top and bottom drawables set in the layout are kept.
		setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
	}
}
