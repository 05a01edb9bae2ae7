/*
 * Builds the configuration tab of an analysis-services cube: a mandatory fact-table reference, a
 * dimension list editor, a measure-group name, a measure list editor and a writeback switch with
 * its table name. Each editor model reads and writes a list property of the section model and
 * resolves referenced nodes through the IDE context's node resolver. Where a data column must be
 * chosen, the cube's referenced table supplies the choices. The dimension editor grows or shrinks
 * its columns at run time to fit the row needing the most element-key columns. The writeback
 * listener is created while the form is built, attached in activate and detached in deactivate, so
 * construction must come first.
 */
package com.calnolio.common.ide.sections.datamodel.olap.cube;

import static com.calnolio.common.ide.nodes.NodeClassType.DATA_MODEL_TABLE;
import static com.calnolio.common.ide.nodes.NodeClassType.DATA_STRUCTURE_NODE;
import static com.calnolio.common.ide.sections.NodeReferencePanel.NodeReferencePanelMode.MANDATORY;
import static com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint.setLabelText;
import static com.calnolio.lisa.widgets.layout.FormAlignment.WEST;
import static java.util.Arrays.asList;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.olap.cube.AnalysisServicesCubeNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AnalysisServicesDimensionNode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class AnalysisServicesCubeConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AnalysisServicesCubeConfigurationTab::new;

	/**
	 * Shows or hides the writeback table row; it is created in buildForm and only attached while
	 * the tab is active.
	 */
	private PropertyChangeListener writebackListener;
	
	public AnalysisServicesCubeConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));
		buildForm(ideContext, dpSectionModel);
	}
	
	@Override
	public void activate() {
		// Registered for the "useWriteback" property only; deactivate removes this same instance,
		// so the field must not be replaced between the two calls.
		getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("useWriteback", writebackListener);
	}

	@Override
	public void deactivate() {
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(writebackListener);
	}
	
	/**
	 * Builds the form of the tab.
	 * @param ideContext The IDE Context
	 * @param dpSectionModel The detail panel section model
	 */
	private void buildForm(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {

		// Accepts either a data-model table or a data-structure node, is MANDATORY, and stores the
		// choice under "factTable".
		NodeReferencePanel tablePanel = new NodeReferencePanel.Builder(MANDATORY, asList(DATA_MODEL_TABLE, DATA_STRUCTURE_NODE))
				.modelAndKey(dpSectionModel, "factTable")
				.build(ideContext);
		this.addRow(UIText.DE("Tabelle (DE:Datenbank):"), tablePanel, WEST);
		
		final InnerFormPanel dimensionsPanel = createDimensionsPanel(ideContext, dpSectionModel);
		this.addRow(UIText.DE("Dimensionen:"), dimensionsPanel, FormAlignment.NORTHWEST);

		PanelDataField field = new PanelDataField(ideContext);
		field.setModelAndKey(dpSectionModel, "measuregroupName");
		addRowWithLabel(LNLabel.createCaption(UIText.DE("MeasureGroup:")), field, WEST);
		
		final InnerFormPanel measuresPanel = createMeasuresPanel(ideContext, dpSectionModel);
		this.addRow(UIText.DE("Measures:"), measuresPanel, FormAlignment.NORTHWEST);

		// Checkbox for "useWriteback"; setLabelText gives it its own caption, which is why it is
		// added later as a spanned row without a label.
		field = new PanelDataField(getIDEContext());
		setLabelText(field, UIText.DE("Writeback aktivieren"));
		field.setModelAndKey(dpSectionModel, "useWriteback");
		
		// Field and caption both start hidden; only a change event on "useWriteback", handled by
		// writebackListener, makes them visible.
		final PanelDataField writeBackTableField = new PanelDataField(ideContext);
		writeBackTableField.setModelAndKey(getDPSectionModel(), "writebackTableName");
		writeBackTableField.setVisible(false);
		
		final LNLabel writeBackTableFieldLabel = LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):"));
		writeBackTableFieldLabel.setVisible(false);
		
		this.writebackListener = (evt) -> {
			// The new value is cast to Bool, so the property must fire Bool values. True shows
			// both the table field and its caption, false hides both.
			boolean writebackAktivated = ((Bool) evt.getNewValue()).booleanValue();
			writeBackTableField.setVisible(writebackAktivated);
			writeBackTableFieldLabel.setVisible(writebackAktivated);
		};
		
		final InnerFormPanel writeBackTablePanel = new InnerFormPanel();
		
		// Caption in column 0 and field in column 1 of an embedded layout, with column 1 taking
		// any spare width.
		FormLayout layout = FormLayout.createEmbeddedDefault(writeBackTablePanel);
		layout.add(0, 0, writeBackTableFieldLabel);
		layout.add(1, 0, writeBackTableField);
		layout.addColumnToFillIfSpaceAvailable(1);
		
		// The checkbox row is added before the writeback table panel, so the table row appears
		// beneath the switch.
		this.addSpannedRow(field, WEST);

		
		this.addSpannedRow(writeBackTablePanel, WEST);
	}

	/**
	 * Creates the panel containing the dimensions list editor.
	 * @param ideContext The IDE Context.
	 * @param dpSectionModel The detail panel section model.
	 * @return The panel.
	 */
	private InnerFormPanel createDimensionsPanel(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		
		// Model bound to the "dimensionList" property; the ListEditor renders and edits its rows.
		final DimensionListEditorModel listEditorModel = new DimensionListEditorModel(ideContext, dpSectionModel, "dimensionList");
		final ListEditor listEditor = new ListEditor(listEditorModel);
		
		final InnerFormPanel panel = new InnerFormPanel();
		
		final FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		layout.add(0, 0, listEditor, FormAlignment.HORIZONTAL_FILL);
		// Lets the list editor's column take any spare width of the panel.
		layout.addColumnToFillIfSpaceAvailable(listEditor);
		
		return panel;
	}
	

	/**
	 * @param ideContext The IDE Context.
	 * @param dpSectionModel The detail panel section model.
	 * @return The panel.
	 */
	private InnerFormPanel createMeasuresPanel(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
	
		// Same layout as the dimensions panel, with the model bound to "measureList".
		final MeasureListEditorModel listEditorModel = new MeasureListEditorModel(ideContext, dpSectionModel, "measureList");
		final ListEditor listEditor = new ListEditor(listEditorModel);
		
		final InnerFormPanel panel = new InnerFormPanel();
		
		final FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		layout.add(0, 0, listEditor, FormAlignment.HORIZONTAL_FILL);
		layout.addColumnToFillIfSpaceAvailable(listEditor);
		
		return panel;
	}
	
	
	/**
	 * Edits dimension rows. Column 0 picks a dimension node, and columns 1..n hold that row's
	 * element-key column names, n being what getNeededColumnCount reports for the row.
	 */
	private static class DimensionListEditorModel extends AbstractIDEListEditorModel<AnalysisServicesCubeNode.DimensionContainer> {
		private final AnalysisServicesCubeNode cubeNode;

		private DimensionListEditorModel(IDEContext context, IDEDPSectionModel dpSectionModel, String propertyName) {
			// Starts with the dimension column plus one element column; getColumnCount rebuilds
			// this list when the rows need a different number.
			super(context, dpSectionModel, propertyName, 0, new DimensionColumn(context, dpSectionModel),
					new ElementIdColumn(context, dpSectionModel, 0));
			
			// Captured once, so the section model's current node must be a cube when this model is
			// built, or the cast fails.
			this.cubeNode = (AnalysisServicesCubeNode) dpSectionModel.getCurrentNode();
		}

		@Override
		protected AnalysisServicesCubeNode.DimensionContainer createNewRowObject(int index, Object masterValue) {
			// The value chosen in the master column becomes the new row's dimension and must be an
			// AnalysisServicesDimensionNode.
			return new AnalysisServicesCubeNode.DimensionContainer(cubeNode,
					getIDEContext().getExternalAccessManager().getNodeResolver(),
					(AnalysisServicesDimensionNode) masterValue, getIDEContext());
		}

		@Override
		protected AnalysisServicesCubeNode.DimensionContainer createCopy(AnalysisServicesCubeNode.DimensionContainer original) {
			return AnalysisServicesCubeNode.DimensionContainer.copy(original, getIDEContext().getExternalAccessManager().getNodeResolver(),
					getIDEContext());
		}

		/**
		 * Compares against the cube node's own dimension list rather than the editor rows.
		 * Containers whose dimension does not resolve (null) are skipped, so they never block a
		 * new entry.
		 */
		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			// Make sure, that only 1 dimension of every type can be added to the dimension
			// list
			for (AnalysisServicesCubeNode.DimensionContainer container : cubeNode.getDimensionList()) {
				AnalysisServicesDimensionNode dimension = container
						.getDimensionNode(getIDEContext().getExternalAccessManager().getNodeResolver());
				if (dimension != null && dimension.equals(value)) {
					return false;
				}
			}
			return true;
		}

		/**
		 * The empty row's dimension cell gets the same format as the filled rows, built by
		 * createMasterCellFormat.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return AnalysisServicesCubeConfigurationTab.DimensionListEditorModel.createMasterCellFormat(getIDEContext(), getDPSectionModel());
		}

		/**
		 * Column c above 0 shows element index c-1, so a row needing n element columns gets
		 * formats for columns 1..n. For example, n = 2 gives formats for columns 1 and 2 and null
		 * for column 3.
		 */
		@Override
		public LNCellFormat getCellFormat(int row, int column) {
			if (column != 0) {
				final int neededColumns = getList().get(row)
						.getNeededColumnCount(getIDEContext().getExternalAccessManager().getNodeResolver());
				if (neededColumns < column) {
					// Return an empty cell (else it would be possible to enter values in non existent columns
					return null;
				}
			}
			return super.getCellFormat(row, column);
		}

		@Override
		public int getColumnCount() {
			// Starts at 1, so at least one element column exists even for an empty list or for
			// rows needing none.
			int neededColumns = 1;
			for (AnalysisServicesCubeNode.DimensionContainer container : getList()) {
				neededColumns = Math.max(neededColumns,
						container.getNeededColumnCount(getIDEContext().getExternalAccessManager().getNodeResolver()));
			}

			// The current count includes the dimension column. For example, rows needing 2 and 3
			// columns give neededColumns 3, and if the model has 2 columns (dimension plus one
			// element), the list is rebuilt with 4 and a model change is fired. Because the test
			// is inequality, the list also shrinks when rows need fewer columns.
			if (neededColumns + 1 != super.getColumnCount()) {
				// The amount of needed columns has changed, change the column list
				List<Column<AnalysisServicesCubeNode.DimensionContainer>> columnList = new ArrayList<>();
				columnList.add(new DimensionColumn(getIDEContext(), getDPSectionModel()));

				for (int i = 0; i < neededColumns; i++) {
					columnList.add(new ElementIdColumn(getIDEContext(), getDPSectionModel(), i));
				}

				updateColumnList(columnList);
				fireModelChanged();
			}

			// Always one dimension column plus neededColumns element columns, matching the list
			// just built.
			return neededColumns + 1;
		}

		/**
		 * Creates the cell format used for the master column of the dimension list editor
		 * 
		 * @param ideContext     The IDE Context.
		 * @param dpSectionModel The section model.
		 * @return The cell format.
		 */
		private static LNCellFormat createMasterCellFormat(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
			// The editor offers DIMENSION_ELEMENT nodes for the current cube. It is set on a clone
			// of FORMAT_TRAVERSABLE_LEFT, not on the shared format itself.
			AnalysisServicesCubeNode cube = (AnalysisServicesCubeNode) dpSectionModel.getCurrentNode();
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			format.setCellEditor(new IDENodeReferenceCellEditor(ideContext,
					Collections.singletonList(NodeClassType.DIMENSION_ELEMENT),
					cube));
			return format;
		}

		/**
		 * Master column: shows the row's resolved dimension node and takes a new one.
		 */
		private static class DimensionColumn
				implements Column<AnalysisServicesCubeNode.DimensionContainer> {
			/**
			 * Unique per column instance, so each rebuild in getColumnCount also yields new cell
			 * types.
			 */
			private final LNTableCellType cellType = LNTableCellType.createUnique();
			private final IDEContext ideContext;
			private final IDEDPSectionModel dpSectionModel;

			DimensionColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
				this.ideContext = ideContext;
				this.dpSectionModel = dpSectionModel;
			}

			@Override
			public Object getValue(AnalysisServicesCubeNode.DimensionContainer row, int rowIndex) {
				return row.getDimensionNode(ideContext.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public boolean updateRowObject(AnalysisServicesCubeNode.DimensionContainer row, Object newValue, int rowIndex) {
				// A null value is passed on so the dimension can be cleared; any other
				// non-dimension value is refused with false.
				if (newValue instanceof AnalysisServicesDimensionNode || newValue == null) {
					return row.setDimensionNode(((AnalysisServicesDimensionNode) newValue),
							ideContext.getExternalAccessManager().getNodeResolver());
				} else {
					return false;
				}
			}

			@Override
			public LNCellFormat getCellFormat(AnalysisServicesCubeNode.DimensionContainer row) {
				return DimensionListEditorModel.createMasterCellFormat(ideContext, dpSectionModel);
			}

			@Override
			public Data getColumnLabel(int rowIndex) {
				return UIText.DE("Dimension");
			}

			@Override
			public LNTableCellType getCellType(AnalysisServicesCubeNode.DimensionContainer t) {
				return cellType;
			}
		}
		
		/**
		 * One element-key column of a dimension row; elementIndex is the position in the row's
		 * element IDs, 0 for the first element column.
		 */
		private static class ElementIdColumn
				implements Column<AnalysisServicesCubeNode.DimensionContainer> {

			private final IDEContext ideContext;
			private final IDEDPSectionModel dpSectionModel;
			private final LNTableCellType cellType = LNTableCellType.createUnique();
			private final int elementIndex;

			/**
			 * The rowIndex parameter is really the element position and is stored as elementIndex.
			 */
			ElementIdColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel, int rowIndex) {
				this.ideContext = ideContext;
				this.dpSectionModel = dpSectionModel;
				this.elementIndex = rowIndex;
			}

			@Override
			public Object getValue(AnalysisServicesCubeNode.DimensionContainer row, int rowIndex) {
				return row.getElementID(elementIndex);
			}

			@Override
			public boolean updateRowObject(AnalysisServicesCubeNode.DimensionContainer row, Object newValue, int rowIndex) {
				// A null entry is stored as Text.NIL to clear that element; otherwise the editor
				// must deliver a String.
				if (newValue != null) {
					return row.setElementID(elementIndex, Text.valueOf((String) newValue));
				} else {
					return row.setElementID(elementIndex, Text.NIL);
				}
			}

			@Override
			public LNCellFormat getCellFormat(AnalysisServicesCubeNode.DimensionContainer row) {

				// The choices are the data columns of the table referenced by the current cube. If
				// no table resolves, the cloned format has no editor set.
				final TableDefinitionNode tableNode = ((AnalysisServicesCubeNode) dpSectionModel.getCurrentNode())
						.getTableReferenceNode(ideContext.getExternalAccessManager().getNodeResolver());
				LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

				if (tableNode != null) {
					format.setCellEditor(new ListSelectionField(
							tableNode.getDataColumnsAsList(ideContext.getExternalAccessManager().getNodeResolver())));
				}
				return format;
			}

			@Override
			public Data getColumnLabel(int rowIndex) {
				return UIText.DE("Spalte 'Elementschlüssel'");
			}

			@Override
			public LNTableCellType getCellType(AnalysisServicesCubeNode.DimensionContainer t) {
				return cellType;
			}
		}
	}
	

	/**
	 * Edits measure rows with three columns: the name (master column 0), the source data column
	 * and a visibility flag.
	 */
	private static class MeasureListEditorModel extends AbstractIDEListEditorModel<AnalysisServicesCubeNode.MeasureContainer> {
		
		private final LNCellFormat emptyRowFormat;
		
		private MeasureListEditorModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String propertyName) {
			super(ideContext, dpSectionModel, propertyName, 0, 
					new MeasureNameColumn(ideContext),
					new MeasureColumnColumn(ideContext, dpSectionModel),
					new VisibleColumn(ideContext));
			
			// Built once and returned for every empty row, where a new measure name is typed.
			emptyRowFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, Text.TYPE);
		}

		@Override
		protected AnalysisServicesCubeNode.MeasureContainer createNewRowObject(int index, Object masterValue) {
			// The typed master value is converted to Text and becomes the new measure's name.
			Text v = (Text) DataFieldUtil.convertToData(Text.TYPE, masterValue);
			return new AnalysisServicesCubeNode.MeasureContainer(v);
		}

		@Override
		protected AnalysisServicesCubeNode.MeasureContainer createCopy(AnalysisServicesCubeNode.MeasureContainer original) {
			return new AnalysisServicesCubeNode.MeasureContainer(original);
		}

		/**
		 * Rejects a NIL name and any name already used by a row. For example, with a row named
		 * "Sales", entering "Sales" again returns false.
		 */
		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			Text text = (Text) DataFieldUtil.convertToData(Text.TYPE, value);
			if (text.isNIL()) {
				return false;
			}
			else {
				for(AnalysisServicesCubeNode.MeasureContainer mc : getList()) {
					if (mc.getName().equals(text)) {
						return false;
					}
				}
			}
			return true;
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return emptyRowFormat;
		}

		/**
		 * Cell type for the empty row, where a new measure name is typed.
		 */
		@Override
		public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
			return DataFieldCellFormatFactory.getCellType(getIDEContext(), UserDefinedDataType.valueOf(Text.TYPE));
		}

		
		/**
		 * Shows the measure name as a String and converts edits back to Text.
		 */
		private static class MeasureNameColumn implements Column<AnalysisServicesCubeNode.MeasureContainer> {

			private final LNCellFormat format;
			
			MeasureNameColumn(IDEContext ideContext) {
				this.format = DataFieldCellFormatFactory.getCellFormat(ideContext, UserDefinedDataType.valueOf(Text.TYPE));
			}
			
			@Override
			public Object getValue(AnalysisServicesCubeNode.MeasureContainer container, int rowIndex) {
				return container.getName().stringValue();
			}

			@Override
			public boolean updateRowObject(AnalysisServicesCubeNode.MeasureContainer container, Object newValue, int rowIndex) {
				Text v = (Text) DataFieldUtil.convertToData(Text.TYPE, newValue);
				// A NIL name is refused with false, so renaming can never clear a measure's name.
				if (v.isNIL()) {
					return false;
				}
				else {
					return container.setName(v);
				}
			}

			@Override
			public LNCellFormat getCellFormat(AnalysisServicesCubeNode.MeasureContainer container) {
				return format;
			}

			@Override
			public Data getColumnLabel(int rowIndex) {
				return UIText.DE("Name");
			}

			@Override
			public LNTableCellType getCellType(AnalysisServicesCubeNode.MeasureContainer t) {
				return DataFieldCellFormatFactory.getCellType(Text.TYPE);
			}
			
		}
		
		/**
		 * Chooses the data column that supplies the measure's values.
		 */
		private static class MeasureColumnColumn implements Column<AnalysisServicesCubeNode.MeasureContainer> {
			private final LNTableCellType cellType = LNTableCellType.createUnique();
			private final IDEContext ideContext;
			private final IDEDPSectionModel dpSectionModel;
			
			MeasureColumnColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
				this.ideContext = ideContext;
				this.dpSectionModel = dpSectionModel;
			}
			
			@Override
			public Object getValue(AnalysisServicesCubeNode.MeasureContainer container, int rowIndex) {
				return container.getMeasureColumn();
			}

			@Override
			public boolean updateRowObject(AnalysisServicesCubeNode.MeasureContainer container, Object newValue, int rowIndex) {
				// Only String values are stored; null and other types return false, so this column
				// cannot be cleared here.
				if (newValue instanceof String) {
					return container.setMeasureColumn(Text.valueOf((String) newValue));
				}
				else {
					return false;
				}
			}

			@Override
			public LNCellFormat getCellFormat(AnalysisServicesCubeNode.MeasureContainer container) {
				AnalysisServicesCubeNode cube = (AnalysisServicesCubeNode) dpSectionModel.getCurrentNode();
				LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

				TableDefinitionNode tableNode = cube.getTableReferenceNode(ideContext.getExternalAccessManager().getNodeResolver());
				// The column list is offered only when the table reference resolves and that table
				// node has a parent; otherwise the cloned format has no editor.
				if (tableNode != null && tableNode.getParent() != null) {
					format.setCellEditor(new ListSelectionField(
							tableNode.getDataColumnsAsList(ideContext.getExternalAccessManager().getNodeResolver())));
				}
				return format;
			}

			@Override
			public Data getColumnLabel(int rowIndex) {
				return UIText.DE("Measure");
			}

			@Override
			public LNTableCellType getCellType(AnalysisServicesCubeNode.MeasureContainer t) {
				return cellType;
			}
		}
	}
	
	/**
	 * Visibility flag for measures, shown and edited as a Bool.
	 */
	private static class VisibleColumn implements Column<AnalysisServicesCubeNode.MeasureContainer> {

		private final LNCellFormat format;
		
		VisibleColumn(IDEContext ideContext) {
			this.format = DataFieldCellFormatFactory.getCellFormat(ideContext, Bool.TYPE);
		}
		
		@Override
		public Object getValue(AnalysisServicesCubeNode.MeasureContainer container, int rowIndex) {
			return container.isVisible();
		}

		@Override
		public boolean updateRowObject(AnalysisServicesCubeNode.MeasureContainer container, Object newValue, int rowIndex) {
			// The edited value is converted to Bool before it is stored in the container.
			return container.setVisible((Bool) DataFieldUtil.convertToData(Bool.TYPE, newValue));
		}

		@Override
		public LNCellFormat getCellFormat(AnalysisServicesCubeNode.MeasureContainer container) {
			return format;
		}

		@Override
		public Data getColumnLabel(int rowIndex) {
			return UIText.DE("sichtbar");
		}

		@Override
		public LNTableCellType getCellType(AnalysisServicesCubeNode.MeasureContainer t) {
			return DataFieldCellFormatFactory.getCellType(Bool.TYPE);
		}
	}
}
