/*
 * Stacks the given components top to bottom in one InnerFormPanel with a vertical flow layout,
 * built once in the constructor and returned by getComponent. Activation keeps the interface's
 * no-op default.
 */
package com.calnolio.common.ide.sections.rows.components;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.awt.Component;

public class VerticalRowComponent implements RowMainComponent {

    private final Component component;

    public VerticalRowComponent(Component... components) {
        component = createPanel(components);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    private Component createPanel(Component... components) {
        InnerFormPanel panel = new InnerFormPanel();
        VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(panel);
        // Each component becomes its own row in array order, and an empty array yields an empty
        // panel.
        for (Component c : components) {
            layout.addRow(c);
        }
        return panel;
    }
}
