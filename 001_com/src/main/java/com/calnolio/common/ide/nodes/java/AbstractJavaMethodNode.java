/*
 * Holds one Java method's visibility, argument text, exception text and body as editable node
 * properties. The fields are set by one of three constructors (defaults, a JavaMethodContainer, or
 * a persisted property map), and fillInAdditionalProperties writes the same keys back out.
 * initEditControllerProperties registers the four properties together with private operation
 * classes that read and assign these fields directly. The description is converted to HTML on
 * first request and cached until setDescription clears it. Compiler messages are kept only if they
 * fall inside the method's span, then moved into node-local positions, lines and columns.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.java.completion.element.MethodCompletionElement;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.nodes.java.generation.MethodContainer;
import com.calnolio.common.ide.nodes.java.generation.MethodContainerBuilder;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.lisa.doc.SimpleMediaDocumentSource;
import com.calnolio.lisa.doc.editor.HTMLEditorDocument;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines a java function with potentially a java visibility and arguments
 *
 */
public abstract class AbstractJavaMethodNode extends AbstractJavaNode implements ConditionallyEditableNode, MethodCompletionElement, JavaBodyContainingNode, MethodContainerBuilder
{
	/**
	 * These four keys name the edit-controller properties and are also the keys of the persisted
	 * map, so the map constructor and fillInAdditionalProperties must agree on them.
	 */
	public static final String PROPERTY_CODE_VISIBILITY = "codeVisibility";
	public static final String PROPERTY_ARGUMENTS = "arguments";
	public static final String PROPERTY_EXCEPTIONS = "exceptions";
	public static final String PROPERTY_BODY = "body";

	// configurable code information
	protected JavaVisibility visibility;

	/**
	 * Comma-separated argument declarations; getArgumentNames splits this text at commas.
	 */
	protected Text arguments;
	protected Text exceptions;
	/**
	 * Private, so it changes only through BodyOperation or updateJavaMethodName.
	 */
	private VarChar body;

	// position where the java method signature starts
	protected transient int signatureStartPosition;

	// the description formatted as HTML
	private transient String descriptionHtml = null;

	/**
	 * A new method starts public, with NIL arguments, exceptions and body.
	 */
	public AbstractJavaMethodNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer)
	{
		super(ideContext, configurationContainer);
		this.visibility = JavaVisibility.PUBLIC;
		this.arguments = Text.NIL;
		this.exceptions = Text.NIL;
		this.body = VarChar.NIL;
	}

	/**
	 * Only visibility, arguments, exceptions and body are copied from the container.
	 */
	public AbstractJavaMethodNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer, JavaMethodContainer javaMethodContainer)
	{
		super(ideContext, configurationContainer);
		this.visibility = javaMethodContainer.visibility;
		this.arguments = javaMethodContainer.arguments;
		this.exceptions = javaMethodContainer.exceptions;
		this.body = javaMethodContainer.body;
	}

	/**
	 * Restores a persisted node; visibility is stored as an enum constant name, so a missing entry
	 * throws NullPointerException and an unknown name throws IllegalArgumentException from
	 * valueOf.
	 */
	public AbstractJavaMethodNode(ImportHandler importHandler, Map<String, Data> additionalProperties)
	{
		super(importHandler, additionalProperties);

		this.visibility = JavaVisibility.valueOf(((UnicodeData) additionalProperties.get(PROPERTY_CODE_VISIBILITY)).stringValue());
		this.arguments = (Text) additionalProperties.get(PROPERTY_ARGUMENTS);
		this.exceptions = (Text) additionalProperties.get(PROPERTY_EXCEPTIONS);
		this.body = (VarChar) additionalProperties.get(PROPERTY_BODY);
	}

	/**
	 * The superclass registration runs first, then the four properties and one change operation
	 * for each of them.
	 */
	public static void initEditControllerProperties()
	{
		AbstractJavaNode.initEditControllerProperties();
		IDENodeEditController.registerProperty(
				new SimpleProperty(PROPERTY_CODE_VISIBILITY),
				new SimpleProperty(PROPERTY_ARGUMENTS),
				new SimpleProperty(PROPERTY_EXCEPTIONS),
				new SimpleProperty(PROPERTY_BODY));
		IDENodeEditController.ensurePropertyChangeOperation(
				new VisibilityOperation(),
				new ArgumentsOperation(),
				new ExceptionsOperation(),
				new BodyOperation());
	}

	@Override
	public VarChar getBody()
	{
		return body;
	}

	@Override
	@NotNull
	public Text getArguments()
	{
		return arguments;
	}

	/**
	 * Lazily caches the HTML form of the description; a node with no description caches an empty
	 * string, so the conversion runs at most once until setDescription resets the cache.
	 */
	@Override
	public String getDescriptionString()
	{
		if (descriptionHtml == null)
		{
			if (hasDescription())
			{
				// The whole document, from offset 0 to its length, is written out through
				// HTMLEditorKit.
				HTMLEditorDocument document = new HTMLEditorDocument(null, new StyleSheet(), new SimpleMediaDocumentSource(getDescription()),
						null);
				StringWriter descriptionWriter = new StringWriter();
				try
				{
					new HTMLEditorKit().write(descriptionWriter, document, 0, document.getLength());
				}
				catch (IOException | BadLocationException e)
				{
					// Conversion failures are rethrown unchecked, so callers get no partial HTML.
					throw new IllegalStateException("Could not convert MediaDocument!", e);
				}
				descriptionHtml = descriptionWriter.toString();
			}
			else
			{
				descriptionHtml = "";
			}
		}
		return descriptionHtml;
	}

	protected abstract String getMethodName();

	/**
	 * The method container gets the return type as a string and the first word of each
	 * comma-separated argument.
	 */
	@Override
	public MethodContainer createMethodContainer()
	{
		return new MethodContainer(getMethodName(), getReturnType().stringValue(), getArgumentNames());
	}

	/**
	 * Swaps in a body with the method name rewritten, then fires a body property change carrying
	 * both the old and the new body.
	 */
	@Override
	public void updateJavaMethodName(IDEContext ideContext, String oldMethodName, String newMethodName)
	{
		VarChar originalCode = getBody();
		this.body = getBodyWithUpdatedJavaMethodName(oldMethodName, newMethodName);
		firePropertyChangeEvent(ideContext, PROPERTY_BODY, originalCode, getBody());
	}

	/**
	 * Writes exactly the keys the map constructor reads, with visibility stored by its enum name.
	 */
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> additionalProperties)
	{
		additionalProperties.put(PROPERTY_CODE_VISIBILITY, VarChar.valueOf(visibility.name()));
		additionalProperties.put(PROPERTY_ARGUMENTS, arguments);
		additionalProperties.put(PROPERTY_EXCEPTIONS, exceptions);
		additionalProperties.put(PROPERTY_BODY, body);
	}

	/**
	 * Clearing the cache makes the next getDescriptionString rebuild the HTML from the new
	 * description.
	 */
	@Override
	protected void setDescription(MediaDocument description)
	{
		super.setDescription(description);
		// set descriptionHtml to null so that it will be recalculated on getDescriptionString()
		descriptionHtml = null;
	}

	/**
	 * A message belongs here only if it starts at or after signatureStartPosition and ends
	 * strictly before endPosition; with a span of 100 to 200, a message at 120–150 is kept and one
	 * at 150–200 is not.
	 */
	@Override
	protected boolean pertainsToThisNode(CompilerMessage compilerMessage)
	{
		if (signatureStartPosition > compilerMessage.getStartPosition())
			return false;
		if (endPosition <= compilerMessage.getEndPosition())
			return false;
		return true;
	}

	@Override
	protected CompilerMessage createLocalCompilationMessage(CompilerMessage globalCompilationMessage)
	{
		int startLineShift = startColumnIndex * (globalCompilationMessage.getLine() - startRowIndex - 1);
		return new CompilerMessage(
				globalCompilationMessage.getType(),
				globalCompilationMessage.getFileName(),
				globalCompilationMessage.getStartPosition() - startPosition - startLineShift,
				globalCompilationMessage.getEndPosition() - startPosition - startLineShift,
				globalCompilationMessage.getLine() - startRowIndex,
				globalCompilationMessage.getColumn() - startColumnIndex,
				globalCompilationMessage.getMessage());
	}

	@Override
	protected boolean displayCodePosition()
	{
		return true;
	}

	/**
	 * After the base rename handling, the old and new names are passed as strings to the source
	 * code owner.
	 */
	@Override
	protected void nameChanged(@Nullable IDEContext ideContext, Identifier oldName, Identifier newName)
	{
		super.nameChanged(ideContext, oldName, newName);
		this.getSourceCodeOwner().notifyMethodIdentifierChanged(ideContext, oldName.stringValue(), newName.stringValue());
	}

	/**
	 * @return the argument names as a list of strings
	 */
	@NotNull
	private List<String> getArgumentNames()
	{
		// Empty argument text gives no tokens and so an empty list.
		List<String> parameterList = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(arguments.stringValue(), ",");
		while (st.hasMoreTokens())
		{
			// Each comma piece is trimmed and cut at the first space, keeping the leading word;
			// for "String name, int count" the list is ["String", "int"].
			parameterList.add(st.nextToken().trim().split("[ ]")[0].trim());
		}
		return parameterList;
	}

	/**
	 * Edit property operation for java method visibility
	 *
	 */
	private static class VisibilityOperation extends AbstractPropertyChangeOperation<AbstractJavaMethodNode, JavaVisibility> implements
			ClassOperationFilter
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_CODE_VISIBILITY;
		}

		@Override
		public JavaVisibility getValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode)
		{
			return matchedNode.visibility;
		}

		/**
		 * The field is always assigned; the result tells whether the value changed, and oldValue
		 * must not be null because equals is called on it.
		 */
		@Override
		protected boolean doSetValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode, JavaVisibility oldValue, JavaVisibility value)
		{
			matchedNode.visibility = value;
			return !oldValue.equals(value);
		}

		/**
		 * Limits this operation to AbstractJavaMethodNode instances.
		 */
		@Override
		@Nullable
		public Class<? extends IDENode> getFilterClass()
		{
			return AbstractJavaMethodNode.class;
		}

	}

	/**
	 * Edit property operation for java method arguments
	 *
	 */
	private static class ArgumentsOperation extends AbstractPropertyChangeOperation<AbstractJavaMethodNode, Text> implements ClassOperationFilter
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_ARGUMENTS;
		}

		@Override
		public Text getValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode)
		{
			return matchedNode.arguments;
		}

		/**
		 * Same rule as visibility: always assigns, reports a change only when the new text differs
		 * from a non-null oldValue.
		 */
		@Override
		protected boolean doSetValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode, Text oldValue, Text value)
		{
			matchedNode.arguments = value;
			return !oldValue.equals(value);
		}

		@Override
		@Nullable
		public Class<? extends IDENode> getFilterClass()
		{
			return AbstractJavaMethodNode.class;
		}

	}

	/**
	 * Edit property operation for java method exceptions
	 *
	 */
	private static class ExceptionsOperation extends AbstractPropertyChangeOperation<AbstractJavaMethodNode, Text> implements ClassOperationFilter
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_EXCEPTIONS;
		}

		@Override
		public Text getValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode)
		{
			return matchedNode.exceptions;
		}

		/**
		 * Always assigns the exceptions text and reports whether it differed from the non-null
		 * oldValue.
		 */
		@Override
		protected boolean doSetValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode, Text oldValue, Text value)
		{
			matchedNode.exceptions = value;
			return !oldValue.equals(value);
		}

		@Override
		@Nullable
		public Class<? extends IDENode> getFilterClass()
		{
			return AbstractJavaMethodNode.class;
		}

	}

	/**
	 * Edit property operation for java method body
	 *
	 */
	private static class BodyOperation extends AbstractPropertyChangeOperation<AbstractJavaMethodNode, VarChar>
	{
		/**
		 * Unlike the other three operations, this one does not implement ClassOperationFilter.
		 */
		@Override
		public String getPropertyName()
		{
			return PROPERTY_BODY;
		}

		@Override
		public VarChar getValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode)
		{
			return matchedNode.body;
		}

		/**
		 * Always assigns the body and reports whether it differed from the non-null oldValue.
		 */
		@Override
		protected boolean doSetValue(IDEContext ideContext, AbstractJavaMethodNode matchedNode, VarChar oldValue, VarChar value)
		{
			matchedNode.body = value;
			return !oldValue.equals(value);
		}

	}

	/**
	 * Fluent builder for the container constructor; every with-method mutates this instance and
	 * returns it for chaining, and unset fields keep public, void, NIL and non-editable defaults.
	 */
	public static class JavaMethodContainer
	{
		private JavaVisibility visibility = JavaVisibility.PUBLIC;
		/**
		 * Return type defaults to the text "void".
		 */
		private Text returnType = Text.valueOf("void");
		private Text arguments = Text.NIL;
		private Text exceptions = Text.NIL;
		private VarChar body = VarChar.NIL;
		/**
		 * Containers are not editable unless withEditability(true) is called.
		 */
		private boolean editable = false;

		public JavaMethodContainer()
		{
		}

		public JavaMethodContainer withVisibility(JavaVisibility visibility)
		{
			this.visibility = visibility;
			return this;
		}

		public JavaMethodContainer withArguments(Text arguments)
		{
			this.arguments = arguments;
			return this;
		}

		public JavaMethodContainer withReturnType(Text returnType)
		{
			this.returnType = returnType;
			return this;
		}

		public JavaMethodContainer withExceptions(Text exceptions)
		{
			this.exceptions = exceptions;
			return this;
		}

		public JavaMethodContainer withBody(VarChar body)
		{
			this.body = body;
			return this;
		}

		public JavaMethodContainer withEditability(boolean editable)
		{
			this.editable = editable;
			return this;
		}

		public boolean isEditable()
		{
			return editable;
		}

		public Text getReturnType()
		{
			return returnType;
		}
	}

}
