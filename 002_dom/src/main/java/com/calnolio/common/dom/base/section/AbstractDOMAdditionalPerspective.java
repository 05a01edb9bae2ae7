package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

/**
 * Common implementation of a {@link DOMAdditionalDetailPerspective} that delegates the creation of the component to
 * subclasses and uses an {@link InnerFormPanel} as delegation for layouting the creation.
 * 
 * @param <T>
 *            the type of the component that the perspective will display
 */
public abstract class AbstractDOMAdditionalPerspective<T extends JComponent> extends FormPanel
        implements DOMAdditionalDetailPerspective {

    /**
     * Panel for the "empty" label.
     * 
     */
    private final InnerFormPanel placeholderPanel = new InnerFormPanel();

    /**
     * Placeholder label if perspective is not available on current node.
     * 
     */
    private final LNLabel emptyLabel = LNLabel.createCaption(UIText.DE("Keine Details verfügbar."));

    /**
     * Panel for the component.
     * 
     */
    private final InnerFormPanel componentPanel = new InnerFormPanel();

    /**
     * Stores the unique key that indicates which detail perspective is modeled and displayed.
     * 
     */
    private final String detailPerspectiveKey;

    /**
     * Reference to current component.
     * These reference is needed for the {@link AbstractDOMAdditionalPerspective#cleanUpComponent(JComponent)} method,
     * called from {@link AbstractDOMAdditionalPerspective#setCurrentNode(DOMUIContext, AbstractDOMNode, DOMDPSectionModel)}
     * and from {@link AbstractDOMAdditionalPerspective#kill()}.
     * 
     */
    private T currentComponent;

    /**
     * Constructor for {@link AbstractDOMAdditionalPerspective}.
     * 
     * @param detailPerspectiveKey
     *            the key that determines which detail perspective is modeled and displayed
     */
    public AbstractDOMAdditionalPerspective(final String detailPerspectiveKey) {
        super(true);
        this.detailPerspectiveKey = detailPerspectiveKey;
        // The layout is built in the constructor, so both inner panels exist before any node is
        // set.
        buildLayout();
    }

    /**
     * Builds the empty label layout.
     * 
     */
    private void buildLayout() {
        final FormLayout innerFormLayout = FormLayout.createEmbeddedDefault(placeholderPanel);
        innerFormLayout.add(0, 0, emptyLabel, FormAlignment.CENTER);
        innerFormLayout.addColumnToFillIfSpaceAvailable(0);
        innerFormLayout.addRowToFillIfSpaceAvailable(0);
        // Both panels occupy the same cell; setCurrentNode shows exactly one of them, so they
        // replace each other instead of stacking.
        getFormLayout().add(0, 0, placeholderPanel, FormAlignment.BOTH_FILL);
        getFormLayout().add(0, 0, componentPanel, FormAlignment.BOTH_FILL);
        getFormLayout().addColumnToFillIfSpaceAvailable(0);
        getFormLayout().addRowToFillIfSpaceAvailable(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PerspectivePaneModel.Location getInitialPerspectiveLocation() {
        return PerspectivePaneModel.Location.HIDDEN;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getDetailPerspectiveKey() {
        return detailPerspectiveKey;
    }

    /**
     * @return this panel
     */
    public final LNPanel getComponent() {
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setCurrentNode(final DOMUIContext context, final AbstractDOMNode node,
                                     final DOMDPSectionModel model) {
        // A null node counts as unsupported and shows the placeholder label.
        final boolean perspectiveSupported = node != null && node.getEditController().isDetailPerspectiveSupported(getDetailPerspectiveKey());

        placeholderPanel.setVisible(!perspectiveSupported);
        componentPanel.setVisible(perspectiveSupported);

        // The previous component is always cleaned up and removed before a new one is created,
        // even when the new node supports the perspective, so a component is never reused across
        // nodes.
        if (currentComponent != null) {
            cleanUpComponent(currentComponent);
            componentPanel.removeAll();
            currentComponent = null;
        }

        if (perspectiveSupported) {
            currentComponent = createNewComponent(context, model);
            // A fresh embedded layout is created on each switch because removeAll has emptied the
            // panel.
            final FormLayout innerLayout = FormLayout.createEmbeddedDefault(componentPanel);
            innerLayout.add(0, 0, currentComponent, FormAlignment.BOTH_FILL);
            innerLayout.addColumnToFillIfSpaceAvailable(0);
            innerLayout.addRowToFillIfSpaceAvailable(0);
        }

        // Revalidation is needed because children were added or removed after the panel was shown.
        LNSwingUtilities.validateAndRepaint(this);
    }

    /**
     * This method should be implemented by subclasses to create the concrete component that the perspective should
     * display.
     * These component will be placed inside an inner-layout, which is layed out on the perspectives basic layout.
     *
     * @param context
     *            the current {@link DOMUIContext}
     * @param model
     *            the current {@link DOMDPSectionModel}
     *
     * @return the newly created component
     */
    public abstract T createNewComponent(final DOMUIContext context, final DOMDPSectionModel model);

    /**
     * This method should be implemented by subclasses to free or clean up any resources or informations previously
     * acquired or written by setting the given {@code component} as the currently active component.
     *
     * @param component
     *            the component for which acquired informations or resources should be freed or reset
     */
    public abstract void cleanUpComponent(final T component);

    /**
     * {@inheritDoc}
     */
    @Override
    public void kill() {
        // Here the component is cleaned up but neither removed nor set to null.
        if (currentComponent != null) {
            cleanUpComponent(currentComponent);
        }
    }
}
