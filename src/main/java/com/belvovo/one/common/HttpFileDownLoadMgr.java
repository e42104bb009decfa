/*
 * Downloads patch archives over HTTP into a local download folder, then hands each finished file
 * to an unzip thread and reports progress to the caller through Android messages. A single shared
 * instance is set up with ConfigSetup and SetUp. File names are then queued with OnAddPatchFile,
 * and OnCheckUpdateFile probes server sizes to decide which ones need downloading. StartDownLoad
 * then fetches one file per call. The internal HandlerExtension receives results from
 * DownLoadThread and UnZipThread, starts unzipping after each download, updates the progress bar
 * and forwards message codes to m_ParentCallBackHandler. The caller must set
 * m_ParentCallBackHandler before downloading.
 */
package com.belvovo.one.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovo.one.UE3JavaApp;

import java.io.File;
import java.util.ArrayList;

public class HttpFileDownLoadMgr 
{
	// DownLoadFileType
	public int				m_nDownLoadFileType  			= 0;
	
	/**
	 * m_nCurVersion and m_nVersion are only stored by ConfigSetup; nothing in this class reads
	 * them back.
	 */
	public int				m_nCurVersion        = 0;
	public int				m_nVersion        	 = 0;
	private String			m_szPackageVersion   = null;
	
	// 다운로드 할 파일 리스트
	private String          m_szHttpUrl        	= null;
	/**
	 * The server base URL; OnAddPatchFile appends "/" and the file name to build each download
	 * URL.
	 */
	private String          m_szPatchFileUrl  	= null;
	private String          m_szLocalPath       = null;
	private String          m_szObbDirPath      = null;
	private String          m_szObbLocalFileName = null;
	private String          m_szPackageName      = null;
	private String          m_szDownLoadPath     = null;
	private String			m_szDownLoadBasePath = null;
	
	/**
	 * m_listFile and m_listUrlPath are parallel lists: index i in one matches index i in the
	 * other.
	 */
	private ArrayList<String>	m_listFile			= null;
	private ArrayList<String>	m_listUrlPath		= null;
	
	public String			m_szCurrentDownLoadFile = "";
	
	// 실제 서버에서 다운로드 받을 리스트
	private ArrayList<String>	m_listDownLoadFile			= null;
	/**
	 * These three hold only the files that OnCheckUpdateFile found missing or changed, in the same
	 * order, with StartDownLoad walking them through m_nDownLoadIndex.
	 */
	private ArrayList<String>	m_listDownLoadUrlPath		= null;
	private int[] 				m_listDownLoadFileSize 		= null;
	
	public int m_nRendererType = 0;
	
	// 다운로드 실행 스텝
	public byte				m_bStep 				= 0;
	
	public int              m_nDownLoadIndex    	= 0;
	/**
	 * Static, so these totals are shared through the class rather than the instance;
	 * OnCheckUpdateFile sums the bytes still to fetch into m_nDownLoadFileSize.
	 */
	public static int       m_nDownLoadFileSize 	= 0;
	public static int       m_nCurDownLoadFileSize 	= 0;
	
	public int 				m_nFileStatusType 		= 1;				// 1인 경우 다운로드만 한 것이고, 2인 경우에는 다운로드 후 해제 까지 한 경우 
	public int 				m_nPercent          	= 0;
	
	public boolean			m_flagStop           	= false;
	public boolean			m_flagPause 			= false;
	public boolean			m_flagShipping       	= false;				// 실서버 버전  RELEASE 버전인 경우
	
	public Handler			m_ParentCallBackHandler = null;
	
	public TextView			m_DownLoadDisplay = null;
	public TextView			m_DownLoadStatus = null;
	
	TextView				m_DownLoadPercent       = null;
	ImageView				m_DownLoadBar           = null;
	
	ProgressDialog			m_DownLoadProgress      = null;
	ProgressDialog			m_UnzipProgress		    = null;
	
	ViewGroup.MarginLayoutParams	m_lp				= null;
	public int				m_nWidth				= 0;
	
	DownLoadThread			m_DownLoadThread        = null;
	UnZipThread				m_UnZipThread           = null;
	
	Handler 				m_Handler 				= null;
	
	private HttpFileDownLoadMgr()
	{
		
	}
	
	private static HttpFileDownLoadMgr instance = null;
	/**
	 * Lazily creates the one shared manager on first call, locking on the class so two threads
	 * cannot both construct it.
	 */
	public static HttpFileDownLoadMgr getInstance() 
	{
		if (instance == null) {
			
			synchronized(HttpFileDownLoadMgr.class) {

				if (instance == null) 
				{
					instance = new HttpFileDownLoadMgr();
				}
			}
		}

		return instance;
	}
	
	public static boolean	HaveCoreCreativeFolder(String szLocalPath)
	{
		return new File(szLocalPath).exists();
	}
	
	/**
	 * Only stores these values; call it together with SetUp before checking or downloading files.
	 */
	public	void		ConfigSetup(int nDownLoadFileType, int nCurVersion, int nVersion, int nRendererType)
	{
		m_nDownLoadFileType = nDownLoadFileType;
		m_nCurVersion       = nCurVersion;
		m_nVersion          = nVersion;
		m_nRendererType		= nRendererType;
		
	}
	
	public	void		SetUp(Activity pActivity, String szHttpUrlPath, String szLocalPath, boolean flagShipping, String szDownLoadBasePath)
	{
		Context pApp = pActivity.getApplicationContext();
		
		// 경로 설정
		m_szHttpUrl        = szHttpUrlPath;
		m_szPatchFileUrl   = szHttpUrlPath;
		
		m_szPackageName    = pApp.getPackageName();
		m_szLocalPath      = szLocalPath;
		// For example, a local path "/sdcard/x" and package "a.b" give "/sdcard/x/obb/a.b".
		m_szObbDirPath     = m_szLocalPath    + "/obb/" + m_szPackageName;
		
		m_szDownLoadBasePath	= szDownLoadBasePath;
		
		m_flagShipping		= flagShipping;

		int 	nVersionNumber = 0;
		try
		{
			// If the package lookup throws, the version code falls back to 0 and the version name
			// to "1.0".
			nVersionNumber = pApp.getPackageManager().getPackageInfo(pApp.getPackageName(), 0).versionCode;
			m_szPackageVersion	= pApp.getPackageManager().getPackageInfo(pApp.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			nVersionNumber = 0;
			m_szPackageVersion	= "1.0";
		}

		// A version code of 12 yields "main.12.<package name>.obb" inside the obb folder.
		String szObbFileName = "main."+nVersionNumber+"."+m_szPackageName+".obb";
		m_szObbLocalFileName = m_szObbDirPath + "/" + szObbFileName;

		m_szDownLoadPath    = m_szDownLoadBasePath + "/DownLoad";
		// The download path must be assigned before MakeDirectory, which creates it.
		MakeDirectory();
		
		// The no-argument Handler constructor binds to the calling thread's Looper, so SetUp has
		// to run on a thread that has one, normally the UI thread.
		m_Handler = new HandlerExtension();
		// 스텝 설정
		m_listFile = new ArrayList<String>();
		m_listUrlPath = new ArrayList<String>();
		m_listDownLoadFile = new ArrayList<String>();						// 리소스 다운로드할 파일 리스트
		m_listDownLoadUrlPath = new ArrayList<String>();	               	// 리소스 다운로드할 Url 경로 리스트
		
		// 일단 다운로드 파일 사이즈 리스트를 10개로 초기화
		m_listDownLoadFileSize = new int[10];
		// Room for ten sizes by default; OnCheckUpdateFile replaces the array when more than ten
		// patch files are queued.
		for(int i=0;i<10;i++)
		{
			m_listDownLoadFileSize[i] = 0;
		}
		
		m_bStep = 0;
	
		m_DownLoadProgress = null;
		m_UnzipProgress    = null;
		
		m_DownLoadDisplay = null;
		m_DownLoadStatus = null;
		m_DownLoadPercent  = null;
		m_DownLoadBar      = null;
		
		m_lp = null;
	}
	
	public	void        SetDisplayConfig(TextView pDownLoadPercent, ImageView pDownLoadBar, ViewGroup.MarginLayoutParams pLp)
	{
		m_DownLoadPercent  = pDownLoadPercent;
		m_DownLoadBar      = pDownLoadBar;
		m_lp               = pLp;
		// The bar's full width is remembered here so later percentages scale from it rather than
		// from the already shrunk width.
		m_nWidth			= m_lp.width;
	}
	
	public	void        OnChangeDisplay()
	{
		UE3JavaApp.Print("callback DownLoad " + m_nPercent + "%");
		
		if(m_DownLoadBar == null)
		{
			UE3JavaApp.Print("m_DownLoadBar == null");
		}
		
		if(m_DownLoadPercent == null)
		{
			UE3JavaApp.Print("m_DownLoadPercent == null");
		}
		
		if(m_lp == null)
		{
			UE3JavaApp.Print("m_lp == null");
		}
		
		if(m_DownLoadBar == null || m_lp == null || m_DownLoadPercent == null)
			return;
		
		// Width scales linearly with progress: a full width of 400 at 25% gives 400 * 25 / 100 =
		// 100.
		m_lp.width = m_nWidth * m_nPercent / 100;
		m_DownLoadBar.setLayoutParams(m_lp);

		String szPercent = "" + m_nPercent + "%";
		m_DownLoadPercent.setText(szPercent);
	}

	/**
	 * Clears the file lists, counters and current file so a new check starts from nothing; the size
	 * array and UI references are left as they are.
	 */
	public	void        OnResume()
	{
		m_listFile = new ArrayList<String>();
		m_listUrlPath = new ArrayList<String>();
		m_listDownLoadFile = new ArrayList<String>();
		m_listDownLoadUrlPath = new ArrayList<String>();
		m_bStep = 0;
		
		m_nDownLoadFileSize     = 0;
		m_nCurDownLoadFileSize   = 0;
		
		m_nDownLoadIndex          = 0;
		m_szCurrentDownLoadFile   = "";
	}
	
	/**
	 * File.mkdir creates only one level, so parents are created before children; reordering these
	 * blocks would make the nested folders fail.
	 */
	public	void		MakeDirectory()
	{
		File pFile = new File(m_szLocalPath);
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
		
		pFile = new File(m_szDownLoadBasePath);
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
		
		pFile = new File(m_szDownLoadPath);
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
		
		pFile = new File(m_szLocalPath + "/VGame");
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
		
		pFile = new File(m_szLocalPath + "/VGame/CookedAndroid");
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
		
		pFile = new File(m_szLocalPath + "/Engine");
		if(!pFile.exists())
		{
			pFile.mkdir();
		}

		pFile = new File(m_szLocalPath + "/Engine/Shaders");
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
		
		pFile = new File(m_szLocalPath + "/Engine/Shaders/Mobile");
		if(!pFile.exists())
		{
			pFile.mkdir();
		}
	}
	
	public	byte	GetStep()
	{
		return m_bStep;
	}
	
	/**
	 * Returns 0 for text that does not parse, such as "12a", instead of throwing.
	 */
	int	GetParseInt(String szValue)
	{
		int nValue = 0;
		if(szValue == "")	nValue = 0;
		else
		{
			try
			{
				nValue = Integer.parseInt(szValue);
			}
			catch(Exception e)
			{
				nValue = 0;
			}
			
		}
		
		return nValue;
	}
	
	
	// 패치 파일을 리스트에 추가한다
	public	void		OnAddPatchFile (String szFile)
	{
		m_listFile.add(szFile);
		
		String szUrlFilePath = m_szPatchFileUrl + "/" + szFile;
		m_listUrlPath.add(szUrlFilePath);
		
		UE3JavaApp.Print("patchfile:"+szFile);
	}
	
	/**
	 * Returns the first queued patch file name, or an empty string when none are queued.
	 */
	public	String		GetPackageFileName()
	{
		String szPackageFileName = "";
		if(m_listFile.size() > 0)
			szPackageFileName = m_listFile.get(0);
		
		return szPackageFileName;
	}
	
	/**
	 * Runs a type-1 DownLoadThread and blocks the calling thread until it finishes, so this should
	 * not be called on the UI thread.
	 */
	public static String	GetHtmlContent(String szUrlPath)
	{
		DownLoadThread pDownLoadThread               = new DownLoadThread(szUrlPath, "");
		pDownLoadThread.SetType((byte) 1);		// src 내용
		pDownLoadThread.start();

		try
		{
			pDownLoadThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		String szResult = pDownLoadThread.m_szResult;		// 결과 내용, -1일 경우 다운로드 실패
		if(szResult == "-1")
			szResult = "";
		
		UE3JavaApp.Print("szUrl:" + szUrlPath + " HtmlContent: " + szResult);
		
		return szResult;
	}
	
	// 다운로드 파일 사이즈를 가져온다.
	public		int			GetDownLoadFileSize(String szUrlPath)
	{
		// Same blocking pattern as GetHtmlContent but with type 2, returning the thread's
		// m_nResultSize, which is negative on failure.
		DownLoadThread pDownLoadThread               = new DownLoadThread(szUrlPath, "");
		pDownLoadThread.SetType((byte) 2);		// 파일 사이즈
		pDownLoadThread.start();

		try
		{
			pDownLoadThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		int nFileSize = pDownLoadThread.m_nResultSize;		// 결과 사이즈, -1일 경우 다운로드 실패
		UE3JavaApp.Print("szUrl:" + szUrlPath + " nFileSize: " + nFileSize);
		
		return nFileSize;
	}
	
	// 업데이트할 파일이 있는지 체크
	public 	void	OnCheckUpdateFile()
	{
		ArrayList<String> 	listUrlFile = new ArrayList<String>();			// 삭제할 파일 리스트
		ArrayList<String> 	listUrlFileUrl = new ArrayList<String>();		// 삭제할 파일의 URL 경로 리스트
		String 				szFileUrlUserPath = null;						// 리소스 다운로드할 url 경로

		int					nIndex = 0;
		int					nFileIndex = 0;
		int 				nFileSize = 0;
		
		// Only the byte total is cleared here; the download lists keep their contents unless
		// OnResume ran first.
		m_nDownLoadFileSize = 0;
		if(m_listFile.size() > 10)
			m_listDownLoadFileSize = new int[m_listFile.size()];
		
		// 현재 파일이 업데이트할 파일과 동일한 버전인지 아닌지 체크해서 다름 경우 업데이트 파일 리스트에 추가한다.
		for(String szFile : m_listFile)
		{
			// nIndex keeps the URL list aligned with the for-each position because both lists were
			// filled together.
			szFileUrlUserPath	= m_listUrlPath.get(nIndex);
			nFileSize = GetDownLoadFileSize(szFileUrlUserPath);
			if(nFileSize < 0)			// 파일 다운로드가 실패하면 리스트에서 제외한다.
			{
				listUrlFile.add (szFile);
				listUrlFileUrl.add(szFileUrlUserPath);
				nIndex++;
				continue;
			}
			
			
			// 파일 업데이트 체크, 업데이트가 필요한 경우 true
			if(IsUpdateFile(true, szFile, nFileSize))
			{
				m_nDownLoadFileSize += nFileSize;
				m_listDownLoadFile.add(szFile);
				// nFileIndex counts only selected files, so size i belongs to m_listDownLoadFile
				// entry i, not to m_listFile entry i.
				m_listDownLoadFileSize[nFileIndex++] = nFileSize;
				m_listDownLoadUrlPath.add(szFileUrlUserPath);
				
				UE3JavaApp.Print("m_nDownLoadFileSize:" + m_nDownLoadFileSize + " m_listDownLoadFile:" + m_listDownLoadFile.size());
			}
			else
			{
				UE3JavaApp.Print("No IsUpdateFile:"+szFile);
				// When a file needs no download it becomes the current file, so a caller can still
				// unzip an archive that is already present locally.
				m_szCurrentDownLoadFile = szFile;
			}
			nIndex++;
		}
		
		// Failed entries are removed after the loop because removing from m_listFile inside the
		// for-each would throw ConcurrentModificationException.
		for(String szFile : listUrlFile)
		{
			m_listFile.remove(szFile);
		}
		
		for(String szPath : listUrlFileUrl)
		{
			m_listUrlPath.remove(szPath);
		}
	}
	
	// 패치 파일 업데이트 체크
	public	boolean		IsUpdateFile(boolean flagDownLoad, String szDownLoadFile, int nServerFileSize)
	{
		String		szLocalPathFile;// 로컬 패치 파일 경로
		
		// 서버 파일사이즈를 체크하여 로컬에 같은 파일 이름이 있는 경우에 같은 resource 파일인지 체크
		szLocalPathFile = m_szDownLoadPath + "/" + szDownLoadFile;

		UE3JavaApp.Print("szLocalFile:"+szLocalPathFile);

		File file = new File(szLocalPathFile);

		if(!file.exists())	// 로컬에 패치 파일이 없는 경우 업데이트 필요
		{
			return true;
		}
		else				// 로컬에 패치파일이 있는 경우 로컬파일 사이즈와 서버 파일 사이즈를 비교하여 일치 여부 체크
		{
			// 파일 사이즈가 일치하면 업데이트하지 않는다.
			if(flagDownLoad && nServerFileSize == file.length())
			{
				return false;
			}
		}

		return true;
	}
	
	// 화면에 진행 상황을 출력한다.
	public	void		OnDisplayDownLoad(String szDisplay, String szStatus)
	{
		if(m_DownLoadDisplay != null)
			m_DownLoadDisplay.setText(szDisplay);
		if(m_DownLoadStatus != null)
			m_DownLoadStatus.setText(szStatus);
	}
	
	public	boolean	IsAllDownLoad()
	{
		// True once StartDownLoad has taken every selected file, and also when nothing was
		// selected.
		return (m_nDownLoadIndex == m_listDownLoadFile.size());
	}
	
	public	String	GetCurrentDownLoadFile()
	{
		return m_szCurrentDownLoadFile;
	}
	
	// 파일 다운로드 수행
	public	void		StartDownLoad()
	{
		m_flagStop = false;

		UE3JavaApp.Print("StartDownLoad() m_listDownLoadFile:"+m_listDownLoadFile.size() + " m_nDownLoadIndex:"+m_nDownLoadIndex);

		// 다운로드할 파일이 없는 경우								
		if(m_listDownLoadFile.size() <= m_nDownLoadIndex)
		{
			m_bStep   = 3;
			m_ParentCallBackHandler.sendEmptyMessage(3);
			
			if(m_DownLoadProgress != null)
				m_DownLoadProgress.dismiss();
			
			OnDisplayDownLoad("다운로드 완료!", "");
		}
		else									// 다운로드할 파일이 있는 경우 
		{
			String szLocalPathFile;
			// The index is advanced before the status text is built, so the first file shows as
			// "(1/N)".
			int nIndex = m_nDownLoadIndex++;
			
			String szFile = m_listDownLoadFile.get(nIndex);
			m_szCurrentDownLoadFile = szFile;
			
			// 리소스 다운로드할 url 경로
			String szUrl = m_listDownLoadUrlPath.get(nIndex);
			
			// 로컬 패치 파일 경로
			szLocalPathFile = m_szDownLoadPath + "/" + szFile;
			
			UE3JavaApp.Print("StartDownLoad szUrl:"+szUrl + " szLocalPathFile:"+szLocalPathFile);
			
			String szDisplay = "";
			String szStatus = "리소스 다운로드 중입니다.("+m_nDownLoadIndex + "/"+ m_listDownLoadFile.size() +")";
			OnDisplayDownLoad(szDisplay, szStatus);
			
			OnDownLoadFile(szUrl, szLocalPathFile);
		}
	}
	
	public	void		OnDownLoadFile(String szUrlPath, String szLocalPathFile)
	{
		// A new thread per file, given the shared handler so its result messages arrive in
		// HandlerExtension.
		m_DownLoadThread = new DownLoadThread(szUrlPath, szLocalPathFile);
		m_DownLoadThread.m_Progress = m_DownLoadProgress;
		m_DownLoadThread.m_CallBackHandler = m_Handler;
		m_DownLoadThread.SetDisplayConfig(m_DownLoadPercent, m_DownLoadBar, m_lp);
		
		m_DownLoadThread.start();
	}
	
	/**
	 * Extracts one archive from the download folder into the local root, reporting through the
	 * same handler.
	 */
	public	void		OnUnZipFileStart(String szDownLoadFile)
	{
		m_flagStop = false;

		m_UnZipThread = new UnZipThread(m_szLocalPath, m_szDownLoadPath);
		
		String szFile = m_szDownLoadPath + "/"+szDownLoadFile;
		m_UnZipThread.AddZipFile(szFile);
		
		UE3JavaApp.Print("OnUnZipFile m_szLocalPath:"+m_szLocalPath + " m_listFile:"+m_listFile.size());
		
		String szDisplay = "";
		String szStatus = "압축 해제 중입니다.";
		OnDisplayDownLoad(szDisplay, szStatus);
		
		m_UnZipThread.m_Progress = m_UnzipProgress;
		m_UnZipThread.m_CallBackHandler = m_Handler;
		m_UnZipThread.start();
	}
	
	/**
	 * Like OnUnZipFileStart, but queues every file in m_listFile into one UnZipThread.
	 */
	public	void		OnUnZipFile()
	{
		m_flagStop = false;

		m_UnZipThread = new UnZipThread(m_szLocalPath, m_szDownLoadPath);
		
		for (String szFile : m_listFile)
		{
			szFile = m_szDownLoadPath + "/"+szFile;
			m_UnZipThread.AddZipFile(szFile);
		}
		
		UE3JavaApp.Print("OnUnZipFile m_szLocalPath:"+m_szLocalPath + " m_listFile:"+m_listFile.size());
		
		String szDisplay = "";
		String szStatus = "압축 해제 중입니다.";
		OnDisplayDownLoad(szDisplay, szStatus);
	
		m_UnZipThread.m_Progress = m_UnzipProgress;
		m_UnZipThread.m_CallBackHandler = m_Handler;
		m_UnZipThread.start();
	}

	/**
	 * Deletes only the direct children of the download folder, and File.delete does not remove a
	 * non-empty subfolder; any exception is silently ignored.
	 */
	public	void		OnDeleteDownLoadAllFile()
	{
		try
		{
			// 다운로드 폴더 경로
			File file = new File(m_szDownLoadPath);
			if(file.isDirectory())
			{     
				File[] listfile = file.listFiles();   
				UE3JavaApp.Print("child file count:" + listfile.length);
				if(listfile != null &&listfile.length > 0)
				{
					for(int nIndex=0; nIndex<listfile.length; nIndex++)
					{    
						File pChild = listfile[nIndex];
						UE3JavaApp.Print("child file:" + pChild.toString());
						pChild.delete();
					}
				}
			}
		}
		catch(Exception e)
		{
		
		}
	}
	
	public	boolean	IsHaveZipFile()
	{
		return (m_listFile.size() == 0) ? false : true;
	}
	
	/**
	 * Runs on the Looper that SetUp was called on and forwards every listed code to
	 * m_ParentCallBackHandler after its local handling.
	 */
	private final class HandlerExtension extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:		// 다운로드 완료 후 압축 해제 시작
				{
					// Code 0 marks a finished download: the file named by m_szCurrentDownLoadFile
					// is unzipped at once and the status becomes 2.
					String szDownLoadFile = GetCurrentDownLoadFile();
					m_nFileStatusType = 2;		// 다운로드 해제 상태
					getInstance().OnUnZipFileStart(szDownLoadFile);
					
					m_ParentCallBackHandler.sendEmptyMessage(msg.what);
					break;
				}
				
				// Codes 1 and 2 close the download dialog before they are forwarded.
				case 1:
				case 2:
					if(m_DownLoadProgress != null)
						m_DownLoadProgress.dismiss();
					
					m_ParentCallBackHandler.sendEmptyMessage(msg.what);
					break;
					
				case 4:
					m_ParentCallBackHandler.sendEmptyMessage(msg.what);
					break;
					
				// Repaints the bar and the percentage text from m_nPercent before forwarding.
				case 5:	// 퍼센트 display 변경
					OnChangeDisplay();
					m_ParentCallBackHandler.sendEmptyMessage(msg.what);
					break;
					
				// Codes 10, 11 and 12 close the unzip dialog before they are forwarded.
				case 10:
					if(m_UnzipProgress != null)
						m_UnzipProgress.dismiss();
			
					m_ParentCallBackHandler.sendEmptyMessage(msg.what);
					break;
				case 11:
				case 12:
					if(m_UnzipProgress != null)
						m_UnzipProgress.dismiss();
					
					m_ParentCallBackHandler.sendEmptyMessage(msg.what);
					break;
				default:
					break;
			}
		}
	}
	
	void	OnViewDownLoadProgressDialog()
	{
	}
	
	void	OnViewUnzipProgressDialog()
	{
	}
	
	public	void	OnCloseProgressDialog()
	{
	}
	
	/**
	 * Signals any running download or unzip thread to stop; the next StartDownLoad or unzip start
	 * clears m_flagStop again.
	 */
	public	void	OnStop()
	{
		if(m_DownLoadThread != null)
			m_DownLoadThread.OnStop();
		
		if(m_UnZipThread != null)
			m_UnZipThread.OnStop();
		
		m_flagStop =  true;
	}
}
