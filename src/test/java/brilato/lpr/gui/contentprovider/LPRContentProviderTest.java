/*
 * Drives LPRContentProvider through a KTable and checks what the table would show. Each test
 * builds a provider with LPRExample, and some then change keys in the kept context. Coordinates
 * are (col, row). Row 0 and column 0 are headers, so table cell (c, r) shows LPR cell (r - 1, c -
 * 1): setting (3, 2) writes LPR (1, 2). Shell, table and editor combo are all freed in dispose
 * after each test.
 */
package brilato.lpr.gui.contentprovider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.lpr.LPR;
import brilato.lpr.gui.example.LPRExample;

import de.kupzog.ktable.KTable;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LPRContentProviderTest {

	private final Shell shell = new Shell(Display.getDefault());

	/**
	 * Kept from the last provider() call so a test can change EDITABLE, SELECTION_INDEX or
	 * FINAL_LPR after the provider exists.
	 */
	private IEclipseContext context;

	@AfterEach
	void dispose() {

		shell.dispose();
	}

	/**
	 * The LPR goes into the context under the given key before the provider is made. provide then
	 * sets the provider as the table's model.
	 */
	private LPRContentProvider provider(String name, LPR lpr, boolean editable, int selection) throws Exception {

		KTable table = new KTable(shell, SWT.NONE);
		context = LPRExample.tableContext(table, editable, selection);
		context.set(name, lpr);

		return LPRExample.provide(table, context);
	}

	/**
	 * The initial LPR is the provider's own key. FINAL_LPR is only added to the same context
	 * afterwards. The table is read-only with no selected alternative.
	 */
	private LPRContentProvider comparison(LPR initial, LPR edited) throws Exception {

		LPRContentProvider provider = provider(LPRContentProvider.INITIAL_LPR, initial, false, -1);
		context.set(LPRContentProvider.FINAL_LPR, edited);

		return provider;
	}

	@Test
	void doubleClickChoosingALabelSetsItAndItsReciprocal() throws Exception {

		LPR lpr = LPRExample.sampleLPR();
		LPRContentProvider provider = provider(LPRContentProvider.PROVIDER_LPR, lpr, true, -1);
		KTable table = (KTable) shell.getChildren()[0];
		// Cell (col 3, row 2) is LPR (1, 2), in the upper triangle. The click lands 5 pixels
		// inside its corner so it hits that cell and not a border.
		Rectangle cell = table.getCellRect(3, 2);
		Event click = new Event();
		click.x = cell.x + 5;
		click.y = cell.y + 5;
		table.notifyListeners(SWT.MouseDoubleClick, click);

		// The combo editor is created as a child of the table, so it is the table's first child.
		Combo combo = (Combo) table.getChildren()[0];
		assertArrayEquals(new String[] { "VL", "L", "M", "H", "VH" }, combo.getItems());
		// Index 3 of the items is "H". Firing Selection by hand copies what a user pick does: the
		// editor writes the text into the model and closes.
		combo.select(3);
		combo.notifyListeners(SWT.Selection, new Event());

		assertTrue(combo.isDisposed());
		assertEquals("H", provider.getContentAt(3, 2));
		// H is index 3 of five labels (g = 4), so the mirrored cell gets label 4 - 3 = 1, "L".
		assertEquals("L", provider.getContentAt(2, 3));
		// In a comparison, a cell that was unset in the initial LPR shows "NaN", an arrow, then
		// the edited label. Outside a comparison an unset cell shows "" (see the next test).
		assertEquals("NaN\n\u25BC\nH", comparison(LPRExample.sampleLPR(), lpr).getContentAt(3, 2));
	}

	@Test
	void headersNameTheAlternativesAndUnsetCellsAreEmpty() throws Exception {

		LPRContentProvider provider = provider(LPRContentProvider.PROVIDER_LPR, LPRExample.sampleLPR(), false, -1);

		// Four alternatives plus the header row.
		assertEquals(5, provider.getRowCount());
		assertEquals("", provider.getContentAt(0, 0));
		assertEquals("x2", provider.getContentAt(2, 0));
		assertEquals("x3", provider.getContentAt(0, 3));
		assertEquals("Paris", provider.getTooltipAt(2, 0));
		assertEquals("Rome", provider.getTooltipAt(0, 3));
		assertEquals("", provider.getContentAt(2, 2));
		assertEquals("", provider.getContentAt(4, 3));
		// Table cell (2, 1) is LPR (0, 1), set to H by sampleLPR. Its tooltip names the pair x1/x2
		// and the label.
		assertEquals("x1/x2 - H", provider.getTooltipAt(2, 1));
	}

	@Test
	void comparisonShowsChangedAndUnchangedCells() throws Exception {

		LPR edited = LPRExample.sampleLPR();
		// Setting LPR (0, 1) to VL (index 0) also sets LPR (1, 0) to VH (index 4 - 0).
		edited.setValueSymmetrically(0, 1, LPRExample.DOMAIN.getLabelSet().getLabels().get(0));
		LPRContentProvider provider = comparison(LPRExample.sampleLPR(), edited);

		assertEquals("H\n\u25BC\nVL", provider.getContentAt(2, 1));
		assertEquals("x1/x2 - H -> VL", provider.getTooltipAt(2, 1));
		assertEquals("L\n\u25BC\nVH", provider.getContentAt(1, 2));
		// LPR (0, 2) is VH in both LPRs, so the cell shows a single label with no arrow.
		assertEquals("VH", provider.getContentAt(3, 1));
		assertEquals("x1/x3 - VH", provider.getTooltipAt(3, 1));
	}

	@Test
	void onlyTheUpperTriangleIsEditableAndOnlyWhileEditable() throws Exception {

		LPR lpr = LPRExample.sampleLPR();
		LPRContentProvider provider = provider(LPRContentProvider.PROVIDER_LPR, lpr, true, -1);

		// Only table cells with column > row outside the headers take edits. The diagonal (2,2),
		// the lower triangle (2,3) and the header (3,0) are fixed.
		assertFalse(provider.isFixedCell(3, 2));
		assertTrue(provider.isFixedCell(2, 2));
		assertTrue(provider.isFixedCell(2, 3));
		assertTrue(provider.isFixedCell(3, 0));

		// A name that is no label of the domain leaves LPR (1, 2) unset.
		provider.setContentAt(3, 2, "unknown");
		assertEquals("NaN", lpr.getLabelName(1, 2));

		// The flag is changed in the context after the provider is built; the provider is expected
		// to follow it.
		context.set(LPRContentProvider.EDITABLE, false);
		assertNull(provider.getCellEditor(3, 2));
		assertTrue(provider.isFixedCell(3, 2));
	}

	@Test
	void selectedAlternativeUsesTheSelectedRenderers() throws Exception {

		// Selection 1 is "Paris", shown as x2, so column 2 and row 2 expect renderers different
		// from their neighbours'.
		LPRContentProvider provider = provider(LPRContentProvider.PROVIDER_LPR, LPRExample.sampleLPR(), true, 1);

		assertNotSame(provider.getCellRenderer(2, 1), provider.getCellRenderer(3, 1));
		assertNotSame(provider.getCellRenderer(0, 2), provider.getCellRenderer(0, 3));

		context.set(LPRContentProvider.SELECTION_INDEX, -1);
		assertSame(provider.getCellRenderer(2, 1), provider.getCellRenderer(3, 1));
		assertSame(provider.getCellRenderer(0, 2), provider.getCellRenderer(0, 3));
	}
}
