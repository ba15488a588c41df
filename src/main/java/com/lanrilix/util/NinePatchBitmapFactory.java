/*
 * Turns a raw nine-patch bitmap into a NinePatchDrawable. Stretch regions are read from the top
 * row and left column, padding from the bottom row and right column, and the 1-px border is
 * cropped off. These are packed into a chunk with the region counts, padding, divs and one color
 * entry per region.
 */
package com.lanrilix.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** Builds a NinePatchDrawable from a raw (uncompiled) .9.png bitmap, reading its 1-px border markers. */
public class NinePatchBitmapFactory {
	private static final int NO_COLOR = 0x00000001;

	public static Drawable createNinePatchDrawable(Resources res, Bitmap bitmap) {
		if(bitmap == null) return null;
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		// Smaller than 3 px leaves no content inside the border, so the bitmap is used unchanged.
		if(w < 3 || h < 3) return new BitmapDrawable(res, bitmap);
		ArrayList<Integer> xDivs = markers(bitmap, true, 0, w), yDivs = markers(bitmap, false, 0, h);
		ArrayList<Integer> xPad = markers(bitmap, true, h - 1, w), yPad = markers(bitmap, false, w - 1, h);
		// Padding comes from the first and last padding markers: content width 10 with xPad [2,7]
		// gives left 2 and right 10-7=3.
		Rect padding = new Rect(
				xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
				xPad.isEmpty() ? 0 : w - 2 - xPad.get(xPad.size() - 1), yPad.isEmpty() ? 0 : h - 2 - yPad.get(yPad.size() - 1));
		Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
		// Without stretch markers in both directions, only the cropped content is drawn, as a
		// plain bitmap.
		if(xDivs.isEmpty() || yDivs.isEmpty()) return new BitmapDrawable(res, content);
		// One region per cell of the div grid: 2 xDivs and 2 yDivs give 3*3=9.
		int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
		chunk.putInt(0).putInt(0);
		chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
		chunk.putInt(0);
		for(int x : xDivs) chunk.putInt(x);
		for(int y : yDivs) chunk.putInt(y);
		for(int i = 0; i < colors; i++) chunk.putInt(NO_COLOR);
		return new NinePatchDrawable(res, content, chunk.array(), padding, null);
	}

	/** Start/end pairs (in content coordinates) of the black runs along one border line. */
	private static ArrayList<Integer> markers(Bitmap bitmap, boolean horizontal, int line, int length) {
		ArrayList<Integer> divs = new ArrayList<Integer>();
		boolean in = false;
		// Corner pixels are skipped, and i-1 converts to content coordinates. Black at bitmap
		// pixels 3 to 5 records 2 at i=3 and 5 at i=6. Only fully opaque pure black counts.
		for(int i = 1; i < length - 1; i++) {
			int c = horizontal ? bitmap.getPixel(i, line) : bitmap.getPixel(line, i);
			boolean black = Color.alpha(c) == 255 && (c & 0xFFFFFF) == 0;
			if(black != in) {
				divs.add(i - 1);
				in = black;
			}
		}
		// A run still open at the end is closed at the content length.
		if(in) divs.add(length - 2);
		return divs;
	}
}
