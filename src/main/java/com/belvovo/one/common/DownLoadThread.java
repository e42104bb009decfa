/*
 * A worker thread with three jobs, picked through m_bType before start: 0 downloads a URL into a
 * file, resuming after any bytes already there; 1 fetches a text body into m_szResult; 2 reads the
 * body size into m_nResultSize. Only job 0 uses m_CallBackHandler, sending message 5 on each
 * progress change and 0, 1 or 2 at the end. Jobs 1 and 2 send nothing and leave their results in
 * fields. OnStop sets a flag that the download loop checks after each chunk.
 */
package com.belvovo.one.common;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovo.one.UE3JavaApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownLoadThread extends Thread
{
	public String m_Addr;
	public String m_szFileName;
	public boolean m_flagStop;
	public byte m_bType;
	public String m_szResult = "";
	public int m_nResultSize = 0;
	
	public ProgressDialog m_Progress;	
	
	public Handler m_CallBackHandler;
	
	public TextView m_DownLoadPercent;
	public ImageView m_DownLoadBar;
	public ViewGroup.MarginLayoutParams m_lp;
	public int m_nPercent, m_nWidth;
	
	/**
	 * m_nResultSize starts at -1, the same value GetDownLoadFileSize returns on failure, and
	 * m_nWidth keeps 256 until SetDisplayConfig replaces it.
	 */
	DownLoadThread(String addr, String FileName)
	{
		m_Addr = addr;
		m_szFileName = FileName;
		m_flagStop = false;
		
		m_bType = 0;
		m_szResult = "";
		m_nResultSize = -1;
		
		m_Progress = null;
		
		m_DownLoadPercent = null;
		m_DownLoadBar	= null;
		m_lp	= null;
		m_nPercent = 0;
		m_nWidth	= 256;
	}
	
	/**
	 * pLp must be non-null, because its width is read to set m_nWidth.
	 */
	public void SetDisplayConfig(TextView pDownLoadPercent, ImageView pDownLoadBar, ViewGroup.MarginLayoutParams pLp)
	{
		m_DownLoadPercent = pDownLoadPercent;
		m_DownLoadBar	= pDownLoadBar;
		m_lp	= pLp;
		m_nWidth = m_lp.width;
	}
	
	
	public void SetType(byte bType)
	{
		m_bType = bType;
	}
	
	/**
	 * Only the download loop reads this flag, after each written chunk, so jobs 1 and 2 run to the
	 * end anyway.
	 */
	public void OnStop()
	{
		m_flagStop = true;
	}
	
	@Override
	public void run()
	{					
		// For job 0, m_CallBackHandler must already be set; message 0 means success, 2 means
		// stopped by OnStop, and 1 means any other failure.
		switch( m_bType )
		{
			case 0:
				if(DownloadFile(m_Addr, m_szFileName) == true) {
					m_CallBackHandler.sendEmptyMessage(0);
				} else {
					if(m_flagStop == true) {
						m_CallBackHandler.sendEmptyMessage(2);
					} else {
						m_CallBackHandler.sendEmptyMessage(1);
					}
				}
				break;				
			case 1:
				m_szResult=GetDownLoadFileName(m_Addr);
				break;
			case 2:
				m_nResultSize=GetDownLoadFileSize(m_Addr);
				break;
		}
	}
	
	/**
	 * Returns true without writing anything when the server gives no positive content length, and
	 * false on any exception or stop.
	 */
	boolean DownloadFile(String Url, String FileName)
	{
		int Read = 0;
		int nRemainDataSize, nLengthOfFile, nCurrDownSize, nValue;
		long lCheckTime = System.currentTimeMillis();
		RandomAccessFile output = null;
		InputStream input = null;
		try
		{			
			final File file = new File(FileName);
			if (!file.exists())
				file.createNewFile();
			output = new RandomAccessFile(file.getAbsolutePath(), "rw");
			// Seeking to the current end makes new bytes append, and the same size becomes the
			// start of the Range request.
			long fileSize = output.length();
			output.seek(fileSize);
			
			OnChangeDisplay(0);
			final URLConnection conn = new URL(Url).openConnection();
			if(conn != null) 
			{
				conn.setUseCaches(false);
				// Resume from the end of the partially downloaded file
		    	conn.setRequestProperty("Range", "bytes=" + fileSize + "-");
				conn.setConnectTimeout(2000);
				conn.setReadTimeout(2000);
		    	conn.connect();
				// A server that ignores the range answers 200 with the whole file, which replaces
				// the partial one.
				if(fileSize > 0 && ((HttpURLConnection)conn).getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					fileSize = 0;
					output.setLength(0);
				}
				
				// The reported length covers only the bytes still to come, so the file's existing
				// size is added back; with 1000 bytes on disk and 4000 to come, the total is 5000
				// and progress starts at 20%.
				nRemainDataSize= conn.getContentLength();
				nLengthOfFile = nRemainDataSize+(int)fileSize;
				UE3JavaApp.Print("nRemainDataSize:" + nRemainDataSize + " CurFileSize:" + fileSize + " totalfilesize:" + nLengthOfFile);
				if(nRemainDataSize>0)
				{
					byte[] buffer = new byte[32768];
					input = conn.getInputStream();
					int nCount = 0;
					nCurrDownSize = (int)fileSize;
					int nLastValue = 0;
					
					while (true)
					{
						Read = input.read(buffer);
						if(Read > 0)
							nCurrDownSize += Read;
											
						Thread.sleep(0);
						
						// Worked through in float: 2500 of 5000 bytes gives 50.
						nValue = (int)(((float)nCurrDownSize/nLengthOfFile)*100.0f);
						
						// End of stream
						if(Read <= 0)
						{
							// The value is forced to 100 only when the byte count matches the
							// expected total exactly.
							if(nCurrDownSize == nLengthOfFile) {
								nValue = 100;
							}
							
							OnChangeDisplay(nValue);
							
							if (input != null)
								input.close();
							if (output != null)
								output.close();
							break;
						}
						
						output.write(buffer, 0, Read);
						++nCount;
						// Progress is posted only when the whole-number percent changes, not once
						// for every 32 KB chunk.
						if(nLastValue != nValue)
						{
							UE3JavaApp.Print("nCurrDownSize:" + nCurrDownSize + " count:" + nCount + " nValue:" + nValue + " nRead:" + Read);
							nLastValue = nValue;
							OnChangeDisplay(nValue);
						}				
						
						// Stopping returns false, which run turns into message 2, and the partial
						// file stays on disk for a later resume.
						if(m_flagStop == true)
						{
							if (input != null)
								input.close();
							if (output != null)
								output.close();
							
							return false;
						}
					}
				}
				else
				{
					// With no usable length, nothing is read and 100% is still reported.
					OnChangeDisplay(100);
				}
			}
		}
    	catch(Exception e) //Read/Write Error.
		{
    		UE3JavaApp.Print("DownloadFile fail");
			return false;
		}	
		finally
		{
			// Closing here also covers the exception and early-return paths, and errors from
			// closing are ignored.
			try
			{
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			}
			catch(Exception e)
			{
			}
		}
		long lSpendTime = System.currentTimeMillis()-lCheckTime;
		UE3JavaApp.Print("DownLoad FileName SpendTime:" + lSpendTime);
			
		return true;
	}

	/**
	 * Values above 100 are dropped; the percent goes to the manager singleton and message 5, and
	 * the views set in SetDisplayConfig are never touched here.
	 */
	public void OnChangeDisplay(int nValue)
	{
		if(nValue > 100) return;
		m_nPercent = nValue;
		
		UE3JavaApp.Print("DownLoad "+m_nPercent+"%");
		
		try {
			HttpFileDownLoadMgr.getInstance().m_nPercent = m_nPercent;
			UE3JavaApp.Print("HttpFileDownLoadMgr.getInstance().m_nPercent:"+HttpFileDownLoadMgr.getInstance().m_nPercent);
			if(m_CallBackHandler != null) {
				m_CallBackHandler.sendEmptyMessage(5);
			}	
			else {
				UE3JavaApp.Print("DownLoad m_CallBackHandler == null");
			}		
		} catch (Exception e) {
			UE3JavaApp.Print("DownLoad error!");
		}
	}
	

	/**
	 * Returns "-1" for a malformed URL or a null connection, "-2" on an I/O error, an empty string
	 * when the status is not 200, and otherwise all body lines joined without separators and
	 * trimmed.
	 */
	public String GetDownLoadFileName(String szUrl)
	{
		String szResult ="-1";
		StringBuilder html = new StringBuilder();
		long lCheckTime = System.currentTimeMillis();
		URL url = null;
		try
		{			
			url = new URL(szUrl);
		}
		catch (Exception e)
    	{
			UE3JavaApp.Print("URL Fail:"+szUrl);
			return szResult;
    	}

		HttpURLConnection conn = null;
		try
		{		
			conn = (HttpURLConnection)url.openConnection();
			if(conn == null)
			{
				UE3JavaApp.Print("wrong URL:"+szUrl);
				return "-1";
			}
			conn.setConnectTimeout(2000);
			conn.setReadTimeout(2000);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				UE3JavaApp.Print("conn.getResponseCode() OK szUrl:"+szUrl);
				
				String line;
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				while ((line = br.readLine()) != null) {
					html.append(line);
				}
				br.close();
			}
			else
			{
				UE3JavaApp.Print("conn.getResponseCode() Fail");
			}
			
			conn.disconnect();			
		}
		catch(Exception e) //Read/Write Error.
		{
			UE3JavaApp.Print("GetDownLoadFileName error szUrl:"+szUrl);
			if(conn != null)
				conn.disconnect();
			return "-2";
		}
		szResult=html.toString();
		szResult = szResult.trim();
		
		UE3JavaApp.Print("szResult: "+szResult+" len:"+szResult.length());
					
		long lSpendTime = System.currentTimeMillis()-lCheckTime;
		UE3JavaApp.Print("GetDownLoadFileName:"+szUrl+" SpendTime:"+lSpendTime);

		return szResult;
	}
	
	/**
	 * Gives the Content-Length of a 200 response, which can itself be -1 when the server sends
	 * none, and -1 for any other status or an exception.
	 */
	public int GetDownLoadFileSize(String szUrl)
	{
		int nFileSize = -1;
		long lCheckTime = System.currentTimeMillis();
		HttpURLConnection conn = null;
	
		try
		{			
			URL url = new URL(szUrl);
			conn = (HttpURLConnection)url.openConnection();
			if(conn != null)
			{
				conn.setConnectTimeout(2000);
				conn.setReadTimeout(2000);
				
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					long lSpendTime = System.currentTimeMillis()-lCheckTime;
					UE3JavaApp.Print("openConnection SpendTime:"+lSpendTime);
					nFileSize= conn.getContentLength();			
				}
				conn.disconnect();
			}
		}
		catch(Exception e) //Read/Write Error.
		{
			UE3JavaApp.Print("GetDownLoadFileSize: " + e.getMessage());
			if(conn != null)
				conn.disconnect();
			return -1;
		}
		
		UE3JavaApp.Print("nFileSize: "+nFileSize);
		return nFileSize;
	}
}
