/*
 * Shows a member part as four editor rows: visibility, type, name and value. Row indices 0 to 3
 * map to the part's getters and setters. Edits go straight through those setters with the UI
 * context, so the panel's own update hooks are empty. refreshHeader also refreshes the sheet, so
 * changes made to the part elsewhere become visible.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.FormPanel;

import ln.base_data.i18n.UIText;

/**
 * UI for LocalMemberPart
 */
public class LocalMemberPartUI extends AbstractPartPanel
{

	private final LocalMemberPart part;
	private final KeyValueListEditor editor;


	public LocalMemberPartUI(DOMUIContext uiContext, LocalMemberPart part)
	{
		super(uiContext, part);
		this.part = part;
		editor = new KeyValueListEditor(new MemberFieldsModel());
		initLayout();
	}

	@Override
	void updateContent()
	{
	}

	@Override
	void updateInputs()
	{
	}

	@Override
	void updateOutputs()
	{
	}

	@Override
	void refreshHeader()
	{
		super.refreshHeader();
		editor.refreshSheet();
	}

	private void initLayout()
	{
		getTopPanel().add(0, 0, editor, FormPanel.HORIZONTAL_FILL);
		getTopPanel().addColToFillIfSpaceAvailable(editor);
	}


	private class MemberFieldsModel extends DefaultKeyValueListEditorModel
	{
		private MemberFieldsModel()
		{
			// Deletable parts get editable fields and all others get read-only rows. The row order
			// here must match the indices used in getValue and setValue.
			if (part.isDeletable())
			{
				addRowWithVisibiltyListSelectionField(UIText.DE("Sichtbarkeit"));
				addRowWithStringField(UIText.DE("Typ"));
				addRowWithStringField(UIText.DE("Name"));
				addRowWithStringField(UIText.DE("Wert"));
			}
			else
			{
				addRowNoEditable(UIText.DE("Sichtbarkeit"));
				addRowNoEditable(UIText.DE("Typ"));
				addRowNoEditable(UIText.DE("Name"));
				addRowNoEditable(UIText.DE("Wert"));
			}
		}

		@Override
		public Object getValue(int index)
		{
			switch (index)
			{
				case 0:
					return part.getVisibility();
				case 1:
					return part.getType();
				case 2:
					return part.getName();
				case 3:
					return part.getValue();
			}
			// Any index outside 0 to 3 throws a RuntimeException.
			throw new RuntimeException();
		}

		@Override
		public void setValue(int index, Object value)
		{
			DOMUIContext ctx = getUiContext();
			switch (index)
			{
				case 0:
					part.setVisibility((Part.Visibility) value, ctx);
					return;
				case 1:
					part.setType((String) value, ctx);
					return;
				case 2:
					part.setName((String) value, ctx);
					return;
				case 3:
					part.setValue((String) value, ctx);
					return;
			}
			throw new RuntimeException();
		}
	}
}
