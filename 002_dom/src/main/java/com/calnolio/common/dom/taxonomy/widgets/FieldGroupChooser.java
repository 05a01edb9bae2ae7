/*
 * Provides a panel for choosing a field group from the taxonomy's field group root, with a
 * checkbox for setting it individually. Both widgets read and write the section model keys
 * "fieldGroupElement" and "isIndividualConfigurable". The tree field's usability is recomputed in
 * the constructor, setUsable and update. It depends on whether a concept root is selected, on the
 * model flag and on the panel's own usability. update reloads both widgets from the model and
 * shows the panel only when dirty.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class FieldGroupChooser extends InnerFormPanel implements Usable {
  private static final long serialVersionUID = -713387845454975260L;

  private final DOMUIContext uiContext;
  private final DOMDPSectionModel sectionModel;

  private final LNCheckBox individualCheckBox;
  private final DOMTreeSelectionField fieldGroupField;

  /**
   * Starts false, so the tree field stays disabled after construction until setUsable(true) is
   * called.
   */
  private boolean usable = false;
  private Callback callback;

  public FieldGroupChooser(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel) {
    this(uiContext, sectionModel, null);
  }

  public FieldGroupChooser(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel,
      final Callback callback) {
    this.uiContext = uiContext;
    this.sectionModel = sectionModel;
    this.callback = callback;

    fieldGroupField = createFieldGroupField(sectionModel,
        (Taxonomy) uiContext.getCurrentDOMSection().getCurrentDOMRoot());
    // Runs before the checkbox is created, which works because refreshing touches only the tree
    // field.
    refreshFieldGroupUsability();

    individualCheckBox = new LNCheckBox((Data) UIText.DE("Feldgruppe individuell festlegen"));
    // The model value is unboxed here, so a missing flag throws a NullPointerException.
    individualCheckBox.setSelected((Boolean) sectionModel.get("isIndividualConfigurable"));

    individualCheckBox.addActionListener(($) -> {
      sectionModel.set("isIndividualConfigurable", individualCheckBox.isSelected());

      // On a click the field follows the checkbox alone, without the concept-root and
      // panel-usability terms that refreshFieldGroupUsability applies.
      fieldGroupField.setUsable(individualCheckBox.isSelected());
    });
    // Checked once at construction, so the checkbox's visibility does not follow later changes of
    // the selected node.
    individualCheckBox.setVisible(!isConceptRootSelected(uiContext));

    FormLayout layout = FormLayout.createEmbeddedDefault(this);
    layout.add(0, 0, fieldGroupField);
    layout.add(0, 1, individualCheckBox);
  }

  @Override
  public void setUsable(final boolean usable) {
    final boolean currentUsable = this.usable;
    this.usable = usable;
    LNSwingUtilities.updateUsability(this, callback, usable);
    // Compares the states before and after updateUsability, so a repaint happens only when
    // usability actually changed.
    final boolean newUsable = this.usable;
    if (currentUsable != newUsable)
      repaint();

    refreshFieldGroupUsability();
  }

  @Override
  public boolean isUsable() {
    return usable;
  }

  public void update(boolean isDirty) {
    individualCheckBox.setSelected((Boolean) sectionModel.get("isIndividualConfigurable"));

    fieldGroupField.setSelectedItem(
        fieldGroupField.getTreeSelectionFieldModel().toTreePath(sectionModel.get("fieldGroupElement")));
    // Follows the concept root, the model flag and the form's own usability.
    refreshFieldGroupUsability();

    // A clean model hides the whole panel even though its widgets were just refreshed.
    setVisible(isDirty);
  }

  private boolean isConceptRootSelected(final DOMUIContext uiContext) {
    return (uiContext.getCurrentDOMSection().getSelectedDOMNode() instanceof ConceptRootElement);
  }

  @SuppressWarnings("rawtypes")
  private DOMTreeSelectionField createFieldGroupField(final DOMDPSectionModel sectionModel,
      final Taxonomy taxonomy) {
    return new DOMTreeSelectionField(sectionModel,
        "fieldGroupElement",
        new DOMTreeSelectionField.AbstractValidator() {
          @Override
          public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
            Object selectedObject = path.getTreePath().getLastPathComponent();

            // Rejects any node that is not a field group, such as the field group root itself,
            // with a message shown to the user.
            if (!(selectedObject instanceof FieldGroupElement))
              throw new SelectionException((Data) UIText.DE("Bitte wählen Sie eine Feldgruppe!"));
          }
        }, taxonomy.getChildByClassType(FieldGroupRootElement.class));
  }

  private void refreshFieldGroupUsability() {
    boolean isConceptRootSelected = isConceptRootSelected(uiContext);
    boolean isIndividualConfigurable = (boolean) sectionModel.get("isIndividualConfigurable");
    boolean isFormUsable = isUsable();

    // For example, with no concept root selected and the flag false the field is disabled, and
    // with the flag true it is enabled; while the panel is unusable it is always disabled.
    fieldGroupField.setUsable((isConceptRootSelected || isIndividualConfigurable) && isFormUsable);
  }
}
