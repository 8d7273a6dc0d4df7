/*
 * Stand-in for KTable's KTableCellRenderer (KTable is not served by any registry).
 */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public interface KTableCellRenderer {

	void drawCell(GC gc, Rectangle rect, Object content);
}
