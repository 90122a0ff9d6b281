package com.dalmeno.magiccamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraTest {

	static MagicCamera launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalmeno.magiccamera");
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (MagicCamera) Robolectric.buildActivity(c, intent).setup().get();
	}

	@Test
	public void startShowsPreviewDrawingAdAndIntroQuestion() throws Exception {
		MagicCamera a = launch();
		assertTrue(((FrameLayout) a.findViewById(R.id.preview)).getChildAt(0) instanceof SurfaceView);
		assertTrue(((LinearLayout) a.findViewById(R.id.AdLayout)).getChildAt(0) instanceof AdView);
		assertNotNull(((LinearLayout) a.findViewById(R.id.DrawLayout)).getChildAt(0));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences p = a.getSharedPreferences("DALMENO_MAGICCAMERA", 0);
		assertEquals("false", p.getString("MAGICCAMERA_INTRODUCTION", null));
		assertEquals(a.getString(R.string.intro_msg), ShadowToast.getTextOfLatestToast());
	}
}
