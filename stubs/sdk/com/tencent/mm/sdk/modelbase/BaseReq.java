// Stand-in (outside SDK): stands for the WeChat Open SDK's BaseReq, a request the app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public abstract int getType();
}
