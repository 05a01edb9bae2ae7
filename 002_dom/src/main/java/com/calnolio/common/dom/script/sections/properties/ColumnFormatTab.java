/*
 * Builds a tab where the user edits a column list stored under "columns". Where the global format
 * is supported, the user may instead pick a JDBC table definition, stored under "globalFormat",
 * choosing between the two with a pair of radio buttons bound to "useGlobalFormat". The
 * table-definition widgets are created, laid out and wired only when globalFormatSupported is
 * true. The radio buttons and the table chooser appear only while "keyValueSource" is Input.
 * Listeners on "keyValueSource" and "useGlobalFormat" re-run updateVisibility. "useGlobalFormat"
 * also turns the column editor off when a table definition is chosen.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.datamodel.DataModelFolderRootElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Tab "Tabellendefinition".
 */
public class ColumnFormatTab extends DOMDPSectionTab implements Usable.Callback {

  private final DOMUIContext context;
  private final DOMDPSectionModel sectionModel;

  private final ListEditor columnEditor = new ListEditor();

  private final LNRadioButton customFormatButton = new LNRadioButton(UIText.DE("Individuell festlegen"));
  private final LNRadioButton tableDefinitionButton =
      new LNRadioButton(UIText.DE("Tabellendefinition wählen"));
  /**
   * Created in every case, but bound to "globalFormat", filled and activated only when
   * globalFormatSupported is true. kill deactivates it under the same condition.
   */
  private final PanelComboBoxModel globalFormatModel = new PanelComboBoxModel();
  /**
   * Remains null unless globalFormatSupported is true. It is built in buildEditor, which must run
   * before layoutComponents adds it.
   */
  private ListSelectionField tableSelectionField;
  private final InnerFormPanel tableDefinitionPanel = new InnerFormPanel();

  private final boolean globalFormatSupported;
  /**
   * Passed unchanged to the column editor model, and not otherwise used in this class.
   */
  private final boolean extraFlag;

  ColumnFormatTab(
      final DOMUIContext context,
      final DOMDPSectionModel sectionModel,
      final boolean globalFormatSupported,
      final boolean flag) {
    // Init.
    this.context = context;
    this.sectionModel = sectionModel;
    this.globalFormatSupported = globalFormatSupported;
    this.extraFlag = flag;

    // Build the ListEditor...
    buildEditor();

    // Layout.
    layoutComponents();

    // Update.
    updateVisibility();
  }

  /*
   * DOMDPSectionTab implementation.
   */

  @Override
  public Data getTabName() {
    return UIName.DE("Tabellendefinition");
  }

  @NotNull
  @Override
  public Symbol getSymbol() {
    return Symbol.NIL;
  }

  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  @Override
  protected void kill() {
    // Matches the activate call in buildEditor, which also happens only when the global format is
    // supported.
    if (this.globalFormatSupported) {
      this.globalFormatModel.deactivate();
    }
  }

  /*
   * Usable.Callback implementation.
   */

  @Override
  public boolean shouldSetUsable(final Usable usable, final boolean usableFlag) {
    // An incoming false is always passed through. An incoming true becomes false for every widget
    // when the global format is unsupported, and for the column editor while "useGlobalFormat" is
    // true. For example, with the global format supported and "useGlobalFormat" false, the column
    // editor stays usable.
    if (usableFlag) {
      if (!this.globalFormatSupported
          || (usable == this.columnEditor
              && (Boolean) this.sectionModel.get("useGlobalFormat"))) {
        return false;
      }
    }
    return usableFlag;
  }

  /**
   * A later updateVisibility, run by the "keyValueSource" or "useGlobalFormat" listener, sets both
   * buttons again and overrides the value given here.
   */
  void setButtonsVisible(boolean flag) {
    this.customFormatButton.setVisible(flag);
    this.tableDefinitionButton.setVisible(flag);
  }

  /*
   * Create components.
   */

  private void buildEditor() {
    final ScriptTableElementDataColumnListEditorModel model =
        new ScriptTableElementDataColumnListEditorModel(
            this.sectionModel, "columns", this.context, this.globalFormatSupported, this.extraFlag);
    this.columnEditor.setModel(model);

    if (this.globalFormatSupported) {
      final PanelRadioButtonModel customFormatButtonModel = new PanelRadioButtonModel();
      final PanelRadioButtonModel tableDefinitionButtonModel = new PanelRadioButtonModel();

      // The two radio models share the "useGlobalFormat" key: the first selects false (custom
      // columns) and the second selects true (table definition).
      customFormatButtonModel.setModelAndKey(this.sectionModel, "useGlobalFormat", false);
      tableDefinitionButtonModel.setModelAndKey(this.sectionModel, "useGlobalFormat", true);
      this.customFormatButton.setModel(customFormatButtonModel);
      this.tableDefinitionButton.setModel(tableDefinitionButtonModel);

      // init model
      this.globalFormatModel.setModelAndKey(this.sectionModel, "globalFormat");
      AbstractDOMRootNode rootNode = this.context.getCurrentDOMSection().getCurrentDOMRoot();
      // The table list is read from the script's data model root. If the current root is not a
      // Script, null is passed to getScriptElements.
      DataModelFolderRootElement dataModelRoot =
          (rootNode instanceof Script) ? ((Script) rootNode).getDataModelRoot() : null;
      this.globalFormatModel.setItemList(
          InternalScriptUtil.getScriptElements(dataModelRoot, JDBCDataModelTableElement.class));

      // build ListSelectionField
      this.tableSelectionField = new ListSelectionField(this.globalFormatModel);

      // Activated only once the item list and the selection field are in place.
      this.globalFormatModel.activate();

      // Set listeners
      this.sectionModel
          .getPropertyChangeFacade()
          .addPropertyChangeListener(
              "keyValueSource", (PropertyChangeEvent evt) -> updateVisibility());
    }
  }

  private void layoutComponents() {
    this.columnEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
    this.add(0, 0, this.columnEditor, FormPanel.BOTH_FILL);
    // The column editor takes the spare space and may shrink when space is short. The value 20 is
    // passed on as the crunch setting for it.
    this.setRowToCrunchIfNecessary(this.columnEditor, 20);
    this.setUsableCallback(this);

    if (this.globalFormatSupported) {
      // add listener
      this.sectionModel
          .getPropertyChangeFacade()
          .addPropertyChangeListener(
              "useGlobalFormat",
              (PropertyChangeEvent e) -> {
                // Reads "useGlobalFormat" through getValue, turns the column editor off while a
                // table definition is chosen, and then updates the visibility of the chooser.
                final boolean useTable = (Boolean) this.sectionModel.getValue("useGlobalFormat");
                this.columnEditor.setUsable(!useTable);
                updateVisibility();
              });
      LNSwingUtilities.groupRadioButtons(
          new LNRadioButton[] {customFormatButton, tableDefinitionButton});
      this.add(
          0,
          1,
          InnerFormPanel.createWithVerticalRadioButtonsLayout(
              new Component[] {this.customFormatButton, this.tableDefinitionButton}));
      final FormLayout tableDefinitionLayout =
          FormLayout.createEmbeddedDefault(this.tableDefinitionPanel);
      tableDefinitionLayout.add(
          0,
          0,
          LNLabel.createCaption(UIText.DE("Tabellendefinition:")),
          FormLayout.LABEL_WEST);
      tableDefinitionLayout.add(
          1, 0, this.tableSelectionField);
      // The table chooser sits in row 2, below the radio buttons in row 1, and is added to the
      // layout only when the global format is supported.
      this.add(0, 2, this.tableDefinitionPanel);
    }
  }

  private void updateVisibility() {
    // The key source is compared against ValueSource.Input by reference, as an enum constant.
    final boolean isInputAsKey =
        (this.sectionModel.get("keyValueSource") == ValueSourceCapable.ValueSource.Input);

    this.customFormatButton.setVisible(this.globalFormatSupported && isInputAsKey);
    this.tableDefinitionButton.setVisible(this.globalFormatSupported && isInputAsKey);
    // For example, with the table-definition button selected but a key source other than Input,
    // the buttons and the chooser are all hidden. The panel itself is only in the layout when the
    // global format is supported.
    this.tableDefinitionPanel.setVisible(
        this.tableDefinitionButton.isSelected() && isInputAsKey);
  }
}
