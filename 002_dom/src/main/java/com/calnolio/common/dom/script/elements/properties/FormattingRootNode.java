/*
 * Defines the root folder of the formatting tree, which holds style, style-class, colour, font,
 * border, gradient and formatting-folder elements. The node is shown only while the style-sheet
 * feature preview is switched on. Its context menu comes from the shared root-folder builder,
 * which gets the new-node menu from NEW_NODE_CONFIGURATIONS and the element classes from
 * CONFIG_CLASSES.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styles.StyleConfigElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

public class FormattingRootNode extends AbstractDOMRootFolderNode {

    /**
     * Entries are listed in menu order, and each SEPARATOR splits the groups, so reordering this
     * array reorders the "new" submenu.
     */
    static final DOMUserActions.NewNodeConfiguration[] NEW_NODE_CONFIGURATIONS = {
            StyleConfigElement.NEW_NODE_CONFIGURATION,
            StyleClassElement.NEW_NODE_CONFIGURATION,
            DOMUserActions.NewNodeConfiguration.SEPARATOR,
            ColorConfigElement.NEW_NODE_CONFIGURATION,
            FontConfigElement.NEW_NODE_CONFIGURATION,
            BorderConfigElement.NEW_NODE_CONFIGURATION,
            GradientConfigElement.NEW_NODE_CONFIGURATION,
            DOMUserActions.NewNodeConfiguration.SEPARATOR,
            FormattingFolderElement.NEW_NODE_CONFIGURATION
    };

    /**
     * Element classes passed to the root-folder action builder beside the new-node menu; a new
     * formatting element type must be added both here and to the array above.
     */
    @SuppressWarnings("unchecked")
    static final Class[] CONFIG_CLASSES = new Class[]{
            AbstractStyleClassElement.class,
            StyleConfigElement.class,
            ColorConfigElement.class,
            FontConfigElement.class,
            BorderConfigElement.class,
            GradientConfigElement.class,
            FormattingFolderElement.class
    };

    /**
     * Designer constructor, which creates an empty root with a fixed German display name.
     */
    public FormattingRootNode() {
        super(UIName.DE("Formatierung"));
    }

    /**
     * Serializer constructor, which rebuilds the node from its stored XML element.
     */
    public FormattingRootNode(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    @Override
    public boolean isVisible() {
        return FeaturePreviewKey.STYLE_SHEETS.isActivated();
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
        return defaultDOMRootFolderNodeUserActionList(section, this, null, new DOMUserActions.NewNodeUserActionList(section, this, NEW_NODE_CONFIGURATIONS), CONFIG_CLASSES);
    }
}
