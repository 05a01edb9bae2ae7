/*
 * Detail-panel tab for an image element. It shows upload and download links, the pixel size and a
 * preview with a dashed border. Uploading checks that the chosen file is an image, converts it to
 * PNG and stores the bytes under keyByteCode. Downloading writes those bytes to a chosen .png
 * file. The view is redrawn from keyImage, keyByteCode and keyLookAndFeel whenever keyImage or
 * keyLookAndFeel changes, and once at construction.
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.sections.DashConfigurationTab;
import com.calnolio.lisa.util.filehandling.LisaFileSupport;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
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
import ln.base_data.text.Text;
import ln.base_io_old.IOService;
import ln.base_log.Logger;

public class ImageConfigurationTab extends DashConfigurationTab {
  private final LNLabel imageLabel = new LNLabel();

  private final LNHyperlink uploadLink = new LNHyperlink((Data)UIText.DE("Hochladen"));
  private final LNHyperlink downloadLink = new LNHyperlink((Data)UIText.DE("Herunterladen"));
  private final LNLabel sizeCaption = LNLabel.createCaption((Data)UIText.DE("Gr\u00f6\u00dfe:"));
  private final LNLabel sizeLabel = new LNLabel();

  /**
   * One listener serves both links and picks the action by comparing the event source.
   */
  final ActionListener actionListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == downloadLink) {
        exportImage();
      } else if (e.getSource() == uploadLink) {
        importImage();
      }
    }
  };

  /**
   * Registered for four keys in the constructor, but it redraws only for keyImage and
   * keyLookAndFeel. Events for the other keys do nothing.
   */
  PropertyChangeListener propertyListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName().equals("keyLookAndFeel") ||
          evt.getPropertyName().equals("keyImage")) {
        updateImageView();
      }
    }
  };

  /**
   * Listeners are attached and the UI is built before the first updateImageView call, so the link
   * texts, visibility and download state match the model from the start.
   */
  public ImageConfigurationTab(DOMDPSectionModel domdpSectionModel) {
    super(domdpSectionModel);
    this.downloadLink.addActionListener(actionListener);
    this.uploadLink.addActionListener(actionListener);

    buildUI();

    domdpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyImage", propertyListener);
    domdpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyLookAndFeel", propertyListener);
    domdpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyWidth", propertyListener);
    domdpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyHight", propertyListener);

    updateImageView();
  }

  /**
   * Places an inner form inside a scroll pane that fills the tab. The upload and download links
   * and the image span both columns, and the image row and column 1 take any spare space.
   */
  private void buildUI() {
    final InnerFormPanel dialogContent = new InnerFormPanel();
    dialogContent.setScrollableTracksViewPortWidth(false);
    final FormLayout formLayout = FormLayout.createDefault(dialogContent);
    LNScrollPane contentScrollPane = LNScrollPane.create(dialogContent);

    imageLabel.setBorder(new DashedBorder(1));

    formLayout.add(0, 0, 2, 1, uploadLink, FormAlignment.HORIZONTAL_FILL);
    formLayout.add(0, 1, 2, 1, downloadLink);
    formLayout.add(0, 2, sizeCaption);
    formLayout.add(1, 2, sizeLabel);
    formLayout.add(0, 3, 2, 1, imageLabel, FormAlignment.CENTER);

    getFormLayout().add(0, 0, contentScrollPane, FormAlignment.BOTH_FILL);

    formLayout.addRowToFillIfSpaceAvailable(imageLabel);
    formLayout.addColumnToFillIfSpaceAvailable(1);

    getFormLayout().addColumnToFillIfSpaceAvailable(contentScrollPane);
    getFormLayout().addRowToFillIfSpaceAvailable(contentScrollPane);
  }

  /**
   * If there is an image, shows the preview and the size, relabels upload as replace and enables
   * download. Otherwise it hides the preview and the size, restores the upload label and disables
   * download.
   */
  private void updateImageView() {
    final Image imageData = (Image)getDPSectionModel().get("keyImage");

    if (imageData != null) {
      imageLabel.setIcon(new ImageIcon(imageData));

      int heightWithoutShadow = imageData.getHeight(null);
      if (getDPSectionModel().get("keyLookAndFeel") == UIElement.LookAndFeelType.Reflection) {
        heightWithoutShadow -= (heightWithoutShadow / 3);
      }

      try {
        // The size is read by decoding the stored bytes, not from the preview image. For example,
        // a 200 by 150 PNG gives "200 x 150 Pixel". If decoding fails, the error is logged and the
        // size label keeps its earlier text.
        final Image readImage = ImageIO.read(
            new ByteArrayInputStream((byte[])getDPSectionModel().get("keyByteCode")));

        sizeLabel.setText((Data)UIText.textDE("%1 x %2 Pixel")
            .param("%1", readImage.getWidth(this))
            .param("%2", readImage.getHeight(this))
            .build());
      } catch (IOException e) {
        Logger.fatal(e);
      }

      uploadLink.setText((Data)UIText.DE("Ersetzen"));
      imageLabel.setVisible(true);
      sizeLabel.setVisible(true);
      sizeCaption.setVisible(true);
      downloadLink.setUsable(true);
    } else {
      uploadLink.setText((Data)UIText.DE("Hochladen"));
      imageLabel.setVisible(false);
      sizeLabel.setVisible(false);
      sizeCaption.setVisible(false);
      downloadLink.setUsable(false);
    }
  }

  /**
   * Suggests the current node's name plus ".png" as the file name, and does nothing if the chooser
   * returns null. It copies the stored bytes unchanged. Any I/O failure is rethrown as
   * IllegalArgumentException.
   */
  private void exportImage() {
    final File fileToWriteTo = LisaFileSupport.displaySaveFileChooser(
        getDPSectionModel().getCurrentNode().toString() + ".png", new String[]{"png"},
        0, (Data)UIText.DE("Datei-Auswahl"), getXWindow());

    if (fileToWriteTo == null) {
      return;
    }

    try {
      final byte[] currentImageBytes = (byte[])getDPSectionModel().get("keyByteCode");
      IOService.get().copyAndCloseStreams(new ByteArrayInputStream(currentImageBytes),
                                          new FileOutputStream(fileToWriteTo));
    } catch (FileNotFoundException e) {
      throw new IllegalArgumentException("snh: file not found!");
    } catch (IOException e) {
      throw new IllegalArgumentException("snh: cannot copy stream");
    }
  }

  /**
   * If an image already exists, the user must confirm the replacement, and answering no leaves
   * everything unchanged. A file that is not an image only shows an error dialog. A valid one is
   * stored as PNG bytes under keyByteCode.
   */
  private void importImage() {
    final File selectedFile = LisaFileSupport.displayOpenFileChooser(
        LisaFileSupport.IMAGE_FILE_FILTER,
        (Data)UIText.DE("Datei-Auswahl"), getXWindow());

    if (selectedFile == null) {
      return;
    }

    if ((getDPSectionModel().get("keyImage") != null) &&
        !LNOptionPane.showYesNoDialog(this, (Data)UIText.DE("Datei-Upload"),
            (Data)UIText.textDE("M\u00f6chten Sie die bestehende Datei durch die Datei '%1' ersetzen?")
                .param("%1", (Data)Text.safeValueOf(selectedFile.getName()))
                .build())) {
      return;
    }

    try {
      // Check, whether it is a valid image file before replacing the image
      final BufferedImage image = LNSwingUtilities.createValidImage(selectedFile);
      if (image != null) {
        getDPSectionModel().set("keyByteCode", LNSwingUtilities.transformImageToPNG(image));
      } else {
        LNOptionPane.showErrorMessage(this, (Data)UIText.DE("Datei-Upload"),
            (Data)UIText.DE("Fehler beim Laden der Datei. Bitte stellen Sie sicher, dass es sich um eine Bilddatei handelt!"));
      }
    } catch (FileNotFoundException e) {
      throw new IllegalArgumentException("snh: file not found!");
    } catch (IOException e) {
      throw new IllegalArgumentException("snh: cannot copy stream");
    }
  }

  /**
   * After the base class sets usability, download is turned off again when there is no image. This
   * stops enabling the tab from offering a download with nothing to export.
   */
  @Override
  public void setUsable(boolean usable) {
    super.setUsable(usable);

    if (!usable) {
      return; // Do not change button usability
    }

    if (getDPSectionModel().get("keyImage") != null) {
      return; // There is an image
    }

    downloadLink.setUsable(false);
  }
}
