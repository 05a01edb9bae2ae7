/*
 * Layout configuration for diagram nodes, adding a stackRows flag to the inherited layout
 * settings. New configurations start with the BAR look, ELEMENT_NAME text, TOP vertical and FILL
 * horizontal alignment. Restored ones resolve their look through DiagramLookAndFeelType. The flag
 * is saved under its own key after the inherited keys and is edited through the operation
 * registered at class load. Row, category and value settings are not stored here but are read from
 * the owning diagram node.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.elements.IDEDiagramNode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_util.Util;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.DiagramConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

public class DiagramNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<DiagramConfiguration.DiagramLookAndFeelType, IDEDiagramNode>
        implements DiagramConfiguration {
    public static final String PROPERTY_STACK_ROWS = "stackRows";

    static {
        IDENodeEditController.registerPropertyChangeOperation(new StackRowsOperation());
    }

    /**
     * New configurations start with NIL, a third state besides TRUE and FALSE.
     */
    private Bool stackRows = Bool.NIL;

    public DiagramNodeLayoutConfiguration(@NotNull IDEDiagramNode owner) {
        super(owner, DiagramConfiguration.DiagramLookAndFeelType.BAR, TextType.ELEMENT_NAME,
                VerticalAlignment.TOP, HorizontalAlignment.FILL);
    }

    public DiagramNodeLayoutConfiguration(@NotNull IDEDiagramNode owner, ImportHandler handler, Map<String, Data> properties) {
        // The parent reads all shared keys, including the look-and-feel, which it resolves against
        // DiagramLookAndFeelType.
        super(owner, handler, properties, DiagramLookAndFeelType.class);
        // Files saved without this key restore it as NIL.
        this.stackRows = (Bool) properties.getOrDefault(PROPERTY_STACK_ROWS, Bool.NIL);
    }

    public Bool isStackRows() {
        return stackRows;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String,Data> s) {
        super.fillPropertyMap(s);
        // Written after the inherited keys, under the key the restore constructor reads.
        s.put(PROPERTY_STACK_ROWS, stackRows);
    }

    public AxisConfiguration getRowConfiguration() {
        // Delegates to the owning node, so these axis settings are neither copied nor written by
        // fillPropertyMap.
        return getOwner().getRowConfiguration();
    }

    public AxisConfiguration getCategoryConfiguration() {
        return getOwner().getCategoryConfiguration();
    }

    public ValueConfiguration getValueConfiguration() {
        return getOwner().getValueConfiguration();
    }

    /**
     * The stored flag is replaced unconditionally, and Util.equals decides whether to report a
     * change, since either value may be NIL.
     */
    private static class StackRowsOperation extends AbstractPropertyChangeOperation<IDEDiagramNode, Bool> {
        @Override
        public String getPropertyName() {
            return PROPERTY_STACK_ROWS;
        }

        @Override
        public Bool getValue(IDEContext context, IDEDiagramNode node) {
            return node.getLayoutConfiguration().isStackRows();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEDiagramNode node, Bool oldValue, Bool newValue) {
            node.getLayoutConfiguration().stackRows = newValue;
            return !Util.equals(oldValue, newValue);
        }
    }
}
