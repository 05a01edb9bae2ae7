package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.list.complex.ReplaceComplexListRowAction;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.DashboardChildComplexProperty;
import com.calnolio.lisa.useraction.AbstractUserAction;

import java.awt.event.ActionEvent;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

/**
 * Check box menu item of the preview that switches whether an element fills (or is squeezed into)
 * the space of the panel holding it. The flag lives in the panel's child entry of the element, so
 * the action replaces that entry in the panel's "keyDashboardChildren" list.
 */
public class FillElementUserAction extends AbstractUserAction {

	private final AbstractLayoutableIDENode<?, ?, ?> panelNode;
	private final AbstractLayoutableIDENode<?, ?, ?> element;

	/**
	 * @param panelNode the panel holding the element
	 * @param element   the element to fill
	 */
	public FillElementUserAction(IDEContext context, AbstractLayoutableIDENode<?, ?, ?> panelNode,
			AbstractLayoutableIDENode<?, ?, ?> element) {
		super(context, UIText.DE("Füllen und Stauchen"));
		this.panelNode = panelNode;
		this.element = element;

		// Like the other check box actions, the state is taken when the menu is built. Without a
		// child entry for the element in the panel the action can do nothing.
		int index = findChildIndex();
		setCheckBox(true);
		// The index check comes first so that get(-1) is never called.
		setSelected(index >= 0 && panelNode.getDashboardChildrenProperties().get(index).isFillable());
		setEnabled(index >= 0);
	}

	@Override
	protected void execute(ActionEvent event) {
		IDEContext context = (IDEContext) getUIContext();
		// Looked up again because the children may have changed since the menu was built.
		int index = findChildIndex();
		// The entry may be gone by now; then nothing is done.
		if (index < 0) {
			return;
		}
		DashboardChildComplexProperty oldEntry = panelNode.getDashboardChildrenProperties().get(index);
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		// A new entry with the flag flipped replaces the old one through the action handler,
		// instead of the old entry being changed in place.
		DashboardChildComplexProperty newEntry = new DashboardChildComplexProperty(panelNode, element,
				oldEntry.isFillable() ? Bool.FALSE : Bool.TRUE, nodeResolver);
		context.getActionHandler().executeAction(context, new ReplaceComplexListRowAction(panelNode,
				AbstractLayoutableIDENode.PROPERTY_DASHBOARD_CHILDREN, index, newEntry));
	}

	/**
	 * @return the index of the element's entry in the panel's children, -1 if there is none
	 */
	private int findChildIndex() {
		List<DashboardChildComplexProperty> children = panelNode.getDashboardChildrenProperties();
		for (int i = 0; i < children.size(); i++) {
			// The first entry pointing to the element is used; any later one is ignored.
			if (children.get(i).pointsToNode(element)) {
				return i;
			}
		}
		return -1;
	}
}
