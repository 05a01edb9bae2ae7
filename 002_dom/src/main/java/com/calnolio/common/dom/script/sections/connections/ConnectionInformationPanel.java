package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import ln.base_data.i18n.UIText;

/**
 * <h1>Connection information panel</h1>
 *
 * <p>A class that shows a generic connection information panel. The user can select a connection from a tree selection
 * field or navigate to the DOM node that provides the connection information.</p>
 */
public class ConnectionInformationPanel extends InnerFormPanel {

    private final TreeSelectionField selectionField;
    private final LNHyperlink goToFieldLink = new LNHyperlink(UIText.DE("Gehe zu Feld"));
    private final DOMDPSectionModel model;
    private final String key;

    /**
     * Creates a new {@link ConnectionInformationPanel}.
     * 
     * @param ctx                The {@link DOMUIContext}
     * @param model              The model of the script DOM
     * @param selectionValidator The valid selection that can be made
     * @param key                The model key for the connection value (a {@link FieldValueElement} or a
     *                           {@link FileElement} object)
     */
    ConnectionInformationPanel(final DOMUIContext ctx, final DOMDPSectionModel model,
            final DOMTreeSelectionField.Validator selectionValidator, final String key) {
        this(ctx, model, selectionValidator, key, true);
    }

    /**
     * Creates a new {@link ConnectionInformationPanel}.
     * 
     * @param ctx                The {@link DOMUIContext}
     * @param model              The model of the script DOM
     * @param selectionValidator The valid selection that can be made
     * @param key                The model key for the connection value (a {@link FieldValueElement} or a
     *                           {@link FileElement} object)
     * @param showCaption        True, if a caption should be shown
     */
    ConnectionInformationPanel(final DOMUIContext ctx, final DOMDPSectionModel model,
            final DOMTreeSelectionField.Validator selectionValidator, final String key, final boolean showCaption) {
        this.model = model;
        this.key = key;
        // The current root must be an AbstractUIRootNode, since its variable folders form the tree
        // the user picks from.
        final AbstractUIRootNode root = (AbstractUIRootNode) ctx.getCurrentDOMSection().getCurrentDOMRoot();

        selectionField = new DOMTreeSelectionField(model, key, selectionValidator, root.getVariableRootFolderElements());

        // The link casts the model value to AbstractDOMNode when clicked. It is shown only while
        // that value is non-null, so a click never sees null.
        goToFieldLink.addActionListener(e -> ctx
                .navigateTo(new DOMNavigationPoint(((AbstractDOMNode) model.get(key)).getElementID(), ctx, false)));

        /* Update navigation link on change */
        model.getPropertyChangeFacade().addPropertyChangeListener(key, e -> updateLinkVisibility());

        // Columns appear in the order they are added, with the optional caption first, then the
        // field, then the link.
        final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout
                .createEmbeddedDefault(this);
        if (showCaption) {
            layout.addColumn(LNLabel.createCaption(UIText.DE("Verbindungsinformation:")));
        }
        layout.addColumn(selectionField);
        layout.addColumn(goToFieldLink);

        // Sets the link state for the initial value, because the listener fires only on later
        // changes.
        updateLinkVisibility();
    }

    /**
     * Deactivates the {@link TreeSelectionField} when the connection panel is not used anymore.
     */
    public void deactivate() {
        // Must be called when the owning tab is discarded. Each tab's kill method does this.
        selectionField.deactivate();
    }

    private void updateLinkVisibility() {
        final boolean selected = model.get(key) != null;
        goToFieldLink.setVisible(selected);
    }

}
