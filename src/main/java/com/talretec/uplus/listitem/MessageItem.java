/*
 * Binds a message bean to a list row. onBindViews looks up the title, content and time text views
 * once per inflated layout, and onUpdateViews copies the bean's title, creation time and content
 * into them for each position. onSetViews does nothing.
 */
package com.talretec.uplus.listitem;

import android.view.View;
import android.widget.TextView;

import com.talrinor.adapter.AdapterItem;
import com.talretec.uplus.R;
import com.talretec.uplus.model.MessageBean;

public class MessageItem implements AdapterItem<MessageBean> {

    private TextView title;
    private TextView content;
    private TextView time;

    @Override
    public int getLayoutResId() {
        return R.layout.message_list_item;
    }

    @Override
    public void onBindViews(View root) {

        title = (TextView) root.findViewById(R.id.message_title);
        content = (TextView) root.findViewById(R.id.message_content);
        time = (TextView) root.findViewById(R.id.message_time);
    }

    @Override
    public void onSetViews() {
    }

    @Override
    public void onUpdateViews(MessageBean bean, int position) {
        title.setText(bean.getTitle());
        time.setText(bean.getCrtTime());
        content.setText(bean.getContent());
    }
}
