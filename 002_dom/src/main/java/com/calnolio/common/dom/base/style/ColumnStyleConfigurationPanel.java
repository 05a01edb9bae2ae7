/*
 * Builds the Swing panel that edits per-column styling of a DOM section: a column combo box, a
 * read-only style list editor and a list editor for style classes per column. The combo box always
 * lists "[Alle Spalten]" first, then the section's column names, and is rebuilt whenever the
 * section model's "columns" property changes. Choosing a column forwards a synthetic "columns"
 * change to the preview-backed style model, if there is one, and rechecks which parts are visible.
 * The checkbox is bound to "keyUseUserDefinedStyleClassesForColumn", and that value shows or hides
 * the style-class caption and its editor. Listeners added in the constructor stay registered until
 * deactivate() is called.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

/**
 * GUI for configuring the style and the user defined style classes of the columns of a DOM section<br>
 * Contains a column selector, a ListEditor showing the style of the selected column and a ListEditor for defining
 * the style classes per column.
 * 
 */
public class ColumnStyleConfigurationPanel extends AbstractStyleConfigurationPanel implements ActionListener {

  /**
   * Bound in the constructor to the section model key "keyUseUserDefinedStyleClassesForColumn".
   * Its value decides whether the style-class caption and editor below are shown.
   */
  private final PanelCheckBox useUserDefinedCheckBox = new PanelCheckBox(UIText.DE("Benutzerdefinierte Stilklassen verwenden"));
  private final LNLabel styleClassCaption = LNLabel.createCaption(UIText.DE("Stilklassen:"));
  /**
   * Edits the list stored under "keyColumnStyleConfigList". It is built with showMasterData false,
   * so it has only the column-name and style-class columns.
   */
  private final ListEditor conditionListEditor;

  private final DOMDPSectionModel sectionModel;
  private final DefaultLNComboBoxModel comboBoxModel;
  private final ColumnSelectionField columnSelector;
  /**
   * Always the first combo entry, so index 0 means "all columns". ColumnSelectionRenderer draws
   * that entry in gray.
   */
  private final static String ALL_COLUMNS_LABEL = "[Alle Spalten]";

  /**
   * Assigned in initStyleEditor to either a preview-backed wrapper or an empty one. It must be
   * released through deactivate().
   */
  private ListEditorModelWrapper styleModelWrapper;

  private ListEditor styleEditor;
  /**
   * Held in a field so that deactivate() can remove exactly this listener instance.
   */
  private final PropertyChangeListener useUserDefinedListener = evt -> updateConditionVisibility();


  /**
   * ctor
   *
   * @param uiContext
   *          The UI context
   * @param sectionModel
   *          The section model
   */
  public ColumnStyleConfigurationPanel(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
    this.sectionModel = sectionModel;
    this.comboBoxModel = new ColumnNameComboBoxModel(sectionModel);
    // The selector must exist before initStyleEditor runs, because the preview-backed style model
    // is given this selector.
    this.columnSelector = new ColumnSelectionField(this.comboBoxModel);
    columnSelector.addActionListener(this);
    initStyleEditor(uiContext);

    this.useUserDefinedCheckBox.setModelAndKey(sectionModel, "keyUseUserDefinedStyleClassesForColumn");
    // Keeps visibility in step when the checkbox or other code changes the key.
    sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyUseUserDefinedStyleClassesForColumn", useUserDefinedListener);

    this.conditionListEditor = new ListEditor(new ColumnStyleConfigListEditorModel(uiContext, sectionModel, "keyColumnStyleConfigList", false));
    // Runs only after conditionListEditor is assigned, because it toggles that editor; it sets the
    // initial visibility from the current model value.
    updateConditionVisibility();

    layoutComponents();
  }


  /**
   * Releases the section model listener and the listeners of the style model wrapper and the
   * column combo box model, all of which stay registered until this is called.
   */
  public void deactivate() {
    // Uses the same key and listener instance that the constructor registered.
    sectionModel.getPropertyChangeFacade().removePropertyChangeListener("keyUseUserDefinedStyleClassesForColumn", useUserDefinedListener);
    this.styleModelWrapper.deactivate();
    this.comboBoxModel.deactivate();
  }


  private void initStyleEditor(DOMUIContext uiContext) {
    // Without a perspective registered under "key_PreviewPerspective", the style editor shows an
    // empty wrapper's model instead.
    PreviewPerspective previewPerspective = (PreviewPerspective) uiContext.getCurrentDOMSection().getAdditionalPerspective("key_PreviewPerspective");
    if (previewPerspective != null) {
      this.styleModelWrapper = new LocalPropertyValuesListEditorModelWrapper(new ColumnLocalPropertyValuesListEditorModel(uiContext, sectionModel, previewPerspective, columnSelector));
    }
    else {
      this.styleModelWrapper = new EmptyListEditorModelWrapper();
    }
    // The wrapper is activated before its model is handed to the ListEditor; deactivate() undoes
    // this.
    this.styleModelWrapper.activate();
    styleEditor = new ListEditor(this.styleModelWrapper.getListEditorModel());
    // The style editor only edits values of rows the model supplies; rows cannot be added, removed
    // or reordered.
    styleEditor.setAddAndRemoveAvailable(false);
    styleEditor.setMoveAvailable(false);
    repaint();
  }


  private void layoutComponents() {
    // The grid has four rows: column selector, style editor, the checkbox across both columns,
    // then the style-class caption and editor.
    FormLayout layout = FormLayout.createEmbeddedDefault(this);
    int row = 0;
    layout.add(0, row, LNLabel.createCaption(UIText.DE("Spalte:")));
    layout.add(1, row++, columnSelector);
    layout.add(0, row, LNLabel.createCaption(UIText.DE("Stil:")), FormAlignment.LABEL_WEST);
    layout.add(1, row++, styleEditor, FormAlignment.BOTH_FILL);
    // Spans two grid columns and one row, so the checkbox has no caption cell.
    layout.add(0, row , 2, 1, useUserDefinedCheckBox, FormAlignment.WEST);
    ++row;
    layout.add(0, row, styleClassCaption, FormAlignment.LABEL_WEST);
    layout.add(1, row, conditionListEditor);
  }

  private void updateConditionVisibility() {
    // The key must hold a Boolean, because the cast unboxes it directly.
    boolean visible = (Boolean) sectionModel.get("keyUseUserDefinedStyleClassesForColumn");
    styleClassCaption.setVisible(visible);
    conditionListEditor.setVisible(visible);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Lets the style model refresh itself for the newly selected column.
    if (e.getSource() == columnSelector){
      // Only the preview-backed wrapper has a column style model to refresh; the empty wrapper is
      // skipped.
      if (styleModelWrapper.getListEditorModel() instanceof ColumnLocalPropertyValuesListEditorModel) {
        // Old and new values are null; the event only reuses the model's own "columns" handling,
        // with the model itself as source.
        PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(styleModelWrapper.getListEditorModel(), "columns", null, null);
        ((ColumnLocalPropertyValuesListEditorModel) styleModelWrapper.getListEditorModel()).propertyChange(propertyChangeEvent);
      }
      updateConditionVisibility();
    }
  }

  /**
   * Table model whose rows are ColumnStyleConfigurationContainer objects. It remembers which combo
   * index was last picked in its column-name cell editor, so new or edited rows know whether they
   * mean all columns.
   */
  private static class ColumnStyleConfigListEditorModel extends AbstractStyleClassListEditorModel {
    private final PanelModel panelModel;
    /**
     * Stays -1 until the cell editor's combo is used, so rows made before any pick are not flagged
     * as all-columns.
     */
    private int selectedColumnIndex = -1;


    private ColumnStyleConfigListEditorModel(DOMUIContext uiContext, DOMDPSectionModel sectionModel, String listKey, boolean showMasterData) {
      super(uiContext, sectionModel, listKey, true, "keyColumnStyleConfigList");
      this.panelModel = sectionModel;
      addColumn(new ColumnNameColumn(sectionModel));
      addColumn(new StyleClassColumn(uiContext));

      // The panel passes false, so the condition checkbox and formula columns are never added
      // here.
      if (showMasterData) {
        addColumn(new ConditionCheckBoxColumn());
        addColumn(new ConditionColumn(uiContext));
      }
    }

    public boolean isMasterColumnValueInsertable(Object item) {
      return true;
    }

    public void insertRow(int index, Object value) {
      // For example, if "[Alle Spalten]" was last picked (index 0), the new row concerns all
      // columns; with -1 or a real column index such as 2, it does not.
      boolean isAllColumn = (selectedColumnIndex == 0);
      ColumnStyleConfigurationContainer toAdd = new ColumnStyleConfigurationContainer((String) value, isAllColumn);
      getList().add(index, toAdd);
      // Notifies the editor after the row is inserted into the backing list.
      fireModelChanged();
    }

    /**
     * Column for selecting the name of the column a style configuration applies to
     */
    private class ColumnNameColumn implements SpannedColumn {

      private final LNTableCellType cellType = new LNTableCellType("Column");
      private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      private final ColumnSelectionField columnSelector;

      private ColumnNameColumn(DOMDPSectionModel sectionModel) {
        // This cell editor has its own combo model, separate from the panel's selector. That model
        // also listens for "columns" changes.
        columnSelector = new ColumnSelectionField(new ColumnNameComboBoxModel(sectionModel));
        cellFormat.setCellEditor(columnSelector);
        columnSelector.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Writes the enclosing model's field; insertRow and setValue read it later.
            selectedColumnIndex = columnSelector.getSelectedIndex();
          }
        });
      }

      @Override
      public int getColumnSpanning() {
        return 1;
      }

      @Override
      public Data getColumnLabel() {
        return UIText.DE("Spalte");
      }

      @Override
      public Object getValue(int rowIndex) {
        return ((ColumnStyleConfigurationContainer) getList().get(rowIndex)).getColumnName();
      }

      @Override
      public boolean setValue(int rowIndex, Object value) {
        ((ColumnStyleConfigurationContainer) getList().get(rowIndex)).setColumnName((String) value);
        ((ColumnStyleConfigurationContainer) getList().get(rowIndex)).setConcernsAllColumns(selectedColumnIndex == 0);
        return true;
      }

      @Override
      public LNCellFormat getCellFormat(int rowIndex, boolean selected) {
        return this.cellFormat;
      }

      @Override
      public LNTableCellType getCellType(int rowIndex) {
        return cellType;
      }
    }

    private class StyleClassColumn extends AbstractStyleClassColumn {
      private StyleClassColumn(DOMUIContext uiContext) {
        super(uiContext);
      }

      @Override
      public Object getValue(int rowIndex) {
        return ((ColumnStyleConfigurationContainer) getList().get(rowIndex)).getStyleClassElement();
      }

      @Override
      public boolean setValue(int rowIndex, Object value) {
        ((ColumnStyleConfigurationContainer) getList().get(rowIndex)).setStyleClassElement((AbstractStyleClassElement) value);
        return true;
      }
    }

    private class ConditionCheckBoxColumn extends  AbstractCheckBoxColumn {
      @Override
      public Object getValue(int rowIndex) {
        return getColumnConfigList().get(rowIndex).isHasCondition();
      }

      @Override
      public boolean setValue(int rowIndex, Object value) {
        // An unchanged value returns false without writing anything.
        if (Util.equals(getValue(rowIndex), value)) {
          return false;
        }
        // Any value that is not a Boolean counts as unchecked.
        boolean selected = (value instanceof Boolean) ? (Boolean) value : false;
        getColumnConfigList().get(rowIndex).setHasCondition(selected);
        // Unchecking also drops the stored condition, so a later re-check starts empty.
        if (!selected) {
          getColumnConfigList().get(rowIndex).setStyleClassValueCondition(null);
        }
        return true;
      }
    }


    private class ConditionColumn extends AbstractConditionColumn {
      private ConditionColumn(UIContext uiContext) {
        super(uiContext);
      }

      @Override
      public Object getValue(int rowIndex) {
        return getColumnConfigList().get(rowIndex).getStyleClassValueCondition();
      }

      @Override
      public boolean setValue(int rowIndex, Object value) {
        getColumnConfigList().get(rowIndex).setStyleClassValueCondition((StyleClassValueCondition) value);
        return true;
      }

      @Override
      protected boolean isEditable(int rowIndex) {
        // A condition can only be edited in rows whose condition checkbox is set.
        return getColumnConfigList().get(rowIndex).isHasCondition();
      }

      @Override
      protected LNCellEditor createConditionalCellEditor(UIContext uiContext, int rowIndex) {
        return new FormulaStyleClassCellEditor(uiContext, getValue(rowIndex));
      }
    }

    private List<ColumnStyleConfigurationContainer> getColumnConfigList() {
      // Reads the list from the section model on each call; the unchecked cast assumes the key
      // holds ColumnStyleConfigurationContainer objects.
      return (List<ColumnStyleConfigurationContainer>) panelModel.get("keyColumnStyleConfigList");
    }
  }

  static class ColumnSelectionField extends ListSelectionField {
    private ColumnSelectionField(LNComboBoxModel model) {
      super(model);
      setRenderer(new ColumnSelectionRenderer());
    }

    boolean isAllColumnsSelected() {
      // Index 0 is always ALL_COLUMNS_LABEL; see ColumnNameComboBoxModel.updateModel.
      return getSelectedIndex() == 0;
    }
  }


  /**
   * Grays the first list entry: it records the index being rendered, and getForeground reports
   * gray while that index is 0.
   */
  private static class ColumnSelectionRenderer extends DefaultListCellRenderer {
    private int row;
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index,
                                                  final boolean isSelected, final boolean cellHasFocus) {
      // Must be set before the super call, because that call configures the label and so reaches
      // the getForeground override.
      this.row = index;
      return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    @Override
    public Color getForeground() {
      // JComboBox renders its closed display cell with index -1, so there the selected item keeps
      // the normal color.
      if (row == 0) {
        return Color.GRAY;
      } else {
        return super.getForeground();
      }
    }


  }

  private static class ColumnNameComboBoxModel extends DefaultLNComboBoxModel implements PropertyChangeListener {
    private final DOMDPSectionModel sectionModel;

    public ColumnNameComboBoxModel(DOMDPSectionModel sectionModel) {
      this.sectionModel = sectionModel;
      // This listener is added here; ColumnNameComboBoxModel itself never removes it.
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener("columns", this);
      updateModel();

    }

    public void updateModel() {
      // Example: columns "A" and "B" give ["[Alle Spalten]", "A", "B"], so combo index i refers to
      // column i-1. An empty column list leaves only the all-columns entry.
      List<String> columnIdentifiers = new ArrayList<String>();
      columnIdentifiers.add(ALL_COLUMNS_LABEL);
      // The "columns" value must be a non-null List of ColumnConfiguration objects, or the loop
      // fails.
      for (ColumnConfiguration column : (List<ColumnConfiguration>) sectionModel.get("columns")) {
        columnIdentifiers.add(column.getColumnName());
      }
      setItemList(columnIdentifiers);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      updateModel();
    }
  }

}
