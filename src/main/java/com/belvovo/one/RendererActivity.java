/*
 * Shows a full-screen GLSurfaceView whose ChoiceGraphicRenderer gets this activity and the
 * display's width and height, and reports step 12 to UE3JavaApp on creation. OnChoiceGraphic hands
 * the chosen renderer type and name back to the caller as an OK result, reports step 13 and closes
 * the activity.
 */
package com.belvovo.one;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Display;

public class RendererActivity extends Activity { 
    /** Hold a reference to our GLSurfaceView */
    private GLSurfaceView m_pGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Display pDisplay = getWindowManager().getDefaultDisplay();
		int nWidth = pDisplay.getWidth();
		int nHeight = pDisplay.getHeight();
		
        m_pGLView = new GLSurfaceView(this);
        m_pGLView.setRenderer(new ChoiceGraphicRenderer(this, nWidth, nHeight));
        setContentView(m_pGLView);
        
        UE3JavaApp.SetActivityStep( 12 );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    public void OnChoiceGraphic( int nRendererType, String szRendererName ){
    	Intent i = new Intent( this, UE3JavaApp.class );
    	i.putExtra("nRendererType", nRendererType );
    	i.putExtra("szRendererName", szRendererName ); 
    	// The receiver must read the extras keys nRendererType and szRendererName, and setResult
    	// has to come before finish for the result to be delivered.
    	setResult ( RESULT_OK, i );
    	UE3JavaApp.SetActivityStep( 13 );
    	finish();
    }
}
