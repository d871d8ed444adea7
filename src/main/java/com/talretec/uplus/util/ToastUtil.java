/*
 * Shows a long or short toast, doing nothing for a null context and printing, not throwing, any
 * exception from building or showing it.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * 重写的Toast
	 * @param mCnt
	 * @param info
	 */
	public static void showLong(Context mCnt, String info){
		if(mCnt != null){
			try{
				Toast.makeText(mCnt, info, Toast.LENGTH_LONG).show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	public static void showShort(Context mCnt, String info){
		if(mCnt != null){
			try{
				Toast.makeText(mCnt, info, Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
}
