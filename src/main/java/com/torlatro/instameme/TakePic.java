/*
 * Builds a meme editor screen in code: a header, four category buttons, a drawing view, zoom
 * controls and a gallery of asset images. A background photo comes from the camera or from a file
 * path passed in the intent. It is scaled to the canvas height and center-cropped to the canvas
 * width. Picking a gallery entry appends an item to bitmapsAdded. Touches, zoom, double taps, long
 * presses and the erase menu act only on the last item of that list. The view draws the background
 * and then each item in list order, and the done menu saves that drawing as a JPEG and opens Final
 * with its path.
 */
package com.torlatro.instameme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TakePic extends Activity {



	/**
	 * Filled from the drawing view's cache when done is chosen; the JPEG is written from this
	 * bitmap.
	 */
	public Bitmap finalMeme;
	private GestureDetector mGestureDetector;
	public Bitmap textBitmap;
	
	//Var para controlar el zoom de meme
	int distancia = 0;
	int distancia2 = 0;
	int invertToggle = 0;
	int inverted = 0;
	float dx = 0;
	float dy = 0;
	
	public boolean erased = false;
	public boolean touchedthis = false;
	
	/**
	 * Last touch point. It holds raw screen coordinates, or canvas coordinates for touches below
	 * minTouchY, and onShowPress reads it to place the item.
	 */
	float x = 0;
	float y = 0;
	/**
	 * Multiplier on the last item's original size. It is reset to 1 for each new item, multiplied
	 * or divided by RESIZE on zoom, and set to 1 or -1 by invert.
	 */
	double scaleFactor = 1;
	
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int CAMERA_PIC_REQUEST = 1337; 
	private static final String TAG = "TakePic";
	private String selectedImagePath;
    /**
     * Canvas size in pixels: three quarters of the display width and half its height, set in
     * onCreate before anything reads it. A 480 by 800 display gives 360 by 400.
     */
    int sWidth = 0; 
	int sHeight = 0;
	/**
	 * Size of the most recently added item as first decoded or rendered.
	 */
	int origWdBit = 0;
	int origHdBit = 0;
	/**
	 * One stream field shared by the gallery click, invert and resizeMeme; each reassigns it when
	 * it opens an asset.
	 */
	InputStream stream = null;
	private static final int SELECT_PICTURE = 1;
	/**
	 * Items drawn over the background in list order, so later ones cover earlier ones; the last
	 * entry is the one every edit acts on.
	 */
	List<BitmapInfo> bitmapsAdded = new ArrayList<BitmapInfo>();
	List<TextView> balloonAdded = new ArrayList<TextView>();
	public Bitmap expandedImg;
	/**
	 * The drawing view. Its constructor also sets the placeholder background and creates
	 * mGestureDetector, so it must exist before onTouchEvent runs.
	 */
	public EditMeme neoCanvas;
	public AlertDialog.Builder popInText;
	/**
	 * Canvas from the most recent onDraw pass, which other methods pass back to onDraw; it is null
	 * until the view first draws.
	 */
	public Canvas canvasCopy;
	public ImageView meme;
	public ImageView balloon;
	public ImageView onom;
	public ImageView props;
	/**
	 * Asset names currently shown in the gallery. The adapter holds this same list object, so a
	 * gallery position indexes it directly in the click handler.
	 */
	List<String> memesList = new ArrayList<String>();
	public LinearLayout linearScroll;
	public Gallery options;
	public Button goback;
	public Button done;
	public Button erase;
	ScrollView scrollPrincipal;
	private static final int START_DRAGGING = 5;
	private static final int STOP_DRAGGING = 0;
	/**
	 * Zoom step: each zoom-in multiplies scaleFactor by 1.05 and each zoom-out divides by it, so
	 * two zoom-ins give about 1.1025.
	 */
	private static final float RESIZE = 1.05F;
	/**
	 * Lowest screen y at which a touch moves an item, chosen in onTouchEvent from sHeight.
	 */
	int minTouchY;

	/**
	 * Swaps the gallery contents to one of four asset groups, depending on which category button
	 * was clicked.
	 */
	public View.OnClickListener addImage = new View.OnClickListener() {
		public void onClick(View v) {

			if(v.equals(meme)){
				// memesList is cleared and refilled in place, so the previous adapter sees the
				// change as well; a new adapter is then set so the gallery rebuilds with the new
				// count.
				memesList.clear();
				memesList.add("meme01.png");
				memesList.add("meme02.png");
				memesList.add("meme03.png");
				memesList.add("meme04.png");
				memesList.add("meme05.png");
				memesList.add("meme06.png");
				memesList.add("meme07.png");
				memesList.add("meme08.png");
				memesList.add("meme09.png");
				memesList.add("meme10.png");
				memesList.add("meme11.png");
				memesList.add("meme12.png");
				memesList.add("meme13.png");
				memesList.add("meme14.png");
				memesList.add("meme15.png");
				memesList.add("meme16.png");
				memesList.add("meme17.png");
				memesList.add("meme18.png");
				memesList.add("meme19.png");
				memesList.add("meme20.png");

				options.setAdapter(new ImageAdapter(TakePic.this, memesList));            


			}else if(v.equals(balloon)){
				memesList.clear();
				// The order here matches the switch in the gallery click handler: position 0 gets
				// globo_bl, 1 globo_br, 2 globo_tl and 3 globo_tr.
				memesList.add("globo_blpt.png");
				memesList.add("globo_brpt.png");
				memesList.add("globo_tlpt.png");
				memesList.add("globo_trpt.png");

				options.setAdapter(new ImageAdapter(TakePic.this, memesList));            

			}else if(v.equals(onom)){

				memesList.clear();
				memesList.add("bam_02.png");
				memesList.add("boom_05.png");
				memesList.add("crash_01.png");
				memesList.add("pow_03.png");
				memesList.add("puff_06.png");
				memesList.add("sokbam_04.png");
				memesList.add("zape_08.png");
				memesList.add("zoom_07.png");
				options.setAdapter(new ImageAdapter(TakePic.this, memesList));            

			}else if(v.equals(props)){

				memesList.clear();
				memesList.add("bigote_1.png");
				memesList.add("bigote_2.png");
				memesList.add("bigote_3.png");
				memesList.add("chela.png");
				memesList.add("corazonroto.png");
				memesList.add("corbata.png");
				memesList.add("lentes.png");
				memesList.add("pufff.png");
				memesList.add("slurp.png");
				memesList.add("troll_hair.png");
				memesList.add("ninja_mask.png");

				options.setAdapter(new ImageAdapter(TakePic.this, memesList));  

			}


		}
	};

	//----------------------------------------------------------------------------------
	
	private View.OnClickListener zoomListener = new View.OnClickListener() {

		// Enlarges the last item by one RESIZE step, then draws onto the canvas kept from the
		// previous pass.
		public void onClick(View v) {

			Log.i("zoom","IN");
			neoCanvas.resizeMeme(true);
			neoCanvas.onDraw(canvasCopy);
		}

	};

	private View.OnClickListener zoomListenerOut = new View.OnClickListener() {

		public void onClick(View v) {
			// Same as zoom in, except that scaleFactor is divided by RESIZE, which shrinks the
			// last item.
			Log.i("zoom","OUT");
			neoCanvas.resizeMeme(false);
			neoCanvas.onDraw(canvasCopy);

		}

	};

	//----------------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The getpict extra chooses the camera or a file. Any other value leaves the placeholder
		// background set by EditMeme.
		Bundle extras = getIntent().getExtras();
		String getPictOption = extras.getString("com.torlatro.instameme.getpict");


    		Display display = getWindowManager().getDefaultDisplay(); 
    		// Truncated to int after scaling, so a display 481 pixels wide gives 360.
    		sWidth = (int) (display.getWidth()*0.75);
    		sHeight = (int) (display.getHeight() *0.5); 
    		LinearLayout principal = new LinearLayout(this);
    		principal.setOrientation(LinearLayout.VERTICAL);
    		principal.setWeightSum(1);

    		//---------------------------------------------------
    		Drawable fondomm = getResources().getDrawable(R.drawable.fondo);
    		principal.setBackgroundDrawable(fondomm);

    		// The gallery starts on the meme group, the same list the first category button loads.
    		memesList.add("meme01.png");
    		memesList.add("meme02.png");
    		memesList.add("meme03.png");
    		memesList.add("meme04.png");
    		memesList.add("meme05.png");
    		memesList.add("meme06.png");
    		memesList.add("meme07.png");
    		memesList.add("meme08.png");
    		memesList.add("meme09.png");
    		memesList.add("meme10.png");
    		memesList.add("meme11.png");
    		memesList.add("meme12.png");
    		memesList.add("meme13.png");
    		memesList.add("meme14.png");
    		memesList.add("meme15.png");
    		memesList.add("meme16.png");
    		memesList.add("meme17.png");
    		memesList.add("meme18.png");
    		memesList.add("meme19.png");
    		memesList.add("meme20.png");

    		scrollPrincipal = new ScrollView(this);


    		linearScroll = new LinearLayout(this);
    		linearScroll.setOrientation(LinearLayout.VERTICAL);
    		linearScroll.setDrawingCacheEnabled(true);
    		//---------------------------------------------------
    		ImageView titleImage = new ImageView(this);
    		titleImage.setBackgroundResource(R.drawable.header);
    		// The header is a fifth of sHeight high. The row weights .07, .1, .63 and .2 add up to
    		// principal's weight sum of 1.
    		principal.addView(titleImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
    				sHeight/5, .07f));




    		TableRow buttonRow = new TableRow(this);
    		meme = new ImageView(this);
    		meme.setBackgroundResource(R.drawable.bot_memes);

    		balloon= new ImageView(this);
    		balloon.setBackgroundResource(R.drawable.bot_globos);

    		onom= new ImageView(this);
    		onom.setBackgroundResource(R.drawable.bot_onomatopeyas);

    		props= new ImageView(this);
    		props.setBackgroundResource(R.drawable.bot_cosas);


            meme.setOnClickListener(addImage);
            balloon.setOnClickListener(addImage);
            onom.setOnClickListener(addImage);
            props.setOnClickListener(addImage);

    		buttonRow.addView(meme,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.25f));
    		buttonRow.addView(balloon,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.25f));
    		buttonRow.addView(onom,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.25f));
    		buttonRow.addView(props,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.25f));
    		buttonRow.setWeightSum(1);

    		principal.addView(buttonRow, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
    				sHeight/5, .1f));

    		// Creating EditMeme here sets expandedImg to the placeholder and creates
    		// mGestureDetector. A file or camera image set later replaces the placeholder.
    		neoCanvas = new EditMeme(this);

    		// The view gets 12 extra pixels in each direction. onDraw centers the background in
    		// that size, so a full 360 by 400 background sits 6 pixels in from each edge.
    		linearScroll.addView(neoCanvas, new ViewGroup.LayoutParams(sWidth+12,sHeight+12));
    		linearScroll.setGravity(Gravity.CENTER);
    		

    		principal.addView(linearScroll, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
    				LayoutParams.WRAP_CONTENT, .63f)); 

    		//---------------------------------------------------

    		ZoomControls zoomButtons = new ZoomControls(this);
    		zoomButtons.setIsZoomInEnabled(true);
    		zoomButtons.setIsZoomOutEnabled(true);

    		zoomButtons.setOnZoomInClickListener(zoomListener);
    		zoomButtons.setOnZoomOutClickListener(zoomListenerOut);
    		zoomButtons.setGravity(Gravity.CENTER_VERTICAL);

    		//--------------------------------------------------------
    		TableRow buttonRow2 = new TableRow(this);

    		options= new Gallery(this);
    		options.setAdapter(new ImageAdapter(this, memesList));  

    		// Adds the picked entry as a new last item at (0,20). Balloons go through a text
    		// dialog; other assets are decoded directly.
    		options.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    				AssetManager assetManager = getAssets();
    				// Each new item starts at its original size, so zoom from the previous item
    				// does not carry over.
    				scaleFactor = 1;

    				//SI ES UN GLOBO LA HISTORIA ES OTRA
    				try {
    					// Any name containing "globo" is rendered as a text balloon instead of
    					// being decoded as an image.
    					if(memesList.get(position).contains("globo")){


    						TextView textusr = new TextView(TakePic.this);
    						textusr.setText("-mensaje-");
    						Drawable back= getResources().getDrawable(R.drawable.globo_bl);
    						// Only positions 0 to 3 exist in the balloon group; the default case
    						// also falls back to globo_bl.
    						switch(position){
    						case 0:

    							back= getResources().getDrawable(R.drawable.globo_bl);
    							break;
    						case 1:
    							back= getResources().getDrawable(R.drawable.globo_br);
    							break;
    						case 2:
    							back= getResources().getDrawable(R.drawable.globo_tl);
    							break;
    						case 3:
    							back= getResources().getDrawable(R.drawable.globo_tr);
    							break;
    						default:
    							back= getResources().getDrawable(R.drawable.globo_bl);
    							break;
    						}
    						textusr.setBackgroundDrawable(back);
    						textusr.setDrawingCacheEnabled(true);
    						textusr.setTextColor(Color.BLACK);

    						textusr.setPadding(0, 15, 0, 0);
    						textusr.setGravity(Gravity.CENTER);
    						textusr.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 



    						FrameLayout framey = new FrameLayout(TakePic.this);
    						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
    								LinearLayout.LayoutParams.WRAP_CONTENT);

    						framey.setLayoutParams(layoutParams);
    						framey.addView(textusr);

    						// Before layout both widths are zero, and a measure spec of zero means
    						// unspecified. The frame therefore measures to the natural size of the
    						// text and background, and that size sets the bitmap.
    						framey.measure(textusr.getWidth(), textusr.getHeight());
    						framey.getDrawingCache(true);

    						Bitmap textBitmap = Bitmap.createBitmap(framey.getMeasuredWidth(), framey.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    						Canvas c = new Canvas(textBitmap);
    						Log.i("Midiendo","medidasforzadas "+framey.getMeasuredWidth()+"- " +framey.getMeasuredHeight());
    						// The frame is laid out at a fixed 80 by 100 and drawn into the
    						// bitmap; anything outside the bitmap's measured size is clipped by
    						// its canvas.
    						framey.layout(0, 0, 80, 100);
    						framey.draw(c);

    						// A balloon starts at (0,20) with placeholder text until the dialog
    						// sets the real text; like any new item it is not inverted.
    						BitmapInfo objBit = new BitmapInfo(textBitmap, 0, 20, back,"probando");
    						inverted =0;
    						origWdBit = textBitmap.getWidth();
    						origHdBit = textBitmap.getHeight();

    						// The balloon shows at once with the placeholder text while the dialog
    						// stays open.
    						bitmapsAdded.add(objBit);

    						neoCanvas.invalidate();

    						popInText = new AlertDialog.Builder(TakePic.this);
    						popInText.setTitle(getResources().getString(R.string.app_name));
    						popInText.setMessage(getResources().getString(R.string.message)); 
    						final EditText input = new EditText(TakePic.this);
    						popInText.setView(input);

    						popInText.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int whichButton) {
    								String message = input.getText().toString();

    								// The text goes to whichever item is last when OK is pressed.
    								// resizeMeme then redraws the balloon from origText with
    								// scaleFactor 1 times 1.05, so it appears at 105 percent of
    								// its natural size.
    								bitmapsAdded.get(bitmapsAdded.size()-1).origText = message;
    								scaleFactor = 1;
    								neoCanvas.resizeMeme(true);

    							}
    						});
    						popInText.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int whichButton) {
    								// Cancel stores an empty string rather than null, so later
    								// resizes still treat the item as a balloon and redraw it with
    								// no text.
    								bitmapsAdded.get(bitmapsAdded.size()-1).origText = "";

    								scaleFactor = 1;
    								neoCanvas.resizeMeme(true);
    								dialog.cancel();
    							}
    						});

    						popInText.show();



    					}else{

    						// Assets other than balloons are decoded at full size; inverted is
    						// cleared so the new item is not treated as inverted.
    						stream = assetManager.open(memesList.get(position));
    						BufferedInputStream bis = new BufferedInputStream(stream);
    						Bitmap meme = BitmapFactory.decodeStream(bis);
    						bis.close();

    						BitmapInfo objBit = new BitmapInfo(meme, 0, 20, memesList.get(position));
    						inverted =0;

    						origWdBit = meme.getWidth();//Solo para nuestro control
    						origHdBit = meme.getHeight();//Solo para nuestro control

    						bitmapsAdded.add(objBit);

    						neoCanvas.invalidate();	//TODO: Si podemos controlar esto mejor.
    					}

    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		});


    		buttonRow2.addView(zoomButtons,new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,.2f));
    		buttonRow2.addView(options,new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,.8f));
    		buttonRow2.setBackgroundResource(R.drawable.barra_abajo);
    		buttonRow2.setPadding(0, 10, 0, 0);
    		buttonRow2.setWeightSum(1);
    		principal.addView(buttonRow2, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
    				sHeight/5, .2f));




    		setContentView(principal);	

    		// The camera result arrives later in onActivityResult under CAMERA_PIC_REQUEST.
    		if(getPictOption.equals("camara")){


    			// take a photo
    			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
    			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);  




    		}else if(getPictOption.equals("file")){
    			try{
    				BitmapFactory.Options optionsbit = new BitmapFactory.Options();
    				// Decodes at one eighth of each dimension before scaling up to the canvas
    				// height; a 2592 by 1944 file becomes 324 by 243.
    				optionsbit.inSampleSize = 8;

    				selectedImagePath = extras.getString("com.torlatro.instameme.pathFile");
    				Bitmap image = BitmapFactory.decodeFile(selectedImagePath,optionsbit);


    				// The width keeps the aspect ratio and is computed in integers from left to
    				// right. For sHeight 400 and a 640 by 480 image, 400*640 = 256000, and
    				// dividing by 480 gives 533.
    				Bitmap expandedImg2 = Bitmap.createScaledBitmap(image,(sHeight*image.getWidth()/image.getHeight()), sHeight, true);
    				image.recycle();
    				int xPosBit;
    				int newXWd;
    				// Images no wider than the canvas keep their width and start at x 0. Wider
    				// ones are cropped to sWidth around the center, so 533 pixels in a 360 canvas
    				// start at (533-360)/2 = 86.
    				if (expandedImg2.getWidth()<= sWidth){
    					xPosBit = 0;
    					newXWd = expandedImg2.getWidth();
    				}else{
    					xPosBit = ((expandedImg2.getWidth()-sWidth)/2);
    					newXWd = sWidth;
    				}

    				// The scaled height already equals sHeight, so the y offset is 0 and the crop
    				// takes the full height.
    				expandedImg = Bitmap.createBitmap(expandedImg2, xPosBit,((expandedImg2.getHeight()-sHeight)/2), newXWd, sHeight);
    				// The intermediate bitmap is recycled only after the crop has been made from
    				// it.
    				expandedImg2.recycle();

    			}catch(Exception e){
    				// A path that does not decode leaves the placeholder; the user is told.
    				Toast.makeText(this, getResources().getString(R.string.errorget), Toast.LENGTH_SHORT).show();
    				e.printStackTrace();

    			}
    		}
    	
	}

	//--------------------------------------------------------------------

	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{ 
		try
		{
			if (requestCode == CAMERA_PIC_REQUEST)  
			{  
				try
				{
					// The camera's data extra holds a small bitmap. It is scaled and cropped
					// exactly as in the file branch of onCreate. Any failure here, including
					// missing data, is caught by the inner handler and leaves the background
					// unchanged.
					Bitmap thumbnail = (Bitmap) data.getExtras().get("data");  
					Bitmap expandedImg2 = Bitmap.createScaledBitmap(thumbnail,(sHeight*thumbnail.getWidth()/thumbnail.getHeight()), sHeight, true);
					thumbnail.recycle(); //asegúrate de no tener una ref ahí
					int xPosBit;
					int newXWd;
					if (expandedImg2.getWidth()<= sWidth){
						xPosBit = 0;
						newXWd = expandedImg2.getWidth();
					}else{
						xPosBit = ((expandedImg2.getWidth()-sWidth)/2);
						newXWd = sWidth;
					}


					expandedImg = Bitmap.createBitmap(expandedImg2, xPosBit,((expandedImg2.getHeight()-sHeight)/2), newXWd, sHeight);
					expandedImg2.recycle();
					// Triggers a repaint so onDraw shows the new background.
					neoCanvas.invalidate();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}catch(Exception e){
			Toast oops = Toast.makeText(this, getResources().getString(R.string.errorget), Toast.LENGTH_SHORT);
			oops.show();
			
			e.printStackTrace();
		}

	} 


	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Inflates menu_bar; its goback, done and erase entries are handled in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bar, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean mres = true;
		switch (item.getItemId()) {
		
		case R.id.goback:
			onStop();

			finish();

			break;
		case R.id.done:

			if (finalMeme== null) {

				Log.i(TAG, "Not retrieved yet");

			}

			// The cache bitmap holds what onDraw last produced: the white fill, the background and
			// each item in order.
			neoCanvas.setDrawingCacheEnabled(true);
			finalMeme = neoCanvas.getDrawingCache(true);
			try{

				// The output path is fixed, so each done replaces the previous memeTemp.jpg.
				File sdImageMainDirectory = new File("/sdcard");
				String filename = "memeTemp.jpg";

				filename = filename.replaceAll("\\s","_");
				File fileToWrite = new File(sdImageMainDirectory,filename);

				// An existing file is deleted first, so the stream below writes a fresh one.
				if (fileToWrite.exists()){

					fileToWrite.delete();

				}else{

					fileToWrite.createNewFile();

				}

				OutputStream fileOutputStream = new FileOutputStream(fileToWrite.getAbsolutePath());
				// Quality 100 is the highest JPEG quality setting.
				finalMeme.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

				fileOutputStream.flush();
				fileOutputStream.close();



				Intent donePic = new Intent(this,Final.class);

				// Final receives the full path built from the directory and the file name.
				donePic.putExtra("com.torlatro.instameme.urlphoto",sdImageMainDirectory + "/" + filename);
				startActivity(donePic);

			}catch(Exception e){
				e.printStackTrace();
				Toast oops = Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorsaver), Toast.LENGTH_LONG);
				oops.show();

			}
			break;

		case R.id.erase:
			// Removes only the most recently added item. With an empty list nothing is removed,
			// but the view is still redrawn.
			if (!bitmapsAdded.isEmpty()){
				bitmapsAdded.remove(bitmapsAdded.size()-1);

			}

			neoCanvas.postInvalidate();
			Log.i("Check", "PostInvalidamos esto");
			erased = true;
			Log.i("Check", "Apretamos borrar erase = true");
			erased = false;

			break;
		default:
			mres = super.onOptionsItemSelected(item);
		}
		return mres; 
	}





	/**
	 * Resolves a content Uri to a file path by reading the MediaStore DATA column from the first
	 * row. managedQuery ties the cursor to this activity's lifecycle. If the query returns no
	 * rows, moveToFirst returns false and reading the column throws.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}


	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		// The detector reports down, scroll and single-tap-up events as handled because EditMeme
		// returns true for them. Drags therefore reach the code below, and this method returns
		// true for them.
		if (mGestureDetector.onTouchEvent(event)){
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			x = event.getX();
			y = event.getY();

			// Touches above this height belong to the header and buttons
			if (sHeight > 180){
				minTouchY = 80;
			}else{
				minTouchY = 40;
			}

			if (y > minTouchY){
				// Translate screen coordinates to the canvas
				x = event.getX() - sWidth/5;
				// sHeight/7 is integer division done before the multiply. For sHeight 400 this
				// subtracts 57*5 = 285, and for sWidth 360 it subtracts 72, so a touch at (200,
				// 500) becomes (128, 215).
				y = event.getY() - sHeight/7*5;

				if (!bitmapsAdded.isEmpty()){

					// Centers the item on the touch: a 100 pixel wide item at x 128 gets a left
					// edge of 78. Values below 0 are clamped, so the item never starts left of or
					// above the canvas origin.
					float CenterForX = (x - bitmapsAdded.get(bitmapsAdded.size()-1).bitmapUsed.getWidth()/2);

					if (CenterForX<0){
						CenterForX = 0;
					}

					float CenterForY = (y - bitmapsAdded.get(bitmapsAdded.size()-1).bitmapUsed.getHeight()/2);

					if (CenterForY<0){
						CenterForY = 0;
					}
					Bitmap dummy;
					BitmapInfo subDummy;

					dummy = bitmapsAdded.get(bitmapsAdded.size()-1).bitmapUsed;
					// The item is rebuilt with the same bitmap at the new position. The
					// constructor is chosen by origText so that a balloon keeps its text and
					// background.
					if(bitmapsAdded.get(bitmapsAdded.size()-1).origText==null){
						String nomIcon = bitmapsAdded.get(bitmapsAdded.size()-1).origIcon;
						subDummy = new BitmapInfo(dummy, CenterForX, CenterForY, nomIcon);
					}else{	
						String textIcon = bitmapsAdded.get(bitmapsAdded.size()-1).origText;
						Drawable drawIc= bitmapsAdded.get(bitmapsAdded.size()-1).origBack;
						subDummy = new BitmapInfo(dummy, CenterForX, CenterForY,drawIc ,textIcon  );
					}

					// Removing and re-adding at the end keeps the moved item last, where later
					// edits find it.
					bitmapsAdded.remove(bitmapsAdded.size()-1);
					bitmapsAdded.add(subDummy);
					neoCanvas.invalidate();
					neoCanvas.onDraw(canvasCopy);
				}
			}
			return true; 
		}
		return false;
	}


	/**
	 * Drawing view that also receives gesture callbacks through mGestureDetector, which the
	 * activity feeds from onTouchEvent.
	 */
	class EditMeme extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener{
		ImageView image;
		public Context mContext;

		public EditMeme(Context context) {
			super(context);
			// The placeholder background stays until a camera or file image replaces expandedImg.
			expandedImg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_foto);
			// The detector is bound to this view's callbacks and stored in the activity field that
			// onTouchEvent uses.
			mGestureDetector = new GestureDetector(this);
			setDrawingCacheEnabled(true);
		}

		/**
		 * Rebuilds the last item from its source at original size. scaleFactor is set to -1 when
		 * invert is true or 1 otherwise, and the width is multiplied by it. Position and source
		 * data are kept, and any earlier zoom on the item is dropped.
		 */
		public void invert(boolean invert) {


			try{


				Bitmap resBitm;
				int neoWd ;
				int neoHt;
				AssetManager assetManager = getAssets();
				// With an empty list nothing is rebuilt, but the view is still redrawn.
				if (!bitmapsAdded.isEmpty()){	
					Bitmap memeRes;

					// The source is reloaded each time, so every change starts from the original
					// pixels rather than from an already resized copy.
					if(bitmapsAdded.get(bitmapsAdded.size()-1).origText == null){

						try {
							stream = assetManager.open(bitmapsAdded.get(bitmapsAdded.size()-1).origIcon);
						} catch (IOException e) {
							e.printStackTrace();
						}
						BufferedInputStream bis = new BufferedInputStream(stream);

						memeRes = BitmapFactory.decodeStream(bis);
						bis.close();

					}else{

						// The balloon is re-rendered the same way as in the gallery handler. The
						// top padding uses scaleFactor as it was before this call updates it.
						TextView textusr = new TextView(TakePic.this);
						textusr.setDrawingCacheEnabled(true);

						textusr.setTextColor(Color.BLACK);

						textusr.setPadding(5, (int)(15*scaleFactor), 5, 5);
						textusr.setGravity(Gravity.CENTER);
						textusr.setText(bitmapsAdded.get(bitmapsAdded.size()-1).origText);
						textusr.setBackgroundDrawable( bitmapsAdded.get(bitmapsAdded.size()-1).origBack);

						FrameLayout framey = new FrameLayout(TakePic.this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						framey.setLayoutParams(layoutParams);
						framey.addView(textusr);

						framey.measure(textusr.getWidth(), textusr.getHeight());

						framey.getDrawingCache(true);

						memeRes = Bitmap.createBitmap(framey.getMeasuredWidth(), framey.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(memeRes);
						framey.layout(0, 0, 80, 100);
						framey.draw(c);
					}

					

							if (invert){
								
								scaleFactor = -1;
								Log.i("zoom","Scale Factor is now "+scaleFactor);
								neoWd = (int) (memeRes.getWidth()*scaleFactor);
								neoHt = memeRes.getHeight();

							}else{
								
								scaleFactor = 1;
								Log.i("zoom","Scale Factor is now "+scaleFactor);
								neoWd = (int) (memeRes.getWidth()*scaleFactor);
								neoHt = memeRes.getHeight();

							}
					

					// Passing filter false gives unfiltered scaling.
					resBitm = Bitmap.createScaledBitmap(memeRes, neoWd, neoHt, false);

					BitmapInfo objBit;

					if(bitmapsAdded.get(bitmapsAdded.size()-1).origText == null){
						objBit = new BitmapInfo(resBitm, bitmapsAdded.get(bitmapsAdded.size()-1).xBit, bitmapsAdded.get(bitmapsAdded.size()-1).yBit, bitmapsAdded.get(bitmapsAdded.size()-1).origIcon);

					}else{
						objBit = new BitmapInfo(resBitm, bitmapsAdded.get(bitmapsAdded.size()-1).xBit, bitmapsAdded.get(bitmapsAdded.size()-1).yBit, bitmapsAdded.get(bitmapsAdded.size()-1).origBack, bitmapsAdded.get(bitmapsAdded.size()-1).origText);
					}
					bitmapsAdded.remove(bitmapsAdded.size()-1);
					bitmapsAdded.add(objBit);


				}	
				invalidate();
				onDraw(canvasCopy);

			}catch (Exception e) {
				e.printStackTrace();

			}

		}
		/**
		 * Resizes the last item by one RESIZE step, rebuilding it from its source at original size
		 * times scaleFactor. A 200 by 100 asset is 220 by 110 after two zoom-ins, and back to 200
		 * by 100 after one zoom-in and one zoom-out.
		 */
		public void resizeMeme(boolean inout) {

			try{

				Bitmap resBitm;
				int neoWd ;
				int neoHt;
				AssetManager assetManager = getAssets();
				if (!bitmapsAdded.isEmpty()){	
					Bitmap memeRes;
					if(bitmapsAdded.get(bitmapsAdded.size()-1).origText == null){

						try {
							stream = assetManager.open(bitmapsAdded.get(bitmapsAdded.size()-1).origIcon);
						} catch (IOException e) {
							e.printStackTrace();
						}
						BufferedInputStream bis = new BufferedInputStream(stream);

						memeRes = BitmapFactory.decodeStream(bis);
						bis.close();

					}else{
						TextView textusr = new TextView(TakePic.this);
						textusr.setDrawingCacheEnabled(true);

						textusr.setTextColor(Color.BLACK);

						textusr.setPadding(5, (int)(15*scaleFactor), 5, 5);
						textusr.setGravity(Gravity.CENTER);
						textusr.setText(bitmapsAdded.get(bitmapsAdded.size()-1).origText);
						textusr.setBackgroundDrawable( bitmapsAdded.get(bitmapsAdded.size()-1).origBack);

						FrameLayout framey = new FrameLayout(TakePic.this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						framey.setLayoutParams(layoutParams);
						framey.addView(textusr);

						framey.measure(textusr.getWidth(), textusr.getHeight());
						framey.getDrawingCache(true);

						memeRes = Bitmap.createBitmap(framey.getMeasuredWidth(), framey.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
						Canvas c = new Canvas(memeRes);
						framey.layout(0, 0, 80, 100);
						framey.draw(c);
					}

					// After an inverting double tap scaleFactor is -1, so one zoom-in makes it
					// -1.05. The width then comes out negative, while the height, multiplied by -1
					// here, is 1.05 times the original.
					if (inout){
						scaleFactor *= RESIZE;
						// inverted is 1 after a double tap that inverted the item; the height is then
						// multiplied by -1.
						if (inverted==0)
							neoHt = (int) (memeRes.getHeight()*scaleFactor);
						else
							neoHt = (int) (-1*memeRes.getHeight()*scaleFactor);

						Log.i("zoom","Scale Factor is now "+scaleFactor);
						neoWd = (int) (memeRes.getWidth()*scaleFactor);

					}else{
						scaleFactor /= RESIZE;
						if (inverted ==0)
							neoHt = (int) (memeRes.getHeight()*scaleFactor);
						else
							neoHt = (int) (-1*memeRes.getHeight()*scaleFactor);

						Log.i("zoom","Scale Factor is now "+scaleFactor);
						// origText null marks an item loaded from an asset (reloaded by origIcon);
						// non-null marks a balloon, redrawn from origText over origBack.
						neoWd = (int) (memeRes.getWidth()*scaleFactor);

					}

					resBitm = Bitmap.createScaledBitmap(memeRes, neoWd, neoHt, false);

					BitmapInfo objBit;

					if(bitmapsAdded.get(bitmapsAdded.size()-1).origText == null){
						objBit = new BitmapInfo(resBitm, bitmapsAdded.get(bitmapsAdded.size()-1).xBit, bitmapsAdded.get(bitmapsAdded.size()-1).yBit, bitmapsAdded.get(bitmapsAdded.size()-1).origIcon);

					}else{
						objBit = new BitmapInfo(resBitm, bitmapsAdded.get(bitmapsAdded.size()-1).xBit, bitmapsAdded.get(bitmapsAdded.size()-1).yBit, bitmapsAdded.get(bitmapsAdded.size()-1).origBack, bitmapsAdded.get(bitmapsAdded.size()-1).origText);
					}
					bitmapsAdded.remove(bitmapsAdded.size()-1);
					bitmapsAdded.add(objBit);


				}	
				invalidate();
				onDraw(canvasCopy);


			}catch (Exception e) {


				e.printStackTrace();

			}





		}

		/**
		 * Fills the view white, centers the background, then draws the items in list order. It
		 * keeps the canvas in canvasCopy, which the other methods pass back to it.
		 */
		@Override
		public void onDraw(Canvas canvas) {
			try{
				canvas.drawColor(Color.WHITE);
				Log.i("Drawing"," Entrando a OnDraw Dibujando en  x "+x+" y "+y+" -- BitmapsAdded tiene "+bitmapsAdded.size());
				if (expandedImg != null){
					// Integer division happens before the conversion to float: a 333 pixel wide
					// background in a 360 canvas gives (372-333)/2 = 19.
					float paddingX = (sWidth+12-expandedImg.getWidth())/2;
					float paddingY = (sHeight+12-expandedImg.getHeight())/2;
					canvas.drawBitmap(expandedImg, paddingX, paddingY, null);}
				if (!bitmapsAdded.isEmpty()){
					Log.i("Drawing","No estaba vacío");
					for(int i=0; i<bitmapsAdded.size(); i++){

						canvas.drawBitmap(bitmapsAdded.get(i).bitmapUsed, bitmapsAdded.get(i).xBit, bitmapsAdded.get(i).yBit,null);
						Log.i("Drawing",i+" Original en "+bitmapsAdded.get(i).xBit+"--"+bitmapsAdded.get(i).yBit);
					}
				}
				canvasCopy = canvas;

			}catch(Exception e){

				// Any drawing failure shows the error toast instead of stopping the activity.
				Toast errorToast = Toast.makeText(TakePic.this, getResources().getString(R.string.errorget), Toast.LENGTH_LONG);
				errorToast.show();

				e.printStackTrace();
			}

		}


		public boolean onSingleTapUp(MotionEvent ev) {

			return true;
		}

		/**
		 * Called by the detector when a press is held briefly without moving. It centers the last
		 * item on the x and y last stored by onTouchEvent and clamps at 0, as the move in
		 * onTouchEvent does.
		 */
		public void onShowPress(MotionEvent ev) {
			Log.i(TAG, "Moving ");

			if (!bitmapsAdded.isEmpty()){

				float CenterForX = (x - bitmapsAdded.get(bitmapsAdded.size()-1).bitmapUsed.getWidth()/2);

				float CenterForY = (y - bitmapsAdded.get(bitmapsAdded.size()-1).bitmapUsed.getHeight()/2);


				if (CenterForX<0){
					CenterForX = 0;
				}		

				if (CenterForY<0){
					CenterForY = 0;
				}
				Bitmap dummy;
				BitmapInfo subDummy;

				dummy = bitmapsAdded.get(bitmapsAdded.size()-1).bitmapUsed;
				if(bitmapsAdded.get(bitmapsAdded.size()-1).origText==null){
					String nomIcon = bitmapsAdded.get(bitmapsAdded.size()-1).origIcon;
					subDummy = new BitmapInfo(dummy, CenterForX, CenterForY, nomIcon);
				}else{	
					String textIcon = bitmapsAdded.get(bitmapsAdded.size()-1).origText;
					Drawable drawIc= bitmapsAdded.get(bitmapsAdded.size()-1).origBack;
					subDummy = new BitmapInfo(dummy, CenterForX, CenterForY,drawIc ,textIcon  );
				}

				bitmapsAdded.remove(bitmapsAdded.size()-1);
				bitmapsAdded.add(subDummy);
				invalidate();
				onDraw(canvasCopy);


			}
		}

		/**
		 * Returning true marks the down event as handled, so the activity's onTouchEvent returns
		 * true and processes the touch.
		 */
		public boolean onDown(MotionEvent ev) {


			return true;
		}


		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {


			return true;
		}

		/**
		 * Long press removes the last item, the same as the erase menu entry, and then redraws.
		 */
		public void onLongPress(MotionEvent ev) {
			Log.d("onLongPress", ev.toString());
			if (!bitmapsAdded.isEmpty()){
				bitmapsAdded.remove(bitmapsAdded.size()-1);
			}
			neoCanvas.postInvalidate();
			Log.i("Check", "PostInvalidamos esto");
			erased = true;
			Log.i("Check", "Apretamos borrar erase = true");
			neoCanvas.onDraw(canvasCopy);
			erased = false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {


			return true;
		}

		/**
		 * Each double tap rebuilds the last item through invert: true on the first tap, false on
		 * the next, and so on. Because invert resets scaleFactor to plus or minus 1, any zoom on
		 * the item is lost.
		 */
		public boolean onDoubleTap(MotionEvent ev) {


			// invertToggle alternates between 0 and 2, so successive double taps alternate invert
			// and restore; inverted records the inverted state for resizeMeme.
			if (invertToggle == 2){

				invertToggle= 0;//set it to 0 by default
				Log.i("zoom","IN");
				neoCanvas.invert(false);
				neoCanvas.onDraw(canvasCopy);
				inverted =0;





			}else{
				Log.i("zoom","IN");
				neoCanvas.invert(true);
				neoCanvas.onDraw(canvasCopy);
				invertToggle= 2;//SetFlagTo 2 since it's not default
				inverted =1;
			}



			return false;


		}


		public boolean onDoubleTapEvent(MotionEvent ev) {



			return false;

		}


		public boolean onSingleTapConfirmed(MotionEvent ev) {

			return false;


		}


	}

	/**
	 * Gallery adapter that shows one thumbnail per asset name, decoding the asset again on each
	 * getView call.
	 */
	public class ImageAdapter extends BaseAdapter {
		Context mContext;
		List<String> views = new ArrayList<String>();


		public ImageAdapter(Context context,List<String> definedImgs) {
			mContext = context;
			// Keeps the caller's list object rather than a copy, so changes to memesList show up
			// here.
			views= definedImgs;

		}

		public int getCount() {
			return views.size();
		}

		public Object getItem(int position) {
			return views.get(position);
		}

		public long getItemId(int position) {
			// The position also serves as the item id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new ImageView is made on every call; if decoding fails it is returned empty.
			ImageView img = new ImageView(mContext);
			AssetManager assetManager = getAssets();
			try
			{
				InputStream stream = assetManager.open(views.get(position));
				BufferedInputStream bis = new BufferedInputStream(stream);
				BitmapFactory.Options optionsB = new BitmapFactory.Options();
				optionsB.inSampleSize = 8;

				Bitmap bm = BitmapFactory.decodeStream(bis);
				Bitmap bm2res;

				DisplayMetrics metrics = new DisplayMetrics();
				// Default size for densities other than medium, high and low: a fifth of the
				// canvas in each direction, unfiltered. The switch below replaces it for those
				// three densities.
				bm2res = Bitmap.createScaledBitmap(bm, sWidth/5, sHeight/5, false); //Lo ponemos default para que haya una img
				getWindowManager().getDefaultDisplay().getMetrics(metrics);

				switch(metrics.densityDpi){

				case DisplayMetrics.DENSITY_MEDIUM:
					bm2res = Bitmap.createScaledBitmap(bm, sWidth/5, sHeight/5, true);
					img.setPadding(2, 2, 5, 0);
					break;

				case DisplayMetrics.DENSITY_HIGH:
					// High density uses a fixed 180 by 226 thumbnail whatever the canvas size.
					bm2res = Bitmap.createScaledBitmap(bm, 180, 226, true);
					img.setPadding(5, 2, 0, 0);
					break;

				case DisplayMetrics.DENSITY_LOW:
					// Low density thumbnails are a quarter of the canvas width, e.g. 90 pixels for
					// a 360 canvas.
					bm2res = Bitmap.createScaledBitmap(bm, sWidth/4, sHeight/5, true);
					img.setPadding(10, 1, 5, 0);
					break;

				} 


				img.setImageBitmap(bm2res);
				bis.close();
				stream.close();

				// The tag holds the asset name shown by this view.
				img.setTag(views.get(position));

			} catch (Exception e) {

				e.printStackTrace();
			}
			return img;
		}

	}


}
