/*
 * Shows a call confirmation dialog from the dig_call_us layout, with a title, a message and two
 * buttons. The constructor inflates the layout and caches its views. setShowPropertys then fills
 * them, rendering the message as HTML when it contains <br> tags, and the listener setters wire up
 * the buttons. Calls to setContentView are ignored, so the inflated layout stays in place.
 */
package com.talretec.uplus.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.util.LogUtil;

/**
 * 拨打电话确认框
 * 
 */
public class DialogCallUs extends Dialog 
{
	private Button positiveBtn = null;
	private Button negativeBtn = null;
	private TextView titleTV = null;
	private TextView messageTV = null;
	
	public DialogCallUs(Context context)
	{
		super(context, R.style.cancel_dialog);
		
		// Fills the four view fields used by every public setter, so they are ready as soon as
		// construction finishes.
		this.setCancelOrderDialog();
	}
	
	/**
	 * 初始化对话框
	 */
	private void setCancelOrderDialog()
	{
		final View mView = LayoutInflater.from(this.getContext()).inflate(R.layout.dig_call_us, null);
		
		titleTV = (TextView) mView.findViewById(R.id.titleTV);
		messageTV = (TextView) mView.findViewById(R.id.messageTV);
		positiveBtn = (Button) mView.findViewById(R.id.activeBtn);
		negativeBtn = (Button) mView.findViewById(R.id.negativeBtn);
		
		// Goes through the superclass because the overrides below ignore their arguments.
		super.setContentView(mView);
	}
	
	/**
	 * 设置dialog的属性
	 * @param _title
	 * @param _content
	 * @param _positiveString
	 * @param _negativeString
	 */
	public void setShowPropertys(String _title, String _content, String _positiveString, String _negativeString)
	{
		titleTV.setText(_title);
		
		// Only content containing "<br>" is parsed as HTML. Null content fails the first test and
		// takes the plain-text branch, and so does text with no <br>, so any other markup in it is
		// shown literally.
		if(_content != null && _content.contains("<br>")) {
			// html
			String c = _content.replaceAll("<br>", "<br/>");
			
			LogUtil.i("Dialog", "content=" + c);
			
			messageTV.setText(Html.fromHtml(c));
		} else
			messageTV.setText(_content);
		
		positiveBtn.setText(_positiveString);
		negativeBtn.setText(_negativeString);
		
	}
	
	/**
	 * This and the next two overrides are empty, so outside code cannot swap out the inflated
	 * layout.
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
		// Only hides the button; passing true does not make a hidden button visible again.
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
