/*
 * Migrates an "OutputMetaData" element. Each DataColumn child is converted with
 * V2013_2_LegacyUtil.handleColumnConfiguration and appended to the destination in source order;
 * other children are not carried over.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_LegacyUtil;

import ln.base_util.Util;
import ln.xml.LNElement;

public class OutputMetaDataContentHandler implements ScriptContentHandler{

    private static final String outputMetaDataElement = "OutputMetaData";
    private static final String dataColumnElement = "DataColumn";

    @Override
    public boolean canHandleElementForNextVersion(LNElement presentElement) {
        return Util.equals(presentElement.getName(), outputMetaDataElement);
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        // The false flag is passed for every column. An element without DataColumn children yields
        // a destination with no children.
        for (LNElement columnConfiguration : presentElement.<LNElement>getChildren(dataColumnElement)) {
            destinationElement.addChild(V2013_2_LegacyUtil.handleColumnConfiguration(context, columnConfiguration, false));
        }
    }

}
