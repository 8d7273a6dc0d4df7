/*
 * Stand-in for KTable (a custom-drawn SWT grid, not served by any registry):
 * paints each cell with the renderer and content its model gives, sizes columns and
 * rows from the model, shows the model's tooltip for the cell under the mouse, and
 * opens the editor of a cell that is not fixed on the activation the editor asks for.
 */
package de.kupzog.ktable;

import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class KTable extends Canvas {

	private KTableDefaultModel model;

	private KTableCellEditor editor;

	public KTable(Composite parent, int style) {

		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(e -> paint(e.gc));
		addListener(SWT.MouseMove, this::showTooltip);
		addListener(SWT.MouseDown, e -> closeEditor());
		addListener(SWT.MouseDoubleClick, e -> openEditor(e, KTableCellEditor.DOUBLECLICK));
	}

	public void setModel(KTableDefaultModel model) {

		this.model = model;
		redraw();
	}

	public KTableDefaultModel getModel() {

		return model;
	}

	/*
	 * The cell (col, row) at a point, or null
	 */
	public Point getCellForCoordinates(int x, int y) {

		for (int col = 0; col < model.getColumnCount(); col++) {

			for (int row = 0; row < model.getRowCount(); row++) {

				if (getCellRect(col, row).contains(x, y)) {

					return new Point(col, row);
				}
			}
		}

		return null;
	}

	public Rectangle getCellRect(int col, int row) {

		int left = 0, top = 0;

		for (int c = 0; c < col; c++) {

			left += model.getColumnWidth(c);
		}

		for (int r = 0; r < row; r++) {

			top += model.getRowHeight(r);
		}

		return new Rectangle(left, top, model.getColumnWidth(col), model.getRowHeight(row));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {

		if (model == null) {

			return super.computeSize(wHint, hHint, changed);
		}

		Rectangle last = getCellRect(model.getColumnCount() - 1, model.getRowCount() - 1);

		return new Point(last.x + last.width + 1, last.y + last.height + 1);
	}

	private void paint(GC gc) {

		if (model == null) {

			return;
		}

		for (int col = 0; col < model.getColumnCount(); col++) {

			for (int row = 0; row < model.getRowCount(); row++) {

				Rectangle rect = getCellRect(col, row);
				model.getCellRenderer(col, row).drawCell(gc, rect, model.getContentAt(col, row));
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
				gc.drawRectangle(rect);
			}
		}
	}

	private void showTooltip(Event e) {

		Point cell = (model == null) ? null : getCellForCoordinates(e.x, e.y);
		String tooltip = (cell == null) ? null : model.getTooltipAt(cell.x, cell.y);

		if (!Objects.equals(tooltip, getToolTipText())) {

			setToolTipText(tooltip);
		}
	}

	private void openEditor(Event e, int signal) {

		Point cell = (model == null) ? null : getCellForCoordinates(e.x, e.y);

		if (cell == null || model.isFixedCell(cell.x, cell.y)) {

			return;
		}

		KTableCellEditor cellEditor = model.getCellEditor(cell.x, cell.y);

		if (cellEditor != null && (cellEditor.getActivationSignals() & signal) != 0) {

			closeEditor();
			editor = cellEditor;
			editor.open(this, cell.x, cell.y, getCellRect(cell.x, cell.y));
		}
	}

	private void closeEditor() {

		if (editor != null) {

			editor.close();
			editor = null;
		}
	}
}
