package com.calnolio.common.ide.sections.rows;

import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.ui_node.Activatable;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the rows added to an {@link IDERowPanel}, so that their components can be activated and deactivated together
 * and rows registered under a key can be shown or hidden together.
 */
public class RowComponentContainer implements Activatable {

    private final List<Row> rows = new ArrayList<>();
    /**
     * Insertion order is kept. A key is never removed, and a row belongs to at most one key list.
     */
    private final Map<Object, List<Row>> rowsByKey = new LinkedHashMap<>();

    /**
     * Registers a row made of a label and a main component.
     *
     * @param rowKey the key to show or hide the row by, null if it is never switched
     * @param visibilityCallback gives the visibility the row takes when one is requested, null to take the requested one
     */
    public void addRow(@Nullable Object rowKey, @Nullable IDERowPanel.RowVisibilityCallback visibilityCallback,
                       @Nullable LNLabel label, RowMainComponent component) {
        add(rowKey, new Row(visibilityCallback, label, null, component));
    }

    /**
     * Registers a row made of two main components, the first one standing in the label column.
     */
    public void addRow(@Nullable Object rowKey, @Nullable IDERowPanel.RowVisibilityCallback visibilityCallback,
                       RowMainComponent preLabelComponent, RowMainComponent postLabelComponent) {
        add(rowKey, new Row(visibilityCallback, null, preLabelComponent, postLabelComponent));
    }

    private void add(@Nullable Object rowKey, Row row) {
        rows.add(row);
        if (rowKey != null) {
            // All rows added under an equal key are collected in one list and switched together.
            // Rows added with a null key can never be switched by key.
            rowsByKey.computeIfAbsent(rowKey, key -> new ArrayList<>()).add(row);
        }
    }

    /**
     * Shows or hides all rows registered under the given key; a row's visibility callback may keep it hidden.
     */
    public void setRowsVisible(Object rowKey, boolean visible) {
        // A key that was never registered does nothing.
        for (Row row : rowsByKey.getOrDefault(rowKey, List.of())) {
            row.setVisible(visible);
        }
    }

    @Override
    public void activate() {
        rows.forEach(Row::activate);
    }

    @Override
    public void deactivate() {
        rows.forEach(Row::deactivate);
    }

    private static final class Row {

        @Nullable
        private final IDERowPanel.RowVisibilityCallback visibilityCallback;
        @Nullable
        private final LNLabel label;
        @Nullable
        private final RowMainComponent preLabelComponent;
        private final RowMainComponent component;

        Row(@Nullable IDERowPanel.RowVisibilityCallback visibilityCallback, @Nullable LNLabel label,
            @Nullable RowMainComponent preLabelComponent, RowMainComponent component) {
            this.visibilityCallback = visibilityCallback;
            this.label = label;
            this.preLabelComponent = preLabelComponent;
            this.component = component;
        }

        void setVisible(boolean requested) {
            // The callback turns the requested visibility into the one applied. For example, it
            // may return false when true is requested.
            boolean visible = visibilityCallback == null ? requested : visibilityCallback.shouldSetVisible(requested);
            if (label != null) {
                label.setVisible(visible);
            }
            if (preLabelComponent != null) {
                setVisible(preLabelComponent.getComponent(), visible);
            }
            // The main component's Swing component may be null, and the helper skips it.
            setVisible(component.getComponent(), visible);
        }

        private static void setVisible(@Nullable Component component, boolean visible) {
            if (component != null) {
                component.setVisible(visible);
            }
        }

        /**
         * Only main components are activated; labels have none of this. The pre-label component is
         * always handled before the main one, on deactivation too.
         */
        void activate() {
            if (preLabelComponent != null) {
                preLabelComponent.activate();
            }
            component.activate();
        }

        void deactivate() {
            if (preLabelComponent != null) {
                preLabelComponent.deactivate();
            }
            component.deactivate();
        }
    }
}
