/*
 * Robolectric tests that drive the MagicCamera activity from outside and check the effect picture
 * it builds from preview frames. Each frame is a JPEG whose red channel encodes the column and
 * whose green channel encodes the row, so cols and rows can read back which source column or row
 * every pixel of the effect bitmap came from. Icons are tapped at the positions the activity keeps
 * in its own fields, read by reflection. The preferences file outlives a launch within one test,
 * so a second launch sees what the first one stored. A test must call camera (or framed) before
 * feeding frames, because only the surface callbacks open the camera.
 */
package com.dalmeno.magiccamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MagicCameraTest {

	/**
	 * Resolves the launcher activity from the package manifest rather than naming the class, so
	 * the cast fails if the launcher is not MagicCamera. setup runs the activity through its
	 * start-up lifecycle before it is returned.
	 */
	static MagicCamera launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalmeno.magiccamera");
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return (MagicCamera) Robolectric.buildActivity(c, intent).setup().get();
	}

	static SharedPreferences prefs() {
		// Uses the file name the app writes to, with mode 0 (MODE_PRIVATE), so tests can read the
		// app's stored settings and preset them before a launch.
		return RuntimeEnvironment.getApplication().getSharedPreferences("DALMENO_MAGICCAMERA", 0);
	}

	/** The surface is created and sized; the camera sends JPEG frames. */
	static Camera camera(MagicCamera a) {
		return camera(a, p -> { });
	}

	/**
	 * The order matters. surfaceCreated makes the activity open its camera, so the camera field is
	 * only set afterwards. Parameter changes, including the caller's, are applied before
	 * surfaceChanged, so the activity sees them when that callback runs with the 320x470 size.
	 */
	static Camera camera(MagicCamera a, Consumer<Camera.Parameters> setup) {
		SurfaceView sv = (SurfaceView) ((FrameLayout) a.findViewById(R.id.preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
		Camera cam = ReflectionHelpers.getField(a, "camera");
		Camera.Parameters p = cam.getParameters();
		p.setPreviewFormat(ImageFormat.JPEG);
		setup.accept(p);
		cam.setParameters(p);
		for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceChanged(h, PixelFormat.RGB_565, 320, 470);
		return cam;
	}

	/** The camera running, with one frame of the 32x16 picture. */
	static Camera framed(MagicCamera a) {
		Camera cam = camera(a);
		// Feeding one 32x16 frame leaves a picture in place, so a later shot, save or share has
		// something to work with.
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		return cam;
	}

	/** A picture whose red tells the column and green the row, as JPEG bytes. */
	static byte[] frame(int w, int h) {
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) px[y * w + x] = Color.rgb(x * 8, y * 8, 0);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.setPixels(px, 0, w, 0, 0, w, h);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps the JPEG error well under 4 per channel, and 4 is the margin that
		// dividing by 8 and rounding can absorb.
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	static void tap(MagicCamera a, float x, float y) {
		View drawView = ((LinearLayout) a.findViewById(R.id.DrawLayout)).getChildAt(0);
		// Only ACTION_DOWN is sent, so the activity must react on the press alone. The arguments
		// are downTime, eventTime, action, x, y and metaState.
		drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling runs work the tap posted, such as dialogs and toasts, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of the icon whose position calParameter keeps in nameX and nameY. */
	static void tap(MagicCamera a, String name) {
		// Half the icon width is added to the icon's top-left corner. For example, an iconWidth of
		// 40 and a typeX of 100 tap x = 120. Any name passed here needs both its X and Y fields in
		// the activity.
		int half = ReflectionHelpers.<Integer>getField(a, "iconWidth") / 2;
		tap(a, ReflectionHelpers.<Integer>getField(a, name + "X") + half,
				ReflectionHelpers.<Integer>getField(a, name + "Y") + half);
	}

	/**
	 * The intro preference is not preset here, so the activity asks its intro question at start.
	 * Answering No stores "false" and shows the intro toast.
	 */
	@Test
	public void startShowsPreviewDrawingAdAndIntroQuestion() throws Exception {
		MagicCamera a = launch();
		assertTrue(((FrameLayout) a.findViewById(R.id.preview)).getChildAt(0) instanceof SurfaceView);
		assertTrue(((LinearLayout) a.findViewById(R.id.AdLayout)).getChildAt(0) instanceof AdView);
		assertNotNull(((LinearLayout) a.findViewById(R.id.DrawLayout)).getChildAt(0));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.showIntro), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", prefs().getString("MAGICCAMERA_INTRODUCTION", null));
		assertEquals(a.getString(R.string.intro_msg), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Presets the value that a No answer to the intro question stores, so tests can start without
	 * answering the dialog. commit writes it at once, before launch reads it.
	 */
	static MagicCamera ready() throws Exception {
		prefs().edit().putString("MAGICCAMERA_INTRODUCTION", "false").commit();
		return launch();
	}

	static <T> T get(MagicCamera a, String field) {
		return ReflectionHelpers.getField(a, field);
	}

	/** The source column each column of the effect picture shows, read along its middle row. */
	static int[] cols(MagicCamera a) {
		Bitmap t = get(a, "bitmap_trans");
		int[] c = new int[t.getWidth()];
		// Rounding undoes the encoding in frame even after small JPEG errors: red 87 gives 10.9,
		// which rounds to 10. The array length is the effect bitmap's width, so tests also use it
		// to check the picture's size.
		for (int x = 0; x < c.length; x++) c[x] = Math.round(Color.red(t.getPixel(x, t.getHeight() / 2)) / 8f);
		return c;
	}

	/** The source row each row of the effect picture shows, read along its middle column. */
	static int[] rows(MagicCamera a) {
		Bitmap t = get(a, "bitmap_trans");
		int[] r = new int[t.getHeight()];
		for (int y = 0; y < r.length; y++) r[y] = Math.round(Color.green(t.getPixel(t.getWidth() / 2, y)) / 8f);
		return r;
	}

	/**
	 * Two taps: the first opens the effect menu through the type icon, the second picks an icon.
	 */
	static void effect(MagicCamera a, String icon) {
		tap(a, "type");
		tap(a, icon);
	}

	/** The next activity is the share chooser for the JPEG file f. */
	static void assertSharedJpeg(Activity a, File f) {
		// getNextStartedActivity removes the intent it returns, so this can check only one share
		// per started activity.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(f), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "MagicCamera");
	}

	/**
	 * Positive starts the intro pages. Tapping prev on page 0 stays at 0. Four nexts then a prev
	 * give 3, so the pages run from 0 to 4. A next from 3 stays in the intro at page 4, and the
	 * next after that ends it.
	 */
	@Test
	public void introductionPagesSkipAndShowAgain() throws Exception {
		MagicCamera a = launch();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		tap(a, "prev");
		assertEquals(0, (int) get(a, "introStage"));
		for (int i = 0; i < 4; i++) tap(a, "next");
		tap(a, "prev");
		assertEquals(3, (int) get(a, "introStage"));
		tap(a, "next");
		assertTrue(get(a, "bIntro"));
		tap(a, "next");
		assertFalse(get(a, "bIntro"));
		assertEquals("false", prefs().getString("MAGICCAMERA_INTRODUCTION", null));
		assertEquals(a.getString(R.string.intro_msg), ShadowToast.getTextOfLatestToast());
		tap(a, "setting");
		tap(a, "showIntro");
		assertTrue(get(a, "bIntro"));
		assertEquals(0, (int) get(a, "introStage"));
		tap(a, "skip");
		assertFalse(get(a, "bIntro"));
	}

	/**
	 * The default effect mirrors the left half onto the right: column 20 shows source column 31 -
	 * 20 = 11.
	 */
	@Test
	public void previewFramesBecomeTheEffectPicture() throws Exception {
		MagicCamera a = ready();
		Camera cam = camera(a);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		int[] c = cols(a);
		for (int x = 0; x < 32; x++) assertEquals(x < 16 ? x : 31 - x, c[x]);
	}

	/**
	 * Mosaic is type 11 and is stored as the string "11". Its blocks are 3 columns wide, so column
	 * 7 shows 7 / 3 * 3 = 6.
	 */
	@Test
	public void effectMenuSetsStoresAndCloses() throws Exception {
		MagicCamera a = ready();
		Camera cam = camera(a);
		effect(a, "mosaic");
		assertEquals(11, (int) get(a, "type"));
		assertEquals("11", prefs().getString("MAGICCAMERA_TYPE", null));
		assertFalse(get(a, "bSetType"));
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		int[] c = cols(a);
		for (int x = 0; x < 32; x++) assertEquals(x / 3 * 3, c[x]);
		// Picking setting while the effect menu is open closes the menu and leaves the type
		// unchanged. A fresh launch reads type 11 back from preferences.
		effect(a, "setting");
		assertFalse(get(a, "bSetType"));
		assertEquals(11, (int) get(a, "type"));
		assertEquals(11, (int) get(launch(), "type"));
	}

	@Test
	public void shutterFreezesLowOrTakesHighResolutionPicture() throws Exception {
		MagicCamera a = ready();
		Camera cam = framed(a);
		tap(a, "shot");
		assertTrue(get(a, "bShot"));
		// After a low-resolution shot, a new 16x16 frame does not replace the frozen picture, so
		// its width stays 32.
		shadowOf(cam).invokePreviewCallback(frame(16, 16));
		assertEquals(32, cols(a).length);

		prefs().edit().putString("MAGICCAMERA_HIGHRESOLUTION", "true").commit();
		a = launch();
		framed(a);
		tap(a, "shot");
		assertTrue(get(a, "bShot"));
		// In high resolution the shot gives a 100-wide picture rather than the 32-wide preview
		// frame.
		assertEquals(100, cols(a).length);
	}

	@Test
	public void selfTimerCountsDownAndAnyTapStopsIt() throws Exception {
		// Timer value "1" is the setting whose toast is sec2, so two seconds of idling are enough
		// for the shot.
		prefs().edit().putString("MAGICCAMERA_TIMER", "1").commit();
		MagicCamera a = ready();
		framed(a);
		tap(a, "shot");
		assertTrue((int) get(a, "timerCount") > 0);
		assertFalse(get(a, "bShot"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(get(a, "bShot"));

		prefs().edit().putString("MAGICCAMERA_TIMER", "3").commit();
		a = launch();
		framed(a);
		tap(a, "shot");
		// Any tap during the countdown stops it, so even 20 seconds later no shot has been taken.
		tap(a, 160, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(get(a, "bShot"));
	}

	@Test
	public void saveWritesTheEffectPictureOrToastsTheError() throws Exception {
		MagicCamera a = ready();
		framed(a);
		tap(a, "shot");
		tap(a, "save");
		File[] saved = folder().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("MagicCamera\\d{10}\\.jpg"));
		assertEquals(a.getString(R.string.savefile) + saved[0].getName(), ShadowToast.getTextOfLatestToast());
		Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
		// Column 20 holds source column 11, the default mirror, so the saved file is the effect
		// picture and not the raw frame.
		assertEquals(31 - 20, Math.round(Color.red(b.getPixel(20, 8)) / 8f));

		// Replacing the folder with a plain file makes the next write fail, which must show the
		// error toast instead of throwing.
		assertTrue(saved[0].delete() && folder().delete() && folder().createNewFile());
		tap(a, "save");
		assertEquals(a.getString(R.string.error_savefile), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWritesTheFileAndOpensTheChooser() throws Exception {
		MagicCamera a = ready();
		framed(a);
		tap(a, "shot");
		tap(a, "share");
		File f = new File(folder(), "MagicCameraShare.jpg");
		assertTrue(f.length() > 0);
		assertSharedJpeg(a, f);
	}

	@Test
	public void backKeyReturnsToPreviewAndBackButtonRestarts() throws Exception {
		MagicCamera a = ready();
		Camera cam = framed(a);
		tap(a, "shot");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(get(a, "bShot"));
		shadowOf(cam).invokePreviewCallback(frame(16, 16));
		assertEquals(16, cols(a).length);
		tap(a, "shot");
		tap(a, "delete");
		// The delete icon on a frozen shot releases the camera, finishes the activity and starts
		// it again with its own intent.
		assertTrue(shadowOf(cam).isReleased());
		assertTrue(a.isFinishing());
		assertEquals(a.getIntent(), shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void settingsToggleStoreAndToast() throws Exception {
		MagicCamera a = ready();
		camera(a);
		tap(a, "setting");
		// Each row gives the icon, the preference key, the value after one tap and the toast name.
		// Filter, light and cameraSwitch store nothing here, because the default camera lists no
		// colour effects or flash modes and there is only one camera.
		String[][] cases = { { "sound", "MAGICCAMERA_SOUND", "false", "sound_off" },
				{ "vibrate", "MAGICCAMERA_VIBRATE", "false", "vibrate_off" },
				{ "timer", "MAGICCAMERA_TIMER", "1", "sec2" },
				{ "resolution", "MAGICCAMERA_HIGHRESOLUTION", "true", "resolution_high" },
				{ "filter", null, null, "set_filter_fail" }, { "light", null, null, "flash_disable" },
				{ "cameraSwitch", null, null, "camera_one" } };
		for (String[] c : cases) {
			tap(a, c[0]);
			if (c[1] != null) assertEquals(c[2], prefs().getString(c[1], null));
			assertEquals(a.getString(a.getResources().getIdentifier(c[3], "string", a.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		assertTrue(get(a, "bSetting"));
		// A tap away from the icons closes the settings menu.
		tap(a, 160, 200);
		assertFalse(get(a, "bSetting"));
	}

	@Test
	public void pickedPictureIsCroppedOrStretchedThenTransformed() throws Exception {
		MagicCamera a = ready();
		Camera cam = framed(a);
		tap(a, "editFile");
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri uri = Uri.parse("content://pictures/1");
		final byte[] picture = frame(32, 4);
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		// Both answers to the resize question give a 32-wide effect picture, so c[1] and c[30]
		// must match under the mirror. Only Positive moves column 0 to about source column 12.
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			a.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			int[] c = cols(a);
			assertEquals(32, c.length);
			assertEquals(button == AlertDialog.BUTTON_POSITIVE ? 12 : 0, c[0], 1);
			assertEquals(c[1], c[30], 1);
		}
		// The resize question dismissed with back leaves no picture, and a new effect still applies.
		a.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(uri));
		ShadowDialog.getLatestDialog().cancel();
		effect(a, "mosaic");
		assertEquals(11, (int) get(a, "type"));
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		assertEquals(12, cols(a)[0], 1);
		tap(a, "editFile");
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		// Tapping editFile again returns to live frames, so mosaic gives column 4 the value 4 / 3
		// * 3 = 3.
		assertEquals(3, cols(a)[4]);
	}

	@Test
	public void galleryOpensNewestPictureOrToastsWhyNot() throws Exception {
		MagicCamera a = ready();
		tap(a, "openFile");
		assertEquals(a.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The name matches the pattern that save uses, so the gallery finds it. The viewer is
		// opened with index "0" stored.
		assertTrue(new File(folder(), "MagicCamera0101000000.jpg").createNewFile());
		tap(a, "openFile");
		assertEquals(showPicture.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("0", prefs().getString("MAGICCAMERA_RESIND", null));
		for (File f : folder().listFiles()) f.delete();
		// A plain file where the folder should be gives the no-memory-card toast rather than the
		// no-file one.
		assertTrue(folder().delete() && folder().createNewFile());
		tap(a, "openFile");
		assertEquals(a.getString(R.string.no_memory_card), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each back press closes the innermost open layer: first settings, then the effect menu. Only
	 * then does back ask to exit.
	 */
	@Test
	public void backKeyClosesSettingsThenMenuThenAsksToExit() throws Exception {
		MagicCamera a = ready();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tap(a, "setting");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(get(a, "bSetting"));
		tap(a, "type");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(get(a, "bSetType"));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.exitMessage), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	static void assertMap(String effect, int[] got, int n, IntUnaryOperator expected) {
		assertEquals(effect, n, got.length);
		// The tolerance of 1 absorbs JPEG and rounding errors. The message names the effect and
		// the index that failed.
		for (int i = 0; i < n; i++) assertEquals(effect + " at " + i, expected.applyAsInt(i), got[i], 1);
	}

	@Test
	public void mirrorCentreWidenAndNormalMapsPickSourceColumnsOrRows() throws Exception {
		MagicCamera a = ready();
		Camera cam = camera(a);
		byte[] f = frame(32, 16);
		String[] effects = { "mirrorRight", "mirrorUp", "mirrorDown", "hCenterMirror", "vCenterMirror", "widen", "heighten" };
		for (String e : effects) {
			effect(a, e);
			shadowOf(cam).invokePreviewCallback(f);
			switch (e) {
			// For example, mirrorRight maps column 3 to 28. hCenterMirror maps column 0 to 15 and
			// column 30 to 17.
			case "mirrorRight": assertMap(e, cols(a), 32, x -> x < 16 ? 31 - x : x); break;
			case "mirrorUp": assertMap(e, rows(a), 16, y -> y < 8 ? y : 15 - y); break;
			case "mirrorDown": assertMap(e, rows(a), 16, y -> y < 8 ? 15 - y : y); break;
			case "hCenterMirror": assertMap(e, cols(a), 32, x -> x < 8 ? 15 - x : x >= 24 ? 47 - x : x); break;
			case "vCenterMirror": assertMap(e, rows(a), 16, y -> y < 4 ? 7 - y : y >= 12 ? 23 - y : y); break;
			// The int cast truncates toward zero. Column 0 gives (int)(-16 / 1.5f) + 16 = -10 + 16
			// = 6, and column 16 stays at 16.
			case "widen": assertMap(e, cols(a), 32, x -> (int) ((x - 16) / 1.5f) + 16); break;
			default: assertMap(e, rows(a), 16, y -> (int) ((y - 8) / 1.5f) + 8);
			}
		}
		tap(a, "type");
		tap(a, 280, 200); // normal, where the mosaic icon does not reach
		assertEquals(13, (int) get(a, "type"));
		shadowOf(cam).invokePreviewCallback(f);
		assertMap("normal", cols(a), 32, x -> x);
	}

	@Test
	public void lensesNarrowOrWidenTheFrameAndMeetAtTheEdges() throws Exception {
		MagicCamera a = ready();
		Camera cam = camera(a);
		String[] effects = { "hConcave", "hConvex", "vConcave", "vConvex" };
		// These are the effect picture widths or heights for each lens. The mapping may step back
		// by at most 1 and must start near 0 and end near the far edge.
		int[] sizes = { 23, 43, 11, 21 };
		for (int i = 0; i < 4; i++) {
			effect(a, effects[i]);
			shadowOf(cam).invokePreviewCallback(frame(32, 16));
			int[] m = i < 2 ? cols(a) : rows(a);
			assertEquals(effects[i], sizes[i], m.length);
			for (int j = 1; j < m.length; j++) assertTrue(effects[i], m[j] >= m[j - 1] - 1);
			assertTrue(effects[i], m[0] <= 2 && m[m.length - 1] >= (i < 2 ? 29 : 13));
			if (i == 1) assertEquals(16, m[21], 1); // the convex halves meet in the middle
		}
	}

	@Test
	public void paintingBlackAndWhiteAndColourChangePixels() throws Exception {
		MagicCamera a = ready();
		Camera cam = camera(a);
		effect(a, "painting");
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		Bitmap take = get(a, "bitmap_take"), t = get(a, "bitmap_trans");
		// The mask clears the three low bits of each colour channel. A pixel with value 0xFFABCDEF
		// becomes 0xFFA0C0E0.
		for (int x = 0; x < 32; x++) assertEquals(take.getPixel(x, 5) & 0xFFE0E0E0, t.getPixel(x, 5));
		effect(a, "bw");
		// Row k is the pixel at at[k] and column m is the black-and-white mode. Zero means the
		// source pixel is unchanged. For example, in mode 1 the pixel at (31,15) turns white.
		int[][] expected = { { 0xFF000000, 0xFF000000, 0 }, { 0xFF000000, 0xFF000000, 0 }, { 0, 0xFFFFFFFF, 0xFFFFFFFF } };
		for (int mode = 0; mode < 3; mode++) {
			shadowOf(cam).invokePreviewCallback(frame(32, 16));
			take = get(a, "bitmap_take");
			t = get(a, "bitmap_trans");
			int[][] at = { { 0, 0 }, { 20, 0 }, { 31, 15 } };
			for (int k = 0; k < 3; k++) {
				int want = expected[k][mode] == 0 ? take.getPixel(at[k][0], at[k][1]) : expected[k][mode];
				assertEquals("mode " + mode + " pixel " + k, want, t.getPixel(at[k][0], at[k][1]));
			}
			// The tap outside the icons steps to the next mode before the next frame is fed.
			tap(a, 160, 300);
		}
		effect(a, "color");
		int[] masks = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFF00 };
		for (int mask : masks) {
			shadowOf(cam).invokePreviewCallback(frame(32, 16));
			take = get(a, "bitmap_take");
			t = get(a, "bitmap_trans");
			assertEquals(take.getPixel(31, 15) & mask, t.getPixel(31, 15));
			tap(a, 160, 300);
		}
	}

	@Test
	public void shufflesMoveRowsOrColumnsByLessThanTheAmount() throws Exception {
		MagicCamera a = ready();
		Camera cam = camera(a);
		effect(a, "hShuffle");
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		int[] c = cols(a);
		// Column 0 shows the shift, which is between 0 and 9 columns. Columns up to 22 then follow
		// on from it one by one.
		assertTrue(c[0] >= 0 && c[0] <= 9);
		for (int x = 1; x < 32 - 9; x++) assertEquals(c[0] + x, c[x], 1);
		effect(a, "vShuffle");
		shadowOf(cam).invokePreviewCallback(frame(32, 16));
		int[] r = rows(a);
		assertTrue(r[0] >= 0 && r[0] <= 9);
		for (int y = 1; y < 16 - 9; y++) assertEquals(r[0] + y, r[y], 1);
	}

	@Test
	public void tapOutsideStepsEachEffectSettingAndWraps() throws Exception {
		MagicCamera a = ready();
		// Each row gives the effect, its key and the values stored after each tap outside the
		// icons, ending where the value wraps. startsWith allows floats stored with more digits.
		String[][] cases = { { "mosaic", "MAGICCAMERA_MOSAICLEN", "6", "12", "24", "48", "3" },
				{ "color", "MAGICCAMERA_COLORIND", "1", "2", "3", "4", "5", "0" },
				{ "widen", "MAGICCAMERA_WIDENRATIO", "2.0", "2.5", "3.0", "1.5" },
				{ "heighten", "MAGICCAMERA_HEIGHTENRATIO", "2.0", "2.5", "3.0", "1.5" },
				{ "vConvex", "MAGICCAMERA_PREANGLE", "2.827", "2.984", "3.141", "2.670" },
				{ "hShuffle", "MAGICCAMERA_SHUFFLENUM", "20", "30", "40", "10" },
				{ "bw", "MAGICCAMERA_BWEFFECT", "1", "2", "0" } };
		for (String[] c : cases) {
			effect(a, c[0]);
			for (int i = 2; i < c.length; i++) {
				tap(a, 160, 300);
				assertTrue(c[0] + " " + c[i], prefs().getString(c[1], null).startsWith(c[i]));
			}
		}
		tap(a, "setting");
		// With the settings menu open, the timer icon steps through 1, 2, 3 and back to 0.
		for (String t : new String[] { "1", "2", "3", "0" }) {
			tap(a, "timer");
			assertEquals(t, prefs().getString("MAGICCAMERA_TIMER", null));
		}
	}

	@Test
	public void colourFilterTorchAndCameraSwitchFollowTheCamera() throws Exception {
		MagicCamera a = ready();
		// The parameters are set to list two colour effects and torch support, so filter, light
		// and cameraSwitch succeed here, unlike in the settings test.
		Camera cam = camera(a, p -> {
			p.set("effect-values", "none,aqua,mono");
			shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
		});
		tap(a, "setting");
		// The filter icon steps through the listed effects and wraps to none, which shows the
		// no-filter toast.
		for (String e : new String[] { "aqua", "mono", "none" }) {
			tap(a, "filter");
			assertEquals(e, cam.getParameters().getColorEffect());
		}
		assertEquals(a.getString(R.string.no_filter), ShadowToast.getTextOfLatestToast());
		tap(a, "light");
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
		assertEquals(a.getString(R.string.flash_on), ShadowToast.getTextOfLatestToast());
		tap(a, "light");
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());

		// A second camera that faces front lets cameraSwitch store the front choice, release the
		// camera and restart the activity, which then opens camera 1.
		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		tap(a, "cameraSwitch");
		assertEquals("true", prefs().getString("MAGICCAMERA_FRONTCAMERA", null));
		assertTrue(shadowOf(cam).isReleased());
		assertEquals(a.getIntent(), shadowOf(a).getNextStartedActivity());
		a = launch();
		cam = camera(a);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
	}

	@Test
	public void buttonPressesClickAndVibrateOnlyWhenOn() throws Exception {
		// Every media file is given a 100 ms duration, so the shadow MediaPlayer can prepare and
		// start the click sound.
		ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MagicCamera a = ready();
		Vibrator v = (Vibrator) a.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE);
		tap(a, "setting");
		assertEquals(100, shadowOf(v).getMilliseconds());
		MediaPlayer click = get(a, "mpSound");
		assertEquals(R.raw.click, shadowOf(click).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(click).getState());
		tap(a, "vibrate");
		tap(a, "sound");
		// Idling lets the earlier vibrations end, so isVibrating reflects only the timer tap. With
		// both turned off, that tap neither vibrates nor creates a new player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MediaPlayer last = get(a, "mpSound");
		tap(a, "timer");
		assertFalse(shadowOf(v).isVibrating());
		assertSame(last, get(a, "mpSound"));
	}
}
