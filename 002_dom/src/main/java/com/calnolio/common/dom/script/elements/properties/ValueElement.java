/*
 * Typed contract for a DOM value element: reading and writing its value of type T, reporting its
 * parameter data type, and contributing Java source code through a source code filler.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.script.java.JavaCode;

public interface ValueElement<T extends Object> extends UIElement, DashboardReferenceElement {

	T getValue();

	void setValue(T actNewValue);

	ParameterDataType getParameterDataType();

	void fillSourceCode(JavaCode.SourceCodeFiller actFiller, boolean actReferenceRequired, boolean importantParent);
}
