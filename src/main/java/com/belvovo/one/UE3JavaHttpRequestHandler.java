package com.belvovo.one;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UE3JavaHttpRequestHandler
{
	protected class UE3HttpRequest
	{
		public HttpRequestBase Request = null;
		public HttpResponse    Response = null;
	
		public int    RequestNumber = -1;
		public String ContentString = "";
		public byte[] Content = null;
		public String[] headerNames = null;
		public String[] headerValues = null;
		public boolean m_flagImage = true; //to check whether handling image or text
	}
	
	public static UE3JavaHttpRequestHandler Instance = null;
	private static boolean                  bAppShutdown = false;
	
	private static LinkedList<UE3HttpRequest> RequestList = new LinkedList<UE3HttpRequest>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	Context mContext = null;
	
	public UE3JavaHttpRequestHandler(Context context)
	{
		this.mContext = context;
		// A new launch in a live process starts with the shutdown of the last one's onDestroy cleared.
		bAppShutdown = false;
	}
	
	/**
	 * When application gets shutdown, plays nice & quits gracefully.
	 * Provides a simple check within onPostExecute because AsyncTasks
	 * continue running even when application onDestroy methods called. 
	 * 
	 */
	public void OnDestroy()
	{
		bAppShutdown = true;
	}
	
	/**
	 * Builds an HTTP request and queues it. The request is started right away
	 * when no other request is pending.
	 * 
	 * @return true if the request was queued
	 */
	public boolean ProcessRequest(String UrlStr, String Verb, String Content, String[] HeaderNames, String[] HeaderValues, int RequestNumber, boolean flagImage) {
		try
		{			
			// Encoding URI since a space is not handled during URL-encoding prior to request
			final URL   OriginalURL = new URL(UrlStr);
			// The multi-argument URI constructor quotes illegal characters such as spaces in the
			// path and query, which new URL alone leaves as they are.
			final URI   EncodedURI  = new URI(OriginalURL.getProtocol(), OriginalURL.getUserInfo(), OriginalURL.getHost(), OriginalURL.getPort(), OriginalURL.getPath(), OriginalURL.getQuery(), OriginalURL.getRef());
			final URL   EncodedURL  = EncodedURI.toURL();
			// Those constructors also quote every '%', so the escapes the URL already had are put back.
			final String URLString  = EncodedURL.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
			
			UE3HttpRequest newRequest = new UE3HttpRequest();
			newRequest.m_flagImage = flagImage;
			
			if( Verb.equalsIgnoreCase("get") )
			{
				newRequest.Request = new HttpGet(URLString);
			}
			else if( Verb.equalsIgnoreCase("post") )
			{
				newRequest.Request = new HttpPost(URLString);
				
				// A failed payload is only logged; the POST still goes out with no body.
				if( Content != null && Content.length() > 0 )
				{
					try
					{
						StringEntity payload = new StringEntity(Content);
						((HttpPost)newRequest.Request).setEntity(payload);
					}
					catch( Exception e )
					{
						Logger.ReportException("Error occurred while setting request payload. ", e);
					}
				}
			}
			else if( Verb.equalsIgnoreCase("put") )
			{
				newRequest.Request = new HttpPut(URLString);
				
				if( Content != null && Content.length() > 0 )
				{
					try
					{
						StringEntity payload = new StringEntity(Content);
						((HttpPut)newRequest.Request).setEntity(payload);
					}
					catch( Exception e )
					{
						Logger.ReportException("Error occurred while setting request payload. ", e);
					}
				}
			}
			else if( Verb.equalsIgnoreCase("delete") )
			{
				newRequest.Request = new HttpDelete(URLString);
			}
			else if( Verb.equalsIgnoreCase("options") )
			{
				newRequest.Request = new HttpOptions(URLString);
			}
			else if( Verb.equalsIgnoreCase("trace") )
			{
				newRequest.Request = new HttpTrace(URLString);
			}
			else if( Verb.equalsIgnoreCase("head") )
			{
				newRequest.Request = new HttpHead(URLString);
			}
			else
			{
				Logger.LogOut("Unknown HTTP request type: " + Verb);
				return false;
			}
				
			// HeaderNames and HeaderValues are read pairwise, so HeaderValues must be at least as
			// long as HeaderNames; a null HeaderNames throws and the method returns false.
			for(int i=0; i<HeaderNames.length; i++) {
				newRequest.Request.addHeader(HeaderNames[i], HeaderValues[i]);
				
				Logger.LogOut("Header" + i + ": " + HeaderNames[i] + ", " + HeaderValues[i]);
			}	
		
			newRequest.RequestNumber = RequestNumber;
		
			if( newRequest.Request != null )
			{
				synchronized(RequestList)
				{
					// New requests go to the head and the tail is the one in flight, so the list
					// runs first-in, first-out from the tail.
					RequestList.addFirst(newRequest);
					
					// No other request being processed (the new one is the tail), go ahead and start.
					if( newRequest == RequestList.peekLast() )
					{
						// The AsyncTask must be started on the UI thread, so post it to the main looper
						mHandler.post(new Runnable() {
							  @Override
							  public void run() {
								new ResponseHandler(mContext).execute(newRequest);
							  }
							});
					}
				}
				
				return true;
			}
		}
		catch( Exception e )
		{
			Logger.LogOut("Exception creating http request: " + e);
		}
		
		return false;
	}
	

	/**
	 * Runs one queued request on a background thread and hands the result to the native side or to
	 * UE3Login on the UI thread, then starts the next queued request.
	 */
	protected class ResponseHandler extends AsyncTask<UE3HttpRequest,Void,UE3HttpRequest>
	{
		private Context mContext = null;
		
		public int RequestNumber = 0;
		
		public ResponseHandler(Context context)
		{
			mContext = context;
		}
		
		@Override
		protected UE3HttpRequest doInBackground(UE3HttpRequest... params)
		{					
			if( params[0] != null )
			{
				HttpClient httpclient = null;
				try
				{
		            HttpParams httpParams = new BasicHttpParams();
		            // The connect timeout is 15 seconds; the socket timeout caps each wait between
		            // reads, not the whole transfer.
		            HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
		            HttpConnectionParams.setSoTimeout(httpParams, 5000); // Default transfer timeout to 5 seconds
		            
		            httpclient = new DefaultHttpClient(httpParams);
		            params[0].Response = httpclient.execute(params[0].Request);
				}
				catch( Exception e )
				{
					Logger.ReportException("HTTP Request failed ", e);
				}
		        
		        // Content is reset so a failed or empty response reaches the callback as null.
		        params[0].Content       = null;
		        
		        // Process the response
		        try
		        {
		        	// On failure the native side still gets one empty header pair instead of null
		        	// arrays.
		        	if( params[0].Response == null )
					{
						params[0].headerNames = new String[1];
						params[0].headerValues = new String[1];
						
						params[0].headerNames[0] = "";
						params[0].headerValues[0] = "";
					}
					else
					{
						Header[] headers = params[0].Response.getAllHeaders();
						// With a response but no headers, headerNames and headerValues stay null.
						if(headers != null && headers.length > 0)
						{
							params[0].headerNames = new String[headers.length];
							params[0].headerValues = new String[headers.length];
							for(int i=0; i<headers.length; i++)
							{
								params[0].headerNames[i] = headers[i].getName();
								params[0].headerValues[i] = headers[i].getValue();
							}
						}
					
						// get the response
						List<Byte> StreamData = new ArrayList<Byte>();
						InputStream contentStream = params[0].Response.getEntity().getContent();
		        	
						if( contentStream != null )
						{
							// -1 is EOF
							int data = contentStream.read();
							// The body is read one byte at a time into boxed Bytes and then copied
							// into an array of the same length.
							while( data != -1 )
							{
								StreamData.add((byte)data);
								data = contentStream.read();
							}
							contentStream.close();
							
							// Format the stream in
							if( !StreamData.isEmpty() )
							{
								params[0].Content = new byte[StreamData.size()];
								
								for( int index=0; index < StreamData.size(); index++ )
									params[0].Content[index] = StreamData.get(index).byteValue();
							}
						}
					}
		        }
	        	catch( Exception e )
		        {
		        	Logger.ReportException("Exception occurred while processing HTTP response: ", e);					 
		        }
		        // The connection is released on every path, the failed ones included.
		        if( httpclient != null )
		        	httpclient.getConnectionManager().shutdown();
				
		        // Text responses are also decoded into ContentString with the platform charset;
		        // image responses keep only the raw bytes.
		        if( !params[0].m_flagImage ) {
		        	if(params[0].Content != null) {
				        params[0].ContentString = new String(params[0].Content);
			        }
				}   
			}
			
			return params[0];
		}
		
		// Triggered when task is completed.  On the UI thread.
		@Override
	    protected void onPostExecute(UE3HttpRequest result)
		{
			// Ensure application isn't shutting down.  If it is, do nothing
			if( !bAppShutdown )
			{
				try
				{
					if( result.m_flagImage ) {
						// check response is nonnull first
						if (result.Response != null) {
							Logger.LogOut("HTTP Response status: " + result.Response.getStatusLine().getStatusCode() + " from URL: " + result.Request.getURI().toString());
							UE3JavaApp.NativeCallback_ProcessHttpResponse(result.Response.getStatusLine().getStatusCode(), result.headerNames, result.headerValues, result.Content, result.RequestNumber);
						}
						else {
							Logger.LogOut("Error: HTTPRequest failed");
							UE3JavaApp.NativeCallback_ProcessHttpResponse(0, result.headerNames, result.headerValues, null, result.RequestNumber);
						}
					}
					else {
						if (result.Response != null) {
							// A text request whose HTTP call failed gets no callback at all, but
							// it is still taken off the queue below.
							UE3Login.OnReceiveHttpData(result.RequestNumber, result.Response.getStatusLine().getStatusCode(), result.ContentString);
						}
					}
						
					// Process the Request List
					synchronized( RequestList )
					{
						// Validate the last one is the same as the request that was just finished processing
						UE3HttpRequest LastRequest = RequestList.pollLast();
						if( LastRequest.RequestNumber == result.RequestNumber )
						{
							// The next request is only peeked, not removed, because it has to stay
							// at the tail until its own onPostExecute polls it.
							final UE3HttpRequest NextRequest = RequestList.peekLast();
							if( NextRequest != null )  
							{
								// The AsyncTask must be started on the UI thread, so post it to the main looper
								mHandler.post(new Runnable() {
								  @Override
								  public void run() {
									new ResponseHandler(mContext).execute(NextRequest);
								  }
								});
							}
						}
						else
						{
							Logger.LogOut("Error: HttpRequest list invalid. HttpRequests will no longer be processed");
						}
					}
					
				}
				catch( Exception e )
				{
					Logger.ReportException("Exception occurred while processing HTTP Response: ", e);
					Logger.LogOut("HttpRequest list cleared");
					
					synchronized( RequestList )
					{
						// Clearing drops every queued request without a callback, so the next
						// ProcessRequest starts fresh with an empty list.
						RequestList.clear();
					}
				}
			}
	    }
	};
}
