/*
 * Edits a multiple-choice value: an ordered list of UUIDs, each naming an entry of the concept
 * element's selected enum. The form component is a list editor over a private list model that
 * keeps the UUIDs in the panel model under VALUE_CHANGED. Every insert, removal or replacement
 * copies the current list, changes the copy, writes the whole list back with model.set and then
 * fires a change that reaches both the list listeners and the value manager. Rows are shown by
 * resolving each UUID to its enum entry, and cells are edited with the choice tree editor that
 * SingleChoiceValueEditor builds.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultipleChoiceValueEditor extends ComponentValueEditor {
    private final AbstractInstanceDocumentValueEditorModel model;

    public static MultipleChoiceValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        AbstractInstanceDocumentValueEditorModel panelModel =
                AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
        return new MultipleChoiceValueEditor(panelModel);
    }

    public MultipleChoiceValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
        super(panelModel);
        model = panelModel;
    }

    public static List<LNCellFormat> getCellFormatList() {
        LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        return Collections.singletonList(cellFormat);
    }

    /**
     * Each call builds a fresh ListEditor and list model, so each call also rebuilds the choice
     * cell format from the current enum and its hidden UUIDs.
     */
    @Override
    public XComponent getComponent() {
        return new ListEditor(new ChoiceListModel(model));
    }

    private static final class ChoiceListModel extends AbstractPanelModelListEditorModel<UUID> {
        private final AbstractInstanceDocumentValueEditorModel model;
        private final LNCellFormat cellFormat;

        /**
         * The cell format is built once here with applyFromFact false and is reused for every row,
         * every column and the empty insert row. The hidden UUIDs come from the value manager for
         * the selected enum.
         */
        private ChoiceListModel(AbstractInstanceDocumentValueEditorModel model) {
            super(model, 0, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
            this.model = model;
            EnumElement element = model.getConceptElement().getSelectedEnum();
            Set<UUID> hiddenUUIDs = model.getValueManager().getHiddenUUIDs(element);
            cellFormat = SingleChoiceValueEditor
                    .applyChoiceEditor(element, LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat(), false, hiddenUUIDs);
        }

        @Override
        public LNCellFormat getCellFormat(int hierarchySpacerCount, int columnIndex) {
            return cellFormat;
        }

        /**
         * Rejects a value already in the list, compared with Util.equals, so inserting through the
         * editor keeps each UUID at most once. An empty list accepts any value.
         */
        @Override
        public boolean isMasterColumnValueInsertable(Object value) {
            for (UUID uuid : getList()) {
                if (Util.equals(uuid, value)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void insertRow(int masterColumValueIndex, @Nullable Object masterColumnValue) {
            List<UUID> hiddenList = new ArrayList<>(getList());
            hiddenList.add(masterColumValueIndex, (UUID) masterColumnValue);
            model.set(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, hiddenList);
            fireModelChanged();
        }

        @Override
        public void removeRows(@NotNull List<Integer> rows) {
            List<UUID> hiddenList = new ArrayList<>(getList());
            // each removal shifts the following indices down by one
            int counter = 0;
            for (Integer removedColumn : rows) {
                // Rows must arrive in ascending order. For rows [1, 3] on [a, b, c, d], index 1
                // removes b and leaves [a, c, d]; then 3 - 1 = 2 removes d.
                hiddenList.remove(removedColumn + (counter--));
            }
            model.set(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, hiddenList);
            fireModelChanged();
        }

        /**
         * The column is ignored. A UUID that the enum no longer resolves is shown as an empty
         * string rather than null.
         */
        @Override
        public @Nullable Object getValue(int row, int column) {
            UUID uuid = getList().get(row);
            EnumElement enumElement = model.getConceptElement().getSelectedEnum();
            SelectableListElement selectableListElement = enumElement.findSelectedListElement(uuid);
            return selectableListElement == null ? "" : selectableListElement;
        }

        @Override
        public void setValue(int row, int column, @Nullable Object value) {
            List<UUID> hiddenList = new ArrayList<>(getList());
            hiddenList.set(row, (UUID) value);
            model.set(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, hiddenList);
            fireModelChanged();
        }

        @Nullable
        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }

        @NotNull
        @Override
        public Text getColumnLabel(int row, int column) {
            return Text.safeValueOf(model.getConceptElement().getSelectedEnum().toString());
        }

        /**
         * Runs the base notification first, then tells the value manager that the entry for this
         * concept element changed, so each list edit also reaches listeners outside the list
         * editor.
         */
        @Override
        protected void fireModelChanged() {
            super.fireModelChanged();
            model.getValueManager()
                    .fireValueEntryChanged(model.getConceptElement().getElementID(), model,
                            AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
        }

    }
}
