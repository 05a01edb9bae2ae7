/*
 * Builds the detail-panel section for an input-field transformer, which reuses an
 * input-equals-output tab and, in detail-panel mode, puts a column-mapping tab first. That tab's
 * table lists each input data column from the section model's "inputDataColumnList" next to the
 * input field mapped to it in "columnToFieldMapping", a map keyed by column name. Editing the
 * field cell updates that map and fires a change on its key. Listeners on both keys make the table
 * re-read its rows. Cells of a mapped row whose field data type differs from the column's data
 * type are drawn in orange.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class InputFieldTransformerElementDPSection extends AbstractTransformerDPSection {

    /**
     * The input/output tab for this transformer is an InputEqualsOutputTab built from the same
     * model and context.
     */
    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
        return new InputEqualsOutputTab(model, context);
    }

    /**
     * The column tab is added only when the mode reports isDPSection. Inserting it at index 0
     * places it before any tabs the superclass constructor created.
     */
    public InputFieldTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID, DOMGUIController.Options... options) {
        super(context, model, helpID, mode, options);
        if (mode.isDPSection()) {
            insertTab(0, new ColumnEditorTab(model, context));
        }
    }

    /**
     * Tab holding a caption and a list editor over ColumnFieldMappingModel. The rows mirror the
     * section model's column list, so adding, removing, moving and printing are switched off in
     * the editor.
     */
    private static class ColumnEditorTab extends ConfigurationDPSectionTab {

        private ColumnEditorTab(DOMDPSectionModel model, DOMUIContext context) {
            ListEditor editor = new ListEditor(new ColumnFieldMappingModel(model, context));
            editor.setAddAndRemoveAvailable(false);
            editor.setPrintAvailable(false);
            editor.setMoveAvailable(false);
            add(0, 0, LNLabel.createCaption(UIText.DE("Spalten:")), FormAlignment.LABEL_WEST);
            add(1, 0, editor);
        }

        @Override
        protected void kill() {
        }
    }

    /**
     * Four-column table model: the input column's name and data type, then the mapped input field
     * and that field's data type. Rows are read from the section model on every call, and only the
     * field column can be written through setValue.
     */
    private static class ColumnFieldMappingModel extends AbstractListEditorModel<ColumnConfiguration> {

        private ColumnFieldMappingModel(DOMDPSectionModel model, DOMUIContext context) {
            super(0, 4, LNTableCellType.NO_COPY_PASTE_SUPPORTED);
            this.model = model;
            // One listener serves both keys, so any change to the column list or to the mapping
            // makes the editor re-read all rows through fireModelChanged.
            final PropertyChangeListener listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    fireModelChanged();
                }
            };
            this.model.getPropertyChangeFacade().addPropertyChangeListener("inputDataColumnList", listener);
            this.model.getPropertyChangeFacade().addPropertyChangeListener("columnToFieldMapping", listener);

            // The field cell editor is a tree selection over the current script's variable root
            // folder elements. The validator rejects any selected node that is not an
            // InputFieldElement, so only fields can be picked. The cast requires the current DOM
            // root to be a Script.
            final DOMTreeSelectionField selectionField = DOMTreeSelectionField.createCellEditor(
                    new DOMTreeSelectionField.AbstractValidator() {
                        @Override
                        public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                            Object selectedObject = path.getTreePath().getLastPathComponent();
                            if (!(selectedObject instanceof InputFieldElement)) {
                                throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld aus!"));
                            }
                        }
                    },
                    ((Script) context.getCurrentDOMSection().getCurrentDOMRoot()).getVariableRootFolderElements()
            );
            // fieldCellFormat is set in its declaration, which runs before this constructor body,
            // so it already exists here. getCellFormat clones it for every field cell, so each
            // clone carries this editor.
            fieldCellFormat.setCellEditor(selectionField);
        }

        private final DOMDPSectionModel model;
        /**
         * Template format for the field column. getCellFormat clones it per cell, so
         * markForeground's colour change never reaches this shared instance.
         */
        private final LNCellFormat fieldCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        @SuppressWarnings("unchecked")
        @Override
        protected List<ColumnConfiguration> getList() {
            return (List<ColumnConfiguration>) model.get("inputDataColumnList");
        }

        @Override
        public void insertRow(int index, Object contextObject) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getValue(int row, int column) {
            // Each call looks up the row's column name in the mapping. If a column has no entry,
            // columns 2 and 3 return null. For example, an unmapped column "price" shows its name
            // and type, followed by two empty cells.
            final ColumnConfiguration column2Field = getList().get(row);
            //noinspection unchecked
            final Map<String, InputFieldElement> map = (Map<String, InputFieldElement>) model.get("columnToFieldMapping");
            final InputFieldElement field = map.get(column2Field.getColumnName());

            switch (column) {
                case 0:
                    return column2Field.getColumnName();
                case 1:
                    return column2Field.getDataTypeBuilder();
                case 2:
                    return field == null ? null : field;
                case 3:
                    return field == null ? null : field.getDataTypeBuilder();
                default:
                    throw new IllegalArgumentException("invalid column index: " + column + "!");
            }
        }

        @Override
        public void setValue(int row, int column, Object value) {
            // Only column 2, the field, is writable, and writes to any other column are ignored. A
            // null value removes the row's mapping, while any other value replaces the previous
            // field for that column name. Firing "columnToFieldMapping" afterwards reaches this
            // model's own listener, which refreshes the table.
            if (column == 2) {
                final ColumnConfiguration column2Field = getList().get(row);
                //noinspection unchecked
                final Map<String, InputFieldElement> map = (Map<String, InputFieldElement>) model.get("columnToFieldMapping");
                if (value == null) {
                    map.remove(column2Field.getColumnName());
                } else {
                    map.put(column2Field.getColumnName(), (InputFieldElement) value);
                }
                model.firePropertyChange("columnToFieldMapping");
            }
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column) {
            final LNCellFormat format;
            // Every cell gets a fresh clone, either of the plain left-aligned format or of the
            // field template, so colouring one cell never affects another.
            switch (column) {
                case 0:
                case 1:
                case 3:
                    format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                    break;
                case 2:
                    format = fieldCellFormat.cloneFormat();
                    break;
                default:
                    throw new IllegalArgumentException("invalid column index: " + column + "!");
            }
            final ColumnConfiguration column2Field = getList().get(row);
            //noinspection unchecked
            final Map<String, InputFieldElement> map = (Map<String, InputFieldElement>) model.get("columnToFieldMapping");
            final InputFieldElement field = map.get(column2Field.getColumnName());
            // Column 0, the name, is never coloured. In a mapped row, columns 1 to 3 are all
            // marked, so a type mismatch shows across both type cells and the field cell.
            if ((field != null) && (column >= 1)) {
                markForeground(format, column2Field, field);
            }
            return format;
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return null;
        }

        @Override
        public int getColumnLabelRowCount() {
            // The header has two rows: a group row above a row of individual column labels.
            return 2;
        }

        @Override
        public int getColumnLabelCellSpanning(int column, int row) {
            // In the group row, columns 0 and 2 span two columns each. This gives one input header
            // over columns 0–1 and one fields header over columns 2–3, while every other header
            // cell spans one.
            if (row == 0 && (column == 0 || column == 2)) {
                return 2;
            } else {
                return 1;
            }
        }

        @NotNull
        @Override
        public UIText getColumnLabel(int column, int row) {
            // The group-row labels repeat for both columns of each pair, which matches the
            // spanning set by getColumnLabelCellSpanning.
            if (row == 0) {
                switch (column) {
                    case 0:
                    case 1:
                        return UIText.DE("Eingabe");
                    case 2:
                    case 3:
                        return UIText.DE("Felder");
                    default:
                        throw new IllegalArgumentException("invalid column index: " + column + "!");
                }
            } else {
                switch (column) {
                    case 0:
                        return UIText.DE("Spaltenname");
                    case 1:
                    case 3:
                        return UIText.DE("Datentyp");
                    case 2:
                        return UIText.DE("Feld");
                    default:
                        throw new IllegalArgumentException("invalid column index: " + column + "!");
                }
            }
        }

        /**
         * Compares the column's and the field's data type builders with Util.equals. The cell
         * turns orange only when they differ; when they are equal, the cloned format keeps its
         * default foreground.
         */
        private void markForeground(LNCellFormat format, @NotNull ColumnConfiguration column2Field, @NotNull InputFieldElement field) {
            if (!Util.equals(column2Field.getDataTypeBuilder(), field.getDataTypeBuilder())) {
                format.setForeground(LookAndFeel.COLOR_FOREGROUND_ORANGE);
            }
        }
    }
}
