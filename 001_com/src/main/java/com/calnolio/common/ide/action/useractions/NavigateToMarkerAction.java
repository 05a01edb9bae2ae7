/*
 * Moves the IDE's current node to the node stored under a numbered marker. Each marker from 0 to 9
 * gets its own instance, with key "NAVIGATE_TO_MARKER_" plus the number and a keystroke supplied
 * by the caller, shown in the explorer scope under the quick-access subcategory. Running it asks
 * the IDE panel for that marker's navigation node and, if one is set, makes it the current node.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class NavigateToMarkerAction extends AbstractIDEActionListener {

    /**
     * For example, marker 3 gives "NAVIGATE_TO_MARKER_3", and the same key is used when looking
     * the action up.
     */
    public static String createActionKey(int marker) {
        return "NAVIGATE_TO_MARKER_" + marker;
    }

    private final LNKeyStroke keyStroke;
    private final int marker;

    public NavigateToMarkerAction(IDEContext context, int marker, LNKeyStroke keyStroke) {
        // The key is built before the range check below, so an out-of-range number still gets a
        // key.
        super(context, createActionKey(marker));
        // The range 0 to 9 is checked only when assertions are enabled.
        assert (marker >= 0 && marker <= 9);
        this.marker = marker;
        this.keyStroke = keyStroke;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return AcceleratorCategory.GENERAL;
    }

    @NotNull
    @Override
    public UIText getSubCategoryName() {
        return UIText.DE("Schnellzugriffe");
    }

    @NotNull
    @Override
    public AcceleratorScope getAcceleratorScope() {
        return AcceleratorScope.EXPLORER;
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return UIText.textDE("Gehe zu Schnellzugriff '%1'").param("%1", marker).build();
    }

    @Override
    public UIText getLongDescription() {
        return UIText.DE("Navigiert zu Elementen mit einem Schnellzugriff.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(keyStroke);
    }

    @Override
    protected void execute(ActionEvent event) {
        IDENode navigationNode = getIDEContext().getIDEPanel().getNavigationNode(marker);
        // A marker with no stored node leaves the current node as it is.
        if (navigationNode != null) {
            getIDEContext().getIDEPanel().propCurrentNode().set(navigationNode);
        }
    }
}
