/*
 * Defines the IDE node for a static dashboard label. It extends the stylable base directly, so it
 * has no action, placeholder or text-configuration support. Its only state of its own is a UIText:
 * the editor changes it through a property-change operation registered under PROPERTY_TEXT, export
 * writes it under that key, and import reads it back. doCreateVisual copies the stored text into a
 * new Label control.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.DefaultLayoutConfiguration;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.util.PropertyData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.Label;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class LabelVisualNode extends AbstractStylableVisualNode<DefaultLayoutConfiguration, DefaultCreationContext> {

    /**
     * The editor row, the property-change operation and the property map all use this key, so they
     * must share this constant.
     */
    public static final String PROPERTY_TEXT = "labelPropertyText";

    /**
     * The text row edits PROPERTY_TEXT as a UIText and is followed by the label tag row and an
     * optional element style sheet reference.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
        new PanelDataRowBuilder<>(UIText.DE("Text:"), UIText.TYPE, PROPERTY_TEXT),
        createTagRowBuilder(StyleIdentifiers.ELEMENT_TYPE_LABEL),
        new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(UIText.DE("ElementStyleSheet:"), NodeClassType.ELEMENT_STYLE_SHEET, PROPERTY_ELEMENT_STYLE_SHEET, NodeReferencePanel.NodeReferencePanelMode.OPTIONAL))
    );

    /**
     * New nodes start with UIText.NIL; the import constructor replaces it with the stored value.
     */
    private UIText labelText = UIText.NIL;

    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();

        // The private getter and setter are exposed to the edit controller only through these
        // method references, so editor changes to the text go through this operation.
        IDENodeEditController.registerPropertyChangeOperation(new DefaultPropertyChangeOperation(
            PROPERTY_TEXT,
            (Function<LabelVisualNode, UIText>) LabelVisualNode::getLabelText,
            (BiConsumer<LabelVisualNode, UIText>) LabelVisualNode::setLabelText
        ));

        // Registers only the row-builder and description tabs, since this node keeps no action or
        // placeholder state.
        IDENodeEditController.registerTabMetaInfos(
            IDENodeMetaInfo.NODE_ID_LABEL_VISUAL_NODE,
            DefaultRowBuilderTab.TAB_META_INFO,
            IDEDescriptionTab.TAB_META_INFO
        );
    }

    public LabelVisualNode(
        @NotNull IDEContext context,
        @NotNull NewNodeConfigurationContainer configurationContainer
    ) {
        super(context, configurationContainer, DefaultLayoutConfiguration::new);
    }

    public LabelVisualNode(
        ImportHandler context,
        Map<String, Data> propertyMap
    ) {
        super(context, propertyMap, (AbstractLayoutableVisualNode.LayoutConfigurationImporter<DefaultLayoutConfiguration>) DefaultLayoutConfiguration::new);
        // Reads back the value that fillInAdditionalProperties writes under PROPERTY_TEXT.
        labelText = PropertyData.get(UIText.TYPE, propertyMap, PROPERTY_TEXT);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_LABEL_VISUAL_NODE;
    }

    @Override @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_LABEL;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Written after the superclass properties, so this entry replaces any superclass entry
        // stored under the same key.
        properties.put(PROPERTY_TEXT, labelText);
    }

    @NotNull @Override
    protected ActivatableVisual doCreateVisual(DashboardContext dashboardContext, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        final Label label = new Label(getDashboardDataKeyAsIdentifier());

        // The text is set when the visual is created; assigning a new labelText later does not
        // change a Label that already exists.
        label.propText().set(labelText);

        return new ActivatableVisual(label);
    }

    /**
     * Used only by the property-change operation registered in initEditControllerProperties.
     */
    private UIText getLabelText() {
        return labelText;
    }

    /**
     * Used only by the property-change operation; it assigns the value without any check.
     */
    private void setLabelText(UIText labelText) {
        this.labelText = labelText;
    }
}
