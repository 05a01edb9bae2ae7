/*
 * Method part whose generated method runs one task element: the method is named "execute" plus the
 * element's Java identifier, and its body calls context.executeTask with the element's encoded ID.
 * As a DOM node listener it renames itself when the task element changes and falls back to the
 * script's task root when that node is killed. When loaded from XML, it restores the element
 * through a reference setter and reports itself as modified to the listener manager once the
 * import finishes.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.util.InternalScriptUtil;

import java.util.Set;

import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class TaskExecutionPart extends MethodPart implements DOMNodeListener
{
	private TaskableElement taskElement;
	
	private static String buildMethodName(TaskableElement pTaskElement)
	{
		return "execute" + InternalScriptUtil.convertToJavaIdentifier(pTaskElement.toString());
	}

	public TaskExecutionPart(TaskableElement pTaskElement)
	{
		super(Editability.EDITABLE, buildMethodName(pTaskElement));
		taskElement = pTaskElement;
	}

	TaskExecutionPart(DOMImportExportHandler pImportExportHandler, LNElement pXMLElement)
	{
		super(pImportExportHandler, pXMLElement);
		registerImportReferences(pImportExportHandler, pXMLElement);	
	}
	
	@Override
	public boolean isCopyable()
	{
		// Copying is disabled and createCopy throws, so callers must check isCopyable first.
		return false;
	}
	
	@Override
	public Part createCopy()
	{
		throw new UnsupportedOperationException();
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;
		TaskExecutionPart that = (TaskExecutionPart) o;
		return taskElement != null ? Util.equals(taskElement, that.taskElement): that.taskElement == null;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		return 31 * result + (taskElement != null ? taskElement.getElementID().hashCode(): 0);
	}

	@Override
	public void nodeKilled(DOMExecutionContext ctx, AbstractDOMNode nodeToKill,	AbstractDOMNode parent)
	{
		// A killed task node is replaced with the task root rather than null, so the part keeps a
		// target and its name is rebuilt from the root.
		setTaskElement(ctx, getScript().getTaskRoot());
	}

	@Override
	public void subjectChanged(DOMExecutionContext ctx, Subject pSubject)
	{
		refreshName(ctx);
	}
	
	@Override
	public void register(Set<Subject> pSubjects)
	{
		// The current task element is the only registered subject, so setTaskElement and the
		// import finalizer report a modification after it may have changed.
		pSubjects.add(taskElement);
	}
	
	@Override
	public UUID getElementID()
	{
		// This returns the owning script element's ID, not the task element's.
		return getScriptElement().getElementID();
	}

	@Override
	protected void doKill(DOMExecutionContext ctx)
	{
		ctx.getDOMListenerManager().listenerKilled(this);
	}

	boolean isStatic()
	{
		return false;
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return getTaskElement().getSymbol();
	}

	boolean isAbstract()
	{
		return false;
	}
	
	@Override
	void fillSourceCode(JavaCode.SourceCodeFiller pFiller)
	{
		// Nothing is emitted while no task element is set. The extra incIndent and decIndent
		// around the call nest it one level deeper and restore the starting level before the
		// method's closing brace.
		if (getTaskElement() != null)
		{
			pFiller.appendLine("private void " + getName() + "(String processName) throws ScriptExecutionException {");
			addStackLevelCheckStart(pFiller);
			pFiller.incIndent();
			pFiller.appendLine("context.executeTask(\"" + taskElement.getElementID().encode() + "\", processName);");
			addStackLevelCheckEnd(pFiller);
			pFiller.decIndent();
			pFiller.appendLine("}");
		}
	}
	
	void refreshName(DOMExecutionContext ctx)
	{
		setName(buildMethodName(getTaskElement()), ctx);
	}
	
	@Override
	AbstractPartPanel createUI(DOMUIContext pUICtx, DOMDPSectionModel pModel)
	{
		return new TaskExecutionPartUI(pUICtx, this);
	}
	
	TaskableElement getTaskElement()
	{
		return taskElement;
	}
	
	void setTaskElement(DOMExecutionContext pCtx, TaskableElement pTaskElement)
	{
		// Setting an equal element does nothing. Otherwise the method is renamed, part listeners
		// are notified, and the listener manager is told this listener was modified.
		if(Util.equals(taskElement, pTaskElement))
			return;
		taskElement = pTaskElement;
		setName(buildMethodName(pTaskElement), pCtx);
		notifyChanged(pCtx);
		pCtx.getDOMListenerManager().listenerModified(this);
	}
	
	@Override
	void saveToElement(LNElement pElement)
	{
		if (taskElement != null)
		{
			// The element ID is written only when set, but the taskExecutionPart marker is always
			// written as true.
			pElement.setAttribute("taskElementID", XMLUtil.toString(taskElement.getElementID()));
		}
		pElement.setAttribute("taskExecutionPart", XMLUtil.toString(true));
	}
	
	private void registerImportReferences(DOMImportExportHandler importExportHandler, LNElement pXMLElement)
	{
		UUID taskElementID = XMLUtil.getUUIDOrNull(pXMLElement, "taskElementID");
		if (taskElementID != null)
		{
			importExportHandler.addReferenceSetter(taskElementID, new DOMImportExportHandler.DefaultReferenceSetter()
			{
				@Override
				public void setReference(DOMNode referencedNode)
				{
					// The field is filled only once the import resolves the ID, so taskElement
					// stays null until then, and a part saved without an ID never gets one.
					taskElement = (TaskableElement) referencedNode;
				}
			});
		}
		
		importExportHandler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer()
		{
			@Override
			public void importFinished(DOMImportExportHandler.ImportType type, AbstractDOMRootNode root)
			{
				importExportHandler.getDOMExecutionContext().getDOMListenerManager().listenerModified(TaskExecutionPart.this);
			}
		});
	}

}
