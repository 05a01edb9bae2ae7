/*
 * Models a branch (folder) node in a data pipeline that holds PipelineEntryElement children and
 * can be made to run only when a chosen boolean variable has an expected value. The
 * conditional-execution state is three fields: the referenced FieldValueElement, the expected
 * value, and an on/off switch. Setters call nodeChanged only on a real change, and XML saving and
 * loading use the same attribute names for these fields. Adding, removing or sorting children
 * calls updateOutput on the affected PipelineEntryElement children so their output configuration
 * stays current. Activation changes are reported for the whole subtree and passed on to direct
 * children, and the nested EditController supplies the context menu.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.tasks.ConditionalExecutableElement;
import com.calnolio.common.dom.script.elements.tasks.ConditionalExecutableElementEditControllerOperations;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.TransformerFolderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.EmptyDataRowTransformer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abzweigung/Folder
 */
public class TransformerFolderElement extends TransformerElement implements ConditionalExecutableElement
{
	/**
	 * Tells the designer how to create a new folder node: its class, display label and the same
	 * split symbol that doGetSymbol returns.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
			new DOMUserActions.NewNodeConfiguration<>(TransformerFolderElement.class, UIText.DE("Abzweigung"), Symbol.SPLIT_16);

	/**
	 * There is one controller per element, built while the element itself is constructed. Its
	 * constructor registers the conditional-execution edit operations for this element.
	 */
	private final DOMEditController editController = new EditController(this);
	/**
	 * Variable whose value gates execution in isExecutable; null means the folder always runs. It
	 * is cleared when that node is killed or when conditional execution is switched off.
	 */
	private FieldValueElement booleanElementForConditionalExecution;
	/**
	 * Value the variable must hold for the folder to run; it is reset to true when conditional
	 * execution is switched off.
	 */
	private boolean executeOnTrue = true;
	/**
	 * Whether the user turned conditional execution on; validateNode reports an error if this is
	 * true but no variable is set.
	 */
	private boolean hasConditionalExecution = false;

	public TransformerFolderElement()
	{
	}

	/**
	 * The superclass reads the common node data first, then loadFromXml reads the
	 * conditional-execution attributes from the same element.
	 */
	public TransformerFolderElement(DOMImportExportHandler domImportExportHandler, LNElement element)
	{
		super(domImportExportHandler, element);
		loadFromXml(domImportExportHandler, element);
	}

	/**
	 * The folder has no row logic of its own, so it returns an EmptyDataRowTransformer bound to
	 * the given logger.
	 */
	@Override
	public DataRowTransformer createDataRowTransformer(final ProcessLogger logger, ClassLoader classLoader)
			throws ScriptExecutionException
	{
		return new EmptyDataRowTransformer(logger);
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return UIText.DE("Abzweigung");
	}

	@Override
	public int getRowFormatID()
	{
		// Deactivated folders are shown with the gray variant of the folder row format.
		return isActivated() ? Resources.FORMAT_FOLDER_4_STANDARD : Resources.FORMAT_FOLDER_4_STANDARD_GRAY;
	}

	@Override
	public boolean isDataRowCountLoggerEnabled()
	{
		return false;
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed,
										   DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{
		return new TransformerFolderElementDPSection(context, model, mode, options);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects)
	{
		// The gating variable is added to the listened subjects; together with nodeKilled this
		// keeps the reference from pointing at a removed node.
		super.register(subjects);
		subjects.add(booleanElementForConditionalExecution);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode subject, AbstractDOMNode parent)
	{
		super.nodeKilled(context, subject, parent);
		// When the killed node is the gating variable, the reference is cleared through the setter
		// so that nodeChanged and the listener update still happen.
		if (Util.equals(subject, booleanElementForConditionalExecution))
		{
			setBooleanElementForConditionalExecution(context, null);
		}
	}

	@Override
	public FieldValueElement getBooleanElementForConditionalExecution()
	{
		return booleanElementForConditionalExecution;
	}

	@Override
	public void setExecuteOnTrue(DOMExecutionContext context, boolean executeOnTrue)
	{
		// Reads as (!old) == new, which is true only when the new value differs, so nodeChanged
		// fires only on a real change.
		if (!this.executeOnTrue == executeOnTrue)
		{
			this.executeOnTrue = executeOnTrue;
			nodeChanged(context);
		}
	}

	/**
	 * Without a gating variable the folder always runs. Otherwise the variable's current value is
	 * read from the provider as a Bool, and the folder runs only if that value is non-null and
	 * equals executeOnTrue. Example: with executeOnTrue false and the variable false it returns
	 * true; a null value returns false.
	 */
	public boolean isExecutable(DOMVariableDataProvider variableDataProvider)
	{
		//elements without a boolean element for conditional execution are always executable:
		if (getBooleanElementForConditionalExecution() == null)
		{
			return true;
		}
		Bool actualValue = (Bool) variableDataProvider.getValue(getBooleanElementForConditionalExecution().getElementID());
		Boolean actualBooleanValue = (Boolean) DataUtil.getJavaObject(actualValue);
		return actualBooleanValue != null && actualBooleanValue == executeOnTrue;
	}

	@Override
	public boolean isExecuteOnTrue()
	{
		return executeOnTrue;
	}

	@Override
	public void setBooleanElementForConditionalExecution(DOMExecutionContext context, @Nullable FieldValueElement booleanElement)
	{
		// Only a real change is applied: nodeChanged marks the node, and listenerModified is
		// called because the subjects this node registers include this field.
		if (!Util.equals(this.booleanElementForConditionalExecution, booleanElement))
		{
			this.booleanElementForConditionalExecution = booleanElement;
			nodeChanged(context);
			context.getDOMListenerManager().listenerModified(this);
		}
	}

	@Override
	public boolean isHasConditionalExecution()
	{
		return hasConditionalExecution;
	}

	@Override
	public List<String> setHasConditionalExecution(DOMExecutionContext context, boolean hasConditionalExecution)
	{
		// Returns the names of the properties that changed; the list is empty when the flag
		// already had the requested value.
		List<String> changed = new ArrayList<String>();
		if (this.hasConditionalExecution != hasConditionalExecution)
		{
			this.hasConditionalExecution = hasConditionalExecution;
			// Turning the flag off clears the variable and restores executeOnTrue to true. Both
			// names are reported even if those fields already held these defaults.
			if (!hasConditionalExecution)
			{
				//reset conditional execution parameters:
				setBooleanElementForConditionalExecution(context, null);
				setExecuteOnTrue(context, Boolean.TRUE);
				changed.add("booleanElementForExecution");
				changed.add("executeOnTrue");
			}
			changed.add("hasConditionalExecution");
			nodeChanged(context);
		}
		return changed;
	}

	@Override
	public Object getDataItem(DOMUIContext context, int column)
	{
		// Column 0 appends the variable and expected value to the node text when a variable is
		// set, e.g. "<node text> [<variable>=false]". Every other case uses the superclass value.
		if (column == 0)
		{
			FieldValueElement flag = getBooleanElementForConditionalExecution();
			if (flag != null)
			{
				return super.toString() + " [" + flag.toString() + "=" + executeOnTrue + "]";
			}
		}
		return super.getDataItem(context, column);
	}

	@Override
	public void validateNode(List<Data> errorMessages)
	{
		super.validateNode(errorMessages);
		if (hasConditionalExecution && booleanElementForConditionalExecution == null)
		{
			errorMessages.add(UIText.DE("Bitte wählen Sie eine Variable für die bedingte Ausführung!"));
		}
	}

	@Override
	public void setActivated(DOMUIContext context, boolean activated)
	{
		// Returns early when the value is unchanged, so no listeners are notified.
		if (this.activated == activated)
		{
			return; // no change
		}
		super.setActivated(context, activated);
		// After the node's own flag is set, each node in the tree from here down is reported as
		// changed to the listener manager.
		for (Iterator<AbstractDOMNode> it = IteratorUtil.getTreeIterator(new AbstractDOMNode.IteratorTree(this)); it.hasNext(); )
		{
			// notify all sub nodes tree listeners
			context.getDOMListenerManager().subjectChanged(context, it.next());
		}
		// Direct children are then told that their implicit activation changed.
		implicitActivationChanged(context);
	}

	@Override
	public void implicitActivationChanged(DOMExecutionContext context)
	{
		super.implicitActivationChanged(context);
		// Only PipelineEntryElement children are forwarded; other child types are skipped.
		for (AbstractDOMNode node : getChildren())
		{
			if (node instanceof PipelineEntryElement)
			{
				((PipelineEntryElement) node).implicitActivationChanged(context);
			}
		}
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext context)
	{
		List<AbstractDOMNode> children = getChildren();
		// With no children there is nothing to update. Only the first child is updated, and it is
		// cast to PipelineEntryElement, so the first child must be one.
		if (!children.isEmpty())
		{
			//the first children has the input output info:
			PipelineEntryElement entry = (PipelineEntryElement) children.get(0);
			entry.updateOutput(context);
		}
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.SPLIT_16;
	}

	@Override
	protected void doFillXMLElement(LNElement element)
	{
		super.doFillXMLElement(element);
		// The variable ID is written only when a variable is set; loadFromXml treats an absent ID
		// as no variable.
		if (booleanElementForConditionalExecution != null)
		{
			element.setAttribute("booleanElementIDForConditionalExecution", XMLUtil.toString(booleanElementForConditionalExecution.getElementID()));
		}
		// Both flags are always written, so files saved here never fall back on the legacy
		// defaults in loadFromXml.
		element.setAttribute("executeOnTrue", XMLUtil.toString(executeOnTrue));
		element.setAttribute("hasConditionalExecution", XMLUtil.toString(hasConditionalExecution));
	}

	@Override
	protected void childAdded(DOMExecutionContext context, AbstractDOMNode node)
	{
		// During XML loading getScript() is null and no update is done. Afterwards each added
		// child gets updateOutput, which requires it to be a PipelineEntryElement.
		if (getScript() != null) //when loading the element there is no script set
		{
			//new children require that another updateConfig is performed (on all children's children actually!):
			((PipelineEntryElement) node).updateOutput(context);
		}
	}

	@Override
	protected void childRemoved(DOMExecutionContext context, AbstractDOMNode node, int index)
	{
		List<AbstractDOMNode> children = getChildren();
		// index is the removed child's old position; if a child now sits there, it is updated.
		// Example: removing index 1 of three children updates the former index 2, while removing
		// the last child updates nothing.
		if (index < children.size())
		{
			//force an update for the element that is now shifted to the removed child's position:
			((PipelineEntryElement) children.get(index)).updateOutput(context);
		}
	}

	@Override
	protected void childrenSorted(DOMExecutionContext context)
	{
		//make sure the children of all children are updated:
		updateConfig(context);
	}

	/**
	 * Reads the conditional-execution attributes written by doFillXMLElement. The variable
	 * reference is resolved later through the import handler, by ID.
	 */
	private void loadFromXml(DOMImportExportHandler domImportExportHandler, LNElement element)
	{
		UUID boolID = XMLUtil.getUUIDOrNull(element, "booleanElementIDForConditionalExecution");
		if (boolID != null)
		{
			// The ReferenceSetter receives the resolved node; if the handler reports the ID as
			// missing, conditional execution is switched off.
			domImportExportHandler.addReferenceSetter(boolID, new DOMImportExportHandler.ReferenceSetter()
			{
				@Override
				public void setReference(DOMNode domNode)
				{
					// The resolved node is cast to InputFieldElement.
					booleanElementForConditionalExecution = (InputFieldElement) domNode;
				}

				@Override
				public void referenceNotFound()
				{
					hasConditionalExecution = false;
				}
			});
		}
		//read boolean in legacy mode (with default value):
		executeOnTrue = XMLUtil.getBoolean(element, "executeOnTrue", true);
		//if the key is not existing ("legacy mode") try to recognize by content:
		hasConditionalExecution = XMLUtil.getBoolean(element, "hasConditionalExecution", boolID != null);
	}

	/**
	 * Builds the folder's context menu. Its constructor also registers the shared
	 * conditional-execution edit operations for the folder.
	 */
	public static class EditController extends TransformerElementEditController<TransformerFolderElement>
	{

		public EditController(TransformerFolderElement transformerFolderElement)
		{
			super(transformerFolderElement);
			//register an edit controller operation for the bridge interface:
			ConditionalExecutableElementEditControllerOperations.registerEditControllerOperation(transformerFolderElement, this);
		}

		@Override
		protected UserActionList doGetUserActionList(TransformerFolderElement node, final DOMExplorerDetailSection section)
		{
			// The menu holds these groups in order: new-transformer actions; cut, copy, paste of
			// TransformerElements, sort and delete; rename; then activate and debug toggle.
			UserActionList list = new UserActionList();
			list.addChildren(PipelineElement.createNewTransformerUserActionList(section, node));
			list.addSeparator();
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
			list.add(new DOMUserActions.PasteUserAction(section, node, TransformerElement.class));
			list.add(new DOMUserActions.SortChildrenUserAction(section, node));
			list.add(new DOMUserActions.DeleteNodeUserAction(section, node));
			list.addSeparator();
			list.add(new DOMUserActions.RenameUserAction(section, node));
			list.addSeparator();
			ScriptDesignerUserActions.ActivateUserAction actAction = new ScriptDesignerUserActions.ActivateUserAction(section, node);
			// Activation can only be toggled while the node's ancestors are activated.
			actAction.setEnabled(node.isAncestorActivated());
			list.add(actAction);
			list.add(new ScriptDesignerUserActions.ToggleDebugStateUserAction(section, node));
			return list;
		}
	}
}
