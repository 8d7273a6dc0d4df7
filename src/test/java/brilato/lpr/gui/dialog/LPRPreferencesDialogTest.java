/*
 * Checks LPRPreferencesDialog against the "brilato.lpr" instance preferences. Each test empties
 * that node, opens the dialog without blocking, and gathers its lists and buttons. It then fires
 * selection events by hand and reads the node and the file it is flushed to. List 0 holds the
 * random functions, list 1 the completion functions and list 2 the aggregation functions, as the
 * sorted contents in listsHoldTheirCategorySorted show.
 */
package brilato.lpr.gui.dialog;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brilato.lpr.gui.example.LPRExample;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LPRPreferencesDialogTest {

	/**
	 * The settings file for node "brilato.lpr", under the instance area that
	 * LPRExample.serviceContext points at target/instance.
	 */
	private static final Path STORE = Path.of("target/instance/.metadata/.plugins/org.eclipse.core.runtime/.settings/brilato.lpr.prefs");

	private final Shell shell = new Shell(Display.getDefault());

	private IEclipsePreferences node;

	private LPRPreferencesDialog dialog;

	/**
	 * Filled in depth-first widget order by collect. The tests depend on that order to tell list
	 * 0, 1 and 2 apart.
	 */
	private final List<org.eclipse.swt.widgets.List> lists = new ArrayList<>();

	private final List<Button> buttons = new ArrayList<>();

	@BeforeEach
	void clearPreferences() throws Exception {

		// Starts the OSGi runtime before InstanceScope is used. Clearing and flushing lets each
		// test start with no stored values, on disk as well.
		LPRExample.serviceContext();
		node = InstanceScope.INSTANCE.getNode("brilato.lpr");
		node.clear();
		node.flush();
	}

	@AfterEach
	void dispose() {

		shell.dispose();
	}

	private void open() throws Exception {

		dialog = LPRExample.preferencesDialog(shell);
		// Without this, open() would run the dialog's event loop until it closed, and the test
		// could not drive it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		collect(dialog.getShell());
	}

	private void collect(Control control) {

		if (control instanceof org.eclipse.swt.widgets.List) {

			lists.add((org.eclipse.swt.widgets.List) control);
		} else if (control instanceof Button) {

			buttons.add((Button) control);
		} else if (control instanceof Composite) {

			// Only composites are walked into. Lists and buttons are collected as leaves.
			Arrays.stream(((Composite) control).getChildren()).forEach(this::collect);
		}
	}

	private void choose(int list, String name) {

		lists.get(list).setSelection(new String[] { name });
		// In SWT, setSelection sends no Selection event, so the listener is notified by hand as if
		// the user had clicked.
		lists.get(list).notifyListeners(SWT.Selection, new Event());
	}

	private Button button(String text) {

		// Throws NoSuchElementException when no collected button has exactly this text.
		return buttons.stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	private void press(String text) {

		button(text).notifyListeners(SWT.Selection, new Event());
	}

	private String selected(int list) {

		// Throws ArrayIndexOutOfBoundsException if the list has no selection.
		return lists.get(list).getSelection()[0];
	}

	@Test
	void okStoresTheChosenFunction() throws Exception {

		open();
		// With the node empty, the dialog still preselects a default for the list.
		assertEquals("Uniform random LPR", selected(0));

		choose(0, "Consistent random LPR");
		press("OK");

		assertEquals(Window.OK, dialog.getReturnCode());
		// The function's display name is stored, not its identifier in the service map. The file
		// check shows OK also flushes to disk.
		assertEquals("Consistent random LPR", node.get("random.lpr.function", null));
		assertTrue(Files.readString(STORE).contains("random.lpr.function=Consistent random LPR"));
	}

	@Test
	void listsHoldTheirCategorySorted() throws Exception {

		open();

		// Only names of the list's category appear, in alphabetical order. "Random FPR" is in no
		// list.
		assertArrayEquals(new String[] { "Consistent random LPR", "Uniform random LPR" }, lists.get(0).getItems());
		assertArrayEquals(new String[] { "Additive consistency", "Multiplicative consistency" }, lists.get(1).getItems());
		assertArrayEquals(new String[] { "Arithmetic mean", "OWA" }, lists.get(2).getItems());
	}

	@Test
	void storedValueIsSelectedAndApplyStoresChanges() throws Exception {

		node.put("aggregation.lpr.function", "Arithmetic mean");
		open();
		assertEquals("Arithmetic mean", selected(2));
		// Apply starts disabled. Choosing the value shown at open again disables it, so it tracks
		// a difference from the opening state, not just any change.
		assertFalse(button("Apply").isEnabled());

		choose(1, "Multiplicative consistency");
		assertTrue(button("Apply").isEnabled());
		choose(1, "Additive consistency");
		assertFalse(button("Apply").isEnabled());

		choose(2, "OWA");
		press("Apply");

		assertFalse(button("Apply").isEnabled());
		assertEquals("OWA", node.get("aggregation.lpr.function", null));
		assertTrue(Files.readString(STORE).contains("aggregation.lpr.function=OWA"));
	}

	@Test
	void restoreBringsTheDefaultsBack() throws Exception {

		node.put("complete.lpr.function", "Multiplicative consistency");
		open();

		press("Restore defaults");

		// Restore removes the stored key rather than writing the default into it.
		assertNull(node.get("complete.lpr.function", null));
		assertEquals("Additive consistency", selected(1));
	}

	@Test
	void cancelStoresNothing() throws Exception {

		open();
		choose(0, "Consistent random LPR");
		press("Cancel");

		assertEquals(Window.CANCEL, dialog.getReturnCode());
		// Cancel leaves the key absent even though a new choice was made.
		assertNull(node.get("random.lpr.function", null));
	}
}
