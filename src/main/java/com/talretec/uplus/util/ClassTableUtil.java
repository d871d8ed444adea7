package com.talretec.uplus.util;

import com.talretec.uplus.model.CourseTableBean;
import com.talretec.uplus.model.CourseTablePageBean;
import com.talretec.uplus.model.CourseTableRowBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 课表帮助类
 * 
 */
public class ClassTableUtil {
	
	/**
	 * 创建一个行的列表,默认按照每页七天的数量进行创建
	 * @param mStartMon 起始周一
	 * @param weekCount 共计周数
	 * @return  课表列表
	 */
	public static List<CourseTableRowBean> initClassRowList( Date mStartMon, int weekCount ){
		// The start is moved back weekCount/2 weeks from mStartMon. For weekCount 4 the first row is
		// 14 days earlier, and 28 rows follow.
		List<CourseTableRowBean> mRowList = new ArrayList<CourseTableRowBean>();
		// 找到周一的日期和当前日期
		Date dt = DateUtil.dateAdd(mStartMon, -(weekCount/2)*7 );
		String todayStr = DateUtil.addBase( new Date(), 0, "yyyy-MM-dd" );
		// 按照 dt 起始刷新一组天到 行列表
		for( int i=0; i<weekCount*7; i++ ){
			String dStr = DateUtil.addBase(dt, i, "yyyy-MM-dd");  // 获取当前日期的后几天
			CourseTableRowBean ctrb = new CourseTableRowBean(dStr, DateUtil.getDayOfWeek(dStr));
			// Today is matched on the yyyy-MM-dd string, so the time of day plays no part.
			if( dStr.equals(todayStr) ){  // 标记今天
				ctrb.setToday(true);
			}
			mRowList.add( ctrb ); // 当前日期放入列表
		}
		return mRowList;
	}
	
	/**
	 * 将周课表中的可用数据放入周课表
	 * @param _rowList  周课表列表引用
	 * @param _elementList  需要处理的数据列表
	 */
	public static void groupCourseTableBeanByDate( List<CourseTableRowBean> _rowList, List<CourseTableBean> _elementList){
		if( _rowList == null || _elementList == null || _elementList.size() == 0 ){
			return;
		}else{
			// The first row's date is the origin. An element dated two days later goes into row 2,
			// and dates before the first row or past the last one are skipped.
			String firstDay = _rowList.get(0).getRowDate();
			if( firstDay == null || firstDay.equals("")){
				return;
			}
			// 遍历后放入周data中
			for( CourseTableBean _element : _elementList ){
				if( _element == null || _element.getDay() == null ){
					continue;  // 单元本身空
				}
				// getPeriodDays returns -1 when a date cannot be parsed, and the range check below
				// then rejects it.
				int index = DateUtil.getPeriodDays(firstDay, _element.getDay());  // 获取当前元素的日期和起始日期
				// 如果计算所在的索引在课表范围内才放入
				if( index >=0 && index < _rowList.size() ){
					LogUtil.i("ClassTableUtil", "RowDate="+_element.getDay()+";课表中的位置 position="+index);
					CourseTableRowBean r = _rowList.get(index);
					if( r != null ){  
						if( r.getRowClassList() == null ){
							r.setRowClassList(new ArrayList<CourseTableBean>());
						}
						r.getRowClassList().add(_element);
					}
				}	
			}
		}
	}
	
	/**
	 * 将全部周表行数据按照多个业务分组处理
	 * @param _rowList 周课表行列表引用
	 * @param weekCount  连续周数
	 * @return  返回封装后的多个课程页的列表
	 */
	public static List<CourseTablePageBean> groupCourseRowsBeanToPages( List<CourseTableRowBean> _rowList, int weekCount ){
		// A null or empty row list gives null, not an empty page list.
		if( _rowList == null || _rowList.size() == 0 ){
			return null;
		}else{
			int rowCount = _rowList.size();  // 构造批量列表数据
			List<CourseTablePageBean> rsList = new ArrayList<CourseTablePageBean>(weekCount);
			for( int i=0; i< weekCount; i++ ){
				CourseTablePageBean ctpb = new CourseTablePageBean();
				ctpb.setPageId(i); // 顺序设置页码
				CourseTableRowBean[] rows = new CourseTableRowBean[7]; // 每页七天的行数据，超出范围的为空
				for( int j = 0; j < 7; j++ ){
					// Page i takes rows 7i to 7i+6, so page 1 holds rows 7 to 13. Slots past the
					// last row stay null.
					rows[j] = i*7+j >= rowCount ? null : _rowList.get( i * 7 + j );
				}
				// 每一页的数据
				ctpb.setRows(rows);
				rsList.add(ctpb);
			}
			return rsList;
		}
	}
}
