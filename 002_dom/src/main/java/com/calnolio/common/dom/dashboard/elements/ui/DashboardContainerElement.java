/*
 * Defines the dashboard container node, a panel element that can hold other dashboard components.
 * Its creation config builds new containers and applies the shared panel setup, and
 * getNewNodeConfigurations lists the node types a user may add beneath a container. The list
 * includes the container's own config, so containers can nest.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.properties.ScriptFolderElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class DashboardContainerElement extends LNPanelElement {

    /**
     * Creation entry labelled "Container" with the clip icon; after the base setup,
     * configureLNPanelElement is called with the parent node first and the new container second.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<DashboardContainerElement>(
            DashboardContainerElement.class, UIText.DE("Container"), Symbol.CLIP_16) {
        @Override
        protected void configureNewNode(DashboardContainerElement newNode, AbstractDOMNode node) {
            super.configureNewNode(newNode, node);
            LNPanelElement.configureLNPanelElement(node, newNode);
        }
    };

    public DashboardContainerElement() {
        super();
    }

    /**
     * Builds the node from an imported XML element, passing both the handler and the element to
     * the panel base.
     */
    public DashboardContainerElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }

    @Override
    public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(DOMExplorerDetailSection detailSection) {
        List<DOMUserActions.NewNodeConfiguration> list = new ArrayList<DOMUserActions.NewNodeConfiguration>();
        // Listing the container's own config first lets a container be added inside another
        // container.
        list.add(NEW_NODE_CONFIG);
        list.add(StageElement.NEW_NODE_CONFIG);
        list.add(InputFieldElement.NEW_NODE_CONFIG);
        list.add(ScriptTableElement.NEW_NODE_CONFIG);
        list.add(PivotTableElement.NEW_NODE_CONFIG);
        list.add(LNLabelElement.NEW_NODE_CONFIG);
        list.add(ActionElement.NEW_NODE_CONFIG);
        list.add(MenuElement.NEW_NODE_CONFIG);
        list.add(ImageElement.NEW_NODE_CONFIG);
        list.add(SeparatorElement.NEW_NODE_CONFIG);

        // The separator sits between the component types and the script folder entry; list order
        // is kept in the returned array.
        list.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);

        list.add(ScriptFolderElement.NEW_NODE_CONFIG);

        // The array is sized to the list, so the list's entries are copied into it in order.
        return list.toArray(new DOMUserActions.NewNodeConfiguration[list.size()]);
    }

}
