/*
 * Lays out an enum element's configuration tab: caption labels, a text field bound to the section
 * model for the Java class name, a hint caption, and a list editor of enum entries. All of these
 * sit in an inner form panel that is wrapped in a scroll pane, and the scroll pane is the tab's
 * only component. The form panel, scroll pane and layout are created as field initialisers, so
 * they exist before the constructor calls buildLayout.
 */
package com.calnolio.common.dom.repository.sections.enumelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class EnumElementConfigTab extends DOMDPSectionTab {

    private final DOMDPSectionModel model;

    private final DOMUIContext context;

    private final InnerFormPanel formPanel = new InnerFormPanel();

    /**
     * Both the scroll pane and the layout are built from formPanel, so its declaration must stay
     * above them.
     */
    private final LNScrollPane scrollPane = LNScrollPane.createForInnerFormPanel(formPanel);

    private final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);

    public EnumElementConfigTab(DOMDPSectionModel model, DOMUIContext context) {
        this.model = model;
        this.context = context;
        buildLayout();
    }

    @Override
    public Data getTabName() {
        return UIText.DE("Konfiguration");
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return getTabName();
    }

    @Override
    protected void kill() {
        // nothing to clean up
    }

    private void buildLayout() {
        // The entries editor reads from the same section model that the class name field writes
        // to.
        ListEditor enumEntryListEditor = new ListEditor(new EnumEntryListEditorModel(model, context));

        formLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("JavaClassName:")), FormAlignment.LABEL_WEST);
        // The text field is tied to the model entry under "javaClassNameKey".
        formLayout.add(1, 0, 3, 1, new PanelStringField(model, "javaClassNameKey"), FormAlignment.HORIZONTAL_FILL);
        formLayout.add(1, 1, 2, 1, LNLabel.createCaption((Data) UIText.DE("Relativ zum Root-Package")), FormAlignment.WEST);
        formLayout.addColumnToFillIfSpaceAvailable(1);
        // Removes the vertical gap before index 1, where the hint caption sits, so the hint stays
        // tight under the class name field.
        formLayout.setVerticalGapBefore(1, FormGap.NO_GAP);
        formLayout.add(0, 2, LNLabel.createCaption((Data) UIText.DE("Inhalt:")), FormAlignment.NORTHWEST);
        formLayout.add(1, 2, 2, 1, enumEntryListEditor);

        // Letting column 0 take free space allows the scroll pane to widen with the tab.
        add(0, 0, scrollPane, FormAlignment.HORIZONTAL_FILL);
        addColToFillIfSpaceAvailable(0);
    }
}
