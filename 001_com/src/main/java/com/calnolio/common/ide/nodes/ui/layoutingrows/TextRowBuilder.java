/*
 * Builds the "Text:" row around an IDEIndividualTextPanel bound to three model keys: text type,
 * individual text and reference. The panel gets a text-type handler that offers only the types
 * passed to the constructor. A small row component shows that panel and forwards activate and
 * deactivate to it.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.IDEIndividualTextPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.TextType;

public final class TextRowBuilder implements RowBuilder {
    private final String textKey;
    private final String individualKey;
    private final String referenceKey;
    private final TextType.TextTypeHandler handler;

    public TextRowBuilder(String textKey, String individualKey, String referenceKey, List<TextType> availableTextTypes) {
        this.textKey = textKey;
        this.individualKey = individualKey;
        this.referenceKey = referenceKey;
        // Anonymous subclass overriding only getAvailableTextTypes; all other handler behaviour
        // comes from LayoutTextTypeDefaultHandler.
        this.handler = new TextType.LayoutTextTypeDefaultHandler() {
            @Override
            public List<TextType> getAvailableTextTypes() {
                // A new list on each call lets the panel alter the result without touching the
                // captured list, and the caller's list is read each time, so later changes to it
                // show up.
                return new ArrayList<>(availableTextTypes);
            }
        };
    }

    @Override
    public void create(IDERowPanel contentPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel captionLabel = LNLabel.createCaption(UIText.DE("Text:"));
        IDEIndividualTextPanel textPanel = new IDEIndividualTextPanel(context, model, textKey, individualKey, referenceKey, handler);
        contentPanel.addRow(captionLabel, new TextPanelComponent(textPanel), FormAlignment.WEST);
    }

    /**
     * Row component that both displays and activates the text panel itself, with no surrounding
     * form panel.
     */
    private static class TextPanelComponent implements RowMainComponent {
        private final IDEIndividualTextPanel panel;

        private TextPanelComponent(IDEIndividualTextPanel panel) {
            this.panel = panel;
        }

        @Override
        public Component getComponent() {
            return panel;
        }

        @Override
        public void deactivate() {
            panel.deactivate();
        }

        @Override
        public void activate() {
            panel.activate();
        }
    }
}
