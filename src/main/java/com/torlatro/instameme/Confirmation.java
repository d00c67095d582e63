/*
 * Final screen that shows the finished meme and shares it. On create it reads the photo path and
 * the on/off choices for Twitter and Facebook from the intent, restores any saved Facebook token
 * and expiry, and launches PostingsSocial. Before that task's background work starts, it asks
 * Facebook for publish permission on the UI thread, and a completed login posts the re-encoded
 * photo to the user's photos. In the background it uploads the same file through TwitPic with the
 * credentials saved by the account screen. The start button goes back to Main.
 */
package com.torlatro.instameme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.harrison.lee.twitpic4j.TwitPic;
import com.harrison.lee.twitpic4j.TwitPicResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Confirmation extends Activity {
	
	ImageView palomitaFace, palomitaTwit;
	String urlPhoto;
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private SharedPreferences mPrefs;
	/**
	 * Share switches from the intent; only the exact string "on" enables a service.
	 */
	String twit,face;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finalphoto);
		palomitaFace =(ImageView)findViewById(R.id.checkFB);
		palomitaTwit =(ImageView)findViewById(R.id.checkTW);
		mPrefs = getPreferences(MODE_PRIVATE);
		
		// The extras must be present or this throws; urlPhoto serves both as a Uri for display and
		// as a file path for decoding and upload.
		urlPhoto = getIntent().getExtras().getString("com.torlatro.instameme.urlphoto");
		twit = getIntent().getExtras().getString("com.torlatro.instameme.twitter");
		face = getIntent().getExtras().getString("com.torlatro.instameme.facebook");
		Log.i("Confirmation","face "+face+" twit "+twit);
		
		// Restore the saved Facebook session
		String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
        // null and 0 mean nothing was saved, so the SDK keeps its own values for those fields.
        if(access_token != null) {
            facebook.setAccessToken(access_token);
        }
        if(expires != 0) {
            facebook.setAccessExpires(expires);
        }
        ImageView fotoMeme = (ImageView)findViewById(R.id.finalPhotoDisp);
        Uri locatePic = Uri.parse(urlPhoto);
        fotoMeme.setImageURI(locatePic);
        TextView finText = (TextView)findViewById(R.id.finalShareTxt);
        Typeface   newtpf2  = 
                Typeface.createFromAsset(getAssets(),
                                               "fonts/kiddysans_fat-webfont.ttf");
		finText.setTypeface(newtpf2);
        TextView finText2 = (TextView)findViewById(R.id.finaltxtShared);
        finText2.setTypeface(newtpf2);
        TextView finText3 = (TextView)findViewById(R.id.finalCreateTxt);
        finText3.setTypeface(newtpf2);
        
        Button start = (Button)findViewById(R.id.btn_start);
        start.setOnClickListener(startAgain);
        // Sharing starts as soon as the screen is created, with no user action.
        PostingsSocial posts = new PostingsSocial();
		posts.execute();
	}	
	
	private View.OnClickListener startAgain = new View.OnClickListener() { 
		   public void onClick(View v) { 
			   Intent i = new Intent(Confirmation.this,Main.class);
			   // CLEAR_TOP removes the activities above an existing Main in the task instead of
			   // stacking another, and finish drops this screen too.
			   i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   startActivity(i);
			   finish();
		   } 
	};
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	/**
	 * Facebook work starts in onPreExecute because authorize shows login UI and must run on the UI
	 * thread; only the Twitter upload runs in doInBackground.
	 */
	public class PostingsSocial extends AsyncTask<Void, Void,String> {
		ProgressDialog mProgress;
		@Override
		protected void onPreExecute() {
        
			 // Comparing from the literal side also treats a null extra as off.
			 if("on".equals(face)) autFace();
			         
       }
		@Override
		protected String doInBackground(Void... arg0) {
			
			try{
			if(twit!=null&&twit.equals("on")) shareTwitter();
			 
			}catch(Exception e){
				// Twitter failures are only printed, and the result is "ok" in every case;
				// onPostExecute ignores it.
				e.printStackTrace();
				
			}
			return "ok";
		}
	    @Override
	    protected void onPostExecute(String result) {        	
	       
	    }
	}
	
	/**
	 * Both branches end in autFace. A valid session goes straight there; otherwise a basic login
	 * runs first, and its token and expiry are saved before autFace is called.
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
                    autFace();
                    Toast goodtoken = Toast.makeText(Confirmation.this, "Tu sesión sigue activa", Toast.LENGTH_LONG);
					goodtoken.show();
                    palomitaFace.setImageResource(R.drawable.bot_check);
                    Log.i("final", " checkValidFacebook fon ");
                    
                }

                // Cancel, Facebook error and dialog error each show a toast and swap in the
                // bot_configurar icon.
                @Override
                public void onCancel() {
                    Toast goodtoken = Toast.makeText(Confirmation.this, "Configura tu cuenta en el menú de Configuración.", Toast.LENGTH_LONG);
					goodtoken.show();
                	palomitaFace.setImageResource(R.drawable.bot_configurar);
                }

                @Override
                public void onFacebookError(FacebookError e) {
              	Toast.makeText(Confirmation.this, (getResources().getString(R.string.erroface)), Toast.LENGTH_LONG).show();
              	palomitaFace.setImageResource(R.drawable.bot_configurar);
                }

                @Override
                public void onError(DialogError e) {
              	Toast goodtoken = Toast.makeText(Confirmation.this, "Ha ocurrido un error.", Toast.LENGTH_LONG);
				goodtoken.show();
				palomitaFace.setImageResource(R.drawable.bot_configurar);
                }
            });
        }else{
        	autFace();
        }
    }
	
	public void autFace(){
		// Ask for publish permission, then upload the photo
		facebook.authorize(Confirmation.this, new String[] {"publish_stream"}, new Facebook.DialogListener(){
			public void onFacebookError(FacebookError facebookError) {
				Toast.makeText(Confirmation.this, (getResources().getString(R.string.erroface)), Toast.LENGTH_LONG).show();
				
			}

			@Override
			public void onError(DialogError e) {
				Toast.makeText(Confirmation.this, (getResources().getString(R.string.erroface)), Toast.LENGTH_LONG).show();
				
			}

			@Override
			public void onComplete(Bundle values) {
				postToWall(values.getString("access_token")); 				
			}

			@Override
			public void onCancel() {
				Toast.makeText(Confirmation.this, (getResources().getString(R.string.erroface)), Toast.LENGTH_LONG).show();
				
			}
		});
	}
	
	/**
	 * Decodes the image at urlPhoto and re-encodes it as JPEG at quality 100, the top of the 0 to
	 * 100 scale. It then posts the bytes with the token to the Graph path me/photos.
	 */
	private void postToWall(String accessToken){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    Bitmap bitmap = BitmapFactory.decodeFile(urlPhoto);
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
	    byte[] bitmapdata = bos.toByteArray();
	    Bundle bundle = new Bundle();
	    bundle.putByteArray("facebookPictureData", bitmapdata);
	    bundle.putString("access_token", accessToken);
		try {
			
			// The response is not read; only the caught exceptions produce a toast with their
			// message.
			facebook.request("me/photos", bundle, "POST");
		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (MalformedURLException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	public void shareTwitter(){
		File picture = new File(urlPhoto);
    	// The existence check only logs; the upload is attempted either way.
    	if(picture.exists()){
    	Log.i("conf","this pic is available");
    	}
    	
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	// Missing keys read as empty strings, so TwitPic gets empty credentials if the account
    	// screen never saved any.
    	String nomUser = sharedPreferences.getString("twitteruser", "");
  		String passUser = sharedPreferences.getString("twitterpass", "");
  		Log.i("conf","value "+nomUser);
		TwitPic tpRequest = new TwitPic(nomUser, passUser);
		TwitPicResponse tpResponse = null;
		
		try {
			// Any upload exception is printed and leaves tpResponse null, so nothing is dumped.
			tpResponse = tpRequest.uploadAndPost(picture, (getResources().getString(R.string.twitshare)));
			 
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (tpResponse != null) {
			tpResponse.dumpVars();
			 
		}
		
		
	
	}
	
	
}
