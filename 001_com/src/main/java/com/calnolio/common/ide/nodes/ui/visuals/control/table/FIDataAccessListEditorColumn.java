/*
 * Defines a list-editor column whose cells hold a URIPath stored in one column of an InputDataRow,
 * reached through InputDataRowPropertyWrapper. The viewer is a label that shows the display value,
 * and its symbol if it has one, that the URI FI data-model access derives from the stored path.
 * The editor is a tree-selection node created by that same access. TreeSelectionProperty links the
 * two sides: it translates the stored URIPath into a TreePath for the node and writes a chosen
 * TreePath back as a URIPath. The node's chosen value is synchronized with it while the cell is
 * bound.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.table;

import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.lisa.resources.SymbolOwner;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.listener.WeakValueChangeListener;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.object.ChangeAwareObjectProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.Image;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;
import ln.ui_node.UIImageView;
import ln.ui_node.UINode;
import ln.ui_node.UINodeService;
import ln.ui_node._impl.ActivatableUINode;
import ln.ui_node.control.UILabel;
import ln.ui_node.control.grid.cellnodefactory.GridCellContent;
import ln.ui_node.control.grid.cellnodefactory.KeyCharCapableGridCellContent;
import ln.ui_node.control.grid.impl.UIComplexGrid;
import ln.ui_node.control.selection.TreePath;
import ln.ui_node.control.selection.UITreeSelectionBase;
import ln.ui_node.styling.TagIdentifiers;
import ln.ui_visual.control.grid.listeditor.columns.ListEditorColumn;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FIDataModelAccess;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FIDataAccessListEditorColumn implements ListEditorColumn<URIPath, InputDataRowPropertyWrapper> {

  private final UserDefinedDataType<URIPath> columnDataType = UserDefinedDataType.valueOf((DataType) URIPath.TYPE);
  private final DashboardContext context;
  private final FIValueSourceConfiguration valueSourceConfiguration;
  private final UIName columnName;
  /**
   * Selects which column of each wrapped row the cells read and write.
   */
  private final int columnIndex;


  public FIDataAccessListEditorColumn(DashboardContext context, FIValueSourceConfiguration valueSourceConfiguration, UIName columnName, int columnIndex) {
    this.context = context;
    this.valueSourceConfiguration = valueSourceConfiguration;
    this.columnName = columnName;
    this.columnIndex = columnIndex;
  }

  @Override
  public UIName getColumnName() {
    return columnName;
  }


  @Override
  public UserDefinedDataType<URIPath> getColumnDataType() {
    return columnDataType;
  }

  @Override
  public NotNullProperty<URIPath> propCellValue(InputDataRowPropertyWrapper row) {
    // The wrapper caches one property per column, so repeated calls for the same row return the
    // same property, and setting it writes into the row.
    return row.getProperty(columnIndex);
  }

  @Override
  public GridCellContent createCellViewer() {
    // Each call creates a new viewer with its own label.
    return new LabelCellContent(valueSourceConfiguration);
  }

  @Override
  public GridCellContent createCellEditor(UIComplexGrid complexGrid) {
    // Each editor gets its own selection node, built from the dashboard's UI context and data
    // provider.
    ActivatableUINode<UITreeSelectionBase> controlNode = ExternalAccessManager.getInstance().getFIDataModelAccess(IdentifierFieldDataType.URI)
        .createSelectionUINodeForCell(context.getUIContext(), context.getDataProvider(), valueSourceConfiguration);
    controlNode.getUINode().setIdentifier(Identifier.valueOf("$listEditorFIAccess"));
    return new SelectionCellContent(valueSourceConfiguration, controlNode);
  }

  /**
   * This property wraps the FI-Browser value.
   */
  private static class TreeSelectionProperty extends ChangeAwareObjectProperty<TreePath> {

    private final UITreeSelectionBase selection;
    private final NotNullProperty<URIPath> valueProperty;
    private final FIValueSourceConfiguration valueConfiguration;
    /**
     * The listener is held in a field because it is registered only through a
     * WeakValueChangeListener, and this strong reference keeps it alive for as long as the
     * property lives.
     */
    private final ValueChangeListener<URIPath> valueListener = new ValueChangeListener<URIPath>() {

      @Override
      public void changed(ObservableValue<URIPath> observableValue, URIPath oldValue, URIPath newValue) {
        // Converts an externally changed URIPath into a display value and then a tree path, so the
        // node follows edits that arrive from the row side.
        FIDataModelAccess fiDataModelAccess = ExternalAccessManager.getInstance().getFIDataModelAccess(IdentifierFieldDataType.URI);
        Object displayValue = fiDataModelAccess.toDisplayValue(valueConfiguration, newValue);
        set(selection.toTreePath(displayValue));
      }
    };


    /**
     * @param selection The actual FI-Browser node
     */
    public TreeSelectionProperty(UITreeSelectionBase selection, NotNullProperty<URIPath> valueProperty, FIValueSourceConfiguration valueConfiguration) {
      // Seeds the property with the tree path for the currently stored value, so the node opens on
      // it; getValueAsObject is cast to Data for the conversion.
      super(selection.toTreePath(ExternalAccessManager.getInstance().getFIDataModelAccess(IdentifierFieldDataType.URI).toDisplayValue(valueConfiguration, (Data) valueProperty.getValueAsObject())));
      this.selection = selection;
      this.valueProperty = valueProperty;
      this.valueConfiguration = valueConfiguration;

      this.valueProperty.addChangeListener(new WeakValueChangeListener<URIPath>(valueListener));


    }


    @Override
    protected void changed(@Nullable TreePath oldPath, @Nullable TreePath newPath) {
      FIDataModelAccess fiDataModelAccess = ExternalAccessManager.getInstance().getFIDataModelAccess(IdentifierFieldDataType.URI);
      // A cleared selection (a null path) is stored as URIPath.NIL; otherwise the chosen element
      // is converted with the configured FI category.
      valueProperty.set(newPath == null ? URIPath.NIL : (URIPath) fiDataModelAccess.toData(newPath.getElement(), valueConfiguration.getFICategory()));
    }
  }


  private static class SelectionCellContent implements KeyCharCapableGridCellContent<NotNullProperty<URIPath>> {

    private final FIValueSourceConfiguration configuration;
    private final ActivatableUINode<UITreeSelectionBase> node;


    SelectionCellContent(FIValueSourceConfiguration configuration, ActivatableUINode<UITreeSelectionBase> node) {
      super();
      this.configuration = configuration;
      this.node = node;
    }

    @Override
    public UINode doGetCellContentNode() {
      return node.getUINode();
    }


    @Override
    public void bindContent(@NotNull NotNullProperty<URIPath> property) {
      UITreeSelectionBase treeSelection = node.getUINode();

      // A new TreeSelectionProperty is made on each bind, tying the node's chosen value to this
      // cell's row value. The node is activated only after the binding exists.
      treeSelection.propChosenValue().synchronizeWith(new TreeSelectionProperty(treeSelection, property, configuration));

      node.activate();
    }


    @Override
    public void unbindContent(@NotNull NotNullProperty<URIPath> property, Bool aBoolean) {
      // The node is deactivated before its chosen value is unbound, which reverses the order used
      // in bindContent.
      node.deactivate();
      node.getUINode().propChosenValue().unbind();
    }

    @Override
    public boolean handleCharacter(char character) {
      // Only the space key is consumed: it schedules the node to show through runLater. Every
      // other character returns false.
      if (character == ' ') {
        UINodeService.get().runLater(() -> node.getUINode().show());
        return true;
      }
      return false;
    }
  }

  private static class LabelCellContent implements GridCellContent<NotNullProperty<URIPath>> {

    private final FIValueSourceConfiguration configuration;

    LabelCellContent(FIValueSourceConfiguration configuration) {
      this.configuration = configuration;
      // The label is initialized by its field initializer, which runs before this constructor body
      // even though the field is declared further down.
      label.getStyleOrganizer().addTag(TagIdentifiers.TAG_INNER);
    }

    @Override
    public UINode doGetCellContentNode() {
      return label;
    }

    @Override
    public void bindContent(@NotNull NotNullProperty<URIPath> property) {
      FIDataModelAccess fiAccess = ExternalAccessManager.getInstance().getFIDataModelAccess(IdentifierFieldDataType.URI);

      Object value = property.getValueAsObject();
      Object displayValue = fiAccess.toDisplayValue(configuration, (Data) value);

      // A null display value gives Text.NIL.
      label.propText().set(displayValue == null ? Text.NIL : Text.valueOf(displayValue.toString()));

      // A graphic is set only when the display value owns a symbol.
      if (displayValue instanceof SymbolOwner) {
        label.propGraphic().set(UIImageView.create(Image.valueOf(((SymbolOwner) displayValue).getSymbol())));
      }

    }

    @Override
    public void unbindContent(@NotNull NotNullProperty<URIPath> property, Bool aBoolean) {}

    private final UILabel label = UILabel.create();
  }
}
