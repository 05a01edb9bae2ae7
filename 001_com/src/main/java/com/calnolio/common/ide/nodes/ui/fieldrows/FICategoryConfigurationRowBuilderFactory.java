/*
 * Chooses the category row builder from the current node's class. Field nodes get the category
 * field with a details hyperlink, table nodes get the flat details builder, and any other node,
 * including none, makes it throw. A new builder is created on every call, so state held in the
 * hyperlink builder's fields belongs to a single panel.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FICategoryConfigurationFlatDetailsRowBuilder;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;

/**
 * Creates a configuration details row for the selected node by delegating to the implementation matching the node
 * type.
 */
public final class FICategoryConfigurationRowBuilderFactory implements RowBuilder {

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {
		final IDENode currentNode = model.getCurrentNode();

		if (currentNode instanceof IDEFieldNode) {
			new FICategoryConfigurationWithDetailsHyperlinkRowBuilder().create(panel, context, model);

		} else if (currentNode instanceof IDETableNode) {
			new FICategoryConfigurationFlatDetailsRowBuilder().create(panel, context, model);

		} else {
			// The message names the node's class, or contains null when there is no current node.
			throw new IllegalArgumentException(
					"snh: unsupported class " + (currentNode != null ? currentNode.getClass().getName() : null));
		}

	}

}
