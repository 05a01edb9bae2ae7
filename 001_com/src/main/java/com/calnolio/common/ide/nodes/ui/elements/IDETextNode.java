/*
 * Models a plain text element on a dashboard, built with TextBuilder. It offers every text look
 * and feel, shows layout rows depending on whether it sits inside a menu node, and reports a
 * version error when the multi-line black look and feel is chosen for a project whose language
 * level is below V110.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.layoutingrows.TextRowBuilder;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.TextBuilder;
import calnolio.api.dashboard.configuration.TextConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class IDETextNode extends AbstractLayoutableIDENode<TextNodeLayoutConfiguration, TextConfiguration.TextLookAndFeelType, IDETextNode> {

    /**
     * Text row bound to the type, individual-text and reference property keys, offering element
     * name, individual text and reference as text types.
     */
    private static final TextRowBuilder TEXT_ROW_BUILDER = new TextRowBuilder(
            "keyTextType",
            "keyIndividualText",
            "keyTextReference",
            Arrays.asList(TextType.ELEMENT_NAME, TextType.INDIVIDUAL, TextType.REFERENCE)
    );
    /**
     * Full row list used outside menus; unlike the menu case it also shows alignment, size and
     * caption.
     */
    private static final List<RowBuilder> ROW_BUILDERS = Collections.unmodifiableList(
            Arrays.asList(RowKey.ALIGNMENT, RowKey.SIZE, RowKey.CAPTION, TEXT_ROW_BUILDER, RowKey.COMPONENT_VISIBILITY)
    );

    public IDETextNode(IDEContext context, NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer, TextNodeLayoutConfiguration::new);
    }

    public IDETextNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties, TextNodeLayoutConfiguration::new);
    }

    /**
     * Registers only the general layout and description tabs, under the label node id that
     * getNodeMetaInfoID also returns.
     */
    public static void initEditControllerProperties() {
        AbstractLayoutableIDENode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_LABEL_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    @NotNull
    @Override
    public List<TextConfiguration.TextLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // All look-and-feel types are offered whatever the resolver or the project's language
        // level; the version limit is checked in doValidate instead.
        return Arrays.asList(TextConfiguration.TextLookAndFeelType.values());
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Inside any ancestor menu node only the text and visibility rows apply; a new list is
        // built on each call.
        if (hasAncestorOfClass(IDEMenuNode.class)) {
            return Arrays.asList(TEXT_ROW_BUILDER, RowKey.COMPONENT_VISIBILITY);
        }
        return ROW_BUILDERS;
    }

    @NotNull
    @Override
    public DashboardBuilder<TextConfiguration> getDashboardBuilder() {
        return new TextBuilder();
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager resolver) {
        super.doValidate(result, resolver);

        //multi-line black text needs target version 1.10 or newer
        if (getLayoutConfiguration().getSelectedLookAndFeelType()
                .equals(TextConfiguration.TextLookAndFeelType.MULTI_LINE_TEXT_BLACK)
                && getProjectNode().getLanguageLevel().compareTo(IDEVersion.V110) < 0) {
            // Reported as an invalid version rather than a plain error; the message names the look
            // and feel through the %1 parameter, for example when a project's language level is
            // below V110 and MULTI_LINE_TEXT_BLACK is selected.
            result.invalidVersion(
                    UIText.textDE("Das LookAndFeel '%1' ist in der Zielversion nicht verfügbar!")
                            .param("%1", TextConfiguration.TextLookAndFeelType.MULTI_LINE_TEXT_BLACK.getName())
                            .build()
            );
        }
    }
}
