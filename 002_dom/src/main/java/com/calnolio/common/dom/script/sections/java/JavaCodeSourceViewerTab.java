package com.calnolio.common.dom.script.sections.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.java.JavaSourceCodeViewer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Color;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A tab with the Java code viewer of a given JavaCode object.
 */
public class JavaCodeSourceViewerTab extends DOMDPSectionTab {

  private final JavaSourceCodeViewer viewer;
  private final JavaCode javaCode;
  /**
   * Only compilation results affect the symbol and colour, so code edits are ignored here.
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
   * Creates a new tab that shows the Java code viewer of the given JavaCode object in the given panel model.
   * 
   * @param context
   *          the UI context
   * @param sectionModel
   *          the DOM section model where the tab will be used
   * @param javaCode
   *          the JavaCode object holding the Java class structure to be displayed in this tab
   */
  public JavaCodeSourceViewerTab(DOMUIContext context, DOMDPSectionModel sectionModel, JavaCode javaCode) {
    super(true);
    this.javaCode = javaCode;
    // The viewer is created by the JavaCode object, so it shows the same code the listener
    // watches.
    this.viewer = javaCode.createJavaCodeSourceViewer(context, sectionModel);
    add(0, 0, viewer, FormAlignment.BOTH_FILL);
    addColToFillIfSpaceAvailable(0);
    addRowToFillIfSpaceAvailable(0);
    viewer.activate();

    // Registered after the viewer is activated, so updateTab() never runs on a half-built tab.
    javaCode.addJavaCodeListener(javaCodeListener);
  }

  @Override
  public Data getTabName() {
    return UIName.DE("Quell-Code");
  }

  @Override
  public @NotNull Symbol getSymbol() {
    // The warning appears only when there are class-specific compiler messages and no visible
    // error part. When a visible error part exists, the editor tab carries the warning instead of
    // this one.
    return javaCode.containsVisibleErrorPart() || javaCode.getClassSpecificCompilerMessages().isEmpty() ? Symbol.NIL
      : Symbol.WARNING_16;
  }

  @Override
  protected Data getTooltip() {
    return Text.NIL;
  }

  @Override
  protected void kill() {
    // The viewer is deactivated and the listener removed, pairing with activate() and
    // addJavaCodeListener() in the constructor.
    viewer.deactivate();
    javaCode.removeJavaCodeListener(javaCodeListener);
  }

  @Override
  protected Color getTabForegroundColor() {
    // Uses the same condition as getSymbol(), so the red text and the warning icon appear
    // together.
    return javaCode.containsVisibleErrorPart() || javaCode.getClassSpecificCompilerMessages().isEmpty()
      ? super.getTabForegroundColor() : LookAndFeel.COLOR_FOREGROUND_RED;
  }

}
