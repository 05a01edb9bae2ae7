/*
 * Shows a yes/no dialog that lists the given structure nodes in a four-column table under a
 * message naming a table definition, and returns the nodes the user ticked. One list,
 * selectedNodes, is shared by the selection column, the select-all and deselect-all links and the
 * returned result, so every way of changing the selection edits that same list. The column toggles
 * single rows and the links replace the list as a whole; both keep the two links' usable flags in
 * step with the selection. showDialog builds the instance, wraps its form panel in the dialog and
 * reads the selection after show returns.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractColumnBasedListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

/**
 * Interactive dialog that lists related structure nodes as selectable entries,
 * so their setting can be adjusted according to a table definition chosen for
 * a given structure node.
 */
public final class ReplaceTableDefinitionDialogCreator {

  /**
   * The rows shown; this same list object is handed to the model and to the selection column, so
   * both work on the same rows.
   */
  private final List<AbstractIDENode> nodes;
  /**
   * Nodes the user has ticked; it starts empty, so no node is chosen unless the user picks it. It
   * is owned here but changed by SelectionColumn and by the link listeners.
   */
  private final List<AbstractIDENode> selectedNodes;
  private final Name tableDefinitionName;

  private final ListEditor listEditor = new ListEditor();
  /**
   * Both links are also passed to SelectionColumn, which sets their usable state as single rows
   * are toggled.
   */
  private final LNHyperlink selectAllLink = new LNHyperlink((Data) UIText.DE("Alles selektieren"));
  private final LNHyperlink deselectAllLink = new LNHyperlink((Data) UIText.DE("Alles deselektieren"));
  private final FormPanel formPanel = new FormPanel(true);

  /**
   * Creates a dialog for replacing a table definition in multiple nodes.
   * 
   * @param context
   *          The context to create the dialog in
   * @param tableDefinitionName
   *          The name of the changed table definition
   * @param nodes
   *          A list of nodes on which the table definition could be replaced
   * @return A result containing a list of nodes whose table definition should
   *         be replaced
   */
  public static GenericResult<List<AbstractIDENode>> showDialog(IDEContext context, Name tableDefinitionName,
    List<AbstractIDENode> nodes) {
    // The instance holds the shared selection; after this only its form panel and its selection
    // list are used.
    ReplaceTableDefinitionDialogCreator creator = new ReplaceTableDefinitionDialogCreator(context, tableDefinitionName,
      nodes);
    // Each chained builder call returns a more general builder type, so the casts restore
    // OKCancelDialogBuilder for the next call; the OK button serves as the yes answer and cancel
    // as the no answer.
    XOKCancelDialog dialog = ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) ((OKCancelDialogBuilder) DialogBuilder
      .forOKCancel(context).owner(context)).content(creator.formPanel))
        .title((Data) UIText.DE("Einstellung ändern"))).okayButtonText((Data) UIText.DE("Ja"))
          .cancelButtonText((Data) UIText.DE("Nein")).create();

    dialog.show();

    // The selection list is returned whether or not the dialog was canceled, so callers must check
    // the canceled flag before replacing anything.
    return new GenericResult<List<AbstractIDENode>>(dialog.isCanceled(), creator.selectedNodes);
  }

  private ReplaceTableDefinitionDialogCreator(IDEContext context, Name tableDefinitionName,
    List<AbstractIDENode> nodes) {
    this.selectedNodes = new ArrayList<>();
    this.nodes = nodes;
    this.tableDefinitionName = tableDefinitionName;

    List<Column<AbstractIDENode>> columns = new ArrayList<>();
    // The order of adding sets the table's column order: selection first, then type, name and
    // path.
    columns.add(new SelectionColumn(context, selectedNodes, this.nodes, selectAllLink, deselectAllLink));
    columns.add(new TypeColumn());
    columns.add(new NameColumn());
    columns.add(new PathColumn());

    NodeSelectionListModel model = new NodeSelectionListModel(context, columns, this.nodes);
    listEditor.setModel(model);
    // Moving, adding, removing and printing are turned off so the rows stay exactly the given
    // nodes; only the selection column changes state.
    listEditor.setMoveAvailable(false);
    listEditor.setAddAndRemoveAvailable(false);
    listEditor.setPrintAvailable(false);
    listEditor.setUsable(true);

    // The initial link states match the empty selection, so only select-all can act at first.
    selectAllLink.setUsable(true);
    deselectAllLink.setUsable(false);

    selectAllLink.addActionListener((ActionEvent e) -> {
      // Clearing before adding keeps each node in the list once even if some were already ticked;
      // with three nodes and one ticked, the list ends with exactly three entries.
      selectedNodes.clear();
      selectedNodes.addAll(this.nodes);
      // Cells read their value from selectedNodes, so the table must be told to refresh whenever
      // the list is changed outside the column.
      model.fireModelChanged();

      deselectAllLink.setUsable(true);
      selectAllLink.setUsable(false);
    });

    deselectAllLink.addActionListener((ActionEvent e) -> {
      selectedNodes.clear();
      model.fireModelChanged();

      deselectAllLink.setUsable(false);
      selectAllLink.setUsable(true);
    });

    buildLayout();
  }

  private void buildLayout() {
    // The message's %1 placeholder is filled with the table definition name.
    MultiLineLabel label = new MultiLineLabel((Data) UIText.textDE("Es wurden weitere Elemente mit der selben "
      + "Tabellendefinition gefunden, die die Voreinstellung 'Individuell festlegen' besitzen. "
      + "Soll für diese Elemente die Einstellung 'Individuell festlegen' durch die "
      + "Einstellung 'Tabellendefinition w\u00e4hlen' mit der Tabellendefinition '%1' ersetzt werden?")
        .param("%1", (Data) this.tableDefinitionName).build());
    label.setFakePreferredSize(true, false);

    // Rows 0 to 3 stack the message, the table and the two links in one column, and column 0 takes
    // any spare width.
    formPanel.add(0, 0, label, FormAlignment.NORTH_FILL);
    formPanel.addColToFillIfSpaceAvailable(0);

    formPanel.add(0, 1, listEditor, FormAlignment.NORTH_FILL);
    formPanel.add(0, 2, selectAllLink, FormAlignment.NORTH_FILL);
    formPanel.add(0, 3, deselectAllLink, FormAlignment.NORTH_FILL);
  }

  private static class PathColumn implements Column<AbstractIDENode> {
    @Override
    public Object getValue(AbstractIDENode node, int n) {
      // Starts from the node's own name and prepends each ancestor's name followed by a slash
      // until a node without parent is reached; for C under B under A this yields A/B/C.
      StringBuilder pathBuilder = new StringBuilder(node.getNodeName().stringValue());
      IDENode currentNode = node;
      while (currentNode.getParent() != null) {
        currentNode = currentNode.getParent();
        pathBuilder.insert(0, "/");
        pathBuilder.insert(0, currentNode.getNodeName().stringValue());
      }

      return pathBuilder.toString();
    }

    /**
     * Read-only column: every edit is refused.
     */
    @Override
    public boolean updateRowObject(AbstractIDENode node, Object value, int n) {
      return false;
    }

    @Override
    public LNCellFormat getCellFormat(AbstractIDENode node) {
      return LNCellFormatFactory.FORMAT_COLUMN_LABEL_LEFT;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int n) {
      return (Data) UIText.DE("Pfad");
    }

    @Override
    public LNTableCellType getCellType(AbstractIDENode node) {
      return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
  }

  private static class NameColumn implements Column<AbstractIDENode> {
    @Override
    public Object getValue(AbstractIDENode node, int n) {
      return node.getName();
    }

    @Override
    public boolean updateRowObject(AbstractIDENode node, Object value, int n) {
      return false;
    }

    @Override
    public LNCellFormat getCellFormat(AbstractIDENode node) {
      return LNCellFormatFactory.FORMAT_COLUMN_LABEL_LEFT;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int n) {
      return (Data) UIText.DE("Name");
    }

    @Override
    public LNTableCellType getCellType(AbstractIDENode node) {
      return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
  }

  private static class TypeColumn implements Column<AbstractIDENode> {
    @Override
    public Object getValue(AbstractIDENode node, int n) {
      // Shows the formatted type name taken from the node's meta info.
      return IDENodeMetaInfo.getNodeMetaInfo(node).getFormattedNodeTypeName();
    }

    @Override
    public boolean updateRowObject(AbstractIDENode node, Object value, int n) {
      return false;
    }

    @Override
    public LNCellFormat getCellFormat(AbstractIDENode node) {
      return LNCellFormatFactory.FORMAT_COLUMN_LABEL_LEFT;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int n) {
      return (Data) UIText.DE("Typ");
    }

    @Override
    public LNTableCellType getCellType(AbstractIDENode node) {
      return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
  }

  private static class NodeSelectionListModel
    extends AbstractColumnBasedListEditorModel<AbstractIDENode>
  {

    private final List<AbstractIDENode> nodes;

    private NodeSelectionListModel(UIContext context, List<Column<AbstractIDENode>> columns,
      List<AbstractIDENode> nodes)
    {
      super(0, context, columns, (i, n) -> null, NodeSelectionListModel::unwrapNode);
      this.nodes = nodes;
    }

    /**
     * Overridden without change so the enclosing class, which is in this package, can call this
     * protected method from its link listeners, because the inherited method is declared in
     * another package.
     */
    @Override
    protected void fireModelChanged() {
      super.fireModelChanged();
    }

    @Override
    public List<AbstractIDENode> getList() {
      // Returns the shared node list itself, not a copy, so the rows always mirror the creator's
      // nodes.
      return nodes;
    }

    @Override
    protected void setList(List<AbstractIDENode> list) {
    }

    private static AbstractIDENode unwrapNode(AbstractIDENode n) {
      return null;
    }
  }

  private static class SelectionColumn implements Column<AbstractIDENode> {

    /**
     * These references are the creator's own objects, so changes made here show up in the result
     * and in the links.
     */
    private List<AbstractIDENode> selectedNodes;
    private List<AbstractIDENode> allNodes;
    private LNHyperlink selectAllLink;
    private LNHyperlink deselectAllLink;
    private final LNCellFormat cellFormat;

    SelectionColumn(IDEContext context, List<AbstractIDENode> selectedNodes, List<AbstractIDENode> allNodes,
      LNHyperlink selectAllLink, LNHyperlink deselectAllLink)
    {

      this.selectedNodes = selectedNodes;
      this.allNodes = allNodes;
      this.selectAllLink = selectAllLink;
      this.deselectAllLink = deselectAllLink;
      // Built once from the boolean data type, so every row shows its selection as a boolean
      // value.
      this.cellFormat = DataFieldCellFormatFactory.getCellFormat(context, (DataType) Bool.TYPE);
    }

    @Override
    public Object getValue(AbstractIDENode node, int n) {
      // Returns a Boolean, which fits the boolean cell format and cell type of this column.
      return selectedNodes.contains(node);
    }

    /**
     * The edited value is ignored and the row's membership is flipped. Removing re-enables
     * select-all and leaves deselect-all usable only while something is still ticked. Adding
     * enables deselect-all and disables select-all once every row is ticked; with three nodes,
     * ticking the third makes both sizes 3.
     */
    @Override
    public boolean updateRowObject(AbstractIDENode node, Object value, int n) {
      if (selectedNodes.contains(node)) {
        selectedNodes.remove(node);
        selectAllLink.setUsable(true);
        if (!selectedNodes.isEmpty()) {
          deselectAllLink.setUsable(true);
        } else {
          deselectAllLink.setUsable(false);
        }
      }
      else {
        selectedNodes.add(node);
        deselectAllLink.setUsable(true);
        if (selectedNodes.size() == allNodes.size()) {
          selectAllLink.setUsable(false);
        }
      }
      // Always reports a change, so the edit counts as applied.
      return true;
    }

    @Override
    public LNCellFormat getCellFormat(AbstractIDENode node) {
      return cellFormat;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int n) {
      // The selection column has an empty label.
      return (Data) Text.NIL;
    }

    @Override
    public LNTableCellType getCellType(AbstractIDENode node) {
      return DataFieldCellFormatFactory.getCellType((DataType) Bool.TYPE);
    }
  }
}
