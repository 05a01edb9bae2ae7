package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.taxonomy.elements.DataStructureElement;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SwingXComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for Swing components that are used to display or configure dashboards.
 */
public class UIComponent<T extends UIElement> extends JComponent implements Usable, SwingXComponent {

    /** The {@link WidgetLayout}. */
    private final WidgetLayout layout;

    /** The {@link UIElement}. */
    private final T element;

    /** The content component */
    private final JComponent contentComponent;

    /** The caption label */
    private LNLabel caption;

    /** The {@link UIContainer} */
    private UIContainer parentContainer;

    /** The usable state */
    private boolean usable;

    /** The callback to be used to compute the usable state of {@link Usable} components */
    private Usable.Callback usableCallback = null;

    /**
     * Constructor.
     *
     * @param contentComponent
     *            the content component
     * @param element
     *            the {@link UIElement}
     * @param configuration
     *            the configuration for the layout of this component
     */
    public UIComponent(JComponent contentComponent, T element, UIComponentLayoutConfiguration configuration) {
        layout = new WidgetLayout(this);
        this.contentComponent = contentComponent;
        this.element = element;
        // A caption label is created only when a caption type other than NoTitle is selected.
        // Otherwise caption stays null, and the caption methods below check for that.
        if (configuration.getSelectedCaptionType() != UIElement.TitleType.NoTitle) {
            caption = LNLabel.createCaption();
            add(caption);
        } else {
            caption = null;
        }
        // The content is added after the caption, with the configuration passed as the layout
        // constraint for the WidgetLayout.
        add(contentComponent, configuration);
    }

    /**
     * Cleans up the component.
     */
    public void close() {
    }

    public UUID getElementID() {
        return element.getElementID();
    }

    /**
     * Gets the {@link WidgetLayout}.
     *
     * @return the layout
     */
    @Override
    public WidgetLayout getLayout() {
        return layout;
    }

    /**
     * Requests focus for the given element. By default requests the focus for this component.
     *
     * @param elementID
     *            The elementID to be focused
     * @param focus
     *            how the node should get focus
     * @param aOptionalChildNode
     *            either <code>null</code> or a node which is focused within this view
     * @param aOptionalConditionalNumber
     *            either <code>null</code> or the number of a conditional that should be focused
     */
    public void requestFocusFor(UUID elementID, DefaultDOMDashboardTargetPanel.ComponentFocus focus,
            @Nullable AbstractDOMNode aOptionalChildNode, @Nullable Integer aOptionalConditionalNumber) {
        // Only assertions check that the ID matches this element. Without -ea, a different ID
        // still focuses this component.
        assert element.getElementID().equals(elementID);
        requestFocus();
    }

    /**
     * Requests the focus for this dashboard component
     */
    @Override
    public void requestFocus() {
        // Any enclosing containers are made visible first (for example by selecting a tab), so the
        // focus request can take effect.
        makeVisible();
        if (contentComponent.isFocusable()) {
            contentComponent.requestFocus();
        }
    }


    /**
     * Gets the element.
     *
     * @return returns the {@link UIElement}
     */
    public final T getElement() {
        return element;
    }

    public UIContainer getParentContainer() {
        return parentContainer;
    }

    @Override
    public void setUsable(boolean newUsable) {
        if (usableCallback != null) {
            // The callback may override the requested state. The stored value is what isUsable
            // reports, while updateUsability receives the original request.
            usable = usableCallback.shouldSetUsable(this, newUsable);
        } else {
            usable = newUsable;
        }
        LNSwingUtilities.updateUsability(this, usableCallback, newUsable);
    }

    @Override
    public boolean isUsable() {
        return usable;
    }

    public void setUsableCallBack(Usable.Callback usableCallback) {
        this.usableCallback = usableCallback;
    }

    /**
     * Updates the tooltip text of the content component and of the caption. An empty text is treated as
     * <code>null</code>.
     * <p>
     * If the {@link UIElement} is not a {@link DataStructureElement} the tooltip text is also set for all Components
     * inside the content component.
     *
     * @param aTooltip
     *            the new tooltip text. Can be <tt>null</tt>.
     */
    public void updateTooltipText(final String aTooltip) {
        // An empty string becomes null, which removes the tooltip instead of showing an empty one.
        String tooltip = StringUtil.isEmpty(aTooltip) ? null : aTooltip;
        contentComponent.setToolTipText(tooltip);
        // For DataStructureElement the nested components keep their own tooltips. Only the content
        // component itself is changed.
        if (!(getElement() instanceof DataStructureElement)) {
            setTooltip(contentComponent.getComponents(), tooltip);
        }

        if (caption != null) {
            // safeValueOf converts the possibly null tooltip for the caption.
            caption.setToolTipText(Text.safeValueOf(tooltip));
        }
    }

    /**
     * Sets the given tooltip for the given {@link Component}s and all their sub-components.
     *
     * @param aComponents
     *            the {@link Component}s for which the tooltip is set.
     * @param aTooltip
     *            the new tooltip text.
     */
    public void setTooltip(final Component[] aComponents, final String aTooltip) {
        for (Component innerComponent : aComponents) {
            if (innerComponent instanceof JComponent) {
                JComponent componentToOverwriteTooltip = (JComponent) innerComponent;
                // A child is overwritten only if it has no tooltip or if its tooltip was set by
                // this method earlier. Tooltips set elsewhere are kept.
                if (canShowDashboardTooltip(componentToOverwriteTooltip)) {
                    componentToOverwriteTooltip.setToolTipText(aTooltip);
                    markDashboardTooltip(componentToOverwriteTooltip);
                }
                // The recursion into children happens even when this component's own tooltip was
                // kept.
                setTooltip(componentToOverwriteTooltip.getComponents(), aTooltip);
            }
        }
    }

    /**
     * Updates the caption text (if there is a caption).
     *
     * @param aCaption
     *            the new caption text
     */
    public void updateCaptionText(String aCaption) {
        if (caption != null) {
            caption.setText(Text.safeValueOf(aCaption));
        }
    }

    /**
     * Deactivates the caption completely.
     */
    public final void disableCaption() {
        // This hides the label through the layout. The caption component itself stays in place.
        getLayout().hideLabel();
    }

    public void setChildNodeToFocus(AbstractDOMNode aChildNode) {
    }

    /**
     * Makes the component visible. If it is embedded in a {@link UIContainer}, that container will be made visible too.
     */
    protected final void makeVisible() {
        if (parentContainer != null) {
            // The parent both makes itself visible and selects this child, so nested containers
            // are walked up recursively.
            parentContainer.makeChildVisible(this);
        }
    }

    /**
     * Sets the parent UIContainer.
     *
     * @param aParentContainer the parent ui container
     */
    final void setParentContainer(UIContainer aParentContainer) {
        parentContainer = aParentContainer;
    }

    /**
     * Applies a minimum size to the content component.
     */
    final void applyMinimumSize() {
        // A fixed 10x10 minimum lets a split pane shrink children to almost nothing, instead of
        // being blocked by larger preferred minimums.
        contentComponent.setMinimumSize(new Dimension(10, 10));
    }

    private boolean canShowDashboardTooltip(JComponent component) {
        // The "hasDashboardTooltip" marker separates tooltips set here from tooltips a component
        // set on its own.
        return component.getToolTipText() == null || component.getClientProperty("hasDashboardTooltip") != null;
    }

    private void markDashboardTooltip(JComponent component) {
        component.putClientProperty("hasDashboardTooltip", true);
    }

}
