/*
 * Builds a pre-payment prompt dialog from the dig_before_pay layout, with a title and two buttons.
 * The constructor inflates the layout and caches its views. After that, setShowPropertys,
 * showNegativeBtn and the two listener setters can be called in any order, before or after the
 * dialog is shown.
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
 * 支付前提示对话框
 * 
 */
public class DialogBeforePay extends Dialog 
{
	private Button positiveBtn = null;
	private Button negativeBtn = null;
	private TextView titleTV = null;
	
	public DialogBeforePay(Context context)
	{
		super(context, R.style.cancel_dialog);
		
		// Fills the three view fields that every public setter dereferences, so they are non-null
		// as soon as the object exists.
		this.setCancelOrderDialog();
	}
	
	/**
	 * 初始化对话框
	 */
	private void setCancelOrderDialog()
	{
		final View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.dig_before_pay, null);
		
		titleTV = (TextView) mView.findViewById(R.id.titleTV);
		positiveBtn = (Button) mView.findViewById(R.id.activeBtn);
		negativeBtn = (Button) mView.findViewById(R.id.negativeBtn);
		
		// Calls the superclass directly because this class's own setContentView overrides ignore
		// their arguments.
		super.setContentView(mView);
	}
	
	/**
	 * 设置dialog的属性
	 * @param titileString
	 * @param _positiveString
	 * @param _negativeString
	 */
	public void setShowPropertys(String titileString, String _positiveString, String _negativeString)
	{
		titleTV.setText(titileString);
		positiveBtn.setText(_positiveString);
		negativeBtn.setText(_negativeString);
	}
	
	/**
	 * This and the next two overrides are empty, so outside calls cannot replace the layout
	 * inflated in the constructor.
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
	 * 是否隐藏取消按钮
	 * @param isShow
	 */
	public void showNegativeBtn(boolean isShow)
	{
		// Only hides the button: passing true leaves its visibility as it is, so a button hidden
		// earlier stays GONE.
		if(!isShow)
		{
			negativeBtn.setVisibility(View.GONE);
		}
	}
	
	public void setOnPositiveListener(View.OnClickListener _listener)
	{
		positiveBtn.setOnClickListener(_listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener _listener)
	{
		negativeBtn.setOnClickListener(_listener);
	}
	
}
