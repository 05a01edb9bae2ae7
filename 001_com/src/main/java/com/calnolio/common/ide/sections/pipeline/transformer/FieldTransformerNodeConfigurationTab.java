/*
 * Builds a "Konfiguration" detail-panel tab that lists a transformer node's input-to-field
 * mappings in a list editor whose rows can't be added, removed or moved. Each row is an
 * InputToFieldMappingProperty and is shown in four columns: input identifier, input data type,
 * target field and field data type. The two input columns read the ColumnMetaData stored in the
 * section model under "transformerInputMetaData" on every call. The two field columns resolve the
 * row's field reference through the node resolver on every call. Only the field column can be
 * edited, and both data type cells turn orange when input and field types differ.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import static com.calnolio.lisa.util.LookAndFeel.COLOR_FOREGROUND_ORANGE;
import static com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
import static ln.base_data.i18n.UIText.DE;
import static ln.base_data.text.Text.NIL;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.transformer.FieldTransformerNode.InputToFieldMappingProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class FieldTransformerNodeConfigurationTab extends AbstractIDEDetailPanelTab {

	/**
	 * The constructor reference stands in for TabMetaInfo, so the tab is built from an IDEContext
	 * and a section model like any other detail-panel tab.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FieldTransformerNodeConfigurationTab::new;

	private final ListEditor listEditor;
	private final MappingListEditorModel mappingModel;

	public FieldTransformerNodeConfigurationTab(IDEContext ideContext, IDEDPSectionModel detailPanelModel) {

		super(ideContext, detailPanelModel, DE("Konfiguration"));

		listEditor = new ListEditor();

		// The reference formatter is set on the result of cloneFormat rather than on the shared
		// constant, and this one format object is handed to both data type columns.
		var cellFormat = FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(ideContext));

		// The mapping rows are fixed, so adding, removing and moving stay off; createNewRowObject
		// throws if a row is ever added.
		listEditor.setAddAndRemoveAvailable(false);
		listEditor.setMoveAvailable(false);
		listEditor.setPrintAvailable(false);

		mappingModel = new MappingListEditorModel(ideContext, detailPanelModel, cellFormat);
		listEditor.setModel(mappingModel);

		addColumnsRow();

	}

	/**
	 * Lifecycle calls are only forwarded to the model, so activate and deactivate must stay
	 * paired.
	 */
	@Override
	public void activate() {

		mappingModel.activate();

	}

	@Override
	public void deactivate() {

		mappingModel.deactivate();

	}

	private void addColumnsRow() {

		var label = LNLabel.createCaption(DE("Spalten:"));

		addRowWithLabel(label, listEditor);

	}

	private static class MappingListEditorModel extends AbstractIDEListEditorModel<InputToFieldMappingProperty> {

		/**
		 * A single static format, shared by every instance, used both for the input name cells and
		 * for the master column of an empty row.
		 */
		private static final LNCellFormat emptyRowFormat = FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private MappingListEditorModel(IDEContext ideContext, IDEDPSectionModel detailPanelModel, LNCellFormat cellFormat) {

			// Column order fixes the indices 0 to 3 that getColumnLabelCellSpanning relies on, so
			// reordering these arguments breaks the header layout. The field column takes the
			// current node once, at construction.
			super(ideContext, detailPanelModel, "fieldTransformerInputToFieldMappingList", 0,
					new InputNameColumn(detailPanelModel),
					new InputDataTypeColumn(ideContext, detailPanelModel, cellFormat),
					new FieldReferenceColumn(ideContext, detailPanelModel.getCurrentNode()),
					new FieldDataTypeColumn(ideContext, detailPanelModel, cellFormat));

			// Two header rows: row 0 holds the group captions ("Eingabe", "Felder") and row 1
			// holds the per-column captions.
			setColumnLabelRowCount(2);

		}

		/**
		 * Example: at row 0, columns 0 and 2 span 2, so "Eingabe" covers columns 0 and 1 and
		 * "Felder" covers columns 2 and 3. Every row-1 cell spans 1.
		 */
		@Override
		public int getColumnLabelCellSpanning(int columnIndex, int rowIndex) {

			return
					rowIndex == 0 && (columnIndex == 0 || columnIndex == 2)
							? 2 : 1;

		}

		@Override
		protected InputToFieldMappingProperty createNewRowObject(int rowIndex, Object referenceObject) {

			throw new UnsupportedOperationException("no add allowed!");

		}

		/**
		 * Copies go through the property's copy constructor, which is given the node resolver.
		 */
		@Override
		protected InputToFieldMappingProperty createCopy(InputToFieldMappingProperty property) {

			return new InputToFieldMappingProperty(property, getIDEContext().getExternalAccessManager().getNodeResolver());

		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {

			return emptyRowFormat;

		}

		/**
		 * Compares the column's and the field's data type builders with Util.equals. On a mismatch
		 * it returns a clone with an orange foreground, so the shared format is left unchanged. On
		 * a match it returns the given format itself.
		 */
		private static LNCellFormat highlightMismatchedType(LNCellFormat cellFormat, @NotNull ColumnConfiguration columnConfiguration, @NotNull IDEFieldNode fieldNode) {

			if (!Util.equals(columnConfiguration.getDataTypeBuilder(), fieldNode.getDataTypeBuilder())) {

				var dataFormat = cellFormat.cloneFormat();
				dataFormat.setForeground(COLOR_FOREGROUND_ORANGE);

				return dataFormat;

			} else {

				return cellFormat;

			}

		}

		private static class InputNameColumn implements Column<InputToFieldMappingProperty> {

			private final IDEDPSectionModel detailPanelModel;

			private InputNameColumn(IDEDPSectionModel detailPanelModel) {

				this.detailPanelModel = detailPanelModel;

			}

			@Override
			public Object getValue(InputToFieldMappingProperty mappingProperty, int rowIndex) {

				// The metadata is fetched on every call, so the identifier follows the current
				// input metadata. The cast assumes the section model holds a ColumnMetaData under
				// this key.
				var columnMetaData = (ColumnMetaData) detailPanelModel.get("transformerInputMetaData");

				return columnMetaData.getColumnIdentifier(mappingProperty.getColumnName());

			}

			@Override
			public boolean updateRowObject(InputToFieldMappingProperty mappingProperty, Object referenceObject, int rowIndex) {

				// Read-only column: it refuses every update by returning false.
				return false;

			}

			@Override
			public LNCellFormat getCellFormat(InputToFieldMappingProperty mappingProperty) {

				return emptyRowFormat;

			}

			@Override
			public Data getColumnLabel(int row) {

				return switch (row) {

					case 0 -> DE("Eingabe");
					case 1 -> DE("Bezeichner");
					default -> NIL;

				};

			}

			@Override
			public LNTableCellType getCellType(InputToFieldMappingProperty mappingProperty) {

				// None of the four columns supports copy and paste.
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;

			}

		}

		private static class InputDataTypeColumn implements Column<InputToFieldMappingProperty> {

			private final IDEContext ideContext;
			private final IDEDPSectionModel detailPanelModel;
			private final LNCellFormat cellFormat;

			private InputDataTypeColumn(IDEContext ideContext, IDEDPSectionModel detailPanelModel, LNCellFormat cellFormat) {

				this.ideContext = ideContext;
				this.detailPanelModel = detailPanelModel;
				this.cellFormat = cellFormat;

			}

			@Override
			public Object getValue(InputToFieldMappingProperty mappingProperty, int rowIndex) {

				var columnMetaData = (ColumnMetaData) detailPanelModel.get("transformerInputMetaData");

				return columnMetaData.getDataTypeBuilder(mappingProperty.getColumnName());

			}

			@Override
			public boolean updateRowObject(InputToFieldMappingProperty mappingProperty, Object referenceObject, int rowIndex) {

				return false;

			}

			@Override
			public LNCellFormat getCellFormat(InputToFieldMappingProperty mappingProperty) {

				// With no resolvable field there is nothing to compare, so the plain format is
				// used. Otherwise the input's column configuration is checked against the field.
				var fieldNode = mappingProperty.getFieldNodeNodeReference().getNode(ideContext.getExternalAccessManager().getNodeResolver());

				if (fieldNode != null) {

					var columnMetaData = (ColumnMetaData) detailPanelModel.get("transformerInputMetaData");

					return highlightMismatchedType(cellFormat, columnMetaData.getColumnConfiguration(mappingProperty.getColumnName()), fieldNode);

				} else {

					return cellFormat;

				}

			}

			@Override
			public Data getColumnLabel(int row) {

				return switch (row) {

					case 0 -> DE("Eingabe");
					case 1 -> DE("Datentyp");
					default -> NIL;

				};

			}

			@Override
			public LNTableCellType getCellType(InputToFieldMappingProperty mappingProperty) {

				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;

			}

		}

		private static class FieldReferenceColumn implements Column<InputToFieldMappingProperty> {

			private final IDEContext ideContext;
			private final LNCellFormat cellFormat;

			public FieldReferenceColumn(IDEContext ideContext, IDENode node) {

				this.ideContext = ideContext;

				cellFormat = FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				// The cell editor only offers nodes of class FIELD, with the current node passed
				// along.
				cellFormat.setCellEditor(new IDENodeReferenceCellEditor(ideContext, Collections.singletonList(NodeClassType.FIELD), node));

			}

			@Override
			public Object getValue(InputToFieldMappingProperty mappingProperty, int rowIndex) {

				// The cell value is the resolved field node, which may be null when the reference
				// can't be resolved.
				return mappingProperty.getFieldNodeNodeReference().getNode(ideContext.getExternalAccessManager().getNodeResolver());

			}

			@Override
			public boolean updateRowObject(InputToFieldMappingProperty mappingProperty, Object referenceObject, int rowIndex) {

				// Accepts an IDEFieldNode, or null to clear the mapping; any other type returns
				// false without calling the setter. For accepted values, the setter's result
				// decides whether the row counts as updated.
				return (referenceObject instanceof IDEFieldNode || referenceObject == null) &&
						mappingProperty.setFieldNodeNodeReference(ideContext, (IDEFieldNode) referenceObject);

			}

			@Override
			public LNCellFormat getCellFormat(InputToFieldMappingProperty mappingProperty) {

				return cellFormat;

			}

			@Override
			public Data getColumnLabel(int row) {

				return switch (row) {

					case 0 -> DE("Felder");
					case 1 -> DE("Feld");
					default -> NIL;

				};

			}

			@Override
			public LNTableCellType getCellType(InputToFieldMappingProperty mappingProperty) {

				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;

			}

		}

		private static class FieldDataTypeColumn implements Column<InputToFieldMappingProperty> {

			private final IDEContext ideContext;
			private final IDEDPSectionModel detailPanelModel;
			private final LNCellFormat cellFormat;

			private FieldDataTypeColumn(IDEContext ideContext, IDEDPSectionModel detailPanelModel, LNCellFormat cellFormat) {

				this.ideContext = ideContext;
				this.detailPanelModel = detailPanelModel;
				this.cellFormat = cellFormat;

			}

			@Override
			public Object getValue(InputToFieldMappingProperty mappingProperty, int rowIndex) {

				var fieldNode = mappingProperty.getFieldNodeNodeReference().getNode(ideContext.getExternalAccessManager().getNodeResolver());

				// Yields null when the field is unresolved, so the cell stays empty.
				return fieldNode != null ? fieldNode.getDataTypeBuilder() : null;

			}

			@Override
			public boolean updateRowObject(InputToFieldMappingProperty mappingProperty, Object referenceObject, int rowIndex) {

				return false;

			}

			@Override
			public LNCellFormat getCellFormat(InputToFieldMappingProperty mappingProperty) {

				// Uses the same check as the input data type column, so both type cells of a
				// mismatched row turn orange together.
				var fieldNode = mappingProperty.getFieldNodeNodeReference().getNode(ideContext.getExternalAccessManager().getNodeResolver());

				if (fieldNode != null) {

					var columnMetaData = (ColumnMetaData) detailPanelModel.get("transformerInputMetaData");

					return highlightMismatchedType(cellFormat, columnMetaData.getColumnConfiguration(mappingProperty.getColumnName()), fieldNode);

				} else {

					return cellFormat;

				}

			}

			@Override
			public Data getColumnLabel(int row) {

				return switch (row) {

					case 0 -> DE("Felder");
					case 1 -> DE("Datentyp");
					default -> NIL;

				};

			}

			@Override
			public LNTableCellType getCellType(InputToFieldMappingProperty mappingProperty) {

				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;

			}

		}

	}

}
