/*
 * Shows the information and terms screen: tapping the logo opens a web page in whichever app
 * handles ACTION_VIEW, and the two terms text views get the kiddysans font loaded from assets.
 */
package com.torlatro.instameme;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Information extends Activity 
{
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        
        ImageView logocm=(ImageView) findViewById(R.id.imageLogo);
        logocm.setOnClickListener(new View.OnClickListener ()
        {
			
			public void onClick(View v) 
			{
				String urlLocation="http://www.studio.example";
	        	
	        	// If no installed app can handle the view intent, startActivity throws
	        	// ActivityNotFoundException.
	        	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLocation) );
				startActivity(i);
			}
        });
        
        TextView titleTerm=(TextView) findViewById(R.id.txtTitleTerms);
        TextView titleTermRules=(TextView) findViewById(R.id.txtTerms);
        
        Typeface newtpf2 = Typeface.createFromAsset(getAssets(),"fonts/kiddysans_fat-webfont.ttf");
        titleTerm.setTypeface(newtpf2);
        titleTermRules.setTypeface(newtpf2);
        
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
    	super.onConfigurationChanged(newConfig);
    }

}
