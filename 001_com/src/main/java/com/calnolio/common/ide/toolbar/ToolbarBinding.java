/*
 * Keeps a Swing component's children in step with a ToolBar. A listener registered on the toolbar
 * clears the component and re-adds every group's components through one ToolBarLayout. The
 * listener also runs once at bind time, so the component starts out filled.
 */
package com.calnolio.common.ide.toolbar;

import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.ToolBarLayout;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JSeparator;

import org.jetbrains.annotations.NotNull;

public class ToolbarBinding {

    /**
     * Binds a component to a toolbar.
     * @param component the component to be bound to the toolbar
     * @param toolBar the toolbar to be bound to the component
     */
    public static void bind(@NotNull JComponent component, @NotNull final ToolBar toolBar) {
        final ToolBarLayout toolBarLayout = new ToolBarLayout(component);
        ToolBar.Listener listener = () -> {
            component.removeAll();
            final ToolBarGroup[] groups = toolBar.getToolBarGroups();
            for (int g = 0; g < groups.length; g++) {
                final ToolBarGroup group = groups[g];
                final Component[] pComps = group.getComponents();
                for (int c = 0; c < pComps.length; c++) {
                    Component comp = pComps[c];
                    // Link, check box and radio-button widgets get the toolbar button gap as an
                    // empty border.
                    if (comp instanceof LNHyperlink || comp instanceof LNCheckBox || comp instanceof LNRadioButton) {
                        ((JComponent)comp).setBorder(FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS.createEmptyBorder(false, true, false, true));
                    }
                    // Separators and fillers are dropped when they open a group or close the last
                    // group; for example, with groups [sep, A, sep] and [B, sep], the first and
                    // last separators are skipped and the middle one is kept.
                    if ((comp instanceof JSeparator || comp instanceof Box.Filler) && (c == 0 || (g == groups.length - 1 && c == pComps.length - 1))) {
                        continue;
                    }
                    toolBarLayout.addToolBarComponent(comp);
                }
            }
        };
        toolBar.addToolBarListener(listener);
        listener.toolBarChanged();
    }
}
