/*
 * Extracts a queued list of zip archives into a base directory on a worker thread and reports
 * progress and outcome through an Android Handler. Callers add archive paths with AddZipFile,
 * assign m_CallBackHandler, then start the thread. run sets an estimated total, extracts every
 * archive in order, and sends message 10 on success, 12 if OnStop was called, or 11 on any other
 * failure. Progress is counted per 2 MiB written, turned into a percent, and published through
 * HttpFileDownLoadMgr's shared m_nPercent plus message 5.
 */
package com.belvovo.one.common;

import android.app.ProgressDialog;
import android.os.Handler;

import com.belvovo.one.UE3JavaApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipThread extends Thread
{
	private ArrayList<String> m_listZipFile;
	public String m_szZipFileName;
	/**
	 * OnStop writes this from another thread and the copy loop polls it, hence volatile; a stop is
	 * noticed only while entry bytes are being read.
	 */
	public volatile boolean m_flagStop;
	private int m_nTotalFileCount = 0;
	private int m_nCurFileCount = 0;
	private int m_nProgressPercent = 0;
	
	public ProgressDialog m_Progress;
	/**
	 * Must be assigned before start, because run sends its final message without a null check.
	 */
	public Handler m_CallBackHandler;
	public String m_szBaseDirPath;
	public String m_szDownLoadBaseDirPath;
	
	public UnZipThread(String szBaseDirPath, String szDownLoadBaseDirPath)
	{
		m_szBaseDirPath = szBaseDirPath;
		m_szDownLoadBaseDirPath = szDownLoadBaseDirPath;
		m_flagStop = false;
		m_listZipFile = new ArrayList<String>();
	}
	
	public void AddZipFile(String szZipFile)
	{
		m_listZipFile.add(szZipFile);
	}
	
	/**
	 * Resets the counters and sets the total from the first queued path alone: 110 when it
	 * contains "Texture", otherwise 1100, whatever the archives hold. An empty list leaves the
	 * total at zero, which turns off all progress updates.
	 */
	public void OnCalculateFileCount()
	{
		m_nTotalFileCount = 0;
		m_nCurFileCount = 0;
		m_nProgressPercent = 0;
		
		int nCount = m_listZipFile.size();
		if(nCount == 0)
			return;
		
		String szFilePath = m_listZipFile.get(0);
		if(szFilePath.contains("Texture"))
		{
			nCount = 110;
		}
		else
		{
			nCount = 1100;
		}
		m_nTotalFileCount = nCount;
	}
	
	public void OnStop()
	{
		m_flagStop = true;
	}
	
	@Override
	public void run()
	{
		OnChangeDisplay(0);
		OnCalculateFileCount();
		
		UE3JavaApp.Print("OnCalculateFileCount:" + m_nTotalFileCount);
		
		// On false, m_flagStop tells a user stop (12) apart from an error (11).
		if(OnDataUnZip(m_szBaseDirPath))
		{
			m_CallBackHandler.sendEmptyMessage(10);
			UE3JavaApp.Print("Unzip Files Completed Count:" + m_listZipFile.size());
		}
		else
		{
			if(m_flagStop)
			{
				m_CallBackHandler.sendEmptyMessage(12);
			}
			else
			{
				m_CallBackHandler.sendEmptyMessage(11);
			}
		}
	}
	
	private boolean OnDataUnZip(String szBaseDirPath)
	{
		FileInputStream fis;
		ZipInputStream zis;
		FileOutputStream fos = null;
		
		if(m_listZipFile.size() == 0)
		{
			UE3JavaApp.Print("Zip file Count = 0");
			return false;
		}
		for(int nCnt = 0; nCnt < m_listZipFile.size(); nCnt++)
		{
			String szZipFile = m_listZipFile.get(nCnt);
			
			UE3JavaApp.Print("Zip File[" + szZipFile + "]");
			
			File zipFile = new File(szZipFile);
			// A missing archive is logged and skipped; it does not make the run fail.
			if(zipFile.exists() == false)
			{
				UE3JavaApp.Print("File Not Exit:" + szZipFile);
				continue;
			}
			
			try
			{
				fis = new FileInputStream(zipFile);
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
				UE3JavaApp.Print("File Not Exit:" + szZipFile);
				continue;
			}
			
			ZipEntry zentry = null;
			byte[] buffer = new byte[32768];
			zis = new ZipInputStream(fis);
			try
			{
				// The trailing separator keeps a sibling from passing the prefix test: with base
				// "/a/base", "/a/base2/x" does not start with "/a/base/".
				String szBaseCanonicalPath = new File(szBaseDirPath).getCanonicalPath() + File.separator;
				while((zentry = zis.getNextEntry()) != null)
				{
					String fileNameToUnzip = szBaseDirPath + "/" + zentry.getName();
					fileNameToUnzip = fileNameToUnzip.replace("\\", "/");
					// Backslashes become slashes first, so entries stored with Windows separators
					// resolve to subdirectories. The canonical check runs before any directory or
					// file is created, and its IOException ends the whole run with false.
					File targetFile = new File(fileNameToUnzip);
					// an entry is written only inside the base directory
					if(!targetFile.getCanonicalPath().startsWith(szBaseCanonicalPath))
						throw new IOException("Entry outside the base directory: " + zentry.getName());
					if(targetFile != null)
					{
						UE3JavaApp.Print("UnZip File[" + fileNameToUnzip + "] Index:" + m_nCurFileCount);
						
						// If the parent is missing, its own parent is made first and then mkdirs
						// builds the rest of the chain.
						File dir = new File(targetFile.getParent());
						// create the directory of targetFile if not already exist
						if(!dir.exists())
						{
							File dirParent = new File(dir.getParent());
							if(!dirParent.exists())
								dirParent.mkdir();
							
							dir.mkdirs();
						}
						// Directory entries, or a path that is already a directory, only create
						// the folder and carry no data.
						if(zentry.isDirectory() || targetFile.isDirectory())
						{
							targetFile.mkdir();
							continue;
						}
						if(targetFile.exists())
							targetFile.delete();
						
						fos = new FileOutputStream(fileNameToUnzip);
						int len = 0;
						int nReadBytes = 0;
						while((len = zis.read(buffer)) != -1)
						{
							// Stopping closes both streams and returns at once, leaving the
							// current file partly written and no archive deleted.
							if(m_flagStop)
							{
								fos.close();
								zis.close();
								return false;
							}
							fos.write(buffer, 0, len);
							
							nReadBytes += len;
							// One tick for each run past 2 MiB. With full 32768-byte reads, a 5
							// MiB entry ticks after 65 reads, again after 65 more, and once for
							// the 960 KiB left, giving 3.
							if(nReadBytes>(1024*1024*2))
							{
								nReadBytes = 0;
								OnIncreaseUnzipFileCount();
							}
						}
						fos.close();
						
						if(nReadBytes > 0)
							OnIncreaseUnzipFileCount();
					}
				}
				zis.close();
				UE3JavaApp.Print("UnZip File Complete nCount:" + m_nCurFileCount);
			}
			catch(IOException e)
			{
				// An I/O error in any archive closes the streams quietly and skips all remaining
				// archives.
				e.printStackTrace();
				
				UE3JavaApp.Print("UnZip File Error:" + e);
				try
				{
					if(fos != null)
						fos.close();
					zis.close();
				}
				catch(IOException eClose)
				{
				}
				return false;
			}
		}
		
		// Reached only if no archive failed, so 100% is sent just before the archives are deleted.
		OnCompleteUnzipFile();
		
		for(int nCnt = 0; nCnt < m_listZipFile.size(); nCnt++)
		{
			String szZipFile = m_listZipFile.get(nCnt);
			File zipFile = new File(szZipFile);
			if(zipFile.exists())
			{
				UE3JavaApp.Print("delete Zip File :" + szZipFile);
				zipFile.delete();
			}
		}
		return true;
	}
	
	public void OnChangeDisplay(int nValue)
	{
		if(nValue <= 100)
		{
			UE3JavaApp.Print("DownLoad " + nValue + "%");
			HttpFileDownLoadMgr.getInstance().m_nPercent = nValue;
			if(m_CallBackHandler != null)
				m_CallBackHandler.sendEmptyMessage(5);
		}
	}
	
	public void OnIncreaseUnzipFileCount()
	{
		if(m_nTotalFileCount == 0) return;
		
		m_nCurFileCount++;
		// Integer division clamped to 1..99 so that 100 is left for OnCompleteUnzipFile. With
		// total 110, tick 1 gives 0, raised to 1; tick 55 gives 50; tick 120 gives 109, cut to 99.
		int nProgressPercent = m_nCurFileCount * 100 / m_nTotalFileCount;
		if(nProgressPercent > 99)
			nProgressPercent = 99;
		if(nProgressPercent == 0)
			nProgressPercent = 1;
		
		// Only a changed percent is published, so repeated ticks at the same value send no
		// message.
		if(m_nProgressPercent != nProgressPercent)
		{
			m_nProgressPercent = nProgressPercent;
			OnChangeDisplay(m_nProgressPercent);
		}
	}
	
	public void OnCompleteUnzipFile()
	{
		if(m_nTotalFileCount == 0) return;
		
		m_nProgressPercent = 100;
		OnChangeDisplay(m_nProgressPercent);
	}
}
