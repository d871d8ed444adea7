// Stand-in (outside SDK): stands for the WeChat Open SDK's IWXAPIEventHandler, what IWXAPI.handleIntent calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
