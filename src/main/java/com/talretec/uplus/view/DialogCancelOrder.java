/*
 * Builds an order-cancel confirmation dialog from the dig_cancel_order layout, with a title, a
 * message and two buttons. The constructor inflates the layout and caches its views.
 * setShowPropertys sets all four texts, and the two listener setters attach click handlers. Calls
 * to setContentView are ignored, so the inflated layout stays in place.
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
 * 取消订单对话框
 * 
 */
public class DialogCancelOrder extends Dialog 
{
	private Button positiveBtn = null;
	private Button negativeBtn = null;
	private TextView titleTV = null;
	private TextView messageTV = null;
	
	public DialogCancelOrder(Context context)
	{
		super(context, R.style.cancel_dialog);
		
		// Fills the view fields before any setter can run; the setters dereference them without
		// null checks.
		this.setCancelOrderDialog();
	}
	
	/**
	 * 初始化对话框
	 */
	private void setCancelOrderDialog()
	{
		final View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.dig_cancel_order, null);
		
		titleTV = (TextView) mView.findViewById(R.id.titleTV);
		messageTV = (TextView) mView.findViewById(R.id.messageTV);
		positiveBtn = (Button) mView.findViewById(R.id.activeBtn);
		negativeBtn = (Button) mView.findViewById(R.id.negativeBtn);
		
		// Calls the superclass directly because this class's own setContentView overrides do
		// nothing.
		super.setContentView(mView);
	}
	
	/**
	 * 设置dialog的属性
	 * @param titileString
	 * @param messageString
	 * @param _positiveString
	 * @param _negativeString
	 */
	public void setShowPropertys(String titileString, String messageString, String _positiveString, String _negativeString)
	{
		titleTV.setText(titileString);
		// The message is set as plain text, so any markup in it shows literally.
		messageTV.setText(messageString);
		positiveBtn.setText(_positiveString);
		negativeBtn.setText(_negativeString);
		
	}
	
	/**
	 * This and the next two overrides are empty, which keeps the constructor's layout from being
	 * replaced.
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
	
	public void setOnPositiveListener(View.OnClickListener _listener)
	{
		positiveBtn.setOnClickListener(_listener);
	}
	
	public void setOnNegativeListener(View.OnClickListener _listener)
	{
		negativeBtn.setOnClickListener(_listener);
	}
	
}
