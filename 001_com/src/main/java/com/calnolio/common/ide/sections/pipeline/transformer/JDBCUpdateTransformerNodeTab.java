/*
 * Builds the configuration tab for a JDBC update transformer: connection, batch size, an SQL
 * editor bound to "jdbcUpdateStatement" and a table under "jdbcUpdateParameterList" that maps each
 * ?-parameter to an input column. The tab and ParameterColumnColumn share one cell format object.
 * While the tab is active, each change of "transformerInputMetaData" replaces that format's editor
 * with a selection list of the current column names. Because the format is shared, the column
 * offers the new choices without the model being rebuilt.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.connections.JDBCConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.jdbc.ParameterColumnContainer;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.rowbuilder.EditorRowBuilder;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

public class JDBCUpdateTransformerNodeTab extends DefaultRowBuilderTab
{
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JDBCUpdateTransformerNodeTab::new;

	/**
	 * Kept for registering and removing the metadata listener in activate and deactivate.
	 */
	private final IDEDPSectionModel sectionModel;

	private final NodeReferencePanel connectionReferencePanel;
	private final PanelDataField batchSizeField;

	private final ListEditor parametersEditor = new ListEditor();
	/**
	 * Shared with ParameterColumnColumn; updateColumnChoices swaps its cell editor in place.
	 */
	private final LNCellFormat parameterColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

	/**
	 * Held in a field so deactivate removes the same listener instance that activate registered.
	 */
	private PropertyChangeListener inputMetaListener = (event) ->
	{
		updateColumnChoices();
	};

	public JDBCUpdateTransformerNodeTab(IDEContext ideContext, IDEDPSectionModel sectionModel)
	{
		super(ideContext, sectionModel, DE("Konfiguration"), Collections.emptyList());

		this.sectionModel = sectionModel;

		connectionReferencePanel = NodeReferencePanel.createPanel(ideContext, sectionModel, "transformerConnectionNodeReference", NodeClassType.CONNECTION, IDEPredicates.filterClass(JDBCConnectionNode.class));

		batchSizeField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Int32.TYPE));
		batchSizeField.setModelAndKey(sectionModel, "jdbcTransformerBatchSize");

		parametersEditor.setModel(new ParameterListEditorModel(ideContext, sectionModel, parameterColumnFormat));
		parametersEditor.setAddAndRemoveAvailable(false);
		parametersEditor.setMoveAvailable(false);

		buildLayout();
	}

	@Override
	public void activate()
	{
		// Keeps the column choices in step with "transformerInputMetaData" while the tab is
		// active.
		sectionModel.registerAndExecutePropertyChangeListener("transformerInputMetaData", inputMetaListener);
	}

	@Override
	public void deactivate()
	{
		sectionModel.getPropertyChangeFacade().removePropertyChangeListener("transformerInputMetaData", inputMetaListener);
	}

	private void buildLayout()
	{
		addRowWithLabel(LNLabel.createCaption(DE("Verbindung:")), connectionReferencePanel);

		addRowWithLabel(LNLabel.createCaption(DE("Batch-Größe:")),
				InnerFormPanel.createWithHorizontalEmbeddedDefault(batchSizeField, new LNLabel(DE("(Anzahl Datensätze)"))));

		// SQL editor row; its ?-parameters are listed in the parameter table below.
		add(EditorRowBuilder.createSQL("jdbcUpdateStatement"));

		addRowWithLabel(LNLabel.createCaption(DE("?-Parameter:")), parametersEditor);
	}

	/**
	 * Builds a new selection field each time from the column names in the current input metadata
	 * and installs it as the editor of the shared format.
	 */
	private void updateColumnChoices()
	{
		ColumnMetaData inputMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");

		List columnNames = PipelineUtil.getColumnNames(inputMetaData);

		ListSelectionField parameterTypeSelectionField = new ListSelectionField(columnNames);
		parameterColumnFormat.setCellEditor(parameterTypeSelectionField);
	}

	/**
	 * Row model bound to "jdbcUpdateParameterList": one read-only parameter name column and one
	 * editable input column.
	 */
	private static class ParameterListEditorModel extends AbstractIDEListEditorModel<ParameterColumnContainer>
	{

		private ParameterListEditorModel(IDEContext ideContext, IDEDPSectionModel sectionModel, LNCellFormat parameterColumnCellFormat)
		{
			super(ideContext, sectionModel, "jdbcUpdateParameterList", 0,
					new ParameterNameColumn(), new ParameterColumnColumn(parameterColumnCellFormat));
		}

		@Override
		protected ParameterColumnContainer createNewRowObject(int appendedInAddToModelListCount, Object revisionToFail)
		{
			// Rows are fixed; the editor hides the add action, so reaching this is an error.
			throw new UnsupportedOperationException("no add allowed");
		}

		@Override
		protected ParameterColumnContainer createCopy(ParameterColumnContainer rowObject)
		{
			// The copy is rebuilt from the row's persistent representation, so it is a separate
			// object with the same content.
			return new ParameterColumnContainer(rowObject.getPersistentRepresentation());
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
		{
			// A fresh clone each call, so callers can change it without affecting the shared
			// factory format.
			return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		}


		/**
		 * Read-only column showing the parameter's name.
		 */
		private static class ParameterNameColumn implements Column<ParameterColumnContainer>
		{
			@Override
			public Object getValue(ParameterColumnContainer rowObject, int row)
			{
				return rowObject.getParameter();
			}

			@Override
			public boolean updateRowObject(ParameterColumnContainer rowObject, Object value, int row)
			{
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(ParameterColumnContainer rowObject)
			{
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			}

			@Override
			public Data getColumnLabel(int modelIndex)
			{
				return DE("?-Parameter");
			}

			@Override
			public LNTableCellType getCellType(ParameterColumnContainer rowObject)
			{
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}

		private static class ParameterColumnColumn implements Column<ParameterColumnContainer>
		{
			private final LNCellFormat cellFormat;

			private ParameterColumnColumn(LNCellFormat cellFormat)
			{
				this.cellFormat = cellFormat;
			}

			@Override
			public Object getValue(ParameterColumnContainer rowObject, int row)
			{
				return rowObject.getColumn();
			}

			/**
			 * Turns the edited value into a Name: Data is converted, null gives Name.NIL, and
			 * anything else is turned into a string and parsed with Name.tryValueOf, where a parse
			 * failure also gives Name.NIL. Returns false when the result equals the current
			 * column, true after storing a changed value.
			 */
			@Override
			public boolean updateRowObject(ParameterColumnContainer rowObject, Object value, int row)
			{
				Name newValue;

				if (value instanceof Data)
				{
					newValue = (Name) Name.TYPE.convert((Data) value);
				}
				else if (value == null)
				{
					newValue = Name.NIL;
				}
				else
				{
					try
					{
						newValue = Name.tryValueOf(String.valueOf(value));
					}
					catch (InvalidDataException e)
					{
						newValue = Name.NIL;
					}
				}

				try
				{
					if (rowObject.getColumn().equals(newValue))
					{
						return false;
					}
				}
				catch (InvalidDataException e)
				{
					throw passThrough(e);
				}

				rowObject.setColumn(newValue);
				return true;
			}

			@Override
			public LNCellFormat getCellFormat(ParameterColumnContainer rowObject)
			{
				// The shared format, whose editor updateColumnChoices replaces when the input
				// metadata changes.
				return cellFormat;
			}

			@Override
			public Data getColumnLabel(int modelIndex)
			{
				return DE("Eingabespalte");
			}

			@Override
			public LNTableCellType getCellType(ParameterColumnContainer rowObject)
			{
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}

		/**
		 * Returns the given exception unchanged, so the throw at the call site rethrows the
		 * original exception.
		 */
		private static InvalidDataException passThrough(InvalidDataException e)
		{
			return e;
		}
	}

}
