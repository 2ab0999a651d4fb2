/*
 * Draws a block of text lines onto a Graphics2D as white bold 18-point text, then strokes each
 * glyph outline in grey over it. Lines beginning with "@" are first translated through
 * LanguageFile. Both passes place each line at the same spot, using lineOffset with a 15-pixel
 * step, and the colour, font, stroke and hints stay set on the caller's graphics.
 */
package com.dalvelia.renderer.util;

import com.dalvelia.renderer.font.FontProvider;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.util.List;

public class MarkupDrawing {
	public static void paint(Graphics2D gc, List<String> display, int x, int y,
			boolean alignRight, boolean bUp, String language) {
		gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		gc.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL,
				RenderingHints.VALUE_STROKE_PURE);
		int fontSize = 18;
		Font f = FontProvider.getInstance().derive(Font.BOLD, fontSize);
		gc.setColor(Color.white);
		gc.setFont(f);

		// Metrics are fetched only for right alignment, where each line moves left by its width so
		// it ends at x; otherwise the shift is zero.
		FontMetrics fm = alignRight ? gc.getFontMetrics() : null;
		int ds = display.size();
		for (int i = 0; i < display.size(); i++) {
			String disp = localize(display.get(i), language);
			int sw = fm != null ? fm.stringWidth(disp) : 0;
			gc.drawString(disp, x - sw, y + lineOffset(i, 15, ds, bUp));
		}
		gc.setStroke(new BasicStroke(0.8f));
		gc.setColor(new Color(100, 100, 100));
		for (int i = 0; i < display.size(); i++) {
			String disp = localize(display.get(i), language);
			int sw = fm != null ? fm.stringWidth(disp) : 0;
			TextLayout tl = new TextLayout(disp, f, gc.getFontRenderContext());
			Shape shape = tl.getOutline(null);
			gc.translate(x - sw, y + lineOffset(i, 15, ds, bUp));
			gc.draw(shape);
			// Undoing the translation keeps the origin unchanged for the next line and for the
			// caller.
			gc.translate(-(x - sw), -(y + lineOffset(i, 15, ds, bUp)));
		}
	}

	/**
	 * With bottomUp the last line sits at y and earlier lines stack above it: three lines get -30,
	 * -15, 0; otherwise they go 0, 15, 30 downward.
	 */
	private static int lineOffset(int i, int inc, int total, boolean bottomUp) {
		if (bottomUp)
			return -inc * (total - i - 1);
		else
			return inc * i;
	}
	
	// replaces a leading "@key" with its translation for the given language
	private static String localize(String disp, String language) {
		if(disp.startsWith("@")) {
			int keyEnd = disp.indexOf(" ");
			if (keyEnd < 0)
				keyEnd = disp.length();
			if (keyEnd > 0) {
				String key = disp.substring(1, keyEnd);
				// The text after the key, including its space, is kept, so "@280030 0.5 mm"
				// becomes "Pixel spacing 0.5 mm" in English.
				disp = LanguageFile.getInstance().getValue(language, key)+disp.substring(keyEnd);
			}
		}
		return disp;
	}
}
