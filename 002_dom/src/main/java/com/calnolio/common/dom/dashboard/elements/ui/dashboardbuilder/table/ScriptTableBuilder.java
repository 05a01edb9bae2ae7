/*
 * Builds the dashboard component for a script table element. After validating the node and its
 * value source configuration, it lets the builder supplied by that configuration create the
 * component. It then registers the component with the context's selection handler when the
 * component can act as a base table, and attaches tooltip listeners. An invalid configuration
 * produces a caption label instead. It also lists every value source configuration the table uses:
 * its own plus one per column.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table;

import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardScriptTableSelectionHandler;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDashboardScriptTableSelectionHandler;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.datawrapper.data.MutableInputListBasedTable;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public class ScriptTableBuilder extends AbstractValueElementDashboardBuilder<ScriptTableElement> {
    public ScriptTableBuilder(ScriptTableElement node) {
        super(node);
    }

    @Override
    protected ValueElementComponent createValueElementComponent(DashboardUIContext context) {
        // validateNode appends messages to this list; any entry sends the element to the
        // invalid-configuration branch.
        List<Data> errorMessage = new ArrayList<Data>();
        getNode().validateNode(errorMessage);
        if (errorMessage.isEmpty() && getNode().getValueSourceConfiguration().isValid()) {
            // The value manager may be absent from the context; the value tooltip listener then
            // does nothing.
            @Nullable InstanceDocumentValueManager valueManager = (InstanceDocumentValueManager) context.getProperty("keyValueManager");

            // Component creation is delegated to the builder that the node's value source
            // configuration returns for this node.
            ValueElementComponent component = getNode().getValueSourceConfiguration().getScriptTableBuilder(getNode()).createScriptTableComponent(context);
            JComponent jComponent = component.getJComponent();
            // Components that already are BaseTables register directly and ListEditors are wrapped
            // in an adapter; any other component is not registered for selection handling.
            if (jComponent instanceof DashboardScriptTableSelectionHandler.BaseTable) {
                DashboardScriptTableSelectionHandler handler = context.getScriptTableSelectionhandler();
                handler.registerBaseTable(new DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper(getNode()),
                        (DashboardScriptTableSelectionHandler.BaseTable) jComponent);
            } else if (jComponent instanceof ListEditor) {
                DashboardScriptTableSelectionHandler handler = context.getScriptTableSelectionhandler();
                handler.registerBaseTable(new DefaultDashboardScriptTableSelectionHandler.PivotTableReferenceHelper(getNode()),
                        new ListEditorBaseTable((ListEditor) jComponent));
            }
            // Both tooltip listeners are handed over together with the data provider and the
            // possibly null value manager.
            initToolTipListener(createToolTipListener(jComponent), context.getDataProvider(), createValueToolTipListener(valueManager, jComponent), valueManager);
            return component;
        } else {
            // The caption is returned as a non-FI component in place of the table.
            return ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(UIText.DE("Die Konfiguration ist ung\u00fcltig!")));
        }
    }

    @Override
    protected List<ValueSourceConfiguration> getValueSourceConfigurations() {
        // The table's own configuration comes first, then one per column in column order; e.g. a
        // table with two columns yields three configurations.
        List<ValueSourceConfiguration> valueSourceConfigurations = new ArrayList<ValueSourceConfiguration>();
        valueSourceConfigurations.add(getNode().getValueSourceConfiguration());
        for (ColumnConfiguration columnConfiguration : getNode().getColumnMetaData().toColumnList()) {
            valueSourceConfigurations.add(columnConfiguration.getValueSourceConfiguration());
        }
        return valueSourceConfigurations;
    }

    private DataProvider.DataProviderListener createToolTipListener(final JComponent component) {
        return new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object source, Object value) {
                // A null value clears the tooltip; any other value shows its toString.
                component.setToolTipText(value == null ? null : value.toString());
            }
        };
    }

    private InstanceDocumentValueEntryListener createValueToolTipListener(@Nullable final InstanceDocumentValueManager valueManager, final JComponent component) {
        return new InstanceDocumentValueEntryListener() {

            @Override
            public void valueChanged(String s, UUID uuid) {
                // Only VALUE_CHANGED events update the tooltip; s must not be null because equals
                // is called on it.
                if (s.equals(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED)) {
                    if (valueManager != null) {
                        // Assumes the tooltip reference is a ConceptElement and its display value
                        // a String; otherwise ClassCastException is thrown.
                        ConceptElement conceptElement = (ConceptElement) getNode().getLayoutConfiguration().getTooltipReference();
                        Object toolTipData = valueManager.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(conceptElement));
                        component.setToolTipText((String) toolTipData);
                    }
                }
            }
        };
    }

    /**
     * Adapts a ListEditor to the BaseTable contract. Selection and selection listeners go straight
     * to the editor, both visible counts report 0, and row and column indices map to themselves in
     * the source table.
     */
    private static class ListEditorBaseTable implements DashboardScriptTableSelectionHandler.BaseTable {
        private final ListEditor listEditor;

        private ListEditorBaseTable(ListEditor listEditor) {
            this.listEditor = listEditor;
        }

        @Override
        public final int getVisibleRowCount() {
            return 0;
        }

        @Override
        public final int getVisibleColumnCount() {
            return 0;
        }

        @Override
        public LNTableSelection getSelection() {
            return listEditor.getSelection();
        }

        @Override
        public void addSelectionListener(LNTableSelectionListener listener) {
            listEditor.addSelectionListener(listener);
        }

        @Override
        public int getRowIndexInSourceTable(MutableInputListBasedTable computedTable, int rowIndex) {
            return rowIndex;
        }

        @Override
        public int getColumnIndexInSourceTable(MutableInputListBasedTable computedTable, int columnIndex) {
            return columnIndex;
        }
    }
}
