/*
 * Base detail-panel section for resources addressed by a URI path. In detail-panel mode it adds a
 * general-panel row that shows the model's "propertyURIPath" next to a button that copies it to
 * the clipboard. As a usage provider, it reports usages only for
 * AbstractURIPathSegmentResourceElement nodes and an empty collection for every other node.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.detailpanel.ElementUsagesDPSectionTab;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.Collection;
import java.util.Collections;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractUriPathResourceDPSection extends DefaultDOMDPSection implements ElementUsagesDPSectionTab.UsageProvider {
    public AbstractUriPathResourceDPSection(@NotNull DOMUIContext context, @NotNull DOMDPSectionModel model, @NotNull DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, mode, options);
        // Outside detail-panel mode no URI row is added.
        if (mode.isDPSection()) {
            this.addUriRow();
        }

    }

    @Override
    public Collection<AbstractDOMNode> getUsages(DOMUIContext context, AbstractDOMNode node) {
        return node instanceof AbstractURIPathSegmentResourceElement ? ((AbstractURIPathSegmentResourceElement)node).getUsages() : Collections.emptyList();
    }

    private void addUriRow() {
        PanelLabel uriLabel = new PanelLabel(this.getDPSectionModel(), "propertyURIPath");
        // A 16-pixel toolbar button with only an icon and a tooltip, no text.
        LNButton button = LNButton.createToolbarButton(Text.NIL, Symbol.COPY_16, UIText.DE("In die Zwischenablage kopieren"));
        // Reads the label's data when clicked, so the copy always reflects the URI currently
        // shown, turned into a display string first.
        button.addActionListener((e) -> {
            (new StringClipboardContent(DisplayDataFormatContextManager.toDisplayString(uriLabel.getTextAsData()))).toClipboard();
        });
        // The label and the button share the value cell, which fills both directions.
        this.addGeneralPanelRow(LNLabel.createCaption(UIText.DE("URI:")), FormAlignment.WEST, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{uriLabel, button}), FormAlignment.BOTH_FILL);
    }
}
