/*
 * Builds the detail-panel section for an attribute of a dimension. In DPSECTION mode it inserts,
 * as its first tab, a scrollable form. The form has list editors for key columns, name columns and
 * relationships, a sort checkbox with an attribute picker, and three more checkboxes, all bound to
 * keys of the section model. The two column editors pair a table taken from the model's JDBC data
 * model with a column whose choices depend on that table. The relationship editor pairs another
 * attribute of the same dimension with an optional name, and it turns away the current attribute
 * and duplicates. Every editor works on a list stored under a model key and fires a model change
 * after each edit.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.OLAPFormatFactory;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AttributeElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class AttributeElementDPSection extends DefaultDOMDPSection
{
    /**
     * Prefix for the error raised when an editor model gets a column index other than 0 or 1.
     * Index 2, for example, gives "invalid column index: 2!".
     */
    private static final String INVALID_COLUMN_INDEX_MESSAGE = "invalid column index: ";

    /**
     * The label getters are protected and not final, and the constructor calls them before initUI.
     * A subclass can therefore change the checkbox texts, and can append rows through addRow.
     */
    public static class AttributeElementConfigurationTab extends ConfigurationDPSectionTab
    {
        private final DOMDPSectionModel model;
        private final InnerFormPanel innerPanel = new InnerFormPanel();
        /**
         * Rows added to this layout stack inside innerPanel, and the last row fills the remaining
         * height. innerPanel in turn is the view of scrollPane.
         */
        private final VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefaultFillLastRow(innerPanel);
        private final LNScrollPane scrollPane = LNScrollPane.create(innerPanel);
        private final ListEditor keyColumnsEditor = new ListEditor();
        private final ListEditor nameColumnsEditor = new ListEditor();
        private final ListEditor relationshipsEditor = new ListEditor();
        private PanelCheckBox sortCheckBox;
        private final LNLabel attributeLabel = LNLabel.createCaption(UIText.DE("Attribut:"));
        private final PanelComboBoxModel sortAttributeModel = new PanelComboBoxModel();
        private final ListSelectionField sortAttributeField = new ListSelectionField();
        private PanelCheckBox hierarchyEnabledCheckBox;
        private PanelCheckBox hierarchyVisibleCheckBox;
        private PanelCheckBox aggregatableCheckBox;
        private final ListSelectionField tableField = new ListSelectionField();
        /**
         * This format, with tableField as its editor, renders column 0 of both column editors and
         * the master cell of their empty rows.
         */
        private final LNCellFormat tableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private PropertyChangeListener sortListener;

        AttributeElementConfigurationTab(DOMUIContext context, DOMDPSectionModel model)
        {
            super(true);
            tableFormat.setCellEditor(tableField);
            // The listener is created first because initUI registers it. It reacts only to events
            // from sortCheckBox, whether the box is checked or unchecked. It updates the picker's
            // visibility and then drops the picker selection.
            sortListener = new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    final Object source = evt.getSource();
                    if (source == sortCheckBox)
                    {
                        updateVisibility();
                        sortAttributeField.setSelectedIndex(-1);
                    }
                }
            };

            this.model = model;
            // Without a "jdbcDataModel" node, the table choice list is empty, so no column row can
            // pick a table.
            JDBCDataModelElement root = (JDBCDataModelElement) model.get("jdbcDataModel");
            if (root != null)
            {
                tableField.setModel(InternalScriptUtil.<JDBCDataModelTableElement>createLNComboBoxModel(root, JDBCDataModelTableElement.class, null));
            }
            else
            {
                tableField.setModel(new DefaultLNComboBoxModel(Collections.<JDBCDataModelTableElement>emptyList()));
            }
            // These checkboxes get their texts from the overridable getters, which is why they are
            // built here and not in field initializers.
            this.sortCheckBox = new PanelCheckBox(getSortLabel());
            this.hierarchyEnabledCheckBox = new PanelCheckBox(getEnabledLabel());
            this.hierarchyVisibleCheckBox = new PanelCheckBox(getVisibilityLabel());
            this.aggregatableCheckBox = new PanelCheckBox(getAggregatableLabel());
            aggregatableCheckBox.setModelAndKey(model, "aggregatable");
            sortCheckBox.setModelAndKey(model, "isSortedByAttribute");
            sortAttributeModel.setModelAndKey(model, "sortAttribute");
            // The sort choices are the attribute elements found under the model's "dimension"
            // node.
            sortAttributeModel.setItemList(InternalScriptUtil.<AttributeElement>getScriptElements((AbstractDOMNode) model.get("dimension"), AttributeElement.class));
            sortAttributeField.setModel(sortAttributeModel);
            sortAttributeField.activate();
            hierarchyEnabledCheckBox.setModelAndKey(model, "hierarchyEnabled");
            hierarchyVisibleCheckBox.setModelAndKey(model, "hierarchyVisible");

            // Key columns can be added, removed and moved. The name editor passes true, and initUI
            // turns off add, remove and move for it, so its rows can only be edited or cleared.
            keyColumnsEditor.setModel(new TableColumnListEditorModel(context, model, "keyColumns", false));
            nameColumnsEditor.setModel(new TableColumnListEditorModel(context, model, "nameColumn", true));
            relationshipsEditor.setModel(new AttributeRelationshipListEditorModel(model));

            // initUI must run after all editors have their models, since it places them in the
            // form. The visibility pass then hides the sort picker if the box starts unchecked.
            initUI();

            updateVisibility();
        }

        @Override
        protected void kill()
        {
            sortCheckBox.getPropertyChangeFacade().removePropertyChangeListener("property/selected", sortListener);
        }

        /**
         * This method is final because the constructor calls it. Labels sit in column 0 and
         * widgets in column 1 for rows 0 to 3, and rows 4 to 6 span both columns. The extra gap
         * before row 4 sets the three plain checkboxes apart.
         */
        protected final void initUI()
        {
            FormPanel formPanel = new FormPanel(UIText.DE("Konfiguration"), true);
            nameColumnsEditor.setAddAndRemoveAvailable(false);
            nameColumnsEditor.setMoveAvailable(false);

            InnerFormPanel sortPanel = new InnerFormPanel();
            // The label and picker share one horizontal panel in row 3, so updateVisibility can
            // hide both while the checkbox stays in place.
            HorizontalFormFlowLayout sortOuterLayout = HorizontalFormFlowLayout.createEmbeddedDefault(sortPanel);
            sortOuterLayout.addColumn(attributeLabel, HorizontalFormFlowLayout.LABEL_WEST);
            sortOuterLayout.addColumn(sortAttributeField);

            formPanel.add(0, 0, LNLabel.createCaption(UIText.DE("Schlüssel:")), FormLayout.LABEL_WEST);
            formPanel.add(1, 0, keyColumnsEditor);
            formPanel.add(0, 1, LNLabel.createCaption(UIText.DE("Name (optional):")), FormLayout.LABEL_WEST);
            formPanel.add(1, 1, nameColumnsEditor);
            formPanel.add(0, 2, LNLabel.createCaption(UIText.DE("Beziehungen:")), FormLayout.LABEL_WEST);
            formPanel.add(1, 2, relationshipsEditor);
            formPanel.add(0, 3, sortCheckBox);
            formPanel.add(1, 3, sortPanel);
            formPanel.add(0, 4, 2, 1, hierarchyEnabledCheckBox);
            formPanel.add(0, 5, 2, 1, hierarchyVisibleCheckBox);
            formPanel.add(0, 6, 2, 1, aggregatableCheckBox);

            formPanel.setVerticalGapBefore(4, FormGap.BUTTON_GAP);
            // Registered here and removed in kill. Calling initUI a second time would add the
            // listener twice.
            sortCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", sortListener);
            scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
            // The whole form becomes one row of the scrolled inner panel. The scroll pane fills
            // the tab in both directions through column and row 0.
            layout.addRow(formPanel);
            add(0, 0, this.scrollPane, FormLayout.BOTH_FILL);
            addColToFillIfSpaceAvailable(0);
            addRowToFillIfSpaceAvailable(0);
        }

        @Override
        public void uiScaleContextChanged(UIScaleContext context)
        {
            super.uiScaleContextChanged(context);
            // After a scale change, the sort checkbox gets the picker's minimum height, so row 3
            // keeps the same height whether or not the picker is shown.
            sortCheckBox.setMinimumHeightLike(sortAttributeField);
        }

        protected void addRow(Component component)
        {
            layout.addRow(component);
        }

        @NotNull
        protected UIText getSortLabel()
        {
            return UIText.DE("Attribut sortieren");
        }

        @NotNull
        protected UIText getEnabledLabel()
        {
            return UIText.DE("Attributhierarchie ist aktiviert");
        }

        @NotNull
        protected UIText getVisibilityLabel()
        {
            return UIText.DE("Attribut ist als Hierarchie sichtbar");
        }

        @NotNull
        protected UIText getAggregatableLabel()
        {
            return UIText.DE("Attribut ist aggregierbar");
        }

        /**
         * The label and picker are shown only while the sort checkbox is checked.
         */
        private void updateVisibility()
        {
            attributeLabel.setVisible(sortCheckBox.isSelected());
            sortAttributeField.setVisible(sortCheckBox.isSelected());
        }

        /**
         * Each row is a TableColumnContainer from the list stored under the given property name.
         * Column 0 holds the table and column 1 the column name.
         */
        protected class TableColumnListEditorModel
                extends AbstractPanelModelListEditorModel<AttributeElement.TableColumnContainer>
        {
            private final DOMUIContext context;
            private final DOMDPSectionModel model;
            private final boolean isNameColumn;

            TableColumnListEditorModel(DOMUIContext context, DOMDPSectionModel model, String propertyName, boolean isNameColumn)
            {
                super(model, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, propertyName, new String[0]);
                this.context = context;
                this.model = model;
                this.isNameColumn = isNameColumn;
            }

            /**
             * For the name editor, the rows stay in place and only their master cell is set to
             * null, through setValue. That fires one model change per row.
             */
            @Override
            public void removeRows(List<Integer> rows)
            {
                // only remove rows if it is not a name row, otherwise only clear the master column (a name is optional)
                if (!isNameColumn)
                {
                    super.removeRows(rows);
                }
                else
                {
                    for (Integer row : rows)
                    {
                        setValue(row, getMasterColumnIndex(), null);
                    }
                }
            }

            /**
             * The new container is made by the attribute node the model currently shows, using the
             * chosen table. That node must be an AttributeElement, and the value a table element
             * or null, or the casts throw.
             */
            public void insertRow(int insertRow, Object masterColumnValue)
            {
                AttributeElement attribute = (AttributeElement) model.getCurrentNode();
                List<AttributeElement.TableColumnContainer> list = getList();
                list.add(insertRow, attribute.createNewContainer(context, (JDBCDataModelTableElement) masterColumnValue));
                fireModelChanged();
            }

            public Object getValue(int row, int col)
            {
                AttributeElement.TableColumnContainer container = (AttributeElement.TableColumnContainer) getList().get(row);
                switch (col)
                {
                    case 0:
                        return container.getTableElement();
                    case 1:
                        return container.getColumn();
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + col + '!');
                }
            }

            /**
             * The context is handed to the container setters. A bad column throws before any
             * change is fired, while a valid set always fires one.
             */
            public void setValue(int row, int col, Object value)
            {
                AttributeElement.TableColumnContainer container = (AttributeElement.TableColumnContainer) getList().get(row);
                switch (col)
                {
                    case 0:
                        container.setTable(context, (JDBCDataModelTableElement) value);
                        break;
                    case 1:
                        container.setColumn(context, (String) value);
                        break;
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + col + '!');
                }
                fireModelChanged();
            }

            /**
             * The column format is built on each call from the row's current table. Changing the
             * table in column 0 therefore changes the column choices in column 1.
             */
            public LNCellFormat getCellFormat(int rowIndex, int colIndex)
            {
                switch (colIndex)
                {
                    case 0:
                        return tableFormat;
                    case 1:
                        return OLAPFormatFactory.createColumnCellFormatForTable(getList().get(rowIndex).getTableElement());
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + colIndex + '!');
                }
            }

            /**
             * An empty row starts with a table choice, which is the same format as column 0.
             */
            public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
            {
                return tableFormat;
            }


            @Override
            @NotNull
            public Data getColumnLabel(int columnIndex, int maxRows)
            {
                switch (columnIndex)
                {
                    case 0:
                        return UIText.DE("Tabelle (DE:Datenbank)");
                    case 1:
                        return UIText.DE("Spalte");
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + columnIndex + '!');
                }
            }
        }
    }

    /**
     * Rows are AttributeRelationshipContainer entries under "attributeRelations": column 0 holds
     * another attribute of the dimension, picked from a list, and column 1 a free-text name.
     */
    private static class AttributeRelationshipListEditorModel extends AbstractPanelModelListEditorModel<AttributeElement.AttributeRelationshipContainer>
    {
        private final DOMDPSectionModel model;
        private final ListSelectionField attributeField = new ListSelectionField();
        private final LNCellFormat attributeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNCellFormat nameFormat;

        private AttributeRelationshipListEditorModel(DOMDPSectionModel model)
        {
            super(model, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "attributeRelations", new String[0]);
            attributeFormat.setCellEditor(attributeField);
            nameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            nameFormat.setCellEditor(new StringField());
            this.model = model;
            // The picker lists the attribute elements under the model's "dimension" node, the same
            // source as the sort choices.
            attributeField.setModel(InternalScriptUtil.<AttributeElement>createLNComboBoxModel((AbstractDOMNode) model.get("dimension"), AttributeElement.class, null));
        }

        /**
         * This rejects null, the attribute being edited, since a relation to itself is refused,
         * and any attribute already in some row. With rows A and B while C is open, B and C return
         * false and D returns true.
         */
        public boolean isMasterColumnValueInsertable(Object value)
        {
            if (value == null || (value == model.getCurrentNode()))
            {
                return false;
            }
            // check existing rows for same value
            List<AttributeElement.AttributeRelationshipContainer> list = getList();
            for (AttributeElement.AttributeRelationshipContainer container : list)
            {
                if (Util.equals(container.getAttribute(), value))
                {
                    return false;
                }
            }
            return true;
        }

        public void insertRow(int insertRow, Object masterColumnValue)
        {
            List<AttributeElement.AttributeRelationshipContainer> list = getList();
            // The new container holds only the attribute, and its relationship name is left for
            // column 1.
            list.add(insertRow, new AttributeElement.AttributeRelationshipContainer((AttributeElement) masterColumnValue));
            fireModelChanged();
        }

        public Object getValue(int row, int col)
        {
            final AttributeElement.AttributeRelationshipContainer container = getList().get(row);
            switch (col)
            {
                case 0:
                    return container.getAttribute();
                case 1:
                    return container.getRelationshipName();
                default:
                    throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + col + '!');
            }
        }

        public void setValue(int row, int col, Object value)
        {
            final AttributeElement.AttributeRelationshipContainer container = getList().get(row);
            switch (col)
            {
                case 0:
                    // A rejected attribute is silently ignored, yet the change below still fires.
                    // Re-choosing a row's own attribute counts as a duplicate too, so it is
                    // ignored.
                    if (isMasterColumnValueInsertable(value))
                    {
                        container.setAttribute((AttributeElement) value);
                    }
                    break;
                case 1:
                    container.setRelationshipName((String) value);
                    break;
                default:
                    throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + col + '!');
            }
            fireModelChanged();
        }

        public LNCellFormat getCellFormat(int rowIndex, int colIndex)
        {
            switch (colIndex)
            {
                case 0:
                    return this.attributeFormat;
                case 1:
                    return this.nameFormat;
                default:
                    throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + colIndex + '!');
            }
        }

        public LNCellFormat getCellFormatForMasterColumnInEmptyRow()
        {
            return this.attributeFormat;
        }

        /**
         * Column 0 has no cell type of its own, while column 1 is edited as a string.
         */
        public LNTableCellType getCellType(int rowIndex, int colIndex)
        {
            switch (colIndex)
            {
                case 0:
                    return null;
                case 1:
                    return LNTableCellType.STRING_CELL_TYPE;
                default:
                    throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + colIndex + '!');
            }
        }

        @Override
        @NotNull
        public Data getColumnLabel(int columnIndex, int maxRows)
        {
            switch (columnIndex)
            {
                case 0:
                    return UIText.DE("Attribut");
                case 1:
                    return UIText.DE("Name (optional)");
                default:
                    throw new IllegalArgumentException(INVALID_COLUMN_INDEX_MESSAGE + columnIndex + '!');
            }
        }
    }

    /**
     * The configuration tab is added only when the mode equals DPSECTION. In any other mode, the
     * section holds only what the base class builds.
     */
    public AttributeElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode)
    {
        super(context, model, HelpID.create("ScriptDesigner.ASAttribute"), mode);
        if (mode == DOMGUIController.Mode.DPSECTION)
        {
            insertTab(0, new AttributeElementConfigurationTab(context, model));
        }
    }
}
