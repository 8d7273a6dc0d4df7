/*
 * Stand-in for KTable's TextCellRenderer (KTable is not served by any registry).
 */
package de.kupzog.ktable.renderers;

public class TextCellRenderer extends DefaultCellRenderer {

	public TextCellRenderer(int style) {

		super(style);
	}
}
