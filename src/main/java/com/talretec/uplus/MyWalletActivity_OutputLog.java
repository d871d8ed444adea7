/*
 * Lists the user's withdrawal history page by page in a PullDownView. getLog posts rid, pageIndex
 * and PAGESIZE on a SubmitRequestThread. The first page's reply reaches succ, which builds a new
 * adapter and sets up the header and footer. Later pages reach succ_pn and are appended to that
 * adapter. PullDownView calls onRefresh and onMore, which reset or advance pageIndex before
 * calling getLog.
 */
package com.talretec.uplus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.adapter.WalletCrashLogListAdp;
import com.talretec.uplus.model.CrashLogBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.PullDownView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyWalletActivity_OutputLog extends BaseActivity implements PullDownView.OnPullDownListener{
	/**每页的数据量*/
	private static final int PAGESIZE = 15;
	/**获取提现记录*/
	private static final String URL = Constants.API_URL+"/me/withdraw/history";
	
	/**提现记录*/
	private List<CrashLogBean> logList = null;
	
	/**
	 * It is created anew in succ for each non-empty first page, and succ_pn appends to whichever
	 * instance is current.
	 */
	private WalletCrashLogListAdp adp = null;
	
	/**
	 * The page number is 1-based.
	 */
	private int pageIndex = 1;
	
	private UplusHandler mHandler = null;
	
	/**下拉全局监听用到的listview*/
	private PullDownView pullDownView = null;
	/**填充提现记录的Listview*/
	private ListView logListView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_log);
		
		initActivityTitle("提现记录");
		
		findView();
		
		iniHandler();
		
		// getLog runs after findView and iniHandler because the request needs mHandler and the
		// reply uses pullDownView and logListView.
		getLog();
	}
	
	private void iniHandler(){
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ_pn(Message msg) {
				List<CrashLogBean> moreList = null;
				try {
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					if (jo.containsKey("withdrawHistory")) {
						moreList = JSONArray.parseArray(jo.getJSONArray("withdrawHistory").toString(),
										CrashLogBean.class);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// An empty or unparsable page is treated as the end of the list.
				if(moreList!=null && moreList.size() > 0){
					adp.addItems(moreList);
					adp.notifyDataSetChanged();
					pullDownView.notifyGetMoreSucc();
				}else{
					pullDownView.notifyGetLastPageSucc();
				}
			}
			
			@Override
			public void succ3(Message msg) {
			}
			
			@Override
			public void succ2(Message msg) {
			}
			
			@Override
			public void succ(Message msg) {
				try{
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					if (jo.containsKey("withdrawHistory")) {
						logList = JSONArray.parseArray(jo.getJSONArray("withdrawHistory").toString(),
										CrashLogBean.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(logList!=null && logList.size() > 0){//不为空
					// Replacing the adapter on each first-page load drops rows appended by earlier
					// onMore calls.
					adp = new WalletCrashLogListAdp(MyWalletActivity_OutputLog.this, logList);
					logListView.setAdapter(adp);

					//支持下拉功能
					pullDownView.setOnPullDownListener(MyWalletActivity_OutputLog.this);
					pullDownView.setShowHeader();
					pullDownView.setShowFooter();
					pullDownView.enableAutoFetchMore(true, 1);
					pullDownView.notifyHeaderRefreshFinish();
					pullDownView.notifyGetMoreSucc();
					
					// A first page shorter than PAGESIZE means no next page. For example, 9 rows
					// give 9 < 15, so the footer is removed, while 15 rows keep it and allow
					// onMore.
					if(logListView.getAdapter().getCount() < PAGESIZE){
						pullDownView.removeFooter();
					}else{
						pullDownView.setShowFooter();
					}
				}else{
					// The list is emptied, but the listener is still set, so pulling down retries.
					logListView.setAdapter(null);
					//支持下拉功能
					pullDownView.setOnPullDownListener(MyWalletActivity_OutputLog.this);
					ToastUtil.showShort(MyWalletActivity_OutputLog.this,"暂无明细记录");
				}
				//放到队列里面去记录
				new WriteLog2Queue(MyWalletActivity_OutputLog.this,
						gapp.getUid(), URL.replace(Constants.API_URL, ""), msg.arg2,
						new Date().getTime()-msg.arg2).write();
			}
			
			@Override
			public void relogin(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
				if(msg. what ==1){
					ToastUtil.showShort(MyWalletActivity_OutputLog.this, "亲，余额无法获取");
				}
			}
		};
	}
	
	private void findView(){
		pullDownView = (PullDownView)findViewById(R.id.pullDownView);
		logListView = pullDownView.getListView();
		
		logListView.setSelector(R.drawable.bg_listview_item_style);
		logListView.setDivider(new ColorDrawable(Color.GRAY));
		// 0.5 dp is converted to pixels for the screen density.
		logListView.setDividerHeight(DensityUtil.dip2px_accurate(this, 0.5f));
	}
	
	private void getLog(){
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("pageIndex", pageIndex +""));
		params.add(new BasicNameValuePair("pageSize", PAGESIZE + ""));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL, TAG,
				mHandler, params,(pageIndex==1)?1:4);
		dig.show();
		mThread.start();
	}
	
	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1, so the reply takes the first-page path.
		pageIndex = 1;
		getLog();
	}

	@Override
	public void onMore() {
		// The index is advanced before the request, so the first onMore asks for page 2.
		pageIndex++;
		getLog();
	}
}
