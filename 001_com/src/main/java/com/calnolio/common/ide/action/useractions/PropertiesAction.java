/*
 * Opens the properties dialog for the selected explorer node. The action is enabled only while
 * exactly one node is selected, and on execution it shows the dialog for the first node passed in.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertiesAction extends AbstractExplorerIDEActionListener {

    public static final String ACTION_KEY = "ACTION_PROPERTIES";

    public PropertiesAction(IDEContext context) {
        super(context, ACTION_KEY, Symbol.PROPERTIES_16);
    }

    @NotNull
    @SuppressWarnings("nls")
    @Override
    public UIText getShortDescription() {
        return UIText.DE("Eigenschaften");
    }

    @SuppressWarnings("nls")
    @Override
    public UIText getLongDescription() {
        return UIText.DE("Öffnet den Dialog 'Eigenschaften' des markierten Elements.");
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.PROPERTIES);
    }

    @Override
    protected void executeAction(List<? extends IDENode> nodes) {
        // Enablement allows exactly one selection, which makes index 0 valid; the cast requires an
        // AbstractIDENode.
        PropertiesDialogCreator.showDialog(getIDEContext(), (AbstractIDENode) nodes.get(0));
    }

    @Override
    public void update(ObservableValue<List<? extends IDENode>> value,
                       @Nullable List<? extends IDENode> oldValue,
                       @Nullable List<? extends IDENode> newValue) {
        // Components are refreshed before enablement on every selection event, whether or not the
        // selection changed.
        updateComponents();
        setEnabled(hasSingleSelection());
    }

    /**
     * Reads the panel's current selection rather than the new value passed to update.
     */
    private boolean hasSingleSelection() {
        return getIDEContext().getIDEPanel().propSelectedNodes().get().size() == 1;
    }

}
