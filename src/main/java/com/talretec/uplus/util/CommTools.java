/*
 * Static helpers for the app's screens that turn server data and codes into display values. One
 * parses a JSON array of letter-keyed city lists into City objects tagged with their letter.
 * Others map grade names to indices, subject names to short labels or icon resources, and course,
 * order and trial codes to status text. refreshGradeTVsById uses getGradeId to highlight one grade
 * TextView, and sortList reorders remark beans by status.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.R;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.RemarkBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 通用接口
 * 
 */
public class CommTools {
	
	/**
	 * 解析城市 地图
	 * @param jsonPinyin 传递的数据
	 * @return 转化后的城市地图
	 */
	public static List<City> getPinYinCityFromJs(String jsonPinyin){
		// Null or empty input returns null rather than an empty list, as does an empty array or
		// any parse failure caught by the outer handler.
		if( jsonPinyin == null || jsonPinyin.equals("")){
			return null;
		}
		List<City> cityList = new ArrayList<City>();
		// Each JSON object is probed for these keys in A to Z order.
		String pLetter[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
		try{
			JSONArray ja = JSONArray.parseArray(jsonPinyin);   // json解析为array
			if( ja == null || ja.size() == 0 ){
				return null;
			}
			// 遍历全部 json的 array
			for( int i=0; i< ja.size(); i++ ){   
				JSONObject jo = ja.getJSONObject(i);  // 获取每一组数据
				// Because of the break below, each object gives at most one letter. For an object
				// with keys "A" and "B", only the "A" cities are added, if that array yields at
				// least one city.
				for( String pl : pLetter ){  // 遍历全部拼音
					if( jo.containsKey( pl ) ){
						try{
							// The letter's array is serialized back to text and parsed again as a
							// list of City.
							List<City> tmpList = JSONArray.parseArray( jo.getJSONArray(pl).toString(), City.class);
							if( tmpList != null && tmpList.size() > 0 ){
								for( City cc : tmpList ){
									cc.setFirstPinyin(pl);  // 设置当前拼音
								}
								cityList.addAll( tmpList );
								LogUtil.i("CommTools", pl+"json array 解析完毕");
								break;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return cityList;
	}
	
	/**
	 * 绑定年级 的初始化标识
	 * @param grade 年级
	 * @return 年级索引
	 */
	public static int getGradeId( String grade ){
		// Indices run from 0 for 一年级 to 11 for 高三. Null, empty or unknown names share 6 with 初一.
		int gradeId = 6;
		if( grade == null || grade.equals("") || grade.equals("初一")){
			gradeId = 6;
		}else if( grade.equals("一年级")){
			gradeId = 0;
		}else if( grade.equals("二年级")){
			gradeId = 1;
		}else if( grade.equals("三年级")){
			gradeId = 2;
		}else if( grade.equals("四年级")){
			gradeId = 3;
		}else if( grade.equals("五年级")){
			gradeId = 4;
		}else if( grade.equals("六年级")){
			gradeId = 5;
		}else if( grade.equals("初二")){
			gradeId = 7;
		}else if( grade.equals("初三")){
			gradeId = 8;
		}else if( grade.equals("高一")){
			gradeId = 9;
		}else if( grade.equals("高二")){
			gradeId = 10;
		}else if( grade.equals("高三")){
			gradeId = 11;
		}
		return gradeId;
	}
	
	/**
	 * 获取科目名称的简称
	 * @param subjectName 完整的后台传递过来的科目名称
	 * @return 用于UI显示的简称
	 */
	public static String getSujectShortName( String subjectName ){
		// Null, empty or unrecognised subject names fall back to "数".
		String sn = "数";
		if( subjectName != null && !subjectName.equals("") ){
			if( subjectName.equals("语文") ){
				sn = "语";
			}else if( subjectName.equals("数学") ){
				sn = "数";
			}else if( subjectName.equals("英语") ){
				sn = "英";
			}else if( subjectName.equals("物理") ){
				sn = "物";
			}else if( subjectName.equals("化学") ){
				sn = "化";
			}else if( subjectName.equals("生物") ){
				sn = "生";
			}else if( subjectName.equals("政治") ){
				sn = "政";
			}else if( subjectName.equals("历史") ){
				sn = "史";
			}else if( subjectName.equals("地理") ){
				sn = "地";
			}else if( subjectName.equals("科学") ){
				sn = "科";
			}else if( subjectName.equals("社会") ){
				sn = "社";
			}
		}
		return sn;
	}
	
	/**
	 * 刷新全部的年级TV的选择状态
	 * @param classTVList 年级控件引用
	 * @param _parentBtn  父控件
	 */
	public static void refreshGradeTVsById( Context mCnt, ArrayList<TextView> classTVList, Button _parentBtn ){
		if( classTVList == null || classTVList.size() == 0 || _parentBtn == null ){
			return;
		}else{
			// The grade shown on the button picks which TextView is highlighted, so the list must
			// be in the same order as the grade indices.
			int _classId = CommTools.getGradeId( _parentBtn.getText().toString() );
			// An index outside 0 to 11 is treated as the first grade.
			if( _classId < 0 || _classId >= 12 ){  // 默认为一年级
				_classId = 0;
			}
			// Every view is reset, so the previously selected one loses its highlight.
			for( int i=0; i< classTVList.size(); i++ ){  // 遍历控件
				if( i == _classId ){   // 选中项目
					classTVList.get(i).setTextColor( mCnt.getResources().getColor(R.color.red) );
					classTVList.get(i).setBackgroundResource(R.drawable.btn_grade_pressed);
				}else{ // 默认项
					classTVList.get(i).setTextColor( mCnt.getResources().getColor(R.color.index_pop_win_black_text) );
					classTVList.get(i).setBackgroundResource(R.drawable.btn_grade_normal);
				}
			}
		}
	}
	
	/**
	 * 获取课程的状态名称
		上课状态说明 ：
		0：未上课
		1：2节
		2：请假
		3：其他
		4：退课
		5：1节
		
	 * @param state 课程状态
	 * @return 课程状态的中文描述
	 */
	public static String getCourseState(int state){
		// Codes outside 0 to 5 show as "未上课".
		String info = "未上课";
		switch( state ){
		case 0:
			info = "未上课";
			break;
		case 1:
			info = "2节";
			break;
		case 2:
			info = "请假";
			break;
		case 3:
			info = "其他";
			break;
		case 4:
			info = "退课";
			break;
		case 5:
			info = "1节";
			break;
		}
		return info;
	}
	
	/**
	 * 按状态 0、1、2 的顺序对列表进行排序
	 * @param list
	 * @return
	 */
	public static List<RemarkBean>  sortList(List<RemarkBean> list){
		List<RemarkBean> list_0 = new ArrayList<RemarkBean>();
		List<RemarkBean> list_1 = new ArrayList<RemarkBean>();
		List<RemarkBean> list_2 = new ArrayList<RemarkBean>();
		// Every element's status is read, so the list, each element and each status must be
		// non-null.
		Iterator<RemarkBean> it = list.iterator();
		while(it.hasNext()){
			RemarkBean rb = it.next();
			if(rb.getStatus().equals("0")){
				list_0.add(rb);
			}else if(rb.getStatus().equals("1")){
				list_1.add(rb);
			}else if(rb.getStatus().equals("2")){
				list_2.add(rb);
			}
		}
		// The list is rebuilt in place, and items keep their order within each status. Statuses
		// [2,0,1,0] become [0,0,1,2]. Items with any status other than "0", "1" or "2" are not
		// added back, so they leave the list.
		list.clear();
		list.addAll(list_0);
		list.addAll(list_1);
		list.addAll(list_2);
		return list;
	}
	
	/**
	 * 根据不同的订单类型和状态值显示不同的状态信息
	 * @param lessonType 订单类型
	 * @param payStatus  支付状态
	 * @param lessonStatus  状态
	 * @return
	 */
	public static String getOrderStateShowText(int lessonType, int payStatus, int lessonStatus ){
		// Lesson types other than 0 to 3 keep this text.
		String showText = "待定";
		if( lessonType == 0 || lessonType == 1 || lessonType ==3 ){ // 单期或者多期正价
			if( payStatus == 0 ){  // 待收款
				showText = "待付款";
			}else if( payStatus == 1 ){  // 已收款
				showText = "已支付";
				// A paid order with any other lesson status, such as 0, stays "已支付".
				if( lessonStatus == 1 || lessonStatus == 5 ){  // 一期进行中
					showText = "上课中";
				}else if( lessonStatus == 2 ){  // 已完结
					// Some results carry HTML font tags for grey text, so the caller must render
					// them as HTML.
					showText = "<font color='#808080'>已结束</font>";
				}else if( lessonStatus == 3 ){  // 退课中
					showText = "退课中";
				}
			}else if( payStatus == 2 ){  // 已失效
				showText = "<font color='#808080'>已取消</font>";
			}else{
				showText = "<font color='#808080'>已过期</font>";
			}
		}else if( lessonType == 2 ){  // 试听单
			if( lessonStatus == 0 ){  // 附加状态 0. 已申请试听
				showText = "已申请试听";
			}else if( lessonStatus == 1 ){  // 1.试听申请成功
				showText = "试听申请成功";
			}else if( lessonStatus == 2 ){  // 2.已试听
				showText = "已试听";
			}else{   // 3.试听已取消
				showText = "试听已取消";
			}
		}
		return showText;
	}


	/**
	 * 比较年级是否被修改了/或者为初始化状态
	 * @param lastGrade  先前的年级
	 * @param currGrade  修改后的年级
	 * @return true  修改了年级， false 没有被修改
	 */
	public static boolean isGradeChange(String lastGrade, String currGrade){
		// A null on either side counts as a change, so the first comparison after initialisation
		// reports true.
		if( lastGrade == null || currGrade == null || !lastGrade.equals( currGrade) ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 根据科目名称获取对应图标的资源ID
	 * @param sname  科目名称
	 * @return 显示图标的资源ID
	 */
	public static int getSubjectIconResIdByName(String sname){
		// Null, empty or unknown names use the 语文 icon.
		int iconResId = R.drawable.ic_index_subject_0;   // 语文作为默认的显示
		if( sname != null && !sname.equals("") ){
			if( sname.equals("语文") ){
				iconResId = R.drawable.ic_index_subject_0;
			}else if( sname.equals("数学")){
				iconResId = R.drawable.ic_index_subject_1;
			}else if( sname.equals("英语")){
				iconResId = R.drawable.ic_index_subject_2;
			}else if( sname.equals("物理")){
				iconResId = R.drawable.ic_index_subject_3;
			}else if( sname.equals("化学")){
				iconResId = R.drawable.ic_index_subject_4;
			}else if( sname.equals("生物")){
				iconResId = R.drawable.ic_index_subject_5;
			}else if( sname.equals("政治")){
				iconResId = R.drawable.ic_index_subject_6;
			}else if( sname.equals("历史")){
				iconResId = R.drawable.ic_index_subject_7;
			}else if( sname.equals("地理")){
				iconResId = R.drawable.ic_index_subject_8;
			}else if( sname.equals("科学")){
				iconResId = R.drawable.ic_index_subject_9;
			}else if( sname.equals("社会")){
				// 社会 reuses the same icon as 政治.
				iconResId = R.drawable.ic_index_subject_6;
			}
		}
		return iconResId;
	}
}
