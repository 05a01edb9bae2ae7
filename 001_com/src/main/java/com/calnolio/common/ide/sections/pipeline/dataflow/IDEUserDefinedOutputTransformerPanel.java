/*
 * Lets the user choose how a transformer's output format is defined: copy the input format, define
 * it individually, or pick a table definition. Three grouped radio buttons are bound to the
 * section model's outputType property, each paired with one OutputType value. A listener on that
 * property reruns updateVisibility, so the table reference row, the optional action hyperlink and
 * the editor's usability follow the current choice. The constructor binds the models and lays out
 * the panel before the first updateVisibility call, because that call reads the radio selection
 * and the hyperlink created during layout.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.provider.AbstractIDEWizardUserAction;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Panel to define the output meta data
 */
public class IDEUserDefinedOutputTransformerPanel extends IDEOutputPanel {

    private final LNRadioButton inputEqualsRadio;
    private final LNRadioButton customRadio;
    private final LNRadioButton tableDefinitionRadio;
    private final NodeReferencePanel tableReferencePanel;
    private final InnerFormPanel tableFormPanel;
    /**
     * May be null; then no hyperlink is created and hyperLink stays null, which updateVisibility
     * checks.
     */
    private AbstractIDEWizardUserAction userAction;
    private LNHyperlink hyperLink;
    /**
     * As a field initializer it is assigned before the constructor body runs, so it already exists
     * when the constructor registers it.
     */
    private PropertyChangeListener outputTypeListener = evt -> updateVisibility();

    /**
     * Constructor
     *
     * @param ideContext The ide context
     * @param dpSectionModel The section model
     */
    public IDEUserDefinedOutputTransformerPanel(IDEContext ideContext,
            IDEDPSectionModel dpSectionModel) {
        this(ideContext, dpSectionModel, null);
    }

    /**
     * Constructor
     *
     * @param ideContext The ide context
     * @param dpSectionModel The section model
     * @param action Optional action offered as a hyperlink for the individual output format
     */
    public IDEUserDefinedOutputTransformerPanel(
            IDEContext ideContext,
            IDEDPSectionModel dpSectionModel,
            @Nullable AbstractIDEWizardUserAction action) {
        // outputMetaDataAsList is the model property the base output panel edits.
        super(ideContext, dpSectionModel, "outputMetaDataAsList");
        this.inputEqualsRadio = new LNRadioButton(UIText.DE("Eingabeformat übernehmen"));
        this.customRadio = new LNRadioButton(UIText.DE("Individuell festlegen"));
        this.tableDefinitionRadio = new LNRadioButton(UIText.DE("Tabellendefinition wählen"));
        this.userAction = action;
        // Only data model tables and data structure nodes may be chosen as the table definition
        // stored under globalColumnFormat.
        List<NodeClassType> allowedTypes = Arrays
                .asList(NodeClassType.DATA_MODEL_TABLE, NodeClassType.DATA_STRUCTURE_NODE);
        this.tableReferencePanel = NodeReferencePanel
                .createPanel(ideContext, dpSectionModel, "globalColumnFormat", allowedTypes);
        this.tableFormPanel = new InnerFormPanel();
        // Registered so that any change to outputType, including one made through the radio models
        // bound below, updates visibility and editability.
        dpSectionModel.getPropertyChangeFacade()
                .addPropertyChangeListener("outputType", outputTypeListener);
        bindRadioModels(dpSectionModel);
        layoutPanel();
        updateVisibility();
    }

    private void bindRadioModels(IDEDPSectionModel dpSectionModel) {
        // All three models target the same outputType property; the custom, input-equals and
        // table-definition radios are paired with USER_DEFINED, USER_DEFINED_EQUALS_INPUT and
        // USER_DEFINED_GLOBAL_FORMAT respectively.
        PanelRadioButtonModel customModel = new PanelRadioButtonModel(dpSectionModel, "outputType",
                AbstractPipelineEntryNode.OutputType.USER_DEFINED);
        customRadio.setModel(customModel);
        PanelRadioButtonModel inputEqualsModel = new PanelRadioButtonModel(dpSectionModel,
                "outputType",
                AbstractPipelineEntryNode.OutputType.USER_DEFINED_EQUALS_INPUT);
        inputEqualsRadio.setModel(inputEqualsModel);
        PanelRadioButtonModel tableDefModel = new PanelRadioButtonModel(dpSectionModel,
                "outputType", AbstractPipelineEntryNode.OutputType.USER_DEFINED_GLOBAL_FORMAT);
        tableDefinitionRadio.setModel(tableDefModel);
    }

    private void layoutPanel() {
        // Groups the three radios so that they act as a single choice.
        LNSwingUtilities.groupRadioButtons(inputEqualsRadio, customRadio, tableDefinitionRadio);
        FormLayout tableFormLayout = FormLayout.createEmbeddedDefault(tableFormPanel);
        tableFormLayout
                .add(0, 0, LNLabel.createCaption(UIText.DE("Tabellendefinition:")),
                        FormLayout.LABEL_WEST);
        tableFormLayout.add(1, 0, tableReferencePanel);
        // The first argument is the column and the second the row, so the radios sit in row 1 and
        // the table form below them in row 2.
        getUsedLayout().add(0, 1, InnerFormPanel
                .createWithVerticalRadioButtonsLayout(inputEqualsRadio, customRadio,
                        tableDefinitionRadio));
        getUsedLayout().add(0, 2, tableFormPanel);
        // The hyperlink shares cell 0,2 with the table form; since the table form shows only with
        // the table radio and the link only with the custom radio, at most one of them is visible.
        if (userAction != null) {
            hyperLink = userAction.createHyperLink();
            getUsedLayout().add(0, 2, hyperLink);
        }
    }

    private void updateVisibility() {
        tableFormPanel.setVisible(tableDefinitionRadio.isSelected());
        if (hyperLink != null) {
            hyperLink.setVisible(customRadio.isSelected());
        }
        // The output editor can be edited only for the individual choice; copying the input format
        // or using a table definition locks it.
        setEditorUsable(customRadio.isSelected());
    }

}
