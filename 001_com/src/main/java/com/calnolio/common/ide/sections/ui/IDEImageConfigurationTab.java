/*
 * Lets the user import, replace and export the image held as binary data in the model property
 * "keyImageData", and shows a preview with its pixel size. While the tab is active, a listener on
 * that property refreshes the view, so the preview follows every change, including one made by the
 * import link. The preview comes from the model's "keyImage" value, while the pixel size is
 * measured by decoding the raw bytes. Import converts any chosen image to PNG before storing it,
 * and export writes the stored bytes unchanged to a .png file.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.text.Text;
import ln.base_io_old.IOService;
import ln.base_log.Logger;

import lombok.SneakyThrows;

import calnolio.api.dashboard.configuration.ImageConfiguration;

public class IDEImageConfigurationTab extends AbstractIDEDetailPanelTab {
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEImageConfigurationTab::new;

	private final LNHyperlink importLink = new LNHyperlink(UIText.DE("Importieren"));
	private final LNHyperlink exportLink = new LNHyperlink(UIText.DE("Exportieren"));
	private final LNLabel sizeCaptionLabel = LNLabel.createCaption(UIText.DE("Größe:"));
	private final LNLabel pixelSizeLabel = new LNLabel();
	private final LNLabel imagePreviewLabel = new LNLabel();

	/**
	 * Kept in a field so that deactivate removes the same listener instance that activate added.
	 */
	private final PropertyChangeListener imageDataListener = event -> refreshImageView();

	public IDEImageConfigurationTab(IDEContext context, IDEDPSectionModel model) {
		super(context, model, UIText.DE("Konfiguration"));

		layoutRows();

		exportLink.addActionListener(event -> exportImage());
		importLink.addActionListener(event -> importImage());
	}

	@Override
	public void activate() {
		// Refreshes right after registering, because changes made while the tab was inactive were
		// not observed.
		getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("keyImageData", imageDataListener);
		refreshImageView();
	}

	@Override
	public void deactivate() {
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener("keyImageData", imageDataListener);
	}

	/** layout ui elements */
	private void layoutRows() {
		// Rows in top-down order: import link, export link, size caption with value, then the
		// preview filling the remaining space.
		addSpannedRow(importLink, FormAlignment.WEST);
		addSpannedRow(exportLink, FormAlignment.WEST);
		addRowWithLabel(sizeCaptionLabel, pixelSizeLabel, FormAlignment.WEST);
		addSpannedRow(imagePreviewLabel, FormAlignment.BOTH_FILL);
	}

	private void refreshImageView() {
		Binary imageData = (Binary) getDPSectionModel().get("keyImageData");
		final boolean validImage;
		// The view counts as valid only when the model supplies a preview image; the binary data
		// alone does not decide it.
		Image previewImage = (Image) getDPSectionModel().get("keyImage");
		if (previewImage != null) {
			imagePreviewLabel.setIcon(new ImageIcon(previewImage));

			int previewHeight = previewImage.getHeight(null);

			if (getDPSectionModel().get("keyLookAndFeel") == ImageConfiguration.ImageLookAndFeelType.REFLECTION) {
				previewHeight -= previewHeight / 3;
			}
			validImage = true;

			try {
				// Size is read from the decoded stored bytes, not the preview image; on an
				// IOException the error is logged and the label keeps its previous text.
				final Image image = ImageIO.read(new ByteArrayInputStream(imageData.getBytes()));
				pixelSizeLabel.setText(UIText.textDE("%1 x %2 Pixel") //
						.param("%1", image.getWidth(getPanel())) //
						.param("%2", image.getHeight(getPanel())) //
						.build());
			} catch (IOException e) {
				Logger.fatal(e);
			}
		} else {
			validImage = false;
		}

		// With a valid image the import link reads as replace; the preview, the size caption and
		// value are hidden and export is disabled otherwise.
		importLink.setText(validImage ? UIText.DE("Ersetzen") : UIText.DE("Importieren"));
		imagePreviewLabel.setVisible(validImage);
		pixelSizeLabel.setVisible(validImage);
		sizeCaptionLabel.setVisible(validImage);
		exportLink.setUsable(validImage);
	}

	/** Exports an image from the corresponding base model's image data to disk as a png file. */
	@SneakyThrows
	private void exportImage() {
		// Suggests the current node's name plus ".png" as the file name, with "png" as the only
		// offered extension.
		File file = LisaFileSupport.displaySaveFileChooser(getDPSectionModel().getCurrentNode().getNodeName().stringValue() + ".png", new String[] { "png" }, 0,
				UIText.DE("Exportieren"), getPanel().getXWindow());

		// A null file means the dialog was cancelled, so nothing is written.
		if (file == null) {
			return;
		}

		try {
			final Binary imageData = (Binary) getDPSectionModel().get("keyImageData");
			// Writes the stored bytes as they are; since importImage always stores PNG data, the
			// .png name matches content that was imported here.
			IOService.get().saveAndClose(imageData.getBytes(), new FileOutputStream(file));
		} catch (FileNotFoundException fileNotFoundException) {
			// Checked I/O failures are rethrown as unchecked IllegalArgumentExceptions, so they
			// leave the action listener.
			throw new IllegalArgumentException("snh: file not found!");
		} catch (IOException ioException) {
			throw new IllegalArgumentException("snh: cannot copy stream");
		}
	}

	/** Imports an image file from disk into the base model's image data. */
	@SneakyThrows
	private void importImage() {
		File file = LisaFileSupport.displayOpenFileChooser(LisaFileSupport.IMAGE_FILE_FILTER, UIText.DE("Importieren"), getPanel().getXWindow());

		if (file == null) {
			return;
		}

		// Existing non-NIL data is replaced only after the user confirms; declining leaves the
		// model unchanged.
		if (!((Binary) getDPSectionModel().get("keyImageData")).isNIL()) {
			Data question = UIText.textDE("Wollen Sie die bestehende Datei durch die Datei '%1' ersetzen?") //
					.param("%1", Text.safeValueOf(file.getName())) //
					.build();
			if (!LNOptionPane.showYesNoDialog(getPanel(), UIText.DE("Datei-Upload"), question)) {
				return;
			}
		}

		try {
			// The file is decoded and re-encoded as PNG, so the model always holds PNG bytes
			// whatever format was picked; setting the property fires the refresh listener if the
			// tab is active.
			final BufferedImage image = LNSwingUtilities.createValidImage(file);
			final byte[] imageData = LNSwingUtilities.transformImageToPNG(image);
			getDPSectionModel().set("keyImageData", Binary.valueOf(imageData));
		} catch (FileNotFoundException fileNotFoundException) {
			throw new IllegalArgumentException("snh: file not found!");
		} catch (IOException ioException) {
			throw new IllegalArgumentException("snh: cannot copy stream");
		}
	}
}
