/*
 * Lets the user type a comment for one field of an instance document and store it through the
 * value manager under the field key given at construction. execute builds an OK/Cancel dialog
 * around a text area, shows it, and reads the text after show() returns; nothing is stored when
 * the dialog is canceled or the cleaned text is empty.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

/**
 * Action for adding a comment for the value of one concept element
 */
public class CommentAddUserAction extends AbstractUserAction {

	private final InstanceDocumentValueManager valueManager;
	private final FieldKey fieldKey;

	public CommentAddUserAction(UIContext uiContext, FieldKey fieldKey, InstanceDocumentValueManager valueManager)
	{
		// The same German label serves as the action name here and as the dialog title below.
		super(uiContext, UIText.DE("Kommentar anlegen"), Symbol
				.createCascadingSymbol(Symbol.DESCRIPTION_16, Symbol.SMALL_EDIT_16));
		this.valueManager = valueManager;
		this.fieldKey = fieldKey;
	}

	@Override
	protected void execute(ActionEvent e)
	{
		// A single scrolling text area fills cell 0,0 and takes any spare width and height, so it
		// grows with the dialog beyond its 300x100 preferred size.
		FormPanel content = new FormPanel(true);
		LNTextArea comment = new LNTextArea();
		LNScrollPane scroll = LNScrollPane.create();
		scroll.setViewportView(comment);
		scroll.setPreferredSize(new Dimension(300,100));
		content.add( 0, 0, scroll, FormPanel.BOTH_FILL );
		content.addColToFillIfSpaceAvailable(0);
		content.addRowToFillIfSpaceAvailable(0);
		XDialog dialog = DialogBuilder.forOKCancel(getUIContext())
				.title(UIText.DE("Kommentar anlegen"))
				.content(content).owner(getUIContext().getXWindow())
		.create();

		dialog.show();

		if( !dialog.isCanceled() )
		{
			// After trimming and dropping trailing empty lines, input that leaves nothing is
			// rejected with an error message. The method returns without reopening the dialog, so
			// the typed text is not kept.
			String newComment = StringUtil.trimAndRemoveLastEmptyLines(comment.getText());
			if (newComment.isEmpty()) {
				LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Eigenschaften"),
						UIText.DE("Bitte geben Sie einen Kommentar an."));
				return;
			}
			valueManager.comment().addComment(fieldKey, newComment);
		}

	}

	@Override
	public LNKeyStroke getAccelerator()
	{
		// Binds the action to the shared NEW keystroke.
		return LNKeyStroke.NEW;
	}

}
