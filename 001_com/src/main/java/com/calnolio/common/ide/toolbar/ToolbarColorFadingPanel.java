/*
 * Shows one toolbar group on a fading background with a one-pixel bottom line. The constructor
 * makes a private ToolBar holding a single group named by descr, binds an inner panel to it, and
 * fills this panel with that inner panel.
 */
package com.calnolio.common.ide.toolbar;

import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.ColorFadingPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;

/**
 * A color fading panel that hosts a single toolbar group.
 */
public class ToolbarColorFadingPanel extends ColorFadingPanel {

    /**
     * The only group of the private toolbar; every add method here forwards to it, and the bound
     * inner panel lays out its components.
     */
    private ToolBarGroup group;

    public ToolbarColorFadingPanel(String descr) {
        super(LookAndFeel.FADING_COLOR_TITLE_COMPONENTS);
        ToolBar buttons = new ToolBar();
        group = buttons.newGroup(descr);
        InnerFormPanel panel = new InnerFormPanel();
        // Gives the buttons three pixels of left inset.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        ToolbarBinding.bind(panel, buttons);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, LookAndFeel.MAIN_MENU_BORDER_COLOR));
        setOpaque(false);
        FormLayout form = FormLayout.createEmbeddedDefault(this);
        form.add(0, 0, panel, FormAlignment.BOTH_FILL);
    }

    public void addGroupComponent(Component comp) {
        group.add(comp);
    }

    public void addSeparator() {
        group.addSeparator();
    }

    public void addSeparator(Color color) {
        group.addSeparator(color);
    }
}
