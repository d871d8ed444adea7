// Stand-in (outside SDK): stands for the WeChat Open SDK's ConstantsAPI (only the pay command type is used).
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
	public static final int COMMAND_PAY_BY_WX = 5;
}
