/*
 * Shows a full-screen download screen that drives the shared HttpFileDownLoadMgr singleton through
 * fetching and unzipping data files, then returns to the main activity. onCreate scales the
 * progress views to the screen, checks free external storage, registers an inner Handler as the
 * manager's callback, and then starts either an unzip of a pending file or a fresh download. The
 * manager reports back to that Handler with numbered messages. The Handler rotates background
 * images, records each finished file in SharedPreferences and starts the next download. Once
 * everything is fetched, it saves the version and completion flag and finishes with RESULT_OK.
 * Failures and the back key share one alert dialog helper, and leaving the screen before
 * completion also finishes the main app activity.
 */
package com.belvovo.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvovo.one.common.HttpFileDownLoadMgr;

public class DownLoadActivity extends Activity {
	private static final int DELAY_TIME = 2000;
	
	/**
	 * Created once in onCreate, and only on the landscape path; onPause treats null as the screen
	 * never having started a download.
	 */
	HttpHandlerExtension m_HttpHandlerExtension;
	
	public boolean m_flagFullDownLoad = false;
	public int m_nPlayCount = 0;
	/**
	 * Set when the whole download finishes; while it is false, onPause finishes the main app
	 * activity, and OnSaveLocalData stores it under the download key.
	 */
	public boolean m_flagDownLoadComplete = false;
	public int m_nPercent = 0;
	public int m_nVersion;
	public int m_nRendererType;	
	
	private float m_fWidthRatio = 1.0f;
	/**
	 * Set only when the user presses OK in an exit dialog, so onPause can tell a deliberate exit
	 * from being sent to the background and sets the manager's pause flag only in the latter case.
	 */
	private boolean m_flagBackButtonClicked = false;
	public boolean m_flagPause = false;
	public int m_nImageCount = 0;
	private boolean m_flagDownLoadStart = false;
	/**
	 * Counts progress messages between background image changes; see message 5 in the handler.
	 */
	public int m_nPercentCount = 0;
	/**
	 * True while the back-key confirmation dialog is pending; OnShowNextBackGroundImage skips
	 * image changes while it is set.
	 */
	public boolean m_flagBackButton = false;
	
	private TextView m_DownLoadDisplay;
	private TextView m_DownLoadStatus;
	private TextView m_DownLoadPercent;
	private ImageView m_DownLoadBar;
	/**
	 * Progress bar layout params after scaling; this same object is handed to the download manager
	 * through SetDisplayConfig.
	 */
	private ViewGroup.MarginLayoutParams m_lp;
	public int m_nWidth;
	public int m_nHeight;
		   
	private RelativeLayout m_pLayOut;
	private ImageView m_pImageView;
	private Animation m_pFadeIn; 
	private Animation m_pFadeOut;
	
	/**
	 * Scales margins and sizes of the text views and progress bar from a 1280x720 reference to the
	 * real display. For example, a 1920x1080 screen gives both ratios 1.5, so a 400-pixel-wide bar
	 * becomes 600. Width and height scale separately, so other aspect ratios stretch the views.
	 * Each view's layout params must be MarginLayoutParams or the cast throws.
	 */
	public void OnResizeViewContent(){
		m_DownLoadDisplay = (TextView)findViewById(R.id.text_download);
		m_DownLoadStatus = (TextView)findViewById(R.id.text_downloaddisplay);
		m_DownLoadPercent = (TextView)findViewById(R.id.text_downloadpercent);
		
		m_DownLoadBar = (ImageView)findViewById(R.id.bar_download);
										
		Display display = getWindowManager().getDefaultDisplay();
		int nScreenWidth = display.getWidth();
		int nScreenHeight = display.getHeight();		
		UE3JavaApp.Print("nScreenWidth:"+nScreenWidth +" <=> nScreenHeight:"+nScreenHeight); 		
		float fWidthRatio = ((float)display.getWidth() / 1280);
		float fHeightRatio = ((float)display.getHeight() / 720);		
				
		ViewGroup.MarginLayoutParams lpDisplay = (ViewGroup.MarginLayoutParams)m_DownLoadDisplay.getLayoutParams();		
		lpDisplay.leftMargin = (int)(lpDisplay.leftMargin * fWidthRatio);
		lpDisplay.topMargin = (int)(lpDisplay.topMargin * fHeightRatio);
		lpDisplay.width = (int)(lpDisplay.width * fWidthRatio);
		lpDisplay.height = (int)(lpDisplay.height * fHeightRatio);		
		m_DownLoadDisplay.setLayoutParams(lpDisplay);
		
		ViewGroup.MarginLayoutParams lpStatus = (ViewGroup.MarginLayoutParams)m_DownLoadStatus.getLayoutParams();		
		lpStatus.leftMargin = (int)(lpStatus.leftMargin * fWidthRatio);
		lpStatus.topMargin = (int)(lpStatus.topMargin * fHeightRatio);
		lpStatus.width = (int)(lpStatus.width * fWidthRatio);
		lpStatus.height = (int)(lpStatus.height * fHeightRatio);		
		m_DownLoadStatus.setLayoutParams(lpStatus);
		
		// The scaled bar size is kept in m_nWidth and m_nHeight as well as in m_lp.
		m_lp = (ViewGroup.MarginLayoutParams)m_DownLoadBar.getLayoutParams();
		m_nWidth = (int)(m_lp.width * fWidthRatio);
		m_nHeight = (int)(m_lp.height * fHeightRatio);
		m_lp.width = m_nWidth;
		m_lp.height = m_nHeight;
		m_lp.leftMargin = (int)(m_lp.leftMargin * fWidthRatio);		
		m_lp.bottomMargin = (int)(m_lp.bottomMargin * fHeightRatio);
		m_DownLoadBar.setLayoutParams(m_lp);
		
		ViewGroup.MarginLayoutParams lpPercent = (ViewGroup.MarginLayoutParams)m_DownLoadPercent.getLayoutParams();
		lpPercent.leftMargin = (int)(lpPercent.leftMargin * fWidthRatio);		
		lpPercent.bottomMargin = (int)(lpPercent.bottomMargin * fHeightRatio);
		lpPercent.width = (int)(lpPercent.width * fWidthRatio);		
		lpPercent.height = (int)(lpPercent.height * fHeightRatio);
		m_DownLoadPercent.setLayoutParams(lpPercent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
						
		setContentView(R.layout.downloadlayout);
		
		m_pLayOut = (RelativeLayout)findViewById(R.id.szDownloadLayout);
		m_pImageView = (ImageView)findViewById(R.id.szDownLoadLayoutImage);
		m_pFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein); 
		m_pFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout); 
		
		UE3JavaApp.SetActivityStep(18);
		
		// Keeps the screen on during the download; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		OnLoadLocalData();
		
		Display display = getWindowManager().getDefaultDisplay();
		int nScreenWidth = display.getWidth();
		int nScreenHeight = display.getHeight();
			
		// Only proceed in landscape orientation
		if(nScreenWidth >= nScreenHeight){
			// Resizing must happen before m_lp is given to the manager below, so the manager
			// receives the scaled bar params.
			OnResizeViewContent();
									
			// The handler is built on the UI thread, so the manager's messages are handled there;
			// it is registered as the manager's parent callback before any download or unzip
			// starts.
			if(m_HttpHandlerExtension == null){
				m_HttpHandlerExtension = new HttpHandlerExtension();
				m_HttpHandlerExtension.m_pActivity = this;
				HttpFileDownLoadMgr.getInstance().m_ParentCallBackHandler = m_HttpHandlerExtension;
			}
			
			HttpFileDownLoadMgr.getInstance().SetDisplayConfig(m_DownLoadPercent, m_DownLoadBar, m_lp);
			HttpFileDownLoadMgr.getInstance().m_DownLoadDisplay = m_DownLoadDisplay;
			HttpFileDownLoadMgr.getInstance().m_DownLoadStatus = m_DownLoadStatus;			
			// Required space is the reported download size plus 250 MB of headroom, held as a
			// long.
			long lDownLoadFileSize = HttpFileDownLoadMgr.getInstance().m_nDownLoadFileSize + (250 * 1024 * 1024);
			long lStorageFreeSpaceBytes = GetStorageFreeSpaceBytes();
						
			if(lStorageFreeSpaceBytes < lDownLoadFileSize){
				// Shortfall in whole megabytes plus one: needing 550 MB with 500 MB free gives 50
				// + 1 = 51. The forced-exit dialog closes the screen when OK is pressed.
				int nMegaBytes = (int)((lDownLoadFileSize - lStorageFreeSpaceBytes) / (1024*1024)) + 1;
				String szMessage = "용량이 부족합니다. 다운로드 실패!\n부족한 용량:"+nMegaBytes+"M"; 							
				OnExitMessage(szMessage, true);
			}
			else{
					// A non-empty current file name means a downloaded archive is waiting, so
					// status 2 starts unzipping it; otherwise status 1 starts the download.
					// Message 5 in the handler reads this status.
					String szZipFile = HttpFileDownLoadMgr.getInstance().GetCurrentDownLoadFile();					
					if(szZipFile != ""){						
						HttpFileDownLoadMgr.getInstance().m_nFileStatusType = 2;
						HttpFileDownLoadMgr.getInstance().OnUnZipFileStart(szZipFile);						
					}	
					else{	
						HttpFileDownLoadMgr.getInstance().m_nFileStatusType = 1;
						HttpFileDownLoadMgr.getInstance().StartDownLoad();
					}
				UE3JavaApp.Print("DownLoad onCreate downtype:"+HttpFileDownLoadMgr.getInstance().m_nFileStatusType);
				// Shows the first background image, index 0.
				OnShowNextBackGroundImage();
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();

		if(m_HttpHandlerExtension != null){
			// Stops the manager whenever the screen leaves the foreground, but only if onCreate
			// reached the download path.
			HttpFileDownLoadMgr.getInstance().OnStop();
			if(m_flagBackButtonClicked == false){
				HttpFileDownLoadMgr.getInstance().m_flagPause = true;
			}
			UE3JavaApp.Print("down onPause");
			if(m_flagDownLoadComplete == false){
				// Leaving before completion also finishes the main app activity held by
				// UE3JavaApp.
				UE3JavaApp.UE3JavaAppActivity.finish();
			}
		}		
	}	

	@Override
	protected void onResume()
	{
		super.onResume();
		UE3JavaApp.Print("down onResume:"+HttpFileDownLoadMgr.getInstance().m_flagStop);

		if (m_flagDownLoadComplete){
		}
	}		
			
	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		super.onDestroy();
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bResult = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			m_flagBackButton = true;
			OnExitMessage("종료 하겠습니까?", false);							
		}
		else{
			bResult = super.onKeyUp(keyCode, event);
		}
		return bResult;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public void OnLoadLocalData(){		
		// Missing keys default to false, 0 and -1.
		SharedPreferences pref = getSharedPreferences(UE3JavaApp.szLocalData, MODE_PRIVATE);   		
		m_flagFullDownLoad = pref.getBoolean("download", false);
		m_nVersion = pref.getInt("nVersion", 0);
		m_nRendererType = pref.getInt("RendererType", -1);
	}
	
	/**
	 * Writes the completion flag under the same download key that OnLoadLocalData reads into
	 * m_flagFullDownLoad, plus the version; commit writes synchronously on the calling thread.
	 */
	public void OnSaveLocalData(){
		SharedPreferences pref = getSharedPreferences(UE3JavaApp.szLocalData, MODE_PRIVATE);
		if(pref != null){
			SharedPreferences.Editor edit = pref.edit();	
			edit.putBoolean("download", m_flagDownLoadComplete);
			edit.putInt("nVersion", m_nVersion);
			Logger.LogOut("DownLoadActivity OnSaveLocalData nVersion:"+m_nVersion+" m_flagDownLoadComplete:"+m_flagDownLoadComplete);
			edit.commit();
		}
	}	
	
	public long GetStorageFreeSpaceBytes()
    {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    	stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Cast to long before multiplying so free space above 2 GB does not overflow int
        // arithmetic.
        long bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
        
		UE3JavaApp.Print(" - bytesAvailable: "+bytesAvailable);
		
        return bytesAvailable;
    }	

    /**
     * Both branches post the alert to a Handler on the calling thread's looper, so it shows after
     * the current message finishes. With flagForceExit the dialog cannot be cancelled and offers
     * only OK; otherwise NO closes it and the screen stays. OK in either case marks a deliberate
     * exit, stops the manager and finishes this activity.
     */
    private void OnExitMessage(String szMessage, final boolean flagForceExit){
		final String message = szMessage;
		Handler handler = new Handler(); 		
        if(flagForceExit){
        	final Activity activity = this;
	        handler.post(new Runnable() { 
	            public void run() {
	            	new AlertDialog.Builder(activity)
	                .setTitle("O.N.E")
	                .setMessage(message)
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	m_flagBackButtonClicked = true;
							HttpFileDownLoadMgr.getInstance().OnStop();
							finish();
	                    }
	                }).setCancelable(false).show();
	            }
	        });
        }
        else{
        	final Activity activity = this;
	        handler.post(new Runnable() { 
	            public void run() {
	            	new AlertDialog.Builder(activity)
	                .setTitle("O.N.E")
	                .setMessage(message)
	                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	m_flagBackButtonClicked = true;
							HttpFileDownLoadMgr.getInstance().OnStop();
							finish();
	                    }
	                }).setNegativeButton("NO", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
	                    public void onDismiss(DialogInterface dialog) {
	                    	// Image rotation resumes once the question is answered or dismissed.
	                    	m_flagBackButton = false;
	                    }
	                }).show();
	            }
	        });
        }
	       	        	
    }
	
    /**
     * Stops the manager, hands RESULT_OK with an intent for UE3JavaApp back to the activity that
     * started this one for a result, and finishes.
     */
    private void GoToMainActivity(){
    	HttpFileDownLoadMgr.getInstance().OnStop();    	
    	UE3JavaApp.SetActivityStep(19);
    	Intent intent = new Intent(this, UE3JavaApp.class);
    	setResult(RESULT_OK, intent);
		finish();
    }    
    
    /**
     * Post-increments the counter so images cycle through indices 0 to 13; after 15 earlier calls
     * the index is 15 % 14 = 1. Calls made while the back dialog is open are dropped, not queued.
     */
    public void OnShowNextBackGroundImage(){
    	if(m_flagBackButton == false){
    		int nImageIndex = ((m_nImageCount++) % 14);
    		OnDisplayImageView(nImageIndex);
    	}
    }
    
    /**
     * Detaches the image view and clears the field; a second call does nothing. After removal, the
     * lookup by id in OnDisplayImageView finds nothing, so images stop changing.
     */
    public void OnDeleteImageView(){    	
    	if(m_pImageView != null){
	    	ViewGroup parent = (ViewGroup)m_pImageView.getParent();
	    	if(parent != null){
	    		parent.removeView(m_pImageView);
	    	}
	    	m_pImageView = null;
    	}
    }
    
    private boolean m_flagChangeImage = true;
    public void OnDisplayImageView(int nIndex){
    	if (m_flagChangeImage)
    	{
	        // Builds a resource URI for the drawable named loadingsplash plus the index, so
	        // drawables loadingsplash0 to loadingsplash13 are needed for the indices
	        // OnShowNextBackGroundImage produces.
	        String uriPath = "android.resource://"+getPackageName()+"/drawable/loadingsplash"+nIndex;
	        final Uri uri = Uri.parse(uriPath);
	        UE3JavaApp.Print("OnDisplayImageView uriPath:"+uri.toString());
	        
	        Handler handler = new Handler(); 
	        final DownLoadActivity activity = this; 
	        // The image is set in a posted Runnable that looks the view up again and skips it when
	        // absent.
	        handler.post(new Runnable() { 
	            public void run() {
	            	ImageView pImageView = (ImageView)activity.findViewById(R.id.szDownLoadLayoutImage);	            	
	            	if(pImageView != null){
	            		pImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            		pImageView.setImageURI(uri);
	            	}
	            }
	        });
        }	        
    }
    
    /**
     * Both fade methods animate the whole layout and need onCreate to have loaded the animations
     * first.
     */
    public void OnFadeIn(){
    	m_pLayOut.startAnimation(m_pFadeIn);
    }
    
    public void OnFadeOut(){
    	m_pLayOut.startAnimation(m_pFadeOut);
    }
    
    /**
     * Receives the download manager's status codes on the UI thread. m_pActivity must be set
     * before the first message arrives; onCreate does this right after construction.
     */
    private final class HttpHandlerExtension extends Handler{
    	public DownLoadActivity m_pActivity;
    	
    	@Override
        public void handleMessage(Message msg){
    		
    		switch (msg.what){

    		// 0: advance the background image.
    		case 0:
    			m_pActivity.OnShowNextBackGroundImage();
    			break;    		
    		// 1: save current flags and show the forced-exit failure dialog; OK closes this
    		// screen.
    		case 1:
				m_pActivity.OnSaveLocalData();
				m_pActivity.OnExitMessage("파일 다운로드 실패!\n네트워크 상태를 확인해주세요\n다음 실행시 자동 이어받기가 실행됩니다.", true);
    			break;
    		case 3: //down complete
    			// Only file type 1 counts as finished here; other types are ignored.
    			if(HttpFileDownLoadMgr.getInstance().m_nDownLoadFileType == 1){
			    	m_pActivity.m_flagDownLoadComplete = true;
	            	m_pActivity.GoToMainActivity();
                }
    			break;
    		// 2, 11 and 12 save the flags and finish the main app activity.
    		case 2: //exit
    			m_pActivity.OnSaveLocalData();				
    			UE3JavaApp.UE3JavaAppActivity.finish();
    			break;    	        		
    		// 5: progress tick, counted only while downloading rather than unzipping and when the
    		// file type is not 1. The counter reaches 34 before the first image change and drops
    		// to 1, so later changes come every 33 ticks.
    		case 5:    			
    			if((HttpFileDownLoadMgr.getInstance().m_nFileStatusType != 2) && (HttpFileDownLoadMgr.getInstance().m_nDownLoadFileType != 1)){
	    			m_nPercentCount++;
	    			if(m_nPercentCount > 33){
	    				m_pActivity.OnShowNextBackGroundImage();
	    		
	    				m_nPercentCount -= 33;
	    			}    	
	    		}
    			break;
    		// 10: one file is finished. It is appended to the completed-file list and the tick
    		// counter is reset. If more files remain, the next download starts with status 1;
    		// otherwise the manager's version is stored, completion is saved and the main activity
    		// is resumed.
    		case 10:
    			String szZipFile = HttpFileDownLoadMgr.getInstance().GetCurrentDownLoadFile();
    			OnSaveLoadDownloadCompleteFile(szZipFile);
    			m_nPercentCount = 0;						
				if(HttpFileDownLoadMgr.getInstance().IsAllDownLoad() == false){
					m_pActivity.OnShowNextBackGroundImage();
					HttpFileDownLoadMgr.getInstance().m_nFileStatusType = 1;
					HttpFileDownLoadMgr.getInstance().StartDownLoad();					
				}
				else{		          	
		          	m_pActivity.m_nVersion = HttpFileDownLoadMgr.getInstance().m_nVersion;
		        	m_pActivity.m_flagDownLoadComplete = true;
		          	m_pActivity.OnSaveLocalData();		          		          			          	
	            	m_pActivity.GoToMainActivity();
				}
    			break;
    		case 11: //exit
    		case 12: //exit
    			m_pActivity.OnSaveLocalData();
				UE3JavaApp.UE3JavaAppActivity.finish();
    			break;
    		default:
    			break;
    		}	        		
    		UE3JavaApp.Print("Down HttpHandlerExtension message:"+msg.what);
    	}
    };

	/**
	 * Returns 0 when no file has been recorded yet.
	 */
	public int OnLoadDownloadCompleteFileCount(){
		int nFileCount = 0;
		SharedPreferences pref = getSharedPreferences(UE3JavaApp.szLocalData, MODE_PRIVATE);
		if(pref != null){
			nFileCount = pref.getInt("nDownLoadCompleteFileCount", 0);
		}
		return nFileCount;
	}

	/**
	 * Appends one entry: with a stored count of 2, the file is saved under DownLoadCompleteFile_2
	 * and the count becomes 3, so keys run from 0 to count - 1.
	 */
	public void OnSaveLoadDownloadCompleteFile(String szZipFile){
		int nDownLoadCompleteFileCount = OnLoadDownloadCompleteFileCount();
		SharedPreferences pref = getSharedPreferences(UE3JavaApp.szLocalData, MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		String szName = "DownLoadCompleteFile_" + (nDownLoadCompleteFileCount);
		edit.putInt("nDownLoadCompleteFileCount", ++nDownLoadCompleteFileCount);
		edit.putString(szName, szZipFile);
		edit.commit();

		UE3JavaApp.Print("OnSaveLoadDownloadCompleteFile nDownLoadCompleteFileCount:"+nDownLoadCompleteFileCount+" szName:"+szName+" file:"+szZipFile);
	}
};
