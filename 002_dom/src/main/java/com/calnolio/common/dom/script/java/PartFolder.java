/*
 * Ordered, typed list of parts for one section of a JavaCode, shown as a folder node in a tree
 * table. Adding, replacing or removing parts reports a content change to the owning JavaCode.
 * toString and getFolderTitle choose their labels from the part class given at construction.
 * getPartAt, getPartCount and getIndexOfVisibleChild see only parts that are not hidden, while
 * addPart's index and getParts refer to the full list.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class PartFolder<T extends Part> implements FormatableNode
{
	private JavaCode javaCode;
	private Class partClass;
	private List<T> parts = new ArrayList<>();
	
	PartFolder(JavaCode pJavaCode, Class pPartClass)
	{
		this.javaCode = pJavaCode;
		this.partClass = pPartClass;
	}
	
	public T getPart(String pName)
	{
		for(Part part : parts)
			if(part.getName().equals(pName))
				return (T) part;
		return null;
	}
	
	public void addPart(@NotNull T part, DOMExecutionContext ctx)
	{
		addPart(parts.size(), part, ctx);
	}
	
	public void addPart(int pIndex, T part, DOMExecutionContext ctx)
	{	
		// The part gets its folder before insertion, and the change is reported afterwards, so
		// listeners see the part in place.
		part.setFolder(this);
		parts.add(pIndex, part);
		notifyContentChanged(ctx);
	}
	
	@Override
	public int getRowFormatID() 
	{	
		return Resources.FORMAT_FOLDER_4_STANDARD;
	}
	
	@Override
	@NotNull
	public Symbol getSymbol() 
	{
		return Symbol.FOLDER_16;
	}

	@Override
	public String toString() 
	{
		return DisplayDataFormatContextManager.toDisplayString(() -> {
			if (partClass.equals(ImportPart.class))
			{
				return UIText.DE("Import-Statements");
			}
			else if (partClass.equals(MemberPart.class))
			{
				return UIText.DE("Variablen");
			}
			else if (partClass.equals(MethodPart.class))
			{
				return UIText.DE("Methoden");
			}
			else if (partClass.equals(HelperClassPart.class))
			{
				return UIText.DE("Hilfsklassen");
			}
			// Only the four listed part classes have a label; for any other class, rendering the
			// folder as text throws.
			throw new IllegalArgumentException("unsupported class: " + partClass);
		});
	}
	
	LNElement toElement(String pElemName)
	{
		LNElement elem = new LNElement(pElemName);
		for(Part part : parts)
			elem.addChild(part.createElement());
		return elem;
	}

	void replaceParts(List<T> newParts, DOMExecutionContext ctx)
	{
		parts.clear();
		// The new parts are copied into the existing list, so later changes to the argument list
		// do not affect this folder.
		parts.addAll(newParts);
		notifyContentChanged(ctx);
	}
	
	void removePart(DOMExecutionContext ctx, T part)
	{
		boolean found = false;
		
		// Removal tries identity first and falls back to List.remove, which matches by equals,
		// only if no identical instance is found. The part is killed and a change reported even
		// when nothing was removed.
		for (int i=0; i < parts.size(); i++)
		{
			if (part == parts.get(i))
			{
				parts.remove(i);
				found = true;
				break;
			}
		}
		
		if (!found)
			parts.remove(part);
		part.doKill(ctx);
		notifyContentChanged(ctx);
	}
	
	List<T> getParts()
	{
		// Returns the internal list itself, so changes made through it skip notifyContentChanged.
		return parts;
	}
	
	Class getPartClass()
	{
		return partClass;
	}
	
	@NotNull
	Data getFolderTitle()
	{
		// Helper class folders have no creation title and throw here, although toString gives them
		// a label.
		if (partClass.equals(ImportPart.class))
			return UIText.DE("Neues Import-Statement anlegen");
		else if (partClass.equals(MemberPart.class))
			return UIText.DE("Neue Variable anlegen");
		else if (partClass.equals(MethodPart.class))
			return UIText.DE("Neue Methode anlegen");
		else
			throw new IllegalStateException();
	}
	
	Object getPartAt(int pIndex)
	{
		return getVisibleParts().get(pIndex);
	}

	int getPartCount()
	{
		return getVisibleParts().size();
	}

	public int getIndexOfVisibleChild(Object child)
	{
		return getVisibleParts().indexOf(child);
	}
	
	void notifyContentChanged(DOMExecutionContext ctx)
	{
		javaCode.contentChanged(ctx);
	}
		
	Script getScript(){
		return javaCode.getScript();
	}
	
	public ScriptElement getOwner() {
		return javaCode.getScriptElement();
	}

	private List<Object> getVisibleParts()
	{
		List<Object> parts = new ArrayList<>();
		for(Part part : this.parts)
			if(!part.isHidden())
				parts.add(part);
		return parts;
	}

}
