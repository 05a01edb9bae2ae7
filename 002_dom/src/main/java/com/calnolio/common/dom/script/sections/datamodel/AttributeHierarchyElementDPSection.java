/*
 * Builds the detail-panel section for an attribute hierarchy element. In DPSECTION mode it puts a
 * configuration tab first, with a string field bound to the model key "allMemberName" and a list
 * editor over the "attributeList" key. The list editor model shows two columns: a 1-based level
 * number and the attribute element. Attributes are edited through one combo box filled with the
 * attribute elements found under the model's "dimension" node. Both isMasterColumnValueInsertable
 * and setValue refuse an attribute that is already in the list.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AttributeElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class AttributeHierarchyElementDPSection extends DefaultDOMDPSection {

  /**
   * Binds both widgets to the section model in the constructor, then lays them out in a two-column
   * form with captions in column 0 and editors in column 1.
   */
  private static final class HierarchyConfigTab extends ConfigurationDPSectionTab {

    private final PanelStringField rootNameField;
    private final ListEditor levelsEditor;

    private HierarchyConfigTab(DOMDPSectionModel sectionModel) {
      rootNameField = new PanelStringField();
      rootNameField.setModelAndKey(sectionModel, "allMemberName");
      levelsEditor = new ListEditor();
      levelsEditor.setModel(new AttributeElementListEditorModel(sectionModel, "attributeList"));
      // Runs last because the layout adds rootNameField and levelsEditor, so both must already be
      // assigned.
      buildLayout();
    }

    private void buildLayout() {
      // Name des Wurzelelements
      add(0, 0, LNLabel.createCaption((Data) UIText.DE("Name des Wurzelelements:")), FormPanel.LABEL_WEST);
      add(1, 0, rootNameField, FormPanel.HORIZONTAL_FILL);
      // Ebenen
      add(0, 1, LNLabel.createCaption((Data) UIText.DE("Ebenen:")), FormPanel.LABEL_WEST);
      add(1, 1, levelsEditor);

      addColToFillIfSpaceAvailable(rootNameField);
    }

    /**
     * Empty because this tab registers no listeners of its own, so there is nothing to release.
     */
    @Override
    protected void kill() {
    }
  }

  private static final class AttributeElementListEditorModel extends AbstractPanelModelListEditorModel<AttributeElement> {

    /**
     * Static, so every instance of this model passes the same cell type to its superclass.
     */
    private static final LNTableCellType cellType = new LNTableCellType("attributeCellType");
    private final ListSelectionField attributeSelector;
    private final LNCellFormat cellFormat;

    private AttributeElementListEditorModel(PanelModel attributeHierarchyElementSectionModel, String attributeListFieldId) {
      super(attributeHierarchyElementSectionModel, 1, 2, cellType, attributeListFieldId);
      attributeSelector = new ListSelectionField();
      // The selector is attached to a cloned format, not to the shared FORMAT_TRAVERSABLE_LEFT
      // constant.
      cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      cellFormat.setCellEditor(attributeSelector);
      // Entries come from the "dimension" node of the section model, restricted to
      // AttributeElement instances.
      attributeSelector.setModel(InternalScriptUtil.createLNComboBoxModel((AbstractDOMNode) attributeHierarchyElementSectionModel.get("dimension"), AttributeElement.class, null));
    }

    /**
     * Returns false for null, for non-AttributeElement keys and for an attribute already listed,
     * so the same attribute cannot be added twice through this check.
     */
    public boolean isMasterColumnValueInsertable(Object key) {
      return key instanceof AttributeElement && !getList().contains((AttributeElement) key);
    }

    /**
     * The caller must pass an AttributeElement, because the cast is unchecked. The change event
     * lets the editor redraw.
     */
    public void insertRow(int dataIndex, Object entryKey) {
      getList().add(dataIndex, (AttributeElement) entryKey);
      fireModelChanged();
    }

    /**
     * Column 0 is derived from the row position rather than stored: dataIndex 0 shows level 1,
     * dataIndex 2 shows level 3. Reordering rows therefore renumbers the levels. Column 1 returns
     * the stored element, and any other column throws.
     */
    public Object getValue(int dataIndex, int columnIndex) {
      switch (columnIndex) {
        case 0:
          return dataIndex + 1;
        case 1:
          return getList().get(dataIndex);
        default:
          throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
      }
    }

    /**
     * Edits to the level column, and values that are not attributes, are ignored. An attribute
     * already in the list is also ignored, even when it is the value the row already holds, so the
     * row keeps its old entry.
     */
    public void setValue(int dataIndex, int columnIndex, Object value) {
      if (columnIndex != 1 || !(value instanceof AttributeElement)) {
        return;
      }
      AttributeElement attrElement = (AttributeElement) value;
      if (!getList().contains(attrElement)) {
        getList().set(dataIndex, attrElement);
      }
    }

    /**
     * Column 0 gets a fresh right-aligned clone on each call. Column 1 always returns the single
     * format that carries the combo box editor.
     */
    public LNCellFormat getCellFormat(int row, int col) {
      switch (col) {
        case 0:
          return LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        case 1:
          return cellFormat;
        default:
          throw new IllegalArgumentException("invalid column index: " + col + "!");
      }
    }

    /**
     * The empty row uses the same combo box format, so new levels are picked from the same
     * attribute list as existing ones.
     */
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      return this.cellFormat;
    }

    @Override
    @NotNull
    public Data getColumnLabel(int col, int level) {

      switch (col) {
        case 0:
          return (Data) UIText.DE("Ebene");
        case 1:
          return (Data) UIText.DE("Attribute");
        default:
          throw new IllegalArgumentException("invalid column index: " + col + "!");
      }
    }
  }

  /**
   * The configuration tab exists only in DPSECTION mode. Other modes show only what the base
   * section builds.
   */
  public AttributeHierarchyElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode configLevel) {
    super(uiContext, sectionModel, HelpID.create("ScriptDesigner.ASAttributeHierarchy"), configLevel);
    if (configLevel == DOMGUIController.Mode.DPSECTION) {
      insertTab(0, new HierarchyConfigTab(sectionModel));
    }
  }

}
