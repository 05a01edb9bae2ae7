/*
 * Shows a Java source code content node as the rows the node supplies. For method or constructor
 * content it adds a Java editor with autocompletion, bound to body and bodyCompilerMessages. For
 * method nodes the editor stays unusable while isAbstractMethod is Bool.TRUE, through both a model
 * listener and a usability callback. activate and deactivate pass through to the superclass and,
 * when it exists, to the editor.
 */
package com.calnolio.common.ide.sections.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.ButtonOverlayPanel;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class JavaSourceCodeContentNodeTab extends DefaultRowBuilderTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JavaSourceCodeContentNodeTab::new;

  /**
   * Stays null for content types other than METHOD and CONSTRUCTOR, so every use checks for null
   * first.
   */
  private Editor editor;

  private JavaSourceCodeContentNodeTab(IDEContext ideContext, IDEDPSectionModel model) {
    super(ideContext,
      model,
      UIText.DE("Inhalt"),
      ((JavaSourceCodeContentNode) model.getCurrentNode()).getRowBuilderList(),
      false
    );
    final JavaSourceCodeContentNode currentNode = (JavaSourceCodeContentNode) model.getCurrentNode();
    if (currentNode.getContentType() == JavaSourceCodeContentNode.ContentType.METHOD
      || currentNode.getContentType() == JavaSourceCodeContentNode.ContentType.CONSTRUCTOR) {
      editor = new Editor.Builder(ideContext)
        .panelModel(model)
        .style(SyntaxStyle.JAVA)
        .bindSourceCode("body")
        .compilerMessage("bodyCompilerMessages")
        .withAutocompletion()
        .build();
      addFillableRow(Editors.createOverlayScrollPane(editor), FormAlignment.BOTH_FILL);
    }
    if (currentNode instanceof JavaMethodNode) {
      // Updates the editor whenever the abstract flag changes; the editor is only touched if it
      // was created.
      model.registerAndExecutePropertyChangeListener("isAbstractMethod",
        it -> {
          if (editor != null) {
            editor.setUsable(!Bool.TRUE.equals(model.get("isAbstractMethod")));
          }
        });

      // If the method is abstract, we do not want the editor to be usable.
      registerUsabilityCallback((component, usable) -> {
        if (component == editor) {
          return usable && !Bool.TRUE.equals(model.get("isAbstractMethod"));
        }
        // Components other than the editor keep the requested usability.
        return usable;
      });
    }
  }

  @Override
  public void activate() {
    super.activate();
    if (editor != null) {
      editor.activate();
    }
  }

  @Override
  public void deactivate() {
    super.deactivate();
    if (editor != null) {
      editor.deactivate();
    }
  }

  /**
   * True for any component whose direct parent is a ButtonOverlayPanel, even when the superclass
   * answers false; the cast requires each Usable to be an AWT Component.
   */
  @Override
  public boolean shouldSetUsable(Usable component, boolean usable) {
    return super.shouldSetUsable(component, usable) ||
      ((Component) component).getParent() instanceof ButtonOverlayPanel;
  }
}
