/*
 * Confirmation screen shown after a trial request succeeds. It keeps the subject and grade it was
 * opened with so the back key can reopen MiniClassList for them, while the button returns to
 * MainActivity.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 提交免费试听成功
 */
public class FreeSuccActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_free_backtomain;
	private String sname;
	private String grade; //年级

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_class);
		// Null when the opener leaves them out; backToTeacher passes them straight on.
		sname = getIntent().getStringExtra("sname");
		grade = getIntent().getStringExtra("grade");
		
		this.initView();
		initActivityTitle("试听申请成功");
	}

	private void initView() {
		this.btn_free_backtomain = (Button) findViewById(R.id.btn_free_backtomain);
		this.btn_free_backtomain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_free_backtomain:
			this.backToMain();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reopens MiniClassList with the sname and grade it was shown for. CLEAR_TOP drops activities
	 * above an existing MiniClassList instance.
	 */
	private void backToTeacher(){
		Intent intent = new Intent(FreeSuccActivity.this,
				MiniClassList.class);
		intent.putExtra("sname", sname);
		intent.putExtra("grade", grade);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void backToMain(){
		Intent intent = new Intent(this, MainActivity.class);
		// When MainActivity is already in the task, CLEAR_TOP clears the screens above it, this
		// one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		this.backToTeacher();
	}

}
