/*
 * Supplies the layout settings for a documentation view node: standard look and feel, element-name
 * text and fill alignment on both axes, or the same settings read back from an imported property
 * map. When the dashboard asks for help content, it resolves the owner's documentation node and
 * wraps it as a help topic.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.documentation.HelpTopicDescriptionNodeWrapper;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEDocumentationViewNode;
import com.calnolio.lisa.help.HelpTopic;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.DocumentationConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * Layout configuration implementation class for documentation view design nodes.
 */
public class DocumentationViewNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<DocumentationConfiguration.DocumentationLookAndFeelType, IDEDocumentationViewNode>
        implements DocumentationConfiguration {

    //Standard constructor for make default
    public DocumentationViewNodeLayoutConfiguration(@NotNull IDEDocumentationViewNode owner) {
        // New nodes start with the standard look and feel, the element name as caption text, and
        // fill in both directions, so the view takes all the space it is given.
        super(owner, DocumentationLookAndFeelType.STANDARD, TextType.ELEMENT_NAME, VerticalAlignment.FILL, HorizontalAlignment.FILL);
    }

    //Constructor used for import
    public DocumentationViewNodeLayoutConfiguration(@NotNull IDEDocumentationViewNode owner, ImportHandler handler, Map<String, Data> properties) {
        // On import, the base class rebuilds all layout settings from the property map, and the
        // enum class tells it how to read the stored look and feel value.
        super(owner, handler, properties, DocumentationLookAndFeelType.class);
    }

    public HelpTopic getHelpTopic(DashboardContext dc) {
        // The node resolver comes from the dashboard context, so the documentation node is looked
        // up fresh on each call rather than held by this configuration.
        IDEDescriptionNode descriptionNode = getOwner().getDocumentationNode(getNodeResolver(dc));
        // The encoded caption name becomes the topic's name, and the description node supplies its
        // content; the third argument is always passed as -1L.
        return new HelpTopicDescriptionNodeWrapper(descriptionNode.getCaptionUIName().encode(), descriptionNode, -1L);
    }

}
