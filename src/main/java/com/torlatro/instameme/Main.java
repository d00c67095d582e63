/*
 * Start screen that sends the user to pick a gallery image, take a photo, open the information
 * screen or set up accounts, all through one click listener that compares the tapped view. A
 * gallery pick comes back in onActivityResult, is turned into a file path by getPath and is passed
 * to TakePic with mode "file"; the camera button opens TakePic with mode "camara" instead. An
 * animation that never changes opacity serves only as a repeating one-second timer to cycle a face
 * image, and the back key asks for confirmation before closing.
 */
package com.torlatro.instameme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class Main extends Activity 
{
	/**
	 * Request code for the gallery pick, matched in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;
	ImageView picShot;
	ImageView takeShot;
	ImageView info;
	ImageView config;
	boolean stop=false;
	/**
	 * Index of the next face frame for onAnimationRepeat, kept within 0 to 2.
	 */
	int x=0;
	private String selectedImagePath;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        picShot=(ImageView) findViewById(R.id.btn_pickpic);
        takeShot=(ImageView) findViewById(R.id.btn_takepic);
        info=(ImageView) findViewById(R.id.btn_info);
        config=(ImageView) findViewById(R.id.btn_config);
        
        picShot.setOnClickListener(pushedButton);
        takeShot.setOnClickListener(pushedButton);
        info.setOnClickListener(pushedButton);
        config.setOnClickListener(pushedButton);
        
        final ImageView imageView = (ImageView)findViewById(R.id.rotateFace);
        
        // Alpha stays at 1.0 throughout, so nothing fades; each 1000 ms cycle only triggers
        // onAnimationRepeat.
        Animation fadeAnimation = new AlphaAnimation(1.0f, 1.0f);
        fadeAnimation.setDuration(1000); 
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				imageView.setImageResource(R.drawable.cara_1);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

				// x steps through 0, 1 and 2 and then wraps, so successive repeats show cara_2,
				// cara_3 and cara_1 and then start over, following the cara_1 set in
				// onAnimationStart.
				switch (x) {
				case 0:
					imageView.setImageResource(R.drawable.cara_2);
					x++;
					break;
				case 1:
					imageView.setImageResource(R.drawable.cara_3);
					x++;
					break;
				case 2:
					imageView.setImageResource(R.drawable.cara_1);
					x=0;
					break;
				default:
					imageView.setImageResource(R.drawable.cara_1);
					break;
				}
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.setImageResource(R.drawable.cara_3);
			}
		});
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.INFINITE);           
        imageView.startAnimation(fadeAnimation);
       
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    }
    
    public View.OnClickListener pushedButton=new View.OnClickListener()
    {
		
		public void onClick(View v) 
		{
			if(v.equals(picShot))
			{
				// The system chooser lets the user pick any image type, and the choice comes back
				// under SELECT_PICTURE.
				Intent intent = new Intent();
                intent.setType("image/*"); 
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.pickgallery)), SELECT_PICTURE);
			}
			else if(v.equals(takeShot))
			{				
				Intent i = new Intent(Main.this, TakePic.class);
				i.putExtra("com.torlatro.instameme.getpict","camara");
				startActivity(i);
			}
			else if(v.equals(info))
			{				
				Intent i = new Intent(Main.this,Information.class);
				startActivity(i);
			}
			else if(v.equals(config))
			{				
				Intent i = new Intent(Main.this, ConfigAccounts.class);
				startActivity(i);
			}
		}
	};
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) 
	{  		
		 // Cancelled picks and other request codes are ignored.
		 if(resultCode==RESULT_OK)
       {    
          switch(requestCode)
          {
          case SELECT_PICTURE:
        	  
        	  	Uri selectedImageUri = data.getData();              	        	  
        	  
        	  	// getPath returns null when the provider gives no cursor, no DATA column or no
        	  	// row, and that value is passed to TakePic as it is.
        	  	selectedImagePath = getPath(selectedImageUri);
        	  	Log.i("Main", "selected path "+selectedImagePath);
        	  
        	  	Intent i=new Intent(this, TakePic.class);
        	  	
        	  	i.putExtra("com.torlatro.instameme.getpict","file");
        	  	i.putExtra("com.torlatro.instameme.pathFile", selectedImagePath);
        	  	
        	  	startActivity(i);
        	  	break;
       	  }
       }
	}
	
	/**
	 * Resolves a gallery content URI to a file path through the MediaStore DATA column, reading
	 * the first row. managedQuery hands the cursor's lifecycle to the activity. With no cursor,
	 * no DATA column or no row it returns null.
	 */
	public String getPath(Uri uri) 
    {
	    String[] projection = { MediaStore.Images.Media.DATA };
	    Cursor cursor = managedQuery(uri, projection, null, null, null);
	    // Checking the index first means getColumnIndexOrThrow below cannot throw for a missing
	    // column.
	    if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) == -1)
	    {
	    	return null;
	    }
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    if (!cursor.moveToFirst())
	    {
	    	return null;
	    }
	    return cursor.getString(column_index);
	}
	
	/**
	 * Replaces the default back behaviour: the activity finishes only through the dialog's
	 * positive button, and setCancelable(false) keeps the back key from dismissing the dialog.
	 */
	public void onBackPressed() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.out)
			   .setCancelable(false)
			   .setPositiveButton(R.string.sii, 
					   new DialogInterface.OnClickListener() 
			   {
				   public void onClick(DialogInterface dialog, int id) 
				   {
					   Main.this.finish();
				   }
			   })
			   .setNegativeButton(R.string.noo, 
					   new DialogInterface.OnClickListener() 
					   {
							   public void onClick(DialogInterface dialog, int id) 
							   {
								   dialog.cancel();
							   }
					   });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
