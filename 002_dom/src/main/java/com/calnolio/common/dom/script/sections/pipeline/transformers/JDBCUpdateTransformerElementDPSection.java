/*
 * Builds the detail panel for a JDBC update transformer. In detail-panel mode, a configuration tab
 * is put first, holding a connection chooser, a batch size, an SQL statement editor with a
 * test-query action, and a fixed table that maps each ?-parameter to an input column. Each widget
 * is bound to a named model property ("connectionElement", "batchSize",
 * "updateStatement"/"additionalStatement", "parameterList"). In the parameter table only the
 * column cell can be edited. Its dropdown is rebuilt from "inputDataColumnList" whenever that
 * property or "inputData" changes.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.transformers.JDBCUpdateTransformerElement;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.TestJDBCQueryUserAction;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.common.dom.script.sections.pipeline.providers.ProviderMode;
import com.calnolio.common.dom.script.util.PanelSQLSyntaxTextArea;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCUpdateTransformerElementDPSection extends AbstractTransformerDPSection {

    public JDBCUpdateTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model,
                                                 DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, HelpID.create("ScriptDesigner.JDBCUpdateTransformer"), mode, options);

        // The configuration tab exists only in detail-panel mode. Index 0 places it before any tab
        // the superclass has already added.
        if (mode.isDPSection()) {
            insertTab(0, new ConfigurationTab(context, model));
        }
    }

    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
        // Supplies the input/output tab the superclass asks for, here an InputEqualsOutputTab.
        return new InputEqualsOutputTab(model, context);
    }

    /**
     * An inner (non-static) class, so the table model below can reach this tab's model through
     * ConfigurationTab.this.
     */
    private class ConfigurationTab extends DOMDPSectionTab {

        private final DOMDPSectionModel model;

        private JDBCConnectionElementField connectionField;
        private PanelNaturalFormattedNumberField batchSizeField;
        private PanelSQLSyntaxTextArea statementArea;
        private ListEditor parameterEditor;

        private ConfigurationTab(DOMUIContext context, DOMDPSectionModel model) {
            super(true);

            this.model = model;

            connectionField = new JDBCConnectionElementField(context, model, "connectionElement");
            // One text area edits two properties, "updateStatement" and "additionalStatement". The
            // action label gets %1 replaced by the SQL mode's name, and SqlActionProvider adds a
            // test-query action to the area.
            statementArea = new PanelSQLSyntaxTextArea(context, model, ProviderMode.SQL, new SqlActionProvider(ProviderMode.SQL),
                    UIText.textDE("Bedingtes %1-Statement hinzufügen").param("%1", Text.safeValueOf(ProviderMode.SQL.toString())).build(),
                    "updateStatement", "additionalStatement");
            batchSizeField = new PanelNaturalFormattedNumberField(model, "batchSize");
            ParameterListModel listModel = new ParameterListModel(model);
            parameterEditor = new ListEditor(listModel);

            // Rows come only from the model's "parameterList". Adding, removing and moving are
            // turned off here, which matches isRowRemovable returning false and insertRow
            // throwing.
            parameterEditor.setAddAndRemoveAvailable(false);
            parameterEditor.setMoveAvailable(false);

            // Must run last, since it adds the widgets created above to the form.
            buildLayout();
        }

        @Override
        protected void kill() {
            // Releases the statement area's tabs when this tab is torn down.
            statementArea.destroyTabs();
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            return Symbol.NIL;
        }

        @Override
        public Data getTabName() {
            return UIName.DE("Konfiguration");
        }

        @Override
        protected Data getTooltip() {
            return Text.NIL;
        }

        private void buildLayout() {
            // Labels go in grid column 0 and widgets in column 1, one row each for connection,
            // batch size, statement and parameters.
            FormPanel panel = new FormPanel(getTabName(), true);

            panel.add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")), FormLayout.LABEL_WEST);
            panel.add(1, 0, connectionField);

            panel.add(0, 1, LNLabel.createCaption(UIText.DE("Batch-Größe:")), FormLayout.LABEL_WEST);
            panel.add(1, 1, InnerFormPanel.createWithHorizontalEmbeddedDefault(batchSizeField, new LNLabel(UIText.DE("(Anzahl Datensätze)"))));

            panel.add(0, 2, LNLabel.createCaption(UIText.DE("Statement:")), FormLayout.LABEL_WEST);
            panel.add(1, 2, statementArea, FormLayout.BOTH_FILL);

            panel.add(0, 3, LNLabel.createCaption(UIText.DE("?-Parameter:")), FormLayout.LABEL_WEST);
            panel.add(1, 3, parameterEditor);

            // Only the statement area takes up spare width and height, so the other rows keep
            // their natural size.
            panel.addColToFillIfSpaceAvailable(statementArea);
            panel.addRowToFillIfSpaceAvailable(statementArea);

            // The whole form scrolls inside an empty-bordered viewport that fills this tab's
            // single cell.
            LNScrollPane pane = LNScrollPane.create(panel);

            pane.setViewportBorder(BorderFactory.createEmptyBorder());

            add(0, 0, pane, BOTH_FILL);
            addColToFillIfSpaceAvailable(0);
            addRowToFillIfSpaceAvailable(0);
        }

        /**
         * Table model over "parameterList". Column 0 shows each container's parameter read-only,
         * and column 1 holds the input column name chosen for it.
         */
        private class ParameterListModel extends AbstractPanelModelListEditorModel<JDBCUpdateTransformerElement.ParameterColumnContainer> {

            /**
             * A single format is shared by every column-1 cell, so swapping its editor in
             * updateColumnEditor changes the editor for all rows at once.
             */
            private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

            private ParameterListModel(DOMDPSectionModel model) {
                super(model, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "parameterList");

                // Builds the dropdown once up front, so column cells have choices before any
                // property change arrives.
                updateColumnEditor();

                model.getPropertyChangeFacade().addPropertyChangeListener(evt -> {
                    // Both the column list and the input data itself trigger a rebuild, because
                    // either can change the available columns.
                    if (evt.getPropertyName().equals("inputDataColumnList") ||
                            evt.getPropertyName().equals("inputData")) {
                        updateColumnEditor();
                    }
                });
            }

            @Override
            public boolean isRowRemovable(int row) {
                return false;
            }

            @Override
            public boolean isMasterColumnValueInsertable(Object value) {
                return false;
            }

            @Override
            public void insertRow(int row, Object value) {
                throw new UnsupportedOperationException("cannot insert rows!");
            }

            @Override
            public Object getValue(int row, int column) {

                // Row must be a valid index into the current list; no bounds check is done here.
                final JDBCUpdateTransformerElement.ParameterColumnContainer container = getList().get(row);

                switch (column) {
                    case 0:
                        return container.getParameter();
                    case 1:
                        return container.getColumn();
                    default:
                        throw new IllegalArgumentException("invalid column index: " + column);
                }
            }

            @Override
            public void setValue(int row, int column, Object value) {
                // Writes to column 0 or any other index are ignored without error.
                if (column == 1) {
                    JDBCUpdateTransformerElement.ParameterColumnContainer container = getList().get(row);

                    // A value typed as text is stored as is, while a ColumnConfiguration picked
                    // from the dropdown is stored by its column name. Any other type leaves the
                    // column unchanged, but the lines below still run.
                    if (value instanceof String) {
                        container.setColumn((String) value);
                    }
                    else if (value instanceof ColumnConfiguration) {
                        container.setColumn(((ColumnConfiguration) value).getColumnName());
                    }

                    fireModelChanged();

                    // The container was changed in place, so the list is written back to
                    // "parameterList" to make the model record the edit.
                    ConfigurationTab.this.model.set("parameterList", getList());
                }
            }

            @Override
            public LNCellFormat getCellFormat(int rowIndex, int column) {
                switch (column) {
                    case 0:
                        // Column 0 gets a fresh clone on each call, unlike the shared column-1
                        // format.
                        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                    case 1:
                        return cellFormat;
                    default:
                        throw new IllegalArgumentException("invalid column index: " + column);
                }
            }

            @Override
            public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
                return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            }

            @Override
            public LNTableCellType getCellType(int rowIndex, int column) {
                // Only column 1 is a string cell; column 0 and any other index get null.
                if (column == 1) {
                    return LNTableCellType.STRING_CELL_TYPE;
                } else {
                    return null;
                }
            }

            @NotNull
            @Override
            public UIText getColumnLabel(int columnModelIndex, int section) {
                switch (columnModelIndex) {
                    case 0:
                        return UIText.DE("?-Parameter");
                    case 1:
                        return UIText.DE("Eingabespalte");
                    default:
                        throw new IllegalArgumentException("invalid column index: " + columnModelIndex);
                }
            }

            private void updateColumnEditor() {
                // Raw list from the model. Entries may be ColumnConfiguration objects, which the
                // renderer below displays by name.
                final List columns = (List) ConfigurationTab.this.model.get("inputDataColumnList");
                final DefaultLNComboBoxModel model = new DefaultLNComboBoxModel(columns);
                final ListSelectionField field = new ListSelectionField(model);

                // Shows a ColumnConfiguration by its column name instead of its default text;
                // other values render unchanged.
                field.setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value instanceof ColumnConfiguration) {
                            component.setText(((ColumnConfiguration) value).getColumnName());
                        }
                        return component;
                    }
                });

                // Replaces the editor on the shared format, so every column-1 cell picks up the
                // new column choices.
                cellFormat.setCellEditor(field);
            }
        }
    }

    /**
     * Adds exactly one action to the statement area, a JDBC test query bound to the given mode.
     */
    private static class SqlActionProvider implements PanelSQLSyntaxTextArea.AdditionalActionProvider {

        private final ProviderMode mode;

        public SqlActionProvider(ProviderMode mode) {
            this.mode = mode;
        }

        @Override
        public List<AbstractUserAction> getAdditionalActions(DOMUIContext context, PanelSQLSyntaxTextArea area) {
            return Collections.singletonList(new TestJDBCQueryUserAction(context, area, mode));
        }
    }
}
