/*
 * Builds the detail panel section for a file system element, which in DP section mode gets a
 * connection tab in front of the default tabs. The tab combines a connection selection panel,
 * limited by a validator to file system connection fields, with two checkboxes bound to the model
 * keys readOnly and deleteExistingFile. A model listener and setUsable together keep the two
 * checkboxes mutually exclusive, and kill deactivates the selection field when the tab is
 * discarded.
 */
package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormGap;

import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;

/**
 * <h1>File system element DP section.</h1>
 *
 * <p>Shows the connection tab for a file system element.</p>
 */
public class FileSystemDPSection extends DefaultDOMDPSection {

    /**
     * Connection information tab.
     */
    private static final class FileSystemTab extends ConfigurationDPSectionTab {

        /**
         * The validator is static, so every tab instance shares it, and it holds no state.
         */
        private static final DOMTreeSelectionField.AbstractValidator validator = new DOMTreeSelectionField.AbstractValidator() {

            @Override
            public void validateSelection(final TreeSelectionFieldTreePath selection) throws SelectionException {
                Object selected = selection.getTreePath().getLastPathComponent();
                // A selection passes only if its last path component is a FieldValueElement whose
                // parameter data type is the same instance, compared by ==, as the type looked up
                // for FileSystemConnectionConfig.TYPE.
                if (!(selected instanceof FieldValueElement && (
                        ((FieldValueElement) selected).getParameterDataType()
                                == ParameterDataType.getParameterDataTypeFor(FileSystemConnectionConfig.TYPE)))) {
                    // Any other node, including fields of other types, is rejected with a message
                    // asking the user to choose a file system.
                    throw new SelectionException(UIText.DE("Bitte wählen Sie ein Dateisystem!"));
                }
            }
        };

        private final ConnectionInformationPanel connectionPanel;
        private final PanelCheckBox readOnlyCheckBox = new PanelCheckBox(
                UIText.DE("Verbindung erlaubt nur Leseoperationen"));
        private final PanelCheckBox deleteExistingFileCheckBox = new PanelCheckBox(
                UIText.DE("Datei löschen, wenn bereits vorhanden"));

        private FileSystemTab(final DOMUIContext ctx, final DOMDPSectionModel model) {
            // The connection is stored under the model key "connectionElement".
            connectionPanel = new ConnectionInformationPanel(ctx, model, validator, "connectionElement");
            readOnlyCheckBox.setModelAndKey(model, "readOnly");
            deleteExistingFileCheckBox.setModelAndKey(model, "deleteExistingFile");

            // read only and delete existing file
            model.getPropertyChangeFacade().addPropertyChangeListener(evt -> {
                // The listener receives every model property change and reacts only to these two
                // names. Setting readOnly to true disables the delete checkbox and setting it back
                // to false enables it again, and the same holds in reverse.
                if (evt.getPropertyName().equals("readOnly")) {
                    deleteExistingFileCheckBox.setEnabled(!(Boolean) evt.getNewValue());
                } else if (evt.getPropertyName().equals("deleteExistingFile")) {
                    readOnlyCheckBox.setEnabled(!(Boolean) evt.getNewValue());
                }
            });

            add(0, 0, connectionPanel);
            add(0, 1, readOnlyCheckBox);
            add(0, 2, deleteExistingFileCheckBox);
            setVerticalGapBefore(readOnlyCheckBox, FormGap.GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS);
        }

        @Override
        public void setUsable(final boolean usable) {
            // After the superclass update, each checkbox is enabled only when the tab is usable
            // and the other box is unchecked, and with usable false both are disabled.
            super.setUsable(usable);

            // eventually enable checkboxes
            readOnlyCheckBox.setEnabled(usable && !deleteExistingFileCheckBox.isSelected());
            deleteExistingFileCheckBox.setEnabled(usable && !readOnlyCheckBox.isSelected());
        }

        @Override
        protected void kill() {
            connectionPanel.deactivate();
        }
    }

    /**
     * Creates an {@link FileSystemDPSection} for a {@link DOMDPSectionModel}.
     *
     * @param ctx      The context
     * @param model    The model
     * @param viewMode {@link DOMGUIController.Mode}
     * @param helpId   The {@link HelpID}
     */
    public FileSystemDPSection(final DOMUIContext ctx, final DOMDPSectionModel model, final DOMGUIController.Mode viewMode,
                               final HelpID helpId) {
        super(ctx, model, helpId, viewMode);
        if (viewMode.isDPSection()) {
            insertTab(0, new FileSystemTab(ctx, model));
        }
    }
}
