/*
 * Builds a "Debug" tab for collection nodes: a checkbox bound to the model key "debugEnabled"
 * shows or hides a source selector, a "show values" link and a table bound to "debugData".
 * Clicking the link records the chosen console entry as the debug source and, if its process entry
 * is still open, sends a DebugDataOrder with the node's dashboard key and debug column names; a
 * closed entry gives an error dialog instead. On the receiving side, DebugDataOrder resolves the
 * node from the key and turns the provider's collection into rows of text.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.variables.IDEAbstractCollectionNode;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Component;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

public class IDECollectionDebugTab extends AbstractIDEDetailPanelTab {

  public static final TabMetaInfo TAB_META_INFO = IDECollectionDebugTab::new;

  private final LNLabel environmentLabel = LNLabel.createCaption(UIText.DE("Ausführungsumgebung:"));

  private final ListSelectionField sourceSelector;
  private final LNLabel dataLabel;
  private final Component dataViewer;

  private final LNComboBoxModel sourceModel;

  private final LNHyperlink showValuesLink;

  public IDECollectionDebugTab(IDEContext context, IDEDPSectionModel model) {
    super(context, model, UIText.DE("Debug"));

    // The same combo model backs the selector, so its entries are the debug sources the process
    // manager offers.
    sourceModel = context.getProcessManager().getAvailableDebugSources();

    sourceSelector = new ListSelectionField(sourceModel);
    showValuesLink = new LNHyperlink(UIText.DE("Werte anzeigen"));

    dataLabel = LNLabel.createCaption(UIText.DE("Daten:"));
    // Created before buildLayout because the layout places this viewer in the data row.
    dataViewer = createDataViewer();

    buildLayout(context, model);

    // Registered last because the listener runs once at once, and visibilityChanged needs every
    // component it toggles to exist; this call sets the initial visibility.
    model.registerAndExecutePropertyChangeListener("debugEnabled", e -> visibilityChanged());
  }

  private void buildLayout(IDEContext context, IDEDPSectionModel model) {
    PanelDataField enableField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(enableField, UIText.DE("Debug-Modus aktivieren"));
    enableField.setModelAndKey(model, "debugEnabled");

    showValuesLink.addActionListener(e -> {
      // With no selection the click does nothing.
      IDEProcessManager.ConsoleEntry src = (IDEProcessManager.ConsoleEntry)sourceSelector.getSelectedItem();
      if (src != null) {
        UUID uuid = src.getConsoleID();
        // The source is recorded before the closed check, so it stays set even when the query is
        // refused.
        context.getProcessManager().setDebugSource(src);
        IDEProcessManager.OutputProcessDataEntry entry = context.getProcessManager().getProcessEntry(uuid);
        if (entry.isClosed()) {
          LNOptionPane.showErrorMessage(getPanel(), 
                                        UIText.DE("Abfrage nicht möglich"),
                                        UIText.DE("Werte von Collections können nur zur Laufzeit angefordert werden."));
        } else {
          IDEAbstractCollectionNode collectionNode = (IDEAbstractCollectionNode)model.getCurrentNode();
          // The current node must be an IDEAbstractCollectionNode, or the cast above throws
          // ClassCastException.
          entry.sendOrder(new DebugDataOrder(getDPSectionModel().getCurrentNode().createDashboardDataKey(),collectionNode.getDebugDataColumnNames()));
        }
      }
    });

    // The selector and the link share one horizontal flow panel, so both sit in the single labeled
    // environment row.
    InnerFormPanel sourcePanel = new InnerFormPanel();
    HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createDefault(sourcePanel);
    layout.addColumn(sourceSelector);
    layout.addColumn(showValuesLink);

    // Rows appear in the order they are added: checkbox, environment, data.
    addSpannedRow(enableField, FormAlignment.HORIZONTAL_FILL);

    addRowWithLabel(environmentLabel, sourcePanel, FormAlignment.WEST);

    addRowWithLabel(dataLabel, dataViewer, FormAlignment.NORTHWEST);
  }

  @Override
  public void activate() {
    sourceSelector.activate();
  }

  @Override
  public void deactivate() {
    sourceSelector.deactivate();
  }

  @Override
  public boolean shouldSetUsable(Usable usableComponent, boolean readOnly) {
    // The viewer always fails this check, so usability updates never touch it; every other
    // component follows the superclass rule.
    return usableComponent != dataViewer && super.shouldSetUsable(usableComponent, readOnly);
  }

  private Component createDataViewer() {
    SimpleTableReportViewer sheet = new SimpleTableReportViewer();
    sheet.setModelAndKey(getDPSectionModel(), "debugData");
    return sheet;
  }

  protected void visibilityChanged() {
    // The value is cast to Bool, so "debugEnabled" must hold a Bool when this runs.
    Bool value = (Bool)getDPSectionModel().getValue("debugEnabled");

    environmentLabel.setVisible(value.isTrue());
    sourceSelector.setVisible(value.isTrue());
    showValuesLink.setVisible(value.isTrue());

    dataLabel.setVisible(value.isTrue());
    dataViewer.setVisible(value.isTrue());
  }

  /**
   * Result type: a list of rows, each a list of VarChar cells, matched to getColumnNames.
   */
  private static class DebugDataOrder
      extends IDEProcessManager.DebugOrderPacket<ReadableDataList<ReadableDataList<VarChar>>> {
    private final DashboardDataKey dataKey;
    private final RList<UIText> columnNames;


    private DebugDataOrder(DashboardDataKey key, RList<UIText> columnNames) {
      this.dataKey = key;
      this.columnNames = columnNames;
    }

    @Override
    public DashboardDataKey getDashboardDataKey() {
      return dataKey;
    }

    @Override
    public ReadableDataList<ReadableDataList<VarChar>> handleOrder(ProjectNode projectNode,
                                                                   NodeResolver resolver,
                                                                   DataProvider dataProvider) {
      // The node is looked up again from the key when the order is handled; the assert only checks
      // for null when assertions are enabled.
      IDEAbstractCollectionNode node = (IDEAbstractCollectionNode)resolver.findNode(projectNode, dataKey);
      assert node != null;

      return node.transformDebugData(dataProvider.getCollection(dataKey));
    }

    @Override
    public RList<UIText> getColumnNames() {
      return columnNames;
    }
    
  }


}
