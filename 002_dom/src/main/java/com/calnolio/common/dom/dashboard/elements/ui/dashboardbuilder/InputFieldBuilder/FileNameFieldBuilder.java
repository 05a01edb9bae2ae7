/*
 * Builds an embedded file name editor for input fields whose base data type is one of four
 * supported types, and keeps it in sync with the data provider in both directions. Edits arrive as
 * "completeFileName" property changes and go to setFieldValue. Provider changes are applied on the
 * Swing event thread, with the property listener detached meanwhile. A directory URI opens the
 * editor in directory mode, and the other supported types open it in open-file mode. An Excel
 * connection config also adds the Excel file filter.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;

import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Input field builder to display LNFileNameEditors (Widget) in input forms
 * Only supports data types ExcelConnectionConfig.TYPE, FileSystemConnectionConfig.TYPE, FileURI.TYPE, DirectoryURI.TYPE
 */
class FileNameFieldBuilder extends SwingInputFieldBuilder {
    /**
     * Fixed, unmodifiable whitelist that createFileNameEditor checks the element's base data type
     * against.
     */
    private static final Set<DataType> supportedDataTypes = Collections.unmodifiableSet(new HashSet<DataType>(Arrays.asList(ExcelConnectionConfig.TYPE,FileSystemConnectionConfig.TYPE,FileURI.TYPE,DirectoryURI.TYPE)));

    FileNameFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext uiContext) {
        // The editor is created before any listener is registered, so an unsupported data type
        // fails before anything is attached to the provider.
        final LNFileNameEditor fileChooser = createFileNameEditor();
        final PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setFieldValue(evt.getNewValue());
            }
        };
        try {
            // The incoming value is compared with the editor's "completeFileName" client property,
            // and equal values are skipped, so the provider does not reset a name the editor
            // already holds.
            registerListenerAndNotify(getElement().getElementID(), new DataProvider.DataProviderListener() {
                @Override
                public void valuesChanged(Object source, final Object value) {
                    if (!Util.equals(fileChooser.getClientProperty("completeFileName"), value)) {
                        LNSwingUtilities.invokeLater(() -> {
                            // The listener is detached around setFileName, so any
                            // "completeFileName" change fired while the name is set is not passed
                            // to setFieldValue and written back to the provider.
                            fileChooser.removePropertyChangeListener("completeFileName", propertyChangeListener);
                            // The cast needs a String or null; any other value throws
                            // ClassCastException inside the event-thread task.
                            fileChooser.setFileName((String) value);
                            fileChooser.addPropertyChangeListener("completeFileName", propertyChangeListener);
                            fileChooser.revalidate();
                        });
                    }
                }
            });

            // The remove and re-add in the provider listener rely on this being the same single
            // listener instance.
            fileChooser.addPropertyChangeListener("completeFileName", propertyChangeListener);

            if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
                // Styles are applied only to the editor's name field, not to the whole editor
                // component.
                uiContext.getStyleManager().registerStyleOperations(getElement(),
                        fileChooser.getNameField(),
                        DefaultStyleOperationFactory.getDefaultComponentStyleOperations(false));
            }

            return fileChooser;
        } catch (IllegalArgumentException e) {
            // unwrap returns its argument unchanged, so this rethrows the same exception.
            throw unwrap(e);
        }
    }

    private LNFileNameEditor createFileNameEditor() {
        // The check uses the base data type, so a type derived from a supported one is accepted
        // through its base.
        DataType baseDataType = getElement().getDataTypeBuilder().getDataType().getBaseDataType();
        try {
            // The error message reports getParameterDataType, while the test itself uses the base
            // data type.
            if (!supportedDataTypes.contains(baseDataType))
                throw new IllegalArgumentException(String.format("Unknown data type: %s", getElement().getParameterDataType()));
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
        LNFileNameEditor.LNFileNameEditorBuilder builder = new LNFileNameEditor.LNFileNameEditorBuilder(getEditorMode(baseDataType))
                .asEmbedded().ignoreNameFieldUpdates();

        try {
            if (Util.equals(baseDataType, ExcelConnectionConfig.TYPE))
                builder.addFileFilter(LisaFileSupport.EXCEL_FILE_FILTER);
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
        return builder.build();
    }

    /**
     * Example: DirectoryURI.TYPE gives MODE_DIRECTORY; FileURI.TYPE,
     * FileSystemConnectionConfig.TYPE and ExcelConnectionConfig.TYPE fall through to
     * MODE_OPEN_FILE.
     */
    private LNFileNameEditor.FileNameEditorMode getEditorMode(DataType type) {
        try {
            if (DirectoryURI.TYPE.equals(type)) {
                return LNFileNameEditor.FileNameEditorMode.MODE_DIRECTORY;
            }
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
        return LNFileNameEditor.FileNameEditorMode.MODE_OPEN_FILE;
    }

    /**
     * Returns the given exception as is; every throw unwrap(e) in this class rethrows the original
     * exception.
     */
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
        return e;
    }
}
