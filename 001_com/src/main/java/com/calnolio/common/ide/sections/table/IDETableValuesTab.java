/*
 * Builds the values tab for a table node as a row panel. TableRowKey entries add their rows
 * through the addRow overrides here, which record each RowMainComponent so activate and deactivate
 * can forward to all of them. The VALUES row goes directly on the tab, while the two option rows
 * go on an inner form panel that is added as one full-width row.
 */
package com.calnolio.common.ide.sections.table;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.tablerows.TableRowKey;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowInnerFormPanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * The values definition tab for tables.
 *
 */
public class IDETableValuesTab extends AbstractIDEDetailPanelTab implements IDERowPanel {
    /** Tab meta info */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETableValuesTab::new;

    /**
     * Holds every component passed to either addRow, in insertion order, including the
     * DefaultMainComponent wrapping the inner panel.
     */
    private final List<RowMainComponent> rowComponents = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param context The {@link IDEContext}.
     * @param model The {@link IDEDPSectionModel}.
     */
    public IDETableValuesTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, (Data) UIText.DE("Werte"), false);

        // Passing this makes the row key call back into one of the addRow overrides below.
        TableRowKey.VALUES.create(this, context, model);

        IDERowInnerFormPanel pane = new IDERowInnerFormPanel();

        // These rows are created on the inner panel, not on this tab, so this tab records only the
        // component that wraps the panel.
        TableRowKey.EXECUTE_TASK_ON_CHANGE.create(pane, context, model);
        TableRowKey.REMOVE_VALUE_ON_SAVE.create(pane, context, model);

        addRow(null, new DefaultMainComponent(pane), FormAlignment.BOTH_FILL);

        // Row indexes follow the order rows were added; the second row is given the larger crunch
        // weight.
        setRowToCrunchIfNecessary(0, 1);
        setRowToCrunchIfNecessary(1, 20);
    }

    @Override
    public void activate() {
        rowComponents.forEach(RowMainComponent::activate);
    }
    @Override
    public void deactivate() {
        rowComponents.forEach(RowMainComponent::deactivate);
    }

    @Override
    public void addRow(LNLabel label, RowMainComponent comp, FormAlignment alignment) {
        rowComponents.add(comp);
        // Without a label the component spans the full row width.
        if (label == null) {
            addSpannedRow(comp.getComponent(), alignment);
        } else {
            addRowWithLabel(label, comp.getComponent(), alignment);
        }
    }

    @Override
    public void addRow(Object rowKey, LNLabel label, RowMainComponent comp, FormAlignment alignment) {
        rowComponents.add(comp);
        addRowWithLabel(label, comp.getComponent(), alignment);
    }
}
