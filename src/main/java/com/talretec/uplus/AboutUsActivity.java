/*
 * Shows the about screen with the version text handed over in the starting Intent, falling back to
 * an empty version when that extra is absent.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于我们：显示设置页传入的版本号（extra "version"）
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initActivityTitle("关于我们");
		String version = getIntent().getStringExtra("version");
		((TextView) findViewById(R.id.tv_aboutus_version)).setText("版本号：" + (version == null ? "" : version));
	}
}
