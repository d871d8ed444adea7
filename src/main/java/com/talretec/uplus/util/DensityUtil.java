/*
 * Static conversions based on the display metrics of the given context's resources; the class
 * holds no state.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕密度与尺寸换算
 */
public class DensityUtil {

	//dp转px（四舍五入）
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
		// 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dpValue * scale + 0.5f);
	}

	//dp转px，按系统换算，不足1px的非零值取1px
	public static int dip2px_accurate(Context context, float dpValue) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
		int res = Math.round(px);
		// Math.round alone would turn a tiny positive size into 0. For example, 0.3dp at density 1
		// is 0.3px, which rounds to 0 and is returned as 1. Zero and negative inputs are returned
		// as rounded.
		return (res == 0 && px > 0) ? 1 : res;
	}

	//状态栏高度（px），取不到时按25dp计
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource does not exist. The fallback is 25dp through
		// dip2px, which at density 1.5 is 37.5 + 0.5 = 38px.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : dip2px(context, 25);
	}

	//屏幕密度dpi，如160、240、320
	public static int getDensity(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	//屏幕分辨率，宽*高
	public static String getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
