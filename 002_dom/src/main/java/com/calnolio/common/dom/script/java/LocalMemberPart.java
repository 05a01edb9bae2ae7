/*
 * Models one field of the generated script class: its visibility, its type, an optional initial
 * value, and the name kept by MemberPart. Setters normalise their input, ignore unchanged values
 * and otherwise call notifyChanged. fillSourceCode turns the current state into a single
 * declaration line, and saveToElement and loadFromElement keep the same three values in XML
 * attributes. equals and hashCode extend the superclass ones with these fields.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;

import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Java part for local (class-internal) members (attributes).
 */
public class LocalMemberPart extends MemberPart
{

	private Part.Visibility visibility;
	private String type;
	private String value;


	public LocalMemberPart(Part.Editability editability, Part.Visibility visibility, String type, String name, String value)
	{
		super(editability, name);
		this.visibility = visibility;
		this.type = type;
		this.value = value;
	}

	LocalMemberPart(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
		loadFromElement(element);
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value, DOMExecutionContext executionContext)
	{
		if (value != null)
		{
			// Surrounding blanks are dropped and a blank value becomes null. So "  " clears the
			// initializer, and " 5 " equals a stored "5" and fires nothing.
			value = value.trim();
			if (value.length() == 0)
			{
				value = null;
			}
		}
		if (Util.equals(this.value, value))
		{
			return;
		}
		this.value = value;
		notifyChanged(executionContext);
	}

	public void setType(String type, DOMExecutionContext executionContext)
	{
		if (Util.equals(this.type, type))
		{
			return;
		}
		this.type = type;
		notifyChanged(executionContext);
	}

	public Part.Visibility getVisibility()
	{
		return visibility;
	}

	public void setVisibility(Part.Visibility visibility, DOMExecutionContext executionContext)
	{
		// A null visibility is ignored, so this setter never clears it.
		if (visibility == null || Util.equals(this.visibility, visibility))
		{
			return;
		}
		this.visibility = visibility;
		notifyChanged(executionContext);
	}

	@Override
	public boolean isCopyable()
	{
		return true;
	}

	@Override
	public Part createCopy()
	{
		// The copy gets its name from createCopyName and is editable even when this part is not.
		return new LocalMemberPart(Part.Editability.EDITABLE, visibility, type, createCopyName(), value);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}
		LocalMemberPart that = (LocalMemberPart) o;
		if (type != null ? !type.equals(that.type) : that.type != null)
		{
			return false;
		}
		if (value != null ? !value.equals(that.value) : that.value != null)
		{
			return false;
		}
		if (visibility != that.visibility)
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (visibility != null ? visibility.hashCode() : 0);
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (value != null ? value.hashCode() : 0);
		return result;
	}

	@Override
	protected void doKill(DOMExecutionContext executionContext)
	{
	}

	@Override
	protected boolean isBold()
	{
		// Public fields are shown in bold with a red bullet; every other visibility gets the blue
		// bullet.
		return visibility == Visibility.PUBLIC;
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return visibility == Visibility.PUBLIC ? Symbol.BULLET_RED_16 : Symbol.BULLET_BLUE_16;
	}

	@Override
	void fillSourceCode(JavaCode.SourceCodeFiller srcFiller)
	{
		if (visibility == null)
		{
			return;
		}
		// Example: modifier "private", type int, name count and value 3 give "private int count =
		// 3;".
		String line = visibility.getModifier() + " " + type + " " + getName();
		if (value != null)
		{
			String v = value;
			if (type != null)
			{
				// Only String and char values are quoted, and the stored text goes between the
				// quotes as is. A String value hi becomes "hi", while values of other types are
				// written verbatim.
				if (type.equals("String"))
				{
					v = '"' + v + '"';
				}
				else if (type.equals("char"))
				{
					v = '\'' + v + '\'';
				}
			}
			line += " = " + v;
		}
		// trim removes the leading space left when the modifier is empty.
		srcFiller.appendLine(line.trim() + ';');
	}

	@Override
	AbstractPartPanel createUI(DOMUIContext uiContext, DOMDPSectionModel sectionModel)
	{
		return new LocalMemberPartUI(uiContext, this);
	}

	@Override
	void saveToElement(LNElement xmlElement)
	{
		// The enum name is stored so that loadFromElement can read it back with valueOf.
		xmlElement.setAttribute("visibility", XMLUtil.toString(visibility.name()));
		xmlElement.setAttribute("type", XMLUtil.toString(type));
		xmlElement.setAttribute("value", XMLUtil.toString(value));
	}

	private void loadFromElement(LNElement xmlElement)
	{
		// A missing visibility attribute falls back to PACKAGE, and an unknown name makes valueOf
		// throw IllegalArgumentException.
		visibility = Visibility.valueOf(XMLUtil.getString(xmlElement, "visibility", Visibility.PACKAGE.name()));
		type = XMLUtil.getStringOrNull(xmlElement, "type");
		value = XMLUtil.getStringOrNull(xmlElement, "value");

		if (isHidden())
		{
			// Hidden members declared with the type MyScriptExecutionContext are loaded with
			// ScriptExecutionContext instead.
			if (type.equals("MyScriptExecutionContext"))
			{
				type = "ScriptExecutionContext";
			}
		}
	}

}
