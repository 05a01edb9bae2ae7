/*
 * Builds the detail panel for an input-field provider element, adding a configuration tab, an
 * output tab and a debug tab only in detail-panel mode. The configuration tab holds a list editor
 * whose model keeps the provider's FieldValueElement entries. New entries are picked in a
 * tree-selection cell editor rooted at the current script's element tree and variable root. Both
 * that editor's validator and the model's insertability check refuse a field whose name the
 * provider's output column list already contains. Duplicate elements are also skipped on insert.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.providers.InputFieldProviderElement;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputPanel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class InputFieldProviderElementDPSection extends DefaultDOMDPSection
{
	/**
	 * Construct a new detail panel section to configure and test an input-field
	 * provider.
	 */
	public InputFieldProviderElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, InputFieldProviderElement element, HelpID helpID, DOMGUIController.Options ... options)
	{
		super(context, model, helpID, mode, options);

		// Tabs are inserted only in detail-panel mode. Indices 0, 1 and 2 fix the order:
		// configuration, output, debug.
		if (mode == DOMGUIController.Mode.DPSECTION)
		{
			insertTab(0, new FieldConfigTab(model, context, element));
			insertTab(1, new InputFieldOutputTab(model, context));
			insertTab(2, new DebugTab(model));
		}
	}

	/**
	 * Configuration tab: a captioned list editor whose model is bound to the section model and to
	 * the edited provider element.
	 */
	private static class FieldConfigTab extends DOMDPSectionTab
	{
		private ListEditor listEditor;

		private FieldConfigTab(DOMDPSectionModel model, DOMUIContext context, InputFieldProviderElement element)
		{
			this.listEditor = new ListEditor();
			// The model's constructor also installs the tree-selection editor on the shared
			// column-0 cell format, so column 0 of this editor picks fields from the script tree.
			listEditor.setModel(new FieldValueListModel(model, context, element));

			buildLayout();
		}

		@NotNull
		@Override
		public Symbol getSymbol()
		{
			return Symbol.NIL;
		}

		@Override
		public Data getTabName()
		{
			return UIText.DE("Konfiguration");
		}

		@Override
		protected Data getTooltip()
		{
			return getTabName();
		}

		@Override
		protected void kill()
		{
		}

		private void buildLayout()
		{
			// The caption is anchored north-west so it stays at the top-left of its cell beside
			// the list editor in column 1.
			FormLayout layout = FormLayout.create(this, FormGap.DEFAULT_GAP, true);

			layout.add(0, 0, LNLabel.createCaption(UIText.DE("Felder:")), FormAlignment.NORTHWEST);
			layout.add(1, 0, listEditor);
		}
	}

	/**
	 * List-editor model over FieldValueElement entries, with two columns. Column 0 shows the field
	 * and is edited through the tree-selection editor. Column 1 shows the display name of the
	 * field's parameter data type. Value, format and label lookups throw IllegalStateException for
	 * any other column index.
	 */
	private static final class FieldValueListModel extends AbstractPanelModelListEditorModel<FieldValueElement>
	{
		/**
		 * Static, so every instance of this model shares one format, cloned so the editor is set
		 * on a copy rather than on the factory format. Each construction calls initCellEditor,
		 * which replaces the editor with one whose validator checks that instance's provider.
		 */
		private static final LNCellFormat traversableCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		
		private final InputFieldProviderElement provider;

		private FieldValueListModel(PanelModel model, DOMUIContext context, InputFieldProviderElement provider)
		{
			super(model, 0, 2, LNTableCellType.STRING_CELL_TYPE, "fieldConfigListKey");

			this.provider = provider;

			// Requires the context's current DOM root to be a Script; see initCellEditor.
			initCellEditor(context);
		}

		/**
		 * A value is insertable only if the provider's output column list does not contain its
		 * string form. For example, with output columns A and B, a value whose toString is "B" is
		 * refused. A null value throws NullPointerException from toString.
		 */
		public boolean isMasterColumnValueInsertable(Object value)
		{
			return !provider.getOutputMetaData().getColumnList()
					.containsColumn(value.toString());
		}

		/**
		 * Only a FieldValueElement not already in the list (by contains, i.e. equals) is inserted
		 * at row. Other values and duplicates are ignored.
		 */
		public void insertRow(int row, Object value)
		{
			if (value instanceof FieldValueElement)
			{
				if (!getList().contains(value))
				{
					getList().add(row, (FieldValueElement) value);
				}
			}

			// Fired even when nothing was inserted.
			fireModelChanged();
		}

		/**
		 * Column 0 is the element's toString, the same string checked against the output column
		 * names. Column 1 is derived from the element, not stored.
		 */
		public Object getValue(int row, int column)
		{
			FieldValueElement element = getList().get(row);
			switch (column)
			{
				case 0:
					return element.toString();
				case 1:
					return element.getParameterDataType().getDisplayName();
				default:
					throw new IllegalStateException("snh: invalid column-index: " + column);
			}
		}

		/**
		 * Only column 0 stores a value, replacing the element at row. The cast throws
		 * ClassCastException for anything but a FieldValueElement. Other columns change nothing
		 * but still fire a model change.
		 */
		public void setValue(int row, int column, Object value)
		{
			switch (column)
			{
				case 0:
					getList().set(row, (FieldValueElement) value);
					break;
			}

			fireModelChanged();
		}

		/**
		 * Column 0 gets the format carrying the tree-selection editor. Column 1 gets the
		 * non-traversable format, since its value comes from the element.
		 */
		public LNCellFormat getCellFormat(int row, int column)
		{
			switch (column)
			{
				case 0:
					return traversableCellFormat;
				case 1:
					return LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT;
				default:
					throw new IllegalStateException("snh: invalid column-index: " + column);
			}
		}

		/**
		 * An empty row's master column also uses the editor-carrying format, so a new field can be
		 * picked there.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
		{
			return traversableCellFormat;
		}

		@NotNull
		@Override
		public Data getColumnLabel(int column, int visualColumn)
		{
			switch (column)
			{
				case 0:
					return UIText.DE("Feld");
				case 1:
					return UIText.DE("Datentyp");
				default:
					throw new IllegalStateException("snh: invalid column-index: " + column);
			}
		}

		private void initCellEditor(DOMUIContext context)
		{
			// Rejects a selection whose last path component is not a FieldValueElement. It then
			// rejects one whose name the provider's output column list already holds. Either case
			// raises a SelectionException carrying a message for the user.
			DOMTreeSelectionField.AbstractValidator validator = new DOMTreeSelectionField.AbstractValidator()
			{
				@Override
				public void validateSelection(TreeSelectionFieldTreePath treePath) throws SelectionException
				{
					Object selection = treePath.getTreePath().getLastPathComponent();
					if (!(selection instanceof FieldValueElement))
					{
						throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld!"));
					}
					
					ColumnMetaData.ColumnList outputColumns = provider.getOutputMetaData().getColumnList();
					if (outputColumns.containsColumn(selection.toString()))
					{
						throw new SelectionException(UIText.DE("Es können nur Felder mit unterschiedlichen Namen verwendet werden."));
					}
				}
			};

			// The cast throws ClassCastException if the current section's DOM root is not a
			// Script. The offered tree starts at the script's root element UI and its variable
			// root element.
			Script script = (Script) context.getCurrentDOMSection().getCurrentDOMRoot();
			DOMTreeSelectionField cellEditor =
					DOMTreeSelectionField.createCellEditor(validator, script.getRootElementUI(), script.getVariableRootElement());
			// This overwrites the editor on the shared static format for every instance of this
			// model.
			traversableCellFormat.setCellEditor(cellEditor);
		}
	}

	/**
	 * Output tab: one OutputPanel fills cell (0,0), and row 0 and column 0 take any spare space so
	 * the panel grows with the tab.
	 */
	private static class InputFieldOutputTab extends DOMDPSectionTab
	{
		private InputFieldOutputTab(DOMDPSectionModel model, DOMUIContext context)
		{
			super(true);
			add(0, 0, new OutputPanel(model, context), FormAlignment.BOTH_FILL);
			addRowToFillIfSpaceAvailable(0);
			addColToFillIfSpaceAvailable(0);
		}

		@NotNull
		@Override
		public Symbol getSymbol()
		{
			return Symbol.NIL;
		}

		@Override
		public Data getTabName()
		{
			return UIText.DE("Ausgabe");
		}

		@Override
		protected Data getTooltip()
		{
			return getTabName();
		}

		@Override
		protected void kill()
		{
		}
	}
}
