/*
 * Provides the detail-panel tab where a cube's cells can be write-protected per column element and
 * edited in a tree table. The constructor loads the column elements, stacks the checkbox, the
 * table with its floating toolbar and the message label into successive form rows, and then
 * registers listeners on three section-model keys that all lead to updateState. updateState
 * reloads or resets the table depending on the changed key, derives usability from four
 * conditions, hides the table and forces the flag off when they fail, and shows a message for the
 * first failed condition. The same columnElements list instance is handed to the table model and
 * is refilled in place rather than replaced.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.borders.RoundedBorder;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.panel.FadingButtonPanel;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableModelHandler;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.eclipse.collections.impl.list.mutable.FastList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeElementWriteProtectionDPSectionTab extends DOMDPSectionTab implements Usable.Callback {
    private static UIText tabTitle = UIText.DE("Schreibschutz");
    private final CubeElement cubeElement;
    /**
     * Refilled in place by loadColumnElements; this exact instance is passed to the tree table
     * model in createTreeTable.
     */
    private List<DimensionElementElement> columnElements = FastList.newList();
    private final DOMDPSectionModel sectionModel;
    private CubeWriteProtectionTreeTableModel treeTableModel;
    /**
     * Next free row of the form layout; each init step takes one row, so the constructor's call
     * order fixes the layout: checkbox row 0, scroll pane row 1, message label row 2.
     */
    private int rowIndex = 0;
    private InnerFormPanel innerFormPanel;
    private LNScrollPane scrollPane;
    private final PanelCheckBox writeProtectionCheckBox = new PanelCheckBox((Data) UIText.DE("Geschützte Zellen im Look and Feel 'Pivot-Tabelle' wählen"));
    private LNTreeTable treeTable;
    private final LNLabel messageLabel = LNLabel.createEmptyText();
    private final UIText lookAndFeelMessage = UIText.DE("Die Konfiguration ist nur für das Look and Feel 'Pivot-Tabelle' verfügbar.");
    private final UIText noColumnDimensionMessage = UIText.DE("Es ist keine Dimension als Spalte definiert!");
    private final UIText noConfigurableElementsMessage = UIText.DE("Die Spaltendimension enthält keine konfigurierbaren Dimensionselemente!");
    private final UIText noConfigurableFieldsMessage = UIText.DE("Der Cube enthält keine konfigurierbaren Felder!");


    /**
     * Order matters: columnElements must be loaded before initLayout builds the model with it, and
     * scrollPane and treeTable must exist before any listener or the final updateState call
     * touches them.
     */
    CubeElementWriteProtectionDPSectionTab(DOMUIContext context, DOMDPSectionModel sectionModel) {
        this.sectionModel = sectionModel;
        this.innerFormPanel = this.getInnerFormPanel();
        this.cubeElement = (CubeElement) sectionModel.getCurrentNode();
        this.loadColumnElements();
        this.initCheckBox();
        this.initLayout(context);
        this.initMessageLabel();
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyIsDetailedWriteProtectionEnabled", event -> {
            this.updateState(event.getPropertyName());
        });
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyLookAndFeel", event -> {
            this.updateState(event.getPropertyName());
        });
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyColumnDimension", event -> {
            this.updateState(event.getPropertyName());
        });
        // Routes usability requests through shouldSetUsable below.
        this.setUsableCallback(this);
        // A null key skips the table reset branches and only computes the initial visibility and
        // message.
        this.updateState((String) null);
    }

    @Override
    @NotNull
    public Data getTabName() {
        return (Data) tabTitle;
    }

    @Override
    @NotNull
    protected Data getTooltip() {
        return (Data) Text.NIL;
    }

    @Override
    protected void kill() {
    }

    /**
     * A request for the checkbox is granted only while the checkbox is already usable, so a
     * blanket request to make the tab usable cannot re-enable a checkbox that updateState
     * disabled; all other components get the requested value.
     */
    @Override
    public boolean shouldSetUsable(Usable usable, boolean requestedUsable) {
        if (usable == this.writeProtectionCheckBox)
            return this.writeProtectionCheckBox.isUsable() ? requestedUsable : false;
        return requestedUsable;
    }

    private void initCheckBox() {
        this.writeProtectionCheckBox.setModelAndKey(this.sectionModel, "keyIsDetailedWriteProtectionEnabled");
        // The checkbox spans three columns and one row at the top of the form.
        this.getFormLayout().add(0, rowIndex++, 3, 1, this.writeProtectionCheckBox, FormAlignment.NORTHWEST);
    }

    private void initLayout(UIContext context) {
        this.createTreeTable(context);
        InnerFormPanel toolbarPanel = this.createToolbarPanel(context);
        // Toolbar and tree table share cell (0,0) of the overlaying layout, so the toolbar sits
        // over the table's top-left corner.
        FormLayout overlayingFormLayout = this.getOverlayingFormLayout();
        overlayingFormLayout.add(0, 0, toolbarPanel, FormAlignment.NORTHWEST);
        overlayingFormLayout.add(0, 0, this.treeTable, FormAlignment.HORIZONTAL_FILL);
        this.scrollPane = this.getScrollPane();
        this.getFormLayout().add(0, rowIndex++, this.scrollPane, FormAlignment.BOTH_FILL);
        // The scroll pane takes any leftover vertical space.
        this.getFormLayout().addRowToFillIfSpaceAvailable(this.scrollPane);
    }


    private void createTreeTable(UIContext context) {
        this.treeTable = new LNTreeTable();
        this.treeTableModel = new CubeWriteProtectionTreeTableModel(context.getAppFrameViewConfig(), this.cubeElement, this.columnElements, this.sectionModel);
        this.treeTable.setModel(this.treeTableModel);
        this.treeTable.setFormatModel(this.treeTableModel);
        ((LNTable) this.treeTable.getDelegate()).setCellFormatHandler(new LNTableModelHandler.CellFormatHandler() {
            public LNCellFormat createCellFormat(LNCellFormat format, int row, int column) {
                return format;
            }

            public boolean isHighLightEditableCells() {
                return false;
            }
        });
        // Root paths (count 1 or less) return 2 and all deeper paths return 1; updateState reuses
        // this rule after each reset.
        this.treeTable.expandPathes((model, selection, path) -> {
            return path.getPathCount() <= 1 ? (byte) 2 : (byte) 1;
        });
        this.treeTable.setAutoCalcPreferredColumnWidth(true);
    }


    @org.jetbrains.annotations.NotNull
    private InnerFormPanel createToolbarPanel(UIContext context) {
        FadingButtonPanel fadingButtonPanel = new FadingButtonPanel();
        fadingButtonPanel.setBackground(LookAndFeel.TRANSPARENT_BACKGROUND);
        fadingButtonPanel.setBorder(new RoundedBorder(Color.gray, (Data) Text.NIL, this));
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(fadingButtonPanel);
        layout.addColumn(this.createExpandButton(context));
        layout.addColumn(this.createPrintButton(context));
        InnerFormPanel panel = new InnerFormPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 1));
        panel.add(fadingButtonPanel);

        // Any mouse move or drag over the table brings the fading toolbar back into view.
        MouseMotionListener mouseListener = new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                fadingButtonPanel.showButtonPanel();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                fadingButtonPanel.showButtonPanel();
            }
        };
        this.treeTable.addMouseMotionListener(mouseListener);
        return panel;
    }

    private AbstractButton createExpandButton(UIContext context) {
        return (new ExpandUserAction(context, this.treeTable)).createToolbarButton();
    }

    private LNButton createPrintButton(UIContext context) {
        // The print handler is titled with the tab title and is passed to the factory in both
        // handler positions.
        DefaultLNTreeTablePrintHandler handler = new DefaultLNTreeTablePrintHandler(this.treeTable, (Data) tabTitle);
        return LNButtonFactory.createPrintSectionButton(context, handler, handler, false);
    }

    private void initMessageLabel() {
        this.getFormLayout().add(0, this.rowIndex++, this.messageLabel, FormAlignment.BOTH_FILL);
        this.getFormLayout().addColumnToFillIfSpaceAvailable(this.messageLabel);
        // Lets the message row shrink when space is short.
        this.getFormLayout().setRowToCrunchIfNecessary(this.messageLabel, 100);
    }


    /**
     * Key "keyColumnDimension" reloads the column list before resetting, because the table columns
     * come from it; "keyIsDetailedWriteProtectionEnabled" only resets and re-expands;
     * "keyLookAndFeel" and null only recompute usability, visibility and message.
     */
    private void updateState(@Nullable String key) {
        if ("keyColumnDimension".equals(key)) {
            this.loadColumnElements();
            this.treeTableModel.fireTreeTableTotalReset();
            this.treeTable.expandPathes((model, selection, path) -> {
                return path.getPathCount() <= 1 ? (byte) 2 : (byte) 1;
            });
        } else if ("keyIsDetailedWriteProtectionEnabled".equals(key)) {
            this.treeTableModel.fireTreeTableTotalReset();
            this.treeTable.expandPathes((model, selection, path) -> {
                return path.getPathCount() <= 1 ? (byte) 2 : (byte) 1;
            });
        }

        boolean isPivot = this.isPivotTableLookAndFeel();
        boolean hasColumnDimension = this.hasColumnDimension();
        boolean isDetailedWriteProtection = this.isDetailedWriteProtectionEnabled();
        boolean hasConfigurableColumns = !this.columnElements.isEmpty();
        boolean hasConfigurableNodes = this.hasConfigurableNodes();
        // All four must hold; for example, a pivot look and feel with a column dimension whose
        // elements are all formula elements leaves columnElements empty, so the tab becomes
        // unusable.
        boolean usable = isPivot && hasColumnDimension && hasConfigurableColumns && hasConfigurableNodes;
        this.writeProtectionCheckBox.setUsable(usable);
        // The table and the panel are shown only when the feature is both usable and switched on.
        this.innerFormPanel.setVisible(usable && isDetailedWriteProtection);
        this.scrollPane.setVisible(usable && isDetailedWriteProtection);
        // Forces the flag off whenever the prerequisites fail, so an enabled setting never remains
        // on while the table is hidden.
        if (isDetailedWriteProtection && !usable) {
            this.sectionModel.set("keyIsDetailedWriteProtectionEnabled", false);
        }

        // Messages follow the same order as the conditions, so only the first failing one is
        // shown; the label is hidden when all pass.
        if (!isPivot) {
            this.messageLabel.setText((Data) this.lookAndFeelMessage);
            this.messageLabel.setVisible(true);
        } else if (!hasColumnDimension) {
            this.messageLabel.setText((Data) this.noColumnDimensionMessage);
            this.messageLabel.setVisible(true);
        } else if (!hasConfigurableColumns) {
            this.messageLabel.setText((Data) this.noConfigurableElementsMessage);
            this.messageLabel.setVisible(true);
        } else if (!hasConfigurableNodes) {
            this.messageLabel.setText((Data) this.noConfigurableFieldsMessage);
            this.messageLabel.setVisible(true);
        } else {
            this.messageLabel.setVisible(false);
        }

    }

    /**
     * Collects every DimensionElementElement of the current column dimension's tree except formula
     * elements; with no column dimension the list is left empty.
     */
    private void loadColumnElements() {
        DimensionElement columnDimension = (DimensionElement) this.sectionModel.get("keyColumnDimension");
        this.columnElements.clear();
        if (columnDimension != null) {
            columnDimension.getTreeIterator().forEachRemaining((node) -> {
                if (node instanceof DimensionElementElement && !(node instanceof FormulaDimensionElementElement)) {
                    this.columnElements.add((DimensionElementElement) node);
                }
            });
        }

    }

    private boolean isDetailedWriteProtectionEnabled() {
        // Unboxes the stored value, so a null value for this key throws NullPointerException.
        return (Boolean) this.sectionModel.get("keyIsDetailedWriteProtectionEnabled");
    }

    private boolean isPivotTableLookAndFeel() {
        // Enum constant, so identity comparison suffices.
        return this.sectionModel.get("keyLookAndFeel") == UIElement.LookAndFeelType.Pivottabelle;
    }

    private boolean hasColumnDimension() {
        return this.sectionModel.get("keyColumnDimension") != null;
    }

    /**
     * Returns true at the first node below the cube that CubeWriteProtectionSupport.isConfigurable
     * accepts, false when the iterator runs out.
     */
    private boolean hasConfigurableNodes() {
        Iterator i = this.cubeElement.getTreeIterator();
        i.next(); // skip first node which is the Cube itself

        do {
            if (!i.hasNext()) return false;
            AbstractDOMNode node = (AbstractDOMNode) i.next();
            if (CubeWriteProtectionSupport.isConfigurable(node)) {
                return true;
            }
        } while (true);
    }


}
