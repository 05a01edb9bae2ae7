package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.util.DataColumnListEditorModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

/**
 * The panel containing a list of input data columns for a pipeline section.
 */
public class InputPanel extends FormPanel implements Usable.Callback {
  
  /**
   * The list is bound to the model property "inputDataColumnList".
   */
  private final ListEditor listEditor = new ListEditor();

  /**
   * Creates a new input panel, shown in the given model.
   * 
   * @param sectionModel
   *          the model holding the data for the section
   * @param context
   *          the UI context the section is used in
   */
  public InputPanel(DOMDPSectionModel sectionModel, DOMUIContext context) {
    super(UIText.DE("Eingabe"), true);
    // The callback below always returns false, so this panel's usability switching never enables
    // the list editor.
    setUsableCallback(this);
    listEditor.setModel(new DataColumnListEditorModel(sectionModel, "inputDataColumnList", context));
    layoutList();
  }

  @Override
  public boolean shouldSetUsable(Usable component, boolean enabled) {
    // Always refuses, whatever the requested state, which keeps components in this panel from
    // being made usable through the callback.
    return false;
  }

  private void layoutList() {
    listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
    add(0, 0, listEditor, FormPanel.BOTH_FILL);
    // Lets the list row shrink to 20 when space is tight.
    setRowToCrunchIfNecessary(listEditor, 20);
  }
}
