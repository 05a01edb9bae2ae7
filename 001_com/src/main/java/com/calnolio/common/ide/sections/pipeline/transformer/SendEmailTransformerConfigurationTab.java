/*
 * Builds the configuration form for a transformer that sends email: a mandatory reference to an
 * SMTP connection, column selectors for sender, recipient and subject, and flag-gated selectors
 * for CC, BCC, HTML text and plain text. An attachment table pairs a text column for the name with
 * a binary column for the file. Each selector offers only the input columns whose base type
 * matches an expected type, and refills itself when "transformerInputMetaData" changes. Stored
 * values are column names while widgets show identifiers, converted through the input metadata.
 * Listeners and combo box models are collected in two sets so that deactivate() can detach them
 * and activate() can reattach them.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnConfiguration;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.connections.ConnectionNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.SendEmailTransformerNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.MutableLNComboBoxModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public class SendEmailTransformerConfigurationTab extends AbstractIDEDetailPanelTab {
    /**
     * Factory for the tab system: the constructor reference builds a tab from an IDE context and a
     * section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = SendEmailTransformerConfigurationTab::new;

    /**
     * Collects every listener created by createColumnSelector, including those behind the
     * attachment cell editors, which have no key.
     */
    private final Set<PropertyChangeListener> modelListeners = new HashSet<>();
    /**
     * Collects only the combo box models bound to a model key; the unbound models used for
     * attachment cells are not included.
     */
    private final Set<PanelComboBoxModel> comboBoxModels = new HashSet<>();
    private final IDEDPSectionModel sectionModel;

    /**
     * All rows, listeners and bound combo box models are set up here, so the tab reacts to
     * metadata changes even before the first activate().
     */
    public SendEmailTransformerConfigurationTab(IDEContext context, IDEDPSectionModel model) {
        super(context, model, UIText.DE("Konfiguration"));
        this.sectionModel = model;

        buildRows(context, model);
    }

    /**
     * Listeners and combo box models are attached while the rows are built in the constructor;
     * the input metadata listeners and combo box models removed by deactivate() are attached again.
     */
    public void activate() {
        comboBoxModels.forEach(PanelComboBoxModel::activate);
        // Each listener is removed before it is added, so a listener still attached since
        // construction is not registered a second time.
        modelListeners.forEach(l -> {
            sectionModel.getPropertyChangeFacade().removePropertyChangeListener(l);
            sectionModel.getPropertyChangeFacade().addPropertyChangeListener(l);
        });
    }

    /**
     * Detaches the input metadata listeners and the combo box models until activate(); the flag
     * listeners, added for their key, stay registered.
     */
    public void deactivate() {
        modelListeners.forEach(l -> sectionModel.getPropertyChangeFacade().removePropertyChangeListener(l));
        comboBoxModels.forEach(PanelComboBoxModel::deactivate);
    }

    /**
     * Adds the form rows in display order. A row with a label and no field, "Inhalt:", separates
     * the address rows from the content rows.
     */
    private void buildRows(IDEContext context, IDEDPSectionModel model) {
        // The reference is mandatory and accepts only connection nodes whose connection data type
        // is the SMTP configuration.
        NodeReferencePanel connectionPanel = new NodeReferencePanel.Builder(
                NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
                NodeClassType.CONNECTION).modelAndKey(model, "keyTransformerSMTPConnectionProperty")
                .nodeClasses(ConnectionNode.class)
                .nodeConstraint(IDEPredicates.filterConnectionDataType(SMTPConnectionConfig.TYPE))
                .build(context);

        addRow(UIText.DE("Verbindung:"), connectionPanel, FormAlignment.WEST);
        // Sender, recipient and subject each offer only VarChar columns, and they are always shown
        // because they have no flag.
        addRow(UIText.DE("Absender:"),
                createColumnSelector("keyTransformerSenderReferenceProperty", model, context.getExternalAccessManager().getNodeResolver(),
                        VarChar.TYPE),
                FormAlignment.WEST);
        addRow(UIText.DE("Empfänger:"),
                createColumnSelector("keyTransformerRecipientReferenceProperty", model,
                        context.getExternalAccessManager().getNodeResolver(), VarChar.TYPE),
                FormAlignment.WEST);

        // CC and BCC each combine a Bool flag with a VarChar column selector that is shown only
        // while the flag is set.
        addRow(UIText.DE("CC:"),
                createFlaggedColumnRow(context, model, "keyTransformerCCProperty", "keyTransformerCCRecipientReferenceProperty"),
                FormAlignment.WEST);
        addRow(UIText.DE("BCC:"),
                createFlaggedColumnRow(context, model, "keyTransformerBCCProperty", "keyTransformerBCCRecipientReferenceProperty"),
                FormAlignment.WEST);

        addRow(LNLabel.createMenuLabel(UIText.DE("Inhalt:"), true), FormAlignment.WEST);
        // sectionModel is the same object as model, assigned in the constructor.
        addRow(UIText.DE("Betreff:"),
                createColumnSelector("keyTransformerSubjectReferenceProperty", sectionModel, context.getExternalAccessManager().getNodeResolver(), VarChar.TYPE),
                FormAlignment.WEST);
        addRow(UIText.DE("HTML-Text:"),
                createFlaggedColumnRow(context, model, "keyTransformerHTMLTextProperty", "keyTransformerHTMLTextReferenceProperty"),
                FormAlignment.WEST);
        addRow(UIText.DE("Unformatierter Text:"),
                createFlaggedColumnRow(context, model, "keyTransformerUnformattedTextProperty", "keyTransformerUnformattedTextReferenceProperty"),
                FormAlignment.WEST);

        // Aligned north-west because the attachment editor is taller than the single-line rows.
        addRow(UIText.DE("Anhang:"),
                createAttachmentRow(context, model),
                FormAlignment.NORTHWEST);
    }

    /**
     * With a key, the combo box model is bound to that key, activated at once and tracked for
     * activate()/deactivate(). With null, it is a plain model holding only the choices, used as a
     * table cell editor. In both cases the items are filled now, and a listener that refills them
     * is registered and tracked.
     */
    private ListSelectionField createColumnSelector(@Nullable String columnNameKey,
                                                    IDEDPSectionModel model,
                                                    NodeResolver resolver, DataType expected) {
        LNComboBoxModel boxModel;
        if (columnNameKey != null) {
            boxModel = new TransformerColumnNamePanelComboBoxModel();
            ((PanelComboBoxModel) boxModel).setModelAndKey(model, columnNameKey);
            ((MutableLNComboBoxModel) boxModel).activate();
            comboBoxModels.add((PanelComboBoxModel) boxModel);
        } else {
            boxModel = new DefaultLNComboBoxModel();
        }

        fillColumnItems((MutableLNComboBoxModel) boxModel, resolver, expected);

        PropertyChangeListener listener = e -> {
            // The listener is registered for all properties, so it ignores every change except the
            // input metadata.
            if (Util.equals(e.getPropertyName(), "transformerInputMetaData"))
                fillColumnItems((MutableLNComboBoxModel) boxModel, resolver, expected);
        };
        model.getPropertyChangeFacade().addPropertyChangeListener(listener);
        modelListeners.add(listener);

        return new ListSelectionField(boxModel);
    }

    /**
     * Keeps the input columns whose user-defined type, resolved through resolver, has the base
     * type expected. For example, with expected VarChar and input columns A (VarChar) and B
     * (Binary), the items become [identifier of A]; input without columns gives an empty list.
     */
    private void fillColumnItems(MutableLNComboBoxModel model, NodeResolver resolver, DataType expected) {
        List<ColumnConfiguration> columns = getInputMetaData().toColumnList();
        List<Identifier> identifiers = new ArrayList<>();
        for (ColumnConfiguration c : columns) {
            if (c.getDataTypeBuilder().getUserDefinedDataType(resolver).getBaseDataType().equals(expected)) {
                identifiers.add(c.getColumnIdentifier());
            }
        }

        model.setItemList(identifiers);
    }

    /**
     * Puts the flag checkbox in column 0 and the selector in column 1, where the selector takes
     * the spare width. The selector's visibility follows the flag: first from the stored value,
     * then from each change event for flagKey.
     */
    private InnerFormPanel createFlaggedColumnRow(IDEContext context, IDEDPSectionModel model, String flagKey, String columnNameKey) {
        PanelDataField flagField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        flagField.setModelAndKey(model, flagKey);

        ListSelectionField columnField = createColumnSelector(columnNameKey, model, context.getExternalAccessManager().getNodeResolver(), VarChar.TYPE);

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, flagField);
        layout.add(1, 0, columnField, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(columnField);

        // Requires a Bool stored under flagKey; the cast fails on any other value.
        columnField.setVisible(((Bool) model.get(flagKey)).booleanValue());
        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

        // Uses the event's new value, so every change event for flagKey must carry a Bool.
        PropertyChangeListener listener = e -> columnField.setVisible(((Bool) e.getNewValue()).booleanValue());
        model.getPropertyChangeFacade().addPropertyChangeListener(flagKey, listener);

        return panel;
    }

    /**
     * Like a flagged row, but the second cell is a list editor of attachments stored under
     * "keyTransformerAttachmentListProperty". It requires the model's current node to be a
     * SendEmailTransformerNode, because of the cast.
     */
    private InnerFormPanel createAttachmentRow(IDEContext context, IDEDPSectionModel model) {
        PanelDataField flagField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
        flagField.setModelAndKey(model, "keyTransformerAttachmentListFlagProperty");

        // Each cell format builds an unbound selector through createColumnSelector, so both also
        // add a metadata listener to modelListeners.
        LNCellFormat nameCellFormat = createColumnCellFormat(VarChar.TYPE, sectionModel, context.getExternalAccessManager().getNodeResolver());
        LNCellFormat fileCellFormat = createColumnCellFormat(Binary.TYPE, sectionModel, context.getExternalAccessManager().getNodeResolver());
        ListEditor editor = new ListEditor(new AttachmentListEditorModel(((SendEmailTransformerNode) model.getCurrentNode()),
                context, model, "keyTransformerAttachmentListProperty", nameCellFormat, fileCellFormat));

        InnerFormPanel panel = new InnerFormPanel();
        FormLayout layout = FormLayout.createEmbeddedDefault(panel);
        layout.add(0, 0, flagField, FormAlignment.NORTHWEST);
        layout.add(1, 0, editor, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(editor);

        editor.setVisible(((Bool) model.get("keyTransformerAttachmentListFlagProperty")).booleanValue());

        PropertyChangeListener listener = e -> editor.setVisible(((Bool) e.getNewValue()).booleanValue());
        model.getPropertyChangeFacade().addPropertyChangeListener("keyTransformerAttachmentListFlagProperty", listener);

        return panel;
    }

    /**
     * Sets the column selector as the cell editor on a format cloned from FORMAT_TRAVERSABLE_LEFT;
     * a null key leaves the selector unbound to any model key.
     */
    private LNCellFormat createColumnCellFormat(DataType expectedType, IDEDPSectionModel model, NodeResolver resolver) {
        LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        format.setCellEditor(createColumnSelector(null, model, resolver, expectedType));
        return format;
    }

    /**
     * Read again on each call, so callers always see the model's current metadata.
     */
    private ColumnMetaData getInputMetaData() {
        return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
    }

    /**
     * Table model for the attachment entries. A new row is created from the identifier picked in
     * the name column, and the file column is left empty until it is set.
     */
    private static class AttachmentListEditorModel extends AbstractIDEListEditorModel<SendEmailTransformerNode.AttachmentEntry> {
        private final LNCellFormat cellFormat;
        private final SendEmailTransformerNode node;

        private AttachmentListEditorModel(SendEmailTransformerNode node,
                                          IDEContext context, IDEDPSectionModel model,
                                          String entityListKey, LNCellFormat nameCellFormat,
                                          LNCellFormat fileCellFormat) {
            super(context, model, entityListKey, 0, new NameColumn(model, nameCellFormat), new FileColumn(model, fileCellFormat));
            // Only the name format is kept, for the cell of the empty row.
            this.cellFormat = nameCellFormat;
            this.node = node;
        }

        @Override
        protected SendEmailTransformerNode.AttachmentEntry createNewRowObject(int columnIndex, Object aValue) {
            ColumnMetaData metaData = ((ColumnMetaData) getDPSectionModel().get("transformerInputMetaData"));
            // Converts the picked identifier to its column name; the file column starts as null.
            return new SendEmailTransformerNode.AttachmentEntry(metaData.getColumnName((Identifier) aValue), null);
        }

        @Override
        protected SendEmailTransformerNode.AttachmentEntry createCopy(SendEmailTransformerNode.AttachmentEntry original) {
            return SendEmailTransformerNode.AttachmentEntry.copy(original);
        }

        /**
         * Returns false if any entry in the node's attachment list has a name column equal to obj,
         * and true otherwise, including for an empty list.
         */
        @Override
        public boolean isMasterColumnValueInsertable(Object obj) {
            for (SendEmailTransformerNode.AttachmentEntry attachment : node.getAttachmentEntryList()) {
                if (Util.equals(attachment.getNameColumn(), obj)) return false;
            }

            return true;
        }

        /**
         * Makes the empty row offer the VarChar selector used by the name column.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return cellFormat;
        }
    }

    /**
     * Shows an entry's name column as an identifier and stores edits back as a column name.
     */
    private static class NameColumn implements Column<SendEmailTransformerNode.AttachmentEntry> {
        private final LNCellFormat cellFormat;
        private final IDEDPSectionModel sectionModel;

        protected NameColumn(IDEDPSectionModel sectionModel, LNCellFormat cellFormat) {
            super();
            this.sectionModel = sectionModel;
            this.cellFormat = cellFormat;
        }

        @Override
        public Object getValue(SendEmailTransformerNode.AttachmentEntry aRowObj, int rowIndex) {
            return getInputMetaData().getColumnIdentifier(aRowObj.getNameColumn());
        }

        @Override
        public boolean updateRowObject(SendEmailTransformerNode.AttachmentEntry aRowObj, Object data, int rowIndex) {
            // Returns whatever the entry's setter reports.
            return aRowObj.setNameColumn(getInputMetaData().getColumnName((Identifier) data));
        }

        @Override
        public LNCellFormat getCellFormat(SendEmailTransformerNode.AttachmentEntry aRowObj) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(int index) {
            return UIText.DE("Name");
        }

        @Override
        public LNTableCellType getCellType(SendEmailTransformerNode.AttachmentEntry attachmentEntry) {
            return LNTableCellType.createUnique();
        }

        private ColumnMetaData getInputMetaData() {
            return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
        }
    }

    /**
     * Shows and edits an entry's binary column through the selector that offers only Binary input
     * columns.
     */
    private static class FileColumn implements Column<SendEmailTransformerNode.AttachmentEntry> {
        private final LNCellFormat cellFormat;

        private final IDEDPSectionModel sectionModel;

        protected FileColumn(IDEDPSectionModel sectionModel, LNCellFormat cellFormat) {
            super();
            this.cellFormat = cellFormat;
            this.sectionModel = sectionModel;
        }

        @Override
        public Object getValue(SendEmailTransformerNode.AttachmentEntry aRowObj, int rowIndex) {
            // A new row has no file column yet, and a column missing from the input shows as its name.
            Name column = aRowObj.getBinaryColumn();
            return getInputMetaData().containsColumn(column) ? getInputMetaData().getColumnIdentifier(column) : column;
        }

        @Override
        public boolean updateRowObject(SendEmailTransformerNode.AttachmentEntry aRowObj, Object data, int rowIndex) {
            // Converts the edited Identifier to a column name, as the name column does.
            return aRowObj.setBinaryColumn(getInputMetaData().getColumnName((Identifier) data));
        }

        private ColumnMetaData getInputMetaData() {
            return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
        }

        @Override
        public LNCellFormat getCellFormat(SendEmailTransformerNode.AttachmentEntry aRowObj) {
            return cellFormat;
        }

        @Override
        public Data getColumnLabel(int index) {
            return UIText.DE("Datei");
        }

        @Override
        public LNTableCellType getCellType(SendEmailTransformerNode.AttachmentEntry attachmentEntry) {
            return LNTableCellType.createUnique();
        }
    }
}
