/*
 * Shows a table's columns in a read-only list editor: adding, removing and reordering are turned
 * off. Each column link carries an element id; clicking it parses the id and navigates the UI
 * context to that element. The editor sits in the overlaying form layout, and the scroll pane that
 * wraps it is set to fill the tab's spare width and height.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.taxonomy.elements.table.TableListEditorModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * DetailPanel tab listing the columns of a table; column links navigate to the referenced element.
 */
public class ColumnsTab extends DOMDPSectionTab {
    private static final long serialVersionUID = -3290441775008364471L;

    public ColumnsTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
        FormLayout overlayingFormLayout = getOverlayingFormLayout();

        TableListEditorModel tableListEditorModel = new TableListEditorModel(uiContext,
                sectionModel);
        ListEditor valueListEditor = new ListEditor(tableListEditorModel);
        valueListEditor.setAddAndRemoveAvailable(false);
        valueListEditor.setMoveAvailable(false);
        valueListEditor.setHyperlinkHandler(uuid -> {
            // The link text must be a UUID string; the element id is parsed from it before
            // navigating.
            UUID elementId = UUID.fromString(uuid);
            uiContext.navigateTo(new DOMNavigationPoint(elementId, uiContext, false));
        });
        // The editor fills the overlaying layout; the scroll pane added below wraps that layout.
        overlayingFormLayout.add(0, 0, valueListEditor, FormAlignment.BOTH_FILL);

        LNScrollPane scrollPane = getScrollPane();
        add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
        // Without these fill rules the scroll pane would keep its preferred size instead of
        // growing with the tab.
        getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
        getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
    }

    /**
     * Nothing to release; the editor needs no teardown here.
     */
    @Override
    protected void kill() {

    }

    @Override
    public Data getTabName() {
        return (Data) UIName.DE("Spalten");
    }

    @Override
    public @NotNull Symbol getSymbol() {
        // No symbol and no tooltip are shown for this tab.
        return Symbol.NIL;
    }

    @Override
    protected Data getTooltip() {
        return (Data) Text.NIL;
    }

}
