/*
 * Pairs a bitmap with its x and y position and the source it came from, either an icon string or a
 * background drawable with text.
 */
package com.torlatro.instameme;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

	class BitmapInfo{
		/**
		 * Icon form: the text and background fields stay null.
		 */
		public BitmapInfo(Bitmap bitmapUsed, float x, float y, String from) {
			this.bitmapUsed = bitmapUsed;
			this.xBit = x;
			this.yBit = y;
			this.origIcon = from;
			this.origText = null;
			this.origBack = null;
		}
		
		public BitmapInfo(Bitmap bitmapUsed, float x, float y, Drawable origBack, String origTxt){
			this.bitmapUsed = bitmapUsed;
			this.xBit = x;
			this.yBit = y;
			this.origIcon=null;
			this.origBack = origBack;
			this.origText = origTxt;
		}
		public String origIcon;
		public float xBit;
		public float yBit;
		public Bitmap bitmapUsed;
		public String origText;
		public Drawable origBack;
	}
