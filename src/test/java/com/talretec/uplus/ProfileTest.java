/*
 * Exercises the profile screen for seed user 1 against the server replacement. UserDetailActivity
 * loads the user when it resumes; each row opens an editor screen, which posts the change and
 * updates the application's saved user. The shared ActivityController lets backToProfile pause and
 * resume the same profile to see the reload, and text always reads from that controller. Map tests
 * pass the device location through the uplus.lat and uplus.lng system properties, which tearDown
 * clears so they do not reach later tests.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.server.UplusServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile jobs, each from UserDetailActivity for seed user 1 against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private GlobalApplication gapp;
	/**
	 * Set by openProfile or by a test; text, tapRow and backToProfile all read this one
	 * controller, so it must be built before they are called.
	 */
	private ActivityController<UserDetailActivity> profile;

	@Before
	public void setUp() {
		gapp = TestUtil.login("13800000001", "123456");
	}

	@After
	public void tearDown() {
		System.clearProperty("uplus.lat");
		System.clearProperty("uplus.lng");
	}

	private UserDetailActivity openProfile() {
		profile = Robolectric.buildActivity(UserDetailActivity.class).setup();
		// The nickname is filled only when the server's answer arrives, so this wait marks the
		// profile as loaded.
		TestUtil.waitFor(() -> text(R.id.tv_nickName).length() > 0);
		return profile.get();
	}

	private String text(int id) {
		return ((TextView) profile.get().findViewById(id)).getText().toString();
	}

	/** Taps a row of the profile and starts the screen it opens, with the intent it sent. */
	private <T extends Activity> T tapRow(int row, Class<T> screen) {
		profile.get().findViewById(row).performClick();
		// Fails on a wrong target before building it, so a row wired to the wrong screen shows up
		// as a class mismatch.
		Intent next = shadowOf(profile.get()).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Back on the profile: it reloads in onResume and shows the expected text. */
	private void backToProfile(int id, String expected) {
		// Pausing and then resuming runs onResume, which reloads from the server; the wait then
		// polls until the field shows the new value.
		profile.pause().resume();
		TestUtil.waitFor(() -> text(id).equals(expected));
	}

	@Test
	public void profileShowsTheServersFieldsAndSavesTheNames() {
		// The nickname is changed on the server before the screen opens, so both the screen and
		// the stored user must show the server's value.
		UplusServer.post("/me/profile", "rid", gapp.getRid(), "nickname", "阿明");
		openProfile();
		assertEquals("阿明", text(R.id.tv_nickName));
		assertEquals("张小明", text(R.id.tv_name));
		assertEquals("男", text(R.id.tv_gender));
		assertEquals("桐乡市第三中学", text(R.id.tv_school));
		assertEquals("初二", text(R.id.tv_grade));
		assertEquals("初二(3)班", text(R.id.tv_class));
		assertEquals("桐乡市梧桐街道庆丰路88号", text(R.id.tv_address));
		assertEquals("阿明", gapp.getUser_2().getNickname());
	}

	@Test
	public void offlineProfileShowsTheSavedUser() {
		// The edits are saved locally only; with no active network, the profile fills from the
		// saved user at once, so no waitFor is needed.
		UserBean user = gapp.getUser_2();
		user.setRealName("张晓明");
		user.setUserClass("初二(5)班");
		gapp.saveUser(user);
		ConnectivityManager cm = (ConnectivityManager) gapp.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		profile = Robolectric.buildActivity(UserDetailActivity.class).setup();
		assertEquals("张晓明", text(R.id.tv_name));
		assertEquals("男", text(R.id.tv_gender));
		assertEquals("初二(5)班", text(R.id.tv_class));
		assertEquals("桐乡市梧桐街道庆丰路88号", text(R.id.tv_address));
	}

	@Test
	public void genderDialogPostsTheChoiceAndReloads() {
		openProfile();
		profile.get().findViewById(R.id.my_gender_RL).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog opens with item 1 checked, which matches 男; choosing item 0 posts the choice,
		// and the reload shows 女 with the dialog gone.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(0);
		TestUtil.waitFor(() -> text(R.id.tv_gender).equals("女"));
		assertFalse(dialog.isShowing());
	}

	/**
	 * Native graphics make the picked PNG decode to real pixels, which both the preview check and
	 * the served-image check rely on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheGalleryIsUploadedAndServedAtTheProfilesUrl() throws Exception {
		openProfile();
		ImageView avatar = (ImageView) profile.get().findViewById(R.id.img_avatar);
		assertNull(avatar.getTag());
		AvatarImageActivity screen = tapRow(R.id.myIcon_RL, AvatarImageActivity.class);

		screen.findViewById(R.id.btn_gallery).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A 40 × 30 image filled with one colour; its size and colour are what the server's copy
		// is later compared against.
		BufferedImage picked = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				picked.setRGB(x, y, 0x2060E0);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picked, "png", png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The image bytes are served for a media content URI, and the gallery pick is answered
		// with that URI.
		shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertNotNull(((ImageView) screen.findViewById(R.id.img_iv)).getDrawable());

		screen.findViewById(R.id.btn_upload).performClick();
		TestUtil.waitFor(screen::isFinishing);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());

		profile.pause().resume();
		// The avatar's tag is null before the upload and holds the image URL after the reload.
		TestUtil.waitFor(() -> avatar.getTag() != null);
		String url = avatar.getTag().toString();
		assertTrue(url, url.startsWith(Constants.API_URL + "/img/avatar/"));
		BufferedImage served = ImageIO.read(new URL(url));
		assertEquals(40, served.getWidth());
		assertEquals(30, served.getHeight());
		int rgb = served.getRGB(20, 15);
		// Compares channels rather than the exact colour, so the served copy need not match it
		// exactly: the blue byte must stay above 0xc0 and the red below 0x60.
		assertTrue(Integer.toHexString(rgb), (rgb & 0xff) > 0xc0 && (rgb >> 16 & 0xff) < 0x60);
	}

	@Test
	public void gradeChosenFromTheProfileIsSavedAndShown() {
		openProfile();
		GradeActivity screen = tapRow(R.id.my_grade_RL, GradeActivity.class);
		// The editor gets the current grade as input, and saving without a tap returns that grade
		// unchanged.
		assertEquals("初二", screen.getIntent().getStringExtra("input"));
		// 不点就保存：保存的是打开时选中的年级
		screen.findViewById(R.id.saveTV).performClick();
		TestUtil.waitFor(screen::isFinishing);
		assertEquals("初二", shadowOf(screen).getResultIntent().getStringExtra("result"));
		assertEquals("初二", gapp.getUser_2().getUserGrade());

		screen = tapRow(R.id.my_grade_RL, GradeActivity.class);
		// The in10 row reads 高一; tapping it and then saving returns RESULT_OK and updates the
		// stored user.
		TextView senior1 = (TextView) screen.findViewById(R.id.in10).findViewById(R.id.classNameTV);
		assertEquals("高一", senior1.getText().toString());
		senior1.performClick();
		screen.findViewById(R.id.saveTV).performClick();
		TestUtil.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("高一", gapp.getUser_2().getUserGrade());
		backToProfile(R.id.tv_grade, "高一");
	}

	@Test
	public void nicknameRealNameAndClassAreEditedAndShown() {
		openProfile();
		// Each triple holds the row, the activityCode EditTextActivity must receive for it, and
		// the field where the saved value appears.
		int[][] rows = { { R.id.my_nickName_RL, 2, R.id.tv_nickName }, { R.id.my_name_RL, 3, R.id.tv_name },
				{ R.id.my_class_RL, 7, R.id.tv_class } };
		String[] values = { "Ming", "张明明", "初二(4)班" };
		for (int i = 0; i < rows.length; i++) {
			EditTextActivity screen = tapRow(rows[i][0], EditTextActivity.class);
			assertEquals(rows[i][1], screen.getIntent().getIntExtra("activityCode", -1));
			((EditText) screen.findViewById(R.id.et_input)).setText(values[i]);
			screen.findViewById(R.id.saveTV).performClick();
			TestUtil.waitFor(screen::isFinishing);
			assertEquals(values[i], shadowOf(screen).getResultIntent().getStringExtra("result"));
			// Each edit is checked on the profile before the next row is tapped, so every change
			// gets its own reload.
			backToProfile(rows[i][2], values[i]);
		}
		UserBean user = gapp.getUser_2();
		assertEquals("Ming", user.getNickname());
		assertEquals("张明明", user.getRealName());
		assertEquals("初二(4)班", user.getUserClass());
	}

	@Test
	public void schoolTappedInTheListIsPostedSavedAndShown() {
		// The chosen city 桐乡 decides which schools the list offers, and the test expects two.
		City city = new City();
		city.setTitle("桐乡");
		gapp.setChooseCity(city);
		openProfile();
		SchoolActivity screen = tapRow(R.id.my_school_RL, SchoolActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.lv_school);
		TestUtil.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.line_school).getVisibility());
		// Position 1 is 桐乡市城南中学, which is saved to the user and shown after the reload.
		shadowOf(list).performItemClick(1);
		TestUtil.waitFor(screen::isFinishing);
		assertEquals("桐乡市城南中学", gapp.getUser_2().getUserSchool());
		backToProfile(R.id.tv_school, "桐乡市城南中学");
	}

	/** Opens the map from the profile's address row, with the device's location fix at lat, lng. */
	private MapActivity openMap(String lat, String lng) {
		// The map reads the device fix from these properties, and tearDown clears them.
		System.setProperty("uplus.lat", lat);
		System.setProperty("uplus.lng", lng);
		openProfile();
		MapActivity screen = tapRow(R.id.my_address_RL, MapActivity.class);
		// The intent carries the saved home latitude, 30.6305, not the device fix.
		assertEquals(30.6305, screen.getIntent().getDoubleExtra("familyLat", 0), 1e-9);
		return screen;
	}

	private static String mapAddress(MapActivity screen) {
		return ((TextView) screen.findViewById(R.id.tv_map_address)).getText().toString();
	}

	@Test
	public void homeAddressIsTheLocatedPlaceNamedAndSaved() {
		MapActivity screen = openMap("30.7447", "120.4870");
		AMap map = ((MapView) screen.findViewById(R.id.map_main)).getMap();
		// The camera first sits on the saved home point, and that point's address is resolved into
		// the label.
		assertEquals(120.5570, map.getCameraPosition().target.longitude, 1e-9);
		TestUtil.waitFor(() -> mapAddress(screen).equals("嘉兴市桐乡市梧桐街道"));

		// The location button moves the camera to the device fix at 30.7447, 120.4870, and the
		// label follows with that place.
		screen.findViewById(R.id.btn_location).performClick();
		assertEquals(30.7447, map.getCameraPosition().target.latitude, 1e-9);
		TestUtil.waitFor(() -> mapAddress(screen).equals("嘉兴市桐乡市乌镇镇"));
		screen.findViewById(R.id.saveTV).performClick();
		TestUtil.waitFor(screen::isFinishing);

		UserBean user = gapp.getUser_2();
		assertEquals("嘉兴市桐乡市乌镇镇", user.getAddFamily());
		assertEquals("30.7447", user.getFamilyLat());
		// The longitude set as 120.4870 is stored as "120.487" and is sent as 120.487 the next
		// time the map opens.
		assertEquals("120.487", user.getFamilyLng());
		backToProfile(R.id.tv_address, "嘉兴市桐乡市乌镇镇");
		assertEquals(120.487, tapRow(R.id.my_address_RL, MapActivity.class).getIntent().getDoubleExtra("familyLng", 0), 1e-9);
	}

	@Test
	public void pointDraggedToIsSentWithoutADeviceFix() {
		// With the fix at 0, 0, the chosen point comes only from dragging the map.
		MapActivity screen = openMap("0", "0");
		MapView view = (MapView) screen.findViewById(R.id.map_main);
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// Dragging 60 px left and 40 px down from the centre moves the camera target east and
		// north of the saved point, as the next assertion requires.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x - 60, y + 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x - 60, y + 40, 0));
		LatLng chosen = view.getMap().getCameraPosition().target;
		assertTrue(chosen.longitude > 120.5570 && chosen.latitude > 30.6305);
		TestUtil.waitFor(() -> mapAddress(screen).equals("嘉兴市桐乡市梧桐街道"));
		screen.findViewById(R.id.saveTV).performClick();
		TestUtil.waitFor(screen::isFinishing);

		backToProfile(R.id.tv_address, "嘉兴市桐乡市梧桐街道");
		// Reopening the map sends the dragged point as the saved home coordinates.
		Intent again = tapRow(R.id.my_address_RL, MapActivity.class).getIntent();
		assertEquals(chosen.latitude, again.getDoubleExtra("familyLat", 0), 1e-9);
		assertEquals(chosen.longitude, again.getDoubleExtra("familyLng", 0), 1e-9);
	}
}
