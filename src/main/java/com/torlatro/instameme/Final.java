/*
 * Shows the finished meme and lets the user choose where it goes before handing it to the
 * Confirmation screen. Tapping a row changes a per-destination state. fon and ton hold -1 when no
 * account is set up, 0 when it is set up but not selected, and 1 when it is selected, each with a
 * matching icon; son chooses saving. The Facebook login state is restored from this activity's
 * preferences in onCreate and written back after authorize succeeds, while the Twitter account
 * comes from the default preferences and is read again in onResume and after the account screen
 * returns. The finish button either passes the photo straight to Confirmation or first moves it
 * into /sdcard/Instameme on a background task.
 */
package com.torlatro.instameme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.File;

public class Final extends Activity 
{
	ImageView palomitaFace;
	ImageView palomitaTwit;
	Button endEdit;
	TableRow fbrow;
	TableRow twrow;
	TableRow mlrow;
	TableRow svrow;
	/**
	 * Facebook share state: -1 means no valid session, 0 means the session is valid but not
	 * selected, and 1 means selected. Only 1 turns the Confirmation extra "on".
	 */
	int fon = -1;
	/**
	 * Twitter share state, with the same -1, 0 and 1 meaning as fon; -1 is used whenever the
	 * stored twitteruser value is empty.
	 */
	int ton = -1;
	boolean mon=false;
	/**
	 * When true, pressing finish first moves the photo into /sdcard/Instameme through DoUserShare
	 * before Confirmation starts.
	 */
	boolean son=false;
	/**
	 * Path of the meme image taken from the launching intent. DoUserShare replaces it with the new
	 * location after moving the file, and both the mail share and the Confirmation extra read it.
	 */
	String urlPhoto;
	/**
	 * Request code for the account screen started from the Twitter row; onActivityResult matches
	 * it to read the Twitter user again.
	 */
	final int TWITTER_CONFIGURED = 121;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
    private SharedPreferences mPrefs;


	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        try
        {
        	setContentView(R.layout.sharephoto);                
        	
        	// getExtras() returns null when the intent carries no extras. Any exception in this
        	// block is only printed, so views and listeners after the failing line stay unset.
        	urlPhoto=getIntent().getExtras().getString("com.torlatro.instameme.urlphoto");
        			
        	ImageView fotoMeme=(ImageView) findViewById(R.id.imageFinalUser);
            Uri locatePic = Uri.parse(urlPhoto);
            fotoMeme.setImageURI(locatePic);
            
            endEdit=(Button) findViewById(R.id.btn_finish);
            endEdit.setOnClickListener(this.finishListener);
            
            Typeface newtpf2 = Typeface.createFromAsset(getAssets(),"fonts/kiddysans_fat-webfont.ttf");
            TextView fbtxt= (TextView) findViewById(R.id.faceTxtView); 
            fbtxt.setTypeface(newtpf2);
            TextView twtxt= (TextView) findViewById(R.id.twitTxtView); 
            twtxt.setTypeface(newtpf2);
            TextView mailtxt= (TextView) findViewById(R.id.mailTxtView); 
            mailtxt.setTypeface(newtpf2);
            TextView savetxt= (TextView) findViewById(R.id.saveTxtView); 
            savetxt.setTypeface(newtpf2);
            
            fbrow=(TableRow) findViewById(R.id.rowfb_confirm);
            twrow=(TableRow) findViewById(R.id.rowtw_confirm);
            mlrow=(TableRow) findViewById(R.id.rowml_confirm);
            svrow=(TableRow) findViewById(R.id.rowsv_confirm);
            
            fbrow.setOnTouchListener(gottouched);
            twrow.setOnTouchListener(gottouched);
            mlrow.setOnTouchListener(gottouched);
            svrow.setOnTouchListener(gottouched);
            
            palomitaFace=(ImageView) findViewById(R.id.checkFB);
            palomitaTwit=(ImageView) findViewById(R.id.checkTW);
            
            // Restore preferences
            mPrefs = getPreferences(MODE_PRIVATE);
            String access_token = mPrefs.getString("access_token", null);
            // Both values are written by the onComplete callback in checkValidFacebook. A missing
            // token or a zero expiry leaves the Facebook object as it was constructed.
            long expires = mPrefs.getLong("access_expires", 0);
            if(access_token != null) 
            {
            	facebook.setAccessToken(access_token);
            }
            if(expires != 0) 
            {
            	facebook.setAccessExpires(expires);
            }
            
            // indicación de la sesión de facebook
            if (!facebook.isSessionValid()) 
            {
                // A restored valid session starts at 0, shown but not selected; without one the
                // state is -1, so tapping the row starts login.
                palomitaFace.setImageResource(R.drawable.bot_configurar);
                fon=-1;
            }
            else
            {
            	palomitaFace.setImageResource(R.drawable.bot_check2);
            	fon=0;
            }
            
            // indicación de la sesión de twitter
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Final.this);
            // An empty twitteruser value means no Twitter account. The same test is repeated in
            // onResume, in the Twitter row handler and in onActivityResult.
            String userTw=prefs.getString("twitteruser", "");
            
            if (userTw.equals("")) 
            {
            	palomitaTwit.setImageResource(R.drawable.bot_configurar);
                ton=-1;            
            }
            else
            {
            	palomitaTwit.setImageResource(R.drawable.bot_check2);
            	ton=0;
            	Log.i("Final", "Sí teníamos algo pero habilitamos esto ");
            }
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }    	
        
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public void onResume()
    {    	
    	super.onResume();
    	
    	// Runs on every return to this screen. An account that now reads empty drops ton to -1;
    	// otherwise the icon is redrawn for the current 0 or 1 state.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Final.this);
        String userTw=prefs.getString("twitteruser", "");
      
        if (userTw.equals("")) 
        {
            palomitaTwit.setImageResource(R.drawable.bot_configurar);
        	ton=-1;   
        	Log.i("Final", "No teníamos nada de Twitter");
        }
        else //ya tenía algo y el switch estaba en off, el resto está on
        {
        	if(ton==0)
        	{
        		palomitaTwit.setImageResource(R.drawable.bot_check2);
        	}
        	else if(ton==1)
        	{
        		palomitaTwit.setImageResource(R.drawable.bot_check);
        	}            	
        }      
    }
    
    /**
     * Called when the Facebook row is at -1. With no valid session it starts login with no extra
     * permissions and sets fon from the outcome: 1 after success, -1 after cancel or either error.
     * With a valid session it sets fon to 0. The login result reaches this listener only through
     * facebook.authorizeCallback in onActivityResult.
     */
    public void checkValidFacebook()
    {    	
    	if (!facebook.isSessionValid()) 
    	{    		
    		facebook.authorize(this, new String[] {}, new Facebook.DialogListener() 
    	    {
    		  @Override
    		  public void onComplete(Bundle values) 
    		  {
    			// Saves the new token and expiry to the activity's private preferences so that
    			// onCreate can restore the session next time.
    			SharedPreferences.Editor editor = mPrefs.edit();
    			editor.putString("access_token", facebook.getAccessToken());
    			editor.putLong("access_expires", facebook.getAccessExpires());
    		    editor.commit();
    		    
    		    Toast goodtoken = Toast.makeText(Final.this, "Tu sesión sigue activa" , Toast.LENGTH_LONG);
    		    goodtoken.show();  
    		    palomitaFace.setImageResource(R.drawable.bot_check);
    		    // A fresh login selects Facebook right away, unlike a restored session, which
    		    // starts at 0.
    		    fon=1;
    		    Log.i("final", " checkValidFacebook fon "+fon);
    		  }
    		  
    		  @Override
    		  public void onCancel() 
    		  { 
    			  Toast goodtoken = Toast.makeText(Final.this, "Configura tu cuenta en el menú de Configuración." , Toast.LENGTH_LONG);
    			  goodtoken.show();  
    			  palomitaFace.setImageResource(R.drawable.bot_configurar);
    			  fon=-1;
    			  Log.i("final", " onCancel fon "+fon);
    		  }
  			
  			@Override
  			public void onFacebookError(FacebookError e) {
  				Toast.makeText(Final.this, getResources().getString(R.string.erroface),
  			            Toast.LENGTH_LONG).show();
					palomitaFace.setImageResource(R.drawable.bot_configurar);
    			fon=-1;
    			Log.i("final", " onFacebookError fon "+fon);
  			}
  			
  			@Override
  			public void onError(DialogError e) {
  				Toast goodtoken = Toast.makeText(Final.this, "Ha ocurrido un error." , Toast.LENGTH_LONG);
  				goodtoken.show();  
  				palomitaFace.setImageResource(R.drawable.bot_configurar);
    			fon=-1;    			
    			Log.i("final", "onError fon "+fon);
  			}    		  
    	    });    		
    	}
    	else
    	{
        	palomitaFace.setImageResource(R.drawable.bot_check2);
        	fon=0;
        	Log.i("final", " si sí es válida pero acabamos de entrar fon "+fon);
        }        
    }
	
    /**
     * Moves the photo into /sdcard/Instameme off the UI thread. onPreExecute and onPostExecute run
     * on the UI thread around doInBackground, so the progress dialog covers the file work and the
     * updated urlPhoto is visible by the time Confirmation starts. The result string is "ok" or
     * "error".
     */
    private class DoUserShare extends AsyncTask<Void, Void, String>
	{
		ProgressDialog mProgress;		
		
		@Override
		protected void onPreExecute() 
		{
			mProgress = ProgressDialog.show(Final.this, "", 
	            	getResources().getString(R.string.sharing) );
			
		}
		
		@Override
		protected String doInBackground(Void...params) 
		{
			Log.i("FInal", "Guardando imagen en tarjeta ");
			String status="ok";
			try 
			{
				File dir = new  File("/sdcard/Instameme");
				if (!dir.exists()) 
				{
					dir.mkdir();
				}
				
				Time now =new Time();
				now.setToNow();
				
				// Built from unpadded time fields, with Time.month counting from 0. For example,
				// 9:05 on 3 January 2013 gives "meme95302013.jpg". Different times can produce the
				// same name; a name already taken gets "_1", "_2"... so no saved meme is replaced.
				String filename="meme"+now.hour+now.minute+now.monthDay+now.month+now.year+".jpg";
				
				filename=filename.replaceAll("\\s","_");

				File sdImageMainDirectory = new File("/sdcard/Instameme"); 
				File fileToWrite = new File(sdImageMainDirectory, filename);
				String taken=filename;
				// Each suffix is applied to the unsuffixed name, so a second collision tries
				// "_2.jpg" rather than "_1_2.jpg"; for example, "meme95302013.jpg" goes to
				// "meme95302013_1.jpg" and then to "meme95302013_2.jpg".
				for(int n=1; fileToWrite.exists(); n++)
				{
					filename=taken.replace(".jpg", "_"+n+".jpg");
					fileToWrite = new File(sdImageMainDirectory, filename);
				}
				
				File from=new File(urlPhoto);
				
				// si el archivo existe se borra
				if(fileToWrite.exists())
				{
					fileToWrite.delete();
				}
				else
				{
					fileToWrite.createNewFile();
				}
				
				// renameTo moves the file rather than copying it, so the image is expected under
				// the new name only from here on.
				from.renameTo(fileToWrite);	 
				
				// From this point Confirmation and the mail row use the new location.
				urlPhoto = "/sdcard/Instameme/"+filename;
				
				Intent i = new Intent();
				// Asks the media scanner to index the new file so that it appears in the gallery.
				i.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				i.setData(Uri.fromFile(fileToWrite));
				sendBroadcast(i);
			} 
			catch (Exception e) 
			{
				// Any exception reports "error". onPostExecute then shows a toast and stays on
				// this screen instead of starting Confirmation.
				status="error";
				e.printStackTrace();
			} 						
			return status;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			mProgress.dismiss();
			if(result.equals("error"))
			{
				Toast.makeText(Final.this, getResources().getString(R.string.errorsaver),Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent i = new Intent(Final.this, Confirmation.class);
				i.putExtra("com.torlatro.instameme.urlphoto",urlPhoto);
				
				// Same mapping as in finishListener: only state 1 sends "on", and both 0 and -1
				// send "off".
				if(ton==1)
				{
					i.putExtra("com.torlatro.instameme.twitter", "on");
				}
				else if(ton==0 ||ton==-1)
				{
					i.putExtra("com.torlatro.instameme.twitter", "off");
				}
				
				if(fon==1)
				{
					i.putExtra("com.torlatro.instameme.facebook", "on");
				}
				else if(fon==0 || fon==-1)
				{
					i.putExtra("com.torlatro.instameme.facebook", "off");
				}
				
				startActivity(i);
			}
		}
	}
    
    /**
     * One listener serves all four rows and branches on which view was touched. Returning false
     * leaves the touch event unconsumed.
     */
    private View.OnTouchListener gottouched= new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(v.equals(fbrow))
			{
				// Facebook row: from -1 it starts login through checkValidFacebook; from 0 or 1 it
				// just flips between selected and not selected.
				if(fon==-1)
				{
					checkValidFacebook();			
				}
				else if(fon==0)
				{
					palomitaFace.setImageResource(R.drawable.bot_check);
					fon=1;					
				}
				else if(fon==1)
				{ 
					fon=0;
					palomitaFace.setImageResource(R.drawable.bot_check2);
				} 
			}
			if(v.equals(twrow))
			{
				
				if(ton==-1)
				{					
					Intent i = new Intent(Final.this, ConfigAccounts.class);
					Log.i("final", "Se manda a configurar twitter");
					startActivityForResult(i,TWITTER_CONFIGURED);					
				}
				else if(ton==0)
				{
					// The preference is read again here, so a value that is now empty drops the
					// state back to -1 instead of selecting Twitter.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Final.this);
			        String userTw=prefs.getString("twitteruser", "");
			        
			        if (userTw.equals("")) 
			        {
			        	palomitaTwit.setImageResource(R.drawable.bot_configurar);
			        	Log.i("Twitt", "No había nada");
			        	ton=-1; 			        	
			        }
			        else
			        {
			        	palomitaTwit.setImageResource(R.drawable.bot_check);
			        	Log.i("Twitt", "Si teníamos cuenta de twitter y le ponemos palomita");
			        	ton=1;			        	
			        }
				}
				else if(ton==1)
				{
					Log.i("Twitt", "Vamos a poner esto en false");
					palomitaTwit.setImageResource(R.drawable.bot_check2);
					ton=0;
				}
			}
			if(v.equals(mlrow))
			{
				ImageView palomitaMail=(ImageView) findViewById(R.id.checkML);
		        try
		        {
		        	Toast goodtoken = Toast.makeText(Final.this, "Cargando lista de opciones..." , Toast.LENGTH_LONG);
		        	goodtoken.show(); 
		        	
		        	// Offers the image to any app that accepts ACTION_SEND with image/jpeg;
		        	// urlPhoto is treated as a plain file path here.
		        	Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("image/jpeg");
					File filesaved=new File(urlPhoto);
					Uri u= Uri.fromFile(filesaved);
					i.putExtra(Intent.EXTRA_STREAM, u);
					startActivity(Intent.createChooser(i,"Seleccione el medio para compartir:"));
										
					mon=true;
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
			}
			if(v.equals(svrow))
			{
				ImageView palomitaSave=(ImageView) findViewById(R.id.checkSV);		
				
				// Only flips the flag and the icon; the save itself happens when finish is
				// pressed.
				if(son==false)
				{					
					palomitaSave.setImageResource(R.drawable.bot_check);
					son=true;
				}
				else
				{	
					palomitaSave.setImageResource(R.drawable.bot_check2);
					son=false;
				}				
			}
			
			return false;
		}
	};
    
    // ubicado en el botón finalizar para guardar la foto
	// o si hay que compartirla en alguno de los medios
    public View.OnClickListener finishListener=new View.OnClickListener()
    {
		// With saving selected, DoUserShare moves the file and then starts Confirmation itself;
		// otherwise Confirmation receives the current path directly.
		public void onClick(View v) 
		{			
			if(son==true)
			{				
				DoUserShare userShare = new DoUserShare();
		    	userShare.execute();
			}
			else
			{
				Intent i = new Intent(Final.this, Confirmation.class);
				i.putExtra("com.torlatro.instameme.urlphoto",urlPhoto);
				
				// se envía al Twitter?
				if(ton==1)
				{
					i.putExtra("com.torlatro.instameme.twitter", "on");
				}
				else if(ton==0 || ton==-1)
				{
					i.putExtra("com.torlatro.instameme.twitter", "off");
				}
				
				// se envía al FACEBOOK
				if(fon==1)
				{
					i.putExtra("com.torlatro.instameme.facebook", "on");
				}
				else if(fon==0)
				{
					i.putExtra("com.torlatro.instameme.facebook", "off");
				}
				
				startActivity(i);
			}				
		}
    };
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // After the account screen returns, a non-empty Twitter user sets ton to 1, so the newly
	    // set up account is selected.
	    if (requestCode == TWITTER_CONFIGURED)
	    {
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Final.this);
	        String userTw=prefs.getString("twitteruser", "");
	        
	        if (userTw.equals("")) 
	        {
	        	palomitaTwit.setImageResource(R.drawable.bot_configurar);
	        	Log.i("Twitt", "No había nada");
	        	ton=-1; 	        	
	        }
	        else
	        {
	        	palomitaTwit.setImageResource(R.drawable.bot_check2);
	        	Log.i("Twitt", "Si teníamos cuenta de twitter y la activamos");
	        	ton=1;	        	
	        }
	    }
	    // Every result is passed on, since this is how the authorize call started in
	    // checkValidFacebook delivers its outcome to its listener.
	    facebook.authorizeCallback(requestCode, resultCode, data);
	}
	

}
