package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.io.Serializable;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_reflection.ReflectionUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for the strategy to specify a data type.
 */
public abstract class DataTypeBuilder implements Serializable {
	
	public static DataTypeBuilder createDataTypeBuilder(DOMImportExportHandler handler, @NotNull LNElement xmlElement) {
		// The class name is read from the attribute that createXMLElement writes; that class must
		// offer a (handler, element) constructor.
		final String className = XMLUtil.getString(xmlElement, "javaClassName");
		return (DataTypeBuilder) ReflectionUtil.newInstanceForClassName(className, handler, xmlElement);
	}

	public abstract UserDefinedDataType<Data> getDataType();

	/**
	 * Creates an xml element filled by {@link #doFillXMLElement(LNElement)} and adds the class name
	 * of the implementing class as xml attribute.
	 */
	public final LNElement createXMLElement(String elementName) {
		LNElement retv = new LNElement(elementName);
		// Subclass data is written first, and the class name attribute is set afterwards, so it
		// replaces any attribute of that name the subclass wrote.
		doFillXMLElement(retv);
		retv.setAttribute("javaClassName", XMLUtil.toString(this.getClass().getName()));
		return retv;
	}
	
	public abstract void register(Set<DOMNodeListener.Subject> subjects);
	
	/**
	 * @return true if the given node is killed for this data type builder, false otherwise
	 */
	public abstract boolean isKilled(AbstractDOMNode subject);

	/**
	 * Fills the given element with the data of this builder.
	 * 
	 * @param xmlElement the element to fill
	 */
	protected abstract void doFillXMLElement(LNElement xmlElement);
}
