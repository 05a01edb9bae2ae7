/*
 * Builds the general settings tab of a section's detail panel as a two-column form, with captions
 * in column 0 and editors in column 1, each row bound to a key of the shared DOMDPSectionModel.
 * The language and label pickers are nested selection fields that take their item lists from the
 * model and reload them when the model fires a change for those keys, so they follow any editor
 * that changes the lists. Subclasses can add rows through getAdditionalColumnComponents, which
 * layoutForm calls once from the constructor. The password link opens a dialog and writes the
 * result back under keyViewPassword.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMLabel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.security.Password;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.password.DefaultPasswordDialogCreator;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.result.GenericResult;

import org.jetbrains.annotations.NotNull;

public class DOMRootGeneralTab extends DOMDPSectionTab {
   /**
    * This link is added to the form and given a listener only when the section config has a
    * password check option; otherwise it stays detached.
    */
   private final LNHyperlink passwordLink = new LNHyperlink();
   private final DOMDPSectionModel sectionModel;
   private final DOMUIContext uiContext;
   private final SelectionField languageField;
   private final SelectionField labelField;
   /**
    * The listener is kept in a field so that the instance registered in layoutForm is one known
    * object.
    */
   private final ActionListener passwordListener = (e) -> {
      this.changePassword();
   };

   public DOMRootGeneralTab(DOMDPSectionModel sectionModel, DOMUIContext uiContext) {
      this.sectionModel = sectionModel;
      this.uiContext = uiContext;
      this.languageField = new DOMRootGeneralTab.LanguageSelectionField(sectionModel);
      this.labelField = new DOMRootGeneralTab.LabelSelectionField(sectionModel);
      // Gives both pickers the preferred size of the wider one so the column lines up. For
      // example, language 180 wide and label 150 wide gives the label field the language field's
      // whole Dimension, height included.
      if (this.languageField.getPreferredSize().getWidth() > this.labelField.getPreferredSize().getWidth()) {
         this.labelField.setPreferredSize(this.languageField.getPreferredSize());
      } else {
         this.languageField.setPreferredSize(this.labelField.getPreferredSize());
      }

      // Must run after both fields exist and are sized, because layoutForm adds them to the form.
      this.layoutForm();
   }

   @Override
   @NotNull
   public Data getTabName() {
      return UIText.DE("Allgemein");
   }

   @Override
   @NotNull
   public Symbol getSymbol() {
      return Symbol.NIL;
   }

   @Override
   protected Data getTooltip() {
      return Text.NIL;
   }

   @Override
   protected void kill() {
   }

   protected DOMDPSectionModel getDpSectionModel() {
      return this.sectionModel;
   }

   /**
    * Hook for extra rows, empty by default. It is called from this class's constructor, so a
    * subclass's own instance fields are still unset at that point and an override should work from
    * the two arguments.
    */
   protected List<DOMRootGeneralTab.AdditionalGeneralPanelRow> getAdditionalColumnComponents(DOMUIContext modelContext, DOMDPSectionModel sectionModel) {
      return Collections.emptyList();
   }

   private void layoutForm() {
      PanelLabel fileLabel = new PanelLabel(this.sectionModel, "keyFileName");
      // Shows "-" while the file name in the model is null.
      fileLabel.setDisplayTextCaseNull(Text.valueOf("-"));
      // A non-empty file name is shown in bold. The check happens once, so a later change to
      // keyFileName does not change the font.
      if (!StringUtil.isEmpty((String)this.sectionModel.get("keyFileName"))) {
         fileLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
      }

      // row is post-incremented on the value column so caption and editor share a row. For an
      // application section the file row is 0, language 1, label 2 and additional rows start at 3;
      // otherwise language takes row 0.
      int row = 0;
      if (this.uiContext.getCurrentDOMSection().isApplication()) {
         this.getFormLayout().add(0, row, LNLabel.createCaption(UIText.DE("Datei:")), FormAlignment.LABEL_WEST);
         this.getFormLayout().add(1, row++, fileLabel);
      }

      this.getFormLayout().add(0, row, LNLabel.createCaption(UIText.DE("Sprache:")));
      this.getFormLayout().add(1, row++, this.languageField, FormAlignment.WEST);
      this.getFormLayout().add(0, row, LNLabel.createCaption(UIText.DE("Bezeichnung:")));
      this.getFormLayout().add(1, row++, this.labelField, FormAlignment.WEST);
      List<DOMRootGeneralTab.AdditionalGeneralPanelRow> additionalColumnComponents = this.getAdditionalColumnComponents(this.uiContext, this.sectionModel);
      // Each additional row gets its caption west-aligned and its component placed with the
      // alignment the row itself supplies.
      Iterator rowIterator = additionalColumnComponents.iterator();

      while(rowIterator.hasNext()) {
         DOMRootGeneralTab.AdditionalGeneralPanelRow additionalRow = (DOMRootGeneralTab.AdditionalGeneralPanelRow)rowIterator.next();
         this.getFormLayout().add(0, row, LNLabel.createCaption(additionalRow.getLabel()), FormAlignment.LABEL_WEST);
         this.getFormLayout().add(1, row++, additionalRow.getComponent(), additionalRow.getAlignment());
      }

      PanelStringField shortDescriptionField = new PanelStringField(this.sectionModel, "keyShortDescription");
      this.getFormLayout().add(0, row, LNLabel.createCaption(UIText.DE("Kurzbeschreibung:")), FormAlignment.LABEL_WEST);
      this.getFormLayout().add(1, row++, shortDescriptionField, FormAlignment.HORIZONTAL_FILL);
      // The password row appears only when the section config names a password check option.
      if (!this.uiContext.getCurrentDOMSection().getSectionConfig().getPasswordCheckOption().isEmpty()) {
         this.getFormLayout().add(0, row, LNLabel.createCaption(UIText.DE("Kennwortschutz:")));
         this.getFormLayout().add(1, row++, this.passwordLink);
         // The link text states whether a password is being set or changed, taken from
         // passwordDialogMode.
         this.passwordLink.setText(this.passwordDialogMode().getTitle());
         this.passwordLink.addActionListener(this.passwordListener);
      }

      // An empty panel closes the form, and column 1 takes any spare width so the short
      // description field stretches.
      this.getFormLayout().add(0, row, new InnerFormPanel());
      this.getFormLayout().addColumnToFillIfSpaceAvailable(1);
   }

   private void changePassword() {
      // Passes the stored password, which may be null, together with the matching dialog mode.
      GenericResult result = DefaultPasswordDialogCreator.showDialogWithOldPassword(this.uiContext, (Password)this.sectionModel.get("keyViewPassword"), this.passwordDialogMode());
      // On cancel the model keeps its old password.
      if (!result.wasDialogCanceled()) {
         this.sectionModel.set("keyViewPassword", result.getResult());
      }

      // The text is refreshed after every dialog, including a cancelled one, so the link matches
      // the model.
      this.passwordLink.setText(this.passwordDialogMode().getTitle());
   }

   private DefaultPasswordDialogCreator.DialogMode passwordDialogMode() {
      // No stored password means set mode; any non-null value means change mode.
      return this.sectionModel.get("keyViewPassword") == null ? DefaultPasswordDialogCreator.DialogMode.SET_PASSWORD_MODE : DefaultPasswordDialogCreator.DialogMode.CHANGE_PASSWORD_MODE;
   }

   /**
    * Picker bound to keySelectedLabel, with items taken from keyAvailableLabels.
    */
   private static class LabelSelectionField extends SimpleTreeSelectionField {
      private final DOMDPSectionModel sectionModel;

      private LabelSelectionField(DOMDPSectionModel sectionModel) {
         super(new SelectionFieldValidator.EmptyValidator(), UIName.DE("Bezeichnungen"), false);
         this.sectionModel = sectionModel;
         // Items and binding are set up before activate() and before the popup size controller is
         // attached.
         this.initSelectionField(this.getAvailableLabels(), sectionModel, "keySelectedLabel");
         this.setPopupSizeController(new DefaultPopupSizeController());
         this.activate();
         // One listener serves both keys, so a change to either the available labels or the
         // selected label rebuilds the item list.
         PropertyChangeListener listener = (e) -> {
            this.setItemList(this.getAvailableLabels());
         };
         sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableLabels", listener);
         sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keySelectedLabel", listener);
      }

      private List<DOMLabel> getAvailableLabels() {
         // Unchecked cast; the model must hold a List of DOMLabel under this key.
         return (List)this.sectionModel.get("keyAvailableLabels");
      }
   }

   /**
    * Renders language entries with the icon of their symbol.
    */
   private static class LanguageCellRenderer extends DefaultListCellRenderer {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
         // The superclass call sets text, colours and border first, and the icon is added on top
         // of that. Items are cast to TreeSelectionFieldTreePath, so every item must be one.
         super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
         TreeSelectionFieldTreePath treePath = (TreeSelectionFieldTreePath)value;
         Object lastPathComponent = treePath.getTreePath().getLastPathComponent();
         if (lastPathComponent instanceof DOMLanguage) {
            DOMLanguage language = (DOMLanguage)lastPathComponent;
            // A language whose symbol is NIL keeps the icon the superclass set, so no symbol icon
            // appears.
            if (language.getSymbol() != Symbol.NIL) {
               this.setIcon(IconService.get().createIcon(language.getSymbol()));
            }
         }

         return this;
      }
   }

   private static class LanguageSelectionField extends SimpleTreeSelectionField {
      private final DOMDPSectionModel sectionModel;

      private LanguageSelectionField(DOMDPSectionModel sectionModel) {
         super(new SelectionFieldValidator.EmptyValidator(), UIName.DE("Sprachen"), false);
         this.sectionModel = sectionModel;
         // The renderer is set before the items are loaded, so the first display already shows
         // icons.
         this.setRenderer(new DOMRootGeneralTab.LanguageCellRenderer());
         this.initSelectionField(this.getAvailableLanguages(), sectionModel, "keySelectedLanguage");
         this.setPopupSizeController(new DefaultPopupSizeController());
         this.activate();
         // languageListener is an instance field initializer, and Java runs those before the
         // constructor body, so it is already non-null here.
         sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableLanguages", this.languageListener);
      }

      private List<DOMLanguage> getAvailableLanguages() {
         return (List)this.sectionModel.get("keyAvailableLanguages");
      }

      // Refreshes the items and falls back to the first language if the selected one was removed.
      private final PropertyChangeListener languageListener = new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            // The current selection is read before setItemList replaces the items, so it can be
            // checked against the new list.
            DOMLanguage currentLanguage = (DOMLanguage)LanguageSelectionField.this.sectionModel.get("keySelectedLanguage");
            List<DOMLanguage> currentLanguages = LanguageSelectionField.this.getAvailableLanguages();
            LanguageSelectionField.this.setItemList(currentLanguages);
            // If the selected language is no longer available, the first remaining one is chosen.
            // For example, with the list reduced to [de, en] and fr selected, de becomes the
            // selection.
            if (!currentLanguages.contains(currentLanguage)) {
               DOMLanguage firstAvailableLanguage = currentLanguages.iterator().next();
               LanguageSelectionField.this.sectionModel.set("keySelectedLanguage", firstAvailableLanguage);
            }

         }
      };
   }

   /**
    * Immutable value for one extra form row: its caption, its editor component and that
    * component's alignment in column 1.
    */
   public static class AdditionalGeneralPanelRow {
      private final Data label;
      private final JComponent component;
      private final FormAlignment alignment;

      public AdditionalGeneralPanelRow(@NotNull Data text, JComponent component, FormAlignment alignment) {
         this.label = text;
         this.component = component;
         this.alignment = alignment;
      }

      @NotNull
      public Data getLabel() {
         return this.label;
      }

      public JComponent getComponent() {
         return this.component;
      }

      public FormAlignment getAlignment() {
         return this.alignment;
      }
   }
}
