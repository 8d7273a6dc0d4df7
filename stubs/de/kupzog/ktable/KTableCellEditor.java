/*
 * Stand-in for KTable's KTableCellEditor (KTable is not served by any registry):
 * KTable opens it over a cell on the activation it asks for.
 */
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Rectangle;

public abstract class KTableCellEditor {

	public static final int DOUBLECLICK = 2;

	public abstract int getActivationSignals();

	public abstract void open(KTable table, int col, int row, Rectangle rect);

	public abstract void close();
}
