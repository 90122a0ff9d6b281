/*
 * Robolectric tests for the showPicture viewer. open seeds the MagicCamera folder with three
 * pictures and a file with another name, taps the camera's gallery icon, and builds the viewer
 * from the intent that tap started. shown reads which picture is on screen from the HTML last
 * loaded into the web view. The tests cover browsing order and wrapping, the seek bar, deleting
 * with confirmation, sharing and going back.
 */
package com.dalmeno.magiccamera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {

	/** Three pictures and a file of another name; MagicCamera's gallery button opens the viewer. */
	static showPicture open() throws Exception {
		MagicCamera camera = MagicCameraTest.ready();
		for (String n : new String[] { "MagicCamera0101000001.jpg", "MagicCamera0101000002.jpg",
				"MagicCamera0101000003.jpg", "Other.jpg" })
			assertTrue(new File(MagicCameraTest.folder(), n).createNewFile());
		MagicCameraTest.tap(camera, "openFile");
		Intent intent = shadowOf(camera).getNextStartedActivity();
		return (showPicture) Robolectric.buildActivity(showPicture.class, intent).setup().get();
	}

	static String shown(showPicture a) {
		String html = shadowOf((WebView) a.findViewById(R.id.webView_main)).getLastLoadDataWithBaseURL().data;
		// Dot does not match a line break, so this only works if the HTML is a single line. When
		// nothing matches, the whole HTML is returned and the test fails. The greedy leading .*
		// means the last file name in the HTML is the one captured.
		return html.replaceAll(".*MagicCamera(\\d+)\\.jpg.*", "$1");
	}

	static void click(showPicture a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void deleteShown(showPicture a) {
		// The delete button only asks for confirmation. Positive on that dialog is what removes
		// the file.
		click(a, R.id.imageButton_deleteFile);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File file(String n) {
		// Takes a single digit, so "3" gives MagicCamera0101000003.jpg.
		return new File(MagicCameraTest.folder(), "MagicCamera010100000" + n + ".jpg");
	}

	@Test
	public void browsesFromTheHighestNameAndWrapsAtBothEnds() throws Exception {
		showPicture a = open();
		assertEquals("0101000003", shown(a));
		SeekBar seek = a.findViewById(R.id.seekBar_picture);
		// The list runs from the highest name down, and Other.jpg is left out, so three pictures
		// give a seek-bar maximum of 2.
		assertEquals(2, seek.getMax());
		// Previous from index 0 wraps to the last picture, 01, and next from the last wraps back
		// to 03.
		click(a, R.id.imageButton_previous);
		assertEquals("0101000001", shown(a));
		click(a, R.id.imageButton_next);
		assertEquals("0101000003", shown(a));
		click(a, R.id.imageButton_next);
		assertEquals("0101000002", shown(a));
		seek.setProgress(2);
		assertEquals("0101000001", shown(a));
		// A folder that can't be listed closes the viewer.
		for (File f : MagicCameraTest.folder().listFiles()) f.delete();
		assertTrue(MagicCameraTest.folder().delete() && MagicCameraTest.folder().createNewFile());
		// With the folder replaced by a plain file, a newly built viewer finishes at once.
		assertTrue(Robolectric.buildActivity(showPicture.class, a.getIntent()).setup().get().isFinishing());
	}

	@Test
	public void deleteAsksThenRemovesTheShownPictureAndShowsTheOneBeside() throws Exception {
		showPicture a = open();
		click(a, R.id.imageButton_deleteFile);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.deleteConfirm), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(file("3").exists());
		deleteShown(a);
		assertFalse(file("3").exists());
		assertEquals("0101000002", shown(a));
	}

	@Test
	public void deletingTheLastInTheListShowsTheOneBeforeAndTheLastPictureCloses() throws Exception {
		showPicture a = open();
		// This shows 01, the last in the list. Deleting it shows the one before, 02, then 03, and
		// deleting the only remaining picture closes the viewer.
		click(a, R.id.imageButton_previous);
		for (String expected : new String[] { "0101000002", "0101000003" }) {
			deleteShown(a);
			assertEquals(expected, shown(a));
		}
		assertFalse(a.isFinishing());
		deleteShown(a);
		assertTrue(a.isFinishing());
		assertTrue(new File(MagicCameraTest.folder(), "Other.jpg").exists());
	}

	@Test
	public void shareOpensTheChooserForTheShownPicture() throws Exception {
		showPicture a = open();
		// Next from 03 shows 02, so the share must carry file 2.
		click(a, R.id.imageButton_next);
		click(a, R.id.imageButton_shareFile);
		MagicCameraTest.assertSharedJpeg(a, file("2"));
	}

	@Test
	public void backClosesTheViewerWithAVibration() throws Exception {
		showPicture a = open();
		click(a, R.id.imageButton_back);
		assertTrue(a.isFinishing());
		Vibrator v = (Vibrator) a.getApplication().getSystemService(android.content.Context.VIBRATOR_SERVICE);
		// Back closes the viewer with a 50 ms vibration.
		assertEquals(50, shadowOf(v).getMilliseconds());
	}
}
