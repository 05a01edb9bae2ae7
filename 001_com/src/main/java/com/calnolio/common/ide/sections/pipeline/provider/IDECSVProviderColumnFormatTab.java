/*
 * Builds a detail-panel tab for editing a CSV column format. The constructor hands this tab, as
 * the row panel, to the row builders of six column-format row keys, and rows added to it arrive
 * through the addRow overloads. Those overloads record each row's components as activatables and
 * lay them out. activate and deactivate then forward to every recorded component. Usability
 * decisions are delegated to whatever callbacks were registered through registerUsabilityCallback.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.Nullable;

/**
 * Implements a DP tab which contains and allows configuring
 * a CSV column format.
 */
public class IDECSVProviderColumnFormatTab extends AbstractIDEDetailPanelTab implements IDERowPanel {
    /**
     * Grows as rows are added, in row order. activate and deactivate walk it, so a component takes
     * part in activation only once its row has been added.
     */
    private final Collection<Activatable> activatables = new ArrayList<>();
    private final UsableCallbackCollection usableCallbacks = new UsableCallbackCollection();

    public IDECSVProviderColumnFormatTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, UIText.DE("Spaltenformat"), true);
        // This list fixes which six rows appear and their order from top to bottom. Adding or
        // removing a key here changes the tab's rows.
        for (CSVColumnFormatRowKey rowKey : Arrays.asList(CSVColumnFormatRowKey.FIELD_DELIMITER, CSVColumnFormatRowKey.DECIMAL_MARK,
                CSVColumnFormatRowKey.THOUSANDS_SEPARATOR, CSVColumnFormatRowKey.DATE_FORMAT_INPUT,
                CSVColumnFormatRowKey.COLUMN_VALUE_DELIMITER, CSVColumnFormatRowKey.ESCAPE_CHARACTER)) {
            // Each builder receives this tab as its row panel, together with the context and
            // section model the rows bind to.
            rowKey.getBuilder().create(this, ideContext, dpSectionModel);
        }
    }
    
    /**
     * Lets the tab be registered by constructor reference: the meta info creates a new tab from a
     * context and a section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDECSVProviderColumnFormatTab::new;

    @Override
    public void activate() {
        activatables.forEach(Activatable::activate);
    }

    @Override
    public void deactivate() {
        activatables.forEach(Activatable::deactivate);
    }

    @Override
    public void addRow(LNLabel lnLabel, RowMainComponent rowMainComponent, FormAlignment formAlignment) {
        // The overload without a row key is rejected, so any row builder used on this tab must
        // call one of the keyed overloads.
        throw new UnsupportedOperationException("snh - not implemented yet: addRow");
    }

    @Override
    public void addRow(Object rowKey, LNLabel lnLabel, RowMainComponent mainComponent, FormAlignment formAlignment) {
        // The row key is not used. Only the main component is tracked for activation; the label is
        // laid out but never activated.
        activatables.add(mainComponent);
        addRowWithLabel(lnLabel, mainComponent.getComponent(), formAlignment);
    }

    @Override
    public void addRow(@Nullable Object rowKey, @Nullable IDERowPanel.RowVisibilityCallback visibilityCallback, RowMainComponent firstComponent, RowMainComponent mainComponent, FormAlignment formAlignment) {
        // Both components are activated and deactivated with the tab. The row key and visibility
        // callback are accepted but not used here.
        activatables.add(mainComponent);
        activatables.add(firstComponent);
        addRowWithLabelComponent(firstComponent.getComponent(), mainComponent.getComponent(), formAlignment);
    }

    @Override
    public void registerUsabilityCallback(Usable.Callback usabilityCallback) {
        // Callbacks accumulate; each registered one is consulted by shouldSetUsable below.
        usableCallbacks.addCallback(usabilityCallback);
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean isUsable) {
        // Returns the combined decision of the registered callbacks for this usable and requested
        // state.
        return usableCallbacks.shouldSetUsable(usable, isUsable);
    }
}
