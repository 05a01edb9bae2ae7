package com.calnolio.common.ide.sections.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.ButtonOverlayPanel;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class GenericJavaClassSourceCodeTab extends AbstractIDEDetailPanelTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = GenericJavaClassSourceCodeTab::new;

  private final Editor editor;

  /**
   * Private; instances are created through the constructor reference in TAB_META_INFO.
   */
  private GenericJavaClassSourceCodeTab(IDEContext ideContext, IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Quellcode"));
    this.editor = new Editor.Builder(ideContext)
      .panelModel(model)
      .style(SyntaxStyle.JAVA)
      .bindSourceCode("genericClassSourceCode")
      .compilerMessage("transientPropertySourceCodeCompilerMessages")
      .build();
    addFillableRow(Text.NIL, Editors.createOverlayScrollPane(editor), FormAlignment.BOTH_FILL);
  }

  @Override
  public void activate() {
    editor.activate();
  }

  @Override
  public void deactivate() {
    editor.deactivate();
  }

  /**
   * The result is true for any component whose direct parent is a ButtonOverlayPanel, even when
   * the superclass answers false. The cast requires every Usable passed here to be an AWT
   * Component.
   */
  @Override
  public boolean shouldSetUsable(Usable component, boolean usable) {
    return super.shouldSetUsable(component, usable) ||
      ((Component) component).getParent() instanceof ButtonOverlayPanel;
  }
}
