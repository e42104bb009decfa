/*
 * Starts the game on Android as a chain of steps. onCreate builds the shared services and starts a
 * thread that initializes the platform SDK and logs in. That thread posts OnCheckGraphic back to
 * the UI thread; it asks for a renderer once and stores it. OnCheckPatch then compares the CDN
 * patch version with the stored one and may open the download screen. Results from both child
 * activities come back through onActivityResult, which resumes the chain, and OnStartComplete ends
 * it by setting m_flagStartComplete. The keyboard methods and native callbacks carry text and
 * results between the engine and Java.
 */
package com.belvovo.one;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.belvovo.one.common.HttpFileDownLoadMgr;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;
import com.welrador.zinny.NZAuth;
import com.welrador.zinny.NZLocalPlayer;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.NZSdk;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.idp.kakao.KakaoManager;

/**
 * The launcher: creates the engine-facing services, starts the platform SDK and its login, then runs
 * the graphics check (RendererActivity) and the patch download (DownLoadActivity).
 */
public class UE3JavaApp extends Activity
{
	/**
	 * Public static handle to the running activity, assigned at the start of onCreate before any
	 * service is built.
	 */
	public static UE3JavaApp UE3JavaAppActivity = null;

	/**
	 * Request codes for the two child activities; onActivityResult treats every other code as
	 * belonging to the store or the login SDK.
	 */
	static final int REQUEST_RENDERER = 1001;
	static final int REQUEST_DOWNLOAD = 1002;
	// Folder under external storage holding the game content and its DownLoad folder.
	static final String szContentFolder = "UnrealEngine3";
	/**
	 * SharedPreferences file that holds the chosen renderer, the download flag and version, and
	 * the last purchase.
	 */
	static final String szLocalData = "VGameLocalData";

	/**
	 * Static, so it is shared across instances; only SetActivityStep writes it.
	 */
	static int m_nActivityStep = 0;
	boolean m_flagStartComplete = false;
	UE3Login m_pUE3Login = null;
	EditTextEx m_pEditText = null;
	/**
	 * -1 means no renderer has been chosen yet; OnCheckGraphic loads the stored value and
	 * onActivityResult replaces it.
	 */
	int m_nRendererType = -1;

	static
	{
		// Loads the native engine library when the class is first initialized, before any native
		// method below can be called.
		System.loadLibrary("UnrealEngine3");
	}

	/**
	 * These are bound to functions in the native library loaded above; HideKeyBoard uses the
	 * keyboard one to hand typed text to the engine.
	 */
	public native void NativeCallback_PurchaseComplete(boolean bSuccess, String szProductCode, String szReceipt);
	public native void NativeCallback_ProcessProductList(int nCount, String[] szIDs, String[] szNames, String[] szDescriptions, String[] szPrices);
	public static native void NativeCallback_ProcessHttpResponse(int nStatusCode, String[] szHeaderNames, String[] szHeaderValues, byte[] Content, int nRequestNumber);
	public native void NativeCallback_SendMessageResult(int nResultCode, int nRequestNumber);
	public native void NativeCallback_KeyBoardText(String szText, boolean bBackKey);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UE3JavaAppActivity = this;

		ApplicationInformation.Init(this, szContentFolder);
		// The HTTP handler, login and store must exist before the startup thread runs, because
		// OnStartZinny calls into m_pUE3Login and onDestroy tears all three down.
		UE3JavaHttpRequestHandler.Instance = new UE3JavaHttpRequestHandler(this);

		m_pUE3Login = new UE3Login();
		m_pUE3Login.OnInit();
		m_pUE3Login.SetUp(this, this);

		UE3JavaStore.StoreSupport = new UE3JavaGoogleStore();
		UE3JavaStore.StoreSupport.Init(this);

		m_pEditText = new EditTextEx(this);
		m_pEditText.SetUE3JavaApp(this);
		// The input field starts hidden; ShowKeyBoard shows it and HideKeyBoard hides it again.
		m_pEditText.setVisibility(View.GONE);
		addContentView(m_pEditText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		new Thread(new Runnable()
		{
			public void run()
			{
				OnStartZinny();
			}
		}).start();
	}

	// Off the UI thread: the SDK start and login wait for answers delivered on the UI thread.
	void OnStartZinny()
	{
		NZResult<Void> pInitResult = NZSdk.initialize(this);
		Print("NZSdk.initialize: " + pInitResult);
		// A failed start or login just returns, so OnCheckGraphic never runs and startup stays
		// incomplete.
		if (!pInitResult.isSuccess())
			return;

		NZResult<NZLocalPlayer> pLoginResult = NZAuth.login(this);
		Print("NZAuth.login: " + pLoginResult);
		if (!pLoginResult.isSuccess())
			return;

		// The player id and both access tokens are stored in UE3Login's static fields first, so
		// m_flagZinnyLogin is raised only after they are filled in.
		m_pUE3Login.GetCurrentInfodesk();
		UE3Login.m_szNZPlayerID = NZLocalPlayer.getCurrentPlayer().getPlayerId();
		UE3Login.m_szZinnyAccessToken = CoreManager.getInstance().getAccessToken();
		UE3Login.m_szKakaopAccessToken = Session.getCurrentSession().getAccessToken();
		NZResult<UserProfile> pProfileResult = KakaoManager.requestMe();
		// A failed profile request is only skipped; login still counts as done.
		if (pProfileResult.isSuccess())
			m_pUE3Login.SetMyProfile(pProfileResult.getContent());
		UE3Login.m_flagZinnyLogin = true;
		Print("Logged in player: " + UE3Login.m_szNZPlayerID);

		// Returns to the UI thread because OnCheckGraphic may start an activity.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				OnCheckGraphic();
			}
		});
	}

	void OnCheckGraphic()
	{
		m_nRendererType = getSharedPreferences(szLocalData, MODE_PRIVATE).getInt("RendererType", -1);
		// On first launch there is no stored type, so RendererActivity picks one and
		// onActivityResult continues; on later launches the patch check runs directly.
		if (m_nRendererType == -1)
			startActivityForResult(new Intent(this, RendererActivity.class), REQUEST_RENDERER);
		else
			OnCheckPatch();
	}

	// PatchList.txt on the CDN is one line: <version>,<file>,<file>...
	void OnCheckPatch()
	{
		String szContentPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + szContentFolder;
		String szCdnAddr = m_pUE3Login.m_szDownLoadAddress;
		HttpFileDownLoadMgr pDownLoadMgr = HttpFileDownLoadMgr.getInstance();
		// The download manager gets the content folder and the CDN address from the login data
		// before the list is fetched.
		pDownLoadMgr.SetUp(this, szCdnAddr, szContentPath, !BuildConfig.DEBUG, szContentPath);
		pDownLoadMgr.OnResume();

		// Example: "7,a,b" gives patch version 7 and two files. An empty answer splits into one
		// empty element, which fails to parse below and ends the check.
		String[] szPatchList = HttpFileDownLoadMgr.GetHtmlContent(szCdnAddr + "/PatchList.txt").split(",");
		SharedPreferences pref = getSharedPreferences(szLocalData, MODE_PRIVATE);
		boolean flagDownLoad = pref.getBoolean("download", false);
		int nVersion = pref.getInt("nVersion", 0);
		int nPatchVersion;
		try
		{
			// The CDN's failure answers ("-1", "-2") are no version either.
			nPatchVersion = Integer.parseUnsignedInt(szPatchList[0].trim());
		}
		catch (NumberFormatException e)
		{
			Print("PatchList unreadable: " + szPatchList[0]);
			return;
		}

		// Files are checked when nothing has been downloaded yet or when the CDN version is newer.
		// Example: with the flag set, stored 6 and CDN 7 gives mode 2; a clear flag gives mode 1
		// whatever the versions. With the flag set and equal versions, startup completes at once.
		if (!flagDownLoad || nPatchVersion > nVersion)
		{
			pDownLoadMgr.ConfigSetup(flagDownLoad ? 2 : 1, nVersion, nPatchVersion, m_nRendererType);
			// Every entry after the version is a file name, added with surrounding spaces trimmed.
			for (int i = 1; i < szPatchList.length; i++)
				pDownLoadMgr.OnAddPatchFile(szPatchList[i].trim());
			pDownLoadMgr.OnCheckUpdateFile();
			// The download screen opens only if some file is still missing or a current download
			// file is set; otherwise startup completes here.
			if (!pDownLoadMgr.IsAllDownLoad() || pDownLoadMgr.GetCurrentDownLoadFile().length() > 0)
			{
				startActivityForResult(new Intent(this, DownLoadActivity.class), REQUEST_DOWNLOAD);
				return;
			}
		}
		OnStartComplete();
	}

	void OnStartComplete()
	{
		m_flagStartComplete = true;
		Print("Start complete");
	}

	@Override
	protected void onActivityResult(int nRequestCode, int nResultCode, Intent data)
	{
		super.onActivityResult(nRequestCode, nResultCode, data);
		if (nRequestCode == REQUEST_RENDERER && nResultCode == RESULT_OK)
		{
			// If the child left no renderer extra, type 3 is used. commit writes it synchronously,
			// so the next launch skips the renderer screen.
			m_nRendererType = data.getIntExtra("nRendererType", 3);
			getSharedPreferences(szLocalData, MODE_PRIVATE).edit().putInt("RendererType", m_nRendererType).commit();
			Print("RendererType: " + m_nRendererType + " (" + data.getStringExtra("szRendererName") + ")");
			OnCheckPatch();
		}
		else if (nRequestCode == REQUEST_DOWNLOAD && nResultCode == RESULT_OK)
		{
			OnStartComplete();
		}
		else if (nRequestCode != REQUEST_RENDERER && nRequestCode != REQUEST_DOWNLOAD)
		{
			// Other codes go first to the store and then, while no player is logged in, to the
			// login SDK; its callback only logs the result.
			UE3JavaStore.StoreSupport.OnAppActivityResult(nRequestCode, nResultCode, data);
			if (!NZAuth.isAuthorized())
			{
				NZAuth.onActivityResult(this, nRequestCode, nResultCode, data, new NZResultCallback<NZLocalPlayer>()
				{
					public void onResult(NZResult<NZLocalPlayer> result)
					{
						Print("NZAuth.onActivityResult: " + result);
					}
				});
			}
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Adds one to the stored low-memory warning count each time this is called.
		ApplicationInformation.SharedPreferences.edit().putLong("AndroidPhoneHome::NumMemoryWarnings", ApplicationInformation.GetNumMemoryWarnings() + 1).commit();
	}

	@Override
	protected void onDestroy()
	{
		// Shared services are released before super.onDestroy.
		UE3JavaStore.StoreSupport.onDestroy();
		UE3JavaHttpRequestHandler.Instance.OnDestroy();
		m_pUE3Login.OnDestroy();
		super.onDestroy();
	}

	public static void Print(String szText)
	{
		Logger.LogOut(szText);
	}

	public static void SetActivityStep(int nStep)
	{
		m_nActivityStep = nStep;
		Print("ActivityStep: " + nStep);
	}

	public void ShowKeyBoard()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Cleared before showing, so HideKeyBoard reports only what was typed this time.
				m_pEditText.setText("");
				m_pEditText.setVisibility(View.VISIBLE);
				m_pEditText.requestFocus();
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(m_pEditText, 0);
			}
		});
	}

	public void HideKeyBoard(final boolean flagBack)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Print("HideKeyBoard back:" + flagBack);
				// The text is read and sent to the engine before the field is hidden; flagBack is
				// passed through as the back-key flag.
				NativeCallback_KeyBoardText(m_pEditText.getText().toString(), flagBack);
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(m_pEditText.getWindowToken(), 0);
				m_pEditText.setVisibility(View.GONE);
			}
		});
	}

	public void OnSavePurchaceData(String szProductCode, String szPayload)
	{
		// Both values go into one edit and are committed together.
		getSharedPreferences(szLocalData, MODE_PRIVATE).edit().putString("PurchaseCode", szProductCode).putString("PurchaseReceipt", szPayload).commit();
	}
}
