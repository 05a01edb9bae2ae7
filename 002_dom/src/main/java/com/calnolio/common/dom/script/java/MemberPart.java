/*
 * Base for member parts; by default a member is not node-backed and has no node source, so
 * MemberPartFolder never treats it as a duplicate.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;

import ln.xml.LNElement;

public abstract class MemberPart extends IdentifiablePart
{
	public MemberPart(Editability editability, String name)
	{
		super(editability, name);
	}
	
	MemberPart(DOMImportExportHandler importExportHandler, LNElement xmlElement)
	{
		super(importExportHandler, xmlElement);
	}

	@Override
	protected String createCopyName()
	{
		// Copy names take the lowest free numeric suffix: for "count", "count_1" is tried first,
		// then "count_2" and so on, while the owner already holds a part of that name.
		String baseName = getName();
		String name = baseName + "_" + 1;
		int i = 1;
		while(!isNameAvailable(name))
		{
			baseName = getName();
			i++;
			name = baseName + "_" + i;
		}
		return name;
	}
	
	boolean isNodeBacked()
	{
		return false;
	}
	
	JavaVariableSource getNodeSource()
	{
		return null;
	}
	
	private boolean isNameAvailable(String name)
	{
		return getOwner().getPart(name) == null;
	}	
}
