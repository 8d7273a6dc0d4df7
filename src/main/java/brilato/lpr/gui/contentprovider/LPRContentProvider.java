/*
 * Supplies a KTable with a square grid: one header row and one header column of alternative
 * abbreviations, plus one cell for each pair of alternatives, where cell (col, row) shows the LPR
 * entry at (row - 1, col - 1). Values come from the injected provider LPR, or, when both an
 * initial and a final LPR are injected, from a comparison of the two. The injected editable flag
 * decides which cells are fixed and whether a combo of the domain's label names opens on a double
 * click. The injected selection index highlights one alternative's row and column. Renderers are
 * created once and styled after injection, and setEditable and setSelection redraw the parent
 * table each time they run.
 */
package brilato.lpr.gui.contentprovider;

import brilato.domain.fuzzyset.FuzzySet;
import brilato.domain.fuzzyset.labelset.Label;
import brilato.lpr.LPR;
import brilato.lpr.gui.l10n.Messages;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellEditor;
import de.kupzog.ktable.KTableCellRenderer;
import de.kupzog.ktable.KTableDefaultModel;
import de.kupzog.ktable.editors.KTableCellEditorCombo;
import de.kupzog.ktable.renderers.DefaultCellRenderer;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.nls.Translation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class LPRContentProvider extends KTableDefaultModel {

	/*
	 * Parameter names
	 */
	public static final String INITIAL_LPR = "INITIAL_LPR";
	public static final String FINAL_LPR = "FINAL_LPR";
	public static final String PROVIDER_LPR = "PROVIDER_LPR";
	
	public static final String ABBREVIATION_PREFIX = "x";
	
	static public final String FONT_SIZE_KEY = "fontSize";

	static public final String CELL_WIDTH_KEY = "cellWidth";

	static public final String CELL_HEIGHT_KEY = "cellHeight";
	
	static public final String EDITABLE = "editable";
	
	static public final String SELECTION_INDEX = "selectionIndex";

	/**
	 * Combo editor that starts only on a double click, so a single click selects a cell without
	 * opening an edit.
	 */
	class MyOwnKTableCellEditorCombo extends KTableCellEditorCombo{
	      public int getActivationSignals(){
	            return DOUBLECLICK;
	       }
	 }
	
	/**
	 * Six renderers cover plain free cells, header cells and fixed cells inside the grid, each in
	 * an unselected and a selected variant; doGetCellRenderer picks one and setDesign gives them
	 * colours and fonts.
	 */
	private TextCellRenderer textRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer fixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer fixedRenderersInTable = new FixedCellRenderer(4);
	private TextCellRenderer selectedTextRenderer = new TextCellRenderer(1073741840);
	private FixedCellRenderer selectedFixedRenderer = new FixedCellRenderer(5);
	private FixedCellRenderer selectedFixedRenderersInTable = new FixedCellRenderer(4);
	
	@Inject @Named(FONT_SIZE_KEY)
	private Integer fontSize;

	@Inject @Named(CELL_WIDTH_KEY)
	private Integer cellWidth;

	@Inject @Named(CELL_HEIGHT_KEY)
	private Integer cellHeight;
	
    /**
     * Names of the alternatives; the list size sets the grid dimension, and its entries are the
     * full names shown in header tooltips.
     */
    @Inject
    private List<String> alternatives;	        		
		
	/**
	 * Grid that is shown when no initial/final pair is given; doGetCellEditor and doSetContentAt
	 * always read and write this one.
	 */
	@Inject @Optional @Named(PROVIDER_LPR)
	private LPR lpr;
	
	@Inject @Optional @Named(INITIAL_LPR)
	private LPR initialLPR;
	
	@Inject @Optional @Named(FINAL_LPR)
	private LPR finalLPR;
	
	@Inject
	private KTable parent;	
	
	@Inject @Translation
	private Messages messages;
	
	/**
	 * Replaced by a fresh combo each time doGetCellEditor offers an editor.
	 */
	private MyOwnKTableCellEditorCombo kTableCombo = new MyOwnKTableCellEditorCombo();	
	
	private Boolean editable;
	
	private Integer selectionIndex;
	
	/**
	 * Runs on injection and again whenever e4 re-injects a new value, then redraws so fixed cells
	 * and editors follow the new mode; fields such as parent are injected before methods, so the
	 * table is available here.
	 */
	@Inject
	private void setEditable(@Optional @Named(EDITABLE) boolean editable){
		this.editable = editable;
		this.parent.redraw();
	}

	/**
	 * An index of zero or more marks that alternative's row and column as selected, and a negative
	 * index clears the highlight; the redraw makes the change visible at once.
	 */
	@Inject
	private void setSelection(@Optional @Named(SELECTION_INDEX) int selectionIndex){
		this.selectionIndex = selectionIndex;
		this.parent.redraw();
	}
	
	/**
	 * Runs after all injection, so fontSize, the cell sizes and the localized font name are set
	 * before the base model is initialized and the renderers are styled.
	 */
	@PostConstruct
	public void configTheme(){
		
		this.initialize();
		this.setDesign();
	}

	/**
	 * All renderers centre their text and use the injected fontSize; the header renderers are bold
	 * and the others normal weight.
	 */
	private void setDesign(){
	
		// Style for normal cells
		this.textRenderer.setForeground(ResourceManager.getColor( 59, 89, 152  ));
		this.textRenderer.setBackground(ResourceManager.getColor( 255, 255, 255  ));
		this.textRenderer.setAlignment(DefaultCellRenderer.ALIGN_HORIZONTAL_CENTER | DefaultCellRenderer.ALIGN_VERTICAL_CENTER);
		this.textRenderer.setFont(SWTResourceManager.getFont( messages.font_lpr, fontSize,  SWT.NORMAL ));

		// Style for fixed cells
		this.fixedRenderer.setForeground(ResourceManager.getColor( 255, 255, 255  ));
		this.fixedRenderer.setBackground(ResourceManager.getColor(  139, 157, 195  ));
		this.fixedRenderer.setAlignment(DefaultCellRenderer.ALIGN_HORIZONTAL_CENTER | DefaultCellRenderer.ALIGN_VERTICAL_CENTER);
		this.fixedRenderer.setFont(SWTResourceManager.getFont( messages.font_lpr, fontSize,  SWT.BOLD ));
		
		this.fixedRenderersInTable.setForeground(ResourceManager.getColor( 59, 89, 152  ));
		this.fixedRenderersInTable.setBackground(ResourceManager.getColor(  223, 227, 238  ));
		this.fixedRenderersInTable.setAlignment(DefaultCellRenderer.ALIGN_HORIZONTAL_CENTER | DefaultCellRenderer.ALIGN_VERTICAL_CENTER);
		this.fixedRenderersInTable.setFont(SWTResourceManager.getFont( messages.font_lpr, fontSize,  SWT.NORMAL ));

		// Style for selected cells
		this.selectedTextRenderer.setForeground(ResourceManager.getColor( 59, 89, 152  ));
		this.selectedTextRenderer.setBackground(ResourceManager.getColor( 206, 217, 238  ));
		this.selectedTextRenderer.setAlignment(DefaultCellRenderer.ALIGN_HORIZONTAL_CENTER | DefaultCellRenderer.ALIGN_VERTICAL_CENTER);
		this.selectedTextRenderer.setFont(SWTResourceManager.getFont( messages.font_lpr, fontSize,  SWT.NORMAL ));
		
		this.selectedFixedRenderer.setForeground(ResourceManager.getColor( 247, 247, 247  ));
		this.selectedFixedRenderer.setBackground(ResourceManager.getColor(  0, 94, 255  ));
		this.selectedFixedRenderer.setAlignment(DefaultCellRenderer.ALIGN_HORIZONTAL_CENTER | DefaultCellRenderer.ALIGN_VERTICAL_CENTER);
		this.selectedFixedRenderer.setFont(SWTResourceManager.getFont( messages.font_lpr, fontSize,  SWT.BOLD ));
		
		this.selectedFixedRenderersInTable.setForeground(ResourceManager.getColor( 59, 89, 152  ));
		this.selectedFixedRenderersInTable.setBackground(ResourceManager.getColor(  164, 191, 238  ));
		this.selectedFixedRenderersInTable.setAlignment(DefaultCellRenderer.ALIGN_HORIZONTAL_CENTER | DefaultCellRenderer.ALIGN_VERTICAL_CENTER);
		this.selectedFixedRenderersInTable.setFont(SWTResourceManager.getFont( messages.font_lpr, fontSize,  SWT.NORMAL ));
		
	}
	
	/**
	 * Turns a grid position into text: header cells get an abbreviation (row 3 of column 0 gives
	 * x3), and grid cells get the label at (row - 1, col - 1).
	 */
	@Override
	public Object doGetContentAt(int column, int row) {
		
		Object content = null;
		
		if (column == 0 && row == 0) {
			
			content = "";
		} else {

			try {
				// Header column
				if (column == 0) {

					content = alternativeAbbreviation(row);	
				} else if (row == 0) {
					
					content = alternativeAbbreviation(column);
				}  else {

					// With both grids present, an unchanged entry is shown once, and a changed one
					// is shown on three lines: the initial label, a down triangle, then the final
					// label.
					if (initialLPR != null && finalLPR != null) {
					
						if (initialLPR.getLabelName(row - 1, column - 1).equals(finalLPR.getLabelName(row - 1, column - 1))) {
							
							content = finalLPR.getLabelName(row - 1, column - 1);
						} else {
							
							content = initialLPR.getLabelName(row - 1, column -1) + "\n\u25BC\n" + finalLPR.getLabelName(row - 1, column - 1);
						}												
					} else {
					
						content = lpr.getLabelName(row - 1, column - 1);
					}
							
					// To draw the NaN edges
					if ("NaN".equals(content.toString())) {
						
						// Entries named NaN are drawn blank; a null label name also ends blank,
						// because toString throws and the catch below clears the content.
						content = "";
					} 					
				}

			} catch (Exception e) {
				
				// Any lookup failure, such as an index outside the grid or a missing LPR, yields
				// an empty cell instead of breaking painting.
				content = "";
			}
		}
		
		return content;		
	}

	/**
	 * Builds the header text from the 1-based grid position: 4 gives x4, which matches the
	 * alternative at list index 3.
	 */
	private static String alternativeAbbreviation(int pos) {
		
		return new StringBuilder(ABBREVIATION_PREFIX).append(pos).toString();
	}
	
	/**
	 * Offers an editor only when the mode is editable and the provider LPR has a domain; each
	 * non-header cell gets a new combo listing the domain's label names in label-set order, and
	 * header cells get none.
	 */
	@Override
	public KTableCellEditor doGetCellEditor(int col, int row) {

		if (this.editable && (this.lpr.getDomain() != null)) {
			
			FuzzySet fuzzyset = this.lpr.getDomain();
			
			List<Label> labels = fuzzyset.getLabelSet().getLabels();
			
			if ((col != 0) && (row != 0)) {
				
				this.kTableCombo = new MyOwnKTableCellEditorCombo();
				
				String[] valuesString = new String[labels.size()];
				
				int i = 0;
				
				for (Label l : labels) {
					
					valuesString[i++] = l.getName();
				}
				
				this.kTableCombo.setItems(valuesString);
				
				return kTableCombo;	
			}
		} 
		
		return null;
	}
	
	/**
	 * Stores edited text as a label: the trimmed text is matched against the domain's label names,
	 * with the last match winning, and the label is written at (row - 1, col - 1) through
	 * setValueSymmetrically. Text that matches no label, including empty text, leaves the grid
	 * unchanged, but the table is still redrawn.
	 */
	@Override
	public void doSetContentAt(int col, int row, Object value) {

		
		String stringValue = ((String)value).trim();
		Label labelSelected = null;
		
		
		FuzzySet fs = this.lpr.getDomain();
		List<Label> labels = fs.getLabelSet().getLabels();
				
		for (int i = 0; i < labels.size(); i++) {
			
			if (stringValue.equals(labels.get(i).getName())) {
				
				labelSelected = labels.get(i);
			}
		}
		
		if (stringValue.isEmpty()) {
			
			stringValue = "NaN";
		}

		if (labelSelected != null) {
			
			this.lpr.setValueSymmetrically(row - 1, col - 1, labelSelected);
		}
		
		parent.redraw();
	}
	
	/**
	 * With the single header row declared below, 4 alternatives give 5 rows; columns are counted
	 * the same way.
	 */
	@Override 
	public int doGetRowCount() {
		
		return alternatives.size() + getFixedRowCount();
	}
	
	@Override 
	public int getFixedHeaderRowCount() {
		
		return 1;
	}

	@Override 
	public int doGetColumnCount() {
		
		return alternatives.size() + getFixedColumnCount();
	}

	@Override 
	public int getFixedHeaderColumnCount() {
		
		return 1;
	}
	
	/**
	 * With no selectable fixed rows or columns, the only fixed row and column are the headers.
	 */
	@Override
	public int getFixedSelectableRowCount() {
		
		return 0;
	}
	
	@Override
	public int getFixedSelectableColumnCount() {

		return 0;
	}
	
	/**
	 * Cells keep the injected size: neither columns nor rows can be resized, and every column and
	 * row starts at cellWidth by cellHeight.
	 */
	@Override
	public boolean isColumnResizable(int col) {
		
		return false;
	}

	@Override
	public int getInitialFirstRowHeight() {
		
		return cellHeight;
	}

	@Override
	public boolean isRowResizable(int row) {
		
		return false;
	}

	@Override
	public int getRowHeightMinimum() {

		return this.cellHeight;
	}
	/**
	 * In editable mode only cells above the diagonal are free: column 0, the header row and every
	 * cell with col <= row are fixed. For example, (col 3, row 1) is editable, but (col 1, row 3)
	 * and (2, 2) are not. In read-only mode every cell is fixed.
	 */
	@Override
	public boolean isFixedCell(int col, int row) {
	
		
		if (editable) {
			
			// Diagonal and lower triangle are not editable
			if (col <= row) {
				
				return true;
			}
			
			/*
			 * Header rows
			 */
			if (row < getFixedRowCount()) {
	
				return true;
			}
		
		} else {
			
		
				return true;
		}
		
		return false;
	}

	/**
	 * Reports exactly the cells that isFixedCell reports.
	 */
	@Override
	public boolean isHeaderCell(int col, int row) {

		return this.isFixedCell(col, row);
	}
	
	/**
	 * Picks a renderer with two tests: fixed cells inside the grid use the in-table look, fixed
	 * header cells use the header look, and free cells use the text look, each swapped for its
	 * selected variant when selectedElement is true.
	 */
	@Override
	public KTableCellRenderer doGetCellRenderer(int col, int row) {
		
		boolean selectedElementRenderer = selectedElement(col, row);
		
		if (isFixedCell(col, row)) {

			// Fixed cell on the content zone
			if (col >= getFixedColumnCount() && row >= getFixedRowCount()) {

				return selectedElementRenderer ? selectedFixedRenderersInTable : fixedRenderersInTable;	
			}
			
			// Fixed cell in the header
			return selectedElementRenderer ? selectedFixedRenderer: fixedRenderer;
		}
		
		// Standard render
		return selectedElementRenderer ? selectedTextRenderer : textRenderer;
	}

	/**
	 * True when the cell's row or column belongs to the selected alternative: index 1 highlights
	 * grid row 2 and column 2, header cells included.
	 */
	private boolean selectedElement(int col, int row) {
		
		if (this.selectionIndex >= 0 ) {

			// Selection row or column selected
			if ((col - 1 == this.selectionIndex) || (row -1 == this.selectionIndex)) {
				
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public Point doBelongsToCell(int col, int row) {		

		// only simple cells
		return null;
	}

	@Override
	public int getInitialColumnWidth(int column) {
	
		return cellWidth;
	}

	@Override
	public int getInitialRowHeight(int row) {
		
		return this.cellHeight;
	}


	
	/**
	 * Tooltips give full names on headers and x<row>/x<col> - label on grid cells, for example
	 * x1/x3 - A, or x1/x3 - A -> B when the initial and final entries differ; unlike
	 * doGetContentAt, it neither catches lookup errors nor blanks NaN.
	 */
	@Override
	public String doGetTooltipAt(int col, int row) {
		

		if (col == 0 && row == 0) {

			return "";
		} else if (col < getFixedColumnCount()) {
			
			return alternatives.get(row - 1);
		} else if (row < getFixedRowCount()) {
		
			return alternatives.get(col - 1);
		} else {

			if (initialLPR != null && finalLPR != null) {
				
				if (initialLPR.getLabelName(row - 1, col - 1).equals(finalLPR.getLabelName(row - 1, col - 1))) {

					return new StringBuilder(alternativeAbbreviation(row)).append('/').append(alternativeAbbreviation(col)).append(" - ").append(finalLPR.getLabelName(row - 1, col - 1)).toString();
				} else {
					
					return new StringBuilder(alternativeAbbreviation(row)).append('/').append(alternativeAbbreviation(col)).append(" - ").append(initialLPR.getLabelName(row - 1, col - 1)).append(" -> ").append(finalLPR.getLabelName(row - 1, col - 1)).toString();
				}		
			} else {
			
				return new StringBuilder(alternativeAbbreviation(row)).append('/').append(alternativeAbbreviation(col)).append(" - ").append(lpr.getLabelName(row - 1, col - 1)).toString();
			}			
		}
	}
}
