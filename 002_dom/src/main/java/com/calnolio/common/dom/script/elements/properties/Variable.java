/*
 * Declares a DOM variable holding a Data value that can be read and replaced and that reports its
 * static data type.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.dashboard.DashboardReferenceElement;

import ln.base_data.Data;
import ln.base_data.DataType;

public interface Variable extends DashboardReferenceElement, ValueSourceCapable, Validatable,
      ValueDebuggable,
		JavaVariableSource {
	public Data getValue();

	public void setValue(Data value);

	public DataType getStaticDataType();
}
