/*
 * Fills in a missing RQL statement on a resource-transformer node from its older input settings,
 * but only when the statement is absent or NIL, the same test needsToBeConverted makes. An
 * individual input gives SELECT * FROM on the stored resource URI. A node or project reference is
 * instead moved into a new placeholder configuration entry under a fresh alias, and the statement
 * selects from %alias%. With no usable input the statement becomes an empty string.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.ID;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

public class ServiceResourceToRQLStatementLegacyHandler implements IDENodeLegacyHandler {

	private static final String RESOURCE_URI_KEY = "resourceTransformerResourceURI";
	private static final String RQL_STATEMENT_KEY = "resourceTransformerRQLStatement";
	private static final String IS_INDIVIDUAL_INPUT_KEY = "isIndividualInput";

	/**
	 * True when the statement key is missing or NIL, which is exactly when convertToNextVersion
	 * does any work.
	 */
	public static boolean needsToBeConverted(IDENodePropertiesContainer data){
		Data ds = data.getValue(RQL_STATEMENT_KEY);
		return ds == null || ds.isNIL();
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer node, IDEProjectContainer project) {
		VarChar dataRQL = (VarChar) node.getValue(RQL_STATEMENT_KEY);
		Text resourceURI = Text.NIL;
		if (dataRQL == null || dataRQL.isNIL()) {

			Bool isIndividual = (Bool) node.getValue(IS_INDIVIDUAL_INPUT_KEY);
			// indicates that there is something to do
			if (isIndividual != null) {
				if (isIndividual.isTrue()) {
					// Unlike the reference branch below, this branch leaves isIndividualInput on
					// the node.
					resourceURI = (Text) node.getValue(RESOURCE_URI_KEY);
				} else {
					UUID nodeID = (UUID) node.getValue("resourceReference.nodeID");
					UUID projectID = (UUID) node.getValue("resourceReference.projectID");
					if (nodeID != null && projectID != null) {
						// determine unique placeholder name
						String name = "Reference";
						ReadableDataList<ReadableDataMap<Text, Data>> placeholderConfigurationList =
								(ReadableDataList<ReadableDataMap<Text, Data>>) node
										.getValue("placeholderConfigurationList");
						if (placeholderConfigurationList != null) {
							// Moves on while exactly one existing alias, wrapped in %, occurs in
							// the candidate; with aliases Reference and Reference1 present, both
							// of those count 1 and %Reference2% counts 0, so Reference2 is chosen.
							for (int i = 1; isSingleUnresolvedPlaceholder("%" + name + "%",
									placeholderConfigurationList); i++) {
								name = "Reference" + i;
							}
						}
						// append configuration
						Map<String, Data> placeholderConfiguration = new HashMap<>();
						placeholderConfiguration.put("alias", ID.valueOf(name));
						placeholderConfiguration.put("placeHolder.nodeID", nodeID);
						placeholderConfiguration.put("placeHolder.projectID", projectID);
						Int32 nodeMetaInfoID = (Int32) node.getValue("resourceReference.nodeMetaInfoID");
						if (nodeMetaInfoID != null) {
							placeholderConfiguration.put("placeHolder.nodeMetaInfoID", nodeMetaInfoID);
						}
						node.putValue("placeholderConfigurationList", ReadableDataList
								.valueOf(IList.ofAll(appendPlaceholderConfiguration(placeholderConfiguration,
										placeholderConfigurationList))));
						
						// The keys stay on the node with NIL values; the IDs were already copied
						// into the placeholder entry above.
						clearResourceReference(node);
						resourceURI = Text.valueOf("%" + name + "%");

						node.removeValue(IS_INDIVIDUAL_INPUT_KEY);
					}
				}
			}

			// Reached also for a missing isIndividualInput, a reference lacking either ID, or an
			// individual input whose URI is absent or NIL, and each of these gets the empty
			// statement.
			if(resourceURI == null || resourceURI.isNIL())
				node.putValue(RQL_STATEMENT_KEY, (Data) VarChar.valueOf(""));
			else
				node.putValue(RQL_STATEMENT_KEY, (Data) VarChar.valueOf("SELECT * FROM " +  resourceURI));
		}
	}

	private int countPlaceholderUses(String expression, ReadableDataList<ReadableDataMap<Text, Data>> placeholderConfiguration) {
		int counter = 0;
		for (ReadableDataMap<Text,Data> curMap : placeholderConfiguration) {
			// A map counts when its alias, cast to ID and wrapped in %, is a substring of the
			// expression; %Ref% is not found in %Reference% because the character after Ref is not
			// %.
			if (expression.contains("%" + ((ID) curMap.get((Data) Text.valueOf("alias"))).stringValue() + "%")) {
				counter++;
			}
		}
		return counter;
	}
	
	private boolean isSingleUnresolvedPlaceholder(String expression, ReadableDataList<ReadableDataMap<Text, Data>> placeholderConfiguration) {		
		return expression.startsWith("%") && expression.endsWith("%")
				&& countPlaceholderUses(expression, placeholderConfiguration) == 1;
	}

	private IList<ReadableDataMap<Text, Data>> appendPlaceholderConfiguration(
			Map<String, Data> placeHolderConfiguration, ReadableDataList<ReadableDataMap<Text, Data>> list) {
		// The new wrapped entry goes after the existing ones; without a list the result holds only
		// that entry.
		if (list != null) {
			return IList
					.ofAll(list.followedBy(ObjectIterable.of(PropertyMapDataUtil.wrapPropertyMap(placeHolderConfiguration))));
		} else {
			return IList.of(PropertyMapDataUtil.wrapPropertyMap(placeHolderConfiguration));
		}
	}

	private void clearResourceReference(IDENodePropertiesContainer node) {
		node.putValue("resourceReference.nodeID", (Data) UUID.NIL);
		node.putValue("resourceReference.projectID", (Data) UUID.NIL);
		node.putValue("resourceReference.nodeMetaInfoID", (Data) Int32.NIL);
	}

}
