/*
 * Supplies a cell tooltip listing an entry's legacy names for the first column of a data-structure
 * list editor. The list is read from the model under the given key on each call, so it always
 * reflects current entries. Rows out of range, other columns and entries without legacy names get
 * null.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;

public final class LegacyColumnNamesCommentHandler implements ListEditor.CommentHandler {
    private final DOMDPSectionModel model;
    private final String listKey;

    public LegacyColumnNamesCommentHandler(DOMDPSectionModel model, String listKey) {
        this.model = model;
        this.listKey = listKey;
    }

    public String getCommentForCell(int rowIndex, int columnIndex) {
        List<DOMDataStructureEntry> list = (List)this.model.get(this.listKey);
        if (columnIndex == 0 && rowIndex >= 0 && rowIndex < list.size() && !list.get(rowIndex).getLegacyNames().isEmpty()) {
            // Fills the %1 placeholder with the entry's legacy names joined into one list string,
            // then turns the result into a display string.
            return DisplayDataFormatContextManager.toDisplayString((Data) UITextBlock.textDE("Legacy-Namen: %1").param("%1", Text.safeValueOf(CollectionUtil.buildListString(list.get(rowIndex).getLegacyNames()))).build());
        } else {
            return null;
        }
    }
}
