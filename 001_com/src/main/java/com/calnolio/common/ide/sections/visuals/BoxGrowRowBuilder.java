/*
 * Shows a pane's semantic children in a two-column list editor. Column 0 is a checkbox that tells
 * whether the child is in the "keyChildrenNodes" list, and column 1 is the child itself. Ticking
 * or unticking a box edits that list and writes it back to the section model. The child list is
 * rebuilt from the current pane node when "visualChildrenList" changes and, while the row is
 * active, when the node's project children change. A change to "keyChildrenNodes" only repaints
 * the rows. Rows cannot be added, removed or moved here.
 */
package com.calnolio.common.ide.sections.visuals;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.AbstractPaneVisualNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class BoxGrowRowBuilder implements RowBuilder {
  private final Data caption;
  private final Data columnLabel;

  /**
   * The caption labels the row, and columnLabel becomes the header over both columns.
   */
  BoxGrowRowBuilder(@NotNull Data caption, @NotNull Data columnLabel) {
    this.caption = caption;
    this.columnLabel=columnLabel;
  }

  @Override
  public void create(IDERowPanel currentRowPanel, IDEContext ideContext, IDEDPSectionModel sectionModel) {
    LNLabel label = LNLabel.createCaption(caption);

    ListEditorComponent listEditorComponent = new ListEditorComponent(sectionModel, ideContext);
    currentRowPanel.addRow(label, listEditorComponent, FormAlignment.WEST);
    // The label is set after the row is added, and setColumnLabel fires a model change so the
    // editor shows it.
    listEditorComponent.model.setColumnLabel(columnLabel);
  }


  /**
   * Links the model's listener on the node's project children to row activation: attach on
   * activate, detach on deactivate.
   */
  private static class ListEditorComponent implements RowMainComponent {
    private final ListEditor listEditor;
    private final ChildrenListModel model;

    private ListEditorComponent(IDEDPSectionModel sectionModel, IDEContext ideContext) {
      model = new ChildrenListModel(sectionModel, ideContext);
      listEditor = new ListEditor(model);
      // The rows come only from the pane's children, so the editor's add, remove and move controls
      // are turned off.
      listEditor.setAddAndRemoveAvailable(false);
      listEditor.setMoveAvailable(false);
    }

    @Override
    public void activate() {
      model.attach();
    }

    @Override
    public void deactivate() {
      model.detach();
    }

    @Override
    public Component getComponent() {
      return listEditor;
    }
  }

  private static class ChildrenListModel extends AbstractListEditorModel<VisualIDENode> {

    private final LNCellFormat checkboxFormat = LNCellFormatFactory.createFormatCheckboxCenter();
    private final LNCellFormat traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
    private final LNTableCellType checkboxType = new LNTableCellType("checkbox");
    private final LNTableCellType componentType = new LNTableCellType("component");

    private final List<VisualIDENode> children = new ArrayList<>();
    /**
     * Ignores the details of the change and rebuilds the whole list.
     */
    private final ListChangeListener<IDENode> childrenListener = listener -> reloadChildren();

    private Data columnLabel = Text.NIL;
    private final IDEDPSectionModel dpModel;
    private final IDEContext ideContext;

    private ChildrenListModel(IDEDPSectionModel dpModel, IDEContext ideContext) {
      super(1, 2, null);
      this.dpModel = dpModel;
      this.ideContext = ideContext;
      // These two section-model listeners are added once, in the constructor, and detach does not
      // remove them. Only childrenListener follows activation.
      dpModel.getPropertyChangeFacade().addPropertyChangeListener("keyChildrenNodes", event -> fireModelChanged());
      dpModel.registerAndExecutePropertyChangeListener("visualChildrenList", event -> reloadChildren());
    }

    @Override
    public void insertRow(int index, Object key) {
      throw new UnsupportedOperationException("insertRow not supported");
    }

    /**
     * Column 0 checks membership with List.contains, which relies on equals. Any other column
     * returns the node, which the traversable format displays.
     */
    public Object getValue(int row, int column) {
      VisualIDENode visual = getList().get(row);
      if (column == 0) {
        return ((List) dpModel.getValue("keyChildrenNodes")).contains(visual);
      } else {
        return visual;
      }
    }

    /**
     * The value is cast to Boolean whatever the column. The stored list is changed in place and
     * then set again so the property change is published. List.add appends even if the node is
     * already there, and remove drops only its first occurrence.
     */
    public void setValue(int row, int column, Object value) {
      List childrenNodesProperty = (List) dpModel.getValue("keyChildrenNodes");
      VisualIDENode visual = getList().get(row);
      if ((Boolean) value) {
        childrenNodesProperty.add(visual);
      } else {
        childrenNodesProperty.remove(visual);
      }
      dpModel.set("keyChildrenNodes", childrenNodesProperty);
    }

    public LNCellFormat getCellFormat(int row, int column) {
      if (column == 0) {
        return checkboxFormat;
      } else {
        return traversableFormat;
      }
    }

    /**
     * An empty row still gets the checkbox format in the master column, the same as column 0 of a
     * filled row.
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return checkboxFormat;
    }

    @NotNull
    @Override
    public Data getColumnLabel(int row, int column) {
      return columnLabel;
    }

    public LNTableCellType getCellType(int row, int column) {
      if (column == 0) {
        return checkboxType;
      } else {
        return componentType;
      }
    }

    /**
     * The header label spans both columns, so one label covers the checkbox and the node.
     */
    @Override
    public int getColumnLabelCellSpanning(int row, int column) {
      return 2;
    }

    protected List<VisualIDENode> getList() {
      return children;
    }

    /**
     * The list is reloaded right after registering, so changes made while the row was inactive are
     * picked up.
     */
    private void attach() {
      dpModel.getCurrentNode().getProjectChildren().addListener(childrenListener);
      reloadChildren();
    }

    private void detach() {
      dpModel.getCurrentNode().getProjectChildren().removeListener(childrenListener);
    }

    /**
     * The current node must be an AbstractPaneVisualNode, and its semantic children are looked up
     * through the context's node resolver.
     */
    private void reloadChildren() {
      children.clear();

      AbstractPaneVisualNode node = (AbstractPaneVisualNode) dpModel.getCurrentNode();
      children.addAll(node.getSemanticChildren(ideContext.getExternalAccessManager().getNodeResolver()));
      fireModelChanged();
    }

    private void setColumnLabel(@NotNull Data columnLabel) {
      this.columnLabel = columnLabel;
      fireModelChanged();
    }
  }
}
