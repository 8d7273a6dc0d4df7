/*
 * Stand-in for KTable's KTableDefaultModel (KTable is not served by any registry):
 * maps the model calls of KTable to the do... methods a model overrides,
 * and keeps the column widths and row heights set by initialize().
 */
package de.kupzog.ktable;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Routes each model call of the table to the matching do... method, and reads column widths and
 * row heights stored by initialize(). Before initialize(), or for an index it did not store, the
 * initial width or height is used, and each row height is raised to getRowHeightMinimum().
 */
public abstract class KTableDefaultModel {

	private final Map<Integer, Integer> columnWidths = new HashMap<>();

	private final Map<Integer, Integer> rowHeights = new HashMap<>();

	public void initialize() {

		for (int col = 0; col < getColumnCount(); col++) {

			columnWidths.put(col, getInitialColumnWidth(col));
		}

		for (int row = 0; row < getRowCount(); row++) {

			rowHeights.put(row, (row == 0) ? getInitialFirstRowHeight() : getInitialRowHeight(row));
		}
	}

	public Object getContentAt(int col, int row) {

		return doGetContentAt(col, row);
	}

	public String getTooltipAt(int col, int row) {

		return doGetTooltipAt(col, row);
	}

	public KTableCellEditor getCellEditor(int col, int row) {

		return doGetCellEditor(col, row);
	}

	public void setContentAt(int col, int row, Object value) {

		doSetContentAt(col, row, value);
	}

	public KTableCellRenderer getCellRenderer(int col, int row) {

		return doGetCellRenderer(col, row);
	}

	public int getRowCount() {

		return doGetRowCount();
	}

	public int getColumnCount() {

		return doGetColumnCount();
	}

	public int getFixedRowCount() {

		return getFixedHeaderRowCount() + getFixedSelectableRowCount();
	}

	public int getFixedColumnCount() {

		return getFixedHeaderColumnCount() + getFixedSelectableColumnCount();
	}

	public int getColumnWidth(int col) {

		return columnWidths.getOrDefault(col, getInitialColumnWidth(col));
	}

	public int getRowHeight(int row) {

		return Math.max(rowHeights.getOrDefault(row, getInitialRowHeight(row)), getRowHeightMinimum());
	}

	public abstract Object doGetContentAt(int col, int row);

	public abstract String doGetTooltipAt(int col, int row);

	public abstract KTableCellEditor doGetCellEditor(int col, int row);

	public abstract void doSetContentAt(int col, int row, Object value);

	public abstract KTableCellRenderer doGetCellRenderer(int col, int row);

	public abstract Point doBelongsToCell(int col, int row);

	public abstract int doGetRowCount();

	public abstract int doGetColumnCount();

	public abstract int getFixedHeaderRowCount();

	public abstract int getFixedHeaderColumnCount();

	public abstract int getFixedSelectableRowCount();

	public abstract int getFixedSelectableColumnCount();

	public abstract boolean isColumnResizable(int col);

	public abstract boolean isRowResizable(int row);

	public abstract int getInitialFirstRowHeight();

	public abstract int getInitialColumnWidth(int col);

	public abstract int getInitialRowHeight(int row);

	public abstract int getRowHeightMinimum();

	public abstract boolean isFixedCell(int col, int row);

	public abstract boolean isHeaderCell(int col, int row);
}
