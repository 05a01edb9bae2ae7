/*
 * Builds the configuration tab of the change-output transformer: a 14-column list editor over the
 * node's output entries, with a checkbox below it bound to the section model key "useCustomOrder".
 * A combo box model holds the input column names. It is filled from "transformerInputMetaData" at
 * construction and refilled by a property listener whenever that key changes. The checkbox value
 * decides whether list rows may be moved, both at start and after every change. activate and
 * deactivate switch the combo model, the list model and the metadata listener on and off together.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.ChangeOutputContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.ChangeOutputTransformerNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class ChangeOutputTransformerConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ChangeOutputTransformerConfigurationTab::new;
	/**
	 * Passed to the list editor model in buildListEditor, so both see the same refreshed list of
	 * column names.
	 */
	private final DefaultLNComboBoxModel columnNameModel = new DefaultLNComboBoxModel();
	private final PanelDataField useCustomOrderField;
	private final IDEContext context;
	private final IDEDPSectionModel sectionModel;

	/**
	 * Assigned in buildListEditor during construction, so activate and deactivate can rely on it
	 * being set.
	 */
	private ChangeOutputListEditorModel listEditorModel;
	private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only the input metadata key matters here; other changes on the shared section model
			// are ignored.
			if (evt.getPropertyName().equals("transformerInputMetaData")) {
				columnNameModel.setItemList(PipelineUtil.getColumnNames((ColumnMetaData) sectionModel.get("transformerInputMetaData")));
			}
		}
	};

	public ChangeOutputTransformerConfigurationTab(final IDEContext context, final IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Konfiguration"));

		this.context = context;
		this.sectionModel = sectionModel;
		// Initial fill, since the listener only sees later changes.
		columnNameModel.setItemList(PipelineUtil.getColumnNames((ColumnMetaData) sectionModel.get("transformerInputMetaData")));

		useCustomOrderField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(useCustomOrderField, UIText.DE("Reihenfolge festlegen"));
		useCustomOrderField.setModelAndKey(this.sectionModel, "useCustomOrder");

		// Must run after the combo model is filled and useCustomOrderField exists, because it
		// passes the model on and adds the field's row.
		buildListEditor();
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);
	}

	@Override
	public void activate() {
		columnNameModel.activate();
		listEditorModel.activate();
		// Removing before adding keeps a single registration, even though the constructor has
		// already added this listener or activate runs more than once.
		sectionModel.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);
	}

	@Override
	public void deactivate() {
		columnNameModel.deactivate();
		listEditorModel.deactivate();
		// Removes the input metadata listener registered in the constructor and activate; the useCustomOrder
		// listener added in buildListEditor stays registered.
		sectionModel.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
	}

	private void buildListEditor() {
		ListEditor listEditor = new ListEditor();

		List<Column<ChangeOutputContainer>> columns = createColumns(sectionModel, context);
		// The model is built from the columns, and each column then receives the model back,
		// because columns and model refer to each other.
		listEditorModel = new ChangeOutputListEditorModel((ChangeOutputTransformerNode) sectionModel.getCurrentNode(),
				columnNameModel, context,
				sectionModel, columns);
		// The cast holds because createColumns builds only ModifiableContainer instances.
		columns.forEach(column -> ((ChangeOutputListEditorModel.ModifiableContainer) column).setListEditorModel(listEditorModel));

		listEditor.setModel(this.listEditorModel);

		// The initial state comes from the current value, which must be a Bool; the listener below
		// keeps it in sync.
		listEditor.setMoveAvailable(((Bool) sectionModel.get("useCustomOrder")).booleanValue());
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
				"useCustomOrder",
				(PropertyChangeEvent evt) -> {
					if ("useCustomOrder".equals(evt.getPropertyName())) {
						listEditor.setMoveAvailable(((Bool) evt.getNewValue()).booleanValue());
					}
				});

		// The list editor gets a fillable row with no label, and the checkbox row is added beneath
		// it.
		addFillableRow(Text.NIL, listEditor, FormAlignment.NORTHWEST);
		setRowToCrunchIfNecessary(listEditor, 10);

		addRow(useCustomOrderField, FormAlignment.WEST);
	}

	private List<Column<ChangeOutputContainer>> createColumns(final IDEDPSectionModel sectionModel,
			final IDEContext context) {
		List<Column<ChangeOutputContainer>> columns = new ArrayList<>();
		// Creates 14 columns, each given its index from 0 to 13 along with the same section model
		// and context.
		for (int i = 0; i < 14; i++) {
			columns.add(new ChangeOutputListEditorModel.ModifiableContainer(i, sectionModel, context, 5));
		}
		return columns;
	}
}
