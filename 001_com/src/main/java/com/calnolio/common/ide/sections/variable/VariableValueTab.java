/*
 * Shows a detail tab that edits a variable node's value. The tab switches between a plain data
 * field and a StructField according to the kind of the variable's type source. While the tab is
 * active it listens to "propertyVariableTypeSource" to pick the editor and to
 * "propertyVariableValue" to keep the struct editor in step. Deactivating the tab removes both
 * listeners again.
 */
package com.calnolio.common.ide.sections.variable;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.TypeSource;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

public class VariableValueTab extends AbstractIDEDetailPanelTab {

  /**
   * Factory through which the detail panel creates this tab for a context and section model.
   */
  public final static IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = (IDEContext ctx, IDEDPSectionModel m) -> new VariableValueTab(ctx, m);

  private final PanelDataField valueField;
  private final StructField structField;

  public VariableValueTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
    super(ideContext, dpSectionModel, UIText.DE("Konfiguration"), true);
    valueField = new PanelDataField(ideContext, Text.TYPE);
    // The current node must be an IDEVariableNode, and the StructField keeps that node for the
    // life of the tab.
    structField = new StructField(ideContext, (IDEVariableNode) dpSectionModel.getCurrentNode());
    // This is set here, after structField, because the lambda reads that blank final field by its
    // simple name, which Java allows only once the field is definitely assigned.
    valueListener = event -> structField.handleValueChanged(event.getOldValue(), event.getNewValue());

    buildRows();
  }

  /**
   * Raw property values are turned into TypeSource objects first. A null old value stays null and
   * counts as "no previous type".
   */
  private final PropertyChangeListener typeSourceListener = event -> updateEditor(toTypeSource(event.getOldValue()), toTypeSource(event.getNewValue()));
  private final PropertyChangeListener valueListener;

  @Override
  public void activate() {
    getDPSectionModel().registerAndExecutePropertyChangeListener("propertyVariableTypeSource", typeSourceListener);
    getDPSectionModel().registerAndExecutePropertyChangeListener("propertyVariableValue", valueListener);
  }

  @Override
  public void deactivate() {
    getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener("propertyVariableTypeSource", typeSourceListener);
    getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener("propertyVariableValue", valueListener);
  }

  private void buildRows() {
    addRow(valueField, FormAlignment.WEST);
    addRow(structField, FormAlignment.WEST);
  }

  /**
   * The editor is swapped only when there was no previous type or its kind changed. For example,
   * DATA_TYPE changed to another DATA_TYPE leaves the bound value field as it is. On a swap the
   * struct view is cleared first, and any kind other than DATA_TYPE unbinds the value field by
   * giving it a null model.
   */
  private void updateEditor(TypeSource oldValueType, TypeSource newValueType) {
    if (oldValueType == null || newValueType.getType() != oldValueType.getType()) {
      structField.clear();
      if (newValueType.getType() == TypeSource.TypeSourceType.DATA_TYPE) {
        valueField.setModelAndKey(getDPSectionModel(), "propertyVariableValue");
        valueField.setVisible(true);
        structField.setVisible(false);
      } else {
        valueField.setModelAndKey(null, "propertyVariableValue");
        valueField.setVisible(false);
        structField.setVisible(true);
      }
    }
  }

  private TypeSource toTypeSource(@Nullable Object value) {
    if(value == null) {
      return null;
    }
    // The current node is cast to both AbstractIDENode and IDENodeListener, so it must be both.
    return TypeSource.createTypeSource(getIDEContext(), (AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), value);
  }
}
