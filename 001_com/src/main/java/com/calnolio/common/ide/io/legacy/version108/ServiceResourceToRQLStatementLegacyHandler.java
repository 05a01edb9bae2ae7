/*
 * Gives a node an RQL statement property built from its older resource URI property when
 * converting forward; the backward direction leaves the node unchanged.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

public class ServiceResourceToRQLStatementLegacyHandler implements IDENodeLegacyHandler {

	private static final String RESOURCE_URI_KEY = "resourceTransformerResourceURI"; // old
	private static final String RQL_STATEMENT_KEY = "resourceTransformerRQLStatement"; // new

	@Override // From old to new => Create the RQL statement from the resource URI
	public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer) {
		// The cast expects any stored statement to be a VarChar; another Data type here throws
		// ClassCastException.
		VarChar rqlStatement = (VarChar) container.getValue(RQL_STATEMENT_KEY);
		// An existing statement is kept as it is, so running the conversion twice changes nothing.
		if(rqlStatement == null) {
			Text resourceUri = (Text) container.getValue(RESOURCE_URI_KEY);
			if(resourceUri != null) {
				// For example, a URI whose string form is orders becomes the statement SELECT *
				// FROM orders.
				String rqlStr = "SELECT * FROM " + resourceUri.stringValue();
				rqlStatement = VarChar.valueOf(rqlStr);
				container.putValue(RQL_STATEMENT_KEY, (Data) rqlStatement);
			} else {
				// Without a URI an empty VarChar is stored, so after this method the statement key
				// is always set.
				rqlStatement = VarChar.valueOf("");
				container.putValue(RQL_STATEMENT_KEY, (Data) rqlStatement);
			}
		}
	}

	@Override // From new to old => Nothing to do here.
	public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer) {
		// Nothing to do here
	}
}
