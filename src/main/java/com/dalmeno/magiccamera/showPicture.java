/*
 * Shows the pictures whose names start with "MagicCamera" in a folder on external storage, one at
 * a time, in a WebView. The user can move with a seek bar or wrapping previous/next buttons,
 * delete the current picture after confirming, or share it through a send chooser. The fileName
 * array and the fileInd index are shared by every handler. The seek bar's progress is the single
 * place that moves fileInd, through its listener. getPref must run before getData because it sets
 * the folder, and findView must run before getData because getData writes to the seek bar.
 */
package com.dalmeno.magiccamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.Arrays;

public class showPicture extends Activity {
	private static final int VIBRATE_TIME = 50;
	private WebView webView_main;
	private SeekBar seekBar_picture;
	private ImageButton imageButton_previous;
	private ImageButton imageButton_next;
	private ImageButton imageButton_delete;
	private ImageButton imageButton_share;
	private ImageButton imageButton_back;
	private String htmlStr;
	private String [] fileName;
	private int fileNum;
	private AdView adView;
	
	private MediaPlayer mpSound = null;
	private File[] filesData = null;
	
	private Vibrator vibrator;
	private int fileInd = 0;
	private File folder = null;
	
	private static final String PREF = "DALMENO_MAGICCAMERA";
	private static final String PREF_FILEDIR = "MAGICCAMERA_FILEDIR";
	private static final String PREF_RESIND = "MAGICCAMERA_RESIND";
	private static final String PREF_SOUND = "MAGICCAMERA_SOUND";
	private static final String PREF_VIBRATE = "MAGICCAMERA_VIBRATE";
	private boolean bSound;
	private boolean bVibrate;
	
	/**
	 * An empty stored index gives 0, and any other value goes through parseInt, which throws if it
	 * is not a number. Sound and vibration default to "true", and any stored value other than
	 * "true" turns them off. The method ends by setting the folder that getData lists.
	 */
	private void getPref(){
		// read preferences
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		String resIndStr = settings.getString(PREF_RESIND, "");
		if("".equals(resIndStr)){
			fileInd = 0;
		}else{
			fileInd = Integer.parseInt(resIndStr);
		}
		
		
		if(settings.getString(PREF_SOUND, "true").equals("true"))
			bSound = true;
		else
			bSound = false;


		if(settings.getString(PREF_VIBRATE, "true").equals("true"))
			bVibrate = true;
		else
			bVibrate = false;
		
		
		
		createFolder();	// create MagicCamera folder
		
	}
	
	/**
	 * If the external storage root exists, the folder is MagicCamera under it; otherwise it is a
	 * path relative to the process's working directory. The result of mkdirs is not checked.
	 */
	private void createFolder(){
		// create or get folder
		if( Environment.getExternalStorageDirectory().exists() )
			folder =  new File( Environment.getExternalStorageDirectory(),"MagicCamera");
		else
			folder =  new File("MagicCamera");
		
		if(!folder.exists())
			folder.mkdirs();
	}
	
	private void loadPicture(){
		if(fileName!=null && fileName.length>0){
			// HTML String 
			htmlStr = "<html><center>";
			htmlStr += "<img height=\"100%\" ";
			htmlStr += " src=\"file://"+fileName[fileInd] +"\"/>";
			htmlStr += "</html>";
			
			// display picture	
			webView_main.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "");
			webView_main.getSettings().setBuiltInZoomControls(true);
			webView_main.setInitialScale(1);
			webView_main.setBackgroundColor(Color.TRANSPARENT);			
			webView_main.setPadding(0, 0, 0, 0); //set no padding on webview
			webView_main.getSettings().setUseWideViewPort(true);
		}
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. It also
	 * creates the banner ad, adds it to AdLayout and requests it.
	 */
	private void findView(){
		webView_main = findViewById(R.id.webView_main);
		seekBar_picture = findViewById(R.id.seekBar_picture);
		imageButton_previous = findViewById(R.id.imageButton_previous);
		imageButton_next = findViewById(R.id.imageButton_next);
		imageButton_delete = findViewById(R.id.imageButton_deleteFile);
		imageButton_share = findViewById(R.id.imageButton_shareFile);
		imageButton_back = findViewById(R.id.imageButton_back);
		
		// send request
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		LinearLayout layout=findViewById(R.id.AdLayout);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
	}
	
	@Override 
	public void onDestroy() {
		// Frees the last player that playSound created. adView exists only once findView has run
		// in onCreate.
		if(mpSound!=null){
			mpSound.release();
			mpSound = null;
		}
		adView.destroy();
		super.onDestroy();
	}
	
	/**
	 * listFiles returns null when the folder is not a readable directory. The array is sized for
	 * all entries, so only the first fileNum slots are filled. For example, MagicCamera_1.jpg,
	 * MagicCamera_2.jpg and notes.txt give [..._2.jpg, ..._1.jpg, null] with fileNum 2.
	 */
	private void getData(){
		// list the folder's pictures, newest name first
		filesData = folder.listFiles();
		
		fileNum = 0;
		if(filesData!=null){
			fileName = new String[filesData.length];
			Arrays.sort(filesData);
		    for (int ind = (filesData.length-1) ;ind >=0; ind--) {
		    	final File file = filesData[ind];
		    	if(file.isDirectory()==false && file.getName().startsWith("MagicCamera")){
		    		fileName[fileNum] = file.getAbsolutePath();	 
		    		fileNum++;
		    	}	
		    }
		}
		
		if(fileNum==0 || filesData.length==0)
			finish();
		
		// Clamps the index into 0..fileNum-1. A stored index of 5 with 3 files becomes 2, and with
		// no files it becomes -1 and then 0.
		if(fileInd>=fileNum-1)
			fileInd = fileNum -1;
		if(fileInd < 0)
			fileInd=0;
		
		// The listener is not yet attached on the first call from onCreate, so onCreate calls
		// loadPicture itself at the end.
		seekBar_picture.setMax(fileNum-1);
		seekBar_picture.setProgress(fileInd);
	}
	
	
	
	/**
	 * Vibration and sound are switched separately. Any earlier player is stopped and released
	 * first, so clicks never overlap. Code 1 plays click, 2 plays deleteme, 3 plays rotate2, and
	 * anything else plays cameraclick. MediaPlayer.create returns null on failure, hence the check
	 * before start.
	 */
	private void playSound(int resInd){
		if(bVibrate)
			vibrator.vibrate(VIBRATE_TIME);
		
		if(bSound){
			if(mpSound!=null){
				mpSound.stop();
				mpSound.release();
				mpSound = null;
			}
			
			switch(resInd){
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
			
			if(mpSound!=null)
				mpSound.start();
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences are read before super.onCreate, and requestWindowFeature must come before
		// setContentView.
		getPref();
		vibrator =(Vibrator)getApplication().getSystemService
				(Service.VIBRATOR_SERVICE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpicture);
		findView();
		
		getData();
		
		// Buttons only change the progress. This listener updates fileInd and redraws.
		seekBar_picture.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				fileInd = progress;
				loadPicture();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		// previous
		imageButton_previous.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				playSound(1);
				// Adding fileNum-1 before the modulo keeps the result non-negative: progress 0
				// with 4 files gives (0+3)%4 = 3, the last picture.
				seekBar_picture.setProgress((seekBar_picture.getProgress()+ fileNum -1)%fileNum);
			}
			
		});
		// next 
		imageButton_next.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				playSound(1);
				// With 4 files, progress 3 gives 4%4 = 0, wrapping to the first picture.
				seekBar_picture.setProgress((seekBar_picture.getProgress() +1)%fileNum);
			}
			
		});
		// delete
		imageButton_delete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				playSound(1);
				AlertDialog.Builder dialog = new AlertDialog.Builder(showPicture.this);
				dialog.setMessage(getString(R.string.deleteConfirm));
				dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(fileName!=null && fileInd < fileName.length){
							try{
								File file =new File(fileName[fileInd]);
								file.delete();
								// Relisting re-clamps the index, so the following picture takes
								// the deleted one's slot. loadPicture is called directly because
								// the progress may not change. If no pictures remain, getData
								// finishes the activity.
								getData();
								loadPicture();
							}
							catch(Exception e){
								Toast.makeText(getApplicationContext(), getString(R.string.error_file), Toast.LENGTH_SHORT).show();
							}
						}else
							Toast.makeText(getApplicationContext(), getString(R.string.error_file), Toast.LENGTH_SHORT).show();
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), 	
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton){
					}
				});

				dialog.show();
			}
			
		});

		
		// share
		imageButton_share.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				playSound(1);
				// Sends the current file's URI as a JPEG stream and lets the user pick the
				// receiving app.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);		        
				sendIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
				sendIntent.putExtra(Intent.EXTRA_STREAM,
				        Uri.fromFile(new File(fileName[fileInd])));
				sendIntent.setType("image/jpeg");	
				startActivity(Intent.createChooser(sendIntent, getString(R.string.share_choose)));	
			}
			
		});
		
		// back
		imageButton_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Ends this activity, returning to whichever screen started it.
				playSound(1);
				finish();
			}
			
		});
		loadPicture();
	}

	
	

}
