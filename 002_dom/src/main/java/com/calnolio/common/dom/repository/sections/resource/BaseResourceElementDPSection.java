/*
 * Detail-panel section for a BaseResourceElement. In detail-panel mode it inserts its
 * configuration tab at index 0, ahead of the tabs added by the parent class. The tab lays out, in
 * order, the JavaClassName row or rows, the base-resource block and the content block, and then
 * lets the third column take spare width; rows appear in the order of these calls.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.util.URIUtil;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class BaseResourceElementDPSection extends DefaultDOMDPSection {
    public BaseResourceElementDPSection(@NotNull DOMUIContext context, @NotNull DOMDPSectionModel model, @NotNull DOMGUIController.Mode mode, BaseResourceElement element, DOMGUIController.Options... options) {
        super(context, model, mode, options);
        if (mode.isDPSection()) {
            this.insertTab(0, new BaseResourceElementDPSection.BaseResourceConfigTab(model, context, element));
        }

    }

    private static final class BaseResourceConfigTab extends AbstractResourceConfigTab {
        private BaseResourceConfigTab(DOMDPSectionModel model, DOMUIContext context, BaseResourceElement element) {
            super(model, context);
            this.configureTab(element);
        }

        private void configureTab(BaseResourceElement element) {
            // An element under an IMDB schema element gets the relative/absolute radio choice; any
            // other element gets a single class-name field with the "Absoluter Pfad" note below
            // it.
            boolean hasIMDBSchemaElementAncestor = URIUtil.getIMDBSchemaElementAncestor(element) != null;
            if (hasIMDBSchemaElementAncestor) {
                this.initChoosableJavaClassNameField(element);
            } else {
                this.initJavaClassNameField(UIText.DE("Absoluter Pfad"));
            }

            this.initAbstractResourcesGUI();
            this.initContentGUI();
            this.setThirdLayoutColumnToFill();
        }
    }
}
