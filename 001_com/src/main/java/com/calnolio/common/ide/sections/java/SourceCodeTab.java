/*
 * Shows a class's Java source read-only, in an editor inside a debugger pane. The editor is bound
 * to sourceCode with compiler messages from compilerMessages, and the pane also gets
 * propertyQualifiedClassName. Besides passing activate and deactivate on to the editor, the tab
 * lets callers focus a method or line, read the qualified class name, and ask the editor's
 * breakpoint support to update.
 */
package com.calnolio.common.ide.sections.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.ComponentDataProvider;
import com.calnolio.common.ide.editor.DataKey;
import com.calnolio.common.ide.editor.develop.BreakpointSupport;
import com.calnolio.common.ide.editor.develop.ButtonOverlayPanel;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

public class SourceCodeTab extends AbstractIDEDetailPanelTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = SourceCodeTab::new;

  private final Editor editor;

  public SourceCodeTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Quellcode"));

    this.editor = new Editor.Builder(ideContext)
      .panelModel(model)
      .style(SyntaxStyle.JAVA)
      .bindSourceCode("sourceCode")
      .compilerMessage("compilerMessages")
      .build();
    // The disabled background together with setEditable(false) marks the code as view-only.
    this.editor.setBackground(LookAndFeel.COLOR_BACKGROUND_WHITE_DISABLED);
    this.editor.setEditable(false);
    // The debugger pane, not the bare editor, is what fills the tab, with a white background color
    // passed in.
    final Container editorAndDebugTabPanel = Editors.createDebuggerPane(this.editor, model,
      "sourceCode",
      "propertyQualifiedClassName", Color.WHITE);

    addFillableRow(Text.NIL, editorAndDebugTabPanel, FormAlignment.BOTH_FILL);
  }

  /**
   * Delegates to the editor and returns its result; methodName may be null.
   */
  public boolean focusSourceCodeIfAvailable(@Nullable String methodName, int lineNumber) {
    return editor.focusSourceCodeIfAvailable(methodName, lineNumber);
  }

  @Override
  public void activate() {
    editor.activate();
  }

  @Override
  public void deactivate() {
    editor.deactivate();
  }

  @Override
  public boolean shouldSetUsable(Usable component, boolean usable) {
    return super.shouldSetUsable(component, usable) ||
      ((Component) component).getParent() instanceof ButtonOverlayPanel;
  }

  public String getClassName() {
    // Cast requires the model to hold the qualified class name as a String.
    return (String) getDPSectionModel().get("propertyQualifiedClassName");
  }

  /**
   * Looks up the breakpoint support from the editor through ComponentDataProvider; when none is
   * found, the call does nothing.
   */
  public void updateBreakpoint() {
    BreakpointSupport data = ComponentDataProvider.getData(editor, DataKey.BREAKPOINT_SUPPORT);
    if (data != null) {
      data.update();
    }
  }
}
