/*
 * Models one method of the generated script class and writes it into the shared source buffer.
 * fillSourceCode emits the declaration, the body and the stack-level checks, and records where the
 * body starts and ends. acceptCompilerMessage uses those positions to keep messages that fall
 * inside the body, shifted to be relative to the body text, so fillSourceCode must have run before
 * messages are assigned. Setters ignore unchanged values and otherwise call notifyChanged. The XML
 * form carries a version tag that decides whether stored bodies are rewritten on load.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_util.LNStringTokenizer;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Java part for local (class-internal) methods.
 */
public class LocalMethodPart extends MethodPart
{

	private static final String FORMAT_VERSION = "version1";

	private Part.Visibility visibility;
	private String returnType;
	private String arguments;
	private String exceptions;
	private String body;

	/**
	 * These hold positions from the last fillSourceCode run and the messages mapped into the body.
	 * They are not written to XML and take no part in equals or hashCode.
	 */
	private transient int bodyStartOffset;
	private transient int bodyEndOffset;
	private transient int bodyStartRow;
	private transient int startColumn;
	private transient List<CompilerMessage> messages = new ArrayList<CompilerMessage>();


	public LocalMethodPart(Part.Editability editability, Part.Visibility visibility,
			String returnType, String name, String arguments, String exceptions, String body)
	{
		super(editability, name);
		this.visibility = visibility;
		this.returnType = returnType;
		this.arguments = arguments;
		this.exceptions = exceptions;
		this.body = body;
	}

	LocalMethodPart(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
		loadFromElement(element);
	}

	public void setBody(String body, @Nullable DOMExecutionContext executionContext)
	{
		if (body != null)
		{
			// A blank body is stored as null, which makes isIncomplete true and lets
			// fillSourceCode emit a default return instead.
			body = body.trim();
			if (body.length() == 0)
			{
				body = null;
			}
		}
		if (Util.equals(this.body, body))
		{
			return;
		}
		this.body = body;
		notifyChanged(executionContext);
	}

	public String getBody()
	{
		return body;
	}

	@Override
	public boolean isCopyable()
	{
		return true;
	}

	@Override
	public Part createCopy()
	{
		return new LocalMethodPart(Part.Editability.EDITABLE, visibility, returnType, createCopyName(), arguments, exceptions, body);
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
		LocalMethodPart that = (LocalMethodPart) o;
		if (arguments != null ? !arguments.equals(that.arguments) : that.arguments != null)
		{
			return false;
		}
		if (body != null ? !body.equals(that.body) : that.body != null)
		{
			return false;
		}
		if (exceptions != null ? !exceptions.equals(that.exceptions) : that.exceptions != null)
		{
			return false;
		}
		if (returnType != null ? !returnType.equals(that.returnType) : that.returnType != null)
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
		result = 31 * result + (returnType != null ? returnType.hashCode() : 0);
		result = 31 * result + (arguments != null ? arguments.hashCode() : 0);
		result = 31 * result + (exceptions != null ? exceptions.hashCode() : 0);
		result = 31 * result + (body != null ? body.hashCode() : 0);
		return result;
	}

	@Override
	protected void doKill(DOMExecutionContext executionContext)
	{
	}

	@Override
	boolean isIncomplete()
	{
		// A method without a body counts as incomplete, in addition to whatever the superclass
		// checks.
		return super.isIncomplete() || body == null;
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.BULLET_GREY_16;
	}

	@Override
	boolean hasCompilerMessages()
	{
		return super.hasCompilerMessages() || !messages.isEmpty();
	}

	@Override
	void assignCompilerMessages(List<CompilerMessage> messages)
	{
		// Earlier body messages are dropped before the superclass handles the new list, so
		// messages from a previous compilation do not linger.
		this.messages.clear();
		super.assignCompilerMessages(messages);
	}

	@Override
	boolean acceptCompilerMessage(CompilerMessage message)
	{
		// Messages inside the body are kept here, relative to the body's start.
		if (bodyStartOffset <= message.getStartPosition() && bodyEndOffset > message.getEndPosition())
		{
			int bodyLineIndex = message.getLine() - bodyStartRow - 1;
			int colOffset = startColumn * bodyLineIndex;
			CompilerMessage compilerMessage =
					new CompilerMessage(message.getType(),
							message.getFileName(),
							message.getStartPosition() - bodyStartOffset - colOffset,
							message.getEndPosition() - bodyStartOffset - colOffset,
							message.getLine() - bodyStartRow,
							message.getColumn() - startColumn,
							message.getMessage());
			messages.add(compilerMessage);
			return true;
		}
		return super.acceptCompilerMessage(message);
	}

	@Override
	void fillSourceCode(JavaCode.SourceCodeFiller srcFiller)
	{
		srcFiller.appendLine(declaration() + " {");
		srcFiller.incIndent();
		addStackLevelCheckStart(srcFiller);
		// These are recorded after the declaration, the indent and the stack-level start have been
		// written, so they mark where the first body line begins.
		bodyStartOffset = srcFiller.getTotalLength();
		bodyStartRow = srcFiller.getCurrentRowIndex();
		startColumn = srcFiller.getCurrentColumn();

		// Return 0/false/null if body is empty.
		String functionBody = body;
		// Without a body, a non-void method gets a default return so that the generated class
		// still compiles. The default is false for boolean, 0 for the numeric primitives and char,
		// and null for anything else, such as Integer or String.
		if (returnType != null && !returnType.equals("void") && functionBody == null)
		{
			if (returnType.equals("boolean"))
			{
				functionBody = "return false;";
			}
			else if (returnType.equals("byte"))
			{
				functionBody = "return 0;";
			}
			else if (returnType.equals("short"))
			{
				functionBody = "return 0;";
			}
			else if (returnType.equals("int"))
			{
				functionBody = "return 0;";
			}
			else if (returnType.equals("long"))
			{
				functionBody = "return 0;";
			}
			else if (returnType.equals("float"))
			{
				functionBody = "return 0;";
			}
			else if (returnType.equals("double"))
			{
				functionBody = "return 0;";
			}
			else if (returnType.equals("char"))
			{
				functionBody = "return 0;";
			}
			else
			{
				functionBody = "return null;";
			}
		}

		// The body is split on newlines and each line is appended on its own, so every line gets
		// the indentation raised by incIndent.
		String[] lines = new LNStringTokenizer(functionBody, "\n").getTokens();
		for (String line : lines)
		{
			srcFiller.appendLine(line);
		}
		// This is taken before the stack-level end check, so messages in that generated code fall
		// outside the body range.
		bodyEndOffset = srcFiller.getTotalLength();
		addStackLevelCheckEnd(srcFiller);
		srcFiller.decIndent();
		srcFiller.appendLine("}");
	}

	@Override
	AbstractPartPanel createUI(DOMUIContext uiContext, DOMDPSectionModel sectionModel)
	{
		return new LocalMethodPartUI(uiContext, sectionModel, this);
	}

	String declaration()
	{
		// Example: modifier "private", return type int, name sum, arguments "int a, int b" and
		// exceptions IOException give "private int sum(int a, int b) throws IOException". An empty
		// modifier adds no space, and a null return type is left out.
		String vis = visibility.getModifier();
		if (vis.length() > 0)
		{
			vis += ' ';
		}
		String declaration = vis + (returnType != null ? returnType + ' ' : "") + getName() +
				'(' + (arguments != null ? arguments : "") + ')';
		if (exceptions != null)
		{
			declaration += " throws " + exceptions;
		}
		return declaration;
	}

	List<CompilerMessage> getMessages()
	{
		return messages;
	}

	void setVisibility(Part.Visibility visibility, DOMExecutionContext executionContext)
	{
		if (visibility == null || Util.equals(this.visibility, visibility))
		{
			return;
		}
		this.visibility = visibility;
		notifyChanged(executionContext);
	}

	void setReturnType(String returnType, DOMExecutionContext executionContext)
	{
		if (Util.equals(this.returnType, returnType))
		{
			return;
		}
		this.returnType = returnType;
		notifyChanged(executionContext);
	}

	void setArguments(String arguments, DOMExecutionContext executionContext)
	{
		if (Util.equals(this.arguments, arguments))
		{
			return;
		}
		this.arguments = arguments;
		notifyChanged(executionContext);
	}

	void setExceptions(String exceptions, DOMExecutionContext executionContext)
	{
		if (Util.equals(this.exceptions, exceptions))
		{
			return;
		}
		// An empty string is stored as null, so declaration writes no throws clause.
		this.exceptions = exceptions == null || exceptions.isEmpty() ? null : exceptions;
		notifyChanged(executionContext);
	}

	Part.Visibility getVisibility()
	{
		return visibility;
	}

	String getReturnType()
	{
		return returnType;
	}

	String getArguments()
	{
		return arguments;
	}

	String getExceptions()
	{
		return exceptions;
	}

	@Override
	void saveToElement(LNElement xmlElement)
	{
		xmlElement.setAttribute("visibility", XMLUtil.toString(visibility.name()));
		xmlElement.setAttribute("returnType", XMLUtil.toString(returnType));
		xmlElement.setAttribute("arguments", XMLUtil.toString(arguments));
		xmlElement.setAttribute("exceptions", XMLUtil.toString(exceptions));
		xmlElement.setAttribute("body", XMLUtil.toString(body));
		// The version attribute marks elements written by this class, so loadFromElement leaves
		// their bodies unchanged.
		xmlElement.setAttribute("version", XMLUtil.toString(FORMAT_VERSION));
	}

	private void loadFromElement(LNElement xmlElement)
	{
		// A missing visibility attribute falls back to PACKAGE.
		visibility = Visibility.valueOf(XMLUtil.getString(xmlElement, "visibility", Visibility.PACKAGE.name()));
		returnType = XMLUtil.getStringOrNull(xmlElement, "returnType");
		arguments = XMLUtil.getStringOrNull(xmlElement, "arguments");
		exceptions = XMLUtil.getStringOrNull(xmlElement, "exceptions");
		body = XMLUtil.getStringOrNull(xmlElement, "body");

		// Only elements without a version attribute are rewritten. Hidden execute and init methods
		// have the constructor expression replaced by context, and every such body has
		// context.getLong replaced by context.getInt.
		if (XMLUtil.getStringOrNull(xmlElement, "version") == null)
		{
			if (isHidden())
			{
				if (getName().equals("execute") || getName().equals("init"))
				{
					body = StringUtil.replace(body, "new MyScriptExecutionContext(context)", "context");
				}
			}
			body = StringUtil.replace(body, "context.getLong", "context.getInt");
		}
	}

}
