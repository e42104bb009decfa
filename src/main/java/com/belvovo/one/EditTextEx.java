package com.belvovo.one;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class EditTextEx extends EditText 
{ 
	private UE3JavaApp m_pUE3JavaApp = null;
     
	public EditTextEx(Context context) 
	{ 
		super(context); 
	} 
    
	public void SetUE3JavaApp(UE3JavaApp pUE3JavaApp)
	{
		m_pUE3JavaApp = pUE3JavaApp;
		setOnKeyListener(new EditText.OnKeyListener() 
		{ 
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{ 
				boolean bKeyProcessed = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) 
				{
					Logger.LogOut("KeyboardText keyCode:" + keyCode + " event:" + event );
					// Enter closes the keyboard and consumes the event.
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						m_pUE3JavaApp.HideKeyBoard(false);
						bKeyProcessed = true;
	              	} 
				              	
				}
							
			  	return bKeyProcessed;
  		}
		});
	}

	@Override 
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
	    Logger.LogOut("onKeyPreIme " + keyCode + ":" + event );
			    
	    if (event.getAction() == KeyEvent.ACTION_UP) 
	    {
	    	// Back is caught before the input method consumes it, so the app hides its keyboard
	    	// itself.
	    	if (keyCode == KeyEvent.KEYCODE_BACK ) 
	    	{ 
				// User has pressed Back key. So hide the keyboard
				m_pUE3JavaApp.HideKeyBoard(true);
			} 
	    }
			    
	    // The event goes on to the input method and then to the view as usual.
	    return super.onKeyPreIme(keyCode, event);
	}     	
}
