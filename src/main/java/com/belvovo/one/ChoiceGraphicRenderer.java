/*
 * Works out which compressed texture format the device's GL driver supports and reports it to the
 * activity. When the surface is created, it reads the extension and renderer strings, picks a type
 * code by a fixed priority and calls the activity's OnChoiceGraphic. After that it only sets the
 * viewport and clears each frame.
 */
package com.belvovo.one;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ChoiceGraphicRenderer implements GLSurfaceView.Renderer
{
	RendererActivity m_pActivity;
	
	final int m_nWidth;
	final int m_nHeight;
	
	public ChoiceGraphicRenderer(RendererActivity activity, int nWidth, int nHeight)
	{
		m_pActivity = activity;
		
		m_nWidth = nWidth;
		m_nHeight = nHeight;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void OnDetermineGraphicSupport(GL10 gl)
	{
		

		// Runs inside onSurfaceCreated on the GL thread, where a current context makes glGetString
		// valid.
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);

		String szRendererName = gl.glGetString(GL10.GL_RENDERER);
		
        UE3JavaApp.Print("extensions:" + extensions);
        
		// ETC is assumed present, so the chain below always ends with a nonzero code.
		boolean bSupportsETC = true;
        boolean bSupportsPVRTC = extensions.indexOf("GL_IMG_texture_compression_pvrtc") >= 0;
        boolean bSupportsDXT = extensions.indexOf("GL_EXT_texture_compression_s3tc") >= 0;
        // ATITC matches either of two extension names.
        boolean bSupportsATITC = extensions.indexOf("GL_ATI_texture_compression_atitc") >= 0 || extensions.indexOf("AMD_compressed_ATC_texture") >= 0;
        
        int nRendererType = 0;
        
        //Select Graphics;
        if(bSupportsPVRTC)
        {
        	UE3JavaApp.Print("bSupportsPVRTC");
        	// The priority is PVRTC 1, ATITC 2, DXT 4, then ETC 3. For example, a driver that
        	// lists both pvrtc and s3tc gets 1.
        	nRendererType = 1;
		}
        else if(bSupportsATITC)
        {
        	UE3JavaApp.Print("bSupportsATITC");
        	nRendererType = 2;
        }
        else if(bSupportsDXT)
        {
        	UE3JavaApp.Print("bSupportsDXT");
        	nRendererType = 4;
        }
        else if(bSupportsETC)
        {
        	UE3JavaApp.Print("bSupportsETC");
        	nRendererType = 3;
        }

		UE3JavaApp.Print("OpenGL szRendererName: " + szRendererName + ". nRendererType: " + nRendererType);

		// Called on the renderer thread, not the UI thread.
		m_pActivity.OnChoiceGraphic(nRendererType, szRendererName);
		
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		OnDetermineGraphicSupport(gl);
    }

	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
	{      
		gl.glViewport(0, 0, width, height);
    }
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onDrawFrame(GL10 gl) 
	{ 
		// Only clears color and depth each frame; nothing is drawn.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); 
    }
}
