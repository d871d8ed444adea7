/*
 * Integer codes 0 to 3 naming where a banner's page indicator sits.
 */
package com.talrinor.cyclebanner.util;

public class Const {

	public static final int INDICATOR_TOP_CENTER = 0;
	public static final int INDICATOR_BOTTOM_CENTER = 1;
	public static final int INDICATOR_BOTTOM_LEFT = 2;
	public static final int INDICATOR_BOTTOM_RIGHT = 3;
	
}
