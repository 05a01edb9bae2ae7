/*
 * A connection field limited to MSAnalysisServicesConnectionElement script elements, which narrows
 * its selection to a JDBC-based connection type.
 */
package com.calnolio.common.dom.script.sections.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.MSAnalysisServicesConnectionElement;
import com.calnolio.common.dom.script.elements.connections.OLAPConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;

public class MSAnalysisServicesConnectionElementField extends ConnectionElementField {

	/**
	 * The suppression covers the superclass call that is handed the element class.
	 */
	@SuppressWarnings("unchecked")
	public MSAnalysisServicesConnectionElementField(DOMUIContext context,
			DOMDPSectionModel model, String dataKey) {
		super(context, model, dataKey, MSAnalysisServicesConnectionElement.class);
	}

	@Override
	public AbstractJDBCConnectionElement getSelectedItem() {
		// An OLAPConnectionElement is returned as is. Any other item is cast to
		// MSAnalysisServicesConnectionElement, which throws ClassCastException for a different
		// type. A null selection passes both casts and comes back as null.
		ConnectionElement selectedItem = super.getSelectedItem();
		return selectedItem instanceof OLAPConnectionElement ? 
				(OLAPConnectionElement) selectedItem : (MSAnalysisServicesConnectionElement) selectedItem;
	}
}
