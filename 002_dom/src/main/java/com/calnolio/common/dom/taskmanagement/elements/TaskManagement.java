/*
 * A root node for job control that keeps two fixed children: the execution group root at index 0
 * and the connection root at index 1. The default constructor creates both in that order. It also
 * adds one exclusive execution group, whose label is stored under the currently selected
 * language's ID. The import constructor lets the base class read the node from XML and then
 * creates the edit controller. Both accessor methods rely on that child order, so inserting or
 * reordering children would break their casts.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DefaultDOMRootEditController;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A root node for job control data.
 */
public class TaskManagement extends AbstractDOMRootNode {
	
	/**
	 * Final and set in both constructors. The import constructor assigns it only after the super
	 * call.
	 */
	private final DOMEditController editController;
	
	public TaskManagement() {
		this.editController = new DefaultDOMRootEditController(this);
		JobExecutionGroupRootElement jerRoot = new JobExecutionGroupRootElement(UIName.DE("Ausführungsgruppen"));
		// The order of these two addChild calls fixes the indices that
		// getExecutionGroupRootElement and getConnectionRootElement read.
		addChild(null, jerRoot);
		addChild(null, new ConnectionRootElement(UIName.DE("Verbindungen")));
		JobExecutionGroupElement exclusiveGroup = new JobExecutionGroupElement(JobExecutionGroupType.EXCLUSIVE);
		// The label goes into the "label" attribute map keyed by the selected language's ID, as a
		// display string of the German text.
		exclusiveGroup.addAttributeMapValue(null, "label", getSelectedLanguage().getID(),
				DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Exklusiv")));
		jerRoot.addChild(null, exclusiveGroup);
	}

	public TaskManagement(DOMImportExportHandler importHandler, LNElement xmlElement) {
		super(importHandler, xmlElement);
		this.editController = new DefaultDOMRootEditController(this);
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Reports V9_1 as this root's least available version.
		return DOMVersion.V9_1;
	}

	@Override
	public void validateNode(List<Data> messages) {
		// nothing to validate directly
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Job-Steuerung");
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	protected void doKill(DOMExecutionContext executionContext) {
	}
	
	/**
	 * Convenience method for accessing the connection root element.
	 * 
	 * @return this item's {@link ConnectionRootElement}
	 */
	public ConnectionRootElement getConnectionRootElement() {
		// Casts the child at index 1, which holds only if the children keep the order set up in
		// the default constructor.
		return (ConnectionRootElement) getChildren().get(1);
	}

	/**
	 * Convenience method for accessing the execution group root element.
	 * 
	 * @return this item's {@link JobExecutionGroupRootElement}
	 */	
	public JobExecutionGroupRootElement getExecutionGroupRootElement() {
		return (JobExecutionGroupRootElement) getChildren().get(0);
	}
}
