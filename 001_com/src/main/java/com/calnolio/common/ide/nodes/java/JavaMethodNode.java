/*
 * Models one Java method as an IDE node. It adds a return type, an abstract flag and an editable
 * flag to the signature data inherited from AbstractJavaMethodNode, and writes them to and reads
 * them from the node's property map. initEditControllerProperties must run before editing: it
 * registers these properties, the dependency of the body on the abstract flag, and the two change
 * operations through which the editor changes the fields. fillSourceCode renders the signature
 * plus a body, which it wraps in a CallStack try/finally unless the filler targets an external
 * editor. buildTree exposes the signature and the body as separate tree items.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.editor.tree.component.builder.JavaEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaMethodEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.LoyalNode;
import com.calnolio.common.ide.nodes.property.DefaultPropertyDependency;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.LNStringTokenizer;
import ln.base_util.StringUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaMethodNode extends AbstractJavaMethodNode implements LoyalNode, TreeItemBuilder
{
	public static final String PROPERTY_RETURN_TYPE = "returnType";

	public static final String PROPERTY_IS_ABSTRACT = "isAbstractMethod";

	public static final String PROPERTY_EDITABLE = "editable";

	/**
	 * Starts as NIL, whose isTrue is false, so a method counts as abstract only after the flag is
	 * set to true.
	 */
	private Bool abstractMethod = Bool.NIL;

	private Text returnType;

	/**
	 * When false, the node reports itself as loyal to its owner and disables duplication.
	 */
	private boolean editable = true;

	public JavaMethodNode(IDEContext ideContext, NewNodeConfigurationContainer creationInformation)
	{
		super(ideContext, creationInformation);
		// Methods created from the editor without a source container start as void methods.
		this.returnType = Text.valueOf("void");
	}

	public JavaMethodNode(IDEContext ideContext, NewNodeConfigurationContainer creationInformation,
			JavaMethodContainer sourceCodeContainer)
	{
		super(ideContext, creationInformation, sourceCodeContainer);
		this.returnType = sourceCodeContainer.getReturnType();
		this.editable = sourceCodeContainer.isEditable();
	}

	public JavaMethodNode(ImportHandler importHandler, Map<String, Data> properties)
	{
		super(importHandler, properties);
		this.returnType = (Text) properties.get(PROPERTY_RETURN_TYPE);
		// A missing key means editable, so property maps saved without the flag load as editable
		// methods.
		this.editable = !properties.containsKey(PROPERTY_EDITABLE) || ((Bool) properties.get(PROPERTY_EDITABLE)).booleanValue();
		this.abstractMethod = (Bool) PropertyData.get((DataType) Bool.TYPE, properties, PROPERTY_IS_ABSTRACT);
	}

	public static void initEditControllerProperties()
	{
		AbstractJavaMethodNode.initEditControllerProperties();
		IDENodeEditController.registerProperty(new SimpleProperty(PROPERTY_RETURN_TYPE),
				new SimpleProperty(PROPERTY_IS_ABSTRACT),
				new SimpleProperty(PROPERTY_EDITABLE));
		// Ties body to the abstract flag, which matches AbstractMethodOperation clearing the body
		// when the method becomes abstract.
		IDENodeEditController.registerPropertyDependency(new DefaultPropertyDependency(PROPERTY_IS_ABSTRACT, "body"));
		IDENodeEditController.registerPropertyChangeOperation(
				new ReturnTypeOperation(),
				new AbstractMethodOperation());
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_METHOD_NODE,
				JavaSourceCodeContentNodeTab.TAB_META_INFO,
				IDEDescriptionTab.TAB_META_INFO);
	}

	@Override
	@NotNull
	public NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent,
			@NotNull AbstractIDENode treeOwner)
	{
		// Both items use the "body" dependency but with different part types, so the signature and
		// the content are edited as separate parts of the same generated text.
		NodeTreeItem methodItem = new NodeTreeItem(
				SourceCodeDependency.fromNode("body", JavaPartType.SIGNATURE),
				context, treeOwner);
		methodItem.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);
		IDETreeItem propertyTreeNode = new PropertyTreeItem(
				SourceCodeDependency.fromProperty("body", JavaPartType.CONTENT));
		// The body child can't be removed on its own; it lives and dies with the method item.
		propertyTreeNode.setDeletable(false);
		propertyTreeNode.setComponentBuilder(JavaEditorBuilder.DEFAULT);
		methodItem.getChildren().add(propertyTreeNode);
		return methodItem;
	}

	/**
	 * Must be paired with fillInMethodOutro. This opens a try block and the outro closes it with a
	 * finally that decrements the level again, so the counter stays balanced even when the body
	 * throws. Both skip output for external editors, so those see the plain body.
	 */
	public static void fillInMethodIntro(IDESourceCodeFiller sourceFiller, String methodFullName)
	{
		if (!sourceFiller.isForExternalEditor())
		{
			sourceFiller.appendLine("try {");
			sourceFiller.incIndent();
			sourceFiller.appendLine("CallStack.incAndCheckStackLevel(\"" + methodFullName + "\");");
		}
	}

	public static void fillInMethodOutro(IDESourceCodeFiller sourceFiller)
	{
		if (!sourceFiller.isForExternalEditor())
		{
			// Undoes the incIndent of the intro before the try block closes.
			sourceFiller.decIndent();
			sourceFiller.appendLine("}");
			sourceFiller.appendLine("finally {");
			sourceFiller.incIndent();
			sourceFiller.appendLine("CallStack.decStackLevel();");
			sourceFiller.decIndent();
			sourceFiller.appendLine("}");
		}
	}

	@Override
	protected void fillInAdditionalProperties(Map<String, Data> properties)
	{
		super.fillInAdditionalProperties(properties);
		properties.put(PROPERTY_RETURN_TYPE, returnType);
		properties.put(PROPERTY_EDITABLE, Bool.valueOf(editable));
		properties.put(PROPERTY_IS_ABSTRACT, abstractMethod);
	}

	@Override
	public boolean isEditable()
	{
		return editable;
	}

	@Override
	public boolean isLoyalToParent(AbstractIDENode node)
	{
		// own children
		return ((AbstractIDENode) getSourceCodeOwner()).isAncestorOf(node);
	}

	@Override
	public boolean isLoyal()
	{
		// Methods loaded from a container marked not editable are loyal to their owner.
		return !editable;
	}

	@Override
	@Nullable
	public IDENode getLoyaltyOwner()
	{
		return getSourceCodeOwner();
	}

	@Override
	public boolean isDuplicateElementEnabled()
	{
		return editable;
	}

	@Override
	public NodeID getNodeMetaInfoID()
	{
		return IDENodeMetaInfo.NODE_ID_JAVA_METHOD_NODE;
	}

	@Override
	@NotNull
	public List<RowBuilder> getRowBuilderList()
	{
		return Collections.unmodifiableList(Arrays.asList(JavaRowBuilder.METHOD_CODE_VISIBILITY,
				JavaRowBuilder.METHOD_ABSTRACT,
				JavaRowBuilder.RETURN_TYPE,
				JavaRowBuilder.NAME,
				JavaRowBuilder.ARGUMENTS,
				JavaRowBuilder.EXCEPTIONS));
	}

	@Override
	public void fillSourceCode(IDESourceCodeFiller sourceFiller, NodeResolver nodeResolver)
	{
		// Taken before anything is appended, so the recorded signature start covers modifiers and
		// return type.
		this.signatureStartPosition = sourceFiller.getCurrentPosition();
		sourceFiller.startCursor(JavaPartType.SIGNATURE);
		sourceFiller.append(buildSignature());
		sourceFiller.endCursor(JavaPartType.SIGNATURE);
		sourceFiller.append(" ");
		// An abstract method gets only ";" after the signature, with no body and no call-stack
		// wrapper.
		if (abstractMethod.isTrue())
		{
			sourceFiller.appendLine(";");
		} else
		{
			sourceFiller.appendLine("{");
			sourceFiller.incIndent();

			// For owner "Foo" and method "bar" this emits
			// CallStack.incAndCheckStackLevel("Foo.bar");.
			fillInMethodIntro(sourceFiller, getSourceCodeOwner().getNodeName().stringValue() + "." + getNodeName().stringValue());
			// Read after the intro, so the recorded body start skips the generated try and
			// call-stack lines.
			readStartPosition(sourceFiller);
			String methodBody = getBody().stringValue();
			// Fills an empty body of a non-void method with a default return. For example, return
			// type "int" gives "return 0;", "boolean" gives "return false;", and any other type
			// such as "String" gives "return null;". A NIL return type skips this.
			if (!returnType.isNIL() && !returnType.stringValue().equals("void") && StringUtil.isEmpty(methodBody))
			{
				if (returnType.stringValue().equals("boolean"))
					methodBody = "return false;";
				else if (returnType.stringValue().equals("byte"))
					methodBody = "return 0;";
				else if (returnType.stringValue().equals("short"))
					methodBody = "return 0;";
				else if (returnType.stringValue().equals("int"))
					methodBody = "return 0;";
				else if (returnType.stringValue().equals("long"))
					methodBody = "return 0;";
				else if (returnType.stringValue().equals("float"))
					methodBody = "return 0;";
				else if (returnType.stringValue().equals("double"))
					methodBody = "return 0;";
				else if (returnType.stringValue().equals("char"))
					methodBody = "return 0;";
				else
					methodBody = "return null;";
			}
			// The body is split on newlines so that appendLine indents every line at the current
			// level inside the try block.
			String[] bodyLines = new LNStringTokenizer(methodBody, "\n").getTokens();

			for (String line : bodyLines)
			{
				sourceFiller.appendLine(line);
			}

			fillInMethodOutro(sourceFiller);

			sourceFiller.decIndent();
			sourceFiller.appendLine("}");
		}
		// Read after the closing brace, or after ";" for abstract methods, so the range spans the
		// whole method.
		readEndPosition(sourceFiller);
	}

	@Override
	@NotNull
	public ContentType getContentType()
	{
		return ContentType.METHOD;
	}

	@Override
	protected String getMethodName()
	{
		return getNodeName().stringValue();
	}

	@Override
	@NotNull
	public Text getReturnType()
	{
		return returnType;
	}

	public boolean isAbstract()
	{
		return abstractMethod.isTrue();
	}

	@Override
	public boolean testOperationFilter(String propertyName, Object filterContext)
	{
		// Matches only the name property when the filter context is the signature part.
		return "name".equals(propertyName) && filterContext == JavaPartType.SIGNATURE;
	}

	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager)
	{
		super.doValidate(validationResult, accessManager);
		// Passes only when the owner is a JavaClassNode that is itself abstract; any other owner
		// type fails.
		if (abstractMethod.isTrue() && !isOwnerAbstractClass())
		{
			validationResult.error(UIText.DE("Abstrakte Methoden dürfen nur in abstrakten Klassen verwendet werden!"));
		}
		// A NIL return type is rejected; a method without a value must carry "void".
		if (returnType.isNIL())
		{
			validationResult.error(UIText.DE("Methoden dürfen keinen leeren Rückgabewert besitzen."));
		}
	}

	/**
	 * Example: visibility "public", abstract set, return type "int", name "sum", arguments "int a,
	 * int b", exceptions "IOException" gives "public abstract int sum(int a, int b) throws
	 * IOException". An empty visibility string adds nothing, not even a space.
	 */
	private String buildSignature()
	{
		String signature = "";
		String visibilityString = visibility.getSourceCodeString();
		if (visibilityString.length() > 0)
		{
			signature += visibilityString + " ";
		}
		if (abstractMethod.isTrue())
		{
			signature += "abstract ";
		}
		signature += (!returnType.isNIL() ? (returnType.stringValue() + " ") : "") //
				+ getNodeName().stringValue() + "(" //
				+ (!arguments.isNIL() ? (arguments.stringValue()) : "") //
				+ ")";
		if (!exceptions.isNIL())
		{
			signature += " throws " + exceptions.stringValue();
		}
		return signature;
	}

	private boolean isOwnerAbstractClass()
	{
		JavaSourceCodeHolder ownerSourceCodeHolder = getSourceCodeOwner();
		return ownerSourceCodeHolder instanceof JavaClassNode && ((JavaClassNode) ownerSourceCodeHolder).isAbstract();
	}


	/**
	 * Setting the flag to true also clears the body and, if the current visibility does not fit an
	 * abstract method, switches it to PROTECTED. Both changes run inside the current action, so
	 * they go with the flag change. Setting it to false leaves the body and visibility untouched.
	 */
	private static class AbstractMethodOperation
			extends AbstractPropertyChangeOperation<JavaMethodNode, Bool> implements ClassOperationFilter
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_IS_ABSTRACT;
		}

		@Override
		public Bool getValue(IDEContext ideContext, JavaMethodNode methodNode)
		{
			return methodNode.abstractMethod;
		}

		@Override
		protected boolean doSetValue(IDEContext ideContext, JavaMethodNode methodNode, Bool oldValue, Bool newValue)
		{
			methodNode.abstractMethod = newValue;
			if (newValue.isTrue())
			{
				PropertyChangeAction.executeWithCurrentAction(ideContext, methodNode, "body", VarChar.NIL);
				if (!methodNode.visibility.fitsAbstractMethod())
				{
					PropertyChangeAction.executeWithCurrentAction(ideContext, methodNode, "codeVisibility",
							JavaVisibility.PROTECTED);
				}
			}
			// Reports a change only when the new value differs from the old one, even though the
			// side effects above have already run.
			return !oldValue.equals(newValue);
		}

		@Override
		@Nullable
		public Class<? extends IDENode> getFilterClass()
		{
			return JavaMethodNode.class;
		}
	}

	/**
	 * Plain setter for the return type; any checks on it happen only in doValidate.
	 */
	private static class ReturnTypeOperation
			extends AbstractPropertyChangeOperation<JavaMethodNode, Text> implements ClassOperationFilter
	{
		@Override
		public String getPropertyName()
		{
			return PROPERTY_RETURN_TYPE;
		}

		@Override
		public Text getValue(IDEContext ideContext, JavaMethodNode methodNode)
		{
			return methodNode.returnType;
		}

		@Override
		protected boolean doSetValue(IDEContext ideContext, JavaMethodNode methodNode, Text oldValue, Text newValue)
		{
			methodNode.returnType = newValue;
			return !oldValue.equals(newValue);
		}

		@Override
		@Nullable
		public Class<? extends IDENode> getFilterClass()
		{
			return JavaMethodNode.class;
		}
	}
}
