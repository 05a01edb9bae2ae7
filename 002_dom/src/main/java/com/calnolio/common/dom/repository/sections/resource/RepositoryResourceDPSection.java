/*
 * Detail-panel section for a repository resource element. Only in detail-panel mode, it adds an
 * "aktiviert" checkbox bound to activatedKey beside the type label and places a
 * RepositoryResourceConfigTab as the first tab. In other modes it adds nothing beyond the base
 * URI-path section.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section for a repository resource element.
 */
public class RepositoryResourceDPSection extends AbstractUriPathResourceDPSection {

    public RepositoryResourceDPSection(@NotNull DOMUIContext aUIContext,
                                       @NotNull DOMDPSectionModel aSectionModel,
                                       @NotNull DOMGUIController.Mode aMode,
                                       RepositoryResourceElement resourceElement,
                                       DOMGUIController.Options... anOptions) {
        super(aUIContext, aSectionModel, aMode, anOptions);

        // Outside detail-panel mode neither the checkbox nor the configuration tab is created.
        if (aMode.isDPSection()) {
            final PanelCheckBox aktivatedCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));
            aktivatedCheckBox.setModelAndKey(aSectionModel, "activatedKey");
            addComponentNextToTypeLabel(aktivatedCheckBox, FormAlignment.EAST);

            // The tab is built from getDPSectionModel and getUiContext rather than the constructor
            // arguments.
            addConfigTab(resourceElement);
        }
    }

    private void addConfigTab(RepositoryResourceElement resourceElement) {
        final RepositoryResourceConfigTab tab =
                new RepositoryResourceConfigTab(
                        getDPSectionModel(),
                        this.getUiContext(),
                        resourceElement
                );

        // Index 0 puts the configuration tab before any tabs the base section already holds.
        this.insertTab(0, tab);
    }

}
