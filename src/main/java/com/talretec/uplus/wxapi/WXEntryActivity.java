/*
 * Activity that the share library launches when WeChat sends a callback.
 */
package com.talretec.uplus.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    
}
