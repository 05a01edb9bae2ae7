/*
 * Turns the cube element panel into a left/right split pane, with a cube panel on the left and a
 * value-editor detail outline panel on the right that starts hidden. Subclasses supply the cube
 * panel through createCubePanel and drive the detail side through the setDetailPanel methods.
 * Navigation, usability decisions, disposal and view-property load and save are forwarded to the
 * two child panels. The divider position is saved and restored per cube element under a key built
 * from the concrete class name.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.application.viewconfig.TaxonomyConfigurationViewConfig;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.splitpane.LNSplitPane;
import com.calnolio.lisa.widgets.splitpane.LeftRightSplitPane;

import java.awt.Dimension;
import java.util.Map;

import ln.base_data.other.UUID;
import ln.ui_x.XComponent;

/**
 * Abstract super panel supporting a detail-outline split pane layout.
 */
public abstract class AbstractCubeElementSplitPanePanel
        extends AbstractCubeElementPanel {
    private static final long serialVersionUID = 2909697046488316638L;

    private final LeftRightSplitPane splitPane;
    private final AbstractCubePanel cubePanel;
    private final ValueEditorDetailOutlinePanel detailPanel;

    protected AbstractCubeElementSplitPanePanel(CubeElement cubeElement, DashboardUIContext ctx) {
        super(cubeElement, ctx);

        // Divider rule: use the left component's preferred width when horizontal, otherwise its
        // height, capped so that 30 units of the available space remain. For example, a preferred
        // width of 400 with 350 available gives min(400, 320) = 320.
        splitPane = new LeftRightSplitPane(
                (components, orientation, availableSpace) -> {
                    Dimension preferredSize = components[0].getPreferredSize();
                    return Math.min(orientation == LNSplitPane.Orientation.HORIZONTAL
                                    ? preferredSize.width
                                    : preferredSize.height,
                            availableSpace - 30);
                });
        // createCubePanel runs here, during the superclass part of construction, before the
        // subclass's own fields are initialised, so implementations must not depend on those
        // fields.
        cubePanel = createCubePanel(new OriginalConceptElementFocusHelper(ctx.getDashboardTarget()));
        detailPanel = new ValueEditorDetailOutlinePanel(true);

        // Must run after both child panels exist, because it places them into the split pane.
        layoutComponents();
    }

    @Override
    public final boolean shouldSetUsable(Usable usable, boolean enabled) {
        // A child is usable if the cube panel allows it or if enabling was requested. Under the
        // base cube panel rule, a button receiving a disable request stays usable while the table
        // has rows.
        return cubePanel.shouldSetUsable(usable, enabled) || enabled;
    }

    @Override
    public final void kill() {
        // Disposes both children; the cube panel's kill also kills its cube context.
        cubePanel.kill();
        detailPanel.kill();
    }

    protected AbstractCubePanel getCubePanel() {
        return cubePanel;
    }

    @Override
    protected void loadViewProperties(Map<String, Object> viewProperties) {
        cubePanel.loadViewProperties(viewProperties);
        // Detail and divider state are stored under this cube element's ID within the shared map.
        detailPanel.loadViewProperties(getCubeElement().getElementID(), viewProperties);
        loadDividerLocation(viewProperties);
    }

    @Override
    protected void saveViewProperties(Map<String, Object> viewProperties) {
        cubePanel.saveViewProperties(viewProperties);
        detailPanel.saveViewProperties(getCubeElement().getElementID(), viewProperties);
        saveDividerLocation(viewProperties);
    }

    protected abstract AbstractCubePanel createCubePanel(OriginalConceptElementFocusHelper focusHelper);

    @Override
    protected final void navigateTo(UUID elementID,
            DefaultDOMDashboardTargetPanel.ComponentFocus componentFocus) {
        cubePanel.navigateTo(elementID, componentFocus);
    }

    protected final void setDetailPanelVisible(boolean visible) {
        splitPane.setRightComponentVisible(visible);
    }

    protected final void setDetailPanelValueEditor(InstanceDocumentValueEditor valueEditor, boolean usable) {
        detailPanel.setDetailPanelValueEditor(valueEditor, usable);
    }

    protected final void setDetailPanelComponent(XComponent detailComponent, FormAlignment alignment,
            boolean filled) {
        detailPanel.setDetailPanelComponent(detailComponent, alignment, filled);
    }

    /* Layout ======================================================================================================== */

    private void layoutComponents() {
        splitPane.setLeftComponent(cubePanel);
        splitPane.setRightComponent(detailPanel);

        FormLayout l = FormLayout.createNoGap(this);

        l.add(0, 0, splitPane, FormAlignment.BOTH_FILL);

        l.addColumnToFillIfSpaceAvailable(0);
        l.addRowToFillIfSpaceAvailable(0);

        // The detail side starts hidden; subclasses reveal it through setDetailPanelVisible.
        setDetailPanelVisible(false);
    }

    /* View Properties =============================================================================================== */

    private void saveDividerLocation(Map<String, Object> properties) {
        int position = splitPane.getHorizontalDividerLocation();
        TaxonomyConfigurationViewConfig.saveProperty(
                properties, getCubeElement().getElementID(), getDividerPropertyKey(), position);
    }

    private void loadDividerLocation(Map<String, Object> properties) {
        // The cast expects the Integer written by saveDividerLocation. A missing entry leaves the
        // split pane's current divider location as it is.
        Integer position = (Integer) TaxonomyConfigurationViewConfig.loadProperty(
                properties, getCubeElement().getElementID(), getDividerPropertyKey());
        if (position != null) {
            splitPane.setHorizontalDividerLocation(position);
        }
    }

    private String getDividerPropertyKey() {
        // Uses the runtime class's simple name, so different subclasses keep separate divider
        // positions for the same element. For example, a subclass FooPanel stores under
        // FooPanel_horizontalDividerPosition.
        return getClass().getSimpleName() + "_horizontalDividerPosition";
    }
}
