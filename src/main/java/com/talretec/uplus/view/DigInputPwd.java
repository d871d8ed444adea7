/*
 * Builds a password-entry dialog from the dig_input_pwd layout, with a title, an input field and
 * one confirm button. The constructor inflates the layout and caches its views. setShowPropertys
 * sets the title and button text, and the caller reads the typed value with getPassword, usually
 * from inside the positive listener.
 */
package com.talretec.uplus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talretec.uplus.R;

/**
 * 请输入密码对话框
 * 
 */
public class DigInputPwd extends Dialog 
{
	private Button positiveBtn = null;
	private TextView titleTV = null;
	private TextView inputET = null;
	
	public DigInputPwd(Context context)
	{
		super(context, R.style.cancel_dialog);
		
		// Caches the views that setShowPropertys, getPassword and setOnPositiveListener all
		// dereference.
		setCancelOrderDialog();
	}
	
	/**
	 * 初始化对话框
	 */
	private void setCancelOrderDialog()
	{
		final View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.dig_input_pwd, null);
		
		titleTV = (TextView) mView.findViewById(R.id.titleTV);
		// Held as a TextView, which is all that getText needs for reading what was typed.
		inputET = (TextView) mView.findViewById(R.id.passwordET);
		positiveBtn = (Button) mView.findViewById(R.id.activeBtn);
		super.setContentView(mView);
	}
	
	/**
	 * 设置dialog的属性
	 * @param titileString
	 * @param _positiveString
	 */
	public void setShowPropertys(String titileString, String _positiveString)
	{
		titleTV.setText(titileString);
		positiveBtn.setText(_positiveString);
	}
	
	/**
	 * This and the next two overrides are empty, so the layout set in the constructor cannot be
	 * replaced from outside.
	 */
	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
	{
	}

	@Override
	public void setContentView(int layoutResID)
	{
	}

	@Override
	public void setContentView(View view)
	{
	}
	
	/**
	 * 获取输入的密码
	 * @return
	 */
	public String getPassword()
	{
		// Reads the field at call time; nothing is cached, so the result is whatever is in the
		// field at that moment.
		return inputET.getText().toString();
	}
	
	
	public void setOnPositiveListener(View.OnClickListener _listener)
	{
		positiveBtn.setOnClickListener(_listener);
	}
	
}
