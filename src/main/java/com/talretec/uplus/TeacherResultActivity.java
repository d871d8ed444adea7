/*
 * Shows the "teachResult" intent extra as HTML in a TextView. Images are loaded through
 * ImgGetterAsyncLoader, the tag handler ignores tags that Html does not know, and links are made
 * tappable.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.talretec.uplus.util.ImgGetterAsyncLoader;
import com.talretec.uplus.util.LogUtil;

import org.xml.sax.XMLReader;

public class TeacherResultActivity extends BaseActivity {
    private TextView tv,title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_result);
        // findView must run before showData, which writes to tv and title.
        findView();
        showData();
    }

    private void showData() {
        title.setText("教学成果");
        String teachResult = getIntent().getStringExtra("teachResult");
        LogUtil.i(TAG, "teachResult="+teachResult);
        tv.setText(Html.fromHtml(teachResult, new ImgGetterAsyncLoader(this, tv), new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            }
        }));
        // Without LinkMovementMethod, links in the rendered HTML would not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void findView() {
        tv = (TextView)findViewById(R.id.tv);
        title = (TextView)findViewById(R.id.titleTV);
    }

}
