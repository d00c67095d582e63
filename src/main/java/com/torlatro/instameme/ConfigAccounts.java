/*
 * Account setup screen for Facebook and Twitter. On create it styles the titles, wires both table
 * rows to one touch listener, and starts a Facebook login when no valid session exists, saving the
 * token and expiry in this activity's own preferences. Touching the Facebook row logs out when
 * faceFlag is set and then signs in again. Touching the Twitter row opens a dialog whose username
 * and password go to the default shared preferences under twitteruser and twitterpass. Login
 * results from the SDK come back through onActivityResult, which must forward them for the
 * listeners to fire.
 */
package com.torlatro.instameme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.IOException;
import java.net.MalformedURLException;

public class ConfigAccounts extends Activity{
	
	/**
	 * Facebook and Twitter rows; the touch listener tells them apart by identity.
	 */
	TableRow setFB,setTW;
	AlertDialog.Builder popText;
	/**
	 * Dialog fields, recreated on every Twitter-row touch so the OK handler reads the current
	 * dialog's text.
	 */
	EditText inputUser, inputPass;
	ImageView imgFace,imgTwit;
	public Context appContext;
	/**
	 * Facebook SDK client shared by the startup check, the Facebook row and onActivityResult.
	 */
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private SharedPreferences mPrefs;
	String usernameTwit="", passwordTwit="";
	/**
	 * True only after checkValidFacebook's login completes, and false after a Facebook error
	 * there; the Facebook row uses it to decide whether to log out first.
	 */
	boolean faceFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is only printed, so later fields may stay null.
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.configuration);
			appContext = getApplicationContext();
			setFB = (TableRow)findViewById(R.id.rowConfFace);
			setTW = (TableRow)findViewById(R.id.rowConfTwi);
			imgFace = (ImageView)findViewById(R.id.checkFBConfig);
			imgTwit = (ImageView)findViewById(R.id.checkTWConf);
			setFB.setOnTouchListener(configure);
			setTW.setOnTouchListener(configure);
			TextView conTitle = (TextView)findViewById(R.id.confiTItle);
			TextView faceTitle = (TextView)findViewById(R.id.configFBTxt);
			TextView twitTitle = (TextView)findViewById(R.id.configTWTxt);
			Typeface   newtpf2  = 
					  Typeface.createFromAsset(getAssets(),
					                                         "fonts/kiddysans_fat-webfont.ttf");
			faceTitle.setTypeface(newtpf2);
			twitTitle.setTypeface(newtpf2);
			conTitle.setTypeface(newtpf2);
			// mPrefs must be set before checkValidFacebook runs, because its completion handler
			// writes the token into it.
			mPrefs = getPreferences(MODE_PRIVATE);
			
			popText = new AlertDialog.Builder(this);
			
			checkValidFacebook();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
			
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	
	
	/**
	 * Signs in with default permissions and only updates the check icon; it neither stores the
	 * token nor changes faceFlag.
	 */
	public void signOnFB(){
		
		facebook.authorize(this,
                new Facebook.DialogListener() {
                    @Override
                    public void onComplete(Bundle values) {
                    	Log.i("Config","todo bien");
                    	imgFace.setImageResource(R.drawable.bot_check);
                    }

                    @Override
                    public void onFacebookError(FacebookError error) {
                    	imgFace.setImageResource(R.drawable.bot_check2);
                    	}

                    @Override
                    public void onError(DialogError e) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
		
	}
	
	/**
	 * Shared by both rows; any other view falls through without action.
	 */
	private View.OnTouchListener configure = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("Configuration","view "+v.getId());
			if(v.equals(setFB)){
			
				Log.i("Configuration","Drawable boton "+faceFlag);
				// The caught exceptions are only printed, and the icon is left unchanged.
				try{
					// Drop the current session before signing in again
					if(faceFlag){
						facebook.logout(appContext);
					}
					
					signOnFB();

					
				}catch(MalformedURLException mue){
					mue.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}else if(v.equals(setTW)){
				try{
					inputUser = new EditText(ConfigAccounts.this);
					inputPass = new EditText(ConfigAccounts.this);                    
	                TextView userTxt = new TextView(ConfigAccounts.this);
	                userTxt.setText("Username");
	                userTxt.setPadding(5, 0, 0, 0);
	                TextView passTxt = new TextView(ConfigAccounts.this);
	                passTxt.setText("Password");
	                passTxt.setPadding(5, 0, 0, 0);
	                inputUser = new EditText(ConfigAccounts.this);
	                inputUser.setSingleLine();
	                inputPass = new EditText(ConfigAccounts.this);
	                inputPass.setSingleLine();
	                inputPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                LinearLayout containerPass = new LinearLayout(ConfigAccounts.this);
	                containerPass.setOrientation(LinearLayout.VERTICAL);
	                containerPass.addView(userTxt);
					containerPass.addView(inputUser);
					containerPass.addView(passTxt);
					containerPass.addView(inputPass);
					// The builder is reused across touches, so the title, message, view and
					// buttons are set again each time before show.
					popText.setTitle("Configuración");
					popText.setMessage("Ingresa los datos de tu cuenta de Twitter");
					popText.setView(containerPass);
					popText.setPositiveButton((ConfigAccounts.this).getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							
							// Uses the default shared preferences, not mPrefs, so the Confirmation
							// screen can read the same keys.
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ConfigAccounts.this);
							String nomUser = inputUser.getText().toString();
							String passUser = inputPass.getText().toString();
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putString("twitteruser", nomUser);
							editor.putString("twitterpass", passUser);
							editor.commit();
							imgTwit.setImageResource(R.drawable.bot_check);
						}
					
					});
					// Cancel closes the dialog without saving anything.
					popText.setNeutralButton((ConfigAccounts.this).getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();

						}
					});

					popText.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				
				
			}
			// Returning false leaves the touch unconsumed.
			return false;
		}
		
	};
	
	/**
	 * With a valid session nothing happens, so faceFlag and the icon keep their current values.
	 * Otherwise it logs in with no extra permissions and, on success, saves the token and expiry
	 * for later sessions.
	 */
	public void checkValidFacebook(){
        if (!facebook.isSessionValid()) {
            facebook.authorize(this,new String[] {}, new Facebook.DialogListener() {
                @Override
                public void onComplete(Bundle values) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("access_token", facebook.getAccessToken());
                    editor.putLong("access_expires", facebook.getAccessExpires());
                    editor.commit();
                    Toast goodtoken = Toast.makeText(ConfigAccounts.this, "Tu sesión sigue activa", Toast.LENGTH_LONG);
					goodtoken.show();
                    imgFace.setImageResource(R.drawable.bot_check);
                    faceFlag=true;
                    Log.i("Config","flag true");
                }

                @Override
                public void onCancel() {
              	Log.i("Config","cancel");
                }

                @Override
                public void onFacebookError(FacebookError e) {
              	Log.i("Config","fberror");
              	// A Facebook error clears faceFlag and switches to the alternate icon.
              	faceFlag=false;
              	imgFace.setImageResource(R.drawable.bot_check2);
                }

                @Override
                public void onError(DialogError e) {
              		Toast goodtoken = Toast.makeText(ConfigAccounts.this, "Ha ocurrido un error.", Toast.LENGTH_LONG);
					goodtoken.show();
                    
              	Log.i("Config","otroerror");
                }
            });
        }
    }
    
    
    /**
     * Facebook's authorize can hand off to another activity for login; forwarding the result here
     * is what lets the SDK call the DialogListener passed to authorize.
     */
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Hand the login result back to the Facebook SDK
        facebook.authorizeCallback(requestCode, resultCode, data);
        Log.i("Config","autorizado");
    }
	

}
