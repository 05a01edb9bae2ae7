/*
 * Base for method parts that gives subclasses two helpers wrapping generated code in a try/finally
 * block, which raises the call-stack level on entry and lowers it on exit. The helpers must be
 * called in pairs: the start leaves the indent one level deeper and the end takes it back.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.util.InternalScriptUtil;

import ln.xml.LNElement;

public abstract class MethodPart extends IdentifiablePart
{
	public MethodPart(Editability editability, String name)
	{
		super(editability, name);
	}
	
	MethodPart(DOMImportExportHandler importExportHandler, LNElement xmlElement)
	{
		super(importExportHandler, xmlElement);
	}

	protected final void addStackLevelCheckStart(JavaCode.SourceCodeFiller filler)
	{
		// The level check is keyed by the script element in Java identifier form, a dot, and this
		// method's name.
		String qualifiedElementName = InternalScriptUtil.convertToJavaIdentifier(getScriptElement().toString()) 
				+ "." + getName();
		
		filler.appendLine("try {");
		filler.incIndent();
		filler.appendLine("CallStack.incAndCheckStackLevel(\"" + qualifiedElementName + "\");");
	}
	
	protected final void addStackLevelCheckEnd(JavaCode.SourceCodeFiller filler)
	{
		filler.decIndent();
		filler.appendLine("}");
		filler.appendLine("finally {");
		filler.incIndent();
		filler.appendLine("CallStack.decStackLevel();");
		filler.decIndent();
		filler.appendLine("}");
	}	
}
