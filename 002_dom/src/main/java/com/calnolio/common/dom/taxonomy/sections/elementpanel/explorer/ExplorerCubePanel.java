/*
 * Frames the explorer tree table with a titled toolbar above it and passes lifecycle, navigation
 * and view-property calls to an ExplorerTablePanel. The constructor creates the table panel first,
 * then lays out the toolbar and the table, and finally activates the table panel. The toolbar
 * buttons are enabled only while the explorer model is valid, and that check is queued to run
 * after construction. doKill deactivates the table panel, so queued editor updates stop.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTablePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UIUnicodeData;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

final class ExplorerCubePanel extends AbstractCubePanel {

    private static final long serialVersionUID = 5493618511749922891L;

    private final ExplorerTablePanel tablePanel;

    ExplorerCubePanel(OriginalConceptElementFocusHelper originalConceptElementFocusHelper, AbstractCubeTablePanel.ValueEditorHolder valueEditorHolder, CubeContext context) {
        super(context);
        // Must be assigned before buildLayout, because the layout and the toolbar read the table
        // panel's tree table.
        this.tablePanel = new ExplorerTablePanel(originalConceptElementFocusHelper, context, valueEditorHolder);
        buildLayout();
    }

    @Override
    protected void doKill() {
        tablePanel.deactivate();
    }

    @Override
    protected void navigateTo(UUID targetElement, DefaultDOMDashboardTargetPanel.ComponentFocus focus) {
        tablePanel.navigateTo(targetElement, focus);
    }

    @Override
    protected boolean isTableEmpty() {
        // An invalid explorer model counts as empty. The cast relies on ExplorerTablePanel
        // installing an ExplorerTreeTableModel as the tree table's model.
        return ((ExplorerTreeTableModel) currentTreeTable().getModel()).isInvalid();
    }

    @Override
    protected void loadViewProperties(Map<String, Object> properties) {
        tablePanel.loadViewProperties(properties);
    }

    @Override
    protected void saveViewProperties(Map<String, Object> properties) {
        tablePanel.saveViewProperties(properties);
    }

    private void buildLayout() {
        // The toolbar title puts the cube element's identifier in place of %1.
        UIUnicodeData toolBarLabel = UIText.textDE("Strukturansicht/Detail - %1").param("%1", Text.valueOf(getContext().getCubeElement().getIdentifier())).build();
        final JComponent toolBarPanel = createToolBarPanel(currentTreeTable(), toolBarLabel, "ExplorerCubePanel", ExplorerColumnType.ELEMENT.ordinal());

        FormLayout layout = FormLayout.createDefault(this);
        layout.add(0, 0, toolBarPanel, FormAlignment.HORIZONTAL_FILL);
        layout.add(0, 1, tablePanel, FormAlignment.BOTH_FILL);
        // Column 0 and row 1 (the table) take any spare space, so the toolbar keeps its height.
        // Column 0 may shrink to 10 when space is short.
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(1);
        layout.setColumnToCrunchIfNecessary(0, 10);

        setMinimumSize(new Dimension(10, 10));
        setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
        setOpaque(true);
        setBackground(Color.white);

        // Queued so that it runs after this method has returned, including activate() below, so
        // the validity check sees the activated model.
        LNSwingUtilities.invokeLater(() -> {
            setToolBarButtonsUsable(!isTableEmpty());
        });

        // Activation comes last, once the layout is complete.
        tablePanel.activate();
    }

    private LNTreeTable currentTreeTable() {
        return tablePanel.getTreeTable();
    }

}
