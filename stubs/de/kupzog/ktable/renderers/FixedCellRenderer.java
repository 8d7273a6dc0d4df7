/*
 * Stand-in for KTable's FixedCellRenderer (KTable is not served by any registry).
 */
package de.kupzog.ktable.renderers;

public class FixedCellRenderer extends DefaultCellRenderer {

	public FixedCellRenderer(int style) {

		super(style);
	}
}
