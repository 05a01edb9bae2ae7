/*
 * Builds the configuration tab for an XML transformer, where the user picks a file or HTTP target,
 * maps input columns to output, and sets line formatting and character encoding. Every widget is
 * bound to a key of the shared section model, so edits go straight into that model. A single
 * property listener watches four of those keys. It rebuilds the target panel when the target
 * changes, resets dependent values when the format or encoding mode changes, and then refreshes
 * which fields are usable. The constructor creates all widgets first, then lays them out, and only
 * then registers the listener.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.xml;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.elements.connections.FileSystemConnectionElement;
import com.calnolio.common.dom.script.elements.connections.HTTPConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioHTTPConnectionElement;
import com.calnolio.common.dom.script.elements.providers.text.CSVTextProviderUtil;
import com.calnolio.common.dom.script.elements.transformers.FixedOutputToInputMappingListEditorModel;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.FileBasedConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.transformers.OutputToInputMappingPanel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.LNFormattedTextField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNXMLStreamWriter;

public class XMLTransformerConfigurationTab extends ConfigurationDPSectionTab implements Usable.Callback {

  private final OutputToInputMappingPanel mappingPanel;
  private final DOMDPSectionModel model;

  // gesamt
  private final FormPanel targetPanel = new FormPanel(UIText.DE("Ziel"), true);
  /**
   * Holds the mapping panel, the formatting rows and the charset rows, one below the other.
   */
  private final FormPanel formatPanel = new FormPanel(UIText.DE("Dateiformat"), true);
  // Ziel
  private final ConnectionElementField targetField;
  // Format/Zeileneinrückungen
  private final PanelCheckBox prettyFormatCheckBox =
      new PanelCheckBox(UIText.DE("Zeilenumbrüche und Einrückungen einfügen"));
  /**
   * Bound to "rowSeparator". Its items are CR_LF, LF and CR in that order, so index 0 always means
   * CR_LF.
   */
  private final ListSelectionField rowSeparatorField;
  // Encoding
  private final LNRadioButton defaultEncodingButton = new LNRadioButton(UIText.DE("Standard"));
  /**
   * Bound to "decode" and shown only while the default encoding is chosen.
   */
  private final ListSelectionField encodingField;
  private final LNRadioButton customEncodingButton = new LNRadioButton(UIText.DE("Individuell"));
  /**
   * Bound to "userdefinedEncoding" and shown only while the custom encoding is chosen.
   */
  private final PanelStringField customEncodingField;

  /**
   * Shared by all four keys registered in registerListeners. Each event ends in updateUsability,
   * so the fields reflect the new model state.
   */
  private final PropertyChangeListener propertyListener =
      new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
          // A new target type can bring different target fields, so the whole target panel is
          // rebuilt.
          if (Util.equals(evt.getPropertyName(), "fileTargetType")) {
            refreshTargetPanel();
          } else if (Util.equals(evt.getPropertyName(), "isPrettyFormat")) {
            // Zeilenumbruch auf CR_LF zurücksetzen
            model.set(
                "rowSeparator",
                LNXMLStreamWriter.RowSeparator.CR_LF);
            // Keeps the combo box in step with the CR_LF written to the model just above. This
            // relies on CR_LF being the first item in the list.
            rowSeparatorField.setSelectedIndex(0);
          } else if (Util.equals(evt.getPropertyName(), "useDefaultEncoding")) {
            // Choosing the default encoding stores UTF-8 in "decode". Choosing the custom encoding
            // clears the custom name instead, so the user starts from an empty field.
            if (defaultEncodingButton.isSelected()) {
              model.set(
                  "decode",
                  "UTF-8");
            } else {
              model.set(
                  "userdefinedEncoding",
                  "");
            }
          } else if (Util.equals(
              evt.getPropertyName(), "mappingList")) {
            // Keeps the mapping table in sync whenever the mapping list in the model is replaced
            // or changed.
            mappingPanel.syncWithSimpleTableReport();
          }
          updateUsability();
        }
      };

  XMLTransformerConfigurationTab(
      final DOMUIContext context, final DOMDPSectionModel dpSectionModel) {
    // The flag is handed to ConfigurationDPSectionTab, whose use of it is defined there.
    super(true);
    this.model = dpSectionModel;

    // Target
    targetField =
        new FileBasedConnectionElementField(
            context,
            dpSectionModel,
            "fileTargetType",
            FileSystemConnectionElement.class,
            HTTPConnectionElement.class);

    // Formatting
    prettyFormatCheckBox.setModel(
        new PanelCheckBoxModel(
            dpSectionModel,
            "isPrettyFormat",
            Boolean.TRUE,
            Boolean.FALSE));

    // Inside the constructor this local name hides the section model field. From here on, "model"
    // means the combo model bound to "rowSeparator".
    final PanelComboBoxModel model = new PanelComboBoxModel(dpSectionModel, "rowSeparator");
    model.setItemList(
        new LNXMLStreamWriter.RowSeparator[] {
          LNXMLStreamWriter.RowSeparator.CR_LF,
          LNXMLStreamWriter.RowSeparator.LF,
          LNXMLStreamWriter.RowSeparator.CR
        });
    // The field and its model are built before the listener is registered. The listener's
    // setSelectedIndex call needs this field to exist.
    rowSeparatorField = new ListSelectionField(model);
    rowSeparatorField.activate();

    // Enconding
    defaultEncodingButton.setModel(
        new PanelRadioButtonModel(
            dpSectionModel, "useDefaultEncoding", Boolean.TRUE));
    customEncodingButton.setModel(
        new PanelRadioButtonModel(
            dpSectionModel, "useDefaultEncoding", Boolean.FALSE));
    // Without setSelectedItem, the combo would not show the encoding already stored under "decode"
    // when the tab opens.
    final PanelComboBoxModel encodingModel =
        new PanelComboBoxModel(dpSectionModel, "decode");
    encodingModel.setItemList(CSVTextProviderUtil.ENCODING_LIST);
    encodingModel.setSelectedItem(dpSectionModel.get("decode"));
    encodingField = new ListSelectionField(encodingModel);
    encodingField.activate();
    customEncodingField =
        new PanelStringField(
            dpSectionModel,
            "userdefinedEncoding",
            LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD);

    // Mapping-Panel
    mappingPanel =
        new OutputToInputMappingPanel(
            new FixedOutputToInputMappingListEditorModel(
                dpSectionModel, "mappingList") {},
            true,
            OutputToInputMappingPanel.HeaderOrientation.NONE) {
          // The empty headline matches HeaderOrientation.NONE, so no title appears above the
          // mapping table.
          @Override
          protected Data getHeadline() {
            return Text.NIL;
          }

          @Override
          protected ColumnMetaData getInputMetaData() {
            // The input columns come from "inputData" in the section model. They are read on each
            // call, so later changes to the input are picked up.
            return (ColumnMetaData) dpSectionModel.get("inputData");
          }

          @Override
          protected List<? extends OutputToInputMapping> getOutputToInputMappingList() {
            return (List<? extends OutputToInputMapping>)
                dpSectionModel.get(
                    "mappingList");
          }
        };
    // Brings the mapping table up to date once at construction. Later updates arrive through the
    // "mappingList" listener.
    mappingPanel.syncWithSimpleTableReport();
    targetPanel.invalidate();
    // Layout
    buildLayout();

    registerListeners();
  }

  /**
   * Used by formatPanel as its usable callback. It narrows the default only for the row separator,
   * which stays unusable unless pretty formatting is on.
   */
  @Override
  public boolean shouldSetUsable(Usable usable, boolean defaultUsable) {
    if (rowSeparatorField == usable) {
      return defaultUsable && (Boolean) model.get("isPrettyFormat");
    }

    return defaultUsable;
  }

  @Override
  protected void kill() {
    // Nothing to do.
  }

  /*
   * Build.
   */

  private void buildLayout() {
    // radiobuttons einheitlich hoch machen, höhe gibt es nur ganzzahlig
    defaultEncodingButton.setMinimumSize(
        new Dimension(0, (int) encodingField.getPreferredSize().getHeight()));
    customEncodingButton.setMinimumSize(
        new Dimension(0, (int) customEncodingField.getPreferredSize().getHeight()));
    LNSwingUtilities.groupRadioButtons(new LNRadioButton[] {defaultEncodingButton, customEncodingButton});

    // Formatieren
    final InnerFormPanel formattingPanel = new InnerFormPanel();
    final FormLayout formatLayout = FormLayout.createEmbeddedDefault(formattingPanel);

    // The checkbox spans both columns of row 0, and row 1 holds the caption and the separator
    // combo.
    formatLayout.add(1, 0, 2, 1, prettyFormatCheckBox);
    formatLayout.add(1, 1, LNLabel.createCaption(UIText.DE("Zeilenumbruch:")));
    formatLayout.add(2, 1, rowSeparatorField, FormAlignment.WEST);

    final InnerFormPanel charsetPanel = new InnerFormPanel();
    // A 2x2 grid: the default button with the encoding list, then the custom button with the
    // free-text field.
    final FormLayout charsetLayout = FormLayout.createEmbeddedDefault(charsetPanel);
    charsetLayout.add(1, 0, defaultEncodingButton);
    charsetLayout.add(2, 0, encodingField);
    charsetLayout.add(1, 1, customEncodingButton);
    charsetLayout.add(2, 1, customEncodingField);

    final InnerFormPanel mappingInnerPanel = new InnerFormPanel();
    final FormLayout mappingLayout = FormLayout.createEmbeddedDefault(mappingInnerPanel);
    mappingLayout.add(1, 0, mappingPanel);

    final FormLayout formatPanelLayout = FormLayout.createDefault(formatPanel);
    // The mapping table spans both columns above the formatting and charset rows.
    formatPanelLayout.add(0, 0, 2, 1, mappingInnerPanel);

    formatPanelLayout.add(
        0, 1, LNLabel.createCaption(UIText.DE("Formatierung:")), FormAlignment.LABEL_WEST);
    formatPanelLayout.add(1, 1, formattingPanel);
    formatPanelLayout.addColumnToFillIfSpaceAvailable(1);

    formatPanelLayout.add(
        0,
        2,
        LNLabel.createCaption(UIText.DE("Zeichensatzkodierung:")), FormLayout.LABEL_WEST);
    formatPanelLayout.add(1, 2, charsetPanel);

    add(0, 0, targetPanel, FormAlignment.BOTH_FILL);
    add(0, 1, formatPanel, FormAlignment.BOTH_FILL);

    addColToFillIfSpaceAvailable(0);
    addRowToFillIfSpaceAvailable(1);
    // The format area takes the spare height and may shrink when space is short. The value 200 is
    // passed on as the crunch setting for that row.
    setRowToCrunchIfNecessary(1, 200);

    // These steps run before registerListeners. Any model change that applyHttpDefaults triggers
    // is therefore not seen by propertyListener, and updateUsability is called directly at the end
    // instead.
    refreshTargetPanel();
    formatPanel.setUsableCallback(this);
    applyHttpDefaults();
    updateUsability();
  }

  /** Display the correct fields. */
  private void updateUsability() {
    final Boolean isDefaultEncoding = (Boolean) model.get("useDefaultEncoding");
    final Boolean isPrettyFormat = (Boolean) model.get("isPrettyFormat");

    prettyFormatCheckBox.setUsable(true);
    rowSeparatorField.setVisible(true);
    rowSeparatorField.setUsable(isPrettyFormat);
    defaultEncodingButton.setUsable(true);
    customEncodingButton.setUsable(true);
    encodingField.setVisible(isDefaultEncoding);
    encodingField.setUsable(isDefaultEncoding);
    customEncodingField.setVisible(!isDefaultEncoding);
    customEncodingField.setUsable(!isDefaultEncoding);
  }

  private void refreshTargetPanel() {
    // Clearing first stops the rows of the previous connection from remaining in the panel.
    targetPanel.removeAll();
    final FormLayout layout = FormLayout.createDefault(targetPanel);
    layout.add(0, 0, LNLabel.createCaption(UIText.DE("Ziel:")), FormLayout.LABEL_WEST);
    layout.add(1, 0, targetField, FormLayout.WEST);
    final FileBasedConnectionElement currentConnection =
        (FileBasedConnectionElement) model.get("fileTargetType");
    // With no connection selected, only the caption and the connection chooser are shown.
    // Otherwise the selected connection element adds its own fields to the same layout.
    if (currentConnection != null) {
      currentConnection.fillTargetPanel(layout, 1, model);
    }
    layout.addColumnToFillIfSpaceAvailable(1);
    layout.setColumnToCrunchIfNecessary(1, 20);
  }

  /**
   * Only for a CalnoLioHTTPConnectionElement target, it selects the default encoding, turns on
   * pretty formatting and picks the first row separator (CR_LF). It also picks the first entry of
   * CSVTextProviderUtil.ENCODING_LIST. Other targets keep their stored settings.
   */
  private void applyHttpDefaults() {
    final Object currentConnection = model.get("fileTargetType");
    if (currentConnection instanceof CalnoLioHTTPConnectionElement) {
      defaultEncodingButton.setSelected(true);
      customEncodingButton.setSelected(false);
      prettyFormatCheckBox.setSelected(true);
      rowSeparatorField.setSelectedIndex(0);
      encodingField.setSelectedIndex(0);
    }
  }

  /**
   * One listener instance is shared for all keys, and propertyChange tells the keys apart by
   * property name.
   */
  private void registerListeners() {
    model
        .getPropertyChangeFacade()
        .addPropertyChangeListener("isPrettyFormat", propertyListener);
    model
        .getPropertyChangeFacade()
        .addPropertyChangeListener("useDefaultEncoding", propertyListener);
    model
        .getPropertyChangeFacade()
        .addPropertyChangeListener("fileTargetType", propertyListener);
    model
        .getPropertyChangeFacade()
        .addPropertyChangeListener(
            "mappingList",
            propertyListener);
  }
}
