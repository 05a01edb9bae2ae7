/*
 * Builds the mail configuration tab for a send-e-mail task's detail panel and binds every widget
 * to one shared DOMDPSectionModel by property key. MailConfigTab lays out the connection, address
 * and content fields. Five boolean keys (hasCC, hasBCC, hasHTMLContent, hasUnformattedContent,
 * hasAttachment) decide which optional fields are shown and usable, and toggling any of them
 * clears the value it guards. SelectionTypeValidator limits tree selections to variable elements
 * of chosen data types. AttachmentListModel edits the "attachments" list as filename/content rows
 * and rejects duplicate filenames.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.SendEMailTaskElement.AttachmentContainer;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.SMTPConnectionElementField;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.text.EMailAddress;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class SendEMailTaskElementDPSection extends DefaultTaskElementDPSection {
    /**
     * The mail tab is created only in detail-panel mode, and inserting it at index 0 puts it ahead
     * of the tabs the superclass adds; in other modes the section has only the inherited tabs.
     */
    public SendEMailTaskElementDPSection(DOMUIContext context, DOMDPSectionModel dpSectionModel, DOMGUIController.Mode dpMode, HelpID helpID, DOMGUIController.Options... options) {
        super(context, dpSectionModel, helpID, dpMode, options);
        if (dpMode.isDPSection()) {
            insertTab(0, new MailConfigTab(dpSectionModel, context));
        }
    }

    /**
     * Tab whose widgets read and write the section model directly; it is also its own Usable
     * callback, so each optional field stays unusable while its checkbox is off.
     */
    private static class MailConfigTab extends ConfigurationDPSectionTab implements Usable.Callback {
        private final DOMDPSectionModel model;
        private final SMTPConnectionElementField connectionField;
        private final DOMTreeSelectionField senderField;
        private final DOMTreeSelectionField recipientField;
        private final PanelCheckBox ccCheckBox = new PanelCheckBox();
        private final DOMTreeSelectionField ccField;
        private final PanelCheckBox bccCheckBox = new PanelCheckBox();
        private final DOMTreeSelectionField bccField;
        private final DOMTreeSelectionField subjectField;
        private final PanelCheckBox htmlCheckBox = new PanelCheckBox();
        private final DOMTreeSelectionField htmlField;
        private final PanelCheckBox unformattedCheckBox = new PanelCheckBox();
        private final DOMTreeSelectionField unformattedField;
        private final PanelCheckBox attachmentCheckBox = new PanelCheckBox();
        private final ListEditor attachmentEditor = new ListEditor();
        /**
         * One listener serves all five toggle keys. Whichever flag changed, the matching value key
         * is reset to null, whether the flag was switched on or off, so a hidden field never
         * carries a stale value. Visibility is then recomputed; any other property name only
         * triggers the recompute.
         */
        private final PropertyChangeListener visibilityListener = new PropertyChangeListener() {
            @SuppressWarnings("EqualsConstant")
            public void propertyChange(PropertyChangeEvent evt) {
                if ("hasCC".equals(evt.getPropertyName())) {
                    model.set("ccMailAddresses", null);
                } else if ("hasBCC".equals(evt.getPropertyName())) {
                    model.set("bccMailAddresses", null);
                } else if ("hasHTMLContent".equals(evt.getPropertyName())) {
                    model.set("htmlContent", null);
                } else if ("hasUnformattedContent".equals(evt.getPropertyName())) {
                    model.set("unformattedContent", null);
                } else if ("hasAttachment".equals(evt.getPropertyName())) {
                    model.set("attachments", null);
                }
                updateVisibility();
            }
        };

        /**
         * The fields are created before buildLayout places them, and the listeners are registered
         * last, after the first visibility pass inside buildLayout has run.
         */
        private MailConfigTab(DOMDPSectionModel dpSectionModel, DOMUIContext context) {
            super(false);
            model = dpSectionModel;
            // All tree fields and the attachment editor share this one array of variable root
            // folders as their selectable roots; the cast requires the current DOM root to be an
            // AbstractUIRootNode.
            AbstractDOMNode domNodes[] = ((AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot()).getVariableRootFolderElements();
            // The text validator admits only VarChar elements (subject and both bodies). The
            // e-mail validator also admits EMailAddress and Text, so an address can come from any
            // of the three kinds of variable.
            SelectionTypeValidator textValidator = new SelectionTypeValidator(UIText.DE("Bitte w\u00e4hlen Sie eine Zeichenkette aus!"), VarChar.TYPE);
            SelectionTypeValidator emailValidator = new SelectionTypeValidator(
                    UIText.DE("Bitte w\u00e4hlen Sie eine E-Mail-Adresse, einen Text oder eine Zeichenkette!"),
                    VarChar.TYPE, EMailAddress.TYPE, Text.TYPE);

            this.connectionField = new SMTPConnectionElementField(context, model, "connection");
            this.senderField = new DOMTreeSelectionField(model, "senderMailAddress", emailValidator, domNodes);
            this.recipientField = new DOMTreeSelectionField(model, "recipientMailAddress", emailValidator, domNodes);
            this.ccField = new DOMTreeSelectionField(model, "ccMailAddresses", emailValidator, domNodes);
            this.bccField = new DOMTreeSelectionField(model, "bccMailAddresses", emailValidator, domNodes);
            this.subjectField = new DOMTreeSelectionField(model, "subject", textValidator, domNodes);
            this.htmlField = new DOMTreeSelectionField(model, "htmlContent", textValidator, domNodes);
            this.unformattedField = new DOMTreeSelectionField(model, "unformattedContent", textValidator, domNodes);

            // Each checkbox writes Boolean.TRUE or Boolean.FALSE under its key, which the Boolean
            // casts in shouldSetUsable and updateVisibility rely on.
            ccCheckBox.setModel(new PanelCheckBoxModel(model, "hasCC", Boolean.TRUE, Boolean.FALSE));
            bccCheckBox.setModel(new PanelCheckBoxModel(model, "hasBCC", Boolean.TRUE, Boolean.FALSE));
            htmlCheckBox.setModel(new PanelCheckBoxModel(model, "hasHTMLContent", Boolean.TRUE, Boolean.FALSE));
            unformattedCheckBox.setModel(new PanelCheckBoxModel(model, "hasUnformattedContent", Boolean.TRUE, Boolean.FALSE));
            attachmentCheckBox.setModel(new PanelCheckBoxModel(model, "hasAttachment", Boolean.TRUE, Boolean.FALSE));
            // The attachment rows build their own validators and cell editors inside
            // AttachmentListModel, from the same domNodes.
            attachmentEditor.setModel(new AttachmentListModel(model, domNodes));

            buildLayout();
            registerListeners();
        }

        /**
         * Combines the default usability with the matching flag, so a field that would otherwise
         * be usable is still blocked while its checkbox is off. For example, with hasBCC FALSE the
         * BCC field gets false even when defaultUsable is true. Widgets without a flag, such as
         * the sender field, keep the default.
         */
        public boolean shouldSetUsable(Usable usable, boolean defaultUsable) {
            if (ccField == usable) {
                return defaultUsable && ((Boolean) model.get("hasCC"));
            } else if (bccField == usable) {
                return defaultUsable && ((Boolean) model.get("hasBCC"));
            } else if (htmlField == usable) {
                return defaultUsable && ((Boolean) model.get("hasHTMLContent"));
            } else if (unformattedField == usable) {
                return defaultUsable && ((Boolean) model.get("hasUnformattedContent"));
            } else if (attachmentEditor == usable) {
                return defaultUsable && ((Boolean) model.get("hasAttachment"));
            } else {
                return defaultUsable;
            }
        }

        /**
         * Deactivates the seven tree selection fields when the tab is torn down; the checkboxes,
         * the connection field and the attachment editor are not touched here.
         */
        protected void kill() {
            senderField.deactivate();
            recipientField.deactivate();
            ccField.deactivate();
            bccField.deactivate();
            subjectField.deactivate();
            htmlField.deactivate();
            unformattedField.deactivate();
        }

        /**
         * Builds two embedded forms: addresses (connection, sender, recipient, CC, BCC) and
         * content (subject, HTML, unformatted, attachments). Optional rows put the checkbox in
         * column 1 and the field in column 2, while required rows span both columns.
         */
        private void buildLayout() {
            InnerFormPanel addressPanel = new InnerFormPanel();
            FormLayout addressLayout = FormLayout.createEmbeddedDefault(addressPanel);
            addressLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Verbindung:")), FormLayout.LABEL_WEST);
            addressLayout.add(1, 0, 2, 1, connectionField, FormAlignment.HORIZONTAL_FILL);
            addressLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Absender:")), FormLayout.LABEL_WEST);
            addressLayout.add(1, 1, 2, 1, senderField, FormAlignment.HORIZONTAL_FILL);
            addressLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Empf\u00e4nger:")), FormLayout.LABEL_WEST);
            addressLayout.add(1, 2, 2, 1, recipientField, FormAlignment.HORIZONTAL_FILL);
            addressLayout.add(0, 3, LNLabel.createCaption(UIText.DE("CC:")), FormLayout.LABEL_WEST);
            addressLayout.add(1, 3, ccCheckBox);
            addressLayout.add(2, 3, ccField);
            addressLayout.add(0, 4, LNLabel.createCaption(UIText.DE("BCC:")), FormLayout.LABEL_WEST);
            addressLayout.add(1, 4, bccCheckBox);
            addressLayout.add(2, 4, bccField);

            InnerFormPanel contentPanel = new InnerFormPanel();
            FormLayout contentLayout = FormLayout.createEmbeddedDefault(contentPanel);
            contentLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Betreff:")), FormLayout.LABEL_WEST);
            contentLayout.add(1, 0, 2, 1, subjectField);
            contentLayout.add(0, 1, LNLabel.createCaption(UIText.DE("HTML-Text:")), FormLayout.LABEL_WEST);
            contentLayout.add(1, 1, htmlCheckBox);
            contentLayout.add(2, 1, htmlField);
            contentLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Unformatierter Text:")), FormLayout.LABEL_WEST);
            contentLayout.add(1, 2, unformattedCheckBox);
            contentLayout.add(2, 2, unformattedField);
            contentLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Anhang:")), FormLayout.LABEL_WEST);
            contentLayout.add(1, 3, attachmentCheckBox, FormAlignment.NORTHWEST);
            contentLayout.add(2, 3, attachmentEditor);

            // The outer form stacks the address panel, a full-width "Inhalt:" heading and the
            // content panel in rows 0 to 2.
            add(0, 0, addressPanel);
            add(0, 1, 2, 1, LNLabel.createMenuLabel(UIText.DE("Inhalt:"), true),
                    FormLayout.HORIZONTAL_FILL);
            add(0, 2, contentPanel);
            // The callback is registered and updateVisibility then runs, so the tab starts with
            // the shown and hidden state given by the model's current flags.
            setUsableCallback(this);
            updateVisibility();
        }

        /**
         * Reads all five flags from the model rather than from an event, so it gives the same
         * result on the initial build and after any single toggle. Each optional widget is shown
         * and made usable together.
         */
        private void updateVisibility() {
            boolean hasCC = (Boolean) model.get("hasCC");
            boolean hasBCC = (Boolean) model.get("hasBCC");
            boolean hasHTMLContent = (Boolean) model.get("hasHTMLContent");
            boolean hasUnformattedContent = (Boolean) model.get("hasUnformattedContent");
            boolean hasAttachment = (Boolean) model.get("hasAttachment");

            htmlField.setVisible(hasHTMLContent);
            htmlField.setUsable(hasHTMLContent);
            unformattedField.setVisible(hasUnformattedContent);
            unformattedField.setUsable(hasUnformattedContent);
            ccField.setVisible(hasCC);
            ccField.setUsable(hasCC);
            bccField.setVisible(hasBCC);
            bccField.setUsable(hasBCC);
            attachmentEditor.setVisible(hasAttachment);
            attachmentEditor.setUsable(hasAttachment);
        }

        /**
         * Listeners are registered per property, so only these five flags reach the visibility
         * listener; changes to address or content values do not.
         */
        private void registerListeners() {
            model.getPropertyChangeFacade().addPropertyChangeListener("hasCC", visibilityListener);
            model.getPropertyChangeFacade().addPropertyChangeListener("hasBCC", visibilityListener);
            model.getPropertyChangeFacade().addPropertyChangeListener("hasHTMLContent", visibilityListener);
            model.getPropertyChangeFacade().addPropertyChangeListener("hasUnformattedContent", visibilityListener);
            model.getPropertyChangeFacade().addPropertyChangeListener("hasAttachment", visibilityListener);
        }
    }

    /**
     * Validator used by the tree fields and by the attachment cell editors. A selection passes
     * only when the last node of its path is a FieldValueElement whose parameter data type is in
     * the allowed set; otherwise it throws with the given message.
     */
    private static final class SelectionTypeValidator extends DOMTreeSelectionField.AbstractValidator {
        private final Data message;
        private final Set<ParameterDataType> allowedTypes = new HashSet<ParameterDataType>();

        /**
         * Each DataType is mapped to its ParameterDataType once, here, so validation is just a set
         * lookup. Duplicate types collapse in the HashSet, and an empty type list rejects every
         * selection.
         */
        SelectionTypeValidator(@NotNull Data message, DataType... types) {
            this.message = message;
            for (DataType dt : types) {
                allowedTypes.add(ParameterDataType.getParameterDataTypeFor(dt));
            }
        }

        /**
         * Only the last path component is checked; the folders above it play no part.
         */
        public void validateSelection(TreeSelectionFieldTreePath treeSelectionFieldTreePath) throws SelectionException {
            Object selection = treeSelectionFieldTreePath.getTreePath().getLastPathComponent();
            if (!isAllowedValue(selection)) {
                throw new SelectionException(message);
            }
        }

        /**
         * Anything that is not a FieldValueElement, such as a folder node, is rejected, and a null
         * value also fails the instanceof test.
         */
        private boolean isAllowedValue(Object value) {
            if (value instanceof FieldValueElement) {
                return allowedTypes.contains(((FieldValueElement) value).getParameterDataType());
            } else {
                return false;
            }
        }
    }

    /**
     * Table model for the attachment list. Each row is an AttachmentContainer, with column 0
     * holding the filename element and column 1 the content element, stored in the model's
     * "attachments" list.
     */
    private static class AttachmentListModel extends AbstractPanelModelListEditorModel<AttachmentContainer> {
        /**
         * The two formats are separate clones of the same base format, so each column carries its
         * own cell editor: filenames accept VarChar elements and contents accept Binary elements.
         */
        private final LNCellFormat contentFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNCellFormat filenameFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        /**
         * The constructor attaches this model to the "attachments" key of the panel model; the
         * cell editors are then set on the cloned formats.
         */
        private AttachmentListModel(PanelModel model, AbstractDOMNode domNodes[]) {
            super(model, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "attachments");
            SelectionTypeValidator textValidator = new SelectionTypeValidator(UIText.DE("Bitte w\u00e4hlen Sie eine Zeichenkette aus!"), VarChar.TYPE);
            SelectionTypeValidator binaryValidator = new SelectionTypeValidator(UIText.DE("Bitte w\u00e4hlen Sie ein Binary-Feld aus!"), Binary.TYPE);

            filenameFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(textValidator, domNodes));
            contentFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(binaryValidator, domNodes));
        }

        /**
         * A new row takes the master column value as its filename and starts with null content
         * until a binary element is picked in column 1.
         */
        public void insertRow(int rowIndex, Object masterColumnValue) {
            getList().add(rowIndex, new AttachmentContainer((FieldValueElement) masterColumnValue, null));
            fireModelChanged();
        }

        /**
         * Rejects a filename element that any row already uses, compared with Util.equals. For
         * example, with rows [A, B], inserting A returns false and inserting C returns true. The
         * list is cast through a raw List so it can be iterated as AttachmentContainer rows.
         */
        @SuppressWarnings("unchecked")
        public boolean isMasterColumnValueInsertable(Object masterColumnValue) {
            for (AttachmentContainer ac : (List<AttachmentContainer>) (List) getList()) {
                if (Util.equals(ac.getFilename(), masterColumnValue)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * A column index other than 0 or 1 throws IllegalArgumentException, the same as in
         * setValue, getCellFormat and getColumnLabel.
         */
        public Object getValue(int rowIndex, int columnIndex) {
            AttachmentContainer ac = (AttachmentContainer) getList().get(rowIndex);
            return switch (columnIndex) {
                case 0 -> ac.getFilename();
                case 1 -> ac.getContent();
                default ->throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
            };
        }

        public void setValue(int rowIndex, int columnIndex, Object value) {
            AttachmentContainer ac = (AttachmentContainer) getList().get(rowIndex);
            switch (columnIndex) {
                case 0 -> {
                    // A filename already present in any row, including this row's own current
                    // value, is ignored without an error; the model change event below still
                    // fires.
                    if (isMasterColumnValueInsertable(value)) {
                        ac.setFilename((FieldValueElement) value);
                    }
                }
                // Content is not checked for duplicates, so two rows may point at the same binary
                // element.
                case 1 ->
                        ac.setContent((FieldValueElement) value);
                default ->throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
            }
            fireModelChanged();
        }

        public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
            return switch (columnIndex) {
                case 0 -> filenameFormat;
                case 1 -> contentFormat;
                default ->throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
            };
        }

        /**
         * Empty rows used to add new attachments take the filename format, so the first value
         * entered goes through the text validator.
         */
        public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
            return filenameFormat;
        }

        /**
         * labelRow is ignored; each column shows the same text on every label row.
         */
        public @NotNull Data getColumnLabel(int columnIndex, int labelRow) {
            return switch (columnIndex) {
                case 0 -> UIText.DE("Name");
                case 1 -> UIText.DE("Datei");
                default ->throw new IllegalArgumentException("invalid column index: " + columnIndex + "!");
            };
        }
    }
}
