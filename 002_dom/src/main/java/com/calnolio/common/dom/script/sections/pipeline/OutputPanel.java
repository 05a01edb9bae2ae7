package com.calnolio.common.dom.script.sections.pipeline;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.util.DataColumnListEditorModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;

/**
 * The panel containing a list of output data columns for a pipeline section.
 * The list is only usable if it has been switched usable.
 */
public class OutputPanel extends FormPanel implements Usable.Callback {

  private final ListEditor listEditor;
  /**
   * The list starts unusable and becomes usable only through setListUsable(true).
   */
  private boolean usable;

  /**
   * Creates a new output panel, shown in the given model.
   * 
   * @param sectionModel
   *          the model holding the data for the section
   * @param context
   *          the UI context the section is used in
   */
  public OutputPanel(DOMDPSectionModel sectionModel, DOMUIContext context) {
    super(UIText.DE("Ausgabe"), true);
    setUsableCallback(this);
    listEditor = new ListEditor();
    listEditor.setModel(new DataColumnListEditorModel(sectionModel, "outputDataColumnList", context));

    usable = false;

    layoutList();
  }

  @Override
  public boolean shouldSetUsable(Usable component, boolean enabled) {
    // The list editor is enabled only when both the request and the usable flag allow it. Other
    // components follow the request unchanged.
    return component == listEditor ? enabled && usable : enabled;
  }

  /**
   * Switches usability of the list editor.
   */
  void setListUsable(boolean usable) {
    // The flag is stored before setUsable is called, so shouldSetUsable sees the new value when
    // the callback fires.
    this.usable = usable;
    listEditor.setUsable(usable);
  }

  private void layoutList() {
    listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
    add(0, 0, listEditor, FormPanel.BOTH_FILL);
    // Lets the list row shrink to 20 when space is tight.
    setRowToCrunchIfNecessary(listEditor, 20);
  }

}
