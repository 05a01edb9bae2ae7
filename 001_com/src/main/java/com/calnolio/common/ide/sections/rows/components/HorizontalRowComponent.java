/*
 * Combines several components into one horizontal InnerFormPanel, built once in the constructor,
 * while activation keeps the interface's do-nothing default.
 */
package com.calnolio.common.ide.sections.rows.components;

import com.calnolio.lisa.widgets.InnerFormPanel;

import java.awt.Component;

public final class HorizontalRowComponent implements RowMainComponent {

    private final Component component;

    public HorizontalRowComponent(Component... components) {
        component = InnerFormPanel.createWithHorizontalEmbeddedDefault(components);
    }

    @Override
    public Component getComponent() {
        return component;
    }
}
