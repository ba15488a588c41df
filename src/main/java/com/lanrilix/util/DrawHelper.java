package com.lanrilix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextPaint;

import com.lanrilix.gdata.GlobalDeviceData;
import com.lanrilix.gdata.GlobalStaticData;

import java.util.ArrayList;

/** Canvas text and bitmap helpers; text sizes are in sp, scaled by the device density. */
public class DrawHelper {

	private static TextPaint makePaint(Context context, int size, int color, Paint.Align align) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(GlobalStaticData.getInstance().getTypefaceLanrilix(context));
		paint.setTextSize(GlobalDeviceData.getInstance().getSpToPx(context, size));
		paint.setColor(color);
		paint.setTextAlign(align);
		return paint;
	}

	/** The text cut with an ellipsis so that it fits the width of rect. */
	public static String getEllipsizeText(Context context, Canvas canvas, String text, int size, Rect rect) {
		if(text == null) return "";
		TextPaint paint = makePaint(context, size, 0, Paint.Align.LEFT);
		return TextUtils.ellipsize(text, paint, rect.width(), TextUtils.TruncateAt.END).toString();
	}

	/** One line, centred vertically in rect; returns the drawn width in px. */
	public static int drawCenterVerticalText(Context context, Canvas canvas, String text, Paint.Align align, int size, int color, Rect rect) {
		return drawText(context, canvas, text, align, size, color, rect, 0);
	}

	/** Draws text in rect; extra moves the line down by that many px. Returns the drawn width in px. */
	public static int drawText(Context context, Canvas canvas, String text, Paint.Align align, int size, int color, Rect rect, int extra) {
		if(text == null) return 0;
		Paint paint = makePaint(context, size, color, align);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float y = rect.centerY() - (fm.ascent + fm.descent) / 2 + extra;
		canvas.drawText(text, xFor(align, rect), y, paint);
		return (int) paint.measureText(text);
	}

	/** Splits on '\n' and wraps to the width of rect, at most maxLines lines, the block centred vertically; returns the widest line. */
	public static int drawTextMultiLine(Context context, Canvas canvas, String text, int maxLines, Paint.Align align, int size, int color, Rect rect, int extra) {
		if(text == null) return 0;
		TextPaint paint = makePaint(context, size, color, align);
		ArrayList<String> lines = new ArrayList<String>();
		for(String part : text.split("\n")) {
			while(part.length() > 0) {
				int n = Math.max(1, paint.breakText(part, true, rect.width(), null));
				lines.add(part.substring(0, n));
				part = part.substring(n);
			}
		}
		while(lines.size() > Math.max(1, maxLines)) lines.remove(lines.size() - 1);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		float y = rect.centerY() - lineHeight * lines.size() / 2 - fm.ascent + extra;
		int width = 0;
		for(String line : lines) {
			canvas.drawText(line, xFor(align, rect), y, paint);
			width = Math.max(width, (int) paint.measureText(line));
			y += lineHeight;
		}
		return width;
	}

	/** Draws the bitmap scaled into rect; a null bitmap draws nothing. */
	public static void drawBitmapW(Canvas canvas, Bitmap bitmap, Rect rect) {
		if(bitmap == null) return;
		canvas.drawBitmap(bitmap, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
	}

	private static float xFor(Paint.Align align, Rect rect) {
		if(align == Paint.Align.CENTER) return rect.centerX();
		if(align == Paint.Align.RIGHT) return rect.right;
		return rect.left;
	}
}
