/*
 * Holds member parts and refuses duplicates of node-backed members, dropping them silently with no
 * content-change notification. Parts that are not node-backed, including plain MemberPart
 * instances, are always added.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMNode;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MemberPartFolder extends PartFolder<MemberPart>
{
	public MemberPartFolder(JavaCode pJavaCode)
	{
		super(pJavaCode, MemberPart.class);
	}
	
	@Override
	public void addPart(@NotNull MemberPart part, @Nullable DOMExecutionContext ctx) 
	{
		if (isDuplicate(part))
			return;
		
		super.addPart(part, ctx);
	}
	
	private boolean isDuplicate(@NotNull MemberPart part)
	{
		return part.isNodeBacked() 
			&& getParts().stream().anyMatch(createDuplicateFilter(part));
	}
	
	@NotNull
	private Predicate<@NotNull MemberPart> createDuplicateFilter(@NotNull MemberPart part)
	{
		// Two parts match when both are node-backed, their classes share a simple name, and their
		// node sources are both non-null with equal element IDs.
		return other -> other.isNodeBacked()
				&& haveSameClass(part, other)
				&& hasSameNodeSource(part, other);
	}
	
	private boolean hasSameNodeSource(@NotNull MemberPart first, @NotNull MemberPart second)
	{
		DOMNode firstNode = second.getNodeSource();
		DOMNode secondNode = first.getNodeSource();
		return firstNode != null  
				&& secondNode != null 
				&& firstNode.getElementID().equals(secondNode.getElementID());
	}
	
	private boolean haveSameClass(@NotNull MemberPart first, @NotNull MemberPart second)
	{
		// Only simple names are compared, so classes with the same simple name in different
		// packages count as the same.
		return first.getClass().getSimpleName().equals(second.getClass().getSimpleName());
	}
	
}
