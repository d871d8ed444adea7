/*
 * Shows the payment-success screen in one of two modes, chosen by the "from" extra. Coming from
 * PayActivityInput, it uses a layout with a single finish button that returns to MyWalletActivity.
 * Otherwise it parses the "shareMapJson" extra into a ShareMapBean, configures UMeng sharing for
 * WeChat, WeChat Moments, QQ and QZone from it, and lets the red-packet button open the share
 * panel. The back key always returns to MainActivity.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.ShareMapBean;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class PayFinishActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_pay_finish;
	private Button btn_redpacket;
	private String shareMapJson;
	private ShareMapBean shareMapBean;
	private String from;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // A missing extra gives null and falls through to the share mode.
        from = getIntent().getStringExtra("from");
        if (from != null && from.equals("PayActivityInput")) {
            setContentView(R.layout.activity_pay_finish);
            initView1();
        } else {
        	setContentView(R.layout.activity_pay_finish2);
			initView2();
			// shareMapBean is parsed only in this mode, and initShare reads it, so parsing must
			// come first.
			shareMapJson = getIntent().getStringExtra("shareMapJson");
			shareMapBean = JSONObject.parseObject(shareMapJson,ShareMapBean.class);
			initShare();
        }

		
		initActivityTitle("支付成功");
	}

	private void initView2() {
		btn_pay_finish = (Button) findViewById(R.id.btn_pay_finish);
		btn_redpacket = (Button) findViewById(R.id.btn_redpacket);
		
		btn_pay_finish.setOnClickListener(this);
		btn_redpacket.setOnClickListener(this);
	}

    private void initView1() {
        btn_pay_finish = (Button) findViewById(R.id.btn_pay_finish);
        btn_pay_finish.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_finish:
			// CLEAR_TOP brings an existing instance of the target to the top and finishes the
			// activities above it.
			if (from != null && from.equals("PayActivityInput")) {
                Intent intent = new Intent(this, MyWalletActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
			    Intent intent = new Intent(this, MainActivity.class);
			    intent.putExtra("from", "PayFinishActivity");
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(intent);  
            }
			 
			break;
		case R.id.btn_redpacket:
			// Removes four platforms from the panel before opening it, leaving those whose
			// handlers initShare added.
			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,SHARE_MEDIA.DOUBAN,SHARE_MEDIA.SINA,SHARE_MEDIA.TENCENT);
			mController.openShare(this, false);
			break;
		}
	}

	/**
	 * A field initializer, so it exists before onCreate runs; initShare configures it and the
	 * red-packet click opens it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private void initShare() {
		// Turns on the share library's log output.
		Log.LOG = true;
		
		// 微信分享
		String wxAppID = "YOUR_WEIXIN_APP_ID"; 
		String wxAppSecret = "YOUR_WEIXIN_APP_SECRET"; 
		UMWXHandler wxHandler = new UMWXHandler(this, wxAppID, wxAppSecret);
		wxHandler.addToSocialSDK();

		// 朋友圈分享
		UMWXHandler wxCircleHandler = new UMWXHandler(this, wxAppID, wxAppSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// QQ分享
		String qqAppID = "YOUR_QQ_APP_ID";
		String qqAppSecret = "YOUR_QQ_APP_KEY"; 
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qqAppID,qqAppSecret);
		qqSsoHandler.addToSocialSDK();
		
		// 空间分享
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qqAppID,qqAppSecret);
		qZoneSsoHandler.addToSocialSDK();
		
		UMImage image = new UMImage(this, R.drawable.ic_loading);
		String title = shareMapBean.getTitle();
		String content = shareMapBean.getDescription();
		android.util.Log.i(TAG, "url = " + shareMapBean.getImageUrl());
		// The remote image at the bean's image URL is the media for all four share contents.
		UMImage urlImage = new UMImage(this, shareMapBean.getImageUrl());
		String toUrl = shareMapBean.getShareUrl();
		
		// Each platform gets its own content object with the same title, text, link and image,
		// each registered on mController.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(title);
		weixinContent.setTargetUrl(toUrl);
		weixinContent.setShareContent(content);
		weixinContent.setShareMedia(urlImage);
		mController.setShareMedia(weixinContent);

		CircleShareContent cicleMedia = new CircleShareContent();
		cicleMedia.setTitle(title);
		cicleMedia.setShareContent(content);
		cicleMedia.setTargetUrl(toUrl);
		cicleMedia.setShareMedia(urlImage);
		mController.setShareMedia(cicleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(toUrl);
		qzone.setTitle(title);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(title);
		qqShareContent.setShareMedia(urlImage);
		qqShareContent.setTargetUrl(toUrl);
		mController.setShareMedia(qqShareContent);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to MainActivity in both modes, even where the finish button would open
		// MyWalletActivity, and returning true consumes the key; other keys go to the default
		// handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(PayFinishActivity.this, MainActivity.class);
            intent.putExtra("from", "PayFinishActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
