/*
 * Builds the "Titel:" row: an IDEIndividualTextPanel bound to a type key, an individual-text key
 * and a reference key, placed in an inner form panel that gives it all spare space. The private
 * constructor leaves createLayoutTitleRowBuilder as the only way to obtain one. That factory fixes
 * the keys to "keyTitleType", "keyIndividualTitle" and "keyTitleTextReference" with the default
 * layout text-type handler.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.widgets.IDEIndividualTextPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.TextType;

public final class TitleRowBuilder implements RowBuilder {
    private final String typeKey;
    private final String individualKey;
    private final String referenceKey;
    private final TextType.TextTypeHandler handler;

    /**
     * Private so that the keys and handler always come from the factory method.
     */
    private TitleRowBuilder(String typeKey, String individualKey, String referenceKey, TextType.TextTypeHandler handler) {
        this.typeKey = typeKey;
        this.individualKey = individualKey;
        this.referenceKey = referenceKey;
        this.handler = handler;
    }

    public static TitleRowBuilder createLayoutTitleRowBuilder() {
        // The default handler offers its full set of text types, unlike TextRowBuilder, which
        // narrows them.
        TextType.LayoutTextTypeDefaultHandler handler = new TextType.LayoutTextTypeDefaultHandler();
        return new TitleRowBuilder("keyTitleType", "keyIndividualTitle", "keyTitleTextReference", handler);
    }

    @Override
    public void create(IDERowPanel contentPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel labelTitle = LNLabel.createCaption(UIText.DE("Titel:"));
        // typeKey holds the selected text type; the panel itself reads and writes all three keys
        // on the model.
        IDEIndividualTextPanel individualTextPanel = new IDEIndividualTextPanel(context, model, typeKey, individualKey, referenceKey, handler);
        InnerFormPanel innerFormPanel = new InnerFormPanel();
        FormLayout pane = FormLayout.createEmbeddedDefault(innerFormPanel);
        pane.add(0, 0, individualTextPanel, FormAlignment.BOTH_FILL);
        // BOTH_FILL together with filling column 0 and row 0 lets the text panel stretch in both
        // directions inside the row.
        pane.addColumnToFillIfSpaceAvailable(0);
        pane.addRowToFillIfSpaceAvailable(0);
        // The row shows the inner form panel while activation is passed to the text panel.
        contentPanel.addRow(labelTitle, new DefaultActivatableComponent(innerFormPanel, individualTextPanel), FormAlignment.WEST);
    }
}
