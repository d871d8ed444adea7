/*
 * Sorts the array in place into ascending order: each pass i swaps any later element not greater
 * than array[i] into slot i, so slot i ends with the smallest remaining value.
 */
package com.talretec.uplus.util;

/**
 *
 *	数组帮助类
 *
 */
public class ArrayUitl {	
	
	/**
	 * 泛型冒泡排序
	 * @param array
	 */
	public static <T extends Comparable<T>>void bubbleSort(T [] array) {
		/** 正序冒泡排序（共计排序array.length-1次） */
		if( array == null || array.length==0 || array.length == 1 ){
        	return;
        }
		
		if( array != null && array.length > 1 ){
			T tmp = array[0];  // 获取一个实例，用于产生T
			for( int i=0; i< array.length - 1; i++ ){  // 从前向后获取 最小值
	            T min  = array[i];
	            for( int first=i+1; first < array.length; first++ ){
	                // Equal values are swapped too, so equal elements may change their relative
	                // order.
	                if( array[first].compareTo(  min  ) <= 0  ){  // 如果后面的小，交换，否则跳过
	                    min = array[first];
	                    array[first] = array[i];
	                    array[i] = min;
	                }
	            }
	        }
		}
		
	}
	
}
