/*
 * Provides a single shared helper that masks a bitmap into a rounded-corner copy. The instance is
 * created eagerly, so getInstance returns that one object.
 */
package com.renvomex.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RenvomexUtils {
	private static RenvomexUtils utils=new RenvomexUtils();
	
	private RenvomexUtils() {
	}
	
	public static RenvomexUtils getInstance() {
		if(utils == null){
			 utils = new RenvomexUtils();
		}
		return utils;
	}
	
	/**
	 * 设置裁剪圆角图片
	 * @param srcbitmap
	 * @return
	 */
	public Bitmap getCircleCorner(Bitmap srcbitmap) {

		int w = srcbitmap.getWidth();
		int h = srcbitmap.getHeight();

		Paint localPaint = new Paint();
		// ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
		// transparent.
		Bitmap outBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(outBitmap);
		localPaint.setAntiAlias(true);
		localPaint.setFilterBitmap(true);
		localPaint.setStyle(Paint.Style.FILL);
		// Draws the opaque mask with a fixed 50-pixel corner radius; on a 100x100 bitmap the
		// corners meet and the result is a circle, while on 300x200 it is a rounded rectangle.
		localCanvas.drawRoundRect(new RectF(0.0F, 0.0F, w, h), 50.0F, 50.0F,
				localPaint);

		// SRC_IN keeps source pixels only where the mask already has alpha, so the next draw fills
		// the mask shape and nothing else.
		localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		localCanvas.drawBitmap(srcbitmap, new Rect(0, 0, w, h), new Rect(0, 0,
				w, h), localPaint);

		return outBitmap;
	}

}
