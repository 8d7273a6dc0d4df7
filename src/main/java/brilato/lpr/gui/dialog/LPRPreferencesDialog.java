/*
 * Preferences dialog where the user picks, from three lists, the function used for random,
 * complete and aggregation LPRs; each list holds the sorted names of the service's functions in
 * one category. The current preference values arrive through injection into currentValues and are
 * preselected once the lists are built. Each selection change is recorded in changes under its
 * preference key, entries that equal the current value are dropped again, and Apply is enabled
 * only while something remains. OK and Apply write the pending changes to the brilato.lpr
 * preference node and flush it, Restore clears that node, and Cancel closes without writing.
 */
package brilato.lpr.gui.dialog;

import brilato.ase.service.IASEService;
import brilato.lpr.gui.icons.Icons;
import brilato.lpr.gui.l10n.Messages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.e4.core.di.extensions.Preference;
import org.eclipse.e4.core.services.log.ILoggerProvider;
import org.eclipse.e4.core.services.log.Logger;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.services.IStylingEngine;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.ResourceManager;
import org.osgi.service.prefs.BackingStoreException;

public class LPRPreferencesDialog extends TitleAreaDialog {

	/*
	 * CSS
	 */
    private static final String PLUGIN_ID= "brilato.lpr.gui"; 
	
    private static final String DIALOG_CLASS_SHELL = "DialogClassShell";
	
	/*
	 * Buttons
	 */
	
    private static final int BUTTON_OK = IDialogConstants.OK_ID;
    
    private static final int BUTTON_CANCEL = IDialogConstants.CANCEL_ID;

    /**
     * Custom button ids passed to createButton and dispatched in buttonPressed; they must stay
     * distinct from each other and from the OK and Cancel ids.
     */
    private static final int BUTTON_RESTORE = 7;
    
    private static final int BUTTON_APPLY = 10;

    /**
     * Category names used to filter the service's functions; they are also the keys of
     * functionsByName.
     */
    private static final String RANDOM_LPR_MODULE = "RandomLPR";
    
    private static final String COMPLETE_LPR_MODULE = "CompleteLPR";
    
    private static final String AGGREGATE_LPR_MODULE = "AggregateLPR";

    /**
     * Minimum list heights in pixels, applied through each list's grid layout data.
     */
    private static final int LPR_RANDOM_FUNCTION_LIST_MIN_Y = 100;
    
    private static final int LPR_COMPLETE_FUNCTION_LIST_MIN_Y = 100;
    
    private static final int LPR_AGGREGATE_FUNCTION_LIST_MIN_Y = 100;
    
	private Composite container;
	
	private ListViewer randomLPRFunctionListViewer;
	
	private ListViewer completeLPRFunctionListViewer;
	
	private ListViewer aggregateLPRFunctionListViewer;
	
	/**
	 * Pending edits keyed by preference key; after analizeChanges, only values that differ from
	 * currentValues remain.
	 */
	private Map<String, Object> changes;
	
	/**
	 * Preference values as injected, keyed by preference key; used to preselect the lists and to
	 * decide whether an edit is a real change.
	 */
	private Map<String, Object> currentValues;
	
	private Map<String, List<String>> functionsByName;
    
    @Inject 
    private IASEService aseService;
    
    @Inject @Translation 
    private Messages messages;
    
    @Inject @Translation 
    private Icons icons;
    
    @Inject
    private IStylingEngine engine;
    
    @Inject
    @Preference(nodePath = "brilato.lpr")
    private IEclipsePreferences lprPreferences;
	
	private Logger logger;

	/**
	 * Logger named after this class, used to report flush and clear failures.
	 */
	@Inject
	public void instantiateLogger(ILoggerProvider loggerProvider) {

		this.logger = loggerProvider.getClassLogger(this.getClass());
	}
	
	/**
	 * Receives random.lpr.function from the brilato.lpr node and only records it; the list
	 * selection is set later, in createDialogArea.
	 */
	@Inject
	private void setDefaultRandomLPRFunction(@Preference(nodePath = "brilato.lpr", value = "random.lpr.function") String randomLPRFunction) { 

		getCurrentValues().put("random.lpr.function", randomLPRFunction);
	}
	
	@Inject
	private void setDefaultCompleteLPRFunction(@Preference(nodePath = "brilato.lpr", value = "complete.lpr.function") String completeLPRFunction) { 

		getCurrentValues().put("complete.lpr.function", completeLPRFunction);
	}
	
	@Inject
	private void setDefaultAggregateLPRFunction(@Preference(nodePath = "brilato.lpr", value = "aggregation.lpr.function") String aggregateLPRFunction) { 

		getCurrentValues().put("aggregation.lpr.function", aggregateLPRFunction);
	}
	
	/**
	 * Created on first use, so the injected setters and the listeners always get a map.
	 */
	private Map<String, Object> getCurrentValues() {
		
		if (this.currentValues == null) {
			
			this.currentValues = new HashMap<String, Object>();
		}
		
		return this.currentValues;
	}
	
	private Map<String, Object> getChanges() {
		
		if (this.changes == null) {
			
			this.changes = new HashMap<String, Object>();
		}
		
		return this.changes;
	}
    
    @Inject
    public LPRPreferencesDialog (@Named(IServiceConstants.ACTIVE_SHELL) Shell shell) {
        
        super(shell);
        
    }

    /**
     * Builds the content in a fixed order: functionsByName must exist before the groups read their
     * input, and the viewers before listeners are attached. The listeners are in place before
     * setSelection preselects the lists. The button bar is not created yet at this point, which is
     * why configureButtons tolerates a missing button.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
    	
    	this.container = (Composite) super.createDialogArea(parent);
            	
    	GridLayoutFactory.swtDefaults().applyTo(this.container);
    	
    	styleDialog();
    			
    	generateFunctionsByName();
    	
    	createRandomLPRFunctionGroup();
    	
    	createCompleteLPRFunctionGroup();
    	
    	createAggregateLPRFunctionGroup();
    	
    	hookListeners();
    	
    	setSelection();
    	
    	return this.container;   	
    }

    /**
     * Computes the three function lists once per dialog area; each group reads its input from this
     * map.
     */
    private void generateFunctionsByName() {

    	this.functionsByName = new HashMap<String, List<String>>();
    	
    	this.functionsByName.put(RANDOM_LPR_MODULE, generateCategoryFunctionList(RANDOM_LPR_MODULE));
    	this.functionsByName.put(COMPLETE_LPR_MODULE, generateCategoryFunctionList(COMPLETE_LPR_MODULE));
    	this.functionsByName.put(AGGREGATE_LPR_MODULE, generateCategoryFunctionList(AGGREGATE_LPR_MODULE));
    }
    
    /*
     * Sorted names of the functions in the given category
     */
    private List<String> generateCategoryFunctionList(String category) {
    	
    	// Takes every function the service reports, keeps those whose category equals the given
    	// one exactly, and returns their names in natural String order; names C, A, B in category
    	// RandomLPR give A, B, C.
    	return this.aseService.getFunctions().values()
    		.stream()
    		.filter(f -> f.getCategory().equals(category))
    		.map(f -> f.getName())
    		.sorted((f1, f2) -> f1.compareTo(f2))
    		.collect(Collectors.toList());
    }
    
    /**
     * Sets the shell's CSS class for the styling engine, and fills the window title, title image,
     * heading and description from localized messages and icons.
     */
    private void styleDialog() {
    	
        this.engine.setClassname(this.getShell(), DIALOG_CLASS_SHELL);

    	/*
    	 * Window title
    	 */
    	
    	this.getShell().setText(this.messages.configure_lpr);
    	
    	/*
    	 * Window image
    	 */
    	
        this.setTitleImage(ResourceManager.getPluginImage(PLUGIN_ID, this.icons.modify_preferences));
        
        /*
         * Title 
         */
        
        this.setTitle(this.messages.configure_lpr);     
        
        /*
         * Description
         */
        
        this.setMessage(this.messages.configure_lpr_description, IMessageProvider.NONE);    	
    }
    
    /**
     * The group spans the dialog width, and its list fills the group, grows with it and is at
     * least the minimum height tall; ArrayContentProvider shows the category's name list as it is.
     */
    private void createRandomLPRFunctionGroup() {

        Group randomLPRFunctionGroup = new Group(this.container, SWT.NONE);
    	randomLPRFunctionGroup.setText(this.messages.random_lpr_function);
        GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(randomLPRFunctionGroup);        
        
        // The containing group will have just 1 column
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(randomLPRFunctionGroup);
        
        this.randomLPRFunctionListViewer = new ListViewer(randomLPRFunctionGroup);
        
        GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, LPR_RANDOM_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(randomLPRFunctionListViewer.getList());
        
        this.randomLPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
        
        this.randomLPRFunctionListViewer.setInput(this.functionsByName.get(RANDOM_LPR_MODULE));
    }    
    
    /**
     * Same layout as the random group, fed with the complete category.
     */
    private void createCompleteLPRFunctionGroup() {

        Group completeLPRFunctionGroup = new Group(this.container, SWT.NONE);
        completeLPRFunctionGroup.setText(this.messages.complete_lpr_function);
        GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(completeLPRFunctionGroup);        
        
        // The containing group will have just 1 column
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(completeLPRFunctionGroup);
        
        this.completeLPRFunctionListViewer = new ListViewer(completeLPRFunctionGroup);
        
        GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, LPR_COMPLETE_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(completeLPRFunctionListViewer.getList());
        
        this.completeLPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
          
        this.completeLPRFunctionListViewer.setInput(this.functionsByName.get(COMPLETE_LPR_MODULE));
    }
    
    /**
     * Same layout as the random group, fed with the aggregate category.
     */
    private void createAggregateLPRFunctionGroup() {

        Group aggregateLPRFunctionGroup = new Group(this.container, SWT.NONE);
        aggregateLPRFunctionGroup.setText(this.messages.aggregate_lpr_function);
        GridDataFactory.swtDefaults().align(GridData.FILL, GridData.CENTER).grab(true, false).applyTo(aggregateLPRFunctionGroup);        
        
        // The containing group will have just 1 column
        GridLayoutFactory.swtDefaults().numColumns(1).applyTo(aggregateLPRFunctionGroup);
        
        this.aggregateLPRFunctionListViewer = new ListViewer(aggregateLPRFunctionGroup);
        
        GridDataFactory.swtDefaults().align(GridData.FILL, GridData.FILL).minSize(0, LPR_AGGREGATE_FUNCTION_LIST_MIN_Y).grab(true, true).applyTo(aggregateLPRFunctionListViewer.getList());
        
        this.aggregateLPRFunctionListViewer.setContentProvider(ArrayContentProvider.getInstance());
          
        this.aggregateLPRFunctionListViewer.setInput(this.functionsByName.get(AGGREGATE_LPR_MODULE));
    }
    
    private void hookListeners() {

    	hookRandomLPRFunctionSelectionListener();
        
        hookCompleteLPRFunctionSelectionListener();
    	
        hookAggregateLPRFunctionSelectionListener();
        
    }
    
    /**
     * An empty selection is recorded as an empty string, so deselecting counts as a change unless
     * the current value is also empty; each event then prunes the changes and updates Apply.
     */
    private void hookRandomLPRFunctionSelectionListener() {
        
        this.randomLPRFunctionListViewer.addSelectionChangedListener(event -> {
        	
            StructuredSelection selection = (StructuredSelection) event.getSelection();
            
            String newRandomLPRFunction = ! selection.isEmpty() ? (String)selection.getFirstElement() : "";
                        
            getChanges().put("random.lpr.function", newRandomLPRFunction);
            
            analizeChanges();
            
            configureButtons();
        });
    }
    
    /**
     * Drops each pending entry whose key has a current value equal to it: with current A, picking
     * B keeps B, and picking A again removes the entry. Entries whose key is not in currentValues
     * stay. Keys are collected first and removed afterwards, so the map is not modified while its
     * entry stream runs.
     */
    private void analizeChanges() {
    	
    	Stream<Map.Entry<String, Object>> stream = getChanges().entrySet().stream();
		
		// Elimina aquellos elementos del diccionario que han sido cambiados pero luego se ha recuperado su valor original
		stream = stream.filter(entry -> this.getCurrentValues().containsKey(entry.getKey()));
		stream = stream.filter(entry -> areEquals(entry.getValue(), this.getCurrentValues().get(entry.getKey())));
		List<String> toRemove = stream.map(entry -> entry.getKey()).collect(Collectors.toList());
		toRemove.forEach(getChanges()::remove);
    }
    
    /**
     * Null-safe equality: two nulls are equal, and a null and a non-null value never are.
     */
    private boolean areEquals(Object change, Object current) {
    	
    	if (current == null && change == null) {
    		
    		return true;
    	}
    	
    	if (current != null && change != null) {
    		
    		return current.equals(change); 
    	}
    	
    	return false;
    }
    
    /**
     * getButton returns null until the button bar exists; the call at the end of
     * createButtonsForButtonBar sets the first real state.
     */
    private void configureButtons() {
    	
    	Button applyButton = getButton(BUTTON_APPLY);
    	
    	if (applyButton != null) {

    		applyButton.setEnabled(thereAreChanges());
    	}
    }
    
    private boolean thereAreChanges() {
    	
    	return ! getChanges().isEmpty();
    }
    
    /**
     * Same handling as the random list, stored under complete.lpr.function.
     */
    private void hookCompleteLPRFunctionSelectionListener() {
    	
    	this.completeLPRFunctionListViewer.addSelectionChangedListener(event -> {
        	
            StructuredSelection selection = (StructuredSelection) event.getSelection();

            String newCompleteLPRFunction = ! selection.isEmpty() ? (String)selection.getFirstElement() : "";
            
            getChanges().put("complete.lpr.function", newCompleteLPRFunction);
            
            analizeChanges();
            
            configureButtons();            
        });
    }
    
    /**
     * Same handling as the random list, stored under aggregation.lpr.function.
     */
    private void hookAggregateLPRFunctionSelectionListener() {
    	
    	this.aggregateLPRFunctionListViewer.addSelectionChangedListener(event -> {
        	
            StructuredSelection selection = (StructuredSelection) event.getSelection();
            
            String newAggregateLPRFunction = ! selection.isEmpty() ? (String)selection.getFirstElement() : "";
            
            getChanges().put("aggregation.lpr.function", newAggregateLPRFunction);
            
            analizeChanges();
            
            configureButtons();
        });
    }
    
    /**
     * Selects each list's entry equal to its current value; called when the area is built and
     * again after Restore.
     */
    private void setSelection() {

    	this.randomLPRFunctionListViewer.setSelection(new StructuredSelection(getCurrentValues().get("random.lpr.function")));
    	
    	this.completeLPRFunctionListViewer.setSelection(new StructuredSelection(getCurrentValues().get("complete.lpr.function")));
    	
    	this.aggregateLPRFunctionListViewer.setSelection(new StructuredSelection(getCurrentValues().get("aggregation.lpr.function")));
    }
    
    /**
     * configureButtons runs last, so Apply starts enabled only if changes already holds entries.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    	
        createButton(parent, BUTTON_OK, messages.button_ok, true);
        
        createButton(parent, BUTTON_CANCEL, messages.button_cancel, false);
        
        createButton(parent, BUTTON_RESTORE, messages.button_restore, false);
        
        createButton(parent, BUTTON_APPLY, messages.button_apply, false);
        
        configureButtons();
    }
    
	/*
	 * Eventos de los botones
	 */

    @Override
	protected void buttonPressed(int buttonId) {
		
		// Routes the four ids to their handlers; any other id is ignored.
		if (BUTTON_OK == buttonId) {
			
			okPressed();
		} else if (BUTTON_CANCEL == buttonId) {
			
			cancelPressed();
		} else if (BUTTON_RESTORE == buttonId) {
			
			restorePressed();
		} else if (BUTTON_APPLY == buttonId) {
		
			applyPressed();
		}	
	}

    /**
     * Writes the pending changes before closing with OK, so OK also saves them.
     */
    @Override
	protected void okPressed() {
		
    	applyChanges();

		this.setReturnCode(OK);
		
		this.close();
	}
    
    /**
     * Writes each pending change, then empties the map and disables Apply; because a flush failure
     * is only logged, the entry is cleared even then.
     */
    private void applyChanges() {
        		
		getChanges().forEach(this::performChange);
    	
		getChanges().clear();
    	
		configureButtons();
    }
    
    /**
     * Only the three known preference keys are written; any other key is skipped.
     */
    private void performChange(String key, Object change) {
    	
    	if ("random.lpr.function".equals(key) || 
    		"complete.lpr.function".equals(key)  || 
    		"aggregation.lpr.function".equals(key)) {
    	
    		changeStringPreference(key, (String)change);
    	}
    }

	/*
	 * LPR preferences update
	 */
	
    private void changeStringPreference(String key, String value) {

    			// Sets the value in the injected node and flushes the node so the value is stored;
    			// a BackingStoreException is logged with the node path and not rethrown.
    			lprPreferences.put(key, value);
    	
            try {
            	
            		lprPreferences.flush();
            } catch (BackingStoreException e) {
            	
    			logger.error(MessageFormat.format(messages.preferences_x_flush_fail, "brilato.lpr"));
            }    	
    }

    /**
     * Closes without writing, so any pending changes are dropped with the dialog.
     */
    @Override
	protected void cancelPressed() {
		
		this.setReturnCode(CANCEL);
		
		this.close();
	}    

	private void restorePressed() {
		
		// Restaura los valores por defecto...
    	restoreDefaults();
	}
	
    /**
     * Removes every key of the brilato.lpr node and flushes it, logging on failure, then reselects
     * the lists from currentValues.
     */
    private void restoreDefaults() {

			try {

				lprPreferences.clear();

				lprPreferences.flush();
			} catch (BackingStoreException e) {

				logger.error(MessageFormat.format(messages.preferences_x_clear_fail, "brilato.lpr"));
			}

		this.setSelection();
	}

	/**
	 * Same write as OK, but the dialog stays open.
	 */
	private void applyPressed() {
		
		applyChanges();
	}
}
