/*
 * Lets a pipeline entry's output column layout be taken over as a table definition, then offers to
 * switch that entry, and other nodes with the same layout, to use the definition. create stores
 * the context, entry and current definition node in fields and returns a deep copy of the entry's
 * output metadata. columnMetaDataSet reads those fields, so it must run after create on the same
 * instance. All changes are queued as property change actions on the caller's compound action.
 */
package com.calnolio.common.ide.nodes.columnmetadatahandler;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.ReplaceTableDefinitionDialogCreator;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Bool;
import ln.base_util.IteratorUtil;
import ln.ui_x.dialog.result.GenericResult;

public class PipelineColumnMetaDataHandler<T extends AbstractIDENode & TableDefinitionNode>
		implements ColumnMetaDataHandler<AbstractPipelineEntryNode>
{
	/**
	 * Set by create and read by columnMetaDataSet and its helpers; one instance holds the state of
	 * a single create call.
	 */
	private IDEContext context;
	private T definitionNode;
	private AbstractPipelineEntryNode entryNode;

	@Override
	public ColumnMetaData create(IDEContext context, IDEDPSectionModel model, AbstractPipelineEntryNode entryNode)
	{
		this.context = context;
		this.entryNode = entryNode;
		// The model's current node is taken to be the table definition node of type T; the cast is
		// unchecked.
		definitionNode = (T) model.getCurrentNode();

		// The copy is tied to the definition node, so the result is a separate object from the
		// entry's own metadata.
		return entryNode.getOutputMetaData().createDeepCopy(definitionNode,
				this.context.getExternalAccessManager().getNodeResolver());
	}

	@Override
	public void columnMetaDataSet(CompoundAction compoundAction, IDEContext context, ColumnMetaData columnMetaData)
	{
		// Only a yes answer queues any actions; on no, the matching nodes are still looked up but
		// not used.
		boolean replace = askReplaceSetting(entryNode, definitionNode);
		if (replace)
		{
			addReplaceActions(compoundAction, entryNode, definitionNode);
		}

		List<AbstractIDENode> matchingNodes = findMatchingNodes(entryNode, columnMetaData);
		// Other nodes are only offered when the user agreed and at least one matches; the dialog's
		// result is the list of nodes the user picked, each switched the same way as the entry.
		if (replace && !matchingNodes.isEmpty())
		{
			GenericResult result = ReplaceTableDefinitionDialogCreator.showDialog(context, definitionNode.getName(),
					matchingNodes);
			if (!result.wasDialogCanceled())
			{
				((List<AbstractIDENode>) result.getResult())
						.forEach(n -> addReplaceActions(compoundAction, n, definitionNode));
			}
		}
	}

	private boolean askReplaceSetting(AbstractPipelineEntryNode nodeToChange, T selectedTableDefinition)
	{
		return LNOptionPane.showYesNoDialog(
				context.getIDEPanel(), UIText.DE("Einstellung ändern"),
				UITextBlock.textDE(
						"Für das gewählte Element '%1' ist die Voreinstellung 'Individuell festlegen' eingestellt. " +
								"Soll die Einstellung 'Individuell' durch\n" +
								"die Einstellung 'Tabellendefinition wählen' mit der Tabellendefinition '%2' ersetzt werden?")
						.param("%1", nodeToChange.getName())
						.param("%2", selectedTableDefinition.getName())
						.build());
	}

	/**
	 * Pipeline entries get the definition as global column format plus output type
	 * USER_DEFINED_GLOBAL_FORMAT; table nodes get the definition plus the use-global flag set to
	 * true. Other node kinds get no action.
	 */
	private void addReplaceActions(CompoundAction compoundAction, AbstractIDENode node, T selectedTableDefinition)
	{
		if (node instanceof AbstractPipelineEntryNode)
		{
			compoundAction
					.addAction(new PropertyChangeAction(context, node, "globalColumnFormat", selectedTableDefinition));
			compoundAction
					.addAction(new PropertyChangeAction(context, node, "outputType", AbstractPipelineEntryNode.OutputType.USER_DEFINED_GLOBAL_FORMAT));
		}
		if (node instanceof IDETableNode)
		{
			compoundAction.addAction(
					new PropertyChangeAction(context, node, "keyGlobalColumnFormatForTable", selectedTableDefinition));
			compoundAction.addAction(
					new PropertyChangeAction(context, node, "keyUseGlobalColumnFormatForTable", Bool.TRUE));
		}
	}

	/**
	 * Walks the whole tree from the panel's root twice: first pipeline entries other than
	 * nodeToChange whose output metadata equals the expected one and whose output type is
	 * USER_DEFINED, then table nodes with equal metadata that don't yet use a global format.
	 * Entries come before tables in the result.
	 */
	private List<AbstractIDENode> findMatchingNodes(AbstractPipelineEntryNode nodeToChange,
			ColumnMetaData expectedColumnMetaData)
	{
		List<AbstractIDENode> result = new ArrayList<>();

		List<AbstractPipelineEntryNode> entryNodes = IteratorUtil
				.buildStream(IteratorUtil.getTypeFilterIterator(
						IDENode.getTreeIterator(context.getIDEPanel().propRootNode().get()),
						IDEPredicates.createFilterFunction(AbstractPipelineEntryNode.class)))
				.filter(n -> n != nodeToChange && n.getOutputMetaData().equals(expectedColumnMetaData)
						&& n.getOutputType() == AbstractPipelineEntryNode.OutputType.USER_DEFINED)
				.collect(Collectors.toList());

		List<IDETableNode> tableNodes = IteratorUtil
				.buildStream(IteratorUtil.getTypeFilterIterator(
						IDENode.getTreeIterator(context.getIDEPanel().propRootNode().get()),
						IDEPredicates.createFilterFunction(IDETableNode.class)))
				.filter(n -> n.getColumnMetaData().equals(expectedColumnMetaData)
						&& !n.isUseGlobalColumnFormat().booleanValue())
				.collect(Collectors.toList());

		result.addAll(entryNodes);
		result.addAll(tableNodes);

		return result;
	}
}
