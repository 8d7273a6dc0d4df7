/*
 * Stand-in for KTable's DefaultCellRenderer (KTable is not served by any registry):
 * fills the cell with its background and draws the text, line by line, with its
 * foreground, font and alignment. The style bits are not interpreted.
 */
package de.kupzog.ktable.renderers;

import de.kupzog.ktable.KTableCellRenderer;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class DefaultCellRenderer implements KTableCellRenderer {

	public static final int ALIGN_HORIZONTAL_CENTER = 0x07;

	public static final int ALIGN_VERTICAL_CENTER = 0x30;

	private Color foreground;

	private Color background;

	private Font font;

	private int alignment;

	public DefaultCellRenderer(int style) {

	}

	public void setForeground(Color foreground) {

		this.foreground = foreground;
	}

	public void setBackground(Color background) {

		this.background = background;
	}

	public void setFont(Font font) {

		this.font = font;
	}

	public void setAlignment(int alignment) {

		this.alignment = alignment;
	}

	@Override
	public void drawCell(GC gc, Rectangle rect, Object content) {

		gc.setBackground(background);
		gc.fillRectangle(rect);
		gc.setForeground(foreground);
		gc.setFont(font);

		String[] lines = String.valueOf(content).split("\n");
		int lineHeight = gc.getFontMetrics().getHeight();
		int y = rect.y + 2;

		if ((alignment & ALIGN_VERTICAL_CENTER) == ALIGN_VERTICAL_CENTER) {

			y = rect.y + (rect.height - lines.length * lineHeight) / 2;
		}

		for (String line : lines) {

			Point extent = gc.textExtent(line);
			int x = ((alignment & ALIGN_HORIZONTAL_CENTER) == ALIGN_HORIZONTAL_CENTER) ? rect.x + (rect.width - extent.x) / 2 : rect.x + 2;
			gc.drawText(line, x, y, true);
			y += lineHeight;
		}
	}
}
