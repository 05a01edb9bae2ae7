package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;

/**
 * Panel model for TableColumnElement
 */

public class TableColumnElementPanelModel extends DataTypePanelModel
	{
	/**
	 * Create a new instance of {@link TableColumnElementPanelModel}.
	 * @param context the current context.
	 * @param model the parent model.
	 * @param tableColumnElement the table column element.
	 */
	public TableColumnElementPanelModel(final DOMUIContext context, final DOMDPSectionModel model, final TableColumnElement tableColumnElement)
		{
		// Adds no state; the distinct type lets TableColumnDPSection require a table column model
		// whose current node is cast to TableColumnElement.
		super(context, model, tableColumnElement);
		}
	}
