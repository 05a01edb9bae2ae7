package com.calnolio.common.dom.taxonomy.sections.ebalance;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitBuilder;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;
import ln.ui_x.dialog.DialogBuilder;

/**
 *
 * The dialog needed to import a XBRL catalog as a new EBalanceRoot resp. section.
 *
 */
public final class EBalanceXBRLDialogCreator {

  /** comboBox for choosing the industry sector */
  private SimpleTreeSelectionField industryField;
  /** comboBox for choosing the taxonomy type */
  private SimpleTreeSelectionField taxonomyField;
  /** comboBox for choosing the legal form */
  private SimpleTreeSelectionField legalFormField;
  /** editor for the file where the presentation of the taxonomy can be found (LNTAX) */
  private final LNFileNameEditor lntaxFileEditor;
  /** editor where the XBRL Folder is located */
  private final LNFileNameEditor xbrlFolderEditor;
  /** checkbox for decision if just fiscal nodes are going to be loaded into the taxonomy */
  private final PanelCheckBox fiscalOnlyCheckBox;

  /**
   * The model is static, so every dialog instance shares it and keeps the previous selections,
   * files and flags between openings.
   */
  private final static EBalanceXBRLContainerModel model;
  private final LNPanel panel;

  static {
    model = new EBalanceXBRLContainerModel();
  }

  /**
   * Static start method to organize the creation and instantiation of the dialog.
   *
   * @param eBalanceSection section that receives the created taxonomy
   */
  public static void showDialog(DOMExplorerDetailSection eBalanceSection) {
    final EBalanceXBRLDialogCreator creator = new EBalanceXBRLDialogCreator();
    DialogBuilder.forOKCancel(eBalanceSection.getUIContext())
      .owner(eBalanceSection.getXWindowOrNull())
      .title(Text.valueOf("E-Bilanz aus Taxonomie erzeugen"))
      .content(creator.panel)
      .onCommit(runnable -> {
        // Runs before runnable.run(), so the taxonomy is built and installed while the commit is
        // still in progress.
        creator.loadTaxonomy(eBalanceSection);
        runnable.run();
      })
      .notModal()
      .create()
      .show();
  }

  /**
   *
   * Standard constructor - initializes all the fields
   */
  private EBalanceXBRLDialogCreator() {
    panel = new LNPanel();
    lntaxFileEditor = LNFileNameEditor.createOpenFileNameEditorEmbedded(Text.valueOf("Darstellungsdatei wählen (LNTAX)"), UIText.DE("Datei wählen"), "lntax");
    xbrlFolderEditor = LNFileNameEditor.createDirectoryNameEditorEmbedded(Text.valueOf("XBRL-Ordner wählen"), UIText.DE("Ordner wählen"));
    fiscalOnlyCheckBox = new PanelCheckBox(Text.valueOf("Nur Mussfelder und rechnerisch notwendige Knoten anlegen"));
    createSelectionFields();

    bindFileEditors();
    bindFiscalOnlyCheckBox();

    // Each constructed dialog adds another listener to the shared static model; the listener
    // repacks whichever dialog currently holds the panel, and does nothing while the panel has no
    // dialog ancestor.
    model.getPropertyChangeFacade().addPropertyChangeListener(e ->
      Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(panel)).ifPresent(XWindow::pack));

    buildLayout();
  }

  /**
   * Create the layout of the dialog
   */
  private void buildLayout() {
    final InnerFormPanel formPanel = new InnerFormPanel();
    FormLayout layout = FormLayout.createDefault(formPanel);

    int nextRow = 0;
    layout.add(0, nextRow, LNLabel.createCaption(Text.valueOf("Taxonomie:")));
    layout.add(1, nextRow++, taxonomyField);
    layout.add(0, nextRow, LNLabel.createCaption(Text.valueOf("Rechtsform:")));
    layout.add(1, nextRow++, legalFormField);
    layout.add(0, nextRow, LNLabel.createCaption(Text.valueOf("Branche:")));
    layout.add(1, nextRow++, industryField);
    layout.add(0, nextRow, LNLabel.createCaption(Text.valueOf("Benutzeroberfläche LNTAX-Datei:")));
    layout.add(1, nextRow++, lntaxFileEditor, FormAlignment.HORIZONTAL_FILL);
    layout.add(0, nextRow, LNLabel.createCaption(Text.valueOf("XBRL Ordner wählen")));
    layout.add(1, nextRow++, xbrlFolderEditor, FormAlignment.HORIZONTAL_FILL);

    VerticalFormFlowLayout.createEmbeddedDefault(panel).addCrunchableAndFillableRow(formPanel, 10);
  }

  /**
   *  create new taxonomy with the input of given taxonomy folder and presentation file
   *
   * @param eBalanceSection section that receives the created taxonomy
   */
  private void loadTaxonomy(DOMExplorerDetailSection eBalanceSection) {
    final DOMUIContext context = eBalanceSection.getUIContext();
    EBalanceTaxonomyFactory taxonomyFactory = new EBalanceTaxonomyFactory(context, model);
    new PleaseWaitBuilder().setUiContext(context).setMessage(Text.valueOf("E-Bilanz wird eingelesen..."))
      .setTask(taxonomyFactory::createNodes)
      .buildAndShow();
    // Reads the taxonomy right after the wait dialog returns; this relies on buildAndShow
    // finishing createNodes before it returns.
    eBalanceSection.setNewDOMRoot(taxonomyFactory.getTaxonomy(), null);
    eBalanceSection.structureChanged(true);
  }

  /**
   * Bind the fiscalOnly checkbox to the corresponding filed in the model.
   */
  private void bindFiscalOnlyCheckBox() {
    fiscalOnlyCheckBox.setModelAndKey(model, "keyOnlyFiscalRequiredFields");
  }

  /**
   * Create combo boxes for taxonomy, industry and legal form selection.
   */
  private void createSelectionFields() {
    // The order of this list is the order shown in the combo box.
    List<String> taxonomies = Arrays.asList(EBalanceNode.TaxonomyTypes.KERNTAXONOMIE.getTaxonomyTypeString(),
      EBalanceNode.TaxonomyTypes.BRANCHENTAXONOMIE.getTaxonomyTypeString(),
      EBalanceNode.TaxonomyTypes.TAXONOMIE_BANKEN.getTaxonomyTypeString(),
      EBalanceNode.TaxonomyTypes.TAXONOMIE_VERSICHERUNGEN.getTaxonomyTypeString(),
      EBalanceNode.TaxonomyTypes.TAXONOMIE_ZAHLUNGSINSTITUT.getTaxonomyTypeString());
    // The null argument passes no initial selection; the field is bound to the model key that the
    // listener below also writes.
    taxonomyField = SimpleTreeSelectionField.createForFlatListWithoutRoot(taxonomies, null,
      model, "keyEnumTaxonomyIdentifier");

    List<String> legalForms = Arrays.asList(EBalanceNode.LegalForm.LEGAL_FORM_KSt.getLegalFormString(),
      EBalanceNode.LegalForm.LEGAL_FORM_PG.getLegalFormString(),
      EBalanceNode.LegalForm.LEGAL_FORM_EU.getLegalFormString());
    legalFormField = SimpleTreeSelectionField.createForFlatListWithoutRoot(legalForms, null,
      model, "keyEnumLegalFormIdentifier");

    List<String> sectors = Arrays.asList(EBalanceNode.Sector.WOHNUNGSWIRTSCHAFT.getSectorString(),
      EBalanceNode.Sector.LAND_UND_FORSTWIRTSCHAFT.getSectorString(),
      EBalanceNode.Sector.KRANKENHAEUSER.getSectorString(),
      EBalanceNode.Sector.PFLEGEDIENSTLEISTER.getSectorString(),
      EBalanceNode.Sector.VERKEHRSUNTERNHEMEN.getSectorString(),
      EBalanceNode.Sector.KOMMUNALER_EIGENBETRIEB.getSectorString());
    industryField = SimpleTreeSelectionField.createForFlatListWithoutRoot(sectors, null,
      model, "keyEnumIndustryIdentifier");

    // Listeners are attached only after activation, so setting up the fields does not fire them.
    taxonomyField.activate();
    legalFormField.activate();
    industryField.activate();

    taxonomyField.getTreeSelectionFieldModel().addSelectionListener(taxonomyListener);
    legalFormField.getTreeSelectionFieldModel().addSelectionListener(legalFormListener);
    industryField.getTreeSelectionFieldModel().addSelectionListener(industryListener);
    // The industry field starts disabled; only choosing the branch taxonomy enables it.
    industryField.setUsable(false);
  }

  /**
   * Bind the filechoosers to the corresponding files in the model and initialize with displayed
   * value.
   */
  private void bindFileEditors() {
      // Fills the editor from the model first, so the listener registered afterwards does not
      // write the initial value back.
      xbrlFolderEditor.setFileName(model.getXbrlFolderLocation().toString());
      xbrlFolderEditor.addPropertyChangeListener("fileName", e ->{
        final File file = xbrlFolderEditor.getFile();
        // A cleared or invalid entry yields null and leaves the model value unchanged.
        if (file != null) {
          // The folder path is stored under "keyPresentationFile", not under a folder key; code
          // reading the XBRL folder depends on this key name.
          model.set("keyPresentationFile", file.toPath());
        }}
      );

    lntaxFileEditor.setFileName(model.getLntaxFile().toString());
    lntaxFileEditor.addPropertyChangeListener("fileName", e -> {
      final File file = lntaxFileEditor.getFile();
      if (file != null) {
        model.set("keyLNTAXFile", file.toPath());
      }
    });

  }

  /**
   * Listener to the taxonomy selection field - activate and deactivate the industry selection
   * field.
   */
  private final TreeSelectionFieldModel.SelectionListener taxonomyListener =
        (oldSelection, newSelection) -> {
    // Selection events can repeat the current value; these are ignored.
    if (oldSelection.equals(newSelection)) {
      return;
    }

    // Compares against the display string, so the combo entries and getTaxonomyTypeString must
    // stay identical.
    boolean activate = newSelection.toString().equals(EBalanceNode.TaxonomyTypes.BRANCHENTAXONOMIE.getTaxonomyTypeString());
    setIndustryUsable(activate);

    model.set("keyEnumTaxonomyIdentifier", EBalanceNode.TaxonomyTypes.getTaxonomyTypeByString(
      (String) newSelection.getTreePath().getLastPathComponent()));
  };

  /**
   * Determine if the {@link SimpleTreeSelectionField} industryField has to be usable or not.
   *
   * @param activate true for usability.
   */
  private void setIndustryUsable(final boolean activate) {
    industryField.setUsable(activate);

    // Clearing the selection fires industryListener with an empty path, which returns early, so
    // the model keeps its last sector.
    if (!activate && industryField.getSelectedItem() != null) {
      industryField.getTreeSelectionFieldModel().setSelection(TreeSelectionFieldTreePath.EMPTY);
    }
  }

  /**
   * Listener to the industry selection field - put the current selection into the model
   */
  private final TreeSelectionFieldModel.SelectionListener industryListener =
    (oldSelection, newSelection) -> {
      if(oldSelection.equals(newSelection)){
        return;
      }
      // An empty path has no last component to convert, so the model is left unchanged.
      if(newSelection.isEmpty()){
        return;
      }

      model.set("keyEnumIndustryIdentifier", EBalanceNode.Sector.getSectorFromString(
        (String) newSelection.getTreePath().getLastPathComponent()));
    };

  /**
   * Listener to the legal form selection field - put into the model
   */
  private final TreeSelectionFieldModel.SelectionListener legalFormListener = (oldSelection, newSelection) -> {
    if(oldSelection.equals(newSelection)){
      return;
    }
    // An empty path has no last component to convert, so the model is left unchanged.
    if(newSelection.isEmpty()){
      return;
    }

    model.set("keyEnumLegalFormIdentifier", EBalanceNode.LegalForm.getLegalFormFromString(
      (String) newSelection.getTreePath().getLastPathComponent()));
  };
};
