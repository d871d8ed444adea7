/*
 * Fragment for the to-pay orders tab; it only inflates the order_tab_2pay layout and adds no logic
 * of its own.
 */
package com.talretec.uplus.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talretec.uplus.R;

/**
 * 待支付订单片段
 * 
 */
public class Order2PayFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.order_tab_2pay, container, false);
	}


}
