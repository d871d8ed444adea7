/*
 * Shows the page that follows a WeChat payment callback, with buttons to go back and, on one of
 * its two layouts, to share. onCreate reads the payment origin and share JSON from the application
 * object and picks a layout from the origin. Only the second layout has a share button, so
 * shareMapBean and the share setup in initShare exist only on that path. The WeChat API then
 * passes the launching intent to onResp, which shows a toast and closes the page unless the
 * response is a successful pay result. onNewIntent repeats that dispatch for later intents.
 */
package com.talretec.uplus.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.BaseActivity;
import com.talretec.uplus.GlobalApplication;
import com.talretec.uplus.MainActivity;
import com.talretec.uplus.MyWalletActivity;
import com.talretec.uplus.R;
import com.talretec.uplus.model.ShareMapBean;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.ToastUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 微信支付回调页面
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler,View.OnClickListener{
	
	private static final String TAG = "WXPayEntryActivity";
    
    /**
     * Created in onCreate; onNewIntent uses it, so it must be set before any new intent arrives.
     */
    private IWXAPI api;
    private TextView title;
    private Button btn_pay_finish;
    /**
     * Payment origin read from the application object; "PayActivityInput" chooses the wallet
     * layout and the wallet return target.
     */
    private String from;
    
    private Button btn_redpacket;
    private ShareMapBean shareMapBean;
    private String shareMapJson;
    
    /**自定义.友盟分享对象**/
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If gapp is null, the call throws and the catch block takes the application object from
		// getApplication() and reads the values again.
		try {
			from = gapp.getWxPayFrom();
			shareMapJson = gapp.getShareMapJson();
		} catch (Exception e) {
			gapp = (GlobalApplication)getApplication();
			from = gapp.getWxPayFrom();
			shareMapJson = gapp.getShareMapJson();
		}
		// The null check comes first, so a missing origin falls through to the second layout.
		if (from!=null && from.equals("PayActivityInput")) {
			setContentView(R.layout.activity_pay_finish);
			initView1();
		}else {
			setContentView(R.layout.activity_pay_finish2);
			initView2();
			// Parsed here, before initShare, because initShare reads title, text, image and link
			// from this bean.
			shareMapBean = JSONObject.parseObject(shareMapJson,ShareMapBean.class);
			initShare();
		}
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Hands the launching intent to the SDK, which calls onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
	}

	private void initView1() {
		title = (TextView) findViewById(R.id.titleTV);
        title.setText("支付成功");
        btn_pay_finish = (Button) findViewById(R.id.btn_pay_finish);
        btn_pay_finish.setOnClickListener(this);
	}
	
	private void initView2() {
		title = (TextView) findViewById(R.id.titleTV);
        title.setText("支付成功");
        btn_pay_finish = (Button) findViewById(R.id.btn_pay_finish);
        btn_redpacket = (Button) findViewById(R.id.btn_redpacket);
        btn_pay_finish.setOnClickListener(this);
        btn_redpacket.setOnClickListener(this);
	}
	
	/**
	 * 初始化友盟分享
	 */
	private void initShare() {
		com.umeng.socialize.utils.Log.LOG = true;
		// 微信
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        /**添加微信好友**/
        UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
        wxHandler.addToSocialSDK();
        /**添加微信朋友圈**/
        UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
        // Marks this second handler as the Moments target; the first handler, without this flag,
        // shares to a single chat.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // QQ
        String umengAppQQId = "YOUR_QQ_APP_ID";
        String umengAppQQKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(this, umengAppQQId, umengAppQQKey);
        qqHandler.addToSocialSDK();
        /**添加QQ空间**/
        QZoneSsoHandler qzoneHandler = new QZoneSsoHandler(this, umengAppQQId, umengAppQQKey);
        qzoneHandler.addToSocialSDK();
        /**设置统一默认分享内容**/
        UMImage localUMImage = new UMImage(this,R.drawable.ic_loading);//本地drawable目录下的图片  
        String title = shareMapBean.getTitle();
        String content = shareMapBean.getDescription();
        android.util.Log.i(TAG,"url = "+ shareMapBean.getImageUrl());
        UMImage urlImage = new UMImage(this,shareMapBean.getImageUrl());//网络图片
        String toUrl = shareMapBean.getShareUrl();
        //设置微信分享内容
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(toUrl);
        weixinContent.setShareContent(content);
        weixinContent.setShareMedia(urlImage);
        // Each platform gets its own content type with the same title, text, link and image; the
        // share board that onClick opens uses them.
        mController.setShareMedia(weixinContent);
        //设置微信朋友圈
        CircleShareContent cicleMedia = new CircleShareContent();
        cicleMedia.setTitle(title);
    	cicleMedia.setShareContent(content);
    	cicleMedia.setTargetUrl(toUrl);
    	cicleMedia.setShareMedia(urlImage);
    	mController.setShareMedia(cicleMedia);
    	//设置QQ空间
    	QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setTargetUrl(toUrl);
        qzone.setTitle(title);
        qzone.setShareMedia(urlImage);
        mController.setShareMedia(qzone);
        //设置QQ分享内容  
        QQShareContent qqShareContent = new QQShareContent();  
        qqShareContent.setShareContent(content);  
        qqShareContent.setTitle(title);  
        qqShareContent.setShareMedia(urlImage);  
        qqShareContent.setTargetUrl(toUrl);
        mController.setShareMedia(qqShareContent);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls return this one and not the
        // launching intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
    public void onReq(BaseReq req) {    	
    }

	@Override
    public void onResp(BaseResp resp) {
		LogUtil.i(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 非支付回调或支付未成功时提示失败并关闭页面
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX || resp.errCode != 0) {
			ToastUtil.showShort(WXPayEntryActivity.this, "支付失败，请稍后再试");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_finish:
			//返回
			if ("PayActivityInput".equals(from)) {
				Intent intent = new Intent(WXPayEntryActivity.this, MyWalletActivity.class);
				// With CLEAR_TOP, if the target activity is already in the task, the activities
				// above it (this page among them) are closed.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
				// The "from" extra tells MainActivity that it was opened from the payment result
				// page.
				intent.putExtra("from", "PayFinishActivity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.btn_redpacket:
        	// Drops these platforms from the board before opening it, leaving the WeChat and QQ
        	// handlers added in initShare.
        	mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
            mController.openShare(WXPayEntryActivity.this, false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
        // Back always goes to MainActivity, whatever the value of from, and returning true stops
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
        	intent.putExtra("from", "PayFinishActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
            b=true;
        }else {
            b=super.onKeyDown(keyCode, event);
        }
        return b;
	}
}
