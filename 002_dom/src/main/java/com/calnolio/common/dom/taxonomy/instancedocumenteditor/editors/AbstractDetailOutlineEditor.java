/*
 * Base for editors that show a detail outline as a row list. getComponent builds a list editor
 * around a lazily created list model, which is passed as both of its first two arguments, and lets
 * each model column decide its own width. Subclasses supply the model and decide whether empty
 * rows may be added. FieldKeySupplier ties the detail row key cache to an editor's lifetime: it
 * activates caching when constructed, reads the cached keys in get, and releases that activation
 * in kill.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import java.util.List;
import java.util.function.Supplier;

import ln.ui_x.XComponent;

public abstract class AbstractDetailOutlineEditor<T extends AbstractDetailOutlineListEditorModel> extends AbstractValueEditor {

    private T listModel;
    private TaxonomyListEditor listEditor;

    protected AbstractDetailOutlineEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
    }

    @Override
    public XComponent getComponent() {
        // The model is reused across calls, but each call creates a new list editor and points the
        // model at it, so getListEditor returns the latest one and is null before the first call.
        listModel = getListModel();
        listEditor = new TaxonomyListEditor(listModel, listModel, new DetailOutlineColumnWidths(), true);

        listModel.setListEditor(listEditor);

        listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        listEditor.addListEditorUserAction(listModel.getUserActionList(listEditor));

        if (allowsEmptyRowAdd()) {
            listEditor.setAddEmptyRowHandler(rowIndex -> {
                AccountChildKey accountChildFilter = getPanelModel().getFieldKey()
                                                                    .getAccountChildFilter();
                // Inserts after the row the action was taken on, e.g. an action on row 4 adds at
                // index 5, tagged with the account code of the panel's filter or null when no
                // filter is set.
                listModel.insertRow(rowIndex + 1, accountChildFilter == null ? null : accountChildFilter.getAccountCode());
            });
        }

        return listEditor;
    }

    abstract T createListModel();

    abstract boolean allowsEmptyRowAdd();

    T getListModel() {
        if (listModel == null) {
            listModel = createListModel();
        }
        return listModel;
    }

    TaxonomyListEditor getListEditor() {
        return listEditor;
    }

    private class DetailOutlineColumnWidths extends DefaultColumnWidthSupport {
        @Override
        public int getResizeColumnIndex(int column) {
            // Each column decides which column a resize changes.
            return listModel.getDetailColumn(column)
                            .getColumnIndexToAdjust(column);
        }

        @Override
        public int getColumnWidth(int column) {
            // The default width is handed to the column, which may adjust it using the default UI
            // scale context.
            int preferredWidth = super.getColumnWidth(column);
            AbstractDetailOutlineListEditorModel.DetailOutlineListEditorColumn detailOutlineListEditorColumn = listModel.getDetailColumn(column);
            return detailOutlineListEditorColumn.getColumnWidth(preferredWidth, UIScalingManagerService.getDefaultUIScaleContext());
        }
    }

    public static class FieldKeySupplier implements Supplier<List<FieldKey>> {

        private final InstanceDocumentValueManager valueManager;
        private final FieldKey fieldKey;

        FieldKeySupplier(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
            this.valueManager = valueManager;
            this.fieldKey = fieldKey;
            // Every supplier holds one activation from here until kill, so kill must be called
            // once per supplier to keep the cache counts balanced.
            valueManager.read().activateDetailRowKeyCaching(fieldKey);
        }

        @Override
        public List<FieldKey> get() {
            return valueManager.read().getOrCreateDetailRowKeys(fieldKey);
        }

        public void kill() {
            valueManager.read().deactivateDetailRowKeyCaching(fieldKey);
        }
    }
}
