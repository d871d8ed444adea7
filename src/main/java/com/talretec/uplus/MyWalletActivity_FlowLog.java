/*
 * Lists wallet balance changes in pages of 15 inside a PullDownView. getLog posts rid, pageIndex
 * and pageSize; onRefresh resets pageIndex to 1 and onMore increments it before fetching, so
 * pageIndex names the page being asked for. The first page is tagged 1 and later pages 4. succ
 * rebuilds the adapter and turns on header, footer and auto fetch, while succ_pn appends to that
 * adapter or marks the last page. The pull-down listener is attached only in succ after a
 * non-empty load, so refresh and more callbacks cannot arrive before adp exists.
 */
package com.talretec.uplus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrinor.adapter.AdapterItem;
import com.talrinor.adapter.abs.CommonAdapter;
import com.talretec.uplus.listitem.WalletChangeLogItem;
import com.talretec.uplus.model.WalletChangeLogBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.PullDownView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 余额流水
 *
 * @ClassName: MyWalletActivity_FlowLog
 */
public class MyWalletActivity_FlowLog extends BaseActivity implements PullDownView.OnPullDownListener {

    private static final String URL = Constants.API_URL + "/me/wallet/detail";
    /**
     * Sent as pageSize and also used in succ: a first page with fewer than 15 rows means there is
     * nothing more to fetch.
     */
    private static final int PAGESIZE = 15;
    private UplusHandler mHandler = null;
    /**
     * Starts at 1 so the first request from onCreate loads the first page.
     */
    private int pageIndex = 1;
    /**
     * Created only in succ after a non-empty first page; succ_pn appends to this instance.
     */
    private CommonAdapter<WalletChangeLogBean> adp = null;
    private List<WalletChangeLogBean> logList = null;
    private PullDownView pullDownView = null;
    private ListView logListView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_log);
        initActivityTitle("余额明细");
        findView();
        iniHandler();
        getLog();
    }

    private void iniHandler() {
        mHandler = new UplusHandler(this, dig) {
            @Override
            public void succ_pn(Message msg) {
                // A null msg.obj makes toString throw, which is caught, so moreList stays null and
                // the view is told the last page was reached.
                List<WalletChangeLogBean> moreList = null;
                try {
                    JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                    if (jo.containsKey("list")) {
                        moreList = JSONArray.parseArray(jo.getJSONArray("list").toString(), WalletChangeLogBean.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or unparseable page ends paging through notifyGetLastPageSucc instead
                // of adding rows.
                if (moreList != null && moreList.size() > 0) {
                    adp.addItems(moreList);
                    adp.notifyDataSetChanged();
                    pullDownView.notifyGetMoreSucc();
                } else {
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
                try {
                    JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                    if (jo.containsKey("list")) {
                        // When the reply has no list key, logList keeps its earlier value, so a
                        // refresh can rebuild the adapter from old rows.
                        logList = JSONArray.parseArray(jo.getJSONArray("list").toString(), WalletChangeLogBean.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (logList != null && logList.size() > 0) {
                    // A new adapter is built on every full reload, dropping any rows appended by
                    // earlier more-loads.
                    adp = new CommonAdapter<WalletChangeLogBean>(logList) {
                        @Override
                        public AdapterItem<WalletChangeLogBean> getItemView() {
                            return new WalletChangeLogItem();
                        }
                    };
                    logListView.setAdapter(adp);
                    // Registering here, after data exists, keeps pull gestures inactive while the
                    // list is empty.
                    pullDownView.setOnPullDownListener(MyWalletActivity_FlowLog.this);
                    pullDownView.setShowHeader();
                    pullDownView.setShowFooter();
                    pullDownView.enableAutoFetchMore(true, 1);
                    pullDownView.notifyHeaderRefreshFinish();
                    pullDownView.notifyGetMoreSucc();
                    // Example: a first page of 9 rows is under 15, so the footer is removed;
                    // exactly 15 rows keeps it for loading more.
                    if (logListView.getAdapter().getCount() < PAGESIZE) {
                        pullDownView.removeFooter();
                    } else {
                        pullDownView.setShowFooter();
                    }
                } else {
                    // An empty result clears the adapter and footer, and the toast says there are
                    // no records.
                    logListView.setAdapter(null);
                    pullDownView.removeFooter();
                    ToastUtil.showShort(MyWalletActivity_FlowLog.this, "暂无明细记录");
                }
                // Logged after every full reload, including an empty result.
                new WriteLog2Queue(MyWalletActivity_FlowLog.this, gapp.getUid(), URL.replace(Constants.API_URL, ""), msg.arg2,
                        new Date().getTime() - msg.arg2).write();
            }

            @Override
            public void relogin(Message msg) {
            }

            @Override
            public void otherBis(Message msg) {
                if (msg.what == 1) {
                    // Only what == 1 shows the toast; other business replies leave the list as it
                    // is.
                    ToastUtil.showShort(MyWalletActivity_FlowLog.this, "亲，余额无法获取");
                }
            }
        };
    }

    private void findView() {
        pullDownView = (PullDownView) findViewById(R.id.pullDownView);
        logListView = pullDownView.getListView();
        logListView.setSelector(R.drawable.bg_listview_item_style);
        logListView.setDivider(new ColorDrawable(Color.GRAY));
        logListView.setDividerHeight(DensityUtil.dip2px_accurate(this, 0.5f));
    }

    private void getLog() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        params.add(new BasicNameValuePair("pageIndex", "" + pageIndex));
        params.add(new BasicNameValuePair("pageSize", PAGESIZE + ""));
        // The first page is tagged 1 and every later page 4; succ and succ_pn treat the reply as a
        // full reload or an appended page.
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL, TAG, mHandler, params, pageIndex == 1 ? 1 : 4);
        // The dialog is shown before the thread starts, and dig is also given to the handler.
        dig.show();
        mThread.start();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getLog();
    }

    @Override
    public void onMore() {
        // Incremented before the request, so pageIndex already names the page being fetched when
        // getLog builds its parameters.
        pageIndex++;
        getLog();
    }
}
