/*
 * Checks TeacherDetailActivity for teacher tid 9, built with subject and grade extras. setUp waits
 * until the teacher's name has loaded, and open taps a view and checks which screen it started.
 * The tests follow that detail to the teaching results, whose image must load into the text, to
 * the video player and its loading dialog, and to the map, whose marker and camera must sit on the
 * teaching place. BASE is built from the server's host and port because the server returns
 * absolute URLs.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.talretec.uplus.server.UplusServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A teacher's detail (何静, tid 9), and from it the teaching results, the video and the teaching place. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDetailActivityTest {
	private static final String BASE = "http://" + UplusServer.HOST + ":" + UplusServer.PORT;
	private TeacherDetailActivity detail;

	@Before
	public void setUp() {
		TestUtil.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class).putExtra("tid", 9)
				.putExtra("sname", "数学").putExtra("grade", "初二");
		detail = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
		// The detail loads asynchronously; waiting for the name means every other field is filled
		// before the tests read it.
		TestUtil.waitFor(() -> text(detail, R.id.teacherNameTV).equals("何静"));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a view of the detail and returns the screen it starts. */
	private Intent open(int id, Class<?> screen) {
		detail.findViewById(id).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void showsTheTeacher() {
		assertEquals("高级教师", text(detail, R.id.teacherLevelTV));
		assertEquals("￥130.00/课时", text(detail, R.id.priceTV));
		assertEquals("好评率 98%", text(detail, R.id.remarkPerTV));
		assertEquals("线下中心", text(detail, R.id.tv_method_value1));
		assertEquals("老师家", text(detail, R.id.tv_method_value2));
		assertEquals("优加桐乡南门教学点", text(detail, R.id.addrTV1));
	}

	@Test
	public void teachingResultsShowWithTheirImage() {
		Intent intent = open(R.id.tv_bottom, TeacherResultActivity.class);
		// The teaching results arrive as HTML whose img tag points at an absolute URL on the
		// server.
		assertTrue(intent.getStringExtra("teachResult").contains("<img src=\"" + BASE + "/img/award9.png\""));
		TeacherResultActivity result = Robolectric.buildActivity(TeacherResultActivity.class, intent).setup().get();
		assertEquals("教学成果", text(result, R.id.titleTV));
		TextView tv = (TextView) result.findViewById(R.id.tv);
		assertTrue(tv.getText().toString().startsWith("指导学生获市数学竞赛一等奖。"));
		// The image loads after the text is shown, so this waits for exactly one ImageSpan whose
		// drawable has a non-zero width, meaning the image has arrived and its bounds are set.
		TestUtil.waitFor(() -> {
			ImageSpan[] img = ((Spanned) tv.getText()).getSpans(0, tv.getText().length(), ImageSpan.class);
			return img.length == 1 && img[0].getDrawable().getBounds().width() > 0;
		});
	}

	@Test
	public void videoPlaysItsUrl() throws Exception {
		Intent intent = open(R.id.img_video, VideoViewActivity.class);
		assertEquals(BASE + "/video/v9.mp4", intent.getStringExtra("video_url"));
		ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
		VideoViewActivity video = controller.get();
		VideoView view = (VideoView) video.findViewById(R.id.videoView);
		assertEquals(BASE + "/video/v9.mp4", shadowOf(view).getVideoURIString());
		// playing but stuck, it shows the loading dialog; moving on, it hides it
		assertTrue(video.dig.isShowing());
		view.seekTo(1000);
		// After seeking to 1000 ms, half a second of main-looper time lets the screen notice the
		// progress and hide the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(video.dig.isShowing());
		// closed, the screen watches the video no more
		controller.pause().stop().destroy();
		// After destroy, a further second of looper time must not bring the dialog back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(video.dig.isShowing());
		// the server has the video: an MP4 file
		HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/video/v9.mp4").openConnection();
		assertEquals("video/mp4", c.getContentType());
		try (InputStream in = c.getInputStream()) {
			// In an MP4 file, bytes 4 to 7 hold the type of the first box, which is "ftyp".
			assertEquals("ftyp", new String(in.readAllBytes(), 4, 4, StandardCharsets.US_ASCII));
		}
	}

	@Test
	public void teachingPlaceShowsOnTheMap() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, open(R.id.placeRL, MapActivity.class)).setup().get();
		assertEquals("授课地点", text(map, R.id.titleTV));
		assertEquals(View.GONE, map.findViewById(R.id.tv_map_address).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.saveTV).getVisibility());
		AMap aMap = ((MapView) map.findViewById(R.id.map_main)).getMap();
		Marker place = null;
		// Scans all the markers on screen and keeps the last one titled as the teaching place.
		for (Marker m : aMap.getMapScreenMarkers()) {
			if ("授课地点".equals(m.getTitle())) {
				place = m;
			}
		}
		assertEquals("优加桐乡南门教学点", place.getSnippet());
		assertEquals(30.6000, place.getPosition().latitude, 1e-9);
		assertEquals(120.5300, place.getPosition().longitude, 1e-9);
		// The camera is centred on the marker, to within 1e-9 degrees.
		assertEquals(place.getPosition().latitude, aMap.getCameraPosition().target.latitude, 1e-9);
		assertEquals(place.getPosition().longitude, aMap.getCameraPosition().target.longitude, 1e-9);
	}
}
