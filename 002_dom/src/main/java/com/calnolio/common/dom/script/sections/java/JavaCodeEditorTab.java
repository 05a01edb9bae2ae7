package com.calnolio.common.dom.script.sections.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.java.JavaCodeEditor;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Color;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A tab with the Java code editor of a given JavaCode object.
 */
public class JavaCodeEditorTab extends DOMDPSectionTab {

  private final JavaCodeEditor editor;
  private final JavaCode javaCode;
  /**
   * Only compilation results change the tab's look (symbol and colour), so edits to the code
   * itself need no tab refresh.
   */
  private final JavaCode.Listener javaCodeListener = new JavaCode.Listener() {
    @Override
    public void javaCodeChanged() {
      // do nothing
    }
    
    @Override
    public void compilationResultChanged() {
      updateTab();
    }
  };

  /**
   * Creates a new tab that shows the Java code editor of the given JavaCode
   * object in the given panel model.
   * 
   * @param context
   *          the UI context
   * @param sectionModel
   *          the DOM section model where the tab will be used
   * @param javaCode
   *          the JavaCode object holding the Java class structure to be
   *          displayed and editable in this tab
   */
  public JavaCodeEditorTab(DOMUIContext context, DOMDPSectionModel sectionModel, @NotNull JavaCode javaCode) {
    super(true);
    this.javaCode = javaCode;
    // The editor comes from the JavaCode object itself, so it edits exactly the code this tab
    // listens to.
    this.editor = javaCode.createJavaCodeEditor(context, sectionModel);
    add(0, 0, editor, FormAlignment.BOTH_FILL);
    addColToFillIfSpaceAvailable(0);
    addRowToFillIfSpaceAvailable(0);
    // The editor is activated here and deactivated in kill(); the two calls must stay paired.
    editor.activate();
    
    // Registered last, so the listener cannot call updateTab() before the editor is in place.
    javaCode.addJavaCodeListener(javaCodeListener);
  }

  @Override
  public Data getTabName() {
    return UIName.DE("Klassenstruktur");
  }

  @Override
  public @NotNull Symbol getSymbol() {
    // The warning symbol and the red foreground both rest on containsVisibleErrorPart(), so the
    // two always agree.
    return javaCode.containsVisibleErrorPart() ? Symbol.WARNING_16 : Symbol.NIL;
  }

  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  @Override
  protected Color getTabForegroundColor() {
    return javaCode.containsVisibleErrorPart() ? LookAndFeel.COLOR_FOREGROUND_RED : super.getTabForegroundColor();
  }
  
  @Override
  protected void kill() {
    // Pending edits are committed before deactivation so that closing the tab does not drop them.
    editor.commitChanges();
    editor.deactivate();
    
    // Removing the listener stops the JavaCode object from refreshing a tab that has been disposed
    // of.
    javaCode.removeJavaCodeListener(javaCodeListener);
  }

}
