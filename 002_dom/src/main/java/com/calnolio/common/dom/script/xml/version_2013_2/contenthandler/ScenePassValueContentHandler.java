/*
 * Migrates "ScenePassValue" elements, choosing the new Java class and the value encoding from the
 * class of the DOM variable they target. The target is looked up by UUID in a cache taken from the
 * transformer context; the cache is fetched once per handler instance and kept in a field. For
 * input-field targets, the value is re-read with the target's DataType and re-encoded as a "data"
 * attribute. For script-table targets, the Table element is converted by
 * V2013_2_LegacyUtil.handleScriptTable. Any other target class throws. valueSource and the value
 * reference attribute are copied afterwards when present.
 */
package com.calnolio.common.dom.script.xml.version_2013_2.contenthandler;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_2013_2.InputFieldAndScriptTableElementCache;
import com.calnolio.common.dom.script.xml.version_2013_2.V2013_2_LegacyUtil;
import com.calnolio.lisa.datawrapper.legacy.Data;
import com.calnolio.lisa.datawrapper.legacy.DataType;

import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;

public class ScenePassValueContentHandler implements ScriptContentHandler {

    private static final String targetDOMVariableUUIDAttribute = "targetDOMVariableUUID";
    private static final String valueSourceAttribute = "valueSource";
    private static final String dataElement = "Data";
    private static final String dataTypeElement = "DataType";
    /**
     * This spelling is used both to read the source and to write the destination, so changing it
     * changes both formats.
     */
    private static final String valueReferenceDOMVariableAttribute = "valueRefernceDOMVariable";
    private static final String javaClassNameAttribute = "javaClassName";
    /**
     * Compared against the target element's "classname" attribute to choose the branch below.
     */
    private static final String inputFieldElementClassName = "com.calnolio.dom.dashboard.elements.ui.InputFieldElement";
    private static final String scriptTableElementClassName = "com.calnolio.dom.script.elements.properties.ScriptTableElement";

    /**
     * Set on the first call and reused afterwards, so an instance keeps the cache of the first
     * context it was given.
     */
    InputFieldAndScriptTableElementCache inputFieldCache;

    @Override
    public boolean canHandleElementForNextVersion(LNElement element) {
        return Util.equals(element.getName(), "ScenePassValue");
    }

    @Override
    public void handleContentForNextVersion(ScriptXMLTransformerContext context, LNElement presentElement,
                                           LNElement destinationElement) {

        if (inputFieldCache == null)
            inputFieldCache = InputFieldAndScriptTableElementCache.getCache(context);

        String targetDOMUUID = presentElement.getValue(ScenePassValueContentHandler.targetDOMVariableUUIDAttribute);
        destinationElement.setAttribute(ScenePassValueContentHandler.targetDOMVariableUUIDAttribute, targetDOMUUID);

        // The lookup result and its classname are dereferenced directly, so the target UUID must
        // resolve to a cached element that carries a classname attribute.
        LNElement targetDOMVariable = inputFieldCache.getElementFor(targetDOMUUID);
        String targetClassName = (String) targetDOMVariable.getAttributes().get("classname");

        if (targetClassName.equals(ScenePassValueContentHandler.inputFieldElementClassName)) {

            destinationElement.setAttribute(ScenePassValueContentHandler.javaClassNameAttribute,
                    "com.calnolio.dom.dashboard.elements.ui.actionconfiguration.DataScenePassValue");

            // Any child at all triggers conversion. If the children include no Data element, the
            // type's null value is encoded instead.
            if (!presentElement.getChildren().isEmpty()) {
                // The type comes from the target variable, not from the pass-value element itself.
                LNElement dataTypeElement = targetDOMVariable.getChild(ScenePassValueContentHandler.dataTypeElement);
                LNElement inputFieldDataElement = presentElement.getChild(ScenePassValueContentHandler.dataElement);

                DataType inputFieldDataType = DataType.createDataTypeFrom(dataTypeElement);
                Data scenePassValueObject = (inputFieldDataElement == null) ? inputFieldDataType.nullValue() :
                                                inputFieldDataType.fromXMLElement(inputFieldDataElement);

                LNElement dataElement = new LNElement(ScenePassValueContentHandler.dataElement);
                // The legacy Data value is converted to the parameter type's new form before
                // encoding, as in the other value-migrating handlers.
                dataElement.setAttribute("data", Encodings.encodeToXML(
                        inputFieldDataType.getParameterDataType().loadFromOldData(scenePassValueObject)));
                destinationElement.addChild(dataElement);
            }

        } else if (targetClassName.equals(ScenePassValueContentHandler.scriptTableElementClassName)) {

            destinationElement.setAttribute(ScenePassValueContentHandler.javaClassNameAttribute,
                    "com.calnolio.dom.dashboard.elements.ui.actionconfiguration.ScriptTableScenePassValue");

            LNElement tableDataElement = presentElement.getChild(ScenePassValueContentHandler.dataElement);
            // Without a Data child, no table child is written; with one, its Table child is
            // converted and named "Data".
            if (tableDataElement != null) {
                LNElement tableElement = tableDataElement.getChild("Table");
                destinationElement.addChild(V2013_2_LegacyUtil.handleScriptTable(tableElement, ScenePassValueContentHandler.dataElement));
            }

        } else {
            // Reached when the target's class is neither an input field nor a script table.
            throw new IllegalStateException("targetDOMVariableUUID is invalid!");
        }

        // Both trailing attributes are optional and are written only when the source has them.
        if (presentElement.getAttributes().containsKey(ScenePassValueContentHandler.valueSourceAttribute)) {
            destinationElement.setAttribute(ScenePassValueContentHandler.valueSourceAttribute,
                    presentElement.getValue(ScenePassValueContentHandler.valueSourceAttribute));
        }

        if (presentElement.getAttributes().containsKey(ScenePassValueContentHandler.valueReferenceDOMVariableAttribute)) {
            destinationElement.setAttribute(ScenePassValueContentHandler.valueReferenceDOMVariableAttribute,
                    presentElement.getValue(ScenePassValueContentHandler.valueReferenceDOMVariableAttribute));
        }
    }

}
