/*
 * Gathers device, network, memory and package facts and offers file, image, install and restart
 * helpers, all as static members. Init must run first: it stores the activity, its application
 * context and its private preferences in static fields that many methods read, fills the device
 * identity fields and installs CrashCounter. CrashCounter and GetNumCrashes share one preference
 * key, so the count persists across launches. GetMD5HashValue finds classes.dex inside a package
 * archive and passes its bytes to md5Java. SaveFile and ReadFile share one Image folder under a
 * path the caller gives.
 */
package com.belvovo.one;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class ApplicationInformation
{
    /**
     * Set only by Init, so each method that reads it fails with a null pointer if Init has not
     * run.
     */
    static Context ApplicationContext;
    static Activity ApplicationActivity;
    /**
     * The activity's own private preferences from getPreferences. CrashCounter writes them, and
     * the crash and memory warning readers read them.
     */
    public static SharedPreferences SharedPreferences;
    /**
     * Built by GetDevicesUUID from hashes of the device id, SIM serial and Android ID, so the same
     * inputs give the same value on every launch.
     */
    public static String m_szUUID;
    public static String m_szAndroidID;
    /**
     * GetDevicesUUID always resets this to empty and picks the operator name.
     */
    public static String m_szPhoneNumber = "";
    public static String m_szOperatorName = "";
    public static String m_szMacAddress;
    public static String m_szContentPath;
    public static String m_szPushKey;
    public static String m_szDeviceID;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static void Init(Activity InActivity, String szContentPath)
    {
        // Order matters: ApplicationActivity must be set before GetDevicesUUID, which reads its
        // content resolver. Preferences must be set before any crash can be counted.
        ApplicationActivity = InActivity;
        ApplicationContext = InActivity.getApplicationContext();
        SharedPreferences = ApplicationActivity.getPreferences(Context.MODE_PRIVATE);

        m_szContentPath = szContentPath;
        m_szUUID = GetDevicesUUID(ApplicationContext);
        m_szMacAddress = GetMacAddress(ApplicationContext);

        m_szPushKey = "";      

        // The instanceof check stops a repeated Init from wrapping one CrashCounter in another,
        // which would count each crash twice.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashCounter))
            Thread.setDefaultUncaughtExceptionHandler(new CrashCounter());
    }

    // Counts an uncaught exception in the preferences GetNumCrashes reads, then hands it to the
    // handler it replaced.
    static class CrashCounter implements Thread.UncaughtExceptionHandler
    {
        /**
         * Initialized when the object is constructed. Init does that before it replaces the
         * default, so this holds the handler that was in place before.
         */
        final Thread.UncaughtExceptionHandler m_pPrevHandler = Thread.getDefaultUncaughtExceptionHandler();

        public void uncaughtException(Thread pThread, Throwable pException)
        {
            // commit writes synchronously, so the new count is stored before control passes on.
            // For example, a stored 2 becomes 3.
            SharedPreferences.edit().putLong("AndroidPhoneHome::NumCrashes", GetNumCrashes() + 1).commit();
            // Chaining keeps the earlier crash handling. With no earlier handler, the exception
            // goes no further.
            if (m_pPrevHandler != null)
                m_pPrevHandler.uncaughtException(pThread, pException);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static int CheckHeader()
    {
        return 0;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String GetModel()
    {
        return Build.MODEL;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String GetDeviceType()
    {
        return Build.HARDWARE;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String GetOSVersion()
    {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static long GetNumCrashes()
    {
        // Returns 0 until CrashCounter first stores the key.
        return SharedPreferences.getLong("AndroidPhoneHome::NumCrashes", 0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static long GetNumMemoryWarnings()
    {
        // Returns 0 while the key has never been written.
        return SharedPreferences.getLong("AndroidPhoneHome::NumMemoryWarnings", 0);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static String GetAppVersion()
    {
        String AppVersionString = "";
        try
        {
            // Only NameNotFoundException is caught, and in that case the empty string is returned.
            AppVersionString = ApplicationContext.getPackageManager().getPackageInfo(ApplicationContext.getPackageName(), 0 ).versionName.toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.d("ue3", "Getting app version:" + e.toString());
        }

        return AppVersionString;
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
    public static String ScanForDLC()
    {
        return "";
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static void ReinstallAPK(String szApkName)
    {
        // The path is the external storage root, then m_szContentPath, then DownLoad. For example,
        // content path Game and name a.apk give <root>/Game/DownLoad/a.apk.
        String szPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File extFile = new File(szPath + "/" + m_szContentPath + "/DownLoad/" + szApkName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type sends the view intent to the system installer.
        intent.setDataAndType(Uri.fromFile(extFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationActivity.startActivity(intent);
        // The activity finishes after the installer has been started, so the intent is sent from a
        // live activity.
        ApplicationActivity.finish();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
    public static void OnRestartGame(int delay) 
	{
		Intent intent = new Intent(ApplicationActivity.getApplicationContext(), UE3JavaApp.class);
		// Request code 0 with flags 0 means a repeat call with the same intent reuses the existing
		// PendingIntent, so the alarm set below replaces any earlier one for it.
		PendingIntent callingIntent = PendingIntent.getActivity(ApplicationActivity.getApplicationContext(), 0, intent, 0);     
		AlarmManager alarmManager = (AlarmManager)ApplicationActivity.getSystemService(Context.ALARM_SERVICE);		
    	// delay is in milliseconds and is added to wall-clock time. For example, 3000 fires about
    	// three seconds later. RTC does not wake a sleeping device. This only schedules the launch
    	// and does not end the current process.
    	alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + (delay), callingIntent);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean CanUseNetwork()
	{
		// Only the Wi-Fi and mobile types are checked, so any other connection type reports false.
		return IsWifiNetworkConnected()||IsMobileNetworkConnected();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean IsWifiNetworkConnected()
	{	
		boolean bResult = false;
		
		ConnectivityManager connectivityManager = (ConnectivityManager)ApplicationActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null manager and a missing NetworkInfo for the type both give false.
		if(connectivityManager != null)
		{
			NetworkInfo pNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if(pNetworkInfo != null)
			{
				bResult = pNetworkInfo.isConnected();
			}
		}

		return bResult;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean IsMobileNetworkConnected()
	{		
		boolean bResult = false;
	
		ConnectivityManager connectivityManager = (ConnectivityManager)ApplicationActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connectivityManager != null)
		{
			NetworkInfo pNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if(pNetworkInfo != null)
			{
				bResult = pNetworkInfo.isConnected();
			}
		}

		return bResult;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
    public static long GetStorageFreeSpaceBytes() 
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		stat.restat(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Casting to long before multiplying avoids int overflow. For example, 4096-byte blocks
		// times 1,000,000 available blocks is 4,096,000,000, which is past the int maximum of
		// 2,147,483,647.
		return (long)stat.getBlockSize() * stat.getAvailableBlocks();
    }
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static long GetFreeMemory()
    {		
		//Free
		ActivityManager activityManager = (ActivityManager)ApplicationActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo( memoryInfo );
	
		// Integer division by 1048576, which is 1024 times 1024, turns bytes into whole MiB and
		// drops the remainder. For example, 1,610,612,736 bytes gives 1536.
		return memoryInfo.availMem / 1048576L;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static long GetTotalMemory()
    {		
		//Total
		long lTotalMemory = 256;
		// 256 is returned when the file is absent or its MemTotal line does not split into exactly
		// three tokens.
		File MemInfoFile = new File("proc/meminfo");
		if(MemInfoFile.exists())
		{
			String MemInfoString = ReadMemFileToString(MemInfoFile);
			String delims = "[ ]+";
			String[] tokens = MemInfoString.split(delims);
			
			// A line such as "MemTotal:   2048000 kB" splits on runs of spaces into three tokens.
			// The middle one is in kB, and dividing it by 1024 gives 2000.
			if(tokens.length == 3)
			{
				lTotalMemory =  Integer.parseInt(tokens[1]) / 1024;
			}
		}

		return lTotalMemory;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	//Read Device Mem String
	public static String ReadMemFileToString(File aFile)
	{
		StringBuilder contents = new StringBuilder();
	 
		try
		{
			BufferedReader input =  new BufferedReader(new FileReader(aFile));
			
			try
			{
				String line = null;
				// Keeps only the first line that contains MemTotal. The result is an empty string
				// if no line matches or reading fails. The close sits in finally, so the reader is
				// released even when readLine throws.
				while (( line = input.readLine()) != null)
				{
					if(line.indexOf("MemTotal") != -1)
					{
		  				contents.append(line);
						break;
					}
				}
		    }
			finally
			{	
				input.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		
		return contents.toString();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	public static String GetDevicesUUID(Context context)
	{	
		
    	final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    	// Concatenating with "" turns a null result into the text "null", so the hashCode calls
    	// below never see null.
    	final String tmDevice = "" + tm.getDeviceId();

    	final String tmSerial = "" + tm.getSimSerialNumber();

    	final String androidId = "" + Settings.Secure.getString(ApplicationActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	
    	m_szDeviceID = tmDevice;
    	m_szAndroidID = androidId;

    	// The Android ID hash gives the high 64 bits. The low 64 bits are the device id hash
    	// shifted into the upper half, ORed with the SIM serial hash.
    	UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

		String szDeviceUUID = deviceUuid.toString();
		
		m_szPhoneNumber = "";
		String szOperatorName = tm.getSimOperatorName();
		String szNetworkOperatorName = tm.getNetworkOperatorName();
				
		// A name needs more than two characters to count. The SIM operator name wins, then the
		// network operator name, and otherwise the field is empty.
		if(szOperatorName != null && szOperatorName.length() > 2)
		{
			m_szOperatorName = szOperatorName;
		}
		else
		{
			m_szOperatorName = "";
			
			if(szNetworkOperatorName != null && szNetworkOperatorName.length() > 2)
			{
				m_szOperatorName = szNetworkOperatorName;
			}
			else
			{
				m_szOperatorName = "";
			}
		}		
		
		return szDeviceUUID;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static String GetMacAddress(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		
		String macAddress = wifiManager.getConnectionInfo().getMacAddress();
		
		// A null MAC becomes empty, so callers get a string either way.
		if (macAddress == null)
		{
			macAddress = "";
		}
	
		return macAddress;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static String GetPackageResourcePath()
    {
		// Needs Init first, because ApplicationContext is set only there.
		return ApplicationContext.getPackageResourcePath();
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static String GetPackageCodePath()
    {
        return ApplicationContext.getPackageCodePath();
    }
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static String GetMD5HashValue(String szPath) 
	{	
		String szHashValue = "";
		
		try
		{
            JarFile jarfile = new JarFile(szPath);
            Enumeration<JarEntry> enumeration = jarfile.entries();
            // The loop stops at the first entry whose last path segment is classes.dex, so a dex
            // inside a subfolder also matches. It also stops when the entries run out.
            while (true)
            {
				// If the archive has no entries, nextElement throws, and the catch below turns
				// that into an empty result.
				JarEntry jarentry = enumeration.nextElement();

                String[] strSplit = jarentry.getName().split("/");
				
                if (strSplit.length != 0 && strSplit[(strSplit.length > 0) ? (strSplit.length - 1) : 0].equals("classes.dex"))
                {
					InputStream DexInputStream = jarfile.getInputStream(jarentry);
					
					// The uncompressed size of the entry. readFully fills exactly that many bytes
					// or throws.
					int nReadSize = (int)jarentry.getSize();

					byte[] dexBytes = new byte[nReadSize];
					new DataInputStream(DexInputStream).readFully(dexBytes);

                    szHashValue = md5Java(dexBytes);
					
					break;
                }
				
                if (enumeration.hasMoreElements())
                {
                    continue;
                }

                break;
            }        
            jarfile.close();
		}
		catch (Exception e)
		{		
		}
		
		// Empty when the file cannot be opened, has no classes.dex, or reading fails.
		return szHashValue;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static String md5Java(byte[] array)
	{
		String digest = "";
		
		try
		{
			// MD5 Hash
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// MD5 gives 16 bytes, so the hex string is 32 characters long.
			byte[] MD5Data = messageDigest.digest(array);

			// Create Hex String
			StringBuilder hexString = new StringBuilder(MD5Data.length*2);
		
			for(int i = 0; i < MD5Data.length; ++i)
			{
				// Masking with 0xff stops sign extension. Byte -1 would print as ffffffff, but
				// masked it becomes 255 and prints as ff.
				hexString.append(String.format("%02x",0xff & MD5Data[i]));
			}

			digest = hexString.toString();
		}
		catch(Exception e)
		{
		
		}
		
		// Empty if the MD5 algorithm is unavailable.
		return digest;
	}
    
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static boolean SaveFile(byte[] data, String szExternalStoragePath, String szFileName)
	{
		boolean bSaved = false;
		
		// No separator is added before Image, so the caller's path must end with one. For example,
		// /sdcard/Game/ and a.jpg give /sdcard/Game/Image/a.jpg.
		String szSavePath = szExternalStoragePath + "Image";        
        File dir = new File(szSavePath);
        if(!dir.exists())
        {
        	dir.mkdirs();
        }
        
        String szLocalPath = szSavePath + "/" + szFileName;
        File file = new File(szLocalPath);
        
		// An existing file counts as saved without any check of its contents. The name acts as a
		// cache key, and new data under an old name is not written.
		if(file.exists())
		{
			return true;
		}
	
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);		        
		    fos.write(data);
		    fos.flush();
	        fos.close();
	        bSaved = true;
		}
		catch(IOException e)
		{
			Logger.ReportException("SaveFile failed: " + szLocalPath, e);
			try
			{
				if(fos != null)
					fos.close();
			}
			catch(IOException eClose)
			{
			}
			// a partly written file would be taken as saved on the next call
			file.delete();
		}

		return bSaved;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static byte[] ReadFile(String szExternalStoragePath, String szFileName)
	{
		byte[] buffer = null;

		// Same Image folder as SaveFile. If the folder is missing, it is created and null is
		// returned, since no file can be in it yet.
		String szReadPath = szExternalStoragePath + "Image";
        File dir = new File(szReadPath);
        if(!dir.exists())
        {
        	dir.mkdirs();
        }
        else
		{
			String szLocalPath = szReadPath + "/" + szFileName;
			File file = new File(szLocalPath);

			// The buffer is sized from the file length. Null is returned when the file is absent
			// or reading throws.
			if(file.exists())
			{
				try
				{
					FileInputStream fis = new FileInputStream(file);
					buffer = new byte[(int)file.length()];

					fis.read(buffer);
					fis.close();
				}
				catch(Exception e)
				{
				}
			}
		}

        return buffer;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	public static Bitmap byteArrayToBitmap(byte[] byteArray)
	{
		// BitmapFactory returns null for bytes it cannot decode, and a null array throws here.
		return BitmapFactory.decodeByteArray( byteArray, 0, byteArray.length );
	}
	
	public static byte[] bitmapToByteArray(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 100. JPEG has no alpha channel, so any transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static void OnTakeScreenShot(String szExternalStoragePath)
	{
		final Date now = new Date();
		// The timestamp becomes the file name, so two shots in the same second share a name and
		// the later one overwrites the earlier.
		CharSequence szNow = DateFormat.format("yyyy-MM-dd_hh:mm:ss",now);
		
		try
		{
			// Unlike SaveFile, this method inserts the separator itself, so the path needs no
			// trailing one.
			String szImagePath = szExternalStoragePath + "/" + szNow + ".jpg";
			View rootView = ApplicationActivity.getWindow().getDecorView().getRootView();			
			rootView.setDrawingCacheEnabled(true);
			// The drawing cache is copied before caching is turned off, because turning it off
			// releases the cached bitmap.
			Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
			rootView.setDrawingCacheEnabled(false);
			File imageFile = new File(szImagePath);
		
			FileOutputStream outputStream = new FileOutputStream(imageFile);
			int quality = 100;
	       
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
			outputStream.flush();
			outputStream.close();
		}
		catch (Throwable e)
		{
		}
	}
}
