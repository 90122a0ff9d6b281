/*
 * Runs a full-screen camera activity that turns live preview frames, a high-resolution capture or
 * a picked gallery image into a distorted picture that can be saved or shared. previewCallback
 * decodes each frame into bitmap_take, and setTrans maps it through dataIndex into bitmap_trans
 * with one of the show methods. DrawView paints bitmap_trans scaled to the screen under icon
 * overlays. DrawView also handles every touch, choosing among intro pages, the shot view, the type
 * chooser, the settings panel and live mode through boolean flags checked in a fixed order.
 * Settings persist as strings in one SharedPreferences file. TickTimer drives the self-timer, and
 * Preview's surface callbacks open, configure and release the camera.
 */
package com.dalmeno.magiccamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MagicCamera extends Activity {
	
	/**
	 * Name of the SharedPreferences file. Every key below is written with putString and parsed
	 * back with Integer.parseInt, Float.parseFloat or a comparison with "true".
	 */
	private static final String PREF = "DALMENO_MAGICCAMERA";
	private static final String PREF_TYPE = "MAGICCAMERA_TYPE";
	private static final String PREF_TIMER = "MAGICCAMERA_TIMER";
	private static final String PREF_SOUND = "MAGICCAMERA_SOUND";
	private static final String PREF_VIBRATE = "MAGICCAMERA_VIBRATE";
	private static final String PREF_FRONTCAMERA = "MAGICCAMERA_FRONTCAMERA";
	private static final String PREF_HIGHRESOLUTION = "MAGICCAMERA_HIGHRESOLUTION";
	private static final String PREF_INTRODUCTION = "MAGICCAMERA_INTRODUCTION";
	private static final String PREF_COLORIND = "MAGICCAMERA_COLORIND";
	private static final String PREF_MOSAICLEN = "MAGICCAMERA_MOSAICLEN";
	private static final String PREF_WIDENRATIO = "MAGICCAMERA_WIDENRATIO";
	private static final String PREF_HEIGHTENRATIO = "MAGICCAMERA_HEIGHTENRATIO";
	/**
	 * Written as "0" just before showPicture is started from the open-file button; this class only
	 * writes it.
	 */
	private static final String PREF_RESIND = "MAGICCAMERA_RESIND";
	private static final String PREF_PREANGLE = "MAGICCAMERA_PREANGLE";
	private static final String PREF_SHUFFLENUM = "MAGICCAMERA_SHUFFLENUM";
	private static final String PREF_BWEFFECT = "MAGICCAMERA_BWEFFECT";
	
	/**
	 * Paint alpha for the overlay icons in live and shot views. BUTTON_SELECT_ALPHA draws at full
	 * opacity for the shot image, the settings panel and the countdown digit.
	 */
	private static final int BUTTON_ALPHA = 144;
	private static final int BUTTON_SELECT_ALPHA = 255;
	
	/**
	 * Ticks come every 900 ms while TickTimer removes 1000 ms from timerCount per tick, so a
	 * countdown ends somewhat sooner in real time than its nominal seconds.
	 */
	private static final int TICK_INTERVAL = 900;
	private static final int VIBRATE_TIME = 100;
	/**
	 * Upper bound on pixel area. It sizes maxW × maxH in calParameter and filters camera picture
	 * and preview sizes in surfaceChanged.
	 */
	private static final int MAX_PIC_SIZE = 8000000;
	/**
	 * Request code for the gallery pick started by the edit-file button and matched in
	 * onActivityResult.
	 */
	private static final int SELECT_IMAGE = 100;
	/**
	 * Widen and heighten ratios start at 1.5 and step by 0.5 per tap. A value above 3.0 wraps back
	 * to 1.5, giving the cycle 1.5, 2.0, 2.5, 3.0.
	 */
	private static final float WIDEN_INIT = 1.5f;
	private static final float WIDEN_MAX = 3.0f;
	private static final float WIDEN_INTERVAL = 0.5f;
	private static final float HEIGHTEN_INIT = 1.5f;
	private static final float HEIGHTEN_MAX = 3.0f;
	private static final float HEIGHTEN_INTERVAL = 0.5f;
	private static final int MOSAIC_MIN = 4;
	/**
	 * Lens angle in radians for types 4 to 7. Each tap adds π/20, and a value above π returns to
	 * 17π/20.
	 */
	private static final double PREANGLE_INIT = Math.PI*17/20;
	private static final double PREANGLE_MAX = Math.PI;
	private static final double PREANGLE_INTERVAL = Math.PI/20;
	/**
	 * Bound passed to rnd.nextInt in the shuffle effects. It steps 10, 20, 30, 40 and wraps back
	 * to 10, so it stays positive as nextInt requires.
	 */
	private static final int SHUFFLE_INIT = 10;
	private static final int SHUFFLE_MAX = 40;
	private static final int SHUFFLE_INTERVAL = 10;
	private static final int ADVIEW_HEIGHT = 50;	//unit:dp

	private LinearLayout layoutDraw = null;	//for draw view
	private MediaPlayer mpSound = null;	//for sound
	private boolean bShowTouch = false;	//to check show touch or not
	/**
	 * Mode flags that DrawView reads in priority order: bIntro, then bShot, then bSetting, then
	 * bSetType. bShot and bEditFile both stop previewCallback from replacing bitmap_take, so a
	 * frozen shot or a picked image stays in place.
	 */
	private boolean bVibrate, bSound, bSetting, bSetType, bShot, bLight,
					bFrontCamera, bIntro, bEditFile;
	private File folder = null;	//save file folder
	private Random rnd = new Random();	//random number generator

	/**
	 * Source bitmap for every effect: the latest preview frame, a high-resolution capture or a
	 * picked image. It is recycled before each replacement, so no other field may keep a reference
	 * to it.
	 */
	private Bitmap bitmap_take = null;	//the image taken
	/**
	 * Output bitmap. setTrans allocates it whenever dataIndex is rebuilt and sizes it width_trans
	 * × height_trans.
	 */
	private Bitmap bitmap_trans = null;	//the transfered image
	
	private Uri selectedImage = null;	//for selected picture

	/**
	 * Effect index used by setTrans and onDraw. Values outside the handled cases fall back to the
	 * left-mirror map and icon.
	 */
	private int type;	//transfer type
	/**
	 * width_take and height_take describe bitmap_take, width_trans and height_trans describe
	 * bitmap_trans, and width_disp and height_disp hold the full screen before the ad strip is
	 * subtracted. Button X/Y pairs are top-left corners placed by calParameter. onTouchEvent
	 * hit-tests them as iconWidth × iconHeight boxes, or with the prev, next and skip sizes for
	 * the intro buttons. timerCount holds the milliseconds left on the self-timer.
	 */
	private int width_take, height_take, width_trans, height_trans, width_disp, height_disp,
			filterInd, timerInd, timerCount, introStage, colorInd, introX, introY, nextW, nextH,
			prevW, prevH, skipW, skipH, prevX, prevY, nextX, nextY, skipX, skipY,
			vibrateX, vibrateY, soundX, soundY, shotX, shotY, saveX, saveY, digX, digY,
			settingX, settingY, timerX, timerY, filterX, filterY, lightX, lightY,
			cameraSwitchX, cameraSwitchY, resolutionX, resolutionY, deleteX, deleteY,
			normalX, normalY, shareX, shareY, typeX, typeY, iconHeight, iconWidth,
			openFileX, openFileY, showIntroX, showIntroY, mosaicLen, screenWidth,
			screenHeight, touchX, touchY, editFileX, editFileY;

	/**
	 * Top-left corners of the effect icons in the type chooser. calParameter lays them out as
	 * three rows of six, and the normal icon sits alone on the right edge.
	 */
	private int mirrorRightX, mirrorRightY, mirrorDownX, mirrorDownY, bwX, bwY,
			mirrorUpX, mirrorUpY, mirrorLeftX, mirrorLeftY, colorX, colorY,
			hConvexX, hConvexY, vConvexX, vConvexY, widenX, widenY,
			hConcaveX, hConcaveY, vConcaveX, vConcaveY, heightenX, heightenY,
			hCenterMirrorX, hCenterMirrorY, vCenterMirrorX, vCenterMirrorY,
			hShuffleX, hShuffleY, vShuffleX, vShuffleY,
			mosaicX, mosaicY, paintingX, paintingY;
	
	/**
	 * Banner height in pixels. calParameter subtracts it from screenHeight, so the layout and
	 * intro images stop above the ad.
	 */
	private int adview_height;
	private FrameLayout frameLayout;
	private Preview preview;
	private DrawView drawView;
	private Camera camera = null;
	/**
	 * Cached camera parameters. surfaceChanged refreshes them, and setFilter and the torch button
	 * fetch them lazily, then write them back with setParameters.
	 */
	private Camera.Parameters cameraParameters = null;
	private List<String> supportColorEffects = null;
	private PictureCallback pic_callback;	// for high resolution
	private Vibrator vibrator;
	private AdView adView;
	/**
	 * True while a high-resolution takePicture is in flight. shot sets it, and pic_callback or a
	 * failed capture clears it.
	 */
	private boolean bShotCheck = false;
	private boolean bHighResolution = false;
	/**
	 * Icon bitmaps, each decoded once in calParameter and scaled to iconWidth × iconHeight.
	 */
	private Bitmap bitmapOpenCamera, bitmapTouch, bitmapShot, bitmapSetting, bitmapVibrateOn,
		bitmapVibrateOff, bitmapSoundOn, bitmapSoundOff, bitmapLightOn, bitmapLightOff,
		bitmapBack, bitmapNoFilter, bitmapAqua, bitmapBlackBoard, bitmapMono, bitmapNegative,
		bitmapPosterize, bitmapSepia, bitmapSolarize, bitmapWhiteBoard, bitmapDig1, bitmapDig2,
		bitmapDig3, bitmapDig4, bitmapDig5, bitmapDig6, bitmapDig7, bitmapDig8, bitmapDig9,
		bitmapDig10, bitmapNoTimer, bitmapSec2, bitmapSec5, bitmapSec10, bitmapHigh, bitmapLow,
		bitmapCameraSwitch, bitmapShowIntro, bitmapPainting, bitmapWiden, bitmapHeighten,
		bitmapOpenFile, bitmapEditFile;
	private Bitmap bitmapHShuffle, bitmapVShuffle, bitmapBW, bitmapColor;
	private Bitmap bitmapMirrorLeft, bitmapMirrorRight, bitmapMirrorUp, bitmapMirrorDown,
		bitmapHConcave, bitmapHConvex, bitmapVConcave, bitmapVConvex,
		bitmapHCenterMirror, bitmapVCenterMirror, bitmapMosaic, bitmapNormal,
		bitmapSave, bitmapShare;
	/**
	 * Width and height limits that decodeUri shrinks a picked image toward. They keep the screen
	 * aspect within MAX_PIC_SIZE pixels.
	 */
	private int maxW, maxH;
	private int[] tempOutData = null;	//for mosaic
	private int[] tempInData = null;	//row or column data for input
	/**
	 * Entry k names the source column, or the source row for vertical types, that is copied into
	 * output column or row k. Its length is width_trans or height_trans.
	 */
	private int[] dataIndex = null;	//index map for transfer
	private double preangle = PREANGLE_INIT;	//pre angle for concave or convex lens
	private int shuffleNum = SHUFFLE_INIT;
	private int highWidth, highHeight;	//high resolution
	private float widenRatio = WIDEN_INIT;	//widen ratio
	private float heightenRatio = HEIGHTEN_INIT;	//heighten ratio
	private int bweffect = 0;	//B&W effect
	/**
	 * Long-running countdown whose onTick drives the self-timer. Lifecycle methods and touches
	 * start and cancel it.
	 */
	private TickTimer tickTimer;

	/**
	 * Derives all button positions and icon bitmaps from the screen size. It must run before
	 * getMosaicPref, which needs iconWidth.
	 */
	private void calParameter() {
		// Reads the full display size. width_disp and height_disp keep this uncut size so
		// bitmap_trans can be scaled over the whole screen.
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		width_disp = screenWidth;
		height_disp = screenHeight;
		
		// Solves maxW × maxH ≈ MAX_PIC_SIZE at the screen aspect, using the height before the ad
		// strip is removed. For a 1080 × 1920 screen, maxH = sqrt(8000000 × 1920 / 1080) ≈ 3771
		// and maxW = 3771 × 1080 / 1920 = 2121, about 7.998 million pixels.
		maxH = (int) Math.sqrt((float)MAX_PIC_SIZE*screenHeight/screenWidth);
		maxW = maxH*screenWidth/screenHeight;
		
		// Converts the 50 dp banner height to pixels at the current display density.
		adview_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				ADVIEW_HEIGHT,	getResources().getDisplayMetrics());
		screenHeight = screenHeight - adview_height;
		
		introX = 0;
		introY = 0;
		
		// The intro skip, prev and next buttons are each one ninth of the usable width and height.
		// They sit side by side along the bottom, starting at six, seven and eight ninths of the
		// width.
		nextY = prevY = skipY = screenHeight*8/9;
		skipX = screenWidth*6/9;
		prevX = screenWidth*7/9;
		nextX = screenWidth*8/9;
		nextW = prevW = skipW = screenWidth/9;
		nextH = prevH = skipH = screenHeight/9;
		
		// Every icon is square and one seventh of the usable height, so the whole layout scales
		// with screen height.
		iconWidth = screenHeight/7;
		iconHeight = iconWidth;
		
		// Settings icons sit on four columns at fifths of the width, each centered by subtracting
		// half an icon. One row is at two icon heights and the other is three icon heights above
		// the bottom.
		int settingWidth = screenWidth/5;
		vibrateX = soundX = settingWidth-iconWidth/2;
		filterX = timerX = settingWidth*2-iconWidth/2;
		lightX = cameraSwitchX = settingWidth*3-iconWidth/2;
		resolutionX = showIntroX = settingWidth*4-iconWidth/2;
		
		timerY = cameraSwitchY = resolutionY = vibrateY = iconHeight*2;
		soundY = lightY = showIntroY = filterY = screenHeight-iconHeight*3;
		
		// Shot, setting, countdown digit, open-file and the shot-view buttons share one column,
		// inset one and a half icons from the right edge. The countdown digit sits one icon above
		// the shot button.
		shotX = screenWidth-iconWidth*3/2;
		shotY = iconHeight*3;
		
		openFileX = shotX;
		openFileY = screenHeight-iconHeight*3/2;
		
		settingX = shotX;
		settingY = iconHeight/2;
		
		digX = shotX;
		digY = shotY - iconHeight;
		
		touchX = iconWidth/2;
		touchY = screenHeight-iconHeight*3/2;
		
		deleteX = saveX = shareX = screenWidth-iconWidth*3/2;
		deleteY = iconHeight/2;
		shareY = screenHeight/2-iconHeight/2;
		saveY = screenHeight-iconHeight*3/2;
		
		// Effect icons sit on six columns centered at eighths of the width. The three rows are set
		// below.
		int typeWidth = screenWidth/8;
		mirrorLeftX = hConcaveX = bwX = typeWidth-iconWidth/2;
		mirrorRightX = hConvexX = colorX = typeWidth*2-iconWidth/2;
		hCenterMirrorX = vConcaveX = widenX = typeWidth*3-iconWidth/2;
		mirrorUpX = vConvexX = heightenX = typeWidth*4-iconWidth/2;
		mirrorDownX = paintingX = hShuffleX = typeWidth*5-iconWidth/2;
		vCenterMirrorX = mosaicX = vShuffleX = typeWidth*6-iconWidth/2;
		
		mirrorUpY = mirrorDownY = mirrorLeftY = mirrorRightY = vCenterMirrorY =
				hCenterMirrorY = iconHeight*3/2;
		vConvexY = vConcaveY = hConvexY = hConcaveY = mosaicY = paintingY = iconHeight*3;
		colorY = bwY = heightenY = widenY = hShuffleY = vShuffleY = iconHeight*9/2;
		
		normalX = screenWidth-iconWidth*3/2;
		normalY = screenHeight/2-iconHeight/2;
		
		typeX = iconWidth/2;
		typeY = iconHeight/2;
		
		editFileX = iconWidth/2;
		editFileY = iconHeight*3;
		
		//load bitmap
		Options opt = new Options();
		// RGB_565 halves the memory per icon compared with ARGB_8888 but keeps no alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		
		// Each icon is decoded and then replaced by a filtered copy scaled to iconWidth ×
		// iconHeight.
		bitmapOpenCamera = BitmapFactory.decodeResource(getResources(),
				R.drawable.return_shooting, opt);
		bitmapOpenCamera = Bitmap.createScaledBitmap(bitmapOpenCamera, iconWidth,
				iconHeight, true);
		bitmapEditFile = BitmapFactory.decodeResource(getResources(),
				R.drawable.search_photo, opt);
		bitmapEditFile = Bitmap.createScaledBitmap(bitmapEditFile, iconWidth,
				iconHeight, true);
		bitmapTouch = BitmapFactory.decodeResource(getResources(),
				R.drawable.touch, opt);
		bitmapTouch = Bitmap.createScaledBitmap(bitmapTouch, iconWidth,
				iconHeight, true);
		bitmapShot = BitmapFactory.decodeResource(getResources(),
				R.drawable.shooting, opt);
		bitmapShot = Bitmap.createScaledBitmap(bitmapShot, iconWidth,
				iconHeight, true);
		bitmapSetting = BitmapFactory.decodeResource(getResources(),
				R.drawable.setting, opt);
		bitmapSetting = Bitmap.createScaledBitmap(bitmapSetting, iconWidth,
				iconHeight, true);
		bitmapBack = BitmapFactory.decodeResource(getResources(),
				R.drawable.back, opt);
		bitmapBack = Bitmap.createScaledBitmap(bitmapBack, iconWidth,
				iconHeight, true);
		bitmapVibrateOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.shock_on, opt);
		bitmapVibrateOn = Bitmap.createScaledBitmap(bitmapVibrateOn, iconWidth,
				iconHeight, true);
		bitmapVibrateOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.shock_off, opt);
		bitmapVibrateOff = Bitmap.createScaledBitmap(bitmapVibrateOff, iconWidth,
				iconHeight, true);
		bitmapSoundOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.sound_on, opt);
		bitmapSoundOn = Bitmap.createScaledBitmap(bitmapSoundOn, iconWidth,
				iconHeight, true);
		bitmapSoundOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.sound_off, opt);
		bitmapSoundOff = Bitmap.createScaledBitmap(bitmapSoundOff, iconWidth,
				iconHeight, true);
		bitmapCameraSwitch = BitmapFactory.decodeResource(getResources(),
				R.drawable.camera_switch, opt);
		bitmapCameraSwitch = Bitmap.createScaledBitmap(bitmapCameraSwitch, iconWidth,
				iconHeight, true);
		
		bitmapOpenFile = BitmapFactory.decodeResource(getResources(),
				R.drawable.selectphoto, opt);
		bitmapOpenFile = Bitmap.createScaledBitmap(bitmapOpenFile, iconWidth,
				iconHeight, true);
		bitmapLightOn = BitmapFactory.decodeResource(getResources(),
				R.drawable.light, opt);
		bitmapLightOn = Bitmap.createScaledBitmap(bitmapLightOn, iconWidth,
				iconHeight, true);
		bitmapLightOff = BitmapFactory.decodeResource(getResources(),
				R.drawable.light_off, opt);
		bitmapLightOff = Bitmap.createScaledBitmap(bitmapLightOff, iconWidth,
				iconHeight, true);
		
		bitmapHigh = BitmapFactory.decodeResource(getResources(),
				R.drawable.high, opt);
		bitmapHigh = Bitmap.createScaledBitmap(bitmapHigh, iconWidth,
				iconHeight, true);
		bitmapLow = BitmapFactory.decodeResource(getResources(),
				R.drawable.low, opt);
		bitmapLow = Bitmap.createScaledBitmap(bitmapLow, iconWidth,
				iconHeight, true);

		bitmapDig1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig1, opt);
		bitmapDig1 = Bitmap.createScaledBitmap(bitmapDig1, iconWidth,
				iconHeight, true);
		bitmapDig2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig2, opt);
		bitmapDig2 = Bitmap.createScaledBitmap(bitmapDig2, iconWidth,
				iconHeight, true);
		bitmapDig3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig3, opt);
		bitmapDig3 = Bitmap.createScaledBitmap(bitmapDig3, iconWidth,
				iconHeight, true);
		bitmapDig4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig4, opt);
		bitmapDig4 = Bitmap.createScaledBitmap(bitmapDig4, iconWidth,
				iconHeight, true);
		bitmapDig5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig5, opt);
		bitmapDig5 = Bitmap.createScaledBitmap(bitmapDig5, iconWidth,
				iconHeight, true);
		bitmapDig6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig6, opt);
		bitmapDig6 = Bitmap.createScaledBitmap(bitmapDig6, iconWidth,
				iconHeight, true);
		bitmapDig7 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig7, opt);
		bitmapDig7 = Bitmap.createScaledBitmap(bitmapDig7, iconWidth,
				iconHeight, true);
		bitmapDig8 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig8, opt);
		bitmapDig8 = Bitmap.createScaledBitmap(bitmapDig8, iconWidth,
				iconHeight, true);
		bitmapDig9 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig9, opt);
		bitmapDig9 = Bitmap.createScaledBitmap(bitmapDig9, iconWidth,
				iconHeight, true);
		bitmapDig10 = BitmapFactory.decodeResource(getResources(),
				R.drawable.dig10, opt);
		bitmapDig10 = Bitmap.createScaledBitmap(bitmapDig10, iconWidth,
				iconHeight, true);
		
		//filter
		bitmapNoFilter = BitmapFactory.decodeResource(getResources(),
				R.drawable.no_filter, opt);
		bitmapNoFilter = Bitmap.createScaledBitmap(bitmapNoFilter, iconWidth,
				iconHeight, true);
		bitmapAqua = BitmapFactory.decodeResource(getResources(),
				R.drawable.aqua, opt);
		bitmapAqua = Bitmap.createScaledBitmap(bitmapAqua, iconWidth,
				iconHeight, true);
		bitmapBlackBoard = BitmapFactory.decodeResource(getResources(),
				R.drawable.black_board, opt);
		bitmapBlackBoard = Bitmap.createScaledBitmap(bitmapBlackBoard, iconWidth,
				iconHeight, true);
		bitmapMono = BitmapFactory.decodeResource(getResources(),
				R.drawable.mono, opt);
		bitmapMono = Bitmap.createScaledBitmap(bitmapMono, iconWidth,
				iconHeight, true);
		bitmapNegative = BitmapFactory.decodeResource(getResources(),
				R.drawable.negative, opt);
		bitmapNegative = Bitmap.createScaledBitmap(bitmapNegative, iconWidth,
				iconHeight, true);
		bitmapPosterize = BitmapFactory.decodeResource(getResources(),
				R.drawable.posterize, opt);
		bitmapPosterize = Bitmap.createScaledBitmap(bitmapPosterize, iconWidth,
				iconHeight, true);
		bitmapSepia = BitmapFactory.decodeResource(getResources(),
				R.drawable.sepia, opt);
		bitmapSepia = Bitmap.createScaledBitmap(bitmapSepia, iconWidth,
				iconHeight, true);
		bitmapSolarize = BitmapFactory.decodeResource(getResources(),
				R.drawable.solarize, opt);
		bitmapSolarize = Bitmap.createScaledBitmap(bitmapSolarize, iconWidth,
				iconHeight, true);
		bitmapWhiteBoard = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_board, opt);
		bitmapWhiteBoard = Bitmap.createScaledBitmap(bitmapWhiteBoard, iconWidth,
				iconHeight, true);

		//timer
		bitmapNoTimer = BitmapFactory.decodeResource(getResources(),
				R.drawable.time_off, opt);
		bitmapNoTimer = Bitmap.createScaledBitmap(bitmapNoTimer, iconWidth,
				iconHeight, true);
		bitmapSec2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.sec2, opt);
		bitmapSec2 = Bitmap.createScaledBitmap(bitmapSec2, iconWidth,
				iconHeight, true);
		bitmapSec5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.sec5, opt);
		bitmapSec5 = Bitmap.createScaledBitmap(bitmapSec5, iconWidth,
				iconHeight, true);
		bitmapSec10 = BitmapFactory.decodeResource(getResources(),
				R.drawable.sec10, opt);
		bitmapSec10 = Bitmap.createScaledBitmap(bitmapSec10, iconWidth,
				iconHeight, true);
		
		bitmapShowIntro = BitmapFactory.decodeResource(getResources(),
				R.drawable.intro, opt);
		bitmapShowIntro = Bitmap.createScaledBitmap(bitmapShowIntro, iconWidth,
				iconHeight, true);
		
		bitmapSave = BitmapFactory.decodeResource(getResources(),
				R.drawable.save, opt);
		bitmapSave = Bitmap.createScaledBitmap(bitmapSave, iconWidth,
				iconHeight, true);
		bitmapShare = BitmapFactory.decodeResource(getResources(),
				R.drawable.share_file, opt);
		bitmapShare = Bitmap.createScaledBitmap(bitmapShare, iconWidth,
				iconHeight, true);
		
		//hShuffle, vShuffle, BW, Color
		bitmapHShuffle = BitmapFactory.decodeResource(getResources(),
				R.drawable.v_wave, opt);
		bitmapHShuffle = Bitmap.createScaledBitmap(bitmapHShuffle, iconWidth,
				iconHeight, true);
		bitmapVShuffle = BitmapFactory.decodeResource(getResources(),
				R.drawable.l_wave, opt);
		bitmapVShuffle = Bitmap.createScaledBitmap(bitmapVShuffle, iconWidth,
				iconHeight, true);
		bitmapBW = BitmapFactory.decodeResource(getResources(),
				R.drawable.bw, opt);
		bitmapBW = Bitmap.createScaledBitmap(bitmapBW, iconWidth,
				iconHeight, true);
		bitmapColor = BitmapFactory.decodeResource(getResources(),
				R.drawable.color, opt);
		bitmapColor = Bitmap.createScaledBitmap(bitmapColor, iconWidth,
				iconHeight, true);
		// The mirror fields load the opposite-named drawables. bitmapMirrorLeft takes
		// mirror_right, bitmapMirrorRight takes mirror_left, and up and down are swapped the same
		// way; onDraw shows these fields for types 0 to 3.
		bitmapMirrorLeft = BitmapFactory.decodeResource(getResources(),
				R.drawable.mirror_right, opt);
		bitmapMirrorLeft = Bitmap.createScaledBitmap(bitmapMirrorLeft, iconWidth,
				iconHeight, true);
		bitmapMirrorRight = BitmapFactory.decodeResource(getResources(),
				R.drawable.mirror_left, opt);
		bitmapMirrorRight = Bitmap.createScaledBitmap(bitmapMirrorRight, iconWidth,
				iconHeight, true);
		bitmapMirrorUp = BitmapFactory.decodeResource(getResources(),
				R.drawable.mirror_down, opt);
		bitmapMirrorUp = Bitmap.createScaledBitmap(bitmapMirrorUp, iconWidth,
				iconHeight, true);
		bitmapMirrorDown = BitmapFactory.decodeResource(getResources(),
				R.drawable.mirror_up, opt);
		bitmapMirrorDown = Bitmap.createScaledBitmap(bitmapMirrorDown, iconWidth,
				iconHeight, true);
		
		bitmapHConcave = BitmapFactory.decodeResource(getResources(),
				R.drawable.level_concave_lens, opt);
		bitmapHConcave = Bitmap.createScaledBitmap(bitmapHConcave, iconWidth,
				iconHeight, true);
		bitmapHConvex = BitmapFactory.decodeResource(getResources(),
				R.drawable.level_convex, opt);
		bitmapHConvex = Bitmap.createScaledBitmap(bitmapHConvex, iconWidth,
				iconHeight, true);
		bitmapVConcave = BitmapFactory.decodeResource(getResources(),
				R.drawable.vertical_concave_lens, opt);
		bitmapVConcave = Bitmap.createScaledBitmap(bitmapVConcave, iconWidth,
				iconHeight, true);
		bitmapVConvex = BitmapFactory.decodeResource(getResources(),
				R.drawable.vertical_convex, opt);
		bitmapVConvex = Bitmap.createScaledBitmap(bitmapVConvex, iconWidth,
				iconHeight, true);
		bitmapHCenterMirror = BitmapFactory.decodeResource(getResources(),
				R.drawable.mirror_three_level, opt);
		bitmapHCenterMirror = Bitmap.createScaledBitmap(bitmapHCenterMirror, iconWidth,
				iconHeight, true);
		bitmapVCenterMirror = BitmapFactory.decodeResource(getResources(),
				R.drawable.mirror_three_vertical, opt);
		bitmapVCenterMirror = Bitmap.createScaledBitmap(bitmapVCenterMirror, iconWidth,
				iconHeight, true);
		bitmapMosaic = BitmapFactory.decodeResource(getResources(),
				R.drawable.mosaic, opt);
		bitmapMosaic = Bitmap.createScaledBitmap(bitmapMosaic, iconWidth,
				iconHeight, true);
		bitmapNormal = BitmapFactory.decodeResource(getResources(),
				R.drawable.normal, opt);
		bitmapNormal = Bitmap.createScaledBitmap(bitmapNormal, iconWidth,
				iconHeight, true);
		bitmapPainting = BitmapFactory.decodeResource(getResources(),
				R.drawable.painting, opt);
		bitmapPainting = Bitmap.createScaledBitmap(bitmapPainting, iconWidth,
				iconHeight, true);
		bitmapWiden = BitmapFactory.decodeResource(getResources(),
				R.drawable.widen, opt);
		bitmapWiden = Bitmap.createScaledBitmap(bitmapWiden, iconWidth,
				iconHeight, true);
		bitmapHeighten = BitmapFactory.decodeResource(getResources(),
				R.drawable.heighten, opt);
		bitmapHeighten = Bitmap.createScaledBitmap(bitmapHeighten, iconWidth,
				iconHeight, true);
	}

	/**
	 * Chooses the save folder: a MagicCamera directory under external storage when that root
	 * exists, otherwise a relative path. The mkdirs result is not checked, so the save and share
	 * handlers catch any failed write.
	 */
	private void createFolder() {
		if(Environment.getExternalStorageDirectory().exists()) {
			folder = new File(Environment.getExternalStorageDirectory(),
					"MagicCamera");
			if (!folder.exists())
				folder.mkdirs();
		} else {
			folder = new File("MagicCamera");
			if (!folder.exists())
				folder.mkdirs();
		}
	}
	
	/**
	 * Reads the saved mosaic block size, defaulting to iconWidth / 16. It needs calParameter to
	 * have set iconWidth first; an icon width of 160 gives a default of 10.
	 */
	private void getMosaicPref() {
    	SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String tempStr = settings.getString(PREF_MOSAICLEN, String.valueOf(iconWidth>>4));
		mosaicLen = Integer.parseInt(tempStr);
	}
    
	/**
	 * Loads every persisted setting into fields and prepares the save folder. filterInd always
	 * starts at 0, so the camera color effect is not restored between launches.
	 */
	private void getPref() {
    	SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String tempStr = settings.getString(PREF_TYPE, "0");
		type = Integer.parseInt(tempStr);
    	filterInd = 0;	//color effect filter
		// timerInd 0 means no delay. Values 1, 2 and 3 become 2, 5 and 10 seconds in the shot
		// button handler.
		timerInd = Integer.parseInt(settings.getString(PREF_TIMER, "0"));
		tempStr = settings.getString(PREF_SOUND, "true");
		if(tempStr.equals("true")) bSound = true;
		else bSound = false;
		tempStr = settings.getString(PREF_VIBRATE, "true");
		if(tempStr.equals("true")) bVibrate = true;
		else bVibrate = false;
		tempStr = settings.getString(PREF_FRONTCAMERA, "false");
		if(tempStr.equals("true")) bFrontCamera = true;
		else bFrontCamera = false;
		tempStr = settings.getString(PREF_HIGHRESOLUTION, "false");
		if(tempStr.equals("true")) bHighResolution = true;
		else bHighResolution = false;
		tempStr = settings.getString(PREF_INTRODUCTION, "true");
		if(tempStr.equals("true")) bIntro = true;
		else bIntro = false;
		colorInd = Integer.parseInt(settings.getString(PREF_COLORIND, "0"));
		widenRatio = Float.parseFloat(settings.getString(PREF_WIDENRATIO,
    			String.valueOf(WIDEN_INIT)));
		heightenRatio = Float.parseFloat(settings.getString(PREF_HEIGHTENRATIO, String.valueOf(HEIGHTEN_INIT)));
		// preangle is read back through Float.parseFloat and then widened to double.
		preangle = Float.parseFloat(settings.getString(PREF_PREANGLE, String.valueOf(PREANGLE_INIT)));
		shuffleNum = Integer.parseInt(settings.getString(PREF_SHUFFLENUM, String.valueOf(SHUFFLE_INIT)));
		bweffect = Integer.parseInt(settings.getString(PREF_BWEFFECT, "0"));
        createFolder();
	}
	
	/**
	 * getPref, calParameter and getMosaicPref must run in this order, since layout and the mosaic
	 * default depend on each other.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar and keeps the display on for the whole session.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		vibrator = (Vibrator) MagicCamera.this.getApplication().
				getSystemService(Context.VIBRATOR_SERVICE);
		setContentView(R.layout.activity_magic_camera);
		getPref();
		calParameter();
		getMosaicPref();
        
        //high resolution
        pic_callback = new PictureCallback() {
			// Receives JPEG bytes from takePicture and decodes them into bitmap_take at full
			// capture size. It mirrors front-camera shots and shows the result in the shot view.
			public void onPictureTaken(byte[] data, Camera camera) {
				if(bitmap_take!=null) {
					bitmap_take.recycle();
					bitmap_take = null;
		        }
				Options opt = new Options();
		        opt.inPreferredConfig = Bitmap.Config.RGB_565;
		        opt.inPurgeable = true;
	            opt.inInputShareable = true;
	            try {
	                // Sets the inNativeAlloc option by reflection where the platform has that
	                // field. The empty catch makes this a no-op elsewhere.
	                Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
	                f.setBoolean(opt, true);
	            } catch (Exception e) {
	            }
	            // decodeByteArray returns null for undecodable data. In that case the shot view is
	            // not entered, but the guard is still cleared below.
	            bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				if(bitmap_take!=null) {
					width_take = bitmap_take.getWidth();
					height_take = bitmap_take.getHeight();
					// preScale(-1, 1) flips the image horizontally, so front-camera pictures read
					// like a mirror.
					if(bFrontCamera) {	//front
				    	Matrix m = new Matrix();
				    	m.preScale(-1, 1);
				    	bitmap_take = Bitmap.createBitmap(bitmap_take, 0, 0, width_take, height_take,
				    			m, false);
				    }
					showShot();
		        }
				// Clears the guard so another high-resolution shot can start.
				bShotCheck = false;
			}
		};
		
		//draw view
		layoutDraw = findViewById(R.id.DrawLayout);
		// DrawView sits in its own layout and paints all UI and effect output above the preview
		// surface.
		drawView = new DrawView(this);
		layoutDraw.addView(drawView);
		
		//ad
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout = findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
        
        //Create SurfaceView 
        preview = new Preview(this);
        frameLayout = findViewById(R.id.preview);
        frameLayout.addView(preview);
        drawView.invalidate();
        
        //Timer
        tickTimer = new TickTimer(24*60*60*1000, TICK_INTERVAL);	//one day
        tickTimer.start();
        
        // When the intro is enabled, asks whether to show it. OK keeps bIntro so the pages appear;
        // Cancel turns it off and saves that choice the first time only.
        if(bIntro) {
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setMessage(getString(R.string.showIntro));
    		dialog.setPositiveButton(getString(R.string.ok),
    			new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    					}
    				}
    			);
    			dialog.setNegativeButton(getString(R.string.cancel),
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						bIntro = false;
    						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    						String tempStr = settings.getString(PREF_INTRODUCTION, "true");
    						if(tempStr.equals("true")) {
    							settings.edit().
    	    					putString(PREF_INTRODUCTION, "false").commit();
    	        				Toast.makeText(getApplicationContext(),
    	        						getString(R.string.intro_msg),
    	        						Toast.LENGTH_LONG).show();
    						}
    						drawView.invalidate();
    					}
    				}
    			);
    			dialog.show();
        }
	}
	
	/**
	 * Restarts the ticker that onPause or onStop cancelled, so an unfinished countdown still held
	 * in timerCount carries on from where it stopped.
	 */
	@Override
	public void onResume() {
		drawView.invalidate();
		super.onResume();
		tickTimer.start();
	}
	
	/**
	 * Stops the ticker and releases the ad view before the activity is destroyed.
	 */
	public void onDestroy() {
		tickTimer.cancel();
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Releases the current sound player and stops the ticker when the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mpSound!=null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}
		tickTimer.cancel();
	}
	
	/**
	 * Cancels the ticker again; cancelling an already stopped CountDownTimer has no further
	 * effect.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		tickTimer.cancel();
	}
	
	/**
	 * Decodes a picked image in two passes: first only its bounds, then its pixels with a
	 * power-of-two inSampleSize. Halving continues while both halves stay at least maxW and maxH.
	 * For an 8000 × 8000 image with limits 2121 × 3771, one halving gives 4000 × 4000; the next
	 * would give 2000, below 2121, so scale is 2.
	 */
	private Bitmap decodeUri(Uri selectedImage)
			throws IOException {
		int scale=1;
		int width_tmp, height_tmp;
		Options o = new Options();
		o.inJustDecodeBounds = true;
		// The stream is opened twice because the bounds pass consumes the first one.
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		in.close();
		width_tmp = o.outWidth;
		height_tmp = o.outHeight;
		while (true) {
			if ((width_tmp / 2 < maxW) || (height_tmp / 2 < maxH)) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		Options o2 = new Options();
		o2.inSampleSize = scale;
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		// RGB_565 matches the preview frames and halves memory per pixel.
		o2.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
			f.setBoolean(o2, true);
		} catch (Exception e) {
	    }
		in = getContentResolver().openInputStream(selectedImage);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		return bitmap;
	}
	
	/**
	 * Handles the gallery pick. It frees the old source, then asks whether to crop the image to
	 * the preview aspect (OK) or stretch it (Cancel). Both paths scale the image to width_take ×
	 * height_take, so the last preview frame size sets the output size, and both then run
	 * setTrans.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
			if(bitmap_take!=null) {
				bitmap_take.recycle();
				bitmap_take = null;
			}
			// The picked URI is kept in a field because the dialog callbacks run later and decode
			// it then.
			selectedImage = data.getData();
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setMessage(getString(R.string.resizebg));
    		dialog.setPositiveButton(getString(R.string.ok),
    			new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						try {
								Bitmap tempbitmap = decodeUri(selectedImage);
								if(tempbitmap!=null) {
									// Crop trims the longer side equally from both ends. Example:
									// a 4000 × 2000 image for a 640 × 480 preview has ratio 2.0,
									// above 1.333, so removex = (4000 − 2000 × 1.333) / 2 = 666
									// and the kept width is 4000 − 1332 = 2668.
									float ratio = (float)tempbitmap.getWidth()/tempbitmap.getHeight();
									float screenRatio = (float)width_take/height_take;
									if(ratio>screenRatio) {	//keep height
										int removex = (int)(tempbitmap.getWidth() - tempbitmap.getHeight()*screenRatio)>>1;
										bitmap_take = Bitmap.createBitmap(tempbitmap, removex, 0,
												tempbitmap.getWidth()-(removex<<1), tempbitmap.getHeight());
									} else if(ratio<screenRatio) {	//keep width
										int removey = (int)(tempbitmap.getHeight() - tempbitmap.getWidth()/screenRatio)>>1;
										bitmap_take = Bitmap.createBitmap(tempbitmap, 0, removey,
												tempbitmap.getWidth(), tempbitmap.getHeight()-(removey<<1));
									} else {
										// Equal ratios need no crop. copy with true gives a
										// mutable RGB_565 bitmap before scaling.
										bitmap_take = tempbitmap.copy(Bitmap.Config.RGB_565, true);
									}
									bitmap_take = Bitmap.createScaledBitmap(bitmap_take, width_take,
											height_take, true);
									// The decoded source is freed once the scaled copy exists.
									tempbitmap.recycle();
									setTrans();
									drawView.invalidate();
								}
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), getString(R.string.error_file),
										Toast.LENGTH_SHORT).show();
							}
    					}
    				}
    			);
    			dialog.setNegativeButton(getString(R.string.cancel),
    				new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						try {
								Bitmap tempbitmap = decodeUri(selectedImage);
								if(tempbitmap!=null) {
									// Cancel keeps the whole image and scales it to the preview
									// size, so an image of another shape is stretched.
									bitmap_take = tempbitmap.copy(Bitmap.Config.RGB_565, true);
									bitmap_take = Bitmap.createScaledBitmap(bitmap_take, width_take,
											height_take, true);
									tempbitmap.recycle();
									setTrans();
									drawView.invalidate();
								}
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), getString(R.string.error_file),
										Toast.LENGTH_SHORT).show();
							}
    					}
    				}
    			);
    			dialog.show();
		}
	}
	
	/**
	 * Gives feedback for a touch or a shot. It vibrates when that is enabled, and when sound is on
	 * it replaces any playing clip with a new MediaPlayer. resInd 1, 2 and 3 select click,
	 * deleteme and rotate2; any other value, such as the 0 used by showShot, plays cameraclick.
	 */
	private void playSound(int resInd) {
		if(bVibrate) vibrator.vibrate(VIBRATE_TIME);
		if(bSound) {
			if(mpSound!=null) {
				mpSound.stop();
				mpSound.release();
				mpSound = null;
			}
			switch(resInd) {
			case 1:
				mpSound = MediaPlayer.create(this, R.raw.click);
				break;
			case 2:
				mpSound = MediaPlayer.create(this, R.raw.deleteme);
				break;
			case 3:
				mpSound = MediaPlayer.create(this, R.raw.rotate2);
				break;
			default:
				mpSound = MediaPlayer.create(this, R.raw.cameraclick);
				break;
			}
			// MediaPlayer.create returns null when the resource cannot be prepared, so start is
			// guarded.
			if(mpSound!=null) mpSound.start();
		}
	}
	
	/**
	 * Back closes the top layer in this order: shot view, settings panel, type chooser. Only in
	 * live mode does it ask before finishing. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(bShot) {
				bShot = false;
				dataIndex = null;
    			// Leaving the shot view clears dataIndex because a live frame can differ in size
    			// from a capture. It restarts the preview because takePicture leaves it stopped.
    			camera.startPreview();
			} else if(bSetting) {
				bSetting = false;
			} else if(bSetType) {
				bSetType = false;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setMessage(getString(R.string.exitMessage));
				dialog.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}
					);
					dialog.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}
					);
					dialog.show();
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * Periodic ticker. While a countdown is active, each tick removes 1000 ms from timerCount,
	 * fires shot when the count reaches zero and redraws so the digit updates; a count of 5000
	 * fires on the fifth tick. onFinish does nothing, so after a day the ticker stays stopped
	 * until it is started again.
	 */
	private class TickTimer extends CountDownTimer {
		public TickTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {}
		@Override
		public void onTick(long millisUntilFinished) {
			// timerCount stays 0 outside a countdown, so most ticks do nothing.
			if(timerCount>0) {
				timerCount -= 1000;
				if(timerCount<=0) {
					timerCount = 0;
					// CountDownTimer delivers ticks on the thread that created it, here the main
					// thread, so shot runs there.
					shot();
				}
				drawView.invalidate();
			}
		}
	}
	
	/**
	 * In high-resolution mode, asks the camera for a full picture delivered to pic_callback.
	 * Otherwise it freezes the current preview frame in bitmap_take and shows it.
	 */
	private void shot() {
		if(bHighResolution) {
			if(!bShotCheck && camera!=null) {
				// Blocks a second takePicture until the picture callback or a failure clears the flag.
				bShotCheck = true;
				try {
					camera.stopPreview();
					// Re-registers the surface callback and buffer type, then restarts the
					// preview, because takePicture needs a running preview.
					preview.mHolder.addCallback(preview);
        			preview.mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        			camera.startPreview();
					camera.takePicture(null, null, pic_callback);
				} catch (Exception e) {
					bShotCheck = false;
					Toast.makeText(getApplicationContext(),
    	    				getString(R.string.open_camera_fail), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// In low-resolution mode nothing happens until a first preview frame exists.
			if(bitmap_take!=null) showShot();
		}
	}
	
	/**
	 * Enters the shot view. It plays the camera click, clears dataIndex so the map is rebuilt for
	 * the current bitmap_take size, and renders bitmap_trans once. Setting bShot then makes
	 * previewCallback stop replacing the source.
	 */
	private void showShot() {
		playSound(0);
		dataIndex = null;
		setTrans();
		bShot = true;
    	drawView.invalidate();
	}

	/**
	 * Advances filterInd to the next color effect that the camera lists as supported, wrapping 8
	 * back to 0, then announces it and applies the parameters. Unsupported effects are skipped by
	 * repeating the loop. If only none, mono and sepia are supported, taps move 0 → 3 → 6 → 0. It
	 * returns early with a toast when the parameters or the effect list cannot be read.
	 */
	private void setFilter() {
		if(cameraParameters==null && camera!=null) {
			cameraParameters = camera.getParameters();
		}
		boolean bCheck;
		do {
			bCheck = false;
			// Counting starts from the current value, so the first tap moves past the effect now
			// in use.
			filterInd++;
			if(filterInd>8) filterInd = 0;
			if(cameraParameters==null && camera!=null) {
				cameraParameters = camera.getParameters();
			}
			if(cameraParameters==null) {
				Toast.makeText(getApplicationContext(),
    	    				getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			if(supportColorEffects==null) {
				supportColorEffects = cameraParameters.getSupportedColorEffects();
			}
			if(supportColorEffects==null) {
				Toast.makeText(getApplicationContext(),
    	    				getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
				return;
			}
			switch(filterInd) {
			case 1:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_AQUA)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_AQUA);
				break;
			case 2:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_BLACKBOARD)!=-1)
					bCheck = true;
				if(bCheck) cameraParameters.setColorEffect(Camera.Parameters.EFFECT_BLACKBOARD);
				break;
			case 3:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_MONO)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_MONO);
				break;
			case 4:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_NEGATIVE)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NEGATIVE);
				break;
			case 5:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_POSTERIZE)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_POSTERIZE);
				break;
			case 6:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_SEPIA)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_SEPIA);
				break;
			case 7:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_SOLARIZE)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_SOLARIZE);
				break;
			case 8:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_WHITEBOARD)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_WHITEBOARD);
				break;
			default:
				if(supportColorEffects.indexOf(Camera.Parameters.EFFECT_NONE)!=-1)
					bCheck = true;
				if(bCheck)
					cameraParameters.setColorEffect(Camera.Parameters.EFFECT_NONE);
				break;
			}
		} while(bCheck==false || cameraParameters.getColorEffect()==null);
		
		switch(filterInd) {
		case 1:
			Toast.makeText(getApplicationContext(),
					getString(R.string.aqua), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(),
					getString(R.string.blackboard), Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(getApplicationContext(),
					getString(R.string.mono), Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(),
					getString(R.string.negative), Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					getString(R.string.posterize), Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Toast.makeText(getApplicationContext(),
					getString(R.string.sepia), Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Toast.makeText(getApplicationContext(),
					getString(R.string.solarize), Toast.LENGTH_SHORT).show();
			break;
		case 8:
			Toast.makeText(getApplicationContext(),
					getString(R.string.whiteboard), Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_filter), Toast.LENGTH_SHORT).show();
			break;
		}
		try {
			if(camera!=null && cameraParameters!=null) {
				camera.setParameters(cameraParameters);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
				getString(R.string.set_filter_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Keeps the left half and reflects it onto the right. Width 8 maps to 0,1,2,3,3,2,1,0.
	 */
	private void transMirrorLeft() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			if(i<width_trans/2) dataIndex[i] = i;
			else dataIndex[i] = width_trans-1-i;
		}
	}
	
	/**
	 * Reflects the right half onto the left. Width 8 maps to 7,6,5,4,4,5,6,7.
	 */
	private void transMirrorRight() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			if(i<width_trans/2) dataIndex[i] = width_trans-1-i;
			else dataIndex[i] = i;
		}
	}
	
	/**
	 * Row version of transMirrorLeft: the top half is kept and mirrored downward.
	 */
	private void transMirrorUp() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[height_trans];
		for(int i=0; i<height_trans; i++) {
			if(i<height_trans/2) dataIndex[i] = i;
			else dataIndex[i] = height_trans-1-i;
		}
	}
	
	/**
	 * Row version of transMirrorRight: the bottom half is mirrored upward.
	 */
	private void transMirrorDown() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[height_trans];
		for(int i=0; i<height_trans; i++) {
			if(i<height_trans/2) dataIndex[i] = height_trans-1-i;
			else dataIndex[i] = i;
		}
	}
	
	/**
	 * Concave lens across columns. The source width is treated as an arc of angle preangle on
	 * radius r = width / preangle, and the output is only as wide as its chord, so it is narrower
	 * than the source. Each output column is projected onto the arc with asin and mapped to its
	 * arc length from the left end. With width 640 and preangle 17π/20, r ≈ 239.7 and width_trans
	 * = 466; column 0 maps to 0, column 233 to 320 and column 465 to 637.
	 */
	private void transHConcave() {
		double r = width_take/preangle;
		width_trans = (int) (2*r*Math.sin(preangle/2));
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			dataIndex[i] = (int)((preangle/2-Math.asin(((width_trans/2-i)/r)))*r);
			// The clamp keeps rounding at the right end inside the source.
			if(dataIndex[i]>=width_take) dataIndex[i] = width_take-1;
		}
	}
	
	/**
	 * Convex lens across columns. The source width is the chord of an arc of angle preangle with r
	 * = width / (2 sin(preangle/2)), and the output is as wide as the arc, so it is wider than the
	 * source. The left half uses sin(i/r)·r and the right half mirrors it from the right edge.
	 * With width 640 and preangle 17π/20, r ≈ 329.1 and width_trans = 878; column 439 maps near
	 * 320 and the last column to about 640, which is clamped to 639.
	 */
	private void transHConvex() {
		double r = width_take/2.0/Math.sin(preangle/2);
		width_trans = (int) (preangle*r);
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			if(i<width_trans/2)
				dataIndex[i] = (int)(Math.sin(i/r)*r);
			else
				dataIndex[i] = (int)(width_take-Math.sin(preangle/2-(i-width_trans/2)/r)*r);
			if(dataIndex[i]>=width_take) dataIndex[i] = width_take-1;
		}
	}
	
	/**
	 * Row version of transHConcave; height_trans shrinks while the width stays.
	 */
	private void transVConcave() {
		double r = height_take/preangle;
		height_trans = (int) (2*r*Math.sin(preangle/2));
		width_trans = width_take;
		dataIndex = new int[height_trans];
		for(int i=0; i<height_trans; i++) {
			dataIndex[i] = (int)((preangle/2-Math.asin(((height_trans/2-i)/r)))*r);
			if(dataIndex[i]>=height_take) dataIndex[i] = height_take-1;
		}
	}
	
	/**
	 * Row version of transHConvex; height_trans grows while the width stays.
	 */
	private void transVConvex() {
		double r = height_take/2.0/Math.sin(preangle/2);
		height_trans = (int) (preangle*r);
		width_trans = width_take;
		dataIndex = new int[height_trans];
		for(int i=0; i<height_trans; i++) {
			if(i<height_trans/2)
				dataIndex[i] = (int)(Math.sin(i/r)*r);
			else
				dataIndex[i] = (int)(height_take-Math.sin(preangle/2-(i-height_trans/2)/r)*r);
			if(dataIndex[i]>=height_take) dataIndex[i] = height_take-1;
		}
	}
	
	/**
	 * Keeps the middle half and fills each outer quarter with a reflection of the quarter next to
	 * it. Width 8 maps to 3,2,2,3,4,5,5,4.
	 */
	private void transHCenterMirror() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			if(i<width_trans/4) dataIndex[i] = width_trans/2-1-i;
			else if(i>=width_trans*3/4) dataIndex[i] = width_trans*3/2-1-i;
			else dataIndex[i] = i;
		}
	}
	
	/**
	 * Row version of transHCenterMirror.
	 */
	private void transVCenterMirror() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[height_trans];
		for(int i=0; i<height_trans; i++) {
			if(i<height_trans/4) dataIndex[i] = height_trans/2-1-i;
			else if(i>=height_trans*3/4) dataIndex[i] = height_trans*3/2-1-i;
			else dataIndex[i] = i;
		}
	}

	/**
	 * Snaps each column to the start of its block of len columns. With len 4, columns 0–3 read 0
	 * and columns 4–7 read 4; showMosaic adds the matching row blocks.
	 */
	private void transMosaic(int len) {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			dataIndex[i] = i/len*len;
		}
	}
	
	/**
	 * Identity column map for types 12, 13, 14, 15 and 19. It also marks the cached map as built,
	 * so later frames skip the rebuild.
	 */
	private void transNormal() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			dataIndex[i] = i;
		}
	}
	
	/**
	 * Identity row map for type 18, whose showVShuffle reads rows through dataIndex.
	 */
	private void transVNormal() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[height_trans];
		for(int i=0; i<height_trans; i++) {
			dataIndex[i] = i;
		}
	}

	/**
	 * Stretches the central part of the source across the full width by dividing each column's
	 * offset from the center by widenRatio. With width 640 and ratio 1.5, column 0 reads
	 * (int)(−320 / 1.5) + 320 = 107 and column 639 reads 212 + 320 = 532, so source columns 107 to
	 * 532 fill the output.
	 */
	private void transWiden() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		int halfW = width_trans/2;
		for(int i=0; i<width_trans; i++) {
			dataIndex[i] = (int)((i-halfW)/widenRatio)+halfW;
		}
	}

	/**
	 * Row version of transWiden, using heightenRatio.
	 */
	private void transHeighten() {
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[height_trans];
		int halfH = height_trans/2;
		for(int i=0; i<height_trans; i++) {
			dataIndex[i] = (int)((i-halfH)/heightenRatio)+halfH;
		}
	}
	
	/**
	 * Alternates stripes of iconWidth / 8 columns between the original and the horizontally
	 * mirrored image. The stripe number is i / shift; even stripes copy straight and odd stripes
	 * mirror.
	 */
	private void transStripeMirror() {
		int shift = iconWidth>>3;
		width_trans = width_take;
		height_trans = height_take;
		dataIndex = new int[width_trans];
		for(int i=0; i<width_trans; i++) {
			if((i/shift)%2==0) dataIndex[i] = i;
			else dataIndex[i] = width_trans-1-i;
		}
	}
	
	/**
	 * Renders the mosaic row by row. A source row is read only when i is a multiple of len and is
	 * reused for the next len − 1 rows, while dataIndex repeats the first pixel of each column
	 * block, which gives len × len squares.
	 */
	private void showMosaic(int len) {
		for(int i=0; i<height_trans; i++) {
			if(i%len==0) {
				// With stride width_take, getPixels fills tempInData with one full source row.
				bitmap_take.getPixels(tempInData, 0, width_take, 0, i, width_take, 1);
			}
			for(int j=0; j<width_trans; j++) {
				tempOutData[j] = tempInData[dataIndex[j]];
			}
			bitmap_trans.setPixels(tempOutData, 0, width_trans, 0, i, width_trans, 1);
		}
	}
	
	/**
	 * Copies whole source row dataIndex[i] into output row i. It is used by the vertical types,
	 * whose width equals the source width.
	 */
	private void showVertical() {
		for(int i=0; i<height_trans; i++) {
			bitmap_take.getPixels(tempInData, 0, width_trans, 0, dataIndex[i], width_trans, 1);
			bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
		}
	}
	
	/**
	 * Copies one column at a time through tempInData, reading source column dataIndex[i]. It needs
	 * height_trans equal to the source height, which holds for every type routed here.
	 */
	private void showHorizontal() {
		for(int i=0; i<width_trans; i++) {
			// Stride 1 with width 1 makes getPixels return a single column of height_trans pixels.
			bitmap_take.getPixels(tempInData, 0, 1, dataIndex[i], 0, 1, height_trans);
			bitmap_trans.setPixels(tempInData, 0, 1, i, 0, 1, height_trans);
		}
	}
	
	/**
	 * Column copy with a random upward shift of 0 to shuffleNum − 1 rows per column. Rows from
	 * shift to the end move to the top, and the bottom shift rows repeat the column's last pixel.
	 * With a draw of 3 on a 480-row column, rows 3–479 land at 0–476 and rows 477–479 take the
	 * pixel of row 479.
	 */
	private void showHShuffle() {
		for(int i=0; i<width_trans; i++) {
			bitmap_take.getPixels(tempInData, 0, 1, dataIndex[i], 0, 1, height_trans);
			int shift = rnd.nextInt(shuffleNum);
			// Offset shift skips the first shift pixels, and the written height shrinks by the
			// same count.
			bitmap_trans.setPixels(tempInData, shift, 1, i, 0, 1, height_trans-shift);
			int[] tempData = new int[shift];
			for(int j=0; j<shift; j++) tempData[j] = tempInData[height_trans-1];
			bitmap_trans.setPixels(tempData, 0, 1, i, height_trans-shift, 1, shift);
		}
	}
	
	/**
	 * Row version of showHShuffle. Each row moves left by a random 0 to shuffleNum − 1 pixels, and
	 * its right end repeats the row's last pixel.
	 */
	private void showVShuffle() {
		for(int i=0; i<height_trans; i++) {
			bitmap_take.getPixels(tempInData, 0, width_trans, 0, dataIndex[i], width_trans, 1);
			int shift = rnd.nextInt(shuffleNum);
			bitmap_trans.setPixels(tempInData, shift, width_trans, 0, i, width_trans-shift, 1);
			int[] tempData = new int[shift];
			for(int j=0; j<shift; j++) tempData[j] = tempInData[width_trans-1];
			bitmap_trans.setPixels(tempData, 0, width_trans, width_trans-shift, i, shift, 1);
		}
	}
	
	private void showPainting() {
		// 0xE0 keeps the top three bits of each channel, eight levels each, and alpha stays 0xFF.
		// For example, a red of 0xB7 becomes 0xA0.
		int mask = 0xFFE0E0E0;
		for(int i=0; i<height_trans; i++) {
			bitmap_take.getPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
			//drop the low bits of each color channel
			for(int j=0; j<width_trans; j++) {
				tempInData[j] = tempInData[j]&mask;
			}
			bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
		}
	}
	
	/**
	 * Thresholds an approximate brightness (3R + 4G + B) / 8, computed as one sum shifted right by
	 * 3 because + binds tighter than >>. bweffect 0 turns dark pixels black and keeps the rest, 1
	 * makes every pixel black or white, and 2 turns bright pixels white and keeps the rest. R 200,
	 * G 100, B 50 gives 1050 >> 3 = 131, so that pixel turns white under 1 and 2 and is unchanged
	 * under 0.
	 */
	private void showBW() {
		for(int i=0; i<height_trans; i++) {
			bitmap_take.getPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
			for(int j=0; j<width_trans; j++) {
				switch(bweffect) {
				case 1:
					if((Color.red(tempInData[j])*3 + (Color.green(tempInData[j])<<2) +
							Color.blue(tempInData[j])>>3)<128) {
						// 0xFF000000 is opaque black and 0xFFFFFFFF is opaque white.
						tempInData[j] = 0xFF000000;
					} else {
						tempInData[j] = 0xFFFFFFFF;
					}
					break;
				case 2:
					if((Color.red(tempInData[j])*3 + (Color.green(tempInData[j])<<2) +
							Color.blue(tempInData[j])>>3)>=128) {
						tempInData[j] = 0xFFFFFFFF;
					}
					break;
				default:
					if((Color.red(tempInData[j])*3 + (Color.green(tempInData[j])<<2) +
							Color.blue(tempInData[j])>>3)<128) {
						tempInData[j] = 0xFF000000;
					}
					break;
				}
			}
			bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
		}
	}
	
	private void showColor() {
		int color;
		// colorInd picks a channel mask with full alpha: 0 red, 1 green, 2 blue, 3 green plus
		// blue, 4 red plus blue, 5 red plus green. Values out of range fall back to red.
		switch(colorInd) {
		case 1:
			color = Color.rgb(0x0, 0xFF, 0x0);
			break;
		case 2:
			color = Color.rgb(0x0, 0x0, 0xFF);
			break;
		case 3:
			color = Color.rgb(0x0, 0xFF, 0xFF);
			break;
		case 4:
			color = Color.rgb(0xFF, 0x0, 0xFF);
			break;
		case 5:
			color = Color.rgb(0xFF, 0xFF, 0x0);
			break;
		default:
			color = Color.rgb(0xFF, 0x0, 0x0);
			break;
		}
		for(int i=0; i<height_trans; i++) {
			bitmap_take.getPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
			//keep only the selected color channels
			for(int j=0; j<width_trans; j++) {
				tempInData[j] = tempInData[j]&color;
			}
			bitmap_trans.setPixels(tempInData, 0, width_trans, 0, i, width_trans, 1);
		}
	}
	/**
	 * Builds the index map, the scratch arrays and the output bitmap only when dataIndex is null,
	 * then redraws bitmap_trans from bitmap_take on every call. Any change to type, to a geometry
	 * parameter or to the size of bitmap_take must set dataIndex to null first, or the old map is
	 * applied to a bitmap of another size. Returns without work while there is no bitmap_take, and
	 * until a frame has set a positive width_take and height_take.
	 */
	private void setTrans() {
		if(bitmap_take==null) return;
		if(dataIndex==null) {
			if(width_take<=0 || height_take<=0) {
				return;
			}
			// Types 12 to 15 and 19 build the identity column map and type 18 the identity row
			// map, so their real work happens in the show step below.
			switch(type) {
			case 0:
				transMirrorLeft();
				break;
			case 1:
				transMirrorRight();
				break;
			case 2:
				transMirrorUp();
				break;
			case 3:
				transMirrorDown();
				break;
			case 4:
				transHConcave();
				break;
			case 5:
				transHConvex();
				break;
			case 6:
				transVConcave();
				break;
			case 7:
				transVConvex();
				break;
			case 8:
				transHCenterMirror();
				break;
			case 9:
				transVCenterMirror();
				break;
			case 10:
				transStripeMirror();
				break;
			case 11:
				transMosaic(mosaicLen);
				break;
			case 12:
				transNormal();
				break;
			case 13:
				transNormal();
				break;
			case 14:
				transNormal();
				break;
			case 15:
				transNormal();
				break;
			case 16:
				transWiden();
				break;
			case 17:
				transHeighten();
				break;
			case 18:
				transVNormal();
				break;
			case 19:
				transNormal();
				break;
			default:
				transMirrorLeft();
				break;
			}
			//initial arrays
			switch(type) {
			case 2:
			case 3:
			case 6:
			case 7:
			case 9:
			case 12:
			case 14:
			case 15:
			case 17:
			case 18:
				tempInData = new int[width_trans];
				tempOutData = null;
				break;
			case 11:
				tempInData = new int[width_take];
				tempOutData = new int[width_trans];
				break;
			default:
				tempInData = new int[height_trans];
				tempOutData = null;
				break;
			}
			// RGB_565 keeps the output in the same format as the source bitmaps.
			bitmap_trans = Bitmap.createBitmap(width_trans, height_trans, Bitmap.Config.RGB_565);
		}
		// Every call re-renders bitmap_trans from the current bitmap_take, so the live preview
		// gets a fresh effect on each frame.
		switch(type) {
		case 2:
		case 3:
		case 6:
		case 7:
		case 9:
		case 17:
			showVertical();
			break;
		case 11:
			showMosaic(mosaicLen);
			break;
		case 12:
			showPainting();
			break;
		case 18:
			showVShuffle();
			break;
		case 19:
			showHShuffle();
			break;
		case 14:
			showBW();
			break;
		case 15:
			showColor();
			break;
		default:
			showHorizontal();
			break;
		}
		// bShowTouch marks the types whose parameter changes when empty screen is tapped, matching
		// the type-specific branches at the end of onTouchEvent; onDraw then shows the touch hint.
		switch(type) {
		case 4:
		case 5:
		case 6:
		case 7:
		case 11:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			bShowTouch = true;
			break;
		default:
			bShowTouch = false;
			break;
		}
	}

	/**
	 * Full-screen view that paints each mode and handles every touch. Both methods read the
	 * activity's shared state, so a new mode flag must be checked in the same priority order in
	 * each.
	 */
	private class DrawView extends View {
		
		public DrawView(Context context) {
			super(context);
		}
		
		/**
		 * Handles only ACTION_DOWN, and each press first cancels the ticker. Touching the screen
		 * during a countdown therefore pauses it until the shot button or onResume starts the
		 * ticker again. Branches are tried in mode order: intro, shot view, type button, type
		 * chooser, setting button, settings panel, live-mode buttons, and finally a tap elsewhere
		 * that adjusts the current effect.
		 */
		@Override
        @SuppressLint("SimpleDateFormat")
        public boolean onTouchEvent(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // The result of the super call is ignored; returning true keeps receiving the
                // gesture.
                super.onTouchEvent(event);
                
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
        					tickTimer.cancel();
        					// Intro pages: skip ends the intro at once, prev stops at page 0, and
        					// next advances and ends the intro when introStage reaches 5. Ending
        					// saves the intro flag as false only if it was still true.
        					if(bIntro) {	//introduction
        						if (x >= skipX && x <= skipX + skipW
        								&& y >= skipY && y <= skipY + skipH) {
        							bIntro = false;
        							playSound(1);
        							SharedPreferences settings = getSharedPreferences(
        									PREF, 0);
        							String tempStr = settings.getString(
        									PREF_INTRODUCTION, "true");
        							if(tempStr.equals("true")) {
        								settings.edit().putString(
        										PREF_INTRODUCTION,
        										"false").commit();
        								Toast.makeText(getApplicationContext(),
            	    							getString(R.string.intro_msg),
            	    							Toast.LENGTH_LONG).show();
        							}
        							drawView.invalidate();
        						} else if (x >= prevX && x <= prevX + prevW
        								&& y >= prevY && y <= prevY + prevH) {
        							if(introStage>0) introStage--;
        							playSound(1);
        							drawView.invalidate();
        						} else if (x >= nextX && x <= nextX + nextW
        								&& y >= nextY && y <= nextY + nextH) {
        							introStage++;
        							playSound(1);
        							if(introStage==5) {
                						bIntro = false;
                						SharedPreferences settings = getSharedPreferences(
                								PREF, 0);
                						String tempStr = settings.getString(
                								PREF_INTRODUCTION, "true");
                						if(tempStr.equals("true")) {
                							settings.edit().putString(
                									PREF_INTRODUCTION,
                									"false").commit();
                							Toast.makeText(getApplicationContext(),
                							    getString(R.string.intro_msg),
                							    Toast.LENGTH_LONG).show();
                						}
                            		}
        							drawView.invalidate();
        						}
        					} else if(bShot) {
        						if (x >= saveX && x <= saveX + iconWidth
        								&& y >= saveY && y <= saveY + iconHeight) {
        							playSound(1);
        							try {
        								// The save name carries month, day, hour, minute and
        								// second, so two saves in the same second share a file
        								// name.
        								SimpleDateFormat timeStampFormat = new SimpleDateFormat("MMddHHmmss");
        								String filename = "MagicCamera"+timeStampFormat.format(new Date())+".jpg";
        								File file = new File(folder.toString(), filename);
        								OutputStream out= new FileOutputStream(file);
        								try {
        									// Writes bitmap_trans as a quality-100 JPEG; the
        									// finally block closes the stream even when compress
        									// or flush throws.
        									bitmap_trans.compress(CompressFormat.JPEG, 100, out);
        									out.flush();
        								} finally {
        									out.close();
        								}
        								Toast.makeText(getApplicationContext(),
        										getString(R.string.savefile)+filename,
        										Toast.LENGTH_LONG).show();
        							} catch (Exception e) {
        								Toast.makeText(getApplicationContext(),
        										getString(R.string.error_savefile),
        										Toast.LENGTH_SHORT).show();
        							}
        						} else if (x >= shareX && x <= shareX + iconWidth
        								&& y >= shareY && y <= shareY + iconHeight) {
        							playSound(1);
        							try {
        								// Share always writes the same file name, replacing the
        								// previous share file, and passes it to the chooser as a
        								// file URI.
        								String filename = "MagicCameraShare.jpg";
        								File file = new File(folder.toString(), filename);
        								OutputStream out= new FileOutputStream(file);
        								try {
        									bitmap_trans.compress(CompressFormat.JPEG, 100, out);
        									out.flush();
        								} finally {
        									out.close();
        								}
        								Toast.makeText(getApplicationContext(),
        										getString(R.string.savefile)+filename,
        										Toast.LENGTH_LONG).show();
        								
        								Intent sendIntent =new Intent(Intent.ACTION_SEND);
        								sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
        								sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        								sendIntent.setType("image/jpeg");
        								startActivity(Intent.createChooser(sendIntent,
        					                    	getString(R.string.share_choose)));
        							} catch (Exception e) {
        								Toast.makeText(getApplicationContext(),
        										getString(R.string.error_savefile),
        										Toast.LENGTH_SHORT).show();
        							}
        						} else if (x >= deleteX && x <= deleteX + iconWidth
        								&& y >= deleteY && y <= deleteY + iconHeight) {
        							// Discard releases the camera and restarts the activity, which
        							// reopens the camera and returns to the live preview.
        							bShot = false;
        							playSound(1);
        							if(camera!=null) {
        	        					camera.setPreviewCallback(null);
        	        					camera.release();
        	        					camera = null;
        	    					}
        							// Restarting with the same intent rebuilds every bitmap and
        							// layout value from scratch.
        							Intent intent = getIntent();
        							finish();
        							startActivity(intent);
        						}
        					} else if(!bSetType && !bSetting && x >= typeX && x <= typeX + iconWidth
    								&& y >= typeY && y <= typeY + iconHeight) {
    						bSetType = !bSetType;
    						playSound(1);
    					} else if(bSetType) {
    						if (x >= mirrorLeftX && x <= mirrorLeftX + iconWidth
    								&& y >= mirrorLeftY && y <= mirrorLeftY + iconHeight) {
								playSound(1);
								type = 0;
								dataIndex = null;
								bSetType = false;
							} else if (x >= mirrorRightX && x <= mirrorRightX + iconWidth
									&& y >= mirrorRightY && y <= mirrorRightY + iconHeight) {
								playSound(1);
								type = 1;
								dataIndex = null;
								bSetType = false;
							} else if (x >= mirrorUpX && x <= mirrorUpX + iconWidth
									&& y >= mirrorUpY && y <= mirrorUpY + iconHeight) {
								playSound(1);
								type = 2;
								dataIndex = null;
								bSetType = false;
							} else if (x >= mirrorDownX && x <= mirrorDownX + iconWidth
									&& y >= mirrorDownY && y <= mirrorDownY + iconHeight) {
								playSound(1);
								type = 3;
								dataIndex = null;
								bSetType = false;
							} else if (x >= hConcaveX && x <= hConcaveX + iconWidth
									&& y >= hConcaveY && y <= hConcaveY + iconHeight) {
								playSound(1);
								type = 4;
								dataIndex = null;
								bSetType = false;
							} else if (x >= hConvexX && x <= hConvexX + iconWidth
									&& y >= hConvexY && y <= hConvexY + iconHeight) {
								playSound(1);
								type = 5;
								dataIndex = null;
								bSetType = false;
							} else if (x >= vConcaveX && x <= vConcaveX + iconWidth
									&& y >= vConcaveY && y <= vConcaveY + iconHeight) {
								playSound(1);
								type = 6;
								dataIndex = null;
								bSetType = false;
							} else if (x >= vConvexX && x <= vConvexX + iconWidth
									&& y >= vConvexY && y <= vConvexY + iconHeight) {
								playSound(1);
								type = 7;
								dataIndex = null;
								bSetType = false;
							} else if (x >= hCenterMirrorX && x <= hCenterMirrorX + iconWidth
									&& y >= hCenterMirrorY && y <= hCenterMirrorY + iconHeight) {
								playSound(1);
								type = 8;
								dataIndex = null;
								bSetType = false;
							} else if (x >= vCenterMirrorX && x <= vCenterMirrorX + iconWidth
									&& y >= vCenterMirrorY && y <= vCenterMirrorY + iconHeight) {
								playSound(1);
								type = 9;
								dataIndex = null;
								bSetType = false;
							} else if (x >= mosaicX && x <= mosaicX + iconWidth
									&& y >= mosaicY && y <= mosaicY + iconHeight) {
								playSound(1);
								type = 11;
								dataIndex = null;
								bSetType = false;
							} else if (x >= paintingX && x <= paintingX + iconWidth
									&& y >= paintingY && y <= paintingY + iconHeight) {
								playSound(1);
								type = 12;
								dataIndex = null;
								bSetType = false;
							} else if (x >= normalX && x <= normalX + iconWidth
									&& y >= normalY && y <= normalY + iconHeight) {
								playSound(1);
								type = 13;
								dataIndex = null;
								bSetType = false;
							} else if (x >= bwX && x <= bwX + iconWidth
									&& y >= bwY && y <= bwY + iconHeight) {
								playSound(1);
								type = 14;
								dataIndex = null;
								bSetType = false;
							} else if (x >= colorX && x <= colorX + iconWidth
									&& y >= colorY && y <= colorY + iconHeight) {
								playSound(1);
								type = 15;
								dataIndex = null;
								bSetType = false;
							} else if (x >= widenX && x <= widenX + iconWidth
									&& y >= widenY && y <= widenY + iconHeight) {
								playSound(1);
								type = 16;
								dataIndex = null;
								bSetType = false;
							} else if (x >= heightenX && x <= heightenX + iconWidth
									&& y >= heightenY && y <= heightenY + iconHeight) {
								playSound(1);
								type = 17;
								dataIndex = null;
								bSetType = false;
							} else if (x >= hShuffleX && x <= hShuffleX + iconWidth
									&& y >= hShuffleY && y <= hShuffleY + iconHeight) {
								playSound(1);
								type = 18;
								dataIndex = null;
								bSetType = false;
							} else if (x >= vShuffleX && x <= vShuffleX + iconWidth
									&& y >= vShuffleY && y <= vShuffleY + iconHeight) {
								playSound(1);
								type = 19;
								dataIndex = null;
								bSetType = false;
							} else if (x >= settingX && x <= settingX + iconWidth
									&& y >= settingY && y <= settingY + iconHeight) {
								playSound(1);
								bSetType = false;
							}
    						// A picked image receives no preview frames, so the effect is
    						// reapplied here directly.
    						if(bEditFile) {
    							setTrans();
    						}
    						
    						//record
    						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    				    	settings.edit().putString(PREF_TYPE,
            						String.valueOf(type)).commit();
    					} else if (x >= settingX && x <= settingX + iconWidth
    								&& y >= settingY && y <= settingY + iconHeight) {	//setting
    						// Outside the chooser, the setting icon toggles the panel open or
    						// closed.
    						bSetting = !bSetting;
    						playSound(1);
    					} else if (bSetting) {
    						// Settings panel: each icon toggles or cycles a setting, saves it and
    						// confirms it with a toast. A tap on no icon closes the panel.
    						if (x >= soundX && x <= soundX + iconWidth
    								&& y >= soundY && y <= soundY + iconHeight) {
    							bSound = !bSound;
    							drawView.invalidate();
    							//record
    	        				SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				String tempStr;
    	        		    	if(bSound)	tempStr="true";
    	        		    	else tempStr="false";
    	        		    	settings.edit().putString(PREF_SOUND,
    	        						tempStr).commit();
	        					// The click plays after the toggle, so turning sound on is audible
	        					// and turning it off only vibrates, if vibration is enabled.
	        					playSound(1);
	        					if(bSound) {
	        						Toast.makeText(getApplicationContext(), getString(R.string.sound_on),
	        		    					Toast.LENGTH_SHORT).show();
	        					} else {
	        						Toast.makeText(getApplicationContext(), getString(R.string.sound_off),
	        		    					Toast.LENGTH_SHORT).show();
	        					}
    	        			} else if (x >= vibrateX && x <= vibrateX + iconWidth
    								&& y >= vibrateY && y <= vibrateY + iconHeight) {
    							bVibrate = !bVibrate;
    							drawView.invalidate();
    							//record
	        					SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				String tempStr;
    	        		    	if(bVibrate)	tempStr="true";
    	        		    	else tempStr="false";
    	        		    	settings.edit().putString(PREF_VIBRATE,
    	        						tempStr).commit();
	        					playSound(1);
	        					if(bVibrate) {
	        						Toast.makeText(getApplicationContext(), getString(R.string.vibrate_on),
	        		    					 Toast.LENGTH_SHORT).show();
	        					} else {
	        						Toast.makeText(getApplicationContext(), getString(R.string.vibrate_off),
	        		    					 Toast.LENGTH_SHORT).show();
	        					}
    	        			} else if (x >= filterX && x <= filterX + iconWidth
    								&& y >= filterY && y <= filterY + iconHeight) {
    							setFilter();
    							drawView.invalidate();
    							playSound(1);
    						} else if (x >= timerX && x <= timerX + iconWidth
    								&& y >= timerY && y <= timerY + iconHeight) {
    							// Cycles timerInd 0 → 1 → 2 → 3 → 0.
    							timerInd++;
    							timerInd=(timerInd==4)?0:timerInd;
    							drawView.invalidate();
    							//record
    							SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				settings.edit().putString(PREF_TIMER,
    	        						String.valueOf(timerInd)).commit();
    	        				playSound(1);
    							switch(timerInd) {
    							case 1:
    								Toast.makeText(getApplicationContext(), getString(R.string.sec2),
    		    					    	 Toast.LENGTH_SHORT).show();
    								break;
    							case 2:
    								Toast.makeText(getApplicationContext(), getString(R.string.sec5),
    		    					    	 Toast.LENGTH_SHORT).show();
    								break;
    							case 3:
    								Toast.makeText(getApplicationContext(), getString(R.string.sec10),
    		    					    	 Toast.LENGTH_SHORT).show();
    								break;
    							default:
    								Toast.makeText(getApplicationContext(), getString(R.string.no_timer),
    		        				    	Toast.LENGTH_SHORT).show();
    								break;
    							}
    						} else if (x >= cameraSwitchX && x <= cameraSwitchX + iconWidth
    								&& y >= cameraSwitchY && y <= cameraSwitchY + iconHeight) {
    							playSound(1);
    							// Switching needs a second camera. The new choice is saved, the
    							// current camera released, and the activity restarted so
    							// surfaceCreated opens the other camera.
    							if(Camera.getNumberOfCameras()<=1) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.camera_one),
											Toast.LENGTH_SHORT).show();
								} else {
									bFrontCamera = !bFrontCamera;
									//record
									SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
			    	        		String tempStr;
			    	        		if(bFrontCamera)	tempStr="true";
			    	        		else tempStr="false";
			    	        		settings.edit().putString(PREF_FRONTCAMERA,
			    	        				tempStr).commit();
									if(camera!=null) {
			        					camera.setPreviewCallback(null);
			        					camera.release();
			        					camera = null;
			    					}
			    					Intent intent = getIntent();
			    					finish();
			    					startActivity(intent);
								}
    						} else if (x >= lightX && x <= lightX + iconWidth
    								&& y >= lightY && y <= lightY + iconHeight) {
    							// Torch toggle. It needs parameters and torch among the supported
    							// flash modes, and bLight flips only in that case. A failed
    							// setParameters is reported, but bLight keeps its new value.
    							drawView.invalidate();
    							playSound(1);
    							if(cameraParameters==null && camera!=null) {
    								cameraParameters = camera.getParameters();
    							}
    							if(cameraParameters==null) {
    								Toast.makeText(getApplicationContext(),
        		    	    				getString(R.string.flash_disable),
        		    	    				Toast.LENGTH_SHORT).show();
        							// Returning early skips the final invalidate; the view was
        							// already invalidated above.
        							return true;
    							}
    							List<String> pList=cameraParameters.getSupportedFlashModes();
        						if(pList==null) {
									Toast.makeText(getApplicationContext(), 
        		    	    				getString(R.string.flash_disable),
        		    	    				Toast.LENGTH_SHORT).show();
        							return true;
        						}
        						if(pList.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
        							bLight = !bLight;
        							if(bLight) {	//off->on
        								cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        								Toast.makeText(getApplicationContext(), 
        		    	    				getString(R.string.flash_on),
        		    	    				Toast.LENGTH_SHORT).show();
        							} else {	//on->off
        		    					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        			    				Toast.makeText(getApplicationContext(),
        		    	    				getString(R.string.flash_off),
        		    	    				Toast.LENGTH_SHORT).show();
        							}
        							try {
        		    					camera.setParameters(cameraParameters);
        		    				} catch (Exception e) {
        		        				Toast.makeText(getApplicationContext(), 
        		        	    				getString(R.string.flash_disable),
        		        	    				Toast.LENGTH_SHORT).show();
        		    				}
        						} else {
									Toast.makeText(getApplicationContext(), 
        		    	    				getString(R.string.flash_disable),
        		    	    				Toast.LENGTH_SHORT).show();
        						}
    						} else if (x >= resolutionX && x <= resolutionX + iconWidth
    								&& y >= resolutionY && y <= resolutionY + iconHeight) {
    							// Resolution changes only how shot captures. dataIndex is cleared
    							// so the next source size rebuilds the map.
    							bHighResolution = !bHighResolution;
    							drawView.invalidate();
    							//record
	        					SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				String tempStr;
    	        		    	if(bHighResolution)	tempStr="true";
    	        		    	else tempStr="false";
    	        		    	settings.edit().putString(PREF_HIGHRESOLUTION,
    	        						tempStr).commit();
	        					playSound(1);
	        					if(bHighResolution) {
	        						Toast.makeText(getApplicationContext(), getString(R.string.resolution_high),
	        		    					 Toast.LENGTH_SHORT).show();
	        					} else {
	        						Toast.makeText(getApplicationContext(), getString(R.string.resolution_low),
	        		    					 Toast.LENGTH_SHORT).show();
	        					}
	        					dataIndex = null;
    						} else if (x >= showIntroX && x <= showIntroX + iconWidth
    								&& y >= showIntroY && y <= showIntroY + iconHeight) {
    							playSound(1);
    							// Reopens the intro from its first page.
    							bIntro = true;
                				introStage = 0;
                				drawView.invalidate();
    						} else {
    							bSetting = false;
    							playSound(1);
    						}
    					} else if (x >= openFileX && x <= openFileX + iconWidth
    							&& y >= openFileY && y <= openFileY + iconHeight) {
    						drawView.invalidate();
    						playSound(1);
    						Toast.makeText(getApplicationContext(), getString(R.string.open_file),
		    					    	 Toast.LENGTH_SHORT).show();
    						// Lists the save folder, sorts it by path and scans backward for the
    						// last file whose name starts with MagicCamera, then stores resource
    						// index 0 and starts showPicture. A null listing is reported as a
    						// missing memory card.
    						File[] filesData = folder.listFiles();
    						if(filesData!=null) {
		    		    		Arrays.sort(filesData);
		    		    		int i;
		    		    		for(i=filesData.length-1;i>=0;i--) {
		    		    			File file = filesData[i];
			    		    		if(!file.isDirectory() && file.getName().startsWith("MagicCamera")) {
			    		    			break;
			    		    		}
		    		    		}
		    		    		if(i<0) {
		    		    			Toast.makeText(getApplicationContext(), getString(R.string.no_file),
		    		    					Toast.LENGTH_SHORT).show();
		    		    		} else {
		    		    			Toast.makeText(getApplicationContext(), getString(R.string.file_path)+filesData[i].getAbsolutePath(),
		    		    					Toast.LENGTH_LONG).show();
		    		    			
		    		    			SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		    		    			settings.edit().putString(PREF_RESIND, String.valueOf(0)).commit();
		    		    			Intent intent = new Intent();
		    		    			intent.setClass(MagicCamera.this, showPicture.class);
		    		    			startActivity(intent);
		    		    		}
    						} else {
    							Toast.makeText(getApplicationContext(), getString(R.string.no_memory_card),
    									Toast.LENGTH_SHORT).show();
    						}
    					} else if (x >= shotX && x <= shotX + iconWidth
    							&& y >= shotY && y <= shotY + iconHeight) {
    						// With no delay the shot is taken at once. Otherwise timerCount is set
    						// to 2000, 5000 or 10000 ms and the ticker restarted, so TickTimer
    						// fires shot at zero.
    						if(timerInd==0) {
    							shot();
    						} else {
    							playSound(1);
    							tickTimer.cancel();
    							if(timerInd==1) timerCount = 2000;
    							else if(timerInd==2) timerCount = 5000;
    							else timerCount = 10000;
    							tickTimer.start();
    						}
    					} else if (x >= editFileX && x <= editFileX + iconWidth
    							&& y >= editFileY && y <= editFileY + iconHeight) {
    						playSound(1);
    						// Turning edit on opens the gallery picker. Turning it off lets
    						// previewCallback resume replacing bitmap_take with live frames.
    						bEditFile = !bEditFile;
    						if(bEditFile) {
        	    	    	    Intent intent = new Intent();
        	    	    	    intent.setType("image/*");
        	    	    	    intent.setAction(Intent.ACTION_PICK);
        	    	    	    startActivityForResult(intent, SELECT_IMAGE);
    						}
    					} else if (type == 11) {
       						playSound(1);
       						// mosaicLen doubles and wraps to iconWidth / 16 on reaching iconWidth.
       						// With iconWidth 160 it runs 10, 20, 40, 80, then back to 10.
       						mosaicLen<<=1;
       						mosaicLen = (mosaicLen>=iconWidth)?(iconWidth>>4):mosaicLen;
       						//record
    						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    				    	settings.edit().putString(PREF_MOSAICLEN,
    				    			String.valueOf(mosaicLen)).commit();
		    				dataIndex = null;
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					} else if (type == 15) {
       						playSound(1);
       						// colorInd cycles 0 to 5. dataIndex is kept because the identity map
       						// does not depend on the color.
       						colorInd++;
       						colorInd = (colorInd>=6)?0:colorInd;
       						//record
	        				SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    				    	settings.edit().putString(PREF_COLORIND,
    				    			String.valueOf(colorInd)).commit();
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					} else if (type == 16) {
       						playSound(1);
       						widenRatio += WIDEN_INTERVAL;
       						widenRatio = (widenRatio>WIDEN_MAX)?
       								WIDEN_INIT:widenRatio;
       						//record
       						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
	        				settings.edit().putString(PREF_WIDENRATIO,
	        						String.valueOf(widenRatio)).commit();
    						dataIndex = null;
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					} else if (type == 17) {
       						playSound(1);
       						heightenRatio += HEIGHTEN_INTERVAL;
       						heightenRatio = (heightenRatio>HEIGHTEN_MAX)?
       								HEIGHTEN_INIT:heightenRatio;
       						//record
       						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
	        				settings.edit().putString(PREF_HEIGHTENRATIO,
	        						String.valueOf(heightenRatio)).commit();
    						dataIndex = null;
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					} else if (type == 4 || type == 5
       							|| type == 6 || type == 7) {
       						playSound(1);
       						preangle += PREANGLE_INTERVAL;
       						preangle = (preangle>PREANGLE_MAX)?
       								PREANGLE_INIT:preangle;
       						//record
       						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				settings.edit().putString(PREF_PREANGLE,
    	        						String.valueOf(preangle)).commit();
		    				dataIndex = null;
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					} else if (type == 18 || type == 19) {
       						playSound(1);
       						shuffleNum += SHUFFLE_INTERVAL;
							shuffleNum = (shuffleNum>SHUFFLE_MAX)?
									SHUFFLE_INIT:shuffleNum;
       						//record
       						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				settings.edit().putString(PREF_SHUFFLENUM,
    	        						String.valueOf(shuffleNum)).commit();
		    				dataIndex = null;
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					} else if (type == 14) {
       						playSound(1);
       						// bweffect cycles 0, 1, 2; each value is one threshold mode in showBW.
       						bweffect=(bweffect+1)%3;
       						//record
       						SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
    	        				settings.edit().putString(PREF_BWEFFECT,
    	        						String.valueOf(bweffect)).commit();
		    				dataIndex = null;
		    				if(bEditFile) {
	    						setTrans();
	    					}
       					}
       					// Redraws after every press so mode changes show immediately.
       					drawView.invalidate();
       					break;
       			}
                
                return true;
		}
		
		/**
		 * Paints exactly one mode, chosen in the same order as onTouchEvent: intro page, shot
		 * view, settings panel, type chooser, or live view.
		 */
		@Override         
    	@SuppressLint("DrawAllocation")
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			
			// Intro pages and the skip, prev and next buttons are decoded and scaled to the usable
			// screen on every draw. introStage 0 and any value outside 1 to 4 show the first page.
			if(bIntro) {	//introduction
				Bitmap bitmapIntro=null;
				if(screenWidth<=0 || screenHeight<=0) return;
				Options opt=new Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				switch(introStage) {
				case 1:
					bitmapIntro = BitmapFactory.decodeResource(getResources(),
							R.drawable.explanation_camera_effect, opt);
					if(bitmapIntro!=null && bitmapIntro.getWidth()>0
							&& bitmapIntro.getHeight()>0) {
						bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,
								screenWidth, screenHeight, true);
					}
					break;
				case 2:
					bitmapIntro = BitmapFactory.decodeResource(getResources(),
							R.drawable.explanation_camera_setting, opt);
					if(bitmapIntro!=null && bitmapIntro.getWidth()>0
							&& bitmapIntro.getHeight()>0) {
						bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,
								screenWidth, screenHeight, true);
					}
					break;
				case 3:
					bitmapIntro = BitmapFactory.decodeResource(getResources(),
							R.drawable.explanation_share, opt);
					if(bitmapIntro!=null && bitmapIntro.getWidth()>0
							&& bitmapIntro.getHeight()>0) {
						bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,
								screenWidth, screenHeight, true);
					}
					break;
				case 4:
					bitmapIntro = BitmapFactory.decodeResource(getResources(),
							R.drawable.explanation_looking, opt);
					if(bitmapIntro!=null && bitmapIntro.getWidth()>0
							&& bitmapIntro.getHeight()>0) {
						bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,
								screenWidth, screenHeight, true);
					}
					break;
				default:
					bitmapIntro = BitmapFactory.decodeResource(getResources(),
							R.drawable.explanation01, opt);
					if(bitmapIntro!=null && bitmapIntro.getWidth()>0
							&& bitmapIntro.getHeight()>0) {
						bitmapIntro = Bitmap.createScaledBitmap(bitmapIntro,
								screenWidth, screenHeight, true);
					}
					break;
				}

				Bitmap bitmapSkip = BitmapFactory.decodeResource(getResources(),
						R.drawable.skip, opt);
				bitmapSkip = Bitmap.createScaledBitmap(bitmapSkip,
						skipW, skipH, true);
				Bitmap bitmapPrev = BitmapFactory.decodeResource(getResources(),
						R.drawable.prev, opt);
				bitmapPrev = Bitmap.createScaledBitmap(bitmapPrev,
						prevW, prevH, true);
				Bitmap bitmapNext = BitmapFactory.decodeResource(getResources(),
						R.drawable.next, opt);
				bitmapNext = Bitmap.createScaledBitmap(bitmapNext,
						nextW, nextH, true);

				// Nothing is drawn when the page failed to decode.
				if(bitmapIntro!=null) {
					canvas.drawBitmap(bitmapIntro, introX, introY, paint);
					canvas.drawBitmap(bitmapSkip, skipX, skipY, paint);
					canvas.drawBitmap(bitmapPrev, prevX, prevY, paint);
					canvas.drawBitmap(bitmapNext, nextX, nextY, paint);
				}
			} else if(bShot) {
				paint.setAlpha(BUTTON_SELECT_ALPHA);
				if(bitmap_trans!=null) {
					// Scales the canvas so bitmap_trans fills the whole display whatever its size,
					// then applies the reciprocal scale so the icons draw at screen coordinates. A
					// 466-wide concave output on a 1080-wide display is drawn at about 2.32 times.
					canvas.scale((float)width_disp/width_trans, (float)height_disp/height_trans);
					canvas.drawBitmap(bitmap_trans, 0, 0, paint);
					canvas.scale((float)width_trans/width_disp, (float)height_trans/height_disp);
				}
				paint.setAlpha(BUTTON_ALPHA);
				canvas.drawBitmap(bitmapSave, saveX, saveY, paint);
				canvas.drawBitmap(bitmapShare, shareX, shareY, paint);
				canvas.drawBitmap(bitmapBack, deleteX, deleteY, paint);
			} else if(bSetting) {
				// The settings panel draws every control at full opacity, each showing its current
				// state.
				paint.setAlpha(BUTTON_SELECT_ALPHA);
				canvas.drawBitmap(bitmapBack, settingX, settingY, paint);
				if(bSound) {
					canvas.drawBitmap(bitmapSoundOn, soundX, soundY, paint);
				} else {
					canvas.drawBitmap(bitmapSoundOff, soundX, soundY, paint);
				}
				if(bVibrate) {
					canvas.drawBitmap(bitmapVibrateOn, vibrateX, vibrateY, paint);
				} else {
					canvas.drawBitmap(bitmapVibrateOff, vibrateX, vibrateY, paint);
				}
				switch(filterInd) {
				case 1:
					canvas.drawBitmap(bitmapAqua, filterX, filterY, paint);
					break;
				case 2:
					canvas.drawBitmap(bitmapBlackBoard, filterX, filterY, paint);
					break;
				case 3:
					canvas.drawBitmap(bitmapMono, filterX, filterY, paint);
					break;
				case 4:
					canvas.drawBitmap(bitmapNegative, filterX, filterY, paint);
					break;
				case 5:
					canvas.drawBitmap(bitmapPosterize, filterX, filterY, paint);
					break;
				case 6:
					canvas.drawBitmap(bitmapSepia, filterX, filterY, paint);
					break;
				case 7:
					canvas.drawBitmap(bitmapSolarize, filterX, filterY, paint);
					break;
				case 8:
					canvas.drawBitmap(bitmapWhiteBoard, filterX, filterY, paint);
					break;
				default:
					canvas.drawBitmap(bitmapNoFilter, filterX, filterY, paint);
					break;
				}
				switch(timerInd){
				case 1:
					canvas.drawBitmap(bitmapSec2, timerX, timerY, paint);
					break;
				case 2:
					canvas.drawBitmap(bitmapSec5, timerX, timerY, paint);
					break;
				case 3:
					canvas.drawBitmap(bitmapSec10, timerX, timerY, paint);
					break;
				default:
					canvas.drawBitmap(bitmapNoTimer, timerX, timerY, paint);
					break;
				}
				canvas.drawBitmap(bitmapCameraSwitch, cameraSwitchX, cameraSwitchY, paint);
				if(bLight) {
					canvas.drawBitmap(bitmapLightOn, lightX, lightY, paint);
				} else {
					canvas.drawBitmap(bitmapLightOff, lightX, lightY, paint);
				}
				if(bHighResolution) {
					canvas.drawBitmap(bitmapHigh, resolutionX, resolutionY, paint);
				} else {
					canvas.drawBitmap(bitmapLow, resolutionX, resolutionY, paint);
				}
				canvas.drawBitmap(bitmapShowIntro, showIntroX, showIntroY, paint);
			} else if(bSetType) {
				// Chooser icons use the default opaque paint. The back icon takes the place of the
				// setting icon at the same spot.
				canvas.drawBitmap(bitmapBack, settingX, settingY, paint);
				canvas.drawBitmap(bitmapMirrorLeft, mirrorLeftX, mirrorLeftY, paint);
				canvas.drawBitmap(bitmapMirrorRight, mirrorRightX, mirrorRightY, paint);
				canvas.drawBitmap(bitmapMirrorUp, mirrorUpX, mirrorUpY, paint);
				canvas.drawBitmap(bitmapMirrorDown, mirrorDownX, mirrorDownY, paint);
				canvas.drawBitmap(bitmapHConcave, hConcaveX, hConcaveY, paint);
				canvas.drawBitmap(bitmapHConvex, hConvexX, hConvexY, paint);
				canvas.drawBitmap(bitmapVConcave, vConcaveX, vConcaveY, paint);
				canvas.drawBitmap(bitmapVConvex, vConvexX, vConvexY, paint);
				canvas.drawBitmap(bitmapHCenterMirror, hCenterMirrorX, hCenterMirrorY, paint);
				canvas.drawBitmap(bitmapVCenterMirror, vCenterMirrorX, vCenterMirrorY, paint);
				canvas.drawBitmap(bitmapMosaic, mosaicX, mosaicY, paint);
				canvas.drawBitmap(bitmapPainting, paintingX, paintingY, paint);
				canvas.drawBitmap(bitmapNormal, normalX, normalY, paint);
				canvas.drawBitmap(bitmapBW, bwX, bwY, paint);
				canvas.drawBitmap(bitmapColor, colorX, colorY, paint);
				canvas.drawBitmap(bitmapWiden, widenX, widenY, paint);
				canvas.drawBitmap(bitmapHeighten, heightenX, heightenY, paint);
				canvas.drawBitmap(bitmapHShuffle, hShuffleX, hShuffleY, paint);
				canvas.drawBitmap(bitmapVShuffle, vShuffleX, vShuffleY, paint);
			} else {
				if(bitmap_trans!=null) {
					canvas.scale((float)width_disp/width_trans, (float)height_disp/height_trans);
					canvas.drawBitmap(bitmap_trans, 0, 0, paint);
					canvas.scale((float)width_trans/width_disp, (float)height_trans/height_disp);
				}
				// timerCount / 1000 picks the countdown digit image, and 0 and 1 both show 1.
				if(timerCount>0) {	//timer
					paint.setAlpha(BUTTON_SELECT_ALPHA);
    				switch(timerCount/1000) {
					case 1:
					case 0:
						canvas.drawBitmap(bitmapDig1, digX, digY, paint);
						break;
					case 2:
						canvas.drawBitmap(bitmapDig2, digX, digY, paint);
						break;
					case 3:
						canvas.drawBitmap(bitmapDig3, digX, digY, paint);
						break;
					case 4:
						canvas.drawBitmap(bitmapDig4, digX, digY, paint);
						break;
					case 5:
						canvas.drawBitmap(bitmapDig5, digX, digY, paint);
						break;
					case 6:
						canvas.drawBitmap(bitmapDig6, digX, digY, paint);
						break;
					case 7:
						canvas.drawBitmap(bitmapDig7, digX, digY, paint);
						break;
					case 8:
						canvas.drawBitmap(bitmapDig8, digX, digY, paint);
						break;
					case 9:
						canvas.drawBitmap(bitmapDig9, digX, digY, paint);
						break;
					case 10:
						canvas.drawBitmap(bitmapDig10, digX, digY, paint);
						break;
					}
				}
				paint.setAlpha(BUTTON_ALPHA);
				// Shows the current type's icon on the type button. The default case covers type 0
				// and any unhandled value, such as 10.
				switch(type) {
				case 1:
					canvas.drawBitmap(bitmapMirrorRight, typeX, typeY, paint);
					break;
				case 2:
					canvas.drawBitmap(bitmapMirrorUp, typeX, typeY, paint);
   					break;
				case 3:
					canvas.drawBitmap(bitmapMirrorDown, typeX, typeY, paint);
   					break;
				case 4:
					canvas.drawBitmap(bitmapHConcave, typeX, typeY, paint);
   					break;
				case 5:
					canvas.drawBitmap(bitmapHConvex, typeX, typeY, paint);
   					break;
				case 6:
					canvas.drawBitmap(bitmapVConcave, typeX, typeY, paint);
   					break;
				case 7:
					canvas.drawBitmap(bitmapVConvex, typeX, typeY, paint);
   					break;
				case 8:
					canvas.drawBitmap(bitmapHCenterMirror, typeX, typeY, paint);
   					break;
				case 9:
					canvas.drawBitmap(bitmapVCenterMirror, typeX, typeY, paint);
   					break;
				case 11:
					canvas.drawBitmap(bitmapMosaic, typeX, typeY, paint);
   					break;
				case 12:
					canvas.drawBitmap(bitmapPainting, typeX, typeY, paint);
   					break;
				case 13:
					canvas.drawBitmap(bitmapNormal, typeX, typeY, paint);
   					break;
				case 14:
					canvas.drawBitmap(bitmapBW, typeX, typeY, paint);
   					break;
				case 15:
					canvas.drawBitmap(bitmapColor, typeX, typeY, paint);
   					break;
				case 16:
					canvas.drawBitmap(bitmapWiden, typeX, typeY, paint);
   					break;
				case 17:
					canvas.drawBitmap(bitmapHeighten, typeX, typeY, paint);
   					break;
				case 18:
					canvas.drawBitmap(bitmapHShuffle, typeX, typeY, paint);
   					break;
				case 19:
					canvas.drawBitmap(bitmapVShuffle, typeX, typeY, paint);
   					break;
				default:
					canvas.drawBitmap(bitmapMirrorLeft, typeX, typeY, paint);
					break;
				}
				// The edit-file spot shows a return-to-camera icon while a picked image is in use.
				if(bEditFile) {
					canvas.drawBitmap(bitmapOpenCamera, editFileX, editFileY, paint);
				} else {
					canvas.drawBitmap(bitmapEditFile, editFileX, editFileY, paint);
				}
				
				canvas.drawBitmap(bitmapShot, shotX, shotY, paint);
				canvas.drawBitmap(bitmapOpenFile, openFileX, openFileY, paint);
				canvas.drawBitmap(bitmapSetting, settingX, settingY, paint);
				
				// The hint icon appears only for types adjusted by tapping the screen.
				if(bShowTouch) {
					canvas.drawBitmap(bitmapTouch, touchX, touchY, paint);
				}
			}
		}
	}
	
	/**
	 * SurfaceView that owns the camera: it opens the camera when the surface is created, chooses
	 * sizes and starts the preview when the surface changes, and releases the camera when the
	 * surface is destroyed.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback {
		/**
		 * This field initializer runs after the SurfaceView constructor, so getHolder is valid
		 * here.
		 */
		SurfaceHolder mHolder = getHolder();
		
		Preview(Context context) {
			super(context);
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		public void surfaceCreated(SurfaceHolder holder) {
			// Opens a camera only when none is held. Any failure shows a toast and finishes the
			// activity.
			if(camera==null) {
       			if(bFrontCamera) {
           			try {
       					// Opens the camera that faces front, whatever its id.
       					int id = Camera.CameraInfo.CAMERA_FACING_FRONT;
       					Camera.CameraInfo info = new Camera.CameraInfo();
       					// Scanning downward means the lowest-numbered front camera wins. When none
       					// is found, id keeps the value of CAMERA_FACING_FRONT.
       					for(int i=Camera.getNumberOfCameras()-1; i>=0; i--) {
       						Camera.getCameraInfo(i, info);
       						if(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) id = i;
       					}
       					camera = Camera.open(id);
       				} catch (Exception e) {
       					camera = null;
       					Toast.makeText(getApplicationContext(),
       				    		getString(R.string.open_camera_fail),
       				    		Toast.LENGTH_SHORT).show();
       					finish();
       				}
           		} else {
       				try {
       					// Camera.open with no id opens the first back-facing camera.
       					camera = Camera.open();
       				} catch (Exception e) {
       					camera = null;
       					Toast.makeText(getApplicationContext(),
       				    		getString(R.string.open_camera_fail),
       				    		Toast.LENGTH_SHORT).show();
       					finish();
       				}
       			}
       			if(camera!=null && holder!=null) {
       				try {
       					// Routes every frame to previewCallback, which does all the effect
       					// processing.
       					camera.setPreviewDisplay(holder);
       					camera.setPreviewCallback(previewCallback);
   					} catch (IOException e) {
   						camera.release();
   						camera = null;
   						Toast.makeText(getApplicationContext(),
   					    		getString(R.string.error_camera),
   					    		Toast.LENGTH_SHORT).show();
   						finish();
   					}
               	}
			}
		}
	
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clears the callback before release so no frame reaches a released camera.
			if(camera!=null) {
				camera.setPreviewCallback(null);
				camera.release();
				camera = null;
			}
		}
	
		/**
		 * Picks a picture size and a preview size, applies them, then starts the preview. A failed
		 * start finishes the activity.
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			List<Size> pictureSizes;
			List<Size> previewSizes;
			int maxNum, maxIndex[];
			int maxValue[], width, height, k, index;
			float diffRatio, minDiffRatio, screenRatio;
			// The target aspect is usable height over width. It is compared with each size's
			// height over width.
			screenRatio = (float)screenHeight/screenWidth;	//find best size
			if(camera!=null) {
				cameraParameters = camera.getParameters();
				
				// Ranks picture sizes from list index 1 onward by width + height, keeping the top
				// size / 2 of those within MAX_PIC_SIZE in descending order. Among ranks 1 and
				// below it picks the size whose aspect is closest to the screen, falling back to
				// list index 0. For a list of 6 sizes, 3 slots are kept and only ranks 1 and 2 are
				// compared.
				pictureSizes = cameraParameters.getSupportedPictureSizes();
				if(pictureSizes!=null) {
					maxNum = pictureSizes.size()/2;
					maxValue = new int[maxNum];
					for(int i=0;i<maxNum;i++) maxValue[i]=-1;
					maxIndex = new int[maxNum];
					for(int i=0;i<maxNum;i++) maxIndex[i]=-1;
					for(int i=1;i<pictureSizes.size();i++) {
						for(int j=0;j<maxNum;j++) {
							// Inserts into the descending slots: lower entries shift down one
							// place, the last one falls off, and a tie goes ahead of the earlier
							// entry.
							if((pictureSizes.get(i).width+pictureSizes.get(i).height)>=maxValue[j] &&
									(pictureSizes.get(i).width*pictureSizes.get(i).height)<=MAX_PIC_SIZE) {
								for(k=maxNum-1;k>j;k--) {
									maxValue[k] = maxValue[k-1];
									maxIndex[k] = maxIndex[k-1];
								}
								maxIndex[j] = i;
								maxValue[j] = pictureSizes.get(i).width+pictureSizes.get(i).height;
								break;
							}
						}
					}
					minDiffRatio = 9999;	//infinity
					index = 0;
					for(int i=1;i<maxNum;i++) {	//pictureSize
						if(maxIndex[i]!=-1) {
							diffRatio = Math.abs((float)pictureSizes.get(maxIndex[i]).height/
									pictureSizes.get(maxIndex[i]).width-screenRatio);
							if(minDiffRatio>diffRatio) {
								index = maxIndex[i];
								minDiffRatio = diffRatio;
							}
						}
					}
					// index stays 0 when no ranked size qualifies, which selects the first listed
					// size.
					Size pictureSize = pictureSizes.get(index);
					width = pictureSize.width;
					height = pictureSize.height;
					// highWidth and highHeight record the chosen capture size.
					highWidth = width;
					highHeight = height;
					cameraParameters.setPictureSize(width, height);
				}
				
				// The preview size uses the same ranking and aspect match as the picture size.
				previewSizes = cameraParameters.getSupportedPreviewSizes();
				if(previewSizes!=null) {
					maxNum = previewSizes.size()/2;
					maxValue = new int[maxNum];
					for(int i=0;i<maxNum;i++) maxValue[i]=-1;
					maxIndex = new int[maxNum];
					for(int i=0;i<maxNum;i++) maxIndex[i]=-1;
					for(int i=1;i<previewSizes.size();i++) {
						for(int j=0;j<maxNum;j++) {
							if((previewSizes.get(i).width+previewSizes.get(i).height)>=maxValue[j] &&
									(previewSizes.get(i).width*previewSizes.get(i).height)<=MAX_PIC_SIZE) {
								for(k=maxNum-1;k>j;k--) {
									maxValue[k] = maxValue[k-1];
									maxIndex[k] = maxIndex[k-1];
								}
								maxIndex[j] = i;
								maxValue[j] = previewSizes.get(i).width+previewSizes.get(i).height;
								break;
							}
						}
					}
					minDiffRatio = 9999;	//infinity
					index = 0;
					for(int i=1;i<maxNum;i++) {	//previewSize
						if(maxIndex[i]!=-1) {
							diffRatio = Math.abs((float)previewSizes.get(maxIndex[i]).height/
									previewSizes.get(maxIndex[i]).width-screenRatio);
							if(minDiffRatio>diffRatio) {
								index = maxIndex[i];
								minDiffRatio = diffRatio;
							}
						}
					}
					Size previewSize = previewSizes.get(index);
					width = previewSize.width;
					height = previewSize.height;
					cameraParameters.setPreviewSize(width, height);
				}
				
				// Refreshes the supported effect list for setFilter before applying both sizes.
				supportColorEffects = cameraParameters.getSupportedColorEffects();
				camera.setParameters(cameraParameters);
			    try {
					camera.startPreview();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
				    		getString(R.string.error_camera),
				    		Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}
	
	//process preview
	private PreviewCallback previewCallback = new PreviewCallback() {
		// Converts each preview frame into bitmap_take and applies the effect, except while a
		// picked image or the shot view holds the source. It reads cameraParameters, so
		// surfaceChanged must have set them first.
		public void onPreviewFrame(byte[] data, Camera camera) {
			int format=cameraParameters.getPreviewFormat();
			if(!bEditFile && !bShot) {
				//get transfer data
				if(bitmap_take!=null) {
					// The previous frame's bitmap is recycled before the next is decoded, so only
					// one frame stays in memory.
					bitmap_take.recycle();
					bitmap_take = null;
				}
				// YUV formats are packed to JPEG at quality 80 through YuvImage and decoded back
				// into an RGB_565 bitmap. Other formats are decoded directly.
				if(format==ImageFormat.NV21 || format==ImageFormat.YUY2 || format==ImageFormat.NV16) {
					int w,h;
					w=cameraParameters.getPreviewSize().width;
					h=cameraParameters.getPreviewSize().height;
					YuvImage yuv_image = new YuvImage(data, format, w, h, null);
					Rect rect = new Rect(0, 0, w, h);
					ByteArrayOutputStream output_stream=new ByteArrayOutputStream();
					yuv_image.compressToJpeg(rect, 80, output_stream);
				    Options opt = new Options(); 
				    opt.inPreferredConfig = Bitmap.Config.RGB_565 ;
				    bitmap_take = BitmapFactory.decodeByteArray(output_stream.toByteArray(),
				    		0, output_stream.size(), opt);
				} else {
				    Options opt = new Options(); 
		            opt.inPreferredConfig = Bitmap.Config.RGB_565 ;
					bitmap_take = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				}
				if(bitmap_take!=null) {
					width_take = bitmap_take.getWidth();
					height_take = bitmap_take.getHeight();
					// Front frames are flipped horizontally, matching the capture path in
					// pic_callback.
					if(bFrontCamera) {	//front
				    	Matrix m = new Matrix();
				    	m.preScale(-1, 1);
				    	bitmap_take = Bitmap.createBitmap(bitmap_take, 0, 0, width_take, height_take,
				    			m, false);
				    }
					// setTrans reuses the cached map while frame sizes stay the same, so only the
					// pixel copy runs per frame.
					setTrans();	//create bitmap
					drawView.invalidate();
				}
			}
		}
	};
}
