/*
 * Builds the wizard form for an RQL query provider node, binding every widget to keys of the
 * section model so edits go straight into the node's properties. Resource entries sit at the top,
 * then the "use all fields" and "WHERE clause" checkboxes, the WHERE clause list, and an OR/AND
 * combiner. Two property change listeners keep the WHERE list and the combiner shown or hidden as
 * the checkbox and the list's row count change.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * Property panel for configuring properties of the {@link com.calnolio.common.ide.nodes.pipeline.provider.rql.RQLQueryProviderNode}
 * using a wizard.
 * */
public class RQLQueryWizardPanel extends InnerFormPanel {

    /**
     * Checkbox bound to "propUseAllFields"; it is only laid out here, and nothing in this class
     * reacts to it.
     */
    private final PanelDataField useAllFieldsField;
    private final PanelDataField useWhereClauseField;
    /**
     * Radio group choosing how WHERE rows are combined; shown together with clauseCombinerLabel
     * and hidden with it.
     */
    private final InnerFormPanel clauseCombinerPanel;
    private final ListEditor resourceEntryListEditor;
    private final ListEditor whereClauseListEditor;
    /**
     * Kept as a field, not created inside layoutComponents, because updateWhereClauseVisibility
     * must toggle it together with clauseCombinerPanel.
     */
    private final LNLabel clauseCombinerLabel = LNLabel.createCaption(UIText.DE("Zeilen verknüpfen mit:"));

    /**
     * Constructs a new {@link RQLQueryWizardPanel}.
     * @param ideContext The current IDE context.
     * @param dpSectionModel The containing property panel section's model.
     * */
    public RQLQueryWizardPanel(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        this.useAllFieldsField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        this.useAllFieldsField.setModelAndKey(dpSectionModel, "propUseAllFields");
        this.useAllFieldsField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Alle Felder übernehmen")));

        this.useWhereClauseField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        this.useWhereClauseField.setModelAndKey(dpSectionModel, "propUseWhereClause");
        this.useWhereClauseField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("'WHERE'-Bedingung hinzufügen")));

        // The combiner is stored as a Bool: the OR button writes Bool.FALSE and the AND button
        // writes Bool.TRUE to "propClauseCombiner".
        this.clauseCombinerPanel = new RadioButtonPanelBuilder<Bool>(dpSectionModel, "propClauseCombiner")
                .setAdjustRadioButtons(true)
                .addRadioButton(UIName.DE("'OR'"), Bool.FALSE)
                .addRadioButton(UIName.DE("'AND'"), Bool.TRUE)
                .build();

        ResourceEntryConfigurationListEditorModel resourceEntryListEditorModel =
                new ResourceEntryConfigurationListEditorModel(ideContext, dpSectionModel);
        // The resource entry rows come from the node's property, so adding and removing rows is
        // switched off; the model's removeRows does nothing, and its createNewRowObject throws.
        this.resourceEntryListEditor = new ListEditor(resourceEntryListEditorModel, false);
        this.resourceEntryListEditor.setAddAndRemoveAvailable(false);

        WhereClauseConfigurationListEditorModel whereClauseListEditorModel =
                new WhereClauseConfigurationListEditorModel(ideContext, dpSectionModel);
        // Unlike the resource entry editor, this one keeps the editor's default add and remove
        // actions.
        this.whereClauseListEditor = new ListEditor(whereClauseListEditorModel, true);

        layoutComponents();

        // For this key the event's new value is the checkbox value, so it is cast to Bool and
        // passed on directly.
        dpSectionModel.registerAndExecutePropertyChangeListener(
                "propUseWhereClause",
                (PropertyChangeEvent evt) -> updateWhereClauseVisibility((Bool)evt.getNewValue())
        );
        // Changes to the WHERE list carry a list, not a Bool, so the handler re-reads the checkbox
        // instead; it is needed because adding or removing a row can cross the one-row limit for
        // the combiner.
        dpSectionModel.registerAndExecutePropertyChangeListener(
                "propWhereClauseList",
                (PropertyChangeEvent evt) -> updateWhereClauseVisibility((Bool)this.useWhereClauseField.getData())
        );
    }

    private void layoutComponents() {
        // Rows 0 to 3 span both columns; row 4 puts the caption in column 0 and the radio group in
        // column 1.
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, 2, 1, this.resourceEntryListEditor, FormAlignment.BOTH_FILL);
        layout.add(0, 1, 2, 1, this.useAllFieldsField, FormAlignment.WEST);
        layout.add(0, 2, 2, 1, this.useWhereClauseField, FormAlignment.WEST);
        layout.add(0, 3, 2, 1, this.whereClauseListEditor, FormAlignment.WEST);
        layout.add(0, 4, 1, 1, clauseCombinerLabel, FormAlignment.LABEL_WEST);
        layout.add(1, 4, 1, 1, clauseCombinerPanel, FormAlignment.WEST);
    }

    /**
     * The combiner only matters with at least two conditions. With the checkbox on, one row hides
     * the combiner and two rows show it; with the checkbox off, the list and the combiner are both
     * hidden.
     */
    private void updateWhereClauseVisibility(Bool showWhereClauseConfig) {
        whereClauseListEditor.setVisible(showWhereClauseConfig.isTrue());
        boolean showClauseCombiner = showWhereClauseConfig.isTrue() && whereClauseListEditor.getListEditorModel().getRowCount() > 1;
        clauseCombinerPanel.setVisible(showClauseCombiner);
        clauseCombinerLabel.setVisible(showClauseCombiner);
    }
}
