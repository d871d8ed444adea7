package com.talretec.uplus.util;

import com.talretec.uplus.model.City;

import java.util.Comparator;

/**拼音比较**/
public class PinyinComparator implements Comparator<City> {
	/**
	 * Equal first letters compare equal; "@" entries sort first and "#" entries last. All other
	 * first letters compare with String.compareTo.
	 */
	@Override
	public int compare(City o1, City o2) {
		/**"@"排在最前，"#"排在最后**/
		if(o1.getFirstPinyin().equals(o2.getFirstPinyin())){
			return 0;
		}else if(o1.getFirstPinyin().equals("@")||o2.getFirstPinyin().equals("#")){
			return -1;
		}else if(o1.getFirstPinyin().equals("#")||o2.getFirstPinyin().equals("@")){
			return 1;
		}else{
			return o1.getFirstPinyin().compareTo(o2.getFirstPinyin());
		}
	}
}
