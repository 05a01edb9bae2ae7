/*
 * Backs a table-style list editor that shows the formula variables (VariableDelegate entries) of
 * the current detail-panel node. updateColumnList rebuilds the columns from the current list. Each
 * cell call picks a ListEditorColumn by column index and passes it the row's VariableDelegate.
 * Edits go through that column's setValue, then trigger a full column rebuild. fireModelChanged
 * writes the list back to the section model under listPropertyName. The two static cell formats
 * are shared by every instance and carry the cell editor handed to the most recently constructed
 * model.
 */
package com.calnolio.common.dom.taxonomy.sections.conceptelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElement;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElementParent;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;
import com.calnolio.common.dom.taxonomy.elements.RuleElement;
import com.calnolio.common.dom.taxonomy.elements.RuleType;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TableKey;
import com.calnolio.common.dom.taxonomy.widgets.FormulaVariableTreeSelectionField;
import com.calnolio.common.dom.taxonomy.widgets.SelectableListSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * List editor model for variables.
 */
public class FormulaVariableListEditorModel extends AbstractPanelModelListEditorModel<VariableDelegate> {
    private final DOMDPSectionModel dpSectionModel;
    /**
     * Rebuilt from scratch by updateColumnList; the position in this list is the table's column
     * index, so every cell lookup depends on the current rebuild.
     */
    private final List<ListEditorColumn> columns = new ArrayList<>();
    private final String listPropertyName;
    /**
     * Static, so shared by all instances; each constructor replaces its cell editor, and
     * FieldOrTableColumn reads that editor back to talk to the tree selection field.
     */
    private static final LNCellFormat activeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    /**
     * Same editor as activeFormat but with a grey foreground; FieldOrTableColumn returns it for
     * deactivated value origins.
     */
    private static final LNCellFormat inactiveFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    /**
     * Dimensions listed here never get their own DimensionColumn, even when a variable's concept
     * uses them.
     */
    private final Set<DimensionElement> fixedDimensions = new HashSet<>();
    private final DOMUIContext uiContext;
    private final boolean showValueColumn;
    private final RuleElement rule;
    /**
     * Null means no specific row; ValueColumn then shows a placeholder for rules validated against
     * each row, and uses it to build row-specific table keys otherwise.
     */
    private final Integer rowIndex;

    public FormulaVariableListEditorModel(DOMDPSectionModel dpSectionModel, String listPropertyName, List<DimensionElement> fixedDimensions, LNCellEditor editor, DOMUIContext uiContext, boolean showValueColumn, RuleElement rule, @Nullable Integer rowIndex) {
        // Passes no fixed column names, since all columns come from the ListEditorColumn objects
        // built below.
        super(dpSectionModel, 0, listPropertyName, new String[]{});
        this.dpSectionModel = dpSectionModel;
        this.listPropertyName = listPropertyName;
        this.uiContext = uiContext;
        this.fixedDimensions.addAll(fixedDimensions);
        this.showValueColumn = showValueColumn;
        this.rule = rule;
        this.rowIndex = rowIndex;
        // Must run after the fields above are set, because it reads showValueColumn, rule,
        // uiContext and fixedDimensions; it also calls fireModelChanged, which writes the list
        // back to the section model during construction.
        updateColumnList();
        FormulaVariableListEditorModel.activeFormat.setCellEditor(editor);
        FormulaVariableListEditorModel.inactiveFormat.setCellEditor(editor);
        FormulaVariableListEditorModel.inactiveFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
    }

    /**
     * Rows cannot be added through the table; the call is ignored, so the list only changes
     * through the section model.
     */
    @Override
    public void insertRow(int row, Object value) {
        return;
    }

    @Override
    public Object getValue(int row, int column) {
        // Column index selects the column strategy and row index selects the variable; an index
        // beyond the current list or column count makes List.get throw.
        return this.columns.get(column).getValue(this.getList().get(row));
    }

    @Override
    public void setValue(int row, int column, Object value) {
        // A DOM node value is accepted only if the current node has no DOM root or the value comes
        // from the same root; values that are not DOM nodes, such as a RuleType or null, always
        // pass. A rejected value is dropped without any message.
        if (!(value instanceof AbstractDOMNode) || dpSectionModel.getCurrentNode().getDOMRootNode() == null ||
                ((AbstractDOMNode) value).getDOMRootNode() == dpSectionModel.getCurrentNode().getDOMRootNode()) {
            this.columns.get(column).setValue(this.getList().get(row), value);
            // Changing a variable's value origin can add or remove dimension and table-detail
            // columns, so the columns are rebuilt after every accepted write; this also discards
            // the per-entry format caches.
            updateColumnList();
        }
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return this.columns.get(column).getCellFormat(this.getList().get(row));
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
        return this.columns.get(column).getCellType();
    }

    /**
     * Returning null leaves the master column of an empty row without a format of its own.
     */
    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return null;
    }

    @Override
    public @NotNull Data getColumnLabel(int columnIndex, int role) {
        // The role argument is ignored; each column has a single label.
        return this.columns.get(columnIndex).getColumnLabel();
    }

    @Override
    public int getColumnCount() {
        return this.columns.size();
    }

    public String getReference(int row, int column) {
        // Gives the encoded element ID for the value-origin column when it points at a concept or
        // table column; every other column returns null.
        return this.columns.get(column).getReference(this.getList().get(row));
    }

    @Override
    public void fireModelChanged() {
        super.fireModelChanged();
        // After listeners are notified, the list is stored back into the section model, so edits
        // made on the VariableDelegate objects are committed there as well.
        dpSectionModel.set(this.listPropertyName, this.getList());
    }

    protected List<ListEditorColumn> getColumnList() {
        return this.columns;
    }

    @NotNull
    @Override
    protected List<VariableDelegate> getList() {
        // The section model may hold no list yet; the empty list lets the loops and row lookups
        // run without null checks.
        List<VariableDelegate> list = super.getList();
        if (list == null) {
            return Collections.emptyList();
        } else {
            return list;
        }
    }

    /**
     * Strategy for one table column: value access, cell type, format and label for a given
     * variable, plus an optional reference string.
     */
    protected interface ListEditorColumn {
        Object getValue(VariableDelegate entry);

        void setValue(VariableDelegate entry, Object newValue);

        LNTableCellType getCellType();

        LNCellFormat getCellFormat(VariableDelegate entry);

        @NotNull Data getColumnLabel();

        String getReference(VariableDelegate entry);
    }

    protected static class VariableNameColumn implements ListEditorColumn {
        /**
         * Each getCellFormat call returns a clone of this format, so changing the foreground of
         * one cell leaves the others unchanged.
         */
        private final LNCellFormat baseFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        DOMDPSectionModel sectionModel;
        private final boolean formulaColumn;
        private final boolean inRule;

        public VariableNameColumn(DOMDPSectionModel sectionModel) {
            this.sectionModel = sectionModel;
            final AbstractDOMNode currentNode = sectionModel.getCurrentNode();
            // Both flags capture the current node at construction time; because columns are
            // recreated on every rebuild, they reflect the node at the last updateColumnList.
            formulaColumn = (currentNode instanceof TableColumnElement) && ((TableColumnElement) currentNode).isFormula();
            inRule = currentNode instanceof RuleElement;
        }

        @Override
        public Object getValue(VariableDelegate entry) {
            return entry.getVariableName();
        }

        @Override
        public void setValue(VariableDelegate entry, Object newValue) {
            throw new UnsupportedOperationException("snh - not implemented yet: setValue");
        }

        @Override
        public LNTableCellType getCellType() {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public LNCellFormat getCellFormat(VariableDelegate entry) {
            // Validation messages go into a throwaway list, and only the boolean result is used.
            // The name turns red only when validation fails and the variable points at a table
            // column; invalid concept variables keep the normal colour.
            if (entry.validate(new ArrayList<>(), formulaColumn, inRule) ||
                    !(entry.getDelegateNode() instanceof TableColumnElement)) {
                return baseFormat.cloneFormat();
            }
            LNCellFormat format = baseFormat.cloneFormat();
            format.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            return format;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Variable");
        }

        @Override
        public String getReference(VariableDelegate entry) {
            return null;
        }
    }


    protected static class FieldOrTableColumn implements ListEditorColumn {
        /**
         * Custom cell type named field, separate from the plain string type so that this column
         * can be given its own renderer or editor.
         */
        private final LNTableCellType fieldCellType = new LNTableCellType("field");
        DOMDPSectionModel sectionModel;

        public FieldOrTableColumn(DOMDPSectionModel sectionModel) {
            this.sectionModel = sectionModel;
        }

        @Override
        public Object getValue(VariableDelegate entry) {
            // Side effect: tells the shared tree selection editor which variable is being shown,
            // so the editor has the right context before it is opened.
            if (activeFormat.getCellEditor() instanceof FormulaVariableTreeSelectionField) {
                ((FormulaVariableTreeSelectionField) activeFormat.getCellEditor()).setVariableDelegate(entry);
            }
            return entry.getDelegateNode();
        }

        @Override
        public void setValue(VariableDelegate entry, Object newValue) {
            // The new value is cast to DataTypeHolder, so only such nodes may be written here;
            // anything else causes a ClassCastException.
            entry.setDelegateNode((DataTypeHolder) newValue);
            if (activeFormat.getCellEditor() instanceof FormulaVariableTreeSelectionField) {
                // When the shared editor has a selected tree path, the dimension reference is
                // derived from that path and stored on the variable together with the new node.
                TreePath treePath = ((FormulaVariableTreeSelectionField) activeFormat.getCellEditor()).getTreeSelectionFieldModel().getSelection().getTreePath();
                if (treePath != null) {
                    entry.setDimReferenceEnum(((FormulaVariableTreeSelectionField) activeFormat.getCellEditor()).getDimReferenceEnum(treePath));
                }
            }
        }

        @Override
        public LNTableCellType getCellType() {
            return this.fieldCellType;
        }

        @Override
        public LNCellFormat getCellFormat(VariableDelegate entry) {
            LNCellFormat cellFormat;
            // A directly deactivatable origin is grey when it is not activated. A parent origin is
            // grey only when all its elements are deactivated, so a partly deactivated parent
            // still shows as active. Any other node uses the active format.
            if (entry.getDelegateNode() instanceof DeactivatableElement) {
                DeactivatableElement deactivatableEntry = (DeactivatableElement) entry.getDelegateNode();
                cellFormat = deactivatableEntry.isActivated() ? activeFormat : inactiveFormat;
            } else if (entry.getDelegateNode() instanceof DeactivatableElementParent) {
                DeactivatableElementParent deactivatableEntry = (DeactivatableElementParent) entry.getDelegateNode();
                cellFormat = deactivatableEntry.getActiveState() == RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED ? inactiveFormat : activeFormat;
            } else {
                cellFormat = activeFormat;
            }
            // Done again here because the format can be requested without getValue, and the editor
            // needs the current variable.
            if (activeFormat.getCellEditor() instanceof FormulaVariableTreeSelectionField) {
                ((FormulaVariableTreeSelectionField) activeFormat.getCellEditor()).setVariableDelegate(entry);
            }
            // Returns one of the shared static formats rather than a copy, so any change to it
            // affects every cell and every model instance.
            return cellFormat;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Werteherkunft");
        }

        @Override
        public String getReference(VariableDelegate entry) {
            final DataTypeHolder delegateNode = entry.getDelegateNode();
            if (sectionModel.getCurrentNode() instanceof RuleElement && delegateNode instanceof TableColumnElement) {
                return entry.getDelegateNode().getElementID().encode();
            }
            // Concept and table-column origins are identified by their encoded element ID; any
            // other origin has no reference.
            if ((delegateNode instanceof ConceptElement) || (delegateNode instanceof TableColumnElement)) {
                return entry.getDelegateNode().getElementID().encode();
            }
            return null;
        }
    }

    /**
     * Added only when the current node is a rule and at least one variable points at a table
     * column; it holds the rule type used to validate that column.
     */
    protected static class TableDetailsColumn implements ListEditorColumn {
        /**
         * Keyed by VariableDelegate, so lookups depend on its equals and hashCode; the cache lasts
         * only until the next column rebuild creates a new instance.
         */
        private final HashMap<VariableDelegate, LNCellFormat> cellFormats = new HashMap<>();
        private final DOMDPSectionModel sectionModel;
        private final LNTableCellType ruleTypeCellType = new LNTableCellType("ruleType");

        public TableDetailsColumn(DOMDPSectionModel sectionModel) {
            this.sectionModel = sectionModel;
        }

        public LNCellFormat getOrCreateCellFormat(VariableDelegate entry) {
            LNCellFormat cellFormat = this.cellFormats.get(entry);
            // Only table-column variables get a format and editor; for others this returns null
            // and nothing is cached, so the cell has no editor.
            if (cellFormat == null && entry.getDelegateNode() instanceof TableColumnElement) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                // The editor lists all rule types and binds to the section model property
                // keyRuleType.
                SelectionField selectableListEditor = SelectableListSelectionField.createSelectableListSelectionField(RuleType.getRuleTypes(), sectionModel, "keyRuleType");
                selectableListEditor.setUsable(true);
                cellFormat.setCellEditor(selectableListEditor);
                this.cellFormats.put(entry, cellFormat);
            }
            return cellFormat;
        }

        @Override
        public Object getValue(VariableDelegate entry) {
            RuleType ruleType = entry.getRuleType();
            // A table-column variable with no rule type shows SUMME as its default. The default is
            // only displayed and is not written back to the variable.
            if (entry.getDelegateNode() instanceof TableColumnElement && ruleType == null) {
                ruleType = RuleType.SUMME;
            }
            return ruleType;
        }

        @Override
        public void setValue(VariableDelegate entry, Object newValue) {
            // Expects a RuleType or null; any other type causes a ClassCastException.
            entry.setRuleType((RuleType) newValue);
        }

        @Override
        public LNTableCellType getCellType() {
            return ruleTypeCellType;
        }

        @Override
        public LNCellFormat getCellFormat(VariableDelegate entry) {
            return getOrCreateCellFormat(entry);
        }

        @Override
        public @NotNull Data getColumnLabel() {
            return UIText.DE("Tabellenvalidierung");
        }

        @Override
        public String getReference(VariableDelegate entry) {
            return null;
        }
    }

    protected static class DataTypeColumn implements ListEditorColumn {
        /**
         * A single format instance serves every row of this column.
         */
        private final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        @Override
        public Object getValue(VariableDelegate entry) {
            // Concept: type name, or Text.NIL when no type is set. Selectable list: its type name.
            // Table column: type name or null. Formula dimension element: type name, read without
            // a null check. Anything else: Text.NIL.
            if (entry.getDelegateNode() instanceof ConceptElement) {
                DataType dataType = entry.getDelegateNode().getDataType();
                if (dataType != null) {
                    return dataType.getName();
                }
                return Text.NIL;
            } else if (entry.getDelegateNode() instanceof SelectableListElement) {
                return ((SelectableListElement) entry.getDelegateNode()).getTypeName();
            } else if (entry.getDelegateNode() instanceof TableColumnElement) {
                DataType dataType = entry.getDelegateNode().getDataType();
                return dataType != null ? dataType.getName() : null;
            } else if (entry.getDelegateNode() instanceof FormulaDimensionElementElement) {
                return entry.getDelegateNode().getDataType().getName();
            } else {
                return Text.NIL;
            }
        }

        @Override
        public void setValue(VariableDelegate entry, Object newValue) {
            throw new UnsupportedOperationException("snh - not implemented yet: setValue");
        }

        @Override
        public LNTableCellType getCellType() {
            // Null cell type, so this column gets no type-specific renderer or editor.
            return null;
        }

        @Override
        public LNCellFormat getCellFormat(VariableDelegate entry) {
            return format;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Datentyp");
        }

        @Override
        public String getReference(VariableDelegate entry) {
            return null;
        }
    }

    /**
     * Not static, because getValue reads the outer model's rule and rowIndex.
     */
    protected class ValueColumn implements ListEditorColumn {
        private final LNCellFormat baseFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final boolean formulaColumn;
        private final InstanceDocumentValueManager valueManager;
        private final boolean inRule;

        public ValueColumn(DOMDPSectionModel sectionModel, DOMUIContext uiContext, RuleElement rule) {
            // Read from the UI context under keyValueManager; it may be absent, which getValue
            // handles first.
            valueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
            final AbstractDOMNode currentNode = sectionModel.getCurrentNode();
            inRule = currentNode instanceof RuleElement;
            formulaColumn = (currentNode instanceof TableColumnElement) && ((TableColumnElement) currentNode).isFormula();
        }

        @Override
        public Object getValue(VariableDelegate entry) {
            if (valueManager == null) {
                // we are displaying the variable detail page without an instance document context - thus we cannot resolve values
                return "";
            }
            // For a rule that validates against each row, a value exists only per row; without a
            // row index there is nothing single to show, so " - " is displayed.
            if (inRule && rule != null && rule.isValidateAgainstEachRow() && rowIndex == null) {
                return " - ";
            }
            if (entry.getDelegateNode() instanceof TableColumnElement) {
                final TableColumnElement columnElement = (TableColumnElement) entry.getDelegateNode();
                TableKey tableKey;
                // The ROW rule type reads the cell at rowIndex; every other rule type reads a key
                // for the whole column.
                if (entry.getRuleType() == RuleType.ROW) {
                    tableKey = InstanceDocumentValueManager.createTableKey(columnElement.getParentTable(), columnElement, rowIndex);
                } else {
                    tableKey = InstanceDocumentValueManager.createTableKey(columnElement.getParentTable(), columnElement);
                }
                return valueManager.read().getStringCalculationValue(tableKey);
            } else if (entry.getDelegateNode() instanceof SelectableListElement) {
                final SelectableListElement selectableListElement = (SelectableListElement) entry.getDelegateNode();
                // A selectable list shows its label in the DOM root's selected language rather
                // than a calculated value.
                return selectableListElement.getElementName(selectableListElement.getDOMRootNode().getSelectedLanguage().getID(), "label");
            } else {
                // Any other origin is cast to ConceptElement. The field key combines the concept
                // with the UUIDs of the chosen dimension elements, taken from the variable's
                // dimension-element map.
                FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey((ConceptElement) entry.getDelegateNode(), entry.getDimensionElementElementMap().values().stream().map(DOMNode::getUUID).collect(Collectors.toList()));
                return valueManager.read().getCalculationValue(fieldKey);
            }
        }

        @Override
        public void setValue(VariableDelegate entry, Object newValue) {
            throw new UnsupportedOperationException("snh - not implemented yet: setValue");
        }

        @Override
        public LNTableCellType getCellType() {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public LNCellFormat getCellFormat(VariableDelegate entry) {
            // Same colouring rule as the variable name, so an invalid table-column variable is red
            // in both columns.
            if (entry.validate(new ArrayList<>(), formulaColumn, inRule) ||
                    !(entry.getDelegateNode() instanceof TableColumnElement)) {
                return baseFormat.cloneFormat();
            }
            LNCellFormat format = baseFormat.cloneFormat();
            format.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            return format;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Wert");
        }

        @Override
        public String getReference(VariableDelegate entry) {
            return null;
        }
    }

    /**
     * One column per dimension that a variable's concept uses and that is not fixed. It lets the
     * user pick the dimension element the variable reads.
     */
    protected class DimensionColumn implements ListEditorColumn {
        private final DimensionElement dimensionElement;
        private final HashMap<VariableDelegate, LNCellFormat> cellFormats = new HashMap<>();
        private final LNTableCellType cellType;

        DimensionColumn(DimensionElement dimensionElement) {
            this.dimensionElement = dimensionElement;
            // The cell type name includes the dimension identifier, so each dimension column gets
            // its own type, and the editor for one dimension cannot be reused for another.
            this.cellType = new LNTableCellType("dimensionElement" + dimensionElement.getIdentifier());
        }

        public LNCellFormat getOrCreateCellFormat(VariableDelegate entry) {
            LNCellFormat cellFormat = this.cellFormats.get(entry);
            if (cellFormat == null) {
                cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                // The tree editor is rooted at this column's dimension. Its validator rejects
                // choosing a formula dimension element if the variable reports that it already
                // contains a formula, as checked with this dimension's element ID. Inside the
                // validator, dimensionElement still refers to the field, because the local of the
                // same name is declared later.
                cellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(this.dimensionElement, new DOMTreeSelectionField.AbstractValidator() {
                    @Override
                    public void validateSelection(TreeSelectionFieldTreePath selectedTreePath) throws SelectionException {
                        final Object object = selectedTreePath.getTreePath().getLastPathComponent();
                        if (object instanceof FormulaDimensionElementElement && entry.isContainingAFormulaAlready(dimensionElement.getElementID())) {
                            throw new SelectionException(UIText.DE("Bitte wählen Sie nur in einer Dimension dieser Variable eine Formel!"));
                        }
                    }
                }));

                // This local shadows the field and holds the element currently selected for this
                // dimension; the field is reached through this.dimensionElement.
                Object dimensionElement = entry.getSelectedDimensionElementMap().get(this.dimensionElement.getElementID());
                // The grey colour is decided once, when the format is created and cached; later
                // activation changes show only after the columns are rebuilt.
                if (dimensionElement instanceof DeactivatableElement && !((DeactivatableElement) dimensionElement).isActivated()) {
                    cellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
                } else if (dimensionElement instanceof DeactivatableElementParent
                        && ((DeactivatableElementParent) dimensionElement).getActiveState() == RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED) {
                    cellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
                }
                this.cellFormats.put(entry, cellFormat);
            }
            return cellFormat;
        }

        public DimensionElement getDimensionElement() {
            return this.dimensionElement;
        }

        @Override
        public Object getValue(VariableDelegate entry) {
            // With no selection, a cell that applies to this variable shows the dimension element
            // itself as a placeholder. A cell that does not apply shows null. The getCellFormat
            // call here may create and cache the format as a side effect.
            DimensionElementElementInterface dimensionElementElement = entry.getSelectedDimensionElementMap().get(dimensionElement.getElementID());
            if (dimensionElementElement == null) {
                if (getCellFormat(entry) != null) {
                    return getDimensionElement();
                } else {
                    return null;
                }
            } else {
                return dimensionElementElement;
            }
        }


        @Override
        public void setValue(VariableDelegate entry, Object newValue) {
            // Clearing the cell stores the dimension element itself, matching the placeholder
            // shown by getValue.
            if (newValue == null) {
                entry.setSelectedDimensionElement(dimensionElement.getElementID(), dimensionElement);
            } else {
                entry.setSelectedDimensionElement(dimensionElement.getElementID(), (DimensionElementElementInterface) newValue);
            }
        }

        @Override
        public LNTableCellType getCellType() {
            return this.cellType;
        }

        @Override
        public LNCellFormat getCellFormat(VariableDelegate entry) {
            // Only concept variables whose dimension list contains this dimension get a format and
            // editor; for any other variable the cell has no format, so it cannot be edited.
            if (entry.getDelegateNode() instanceof ConceptElement && ((ConceptElement) entry.getDelegateNode()).getDimensionList().contains(dimensionElement)) {
                return getOrCreateCellFormat(entry);
            }
            return null;
        }

        @Override
        public @NotNull Text getColumnLabel() {
            // The label is the dimension's own string form, not a fixed text.
            return Text.safeValueOf(this.dimensionElement.toString());
        }

        @Override
        public String getReference(VariableDelegate entry) {
            return null;
        }
    }

    protected DOMDPSectionModel getDpSectionModel() {
        return dpSectionModel;
    }

    Set<DimensionElement> getFixedDimensions() {
        // Returns the live set, so changes by callers affect the next column rebuild.
        return fixedDimensions;
    }

    public void updateColumnList() {
        // Starts from an empty list, so the columns and their per-entry format caches are new
        // after each call.
        columns.clear();

        columns.add(new VariableNameColumn(dpSectionModel));
        columns.add(new FieldOrTableColumn(dpSectionModel));
        // The value column is always built, but it is added only when showValueColumn is set.
        final ValueColumn valueColumn = new ValueColumn(this.dpSectionModel, this.uiContext, rule);
        if (showValueColumn) {
            columns.add(valueColumn);
        }
        boolean multiDrillDown = false;
        boolean hasTableColumn = false;
        final Map<DimensionElement, DimensionColumn> varDimensions = new HashMap<>();

        // Collects, without duplicates, every non-fixed dimension used by any concept variable,
        // and notes whether any concept has multi-dimensional drill-down and whether any variable
        // points at a table column.
        for (VariableDelegate variableDelegate : getList()) {
            var delegateNode = variableDelegate.getDelegateNode();
            if (delegateNode instanceof ConceptElement) {
                final ConceptElement concept = (ConceptElement) delegateNode;
                multiDrillDown |= concept.hasMultiDimensionalDrillDown();
                for (DimensionElement elementElement : concept.getDimensionList()) {
                    if (!varDimensions.containsKey(elementElement) && !fixedDimensions.contains(elementElement)) {
                        DimensionColumn dimensionDefinitionItem = new DimensionColumn(elementElement);
                        varDimensions.put(elementElement, dimensionDefinitionItem);
                    }
                }
            }
            if (delegateNode instanceof TableColumnElement) {
                hasTableColumn = true;
            }
        }
        // Dimension columns appear only if at least one concept has multi-dimensional drill-down,
        // and then for all collected dimensions. Example: concept A has D1 and D2 and drills down;
        // concept B has D2 and D3; D1 is fixed. That adds D2 and D3 once each, in HashMap order,
        // between the value and data-type columns.
        if (multiDrillDown) {
            columns.addAll(varDimensions.values());
        }
        columns.add(new DataTypeColumn());
        // Table details appear only for a rule that has at least one table-column variable, and
        // always come last.
        if (dpSectionModel.getCurrentNode() instanceof RuleElement && hasTableColumn) {
            columns.add(new TableDetailsColumn(dpSectionModel));
        }
        // Notifies the table that the column count may have changed and writes the list back to
        // the section model.
        fireModelChanged();
    }

}
