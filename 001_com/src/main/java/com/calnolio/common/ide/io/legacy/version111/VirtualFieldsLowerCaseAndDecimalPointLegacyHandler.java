/*
 * Rewrites RQL text stored in a node into the newer syntax. The resource transformer statement,
 * the query statement and the column name of every output metadata map all pass through
 * normalizeStatement. The output maps are unwrapped to Java maps, edited in place and wrapped
 * again before the list is stored back.
 */
package com.calnolio.common.ide.io.legacy.version111;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;

public class VirtualFieldsLowerCaseAndDecimalPointLegacyHandler implements IDENodeLegacyHandler {

	private static final String keyResourceTransformerRQLStatement = "resourceTransformerRQLStatement";
	private static final String keyQueryStatement = "queryStatement";
	private static final String keyOutputMetaData = "outputMetaData";

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {

		// process resource transform expression
		VarChar rqlStatement = containerToConvert.getValue(keyResourceTransformerRQLStatement);
		if (rqlStatement != null && rqlStatement != VarChar.NIL) {
			containerToConvert.putValue(keyResourceTransformerRQLStatement, VarChar.valueOf(normalizeStatement(rqlStatement.stringValue())));
		}

		// process query statement
		VarChar queryStatement = containerToConvert.getValue(keyQueryStatement);
		if (queryStatement != null && queryStatement != VarChar.NIL) {
			containerToConvert.putValue(keyQueryStatement, VarChar.valueOf(normalizeStatement(queryStatement.stringValue())));
		}

		// process output data statements
		ReadableDataList<ReadableDataMap<? extends Data, ? extends Data>> maps = containerToConvert.getValue(keyOutputMetaData);
		if (maps != null) {
			containerToConvert.putValue(keyOutputMetaData, ReadableDataList.valueOf(IList.ofAll(
			      maps.map(PropertyMapDataUtil::unwrapPropertyMap).map(this::normalizeColumnName).map(PropertyMapDataUtil::wrapPropertyMap))));
		}

	}

	/**
	 * The $URI and $PARENT replacements are plain text replacements and also apply inside quotes.
	 * The regex lookahead accepts a match only when an even number of double quotes follows, that
	 * is, when the digits are outside quotes: x = 3,14 and "2,5" becomes x = 3.14 and "2,5".
	 */
	private String normalizeStatement(String expression) {
		// lower case keywords and decimal comma to decimal point outside of quoted text
		return expression
		      .replace("$URI", "$uri")
		      .replace("$PARENT", "$parent")
		      .replaceAll("(\\d+)(,)(\\d+)(?=(?:[^\"]|\"[^\"]*\")*$)", "$1.$3")
		      ;
	}

	private Map<String, Data> normalizeColumnName(Map<String, Data> map) {
		// Each map must hold a Name under columnName, because the value is cast and read without a
		// check.
		map.put("columnName", Name.valueOf(normalizeStatement(((Name)map.get("columnName")).stringValue())));
		return map;
	}
}
