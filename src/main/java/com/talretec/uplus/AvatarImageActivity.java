/*
 * Lets the user pick an avatar from the gallery or the camera, then shrinks, previews and uploads
 * it. onActivityResult decodes the returned image and passes it to setPhoto. setPhoto compresses
 * it to JPEG bytes, keeps them in photo and also writes them to external storage. upload sends
 * those bytes base64-encoded together with the rid. On success the handler returns RESULT_OK and
 * closes the screen. Upload is refused until an image has been chosen.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 修改头像：从相册或相机取图，预览后上传
 */
public class AvatarImageActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL_AVATAR = Constants.API_URL + "/me/avatar";
	/** 与UserDetailActivity.refreshAvatarImage读取的文件相同 */
	private static final String PHOTO_FILE_NAME = "/temp_photo.jpg";
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;
	/** 上传图片的最长边 */
	private static final int MAX_SIDE = 480;

	private ImageView img_iv;
	/** 选好的图片（JPEG），未选时为null */
	private byte[] photo = null;
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatarimage);
		initActivityTitle("修改头像");
		img_iv = (ImageView) findViewById(R.id.img_iv);
		findViewById(R.id.btn_gallery).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		initHandler();
	}

	private void initHandler() {
		// The handler is built with the shared loading dialog, so any reply first dismisses the
		// "上传中..." dialog before succ or otherBis runs.
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				ToastUtil.showShort(AvatarImageActivity.this, "头像上传成功");
				// The log entry gets the relative path, msg.arg2, and the current time in
				// milliseconds minus msg.arg2.
				new WriteLog2Queue(AvatarImageActivity.this, gapp.getUid(), URL_AVATAR.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				// RESULT_OK before finish tells the starting activity a new avatar was uploaded;
				// without it the caller would see RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void otherBis(Message msg) {
				// Only status 1 gets a failure toast here; codes -4 and -7 were already toasted by
				// UplusHandler, and other codes stay silent.
				if (msg.what == 1) {
					ToastUtil.showShort(AvatarImageActivity.this, "头像上传失败");
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gallery:// 相册
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, REQUEST_GALLERY);
			break;
		case R.id.btn_camera:// 拍照，相机在data中返回缩略图
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.btn_upload:
			upload();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture, or one that returns no Intent, leaves the current photo and
		// preview unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		try {
			// The gallery returns a content Uri, which is read through the ContentResolver. The
			// camera, started without an output file, puts a Bitmap into the extras under "data".
			if (requestCode == REQUEST_GALLERY && data.getData() != null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			ToastUtil.showShort(this, "读取图片失败");
			return;
		}
		setPhoto(bitmap);
	}

	/**
	 * 缩小到最长边MAX_SIDE，存为JPEG（temp_photo.jpg）并预览
	 */
	private void setPhoto(Bitmap bitmap) {
		// Scaling keeps the aspect ratio using integer maths. For example, 1200x900 has side 1200
		// and becomes 1200*480/1200=480 by 900*480/1200=360. Images whose longest side is 480 or
		// less are kept as they are.
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side > MAX_SIDE) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * MAX_SIDE / side,
					bitmap.getHeight() * MAX_SIDE / side, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90; photo holds exactly these bytes, so the uploaded data and the saved file
		// match what was compressed for the preview.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		photo = out.toByteArray();
		// A failure writing the file is only logged; photo is already set, so upload still works.
		try {
			FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + PHOTO_FILE_NAME);
			fos.write(photo);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		img_iv.setImageBitmap(bitmap);
	}

	private void upload() {
		if (photo == null) {
			ToastUtil.showShort(this, "请先选择图片");
			return;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		// 图片以base64文本作为表单字段上传
		params.add(new BasicNameValuePair("avatar", Base64.encodeToString(photo, Base64.NO_WRAP)));
		// The last argument 1 routes a status-0 reply to succ.
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_AVATAR, TAG, mHandler, params, 1);
		mThread.showDig(dig, "上传中...");
		mThread.start();
	}
}
