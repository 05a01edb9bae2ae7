/*
 * Handles columns whose values are resource paths picked from a tree. The constructor creates a
 * ResourceTreeSelectionField as the cell editor and lets it load its tree models. It then walks
 * every tree and records each node's display name by URIPath in pathNames. Display conversion is a
 * lookup in that map, and edits turn a chosen tree node back into its path, so both depend on the
 * trees loaded at construction.
 */
package com.calnolio.common.dom.dashboard.widgets.helper.valuesource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.DataTypeSpecificCellFormatCache;
import com.calnolio.common.dom.dashboard.widgets.ResourceTreeSelectionField;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

class ResourceHelper extends ValueSourceHelper {

  private final LNCellFormat cellFormat;
  private final Map<URIPath, String> pathNames = new HashMap<URIPath, String>();


  ResourceHelper(UIContext uiContext, ResourceValueSourceConfiguration configuration, DOMVariableDataProvider dataProvider, Map<String, Object> selectionTestData, TableValueElement tableElement) {

    super(uiContext, configuration, dataProvider, tableElement);
    // Cloned so the editor set below stays private to this helper.
    cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    // Any other UI context passes null to the editor and to its initialisation.
    final DOMUIContext domuiContext = uiContext instanceof DOMUIContext ? (DOMUIContext) uiContext : null;

    final ResourceTreeSelectionField cellEditor = new ResourceTreeSelectionField((ScriptTableElement) tableElement, configuration, domuiContext);
    cellFormat.setCellEditor(cellEditor);
    // Must run after the editor is created, since it reads the editor's loaded models to fill
    // pathNames.
    initSelectionData(dataProvider, cellEditor, domuiContext, selectionTestData, (ScriptTableElement) tableElement, configuration);
  }


  @Override
  LNCellFormat getCellFormat(@NotNull Data value, DataTypeSpecificCellFormatCache dataTypeSpecificCellFormatCache, boolean writeable) {

    // Read-only cells use the shared format without this helper's editor.
    if (writeable) {
      return cellFormat;
    }
    else {
      return LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT;
    }
  }


  @Override
  Object toDisplayValue(Data value) {

    // A path not found in any loaded tree has no entry and shows as null.
    final URIPath path = (URIPath) value;
    return pathNames.get(path);
  }


  @Override
  Data toData(String column, Object value) {

    // The value is expected to be a URIPathNode from the editor; the column name is not used.
    final ResourceTreeSelectionField.URIPathNode node = (ResourceTreeSelectionField.URIPathNode) value;
    return (Data) node.getPath();
  }


  @Override
  protected ResourceValueSourceConfiguration getValueSourceConfiguration() {
    return (ResourceValueSourceConfiguration) super.getValueSourceConfiguration();
  }


  private void initSelectionData(DOMVariableDataProvider dataProvider,
                                 ResourceTreeSelectionField cellEditor,
                                 DOMUIContext domuiContext,
                                 Map<String, Object> selectionTestData,
                                 ScriptTableElement tableElement,
                                 ResourceValueSourceConfiguration configuration) {

    cellEditor.initSelectionFieldData(dataProvider, domuiContext, selectionTestData, tableElement, configuration);

    // Each model has its own root, so every tree is registered.
    for (int i = 0; i < cellEditor.getTreeSelectionFieldModel().getModelCount(); i++) {
      registerPaths((ResourceTreeSelectionField.URIPathNode) cellEditor.getTreeSelectionFieldModel().getModel(i).getRoot());
    }
  }


  /**
   * Depth-first over the whole subtree; if two nodes share a path, the later one's name replaces
   * the earlier.
   */
  private void registerPaths(ResourceTreeSelectionField.URIPathNode node) {

    pathNames.put(node.getPath(), node.toString());
    for (ResourceTreeSelectionField.URIPathNode child : node.getChildren()) {
      registerPaths(child);
    }
  }
}
