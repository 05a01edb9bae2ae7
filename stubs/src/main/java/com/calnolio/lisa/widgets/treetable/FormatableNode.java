package com.calnolio.lisa.widgets.treetable;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.treetable.FormatableNode}.
 * <p>
 * A tree node that says how its row looks: the id of its row format (a {@code Resources.FORMAT_*} id) and
 * its symbol. {@link NodeFormatModel} formats tree tables of such nodes.
 */
public interface FormatableNode {

	/**
	 * @return the id of the node's row format
	 */
	int getRowFormatID();

	/**
	 * @return the node's symbol
	 */
	Symbol getSymbol();
}
