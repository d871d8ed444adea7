/*
 * Applies size and colour spans to a character range of a TextView's current text, and formats
 * amounts by prefixing "￥" and shrinking the digits after the decimal point. The amount methods
 * first set the whole string on the view, then call setTextViewSpan, which rebuilds the text from
 * tv.getText(), so that first setText is what the spans land on. The Float and Double overloads
 * turn the value into a string by concatenation and delegate to the String version.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class TextViewFontUtil {
	/**
	 * 设置TextView中一段文字的字体大小和颜色
	 * @param tv
	 * @param textSize 字体大小（dp）
	 * @param start 开始改变的位置
	 * @param end 结束位置
	 * @param color 字体颜色，-1 表示不改变颜色
	 */
	public static void setTextViewSpan(Context context, TextView tv, int textSize, int start, int end, int color){
		Spannable span = new SpannableString(tv.getText());//把字体的内容转为Spannable
		int fontSizepx = DensityUtil.dip2px(context, textSize);//转换字体大小
		
		// A size span is added unless the converted pixel size is -1; start and end index the text
		// already on the view.
		if(fontSizepx != -1){
			span.setSpan(new AbsoluteSizeSpan(fontSizepx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//参数依次是：字体大小、开始改变的位置、结束位置
		}
		if(color != -1){
			span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//参数依次是：字体颜色、开始改变的位置、结束位置
		}
		
		tv.setText(span);
	}
	//不改变颜色
	public static void setTextViewSpan(Context context, TextView tv, int textSize, int start, int end){
		// Passing -1 skips the colour span; since -1 is the ARGB int 0xFFFFFFFF, opaque white
		// cannot be applied through the six-argument method either.
		setTextViewSpan(context, tv, textSize, start, end, -1);
	}
	/**
	 * 在数字前加上“￥”，小数点后面部分变小字体
	 * @param _input
	 * @param tv
	 */
	public static void setNumToString(Context context, String _input, TextView tv, int smallTextSize){
	
		String input = "￥"+_input;
		
		tv.setText(input);//先设置完整
		
		if(input.contains(".")){
			// Only the digits after the first dot shrink, not the dot itself: "12.50" becomes
			// "￥12.50", indexOf gives 3, so start is 4 and end is 6, covering "50".
			int start = input.indexOf(".")+1;
			int end = input.length();
			LogUtil.i("TextViewFont", "input = "+input);
			setTextViewSpan(context, tv, smallTextSize, start, end);
		}
	}
	
	public static void setNumToString(Context context, Float _input, TextView tv, int smallTextSize){
		// Concatenation follows Float.toString, so 12.5f gives "12.5" and a null Float gives
		// "null", which has no dot and gets no span.
		String input = _input+"";
		setNumToString(context, input, tv, smallTextSize);
	}
	
	public static void setNumToString(Context context, Double _input, TextView tv, int smallTextSize){
		String input = _input+"";
		setNumToString(context, input, tv, smallTextSize);
	}
	
	public static void setNumToString2(Context context, String _input, TextView tv, int smallTextSize){
		tv.setText(_input);//先设置完整
		// Same as the prefixed version but on the raw string, so "3.5" gives start 2 and end 3.
		if(_input.contains(".")){
			int start = _input.indexOf(".")+1;
			int end = _input.length();
			setTextViewSpan(context, tv, smallTextSize, start, end);
		}
	}
	
	
}
