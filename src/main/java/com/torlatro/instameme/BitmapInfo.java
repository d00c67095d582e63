package com.torlatro.instameme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

	class BitmapInfo{
		public BitmapInfo(Bitmap bitmapUsed2, float x, float y, String from) {
			this.bitmapUsed = bitmapUsed2;
			this.xBit = x;
			this.yBit = y;
			this.origIcon = from;
			this.origText = null;
			this.origDrag = null;
		}
		
		public BitmapInfo(Bitmap bitmapUsed2, float x, float y, Drawable origDrag, String origTxt){
			this.bitmapUsed = bitmapUsed2;
			this.xBit = x;
			this.yBit = y;
			this.origIcon=null;
			this.origDrag = origDrag;
			this.origText = origTxt;
		}
		public String origIcon;
		public float xBit;
		public float yBit;
		public Bitmap bitmapUsed;
		public String origText;
		public Drawable origDrag;
	}
