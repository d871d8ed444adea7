/*
 * Shows a static insurance notes screen whose title comes from a string resource; the back button
 * only finishes the activity.
 */
package com.talretec.uplus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 保险 
 */
public class InsureContentActivity extends Activity{
	private Button backBtn = null;
	private TextView titleTV = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_insure_memo);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		titleTV = (TextView) findViewById(R.id.titleTV);
		// The title is set in code rather than taken from the layout.
		titleTV.setText(R.string.readme_tv2);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InsureContentActivity.this.finish();
			}
		});
	}
}
