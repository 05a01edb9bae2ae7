/*
 * Defines a node that contributes one piece of generated Java source to a JavaSourceCodeHolder
 * owner. Each implementation reports its kind through ContentType and receives compiler messages
 * through the owner's notification helper. Invalidating generated code goes to the owner, not to
 * the single node.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.interfaces.ImplicitlyActivatableNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JavaSourceCodeContentNode extends ImplicitlyActivatableNode, SourceCodeGenerator, RowBuilderConfigIDENode
{
	enum ContentType
	{
		IMPORT,
		INTERFACE,
		MEMBER,
		METHOD,
		REFERENCE_METHOD,
		REFERENCE_ELEMENT_METHOD,
		CONSTRUCTOR;
	}

	String TRANSIENT_PROPERTY_COMPILER_MESSAGES = "bodyCompilerMessages";

	@NotNull
	JavaSourceCodeHolder getSourceCodeOwner();

	@NotNull
	ContentType getContentType();

	boolean acceptCompilerMessages(@NotNull JavaSourceCodeHolder.NotificationHelper notificationHelper, List<CompilerMessage> compilerMessages);

	/**
	 * Invalidates the owner's generated code, since the owner holds the source that every content
	 * node contributes to.
	 */
	default void invalidateGeneratedCode(IDEContext context)
	{
		getSourceCodeOwner().invalidateGeneratedCode(context);
	}
}
