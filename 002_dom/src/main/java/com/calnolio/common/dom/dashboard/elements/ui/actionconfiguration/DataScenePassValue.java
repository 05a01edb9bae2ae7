/*
 * Holds one Data value to pass into a scene for a single target value element, keeping it as a NIL
 * of the target's data type while empty. Values come in through setValue or from a Data child in
 * XML, and are converted to the target's type when they are not already Data. They are written
 * back to XML only when not NIL, so an empty value round-trips as an absent child.
 */
package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataScenePassValue extends ScenePassValue<Data> {

    /**
     * Never null, because each constructor starts from a NIL, so emptiness is tested with isNIL
     * rather than with null.
     */
    @NotNull
    private Data data;

    DataScenePassValue(@NotNull AbstractValueElement<Data> target) {
        super(target);
        data = target.getValue().getDataType().NIL();
    }

    DataScenePassValue(@NotNull AbstractValueElement<Data> target, @NotNull ValueSourceCapable.ValueSource source) {
        super(target, source);
        data = target.getValue().getDataType().NIL();
    }

    DataScenePassValue(@NotNull AbstractValueElement<Data> target, @Nullable ValueSourceCapable.ValueSource source, @Nullable Object value) {
        super(target, source, value);
        data = target.getValue().getDataType().NIL();
    }

    /**
     * Constructor method to create instance from the XMLElement.
     *
     * @param handler DOMImportExportHandler
     * @param xml     LNElement
     */
    public DataScenePassValue(DOMImportExportHandler handler, LNElement xml) {
        super(handler, xml);

        // Without a Data child, the value falls back to Text.NIL rather than to the target type's
        // NIL, and getXMLElement omits that child for any NIL value.
        LNElement passValue = xml.getChild("Data");
        if (passValue != null) {
            data = Encodings.decodeFromXML(XMLUtil.getString(passValue, "data"));
        } else {
            data = (Data) Text.NIL;
        }
    }

    @Override
    public void fillDataProviderValue(DOMVariableDataProvider map, UUID parameterId) {
        map.setValue(parameterId, getValue());
    }

    @Override
    void setValue(@Nullable Object value) {
        // There are three cases: null resets to the target type's NIL, a Data is kept as given
        // with no type check here, and anything else is converted through DataUtil into the
        // target's user-defined type.
        if (value == null) {
            data = getTargetDOMElement().getValue().getDataType().NIL();
        } else if (value instanceof Data) {
            data = (Data) value;
        } else {
            UserDefinedDataType type = UserDefinedDataType.valueOf(getTargetDOMElement().getValue().getDataType());
            data = DataUtil.convertValue(type, value);
        }
    }

    @Override
    Data getInputValue() {
        return data;
    }

    @Override
    Object getInputDisplayObject() {
        // A NIL value is reported as null, and any other value goes through DataUtil to get its
        // display form.
        if (data.isNIL()) {
            return null;
        } else {
            return DataUtil.toDisplayableObject(data);
        }
    }

    @Override
    LNElement getXMLElement(String elementName) {
        LNElement ret = super.getXMLElement(elementName);

        if (!data.isNIL()) {
            LNElement sceneEl = new LNElement("Data");
            sceneEl.setAttribute("data", Encodings.encodeToXML(data));
            ret.addChild(sceneEl);
        }
        return ret;
    }

    @Override
    boolean isCompatibleValue(@NotNull Data data) {
        // A value is compatible only when its data type equals the target's, as judged by
        // Util.equals, and no conversion is tried.
        return Util.equals(getTargetDOMElement().getValue().getDataType(), data.getDataType());
    }
}
