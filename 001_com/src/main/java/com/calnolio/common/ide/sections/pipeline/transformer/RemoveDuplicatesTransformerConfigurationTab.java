/*
 * Builds the configuration tab for a transformer that passes on only the first record of each
 * value combination in the chosen columns. The column editor stores column names in
 * "columnNameList" but shows and accepts column identifiers, converting both ways through the
 * current "transformerInputMetaData". The offered identifiers come from columnItemModel, which is
 * filled in the constructor and refilled on metadata changes while the tab is active. The
 * "duplicateInputSorted" checkbox controls whether the memory hint is shown. activate() attaches
 * both listeners and deactivate() removes them, so the tab expects these calls in pairs.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.listeditormodel.NameDataListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

/**
 * This tab allows the user to configure the transformer. The user can define the columns on which to check for
 * duplicates and also declare for the attention of the user if the input is sorted by these columns. If
 * the user declares that the input is not sorted he is warned about the consequences in terms of possible
 * high memory consumption.
 */
public class RemoveDuplicatesTransformerConfigurationTab extends AbstractIDEDetailPanelTab {
    /**
     * Factory for the tab system: the constructor reference builds a tab from an IDE context and a
     * section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RemoveDuplicatesTransformerConfigurationTab::new;

    /**
     * Holds the column identifiers offered by the editor's selection field; each setItemList call
     * replaces the whole list.
     */
    private final DefaultLNComboBoxModel columnItemModel = new DefaultLNComboBoxModel();
    // the hint is shown only while the input is declared as not sorted
    private final PropertyChangeListener sortedPropertyListener = event -> updateHintVisibility();
    /**
     * Kept so that activate() and deactivate() register and remove the listeners on the same
     * model's facade.
     */
    private final IDEDPSectionModel sectionModel;
    /**
     * Edits the list stored under "columnNameList".
     */
    private final ListEditor columnEditor = new ListEditor();
    /**
     * Checkbox bound to the "duplicateInputSorted" key; updateHintVisibility reads its current
     * data.
     */
    private final PanelDataField sortedFlagField;
    private final MultiLineLabel sortedHintLabel = new MultiLineLabel(UIText.DE("Wenn die Datensätze nicht nach diesen Spalten sortiert sind, hängt die Anzahl der verarbeitbaren Datensätze von der Größe des Arbeitsspeichers ab. In diesem Fall sollte mit diesem Transformer nur eine begrenzte Anzahl von unterschiedlichen Wertekombinationen (Richtwert: < 100.000) verarbeitet werden."));
    /**
     * This listener reacts only to "transformerInputMetaData" changes. It
     * reloads the offered column identifiers from the current input metadata.
     */
    private final PropertyChangeListener inputMetaListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equals("transformerInputMetaData")) {
                // Replacing the choices does not touch names already stored in "columnNameList";
                // only the offered identifiers follow the new metadata.
                columnItemModel.setItemList(PipelineUtil.getColumnIdentifiers(
                        (ColumnMetaData) sectionModel.get("transformerInputMetaData")));
            }
        }
    };

    public RemoveDuplicatesTransformerConfigurationTab(IDEContext ideContext, IDEDPSectionModel model) {
        super(ideContext, model, UIText.DE("Konfiguration"));
        this.sectionModel = model;


        // Created before updateHintVisibility runs at the end of the constructor, which casts this
        // field's data to Bool.
        sortedFlagField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        sortedFlagField.addRenderingHint(new BoolCheckBoxRenderingHint(
                UIText.DE("Die eingehenden Datensätze sind nach diesen Spalten sortiert.")));
        sortedFlagField.setModelAndKey(model, "duplicateInputSorted");

        // initialize available input columns
        columnItemModel.setItemList(PipelineUtil.getColumnIdentifiers(
                (ColumnMetaData) model.get("transformerInputMetaData")));

        // Becomes the cell editor of the column editor, so a row can only take an identifier from
        // columnItemModel.
        ListSelectionField listSelectionField = new ListSelectionField(columnItemModel);
        // The list stores Names but the editor works with Identifiers: getValue maps a stored name
        // to its identifier, and convert maps a picked identifier back to its name. For example,
        // picking column X's identifier stores X's name, which getValue shows again as X's
        // identifier.
        columnEditor.setModel(new NameDataListEditorModel(ideContext, model, "columnNameList",
                UIName.DE("Spalte"), listSelectionField) {
            public Object getValue(int row, int col) {
                return ((ColumnMetaData) model.get("transformerInputMetaData")).getColumnIdentifier((Name) super.getValue(row, col));
            }

            protected Name convert(Object obj) {
                // Any value that is not an Identifier, such as null from an empty cell, is stored
                // as Name.NIL.
                if (obj instanceof Identifier)
                    return ((ColumnMetaData) model.get("transformerInputMetaData")).getColumnName((Identifier) obj);
                else return Name.NIL;

            }
        });
        // Adds an action that replaces the list with every column name of the current input
        // metadata.
        columnEditor.addListEditorUserAction(new ListEditorUserAction(columnEditor, UIText.DE("Alle Spalten hinzufügen"),
                Symbol.NIL, null, true) {
            protected void execute(ListEditorSelection listEditorSelection) {
                List<Name> columnNameList = (List<Name>) model.get("columnNameList");

                // Clearing first means running the action twice gives each column once, not twice.
                columnNameList.clear();
                columnNameList.addAll(PipelineUtil.getColumnNames((ColumnMetaData) model.get("transformerInputMetaData")));
                // The list is changed in place, so the change is announced explicitly to let bound
                // widgets refresh.
                model.firePropertyChange("columnNameList");

                // Revalidates the node because its column list has just changed.
                ideContext.getNodeManager().scheduleValidation(model.getCurrentNode());
            }

            protected boolean isUsable(ListEditorSelection listEditorSelection) {
                // The action can be used exactly when the column editor itself can be used.
                return columnEditor.isUsable();
            }
        });

        // The sorted-flag listener is only attached in activate(), so the initial visibility is
        // set here from the stored flag.
        updateHintVisibility();

        buildLayout();
    }

    /**
     * The metadata listener is registered for all properties and filters by name, while the sorted
     * listener is registered only for its key.
     */
    public void activate() {
        columnItemModel.activate();
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(inputMetaListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("duplicateInputSorted", sortedPropertyListener);
    }

    /**
     * Undoes activate() in reverse order, so the combo box model is deactivated after the
     * listeners are gone.
     */
    public void deactivate() {
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener(inputMetaListener);
        sectionModel.getPropertyChangeFacade().removePropertyChangeListener("duplicateInputSorted", sortedPropertyListener);
        columnItemModel.deactivate();
    }


    /**
     * Lays out four rows from top to bottom: the description, the column editor filling both
     * directions, the checkbox, and the hint.
     */
    private void buildLayout() {
        MultiLineLabel description = new MultiLineLabel(UIText.DE("Pro Wertekombination wird nur " +
                "der erste Datensatz an den nächsten Transformer weitergereicht. Alle weiteren Datensätze, " +
                "die dieselbe Wertekombination in diesen Spalten haben, werden herausgefiltert."));
        description.setFakePreferredSize(true, false);

        sortedHintLabel.setFakePreferredSize(true, false);

        addRow(description, FormPanel.HORIZONTAL_FILL);
        addRow(columnEditor, FormPanel.BOTH_FILL);
        addRow(sortedFlagField, FormPanel.NORTHWEST);
        addRow(sortedHintLabel, FormPanel.HORIZONTAL_FILL);
    }

    /**
     * Shows the hint exactly when the flag is false; for example, unchecking the box gives sorted
     * = false, so the hint becomes visible.
     */
    private void updateHintVisibility() {
        boolean sorted = ((Bool) sortedFlagField.getData()).booleanValue();
        sortedHintLabel.setVisible(!sorted);
    }
}
