/*
 * Acts as the host application for tests and for a manual demo. It starts one Atomos OSGi
 * framework per JVM and keeps its e4 service context. It then builds child contexts holding the
 * table settings, alternatives and services, and lets ContextInjectionFactory create the content
 * providers and the preferences dialog. The demo's main opens an editing table and a comparison
 * table that share one edited LPR, plus a button that opens the preferences dialog.
 */
package brilato.lpr.gui.example;

import brilato.ase.service.ASEFunction;
import brilato.ase.service.IASEService;
import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.Label;
import brilato.domain.fuzzyset.labelset.LabelSet;
import brilato.lpr.LPR;
import brilato.lpr.gui.contentprovider.LPRContentProvider;
import brilato.lpr.gui.dialog.LPRPreferencesDialog;

import de.kupzog.ktable.KTable;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.launch.Framework;

/**
 * Plays the application that loads the plug-in: starts the OSGi runtime, makes the
 * LPR tables and the LPR preferences dialog through e4's injection.
 * Argument: the name of the selected alternative (none by default).
 */
public class LPRExample {

	/**
	 * Index k becomes header x(k+1) in the tables. The list is placed in each table context under
	 * List.class.
	 */
	public static final List<String> ALTERNATIVES = List.of("Madrid", "Paris", "Rome", "Berlin");

	/**
	 * Five labels, so g = 4, and the reciprocal of label k is label 4 - k.
	 */
	public static final FuzzySet DOMAIN = new FuzzySet(new LabelSet(
			Stream.of("VL", "L", "M", "H", "VH").map(Label::new).collect(Collectors.toList())));

	/*
	 * The functions of the application, by identifier
	 */
	public static final IASEService FUNCTIONS = () -> Map.of(
			"random.uniform", new ASEFunction("Uniform random LPR", "RandomLPR"),
			"random.consistent", new ASEFunction("Consistent random LPR", "RandomLPR"),
			"complete.additive", new ASEFunction("Additive consistency", "CompleteLPR"),
			"complete.multiplicative", new ASEFunction("Multiplicative consistency", "CompleteLPR"),
			"aggregate.owa", new ASEFunction("OWA", "AggregateLPR"),
			"aggregate.mean", new ASEFunction("Arithmetic mean", "AggregateLPR"),
			"random.fpr", new ASEFunction("Random FPR", "RandomFPR"));

	/**
	 * Set once by serviceContext and reused by every later call, which is why the framework starts
	 * only once per JVM.
	 */
	private static IEclipseContext serviceContext;

	/*
	 * The OSGi runtime, started once per JVM, and the service context of the plug-in
	 */
	public static synchronized IEclipseContext serviceContext() throws Exception {

		if (serviceContext == null) {

			// The storage area is cleaned only the first time the framework is initialized. The
			// instance area holds the stored preferences that the dialog test reads.
			Framework framework = Atomos.newAtomos().newFramework(Map.of(
					Constants.FRAMEWORK_STORAGE, new File("target/osgi").getAbsolutePath(),
					Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT,
					"osgi.instance.area", new File("target/instance").getAbsolutePath(),
					"eclipse.pluginCustomization", new File("src/main/resources/plugin_customization.ini").getAbsolutePath()));
			framework.start();
			// The context is built from the bundle that holds LPRContentProvider and made the
			// default context of ContextInjectionFactory.
			serviceContext = EclipseContextFactory.getServiceContext(FrameworkUtil.getBundle(LPRContentProvider.class).getBundleContext());
			ContextInjectionFactory.setDefault(serviceContext);
		}

		return serviceContext;
	}

	/*
	 * A context for a provider of the table, with no LPR yet
	 */
	public static IEclipseContext tableContext(KTable table, boolean editable, int selection) throws Exception {

		// A new child for each table, so the table keys set below stay out of the shared service
		// context and out of other tables' contexts.
		IEclipseContext context = serviceContext().createChild();
		context.set(KTable.class, table);
		context.set(List.class, ALTERNATIVES);
		context.set(LPRContentProvider.FONT_SIZE_KEY, 10);
		context.set(LPRContentProvider.CELL_WIDTH_KEY, 80);
		context.set(LPRContentProvider.CELL_HEIGHT_KEY, 60);
		context.set(LPRContentProvider.EDITABLE, editable);
		// -1 means no alternative is selected. Otherwise it is an index into ALTERNATIVES.
		context.set(LPRContentProvider.SELECTION_INDEX, selection);

		return context;
	}

	public static LPRContentProvider provide(KTable table, IEclipseContext context) {

		// Creates the provider by injection from the context. setModel then makes the table draw,
		// size and edit through it.
		LPRContentProvider provider = ContextInjectionFactory.make(LPRContentProvider.class, context);
		table.setModel(provider);

		return provider;
	}

	/**
	 * A 4 x 4 LPR. (0,1)=H gives (1,0)=L, (0,2)=VH gives (2,0)=VL, and (1,3)=M gives (3,1)=M,
	 * since 4 - 2 = 2. Every other cell, the diagonal included, stays unset and reads "NaN".
	 */
	public static LPR sampleLPR() {

		LPR lpr = new LPR(DOMAIN, ALTERNATIVES.size());
		List<Label> labels = DOMAIN.getLabelSet().getLabels();
		lpr.setValueSymmetrically(0, 1, labels.get(3));
		lpr.setValueSymmetrically(0, 2, labels.get(4));
		lpr.setValueSymmetrically(1, 3, labels.get(2));

		return lpr;
	}

	public static LPRPreferencesDialog preferencesDialog(Shell shell) throws Exception {

		IEclipseContext context = serviceContext().createChild();
		context.set(IServiceConstants.ACTIVE_SHELL, shell);
		// The styling engine given to the dialog answers every call with null, so styling requests
		// do nothing.
		context.set(IStylingEngine.class, (IStylingEngine) Proxy.newProxyInstance(LPRExample.class.getClassLoader(),
				new Class<?>[] { IStylingEngine.class }, (proxy, method, args) -> null));
		// Each class that asks for a logger gets a StandardErrorLogger named after it.
		context.set(ILoggerProvider.class, clazz -> new StandardErrorLogger(clazz));
		// The dialog fills its lists from this map of functions.
		context.set(IASEService.class, FUNCTIONS);

		return ContextInjectionFactory.make(LPRPreferencesDialog.class, context);
	}

	public static void main(String[] args) throws Exception {

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("LPR");
		shell.setLayout(new GridLayout(2, false));
		// An unknown name also gives -1 from indexOf, which means no selection.
		int selection = (args.length > 0) ? ALTERNATIVES.indexOf(args[0]) : -1;

		// The same object backs the editing table and the comparison table's FINAL_LPR. The
		// comparison's initial LPR is a separate fresh copy, so edits show as changes.
		LPR edited = sampleLPR();
		KTable editTable = new KTable(shell, SWT.NONE);
		IEclipseContext editContext = tableContext(editTable, true, selection);
		editContext.set(LPRContentProvider.PROVIDER_LPR, edited);
		provide(editTable, editContext);

		KTable compareTable = new KTable(shell, SWT.NONE);
		IEclipseContext compareContext = tableContext(compareTable, false, selection);
		compareContext.set(LPRContentProvider.INITIAL_LPR, sampleLPR());
		compareContext.set(LPRContentProvider.FINAL_LPR, edited);
		provide(compareTable, compareContext);
		// Each repaint of the editing table also redraws the comparison table, so it shows edits
		// made in the editing table.
		editTable.addPaintListener(e -> compareTable.redraw());

		Button configure = new Button(shell, SWT.PUSH);
		configure.setText("Configure LPR");
		configure.addListener(SWT.Selection, e -> {

			try {

				// A new dialog, in a new child context, is made for each press. A failure is
				// printed instead of ending the event loop.
				preferencesDialog(shell).open();
			} catch (Exception ex) {

				ex.printStackTrace();
			}
		});

		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {

			if (!display.readAndDispatch()) {

				display.sleep();
			}
		}

		display.dispose();
		// Ends the JVM once the window is gone. The framework started in serviceContext is not
		// stopped anywhere here.
		System.exit(0);
	}

	/*
	 * The application's logger: writes to standard error
	 */
	static class StandardErrorLogger extends Logger {

		/**
		 * The name of the class the logger was made for, printed on each line.
		 */
		private final String name;

		StandardErrorLogger(Class<?> clazz) {

			this.name = clazz.getName();
		}

		private void log(String level, Throwable t, String message) {

			// Format is "LEVEL class: message", then the stack trace if one is given.
			System.err.println(level + " " + name + ": " + message);

			if (t != null) {

				t.printStackTrace();
			}
		}

		@Override public boolean isErrorEnabled() { return true; }
		@Override public void error(Throwable t, String message) { log("ERROR", t, message); }
		@Override public boolean isWarnEnabled() { return true; }
		@Override public void warn(Throwable t, String message) { log("WARN", t, message); }
		@Override public boolean isInfoEnabled() { return true; }
		@Override public void info(Throwable t, String message) { log("INFO", t, message); }
		/**
		 * Trace and debug report disabled and drop their messages. Error, warn and info always
		 * print.
		 */
		@Override public boolean isTraceEnabled() { return false; }
		@Override public void trace(Throwable t, String message) { }
		@Override public boolean isDebugEnabled() { return false; }
		@Override public void debug(Throwable t) { }
		@Override public void debug(Throwable t, String message) { }
	}
}
