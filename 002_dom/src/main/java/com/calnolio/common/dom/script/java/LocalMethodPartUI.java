/*
 * Edits a local method part in a detail panel: a key-value sheet above shows the method's
 * visibility, return type, name, arguments and exceptions, and a source editor below shows its
 * body. Sheet edits go straight to the part through PartPropertyModel. Body edits reach the part
 * through javaSourceCodeChanged, but only while the panel is registered as editor listener.
 * updateContent registers that listener and loads the title and body, updateInputs unregisters it
 * and deactivates the editor, and updateOutputs commits pending editor changes.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.borders.BorderFactory;

import java.awt.Color;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class LocalMethodPartUI extends AbstractPartPanel implements JavaSourceCodeEditor.Listener
{
	private final JavaSourceCodeEditor sourceEditor;
	private final KeyValueListEditor keyValueEditor;
	private final LNLabel positionLabel = new LNLabel();
	private LocalMethodPart part;
	private LNLabel titleLabel = new LNLabel();
	
	public LocalMethodPartUI(DOMUIContext ctx, DOMDPSectionModel model, LocalMethodPart part)
	{
		super(ctx, part);
		// The part must be assigned before the property model is built on the next line, because
		// PartPropertyModel's constructor reads part.isDeletable() through this field.
		this.part = part;
		this.keyValueEditor = new KeyValueListEditor(new PartPropertyModel());
		this.sourceEditor = new JavaSourceCodeEditor(ctx, model, true, part.getName());
		
		buildLayout();
	}

	@Override
	public void javaSourceCodeChanged(String pCode)
	{
		part.setBody(pCode, getUiContext());
	}

	@Override
	public void positionChanged(int line, int col)
	{
		positionLabel.setText(UIText.textDE("Zeile: %1, Spalte: %2").param("%1", line + 1).param("%2", col + 1).build());
	}
	
	@Override
	void updateContent()
	{
		// This registration is paired with the removal in updateInputs, so body edits reach the
		// part only while the content is loaded.
		sourceEditor.addJavaSourceCodeListener(this);
		titleLabel.setText(Text.safeValueOf(part.declaration()));
		sourceEditor.setJavaSourceCode(part.getBody());
		sourceEditor.activate();
	}
	
	@Override
	void updateInputs()
	{
		sourceEditor.removeJavaSourceCodeListener(this);
		sourceEditor.deactivate();
	}

	@Override
	void updateOutputs()
	{
		sourceEditor.commitChanges();
	}

	@Override
	void refreshHeader()
	{
		super.refreshHeader();
		// The declaration title and the sheet are re-read together, so both show the part's
		// current header values.
		titleLabel.setText(Text.safeValueOf(part.declaration()));
		keyValueEditor.refreshSheet();
	}
	
	@Override
	void updateCompilerMessage()
	{
		super.updateCompilerMessage();
		sourceEditor.setCompilerMessageList(part.getMessages());
	}
	
	private void buildLayout()
	{
		getTopPanel().add(0, 0, keyValueEditor, FormPanel.HORIZONTAL_FILL);
		getTopPanel().addColToFillIfSpaceAvailable(keyValueEditor);
		
		titleLabel.setFont(LookAndFeel.FONT_STANDARD_ITALIC);
		
		positionLabel.setText(UIText.textDE("Zeile: %1, Spalte: %2").param("%1", 1).param("%2", 1).build());
		positionLabel.setHorizontalAlignment(LNLabel.RIGHT);
		positionLabel.setBorder(BorderFactory.getDefaultBorderFactory().createCompoundBorder
				(BorderFactory.getDefaultBorderFactory().createLineBorder(Color.gray),
				javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1)));
		

		FormPanel fp = new FormPanel(true);
		fp.add(0, 0, titleLabel);
		fp.add(1, 0, positionLabel);
		// The source editor spans both columns of the second row and takes the spare width and
		// height, while the title and caret position share the first row.
		fp.add(0, 1, 2, 1, sourceEditor, FormPanel.BOTH_FILL);
		fp.addColToFillIfSpaceAvailable(sourceEditor);
		fp.addRowToFillIfSpaceAvailable(sourceEditor);

		getContentLayout().addRow(fp);
	}
	
	/**
	 * Row order is fixed as 0 visibility, 1 return type, 2 name, 3 arguments, 4 exceptions;
	 * getValue and setValue switch on the same indices, so a new row must be added in all three
	 * places. Rows are editable only for deletable parts and read-only otherwise.
	 */
	private class PartPropertyModel extends DefaultKeyValueListEditorModel
	{
		
		private PartPropertyModel()
		{
			if(part.isDeletable())
			{
				addRowWithVisibiltyListSelectionField(UIText.DE("Sichtbarkeit"));
				addRowWithStringField(UIText.DE("R\u00fcckgabetyp"));
				addRowWithStringField(UIText.DE("Name"));
				addRowWithStringField(UIText.DE("Argumente"));
				addRowWithStringField(UIText.DE("Ausnahmen"));
			}
			else
			{
				addRowNoEditable(UIText.DE("Sichtbarkeit"));
				addRowNoEditable(UIText.DE("R\u00fcckgabetyp"));
				addRowNoEditable(UIText.DE("Name"));
				addRowNoEditable(UIText.DE("Argumente"));
				addRowNoEditable(UIText.DE("Ausnahmen"));
			}
		}

		@Override
		public Object getValue(int row)
		{
			switch(row)
			{
			case 0:return part.getVisibility();
			case 1:return part.getReturnType();
			case 2:return part.getName();
			case 3:return part.getArguments();
			case 4:return part.getExceptions();
			}
			throw new RuntimeException();
		}

		@Override
		public void setValue(int row, Object value)
		{
			DOMUIContext ctx = getUiContext();

			switch(row)
			{
			// Row 0 carries the visibility selection, cast to Part.Visibility, while the other
			// rows carry plain strings; an index outside 0 to 4 throws.
			case 0:part.setVisibility((Part.Visibility) value, ctx);break;
			case 1:part.setReturnType((String) value, ctx);break;
			case 2:part.setName((String) value, ctx);break;
			case 3:part.setArguments((String) value, ctx);break;
			case 4:part.setExceptions((String) value, ctx);break;
			default:throw new RuntimeException();
			}
		}
		
	}
	
}
