/*
 * Builds the detail-panel section for an element attribute. In DPSection mode it inserts, first, a
 * tab that reuses the attribute element configuration tab with its own labels and adds a
 * parent-child hierarchy group. One checkbox shows or hides an inner panel holding the parent name
 * field, the parent key column editor, the aggregation factor checkbox with its column editor, and
 * a root visibility checkbox. A single listener on both checkboxes refreshes visibility and blanks
 * the parent name whenever the hierarchy checkbox is unchecked.
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ElementAttributeElementDPSection extends DefaultDOMDPSection {

  /**
   * Non-static inner class, so it can reach the outer section. The constructor calls the base tab
   * first, then creates and binds the hierarchy widgets, and only then builds the layout.
   */
  private class ParentChildHierarchyTab extends AttributeElementDPSection.AttributeElementConfigurationTab {

    private final PanelStringField parentNameField;
    private final PanelCheckBox hierarchyCheckBox;
    private final InnerFormPanel hierarchyPanel;
    private final ListEditor parentKeyEditor;
    private final PanelCheckBox aggregationCheckBox;
    private final ListEditor aggregationColumnEditor;
    private final PanelCheckBox rootVisibleCheckBox;

    private ParentChildHierarchyTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
      super(uiContext, sectionModel);
      parentNameField = new PanelStringField();
      hierarchyCheckBox = new PanelCheckBox((Data) UIText.DE("Elemente sind in eine Parent-Child-Hierarchie eingebettet"));
      hierarchyPanel = new InnerFormPanel();
      parentKeyEditor = new ListEditor();
      aggregationCheckBox = new PanelCheckBox((Data) UIText.DE("Aggregationsfaktor"));
      aggregationColumnEditor = new ListEditor();
      rootVisibleCheckBox = new PanelCheckBox((Data) UIText.DE("Wurzelelement ist sichtbar"));

      // Each checkbox and the name field are bound to their own key of the section model.
      parentNameField.setModelAndKey(sectionModel, "parentAttributeName");
      hierarchyCheckBox.setModelAndKey(sectionModel, "isParentChildHierarchy");
      aggregationCheckBox.setModelAndKey(sectionModel, "aggregationFactorEnabled");
      rootVisibleCheckBox.setModelAndKey(sectionModel, "includeAllElement");
      // Both column editors use TableColumnListEditorModel over different model keys, one
      // constructed with false and the other with true.
      parentKeyEditor.setModel(new TableColumnListEditorModel(uiContext, sectionModel, "parentKeyColumns", false));
      aggregationColumnEditor.setModel(new TableColumnListEditorModel(uiContext, sectionModel, "aggragationFactorColumn", true));
      buildLayout();
    }

    /**
     * These four overrides only replace the captions the base tab shows for its sort, enabled,
     * visibility and aggregatable options.
     */
    @Override
    @NotNull
    protected UIText getSortLabel() {
      return UIText.DE("Elemente sortieren");
    }

    @Override
    @NotNull
    protected UIText getEnabledLabel() {
      return UIText.DE("Hierarchie der Elemente ist aktiviert");
    }

    @Override
    @NotNull
    protected UIText getVisibilityLabel() {
      return UIText.DE("Elemente sind als Hierarchie sichtbar");
    }

    @Override
    @NotNull
    protected UIText getAggregatableLabel() {
      return UIText.DE("Elemente sind aggregierbar");
    }

    private void buildLayout() {
      final FormPanel panel = new FormPanel((Data) UIText.DE("Parent-Child-Hierarchie"), true);
      // The aggregation column list has fixed entries: the user can neither add, remove nor
      // reorder them, only edit what is already there.
      aggregationColumnEditor.setAddAndRemoveAvailable(false);
      aggregationColumnEditor.setMoveAvailable(false);
      // The inner panel has four rows: name, parent keys, aggregation factor and root visibility.
      // It is shown or hidden as a whole by updateVisibility.
      FormLayout hierarchyLayout = FormLayout.createEmbeddedDefault(hierarchyPanel);
      // Name
      hierarchyLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Name:")), FormLayout.LABEL_WEST);
      hierarchyLayout.add(1, 0, parentNameField);
      // Parent-Schlüssel
      hierarchyLayout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Parent-Schl\u00fcssel:")), FormLayout.LABEL_WEST);
      hierarchyLayout.add(1, 1, parentKeyEditor);
      // Aggregationsfaktor
      hierarchyLayout.add(0, 2, aggregationCheckBox, FormLayout.NORTHWEST);
      hierarchyLayout.add(1, 2, aggregationColumnEditor);
      // Wurzelelement sichtbar
      hierarchyLayout.add(0, 3, 2, 1, rootVisibleCheckBox);

      panel.add(0, 0, hierarchyCheckBox);
      panel.add(0, 1, hierarchyPanel);
      // The same listener serves both checkboxes, so toggling either one re-runs the visibility
      // and clearing logic.
      hierarchyCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", selectionListener);
      aggregationCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", selectionListener);

      addRow(panel);
      // Applies the initial checkbox state before any change event has fired, so the panel matches
      // the loaded model.
      updateVisibility();
    }

    @Override
    protected void kill() {
      super.kill();
      // Removes the listener from the hierarchy checkbox after the base tab has cleaned up.
      hierarchyCheckBox.getPropertyChangeFacade().removePropertyChangeListener("property/selected", selectionListener);
    }

    /**
     * Field initializers run after the super constructor returns and before the rest of the
     * constructor body, so this is non-null when buildLayout registers it.
     */
    private PropertyChangeListener selectionListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        updateVisibility();
        clearParentNameIfDisabled();
      }
    };

    /**
     * Clears the field only when the hierarchy checkbox is unchecked. Toggling only the
     * aggregation checkbox leaves the name alone while the hierarchy stays on.
     */
    private void clearParentNameIfDisabled() {
      if (!hierarchyCheckBox.isSelected()) {
        parentNameField.setStringValue("");
      }
    }

    /**
     * The column editor is updated only while the hierarchy is on; when it is off, the whole panel
     * is hidden anyway. For example, hierarchy on with aggregation off shows the panel but hides
     * the aggregation column editor.
     */
    private void updateVisibility() {
      hierarchyPanel.setVisible(hierarchyCheckBox.isSelected());
      if (hierarchyCheckBox.isSelected()) {
        aggregationColumnEditor.setVisible(aggregationCheckBox.isSelected());
      }
    }
  }

  public ElementAttributeElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode configLevel) {
    super(uiContext, sectionModel, HelpID.create("ScriptDesigner.ASElementAttribute"), configLevel);
    if (configLevel.isDPSection()) {
      insertTab(0, new ParentChildHierarchyTab(uiContext, sectionModel));
    }
  }

}
