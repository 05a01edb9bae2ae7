/*
 * Shows an OK/Cancel dialog for creating a new template of a given type and passes the finished
 * template to a callback. The private constructor creates the template, binds it to a
 * LiveTemplateEditor, optionally seeds it with nodes, and places the editor's component in a form
 * panel. showDialog wraps that panel in the dialog and lets OK through only while the editor
 * reports valid content. After show returns, it reads the editor's selected element as the result.
 */
package com.calnolio.common.ide.template;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.NodeTemplateTreeElement;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;

import ln.base_data.i18n.UIText;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

public final class NewTemplateDialogCreator {
	
	private final LiveTemplateEditor dialogPanel;
	private final AbstractTemplateTreeElement template;
	private final LNPanel content;
	
	public static void showDialog(IDEContext ctx, AbstractTemplateTreeElement.Type templateType, List<AbstractIDENode> nodes, Consumer<AbstractTemplateTreeElement> onDialogCommit) {
		NewTemplateDialogCreator creator = new NewTemplateDialogCreator(ctx, templateType, nodes);
		
		// The %1 placeholder in the title is replaced by the template type's UI name.
		UIText title = UIText.textDE("%1 anlegen").param("%1", templateType.getUIName()).build();
		
		// Commit is routed through runIfValid, so the dialog's success callback runs only while
		// the editor content is valid.
		XOKCancelDialog dialog = DialogBuilder.forOKCancel(ctx)
				.owner(ctx).title(title).content(creator.content)
				.preferredSize(520, 450)
				.onCommit(creator::runIfValid)
				.create();
		
		dialog.show();
		
		// The result is read from the editor after show returns; the callback is skipped when the
		// dialog was canceled or no element is selected.
		Object obj = creator.getResult();
		if (dialog.isCanceled() || obj == null) {
			return;
		}
		
		onDialogCommit.accept((AbstractTemplateTreeElement) obj);
	}
	
	private NewTemplateDialogCreator(IDEContext ctx, AbstractTemplateTreeElement.Type templateType, List<AbstractIDENode> nodes) {
		this.content = new LNPanel();
		
		// Only an assertion, so with assertions disabled a ROOT type is not rejected here.
		assert templateType != AbstractTemplateTreeElement.Type.ROOT;
		
		this.template = templateType.createNewTemplate();
		// The context must also be a UIContext, otherwise this cast throws ClassCastException.
		this.dialogPanel = new LiveTemplateEditor(((UIContext) ctx).getUiContainer(), ctx);
		this.dialogPanel.setElement(this.template);
		
        // Runs after setElement, so the nodes are written into the model of the editor that
        // already holds the new template.
        this.setNodes(nodes);
		
		FormPanel formPanel = new FormPanel(false);
		FormLayout layout = FormLayout.createNoGap(this.content);
		
		// The form panel fills the single cell, and that row and column take any spare space.
		layout.add(0, 0, formPanel, FormLayout.BOTH_FILL);
		layout.addColumnToFillIfSpaceAvailable(0);
		layout.addRowToFillIfSpaceAvailable(0);
        
        formPanel.setBorder(BorderFactory.createEmptyBorder());
        formPanel.setFadingEnabled(false);
        
		formPanel.add(0, 0, dialogPanel.getComponent(), FormAlignment.BOTH_FILL);
		formPanel.addRowToFillIfSpaceAvailable(0);
		formPanel.addColToFillIfSpaceAvailable(0);
		
	}
	
	private void setNodes(List<AbstractIDENode> nodes) {
		if (nodes == null) {
			return;
		}
		// A null list returns early, so only calls that pass nodes require a node template.
		assert this.template instanceof NodeTemplateTreeElement;
		this.dialogPanel.getPanelModel().set("propertySerializedElements", nodes);
	}
	
	private void runIfValid(Runnable onSuccess) {
		if (this.dialogPanel.isValid()) {
			onSuccess.run();
		}
	}
	
	
	private Object getResult() {
		return this.dialogPanel.getSelectedElement();
	}
	
}
