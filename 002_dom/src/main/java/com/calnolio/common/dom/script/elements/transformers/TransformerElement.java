package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.ScriptDesignerUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

/**
 * Base class for pipeline steps that turn input rows into output rows. By default the output
 * metadata follows the input metadata.
 */
public abstract class TransformerElement extends PipelineEntryElement {

	protected TransformerElement() {
		this(PipelineEntryElement.OutputType.FIXED_EQUALS_INPUT);
	}

	protected TransformerElement(PipelineEntryElement.OutputType outputType) {
		super(outputType);
	}

	/**
	 * Constructor for import/export handler.
	 */
	protected TransformerElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
	}

	/**
	 * Creates a new {@link DataRowTransformer} object.
	 * @param processLogger destination for errors and warnings
	 * @return the {@link DataRowTransformer} to use in the transformation process
	 */
	public abstract DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException;

	@Override
	public void validateNode(List<Data> errors) {
		super.validateNode(errors);
		//add warnings
		PipelineEntryElement activePredecessor = getDirectActivePredecessor();
		if (activePredecessor != null) {
			// Only a warning entry is added. Compatibility means exact equality of the
			// predecessor's output metadata and this element's input metadata.
			if (!activePredecessor.getOutputMetaData().equals(getInputMetaData())) {
				errors.add(UIText.textDE("Ung\u00fcltiger Pipeline-Fluss: Eingabemetadaten sind inkompatibel zu den Ausgabemetadaten des letzten aktivierten Vorg\u00e4ngerelements '%1'!")
					.param("%1", (Data) Text.safeValueOf(activePredecessor.toString())).build());
			}
		}
	}

	/**
	 * Returns the input meta data of this transformer element. This will be the
	 * output meta data of the prior pipeline node, or the output meta data of the
	 * enclosing transformer folder, if this transformer is the first in that folder.
	 */
	public ColumnMetaData getInputMetaData() {
		AbstractDOMNode parent = getParent();
		if (parent == null) {
			return new ColumnMetaData();
		} else {
			List<AbstractDOMNode> nodes = parent.getChildren();
			int myPosition = nodes.indexOf(this);
			// Position 0 under a pipeline, or under any parent that is not a
			// TransformerFolderElement, yields empty metadata.
			if (myPosition > 0) {
				//if I'm not the first node, get the outputMetaData from my predecessor
				return ((PipelineEntryElement)nodes.get(myPosition - 1)).getOutputMetaData();
			} else if (parent instanceof TransformerFolderElement) {
				return ((TransformerFolderElement)parent).getOutputMetaData();
			} else {
				//no predecessor available: empty meta data
				return new ColumnMetaData();
			}
		}
	}

	/**
	 * @return true, if the data row count of this element should be logged out.
	 */
	public boolean isDataRowCountLoggerEnabled() {
		return true;
	}

	@Override
	public final List<String> setOutputType(DOMExecutionContext context, PipelineEntryElement.OutputType outputType) {
		List<String> changedProperties = super.setOutputType(context, outputType);
		// For input-equal output types, the input columns are copied to the output.
		// "outputDataColumnList" is put first in the list of changed properties.
		if (outputType.isEqualsInput()) {
			setOutputMetaData(context, getInputMetaData());
			changedProperties.add(0, "outputDataColumnList");
		}
		return changedProperties;
	}

	@Override
	protected final void updateConfig(DOMExecutionContext domExecutionContext) {
		// The output is refreshed from the current input before the subclass hook runs, so
		// doUpdateConfig sees up-to-date output metadata.
		if (getOutputType().isEqualsInput()) {
			setOutputMetaData(domExecutionContext, getInputMetaData());
		} else if (getOutputType().isUseGlobalColumnFormat()) {
			// Re-applying the same output type makes the superclass rebuild the output from the
			// global column format.
			setOutputType(domExecutionContext, getOutputType());
		}
		doUpdateConfig(domExecutionContext);
	}

	/**
	 * Called by {@link #updateConfig(DOMExecutionContext)} if an update of this configuration is needed.
	 */
	protected abstract void doUpdateConfig(DOMExecutionContext domExecutionContext);

	@Override
	protected <T extends PipelineEntryElement> UserActionList doGetUserActionList(T node, DOMExplorerDetailSection treeGUI) {
		UserActionList result = new UserActionList();
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(treeGUI, node, true));
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(treeGUI, node, false));
		result.add(new DOMUserActions.DeleteNodeUserAction(treeGUI, node));
		result.addSeparator();
		result.add(new DOMUserActions.RenameUserAction(treeGUI, node));
		result.addSeparator();
		ScriptDesignerUserActions.ActivateUserAction useUA = new ScriptDesignerUserActions.ActivateUserAction(treeGUI, node);
		// Activation can only be switched on when the ancestors are activated.
		useUA.setEnabled(node.isAncestorActivated());
		result.add(useUA);
		result.add(new ScriptDesignerUserActions.ToggleDebugStateUserAction(treeGUI, node));
		return result;
	}

	protected PipelineEntryElement getDirectActivePredecessor() {
		AbstractDOMNode parent = getParent();
		if (parent != null) {
			int myIndex = parent.getChildren().indexOf(this);
			// Index 1, not 0, is checked here: child 0 of a PipelineElement is the input element.
			if (myIndex == 1 && parent instanceof PipelineElement) {
				//if this is the first node in the pipeline, then the input element is the predecessor
				return (PipelineEntryElement)parent.getChildren().get(0);
			} else if (myIndex == 0 && parent instanceof TransformerFolderElement) {
				//if this is the first node in the folder, then return the folder's predecessor
				return ((TransformerElement)parent).getDirectActivePredecessor();
			} else {
				//otherwise: return the previous active node
				return findActivePredecessor(parent, myIndex);
			}
		}
		return null;
	}

	/**
	 * Inactive predecessors are skipped by recursing backwards until an activated one or a
	 * container boundary is found. The element at myIndex - 1 must be a TransformerElement, or the
	 * cast fails.
	 */
	private PipelineEntryElement findActivePredecessor(AbstractDOMNode parent, int myIndex) {
		//find the predecessor in this container (pipeline or transformer folder)
		TransformerElement predecessor = (TransformerElement)parent.getChildren().get(myIndex - 1);
		if (predecessor.isActivated()) {
			return predecessor;
		} else {
			//recursion: get the active predecessor of my predecessor
			return predecessor.getDirectActivePredecessor();
		}
	}

	public static class TransformerElementEditController<T extends TransformerElement> extends PipelineEntryElementEditController<T> {

		public static final String INPUT_METADATA = "inputData";
		public static final String INPUT_DATA_COLUMN_LIST = "inputDataColumnList";

		public TransformerElementEditController(T node) {
			super(node);
			registerEditControllerOperation(INPUT_METADATA, new InputMetaDataOperation());
			registerEditControllerOperation(INPUT_DATA_COLUMN_LIST, new InputDataColumnListOperation());
		}
	}

	private static class InputMetaDataOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<TransformerElement, ColumnMetaData> {

		@Override
		protected ColumnMetaData getValue(DOMUIContext uiContext, TransformerElement node) {
			return node.getInputMetaData();
		}
	}

	private static class InputDataColumnListOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<TransformerElement, List<ColumnConfiguration>> {

		@Override
		protected List<ColumnConfiguration> getValue(DOMUIContext uiContext, TransformerElement node) {
			return node.getInputMetaData().toColumnList();
		}
	}
}
