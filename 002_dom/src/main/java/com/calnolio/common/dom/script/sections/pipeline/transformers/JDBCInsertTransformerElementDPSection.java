/*
 * Builds the detail-panel section for a JDBC insert transformer. In detail-panel mode, a
 * configuration tab comes first; its widgets for connection, SQL table name, clear-table flag,
 * batch size and the all-columns flag are bound to keys of the section model. The "choose table"
 * link opens a JDBC test frame for the selected connection, and the frame's callback writes the
 * first chosen table's name into the table-name field. The column editor lists the model's input
 * columns with one checkbox per column, backed by the "columnNames" set unless "allColumnNames"
 * counts every column as selected.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.OLAPFormatFactory;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.InputEqualsOutputTab;
import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class JDBCInsertTransformerElementDPSection extends AbstractTransformerDPSection {

    /**
     * The input/output tab for this transformer is an InputEqualsOutputTab built from the same
     * model and context.
     */
    @Override
    protected DOMDPSectionTab createInputOutputTab(DOMUIContext context, DOMDPSectionModel model) {
        return new InputEqualsOutputTab(model, context);
    }

    /**
     * The help ID is fixed for this section. The configuration tab is inserted at index 0 only
     * when the mode reports isDPSection, which places it ahead of any tabs the superclass
     * constructor created.
     */
    public JDBCInsertTransformerElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, HelpID.create("ScriptDesigner.JDBCInsertTransformer"), mode, options);
        if (mode.isDPSection()) {
            insertTab(0, new ConfigurationTab(context, model));
        }
    }

    private static class ConfigurationTab extends DOMDPSectionTab {

        /**
         * Binds each widget to its model key, either through its constructor or through
         * setModelAndKey. The context is stored first because selectTableListener passes it to the
         * test frame later.
         */
        private ConfigurationTab(DOMUIContext context, DOMDPSectionModel model) {
            this.context = context;
            // The connection field also receives a callback from createTestFrameCallback, whose
            // addTables fills tableNameField.
            connectionField = new JDBCConnectionElementField(context, model, "connectionElement", createTestFrameCallback());
            tableNameField = new PanelStringField(model, "tableName");
            clearTableCheckBox.setModelAndKey(model, "clearTable");
            batchSizeField = new PanelNaturalFormattedNumberField(1.0, 1E06);
            batchSizeField.setModelAndKey(model, "batchSize");

            final LNCellFormat dataTypeCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            dataTypeCellFormat.setCellEditor(new StringField());
            // The column editor shows a fixed list derived from the model, so adding, removing,
            // moving and printing are switched off.
            columnEditor.setModel(new ColumnSelectionModel(model));
            columnEditor.setAddAndRemoveAvailable(false);
            columnEditor.setMoveAvailable(false);
            columnEditor.setPrintAvailable(false);
            allColumnsCheckBox.setModelAndKey(model, "allColumnNames");
            selectTableLink.addActionListener(selectTableListener);
            layoutComponents();
        }

        /**
         * Lays out captions in grid column 0 and editors in grid column 1 across rows 0 to 5. The
         * clear-table and all-columns checkboxes sit under their related rows and have no caption
         * of their own.
         */
        private void layoutComponents() {
            add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")), FormLayout.LABEL_WEST);
            add(1, 0, connectionField);
            add(0, 1, LNLabel.createCaption(UIText.DE("SQL-Tabellenname:")), FormLayout.LABEL_WEST);
            add(1, 1, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{tableNameField, selectTableLink}));
            add(1, 2, clearTableCheckBox);
            add(0, 3, LNLabel.createCaption(UIText.DE("Batch-Größe:")), FormLayout.LABEL_WEST);
            add(1, 3, InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[]{batchSizeField, new LNLabel(UIText.DE("(Anzahl Datensätze)"))}));
            add(0, 4, LNLabel.createCaption(UIText.DE("Spalten:")), FormLayout.LABEL_WEST);
            add(1, 4, columnEditor);
            add(1, 5, allColumnsCheckBox);
            // Adds a smaller vertical gap above the clear-table checkbox, keeping it visually
            // close to the table-name row above.
            setVerticalGapBefore(clearTableCheckBox, FormGap.MINOR_GAP);
        }

        private JDBCConnectionElementField connectionField;
        private PanelStringField tableNameField;
        /**
         * These widgets are created in their declarations, before the constructor body runs. This
         * lets the constructor bind them to model keys and lets selectTableListener compare event
         * sources against selectTableLink.
         */
        private LNHyperlink selectTableLink = new LNHyperlink(UIText.DE("SQL-Tabelle wählen"));
        private PanelCheckBox clearTableCheckBox = new PanelCheckBox(UIText.DE("SQL-Tabelle leeren"));
        private PanelNaturalFormattedNumberField batchSizeField;
        private PanelCheckBox allColumnsCheckBox = new PanelCheckBox(UIText.DE("Alle Spalten übernehmen"));

        private ListEditor columnEditor = new ListEditor();
        private UIContext context;

        @NotNull
        @Override
        public Symbol getSymbol() {
            return Symbol.NIL;
        }

        @Override
        public Data getTabName() {
            return UIText.DE("Konfiguration");
        }

        @Override
        protected Data getTooltip() {
            return Text.NIL;
        }

        @Override
        protected void kill() {

        }

        /**
         * Acts only on events from selectTableLink. With no connection element selected, or with
         * an element that has no connection value, it shows an information message and stops.
         * Otherwise it unwraps the value into a JDBCDatabaseConfig, lets the connection element
         * parameterize it, and opens the test frame to request table information.
         */
        private ActionListener selectTableListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent cmd) {
                if (cmd.getSource() == selectTableLink) {
                    AbstractJDBCConnectionElement connectionElement = connectionField.getSelectedItem();
                    if (connectionElement == null) {
                        LNOptionPane.showInformationMessage(ConfigurationTab.this,
                                UIText.DE("SQL-Tabelle wählen"),
                                UIText.DE("Bitte wählen Sie eine Verbindung!"));
                    } else {
                        FieldValueElement connectionFieldValueElement = connectionElement.getConnectionElement();
                        if (connectionFieldValueElement == null) {
                            LNOptionPane.showInformationMessage(ConfigurationTab.this,
                                    UIText.DE("SQL-Tabelle wählen"),
                                    UIText.DE("Bitte wählen Sie eine valide Verbindung!"));
                        } else {
                            // The cast requires the wrapped Java object to be a
                            // JDBCDatabaseConfig.
                            final JDBCDatabaseConfig databaseConfig = (JDBCDatabaseConfig) DataUtil.getJavaObject(connectionFieldValueElement.getValue());
                            JDBCTestFrame.createAndShowAndRequestTableInformation(
                                    context,
                                    ConfigurationTab.this,
                                    connectionElement.getParameterizedDatabaseConfig(databaseConfig),
                                    createTestFrameCallback()
                            );
                        }
                    }
                }
            }
        };

        /**
         * Each call returns a new callback that asks for single selection with the add-table link
         * shown. It supplies no query frame callback.
         */
        private TestFrameCallback createTestFrameCallback() {
            return new TestFrameCallback() {
                @Override
                public boolean isAddTableHyperlinkVisible() {
                    return true;
                }

                @Override
                public boolean isSingleSelection() {
                    return true;
                }

                @Override
                public void addTables(List<TableSchemaContainer> containers) {
                    // An empty list leaves the table-name field unchanged. Otherwise only the
                    // first container's table name is written, and that write goes through the
                    // field bound to "tableName".
                    if (containers.size() > 0) {
                        tableNameField.setValue(containers.get(0).getTableName());
                    }
                }

                @Override
                public QueryFrameCallback getJDBCQueryFrameCallback() {
                    return null;
                }
            };
        }
    }

    /**
     * Three-column model: the selection checkbox, the column name and the data type. Rows come
     * from "inputDataColumnList" on every call.
     */
    private static class ColumnSelectionModel extends AbstractListEditorModel<ColumnConfiguration> {

        private ColumnSelectionModel(DOMDPSectionModel model) {
            super(0, 3, LNTableCellType.NO_COPY_PASTE_SUPPORTED);
            this.model = model;
            final PropertyChangeListener listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    fireModelChanged();
                }
            };
            // Listening on "allColumnNames" as well means toggling the all-columns checkbox
            // redraws every row's checkbox value and its editability.
            this.model.getPropertyChangeFacade().addPropertyChangeListener("columnNames", listener);
            this.model.getPropertyChangeFacade().addPropertyChangeListener("inputDataColumnList", listener);
            this.model.getPropertyChangeFacade().addPropertyChangeListener("allColumnNames", listener);
        }

        private final DOMDPSectionModel model;

        @SuppressWarnings("unchecked")
        @Override
        protected List<ColumnConfiguration> getList() {
            return (List<ColumnConfiguration>) model.get("inputDataColumnList");
        }

        @Override
        public void insertRow(int index, Object contextObject) {
            // Rows mirror the model's column list, so inserting a row is refused.
            throw new UnsupportedOperationException("fixed list!");
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object getValue(int row, int column) {
            final ColumnConfiguration column2Field = getList().get(row);
            switch (column) {
                case 0:
                    // When allColumnNames is set, every row reads as checked regardless of the
                    // set. Otherwise the value is whether the set contains the row's column name.
                    // For example, with the flag off and the set {"id"}, row "id" is checked and
                    // row "name" is not.
                    final boolean allColumnNames = (Boolean) model.get("allColumnNames");
                    return allColumnNames || ((Set<String>) model.get("columnNames")).contains(column2Field.getColumnName());
                case 1:
                    return column2Field.getColumnName();
                case 2:
                    return column2Field.getDataTypeBuilder();
                default:
                    return null;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void setValue(int row, int column, Object value) {
            // Only the checkbox column is writable, and only while allColumnNames is off. The set
            // is changed in place; adding a name twice or removing an absent name leaves it
            // unchanged. Firing "columnNames" then refreshes the editor through this model's
            // listener.
            if (column == 0) {
                final boolean allColumnNames = (Boolean) model.get("allColumnNames");
                if (!allColumnNames) {
                    final ColumnConfiguration column2Field = getList().get(row);
                    final Set<String> columnNames = (Set<String>) model.get("columnNames");
                    if ((Boolean) value) {
                        columnNames.add(column2Field.getColumnName());
                    } else {
                        columnNames.remove(column2Field.getColumnName());
                    }
                    model.firePropertyChange("columnNames");
                }
            }
        }

        @Override
        public LNCellFormat getCellFormat(int row, int column) {
            // The checkbox is editable only while allColumnNames is off; otherwise a non-editable
            // checkbox is shown. This matches setValue, which ignores writes while the flag is
            // set.
            switch (column) {
                case 0:
                    final boolean allColumnNames = (Boolean) model.get("allColumnNames");
                    if (!allColumnNames) {
                        return OLAPFormatFactory.CHECK_BOX_FORMAT.cloneFormat();
                    } else {
                        return OLAPFormatFactory.NON_EDITABLE_CHECK_BOX_FORMAT.cloneFormat();
                    }
                case 1:
                case 2:
                    return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                case 3:
                    return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
                default:
                    throw new IllegalArgumentException("invalid column index: " + column + "!");
            }
        }

        @Override
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return null;
        }

        @NotNull
        @Override
        public UIText getColumnLabel(int column, int row) {
            // The checkbox column has an empty header label, and the other two columns are
            // labelled with the column name and the data type.
            switch (column) {
                case 0:
                    return UIText.NIL;
                case 1:
                    return UIText.DE("Spaltenname");
                case 2:
                    return UIText.DE("Datentyp");
                default:
                    throw new IllegalArgumentException("invalid column index: " + column + "!");
            }
        }
    }
}
