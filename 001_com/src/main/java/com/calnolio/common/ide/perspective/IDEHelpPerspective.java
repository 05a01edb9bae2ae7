/*
 * Shows help for whichever node is current in the IDE panel, as one detail section that fills the
 * whole panel. initIDEPerspective subscribes to the current-node property and also renders the
 * node that is current at that moment. Each change goes through showHelpFor, which builds a new
 * section from the node's help topic and then calls rebuildLayout to replace the panel's content.
 * A null node leaves the previous help on screen, while a node without a help ID empties the
 * panel.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection;
import com.calnolio.lisa.applicationframe.section.detailpanel.DetailPanel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.help.HelpTopic;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Perspective that shows context-sensitive help for the currently selected node.
 */
public class IDEHelpPerspective extends FormPanel implements IDEPerspective {

    private DefaultExplorerDetailSection helpSection;
    private IDEContext context;

    /** Creates a new help perspective. */
    public IDEHelpPerspective() {
        super(Text.NIL, false);
    }
    
    public void initIDEPerspective(IDEContext context) {
        // The listener and the call below use the context passed in here rather than the field, so
        // neither depends on the field, which is only assigned afterwards.
        context.getIDEPanel().propCurrentNode().addChangeListener((observable, oldValue, newValue) -> showHelpFor((IDENode) newValue, context));
        showHelpFor((IDENode) context.getIDEPanel().propCurrentNode().get(), context);
        this.context = context;
    }

    public void refresh() {
        // no need to implement
    }

    @Nullable
    public String getShowActionID() {
        return "SHOW_HELP";
    }

    public LNPanel getComponent() {
        return this;
    }

    @NotNull
    public Data getPerspectiveTitle() {
        return UIText.DE("Hilfe");
    }

    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.OPEN_HELP_PERSPECTIVE);
    }

    public PerspectivePaneModel.Location getDefaultLocation() {
        return PerspectivePaneModel.Location.TOP_RIGHT;
    }
    
    public IDEContext getUIContext() {
        return context;
    }

    /** Shows the help for the specified node. */
    private void showHelpFor(IDENode node, IDEContext context) {
        if (node != null) {
            // Cleared first so that a node without a help ID leaves an empty panel instead of the
            // previous node's help.
            helpSection = null;
            HelpID helpID = node.getHelpID();
            if (helpID != null) {
                HelpTopic topic = HelpManager.getInstance().readHelpTopic(helpID);
                helpSection = HelpManager.createHelpSection(context.getXWindow(), context, topic);
                helpSection.selected();
            }
            rebuildLayout();
        }
    }

    /** Rebuilds the UI layout. */
    private void rebuildLayout() {
        // Both the Swing children and the form layout's component entries are cleared before the
        // single cell at 0,0 is filled again.
        removeAll();
        getFormLayout().removeAllComponents();

        if (helpSection != null) {
            DetailPanel panel = helpSection.getDetailPanel();
            FormLayout layout = FormLayout.create(this, FormGap.DEFAULT_GAP, true);
            layout.add(0, 0, panel, BOTH_FILL);
            layout.addColumnToFillIfSpaceAvailable(panel);
            layout.addRowToFillIfSpaceAvailable(panel);
        }

        // Runs even when there is no section, so an emptied panel is also revalidated and
        // repainted.
        LNSwingUtilities.validateAndRepaint(this);
    }
}
