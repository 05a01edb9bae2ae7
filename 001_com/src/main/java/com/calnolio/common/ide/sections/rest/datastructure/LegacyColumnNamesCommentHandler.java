/*
 * Supplies cell comments for a list editor. For the name column it shows the row entry's legacy
 * names as "Legacy-Namen: …", formatted as a display string. Every other column, any row index
 * outside the list, and any row without legacy names get null, which means no comment.
 */
package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

public class LegacyColumnNamesCommentHandler implements ListEditor.CommentHandler {

  private final IDEDPSectionModel model;
  private final String key;

  public LegacyColumnNamesCommentHandler(IDEDPSectionModel model, String propertyKey) {
    this.model = model;
    this.key = propertyKey;
  }

  public String getCommentForCell(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      // legacy names are only shown as comment of the name column
      List<IDEDataStructureEntry> fields = (List<IDEDataStructureEntry>) model.getValue(key);
      if (rowIndex >= 0 && rowIndex < fields.size()) {
        List<Name> names = fields.get(rowIndex).getLegacyNames();
        return names.isEmpty()
            ? null
            : DisplayDataFormatContextManager.toDisplayString(
                UIText.textDE("Legacy-Namen: %1").param("%1", Text.safeValueOf(CollectionUtil.buildListString(
                    names))).build());
      }
    }
    return null;
  }

}
