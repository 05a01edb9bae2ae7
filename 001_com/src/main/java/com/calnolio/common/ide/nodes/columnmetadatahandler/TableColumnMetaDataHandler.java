/*
 * Lets an IDE table node's column layout be taken over as a table definition, then offers to
 * switch that table, and other nodes with the same layout, to use the definition. It works like
 * the pipeline entry handler with table nodes and pipeline entries swapped. create caches context,
 * table and definition node in fields and returns a deep copy of the table's column metadata.
 * columnMetaDataSet must follow create on the same instance; it queues property change actions
 * after a yes/no dialog and a selection dialog.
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

public class TableColumnMetaDataHandler<T extends AbstractIDENode & TableDefinitionNode> implements ColumnMetaDataHandler<IDETableNode> {
    /**
     * Set by create and read by columnMetaDataSet and its helpers; one instance holds the state of
     * a single create call.
     */
    private IDEContext context;
    private T definitionNode;
    private IDETableNode tableNode;

    @Override
    public ColumnMetaData create(IDEContext context, IDEDPSectionModel model, IDETableNode tableNode) {
        this.context = context;
        this.tableNode = tableNode;
        // The model's current node is taken to be the table definition node of type T; the cast is
        // unchecked.
        definitionNode = (T) model.getCurrentNode();

        // The copy is tied to the definition node and is a separate object from the table's own
        // metadata.
        return tableNode.getColumnMetaData().createDeepCopy(definitionNode,
                this.context.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public void columnMetaDataSet(CompoundAction compoundAction, IDEContext context, ColumnMetaData columnMetaData) {
        // Only a yes answer queues any actions; on no, the matching nodes are still looked up but
        // not used.
        boolean replace = askReplaceSetting(tableNode, definitionNode);
        if (replace) {
            addReplaceActions(compoundAction, tableNode, definitionNode);
        }

        List<AbstractIDENode> matchingNodes = findMatchingNodes(tableNode, columnMetaData);
        // Other nodes are only offered when the user agreed and at least one matches; each node
        // the user picks in the dialog is switched the same way as the table.
        if (replace && !matchingNodes.isEmpty()) {
            GenericResult result = ReplaceTableDefinitionDialogCreator.showDialog(context,
                    definitionNode.getName(), matchingNodes);
            if (!result.wasDialogCanceled()) {
                ((List<AbstractIDENode>) result.getResult()).forEach(n -> addReplaceActions(compoundAction, n, definitionNode));
            }
        }
    }

    private boolean askReplaceSetting(IDETableNode nodeToChange, T selectedTableDefinition) {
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
     * Table nodes get the definition plus the use-global flag set to true; pipeline entries get
     * the definition as global column format plus output type USER_DEFINED_GLOBAL_FORMAT. Other
     * node kinds get no action.
     */
    private void addReplaceActions(CompoundAction compoundAction, AbstractIDENode node, T selectedTableDefinition) {
        if (node instanceof IDETableNode) {
            compoundAction
                    .addAction(new PropertyChangeAction(context, node, "keyGlobalColumnFormatForTable", selectedTableDefinition));
            compoundAction
                    .addAction(new PropertyChangeAction(context, node, "keyUseGlobalColumnFormatForTable", Bool.TRUE));
        }
        if (node instanceof AbstractPipelineEntryNode) {
            compoundAction.addAction(new PropertyChangeAction(context, node, "globalColumnFormat", selectedTableDefinition));
            compoundAction.addAction(new PropertyChangeAction(context, node, "outputType", AbstractPipelineEntryNode.OutputType.USER_DEFINED_GLOBAL_FORMAT));
        }
    }

    /**
     * Walks the whole tree from the panel's root twice and lists table nodes before pipeline
     * entries.
     */
    private List<AbstractIDENode> findMatchingNodes(IDETableNode nodeToChange, ColumnMetaData expectedColumnMetaData) {
        List<AbstractIDENode> result = new ArrayList<>();

        // Table nodes other than nodeToChange qualify when their metadata equals the expected one
        // and they don't yet use a global format.
        List<IDETableNode> tableNodes = IteratorUtil
                .buildStream(IteratorUtil.getTypeFilterIterator(
                        IDENode.getTreeIterator(context.getIDEPanel().propRootNode().get()),
                        IDEPredicates.createFilterFunction(IDETableNode.class)))
                .filter(n -> n != nodeToChange && n.getColumnMetaData().equals(expectedColumnMetaData)
                        && !n.isUseGlobalColumnFormat().booleanValue())
                .collect(Collectors.toList());

        // No exclusion is needed here since nodeToChange is a table node; entries qualify when
        // their output metadata matches and their output type is USER_DEFINED.
        List<AbstractPipelineEntryNode> entryNodes = IteratorUtil
                .buildStream(IteratorUtil.getTypeFilterIterator(
                        IDENode.getTreeIterator(context.getIDEPanel().propRootNode().get()),
                        IDEPredicates.createFilterFunction(AbstractPipelineEntryNode.class)))
                .filter(n -> n.getOutputMetaData().equals(expectedColumnMetaData)
                        && n.getOutputType() == AbstractPipelineEntryNode.OutputType.USER_DEFINED)
                .collect(Collectors.toList());


        result.addAll(tableNodes);
        result.addAll(entryNodes);

        return result;
    }
}
