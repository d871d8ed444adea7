/*
 * Shows the full account profile (avatar, nickname, real name, gender, school, grade, class, home
 * address) and opens an editor for each field, plus password change. initData runs in onCreate and
 * again in every onResume. When the network is up, it fetches the profile through a request thread
 * and the handler's succ fills the views. When offline, it reads the user cached in gapp. setData
 * also writes the fetched real name and nickname back into the cached user. Gender is edited in
 * place: a choice dialog submits the code, and succ3 closes the dialogs and reloads. lat and lng
 * are set by both loaders and passed to the map screen.
 */
package com.talretec.uplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.AsyncImageLoader;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.MobileState;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.WriteLog2Queue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL_USER_DETAIL = Constants.API_URL + "/me/profile";// 个人详情
	/**
	 * Appended to the external storage directory to form the photo path that refreshAvatarImage
	 * decodes.
	 */
	private static final String PHOTO_FILE_NAME = "/temp_photo.jpg";
	private UplusHandler mHandler = null;
	private View myAvatarImage_RL;
	private TextView tv_nickName, tv_name, tv_school, tv_grade, tv_gender, tv_class, tv_address, tv_title;
	/**
	 * The gender choice dialog; it stays open after a choice until succ3 dismisses it.
	 */
	private AlertDialog dialog;
	private View my_nickName_RL, my_name_RL, my_gender_RL, my_school_RL, my_grade_RL, my_class_RL, my_address_RL,
			my_pswModify_RL;
	private ImageView img_avatar;
	/**
	 * Holds the chosen label, "女" or "男", between the dialog click and submitGender.
	 */
	private String input_result = "";
	private Button btn_back;
	/**
	 * Home coordinates parsed from the profile or the cached user; offline, both are set to 0 when
	 * they cannot be read.
	 */
	private double lat, lng;
	private AsyncImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		loader = new AsyncImageLoader();
		initView();
		initHandler();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because onCreate already calls initData, the first start issues two profile loads; later
		// resumes refresh the fields after the editor screens close.
		initData();
	}

	private void initData() {
		// Offline, only real name, gender, school, grade, class and address are filled from the
		// cache; avatar and nickname keep what they showed.
		if (MobileState.checkNetworking(this)) {
			// 获取用户信息
			SubmitRequestThread mThread = new SubmitRequestThread(this, 2, URL_USER_DETAIL, TAG,
					mHandler, null, 1);
			mThread.start();
		} else {
			// 没网的时候读取U+储存的用户信息
			try {
				// A null cached user, or any exception, sets both coordinates to 0. Text already
				// set before a failure stays.
				UserBean user = gapp.getUser_2();
				if (user != null) {
					tv_name.setText(user.getRealName());
					tv_gender.setText(GenderActivity.changeResult(user.getGender()));
					tv_school.setText(user.getUserSchool());
					tv_grade.setText(user.getUserGrade());
					tv_class.setText(user.getUserClass());
					tv_address.setText(user.getAddFamily());
					// parseDouble throws on a null or non-numeric string, and the catch then
					// resets both lat and lng to 0, even if lat had parsed.
					lat = Double.parseDouble(user.getFamilyLat());
					lng = Double.parseDouble(user.getFamilyLng());
				} else {
					lat = 0;
					lng = 0;
				}
			} catch (Exception e) {
				lat = 0;
				lng = 0;
			}
		}
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				setData(msg);
				// Same log entry as in the other profile screen: uid, path without the API base,
				// msg.arg2, and the current time minus msg.arg2.
				new WriteLog2Queue(UserDetailActivity.this, gapp.getUid(), URL_USER_DETAIL
						.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime()
						- msg.arg2).write();
			}

			@Override
			public void otherBis(Message msg) {

			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void succ2(Message msg) {

			}

			@Override
			public void succ3(Message msg) {
				// dialog is null if the gender chooser was never opened, hence the check; the
				// reload then shows the profile again.
				dig.dismiss();
				if (dialog != null)
					dialog.dismiss();
				initData();
			}

			@Override
			public void succ_pn(Message msg) {

			}
		};
	}

	private void setData(Message msg) {
		try {
			// org.json throws if "user" or any later key is missing, which aborts the method.
			// Views set before that point keep their new values, and the rest keep their old ones.
			JSONObject jo_user = new JSONObject(msg.obj.toString()).getJSONObject("user");
			String avatar_url = jo_user.getString("avatar");
			if (avatar_url != null && !avatar_url.equals("")) {
				// The tag records which URL the view is waiting for, so a callback for an older
				// URL cannot overwrite a newer avatar.
				img_avatar.setTag(avatar_url);
				Drawable d = loader.loadDrawable(avatar_url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null
								&& img_avatar.getTag().toString().equals(imageUrl)) {
							img_avatar.setImageDrawable(imageDrawable);
						}
					}
				});
				
				// A non-null drawable is shown at once. Otherwise the default logo is shown until
				// the callback supplies the image.
				if (d != null) {
					img_avatar.setImageDrawable(d);
				} else {
					img_avatar.setImageResource(R.drawable.img_logo_def);
				}
			} else {
				img_avatar.setImageResource(R.drawable.img_logo_def);
			}
			tv_nickName.setText(jo_user.getString("nickname"));
			tv_name.setText(jo_user.getString("realName"));
			// If getUser_2 returns null, the setter throws and the catch skips everything below,
			// so gender, school, grade, class, address and coordinates are not updated.
			UserBean user = gapp.getUser_2();
			user.setRealName(jo_user.getString("realName"));
			user.setNickname(jo_user.getString("nickname"));
			gapp.saveUser(user);
			// Server gender 0 shows 女, 1 shows 男, and any other number shows an empty field.
			if (jo_user.getInt("gender") == 0) {
				tv_gender.setText("女");
			}else if (jo_user.getInt("gender") == 1) {
				tv_gender.setText("男");
			}else {
				tv_gender.setText("");
			}
			tv_school.setText(jo_user.getString("userSchool"));
			tv_grade.setText(jo_user.getString("userGrade"));
			tv_class.setText(jo_user.getString("userClass"));
			tv_address.setText(jo_user.getString("addFamily"));
			// A non-numeric coordinate throws here after all text fields are set, leaving lat and
			// lng at their previous values.
			lat = Double.parseDouble(jo_user.getString("familyLat"));
			lng = Double.parseDouble(jo_user.getString("familyLng"));
			LogUtil.webLog(TAG, URL_USER_DETAIL, "tv_nickName = " + tv_nickName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		myAvatarImage_RL = findViewById(R.id.myIcon_RL);
		my_nickName_RL = findViewById(R.id.my_nickName_RL);
		my_name_RL = findViewById(R.id.my_name_RL);
		my_gender_RL = findViewById(R.id.my_gender_RL);
		my_school_RL = findViewById(R.id.my_school_RL);
		my_grade_RL = findViewById(R.id.my_grade_RL);
		my_class_RL = findViewById(R.id.my_class_RL);
		my_address_RL = findViewById(R.id.my_address_RL);
		my_pswModify_RL = findViewById(R.id.my_pswModify_RL);
		tv_title = (TextView) findViewById(R.id.titleTV);
		tv_title.setText("账户信息");
		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_class = (TextView) findViewById(R.id.tv_class);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_back = (Button) findViewById(R.id.backBtn);
		myAvatarImage_RL.setOnClickListener(this);
		my_nickName_RL.setOnClickListener(this);
		my_name_RL.setOnClickListener(this);
		my_gender_RL.setOnClickListener(this);
		my_school_RL.setOnClickListener(this);
		my_grade_RL.setOnClickListener(this);
		my_class_RL.setOnClickListener(this);
		my_address_RL.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		my_pswModify_RL.setOnClickListener(this);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
	}

	@Override
	public void onClick(View v) {
		// Request codes are 1 for the avatar, 2 for the nickname, 3 for the real name, 6 for the
		// grade, 7 for the class and 8 for the map. The text editors also receive their code as
		// "activityCode".
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.my_name_RL:
			setInput(tv_name.getText().toString(), 3);
			break;
		case R.id.my_school_RL:
			setSchool();
			break;
		case R.id.my_grade_RL:
			setGrade(tv_grade.getText().toString());
			break;
		case R.id.myIcon_RL:
			setAvatarImage();
			break;
		case R.id.my_nickName_RL:
			setInput(tv_nickName.getText().toString(), 2);
			break;
		case R.id.my_gender_RL:
			setGender(tv_gender.getText().toString());
			break;
		case R.id.my_class_RL:
			setInput(tv_class.getText().toString(), 7);
			break;
		case R.id.my_address_RL:
			setAddress();
			break;
		case R.id.my_pswModify_RL:
			modifyPsw();
			break;
		default:
			break;
		}
	}

	private void setSchool() {
		Intent intent = new Intent(UserDetailActivity.this, SchoolActivity.class);
		// Started without a result; the changed school shows through the onResume reload.
		startActivity(intent);
	}

	private void modifyPsw() {
		Intent intent = new Intent(UserDetailActivity.this, ModifyPswActivity.class);
		startActivity(intent);
	}

	/**
	 * @param grade
	 *            原来的年级 例如 初三 取在editText显示
	 */
	private void setGrade(String grade) {
		Intent intent = new Intent(UserDetailActivity.this, GradeActivity.class);
		intent.putExtra("input", grade);
		startActivityForResult(intent, 6);
	}

	/**
	 * @param gender
	 * 例如 男 设置性别
	 */
	private void setGender(String gender) {
		// The preselected item is index 0 only when the current text is "女"; anything else,
		// including an empty field, preselects index 1 (男).
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] genders = { "女", "男" };
		if (gender.equals("女")) {
			// 设置默认选中的项
			builder.setSingleChoiceItems(genders, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Any tap, even on the already-selected item, submits immediately; there is no
					// confirm button.
					input_result = genders[which];
					submitGender();
				}
			});
		} else {
			// 设置默认选中的项
			builder.setSingleChoiceItems(genders, 1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					input_result = genders[which];
					submitGender();
				}
			});
		}
		dialog = builder.create();
		dialog.show();
	}

	// 修改性别
	protected void submitGender() {
		// rid falls back to "" when gapp has none; the gender is sent as a code, for example "男"
		// becomes "1".
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid",
				gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("gender", changeResult(input_result)));
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_USER_DETAIL, TAG,
				mHandler, params, 3);
		mThread.start();
	}

	/**
	 * @param str
	 * @return 修改性别时 字符 帮助函数
	 */
	public static String changeResult(String str) {
		// Converts in both directions: "女"↔"0" and "男"↔"1". Any other string is returned
		// unchanged, and a null argument throws NullPointerException.
		String result = str;
		if (str.equals("女")) {
			result = "0";
		} else if (str.equals("男")) {
			result = "1";
		} else if (str.equals("0")) {
			result = "女";
		} else if (str.equals("1")) {
			result = "男";
		}
		return result;
	}

	/**
	 * 传给地图页面数据lat，lng
	 */
	private void setAddress() {
		try {
			Intent intent = new Intent(UserDetailActivity.this, MapActivity.class);
			// Coordinates are 0 and 0 when the profile or cache had none; "from" tells MapActivity
			// which screen opened it.
			intent.putExtra("familyLat", lat);
			intent.putExtra("familyLng", lng);
			intent.putExtra("from", "UserDetailActivity");
			startActivityForResult(intent, 8);
		} catch (Exception e) {

		}

	}

	/**
	 * @param string
	 *            原来昵称 取在editText显示
	 */
	private void setInput(String string, int requestCode) {
		Intent intent = new Intent(UserDetailActivity.this, EditTextActivity.class);
		intent.putExtra("input", string);
		intent.putExtra("activityCode", requestCode);
		// Unlike the base-info screen, this starts the editor for a result, using the same code as
		// "activityCode".
		startActivityForResult(intent, requestCode);
	}

	private void setAvatarImage() {
		Intent intent = new Intent(UserDetailActivity.this, AvatarImageActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 刷新头像
	 */
	private void refreshAvatarImage() {
		// Reads the image stored at PHOTO_FILE_NAME under the external storage root.
		String mPhotoPath = Environment.getExternalStorageDirectory() + PHOTO_FILE_NAME;
		InputStream inputStream;
		try {
			inputStream = new FileInputStream(mPhotoPath);

			// decodeStream returns null for data it cannot decode, and setting a null bitmap
			// leaves the view empty rather than showing the default.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			img_avatar.setImageBitmap(bitmap);
		} catch (FileNotFoundException e) {
			// Only a missing file falls back to the default logo.
			img_avatar.setImageResource(R.drawable.img_logo_def);
		}
	}
}
