/*
 * Shows a file-upload panel for a binary field whose value is stored in the data provider under
 * the element's ID. Upload picks a file, rejects it above the size limit, converts it to a Binary,
 * writes it with setFieldValue and refreshes the size label and link states. Download reads the
 * stored Binary and writes its bytes to a chosen file. A provider listener keeps the size label
 * and link states in step with changes made elsewhere. When the style-sheet preview feature is on,
 * the panel gets the container style operations, and the links and size label get a bold font.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.DOMStyleManager;
import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.base.style.operation.DerivedFontStyleOperation;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a Binary field.
 */
class BinaryInputFieldBuilder extends SwingInputFieldBuilder {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. The check uses File.length() > limit, so a file of
     * exactly this size is accepted and one byte more is rejected.
     */
    private static final int MAX_FILE_SIZE = 100*1024*1024;

    BinaryInputFieldBuilder(InputFieldElement element, DOMVariableDataProvider dataProvider) {
        super(element, dataProvider);
    }


    /**
     * Non-static inner class, so its listeners can call the enclosing builder's getDataProvider,
     * getElement and setFieldValue directly.
     */
    private final class BinaryPanel extends InnerFormPanel implements Usable, IndividualFirstLineOwner {

        private final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        private final LNHyperlink uploadLink = new LNHyperlink(UIText.DE("Hochladen"));
        private final LNHyperlink downloadLink = new LNHyperlink(UIText.DE("Herunterladen"));
        private final LNLabel sizeCaption = LNLabel.createCaption(UIText.DE("Größe:"));
        /**
         * Filled during field initialisation, before the constructor body runs, from the value the
         * provider holds at that moment.
         */
        private final LNLabel sizeLabel = LNLabel.createMessageLabel(currentValue());
        /**
         * Overwritten on every upload click; it is null when the chooser is cancelled.
         */
        private File selectedFile = null;
        /**
         * Starts false, so the refreshState call at the end of initComponents leaves the upload
         * link unusable until setUsable(true) is called.
         */
        private boolean usable = false;

        private BinaryPanel() {

            initComponents();
        }

        @Override
        public FirstLineSize getFirstLineSize() {
            // The first line spans 2 and is one text line of the current font high.
            return new FirstLineSize(2, getFontMetrics(getFont()).getHeight());
        }

        @Override
        public void setUsable(boolean usable) {
            // The flag is stored before refreshState runs because refreshState reads isUsable()
            // for the upload link. On false, refreshState is skipped, so only the upload link is
            // switched off and the download link and size keep their last state.
            this.usable = usable;
            if (usable) {
                refreshState();
            }
            uploadLink.setUsable(usable);
        }

        @Override
        public boolean isUsable() {
            return usable;
        }

        @NotNull
        private Data currentValue() {
            // A NIL value is shown as a "0 Bytes" text. Any other value is returned unchanged, to
            // be used as label text.
            Data value = getDataProvider().getValue(getElement().getElementID());
            return value.isNIL() ? UIText.DE("0 Bytes") : value;
        }

        private void initComponents() {

            uploadLink.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // Text.NIL is passed as the chooser title.
                    selectedFile = LisaFileSupport.displayOpenFileChooser(Text.NIL, getXWindow());
                    if (selectedFile != null) {
                        try {
                            // The size is checked before the file is read, so an oversized file
                            // leaves the stored value, label and link states unchanged.
                            if (selectedFile.length() > MAX_FILE_SIZE) {
                                LNOptionPane.showErrorMessage(BinaryPanel.this,
                                        UIName.DE("Hochladen"),
                                        UIText.DE("Die Datei ist zu groß, die maximal unterstützte Dateigröße ist 100 MB!)")
                                );
                                return;
                            }

                            // The file is first converted into the user-defined Binary data type,
                            // then cast through Binary.TYPE.convert. The result is kept in
                            // binaryValue.
                            binaryValue = (Binary) Binary.TYPE.convert(
                                    DataUtil.convertValue(
                                            UserDefinedDataType.valueOf(Binary.TYPE),
                                            selectedFile)
                            );

                            setFieldValue(binaryValue);
                            // The label is read back from the provider rather than from
                            // binaryValue, so it shows what the provider actually holds after the
                            // write.
                            sizeLabel.setText(currentValue());

                            LNOptionPane.showInformationMessage(BinaryPanel.this, UIName.DE("Hochladen"), UIText.DE("Die Datei wurde erfolgreich hochgeladen."));

                            refreshState();

                        } catch (Exception e) {
                            // Any exception from reading, converting or storing ends here with a
                            // generic error, and the label and link states are not refreshed.
                            LNOptionPane.showErrorMessage(BinaryPanel.this, UIName.DE("Hochladen"), UIText.DE("Das Hochladen der Datei ist fehlgeschlagen!"));
                        }
                    }
                }
            });

            downloadLink.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // The download link is only usable while the stored value is non-NIL, as set
                    // by refreshState.
                    Binary binary = (Binary) getDataProvider().getValue(getElement().getElementID());
                    byte[] bytes = binary.getBytes();

                    XWindow xWindow = BinaryPanel.this.getXWindow();
                    File file = LisaFileSupport.displaySaveFileChooser(UIText.DE("Herunterladen"), xWindow);
                    if (file != null) {
                        // try-with-resources closes the stream after the write or on failure. An
                        // IOException's message is shown to the user.
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            fileOutputStream.write(bytes);
                            LNOptionPane.showInformationMessage(BinaryPanel.this, UIText.DE("Herunterladen"), UIText.DE("Die Datei wurde erfolgreich heruntergeladen."));
                        } catch (IOException ioException) {
                            LNOptionPane.showErrorMessage(BinaryPanel.this, UIText.DE("Herunterladen"), LNException.getMessageDataFrom(ioException));
                        }
                    }
                }
            });

            // The two links sit alone in the first two rows. The third row holds the size caption
            // and its value side by side.
            layout.add(0, 0, 2, 1, uploadLink, FormAlignment.WEST);
            layout.add(0, 1, 2, 1, downloadLink, FormAlignment.WEST);
            layout.add(0, 2, sizeCaption, FormAlignment.LABEL_WEST);
            layout.add(1, 2, sizeLabel);

            // Runs once so the initial link usability and size visibility match the value already
            // in the provider.
            refreshState();
        }

        /**
         * The upload link follows the usable flag. The download link and both size labels depend
         * only on whether the provider holds a non-NIL value.
         */
        private void refreshState() {
            boolean isNIL = getDataProvider().getValue(getElement().getElementID()).isNIL();

            uploadLink.setUsable(isUsable());
            downloadLink.setUsable(!isNIL);
            sizeCaption.setVisible(!isNIL);
            sizeLabel.setVisible(!isNIL);
        }

        /**
         * Holds the last successfully converted upload and is assigned only in the upload handler.
         */
        private Binary binaryValue;

        private LNLabel getSizeLabel() {
            return sizeLabel;
        }

    }

    @Override
    JComponent createInputFieldComponent(final DashboardUIContext dashboardUIContext) {

        final BinaryPanel fileUploadLinkPanel = new BinaryPanel();

        // Uses addDataProviderListener without an initial notification, so the first label text
        // comes from currentValue and this listener only reacts to later changes.
        getDataProvider().addDataProviderListener(getElement().getElementID(), new DataProvider.DataProviderListener() {
            public void valuesChanged(@Nullable Object oldValue, Object newValue) {
                fileUploadLinkPanel.getSizeLabel().setText(Text.safeValueOf(newValue.toString()));
                fileUploadLinkPanel.refreshState();
            }
        });

        if (FeaturePreviewKey.STYLE_SHEETS.isActivated()) {
            DOMStyleManager styleManager = dashboardUIContext.getStyleManager();

            styleManager.registerStyleOperations(getElement(), fileUploadLinkPanel,
                    DefaultStyleOperationFactory.getDefaultContainerStyleOperations());

            // One single-element list is shared by both links and the size label.
            List styleOperations = Collections.singletonList(DerivedFontStyleOperation.INSTANCE_BOLD);

            styleManager.registerStyleOperations(getElement(), fileUploadLinkPanel.uploadLink, styleOperations);

            styleManager.registerStyleOperations(getElement(), fileUploadLinkPanel.downloadLink, styleOperations);

            styleManager.registerStyleOperations(getElement(), fileUploadLinkPanel.sizeLabel, styleOperations);
        }

        return fileUploadLinkPanel;
    }
}
