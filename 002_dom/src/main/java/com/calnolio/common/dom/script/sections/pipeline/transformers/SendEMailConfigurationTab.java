/*
 * Builds the settings tab of an email-sending transformer, where every field is bound to a key of
 * one shared section model. The constructor wires each field and checkbox to its model key, lays
 * out an address panel and a content panel, and then registers the flag listener. CC, BCC, HTML
 * text, unformatted text and attachments each hang on a Boolean flag. Toggling a flag clears the
 * dependent value and shows or hides its widget, and shouldSetUsable keeps those widgets unusable
 * while the flag is false. The nested list editor model keeps attachment rows under "attachments"
 * and lets each filename column appear in only one row.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.transformers.SendEMailTransformerElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.SMTPConnectionElementField;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelCheckBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * The tab is its own Usable.Callback, set in buildLayout, so usability suggestions for its widgets
 * are filtered through shouldSetUsable.
 */
public class SendEMailConfigurationTab extends ConfigurationDPSectionTab implements Usable.Callback {
   /**
    * This shared model is read for the five flags and written when the listener clears a dependent
    * value, so the tab and its widgets see the same state.
    */
   private final DOMDPSectionModel sectionModel;
   private final SMTPConnectionElementField smtpConnectionField;
   private final ListSelectionField senderField;
   private final ListSelectionField recipientField;
   private final PanelCheckBox ccCheckBox = new PanelCheckBox();
   private final ListSelectionField ccField;
   private final PanelCheckBox bccCheckBox = new PanelCheckBox();
   private final ListSelectionField bccField;
   private final ListSelectionField subjectField;
   private final PanelCheckBox htmlCheckBox = new PanelCheckBox();
   private final ListSelectionField htmlField;
   private final PanelCheckBox unformattedCheckBox = new PanelCheckBox();
   private final ListSelectionField unformattedField;
   private final PanelCheckBox attachmentCheckBox = new PanelCheckBox();
   /**
    * The model of this editor is set in the constructor to an AttachmentListEditorModel over the
    * "attachments" key.
    */
   private ListEditor attachmentEditor = new ListEditor();
   // Clears the dependent value when its checkbox is toggled, then refreshes visibility
   private final PropertyChangeListener changeListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         // Only the five flag properties are registered for this listener, and the value is
         // cleared on any change, whether the box is ticked or unticked. For example, unticking CC
         // sets ccMailAddresses to null and then hides the CC field, so no stale addresses stay
         // behind a hidden field.
         if (Util.equals(evt.getPropertyName(), "hasCC")) {
            SendEMailConfigurationTab.this.sectionModel.set("ccMailAddresses", (Object)null);
         } else if (Util.equals(evt.getPropertyName(), "hasBCC")) {
            SendEMailConfigurationTab.this.sectionModel.set("bccMailAddresses", (Object)null);
         } else if (Util.equals(evt.getPropertyName(), "hasHTMLContent")) {
            SendEMailConfigurationTab.this.sectionModel.set("htmlContent", (Object)null);
         } else if (Util.equals(evt.getPropertyName(), "hasUnformattedContent")) {
            SendEMailConfigurationTab.this.sectionModel.set("unformattedContent", (Object)null);
         } else if (Util.equals(evt.getPropertyName(), "hasAttachment")) {
            SendEMailConfigurationTab.this.sectionModel.set("attachments", (Object)null);
         }

         // This runs after the value has been cleared, so the widget is shown or hidden against
         // the flag's new value.
         SendEMailConfigurationTab.this.updateVisibility();
      }
   };

   /**
    * The order matters: buildLayout ends with updateVisibility, which unboxes all five flags, so
    * each flag must already hold a Boolean in the model. The listeners are registered only after
    * the layout has been built.
    */
   public SendEMailConfigurationTab(DOMUIContext context, DOMDPSectionModel sectionModel) {
      super(false);
      this.sectionModel = sectionModel;
      this.smtpConnectionField = new SMTPConnectionElementField(context, sectionModel, "smtpConnection");
      // All seven combo fields, including subject and the two content fields, take their choices
      // from the same "keyAvailableAddressColumns" list. Each field and its model is activated
      // right after it is created.
      PanelComboBoxModel senderModel = new PanelComboBoxModel(sectionModel, "senderMailAddress");
      senderModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.senderField = new ListSelectionField(senderModel);
      this.senderField.activate();
      senderModel.activate();
      PanelComboBoxModel recipientModel = new PanelComboBoxModel(sectionModel, "recipientMailAddress");
      recipientModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.recipientField = new ListSelectionField(recipientModel);
      this.recipientField.activate();
      recipientModel.activate();
      PanelComboBoxModel ccModel = new PanelComboBoxModel(sectionModel, "ccMailAddresses");
      ccModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.ccField = new ListSelectionField(ccModel);
      this.ccField.activate();
      ccModel.activate();
      PanelComboBoxModel bccModel = new PanelComboBoxModel(sectionModel, "bccMailAddresses");
      bccModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.bccField = new ListSelectionField(bccModel);
      this.bccField.activate();
      bccModel.activate();
      PanelComboBoxModel subjectModel = new PanelComboBoxModel(sectionModel, "subject");
      subjectModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.subjectField = new ListSelectionField(subjectModel);
      this.subjectField.activate();
      subjectModel.activate();
      PanelComboBoxModel htmlModel = new PanelComboBoxModel(sectionModel, "htmlContent");
      htmlModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.htmlField = new ListSelectionField(htmlModel);
      this.htmlField.activate();
      htmlModel.activate();
      PanelComboBoxModel unformattedModel = new PanelComboBoxModel(sectionModel, "unformattedContent");
      unformattedModel.setItemList((List)sectionModel.get("keyAvailableAddressColumns"));
      this.unformattedField = new ListSelectionField(unformattedModel);
      this.unformattedField.activate();
      unformattedModel.activate();
      // Each checkbox writes Boolean.TRUE when ticked and Boolean.FALSE when unticked. These are
      // the exact keys that the listener, shouldSetUsable and updateVisibility read.
      this.ccCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "hasCC", Boolean.TRUE, Boolean.FALSE));
      this.bccCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "hasBCC", Boolean.TRUE, Boolean.FALSE));
      this.htmlCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "hasHTMLContent", Boolean.TRUE, Boolean.FALSE));
      this.unformattedCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "hasUnformattedContent", Boolean.TRUE, Boolean.FALSE));
      this.attachmentCheckBox.setModel(new PanelCheckBoxModel(sectionModel, "hasAttachment", Boolean.TRUE, Boolean.FALSE));
      this.attachmentEditor.setModel(new SendEMailConfigurationTab.AttachmentListEditorModel(sectionModel));
      this.buildLayout();
      this.registerPropertyListeners();
   }

   /**
    * For the five optional widgets, this returns the suggestion ANDed with that widget's flag, and
    * any other widget gets the suggestion unchanged. For example, if the framework suggests true
    * for ccField while hasCC is false, the result is false. The flag is unboxed, so a missing
    * value would throw.
    */
   @Override
   public boolean shouldSetUsable(Usable usable, boolean suggestion) {
      if (this.ccField == usable) {
         return suggestion && (Boolean)this.sectionModel.get("hasCC");
      } else if (this.bccField == usable) {
         return suggestion && (Boolean)this.sectionModel.get("hasBCC");
      } else if (this.htmlField == usable) {
         return suggestion && (Boolean)this.sectionModel.get("hasHTMLContent");
      } else if (this.unformattedField == usable) {
         return suggestion && (Boolean)this.sectionModel.get("hasUnformattedContent");
      } else {
         return this.attachmentEditor == usable ? suggestion && (Boolean)this.sectionModel.get("hasAttachment") : suggestion;
      }
   }

   @Override
   protected void kill() {
   }

   /**
    * Both sub-forms use the same grid: column 0 holds the captions and columns 1 and 2 hold the
    * inputs. Plain fields span both input columns, and optional rows put the checkbox in column 1
    * and the field in column 2.
    */
   private void buildLayout() {
      InnerFormPanel addressPanel = new InnerFormPanel();
      FormLayout addressLayout = FormLayout.createEmbeddedDefault(addressPanel);
      addressLayout.add(0, 0, LNLabel.createCaption((Data)UIText.DE("Verbindung:")), FormLayout.LABEL_WEST);
      addressLayout.add(1, 0, 2, 1, this.smtpConnectionField, FormAlignment.HORIZONTAL_FILL);
      addressLayout.add(0, 1, LNLabel.createCaption((Data)UIText.DE("Absender:")), FormLayout.LABEL_WEST);
      addressLayout.add(1, 1, 2, 1, this.senderField, FormAlignment.HORIZONTAL_FILL);
      addressLayout.add(0, 2, LNLabel.createCaption((Data)UIText.DE("Empfänger:")), FormLayout.LABEL_WEST);
      addressLayout.add(1, 2, 2, 1, this.recipientField, FormAlignment.HORIZONTAL_FILL);
      addressLayout.add(0, 3, LNLabel.createCaption((Data)UIText.DE("CC:")), FormLayout.LABEL_WEST);
      addressLayout.add(1, 3, this.ccCheckBox);
      addressLayout.add(2, 3, this.ccField);
      addressLayout.add(0, 4, LNLabel.createCaption((Data)UIText.DE("BCC:")), FormLayout.LABEL_WEST);
      addressLayout.add(1, 4, this.bccCheckBox);
      addressLayout.add(2, 4, this.bccField);
      InnerFormPanel contentPanel = new InnerFormPanel();
      FormLayout contentLayout = FormLayout.createEmbeddedDefault(contentPanel);
      contentLayout.add(0, 0, LNLabel.createCaption((Data)UIText.DE("Betreff:")), FormLayout.LABEL_WEST);
      contentLayout.add(1, 0, 2, 1, this.subjectField);
      contentLayout.add(0, 1, LNLabel.createCaption((Data)UIText.DE("HTML-Text:")), FormLayout.LABEL_WEST);
      contentLayout.add(1, 1, this.htmlCheckBox);
      contentLayout.add(2, 1, this.htmlField);
      contentLayout.add(0, 2, LNLabel.createCaption((Data)UIText.DE("Unformatierter Text:")), FormLayout.LABEL_WEST);
      contentLayout.add(1, 2, this.unformattedCheckBox);
      contentLayout.add(2, 2, this.unformattedField);
      contentLayout.add(0, 3, LNLabel.createCaption((Data)UIText.DE("Anhang:")), FormLayout.LABEL_WEST);
      // The checkbox is anchored to the top-left of its cell, beside the attachment editor.
      contentLayout.add(1, 3, this.attachmentCheckBox, FormAlignment.NORTHWEST);
      contentLayout.add(2, 3, this.attachmentEditor);
      // The tab stacks three rows: the address panel, an "Inhalt:" heading that spans two columns,
      // and the content panel.
      this.add(0, 0, addressPanel);
      this.add(0, 1, 2, 1, LNLabel.createMenuLabel((Data)UIText.DE("Inhalt:"), true), FormLayout.HORIZONTAL_FILL);
      this.add(0, 2, contentPanel);
      // The callback is installed before the first updateVisibility so that it is already in place
      // when that method calls setUsable.
      this.setUsableCallback(this);
      this.updateVisibility();
   }

   /**
    * This reads all five flags and sets both visibility and usability of each dependent widget to
    * match. It runs once at the end of buildLayout and again after every flag change.
    */
   private void updateVisibility() {
      boolean hasCC = (Boolean)this.sectionModel.get("hasCC");
      boolean hasBCC = (Boolean)this.sectionModel.get("hasBCC");
      boolean hasHTMLContent = (Boolean)this.sectionModel.get("hasHTMLContent");
      boolean hasUnformattedContent = (Boolean)this.sectionModel.get("hasUnformattedContent");
      boolean hasAttachment = (Boolean)this.sectionModel.get("hasAttachment");
      this.htmlField.setVisible(hasHTMLContent);
      this.htmlField.setUsable(hasHTMLContent);
      this.unformattedField.setVisible(hasUnformattedContent);
      this.unformattedField.setUsable(hasUnformattedContent);
      this.ccField.setVisible(hasCC);
      this.ccField.setUsable(hasCC);
      this.bccField.setVisible(hasBCC);
      this.bccField.setUsable(hasBCC);
      this.attachmentEditor.setVisible(hasAttachment);
      this.attachmentEditor.setUsable(hasAttachment);
   }

   /**
    * Registering per property name means changes to other keys, such as the addresses themselves,
    * never reach the clearing listener.
    */
   private void registerPropertyListeners() {
      this.sectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasCC", this.changeListener);
      this.sectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasBCC", this.changeListener);
      this.sectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasHTMLContent", this.changeListener);
      this.sectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasUnformattedContent", this.changeListener);
      this.sectionModel.getPropertyChangeFacade().addPropertyChangeListener("hasAttachment", this.changeListener);
   }

   /**
    * This model edits the list of AttachmentContainer held under "attachments". Column 0 is the
    * filename column, which is the master column, and column 1 is the content column.
    */
   private static class AttachmentListEditorModel extends AbstractPanelModelListEditorModel<SendEMailTransformerElement.AttachmentContainer> {
      private final LNCellFormat masterFormat;
      private final LNCellFormat contentFormat;
      private final SimpleTreeSelectionField masterColumnField;
      private final ListSelectionField contentColumnField;
      static final String invalidColumnMessage = "invalid column index: ";

      private AttachmentListEditorModel(PanelModel panelModel) {
         // The editor is bound to the "attachments" key of the panel model, with copy and paste
         // turned off for its cells.
         super(panelModel, 0, 2, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "attachments", new String[0]);
         // Each column gets its own format, taken from FORMAT_TRAVERSABLE_LEFT, and then has its
         // own cell editor attached further down.
         this.masterFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         List treeNodes = (List)panelModel.get("keyAvailableAddressColumns");
         // The filename editor is a tree selection over the same available-column list, placed
         // under a NIL root and bound to "attachments" in the panel model.
         SimpleTreeSelectionField simpleTreeSelectionField = this.masterColumnField = SimpleTreeSelectionField.createForFlatListWithRoot((Data)UIText.DE("Name"), Symbol.NIL, Resources.FORMAT_FOLDER_8_GRAY, treeNodes, (String)null, panelModel, "attachments");
         this.contentFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
         DefaultLNComboBoxModel textAttachmentContentModel = new DefaultLNComboBoxModel();
         // Choices for the content column come from the separate "attachmentContentList" key, not
         // from the address column list.
         textAttachmentContentModel.setItemList((List)panelModel.get("attachmentContentList"));
         ListSelectionField contentSelectionField = this.contentColumnField = new ListSelectionField(textAttachmentContentModel);
         this.masterFormat.setCellEditor(simpleTreeSelectionField);
         this.contentFormat.setCellEditor(contentSelectionField);
      }

      /**
       * A new row takes the inserted value as its filename column and leaves its content column
       * null until the user edits column 1. The value must be a String.
       */
      public void insertRow(int row, Object value) {
         ((List)this.getList()).add(row, new SendEMailTransformerElement.AttachmentContainer((String)value, (String)null));
         this.fireModelChanged();
      }

      // A filename column may only be used by one attachment
      public boolean isMasterColumnValueInsertable(Object value) {
         // This scans every row, including the row being edited, and stops at the first match. So
         // re-selecting a row's own current filename also returns false.
         for (SendEMailTransformerElement.AttachmentContainer container : (List<SendEMailTransformerElement.AttachmentContainer>)(List)this.getList()) {
            try {
               if (Util.equals(container.getFilenameColumnName(), value)) {
                  return false;
               }
            } catch (IllegalArgumentException e) {
               // pass returns the same instance, so the caught exception is rethrown unchanged.
               throw pass(e);
            }
         }

         return true;
      }

      /**
       * Column 0 returns the filename column and column 1 the content column. Any other index
       * throws IllegalArgumentException with a message such as "invalid column index: 2!".
       */
      public Object getValue(int row, int column) {
         SendEMailTransformerElement.AttachmentContainer container = (SendEMailTransformerElement.AttachmentContainer)((List)this.getList()).get(row);
         Object result;
         switch(column) {
         case 0:
            try {
               result = container.getFilenameColumnName();
            } catch (IllegalArgumentException e) {
               throw pass(e);
            }

            return result;
         case 1:
            return container.getContentColumnName();
         default:
            throw new IllegalArgumentException("invalid column index: " + column + "!");
         }
      }

      /**
       * Only column 0 is checked for uniqueness. If the value is already used, the break skips the
       * write, but fireModelChanged still runs. For example, if row 0 holds "A", setting row 1's
       * filename to "A" leaves row 1 unchanged and only refreshes the editor.
       */
      public void setValue(int row, int column, Object value) {
         SendEMailTransformerElement.AttachmentContainer container = (SendEMailTransformerElement.AttachmentContainer)((List)this.getList()).get(row);
         switch(column) {
         case 0:
            try {
               if (!this.isMasterColumnValueInsertable(value)) {
                  break;
               }
            } catch (IllegalArgumentException e) {
               throw pass(e);
            }

            try {
               container.setFilenameColumnName((String)value);
            } catch (IllegalArgumentException e) {
               throw pass(e);
            }
            break;
         case 1:
            // Content columns may repeat across rows, because no insertability check is made here.
            container.setContentColumnName((String)value);
            break;
         default:
            throw new IllegalArgumentException("invalid column index: " + column + "!");
         }

         this.fireModelChanged();
      }

      /**
       * The format depends only on the column, and the row is ignored.
       */
      public LNCellFormat getCellFormat(int row, int column) {
         switch(column) {
         case 0:
            return this.masterFormat;
         case 1:
            return this.contentFormat;
         default:
            throw new IllegalArgumentException("invalid column index: " + column + "!");
         }
      }

      /**
       * An empty row offers the filename editor, which matches insertRow taking the new value as
       * the filename column.
       */
      public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
         return this.masterFormat;
      }

      @Override
      @NotNull
      public Data getColumnLabel(int colIndex, int rowIndex) {
         switch(colIndex) {
         case 0:
            return (Data)UIText.DE("Name");
         case 1:
            return (Data)UIText.DE("Datei");
         default:
            throw new IllegalArgumentException("invalid column index: " + colIndex + "!");
         }
      }

      /**
       * This hands back its argument, so callers can write "throw pass(e)".
       */
      private static IllegalArgumentException pass(IllegalArgumentException iae) {
         return iae;
      }
   }
}
