/*
 * Stand-in for KTable's KTableCellEditorCombo (KTable is not served by any registry):
 * a combo of the given items over the cell; the chosen one is set in the model.
 */
package de.kupzog.ktable.editors;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;

public abstract class KTableCellEditorCombo extends KTableCellEditor {

	private String[] items = new String[0];

	private Combo combo;

	public void setItems(String[] items) {

		this.items = items;
	}

	@Override
	public void open(KTable table, int col, int row, Rectangle rect) {

		combo = new Combo(table, SWT.READ_ONLY);
		combo.setItems(items);
		combo.setBounds(rect.x, rect.y, rect.width, combo.computeSize(rect.width, SWT.DEFAULT).y);
		combo.addListener(SWT.Selection, e -> {

			table.getModel().setContentAt(col, row, combo.getText());
			close();
		});
		combo.setFocus();
	}

	@Override
	public void close() {

		if (combo != null && !combo.isDisposed()) {

			combo.dispose();
		}
	}
}
