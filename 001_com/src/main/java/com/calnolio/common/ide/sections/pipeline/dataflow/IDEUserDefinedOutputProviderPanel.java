/*
 * Output panel for a pipeline entry whose output the user defines, either as its own column list
 * or by choosing a table definition. Two radio buttons are bound to the "outputType" property. A
 * listener on that property, run once at construction and again on each change, switches between
 * two states. In the table state it shows the table reference row and makes the column editor
 * unusable. Otherwise it hides that row and makes the editor usable. An optional wizard action
 * adds a hyperlink that is shown only outside the table state.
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

import java.util.Arrays;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class IDEUserDefinedOutputProviderPanel extends IDEOutputPanel {

    private final LNRadioButton customButton = new LNRadioButton(UIText.DE("Individuell festlegen"));
    private final LNRadioButton tableDefinitionButton = new LNRadioButton(UIText.DE("Tabellendefinition wählen"));

    private final NodeReferencePanel tableReferencePanel;
    private final InnerFormPanel tablePanel = new InnerFormPanel();

    private AbstractIDEWizardUserAction wizardAction;
    private LNHyperlink wizardLink;

    public IDEUserDefinedOutputProviderPanel(IDEDPSectionModel sectionModel, IDEContext ideContext) {
        // With no wizard action, no hyperlink is created and wizardLink stays null.
        this(sectionModel, ideContext, null);
    }

    public IDEUserDefinedOutputProviderPanel(IDEDPSectionModel sectionModel, IDEContext ideContext, @Nullable AbstractIDEWizardUserAction wizardAction) {
        super(ideContext, sectionModel, "outputMetaDataAsList");

        this.wizardAction = wizardAction;

        // The reference panel edits the "globalColumnFormat" property and offers nodes of the two
        // listed class types.
        this.tableReferencePanel = NodeReferencePanel.createPanel(ideContext,
                sectionModel,
                "globalColumnFormat",
                Arrays.asList(NodeClassType.DATA_MODEL_TABLE, NodeClassType.DATA_STRUCTURE_NODE));

        bindRadioButtons(sectionModel);
        buildPanelLayout();

        // registerAndExecute runs applyOutputType once immediately, so the initial visibility and
        // editor state match the stored output type. It must come after buildPanelLayout, because
        // applyOutputType reads wizardLink, which buildPanelLayout sets.
        sectionModel.registerAndExecutePropertyChangeListener("outputType", change -> applyOutputType(sectionModel));
    }

    private void bindRadioButtons(IDEDPSectionModel sectionModel) {
        // Each button gets its own model on the same "outputType" key, paired with one OutputType
        // value: USER_DEFINED for the custom button here, and USER_DEFINED_GLOBAL_FORMAT for the
        // table button below.
        PanelRadioButtonModel buttonModel =
                new PanelRadioButtonModel(sectionModel, "outputType", AbstractPipelineEntryNode.OutputType.USER_DEFINED);

        customButton.setModel(buttonModel);

        buttonModel = new PanelRadioButtonModel(sectionModel, "outputType", AbstractPipelineEntryNode.OutputType.USER_DEFINED_GLOBAL_FORMAT);
        tableDefinitionButton.setModel(buttonModel);
    }

    private void buildPanelLayout() {
        LNSwingUtilities.groupRadioButtons(customButton, tableDefinitionButton);

        FormLayout tableLayout = FormLayout.createEmbeddedDefault(tablePanel);

        tableLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Tabellendefinition:")),
                FormLayout.LABEL_WEST);

        tableLayout.add(1, 0, tableReferencePanel);

        // Row 0 already holds the list editor from the superclass, so the radio buttons go in row
        // 1 and the table reference in row 2.
        getUsedLayout().add(0, 1, InnerFormPanel.createWithVerticalRadioButtonsLayout(customButton, tableDefinitionButton));
        getUsedLayout().add(0, 2, tablePanel);

        if (wizardAction != null) {
            wizardLink = wizardAction.createHyperLink();
            // The link is placed in the same cell (0, 2) as the table panel. applyOutputType shows
            // one and hides the other, depending on the output type.
            getUsedLayout().add(0, 2, wizardLink);
        }
    }

    private void applyOutputType(IDEDPSectionModel dpSectionModel) {
        // Any value other than USER_DEFINED_GLOBAL_FORMAT, null included, leads to the custom
        // state.
        boolean showTableReference =
                dpSectionModel.get("outputType") == AbstractPipelineEntryNode.OutputType.USER_DEFINED_GLOBAL_FORMAT;
        tablePanel.setVisible(showTableReference);

        if (wizardLink != null) {
            wizardLink.setVisible(!showTableReference);
        }

        // Example: choosing the table definition button stores USER_DEFINED_GLOBAL_FORMAT. The
        // table row then shows, the wizard link hides, and setEditorUsable(false) makes the column
        // editor unusable.
        setEditorUsable(!showTableReference);
    }
}
