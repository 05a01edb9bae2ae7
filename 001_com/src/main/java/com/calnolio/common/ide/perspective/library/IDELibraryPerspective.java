/*
 * Hosts an IDELibraryPanel as an IDE perspective that opens by default in a dialog, titled
 * "Bibliothek" and shown with Ctrl+L. initIDEPerspective stores the context and builds the panel
 * bound to the IDE's current node; the close action and getUIContext both read that stored
 * context. The focus-new-nodes flag is owned here, shared with the panel's check box, and saved to
 * and restored from view configuration maps under the key "focusNewNodes".
 */
package com.calnolio.common.ide.perspective.library;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.Perspective;
import com.calnolio.lisa.widgets.perspective.PerspectivePane;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class IDELibraryPerspective extends FormPanel implements IDEPerspective {

    private IDEContext ideContext;
    /**
     * Defaults to true, matching the default that loadViewConfigurationProperties uses when no
     * value is stored.
     */
    private W_ObservableBoolean focusNewNodes = W_ObservableBoolean.of(true);

    public IDELibraryPerspective() {
        super(Text.NIL, true);
    }

    @Override
    public void initIDEPerspective(IDEContext ideContext) {
        this.ideContext = ideContext;

        final var panel = new IDELibraryPanel.Builder()
                .ideContext(ideContext)
                .focusNewNodeProperty(focusNewNodes)
                .build();
        // The perspective always follows the IDE's current node, unlike the dialog, where binding
        // is optional.
        panel.bindToCurrentNode();

        setBackground(Color.white);
        final FormLayout formLayout = getFormLayout();
        formLayout.add(0, 0, panel, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(0);
    }

    @Override
    public void refresh() {

    }

    @Override
    public LNPanel getComponent() {
        return this;
    }

    @Override
    @NotNull
    public Data getPerspectiveTitle() {
        return UIText.DE("Bibliothek");
    }

    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.create(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
    }

    @Override
    public String getShowActionID() {
        return "SHOW_LIBRARY";
    }

    @Override
    public PerspectivePaneModel.Location getDefaultLocation() {
        return PerspectivePaneModel.Location.DIALOG;
    }

    public Action createCloseAction(PerspectivePane pane) {
        return new Perspective.HidePerspectiveAction(pane, this) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The perspective is hidden only if the IDE panel agrees to close the library;
                // otherwise it stays open.
                if (ideContext.getIDEPanel().closeLibraryPerspective()) {
                    super.actionPerformed(e);
                }
            }
        };
    }

    @Override
    public IDEContext getUIContext() {
        return ideContext;
    }

    public void storeViewConfigurationProperties(Map<String, Object> propertyMap) {
        propertyMap.put("focusNewNodes", focusNewNodes.isTrue());
    }

    public void loadViewConfigurationProperties(Map<String, Object> propertyMap) {
        final Boolean focusValue = (Boolean) propertyMap.get("focusNewNodes");
        // A missing entry gives true and a stored false gives false; the stored value must be a
        // Boolean for the cast. Setting the property also updates the panel's check box through
        // its listener.
        focusNewNodes.set(focusValue == null || focusValue);
    }
}
