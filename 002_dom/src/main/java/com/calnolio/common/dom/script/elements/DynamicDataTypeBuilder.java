/*
 * Supplies a data type taken from a user defined data type element, either given directly or
 * resolved by id while XML is being imported. The element is its only state. It drives the data
 * type, equality, listener registration and the "elementUUID" attribute written back to XML.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;

import java.util.Objects;
import java.util.Set;

import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DynamicDataTypeBuilder extends DataTypeBuilder {

	private UserDefinedDataTypeElement element;
	
	public DynamicDataTypeBuilder(@NotNull UserDefinedDataTypeElement element) {
		super();
		this.element = element;
	}

	public DynamicDataTypeBuilder(DOMImportExportHandler domIEHandler, LNElement element) {
		// The element is not set here; it stays null until the import handler resolves the id read
		// from "elementUUID" and calls the setter.
		domIEHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "elementUUID"),
				new DOMImportExportHandler.DefaultReferenceSetter<UserDefinedDataTypeElement>() {
					@Override
					public void setReference(UserDefinedDataTypeElement referenceObject) {
						DynamicDataTypeBuilder.this.element = referenceObject;
					}
				});
	}

	@Override
	public UserDefinedDataType getDataType() {
		// While the element is still unresolved or missing, an Unknown-typed data type is returned
		// instead.
		return element != null ? element.createDataType() : UserDefinedDataType.valueOf(Unknown.TYPE);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		subjects.add(element);
	}

	@Override
	public boolean isKilled(AbstractDOMNode subject) {
		// Compares by identity, so only this exact element instance counts as killed.
		return subject == element;
	}
	
	@Override
	public String toString() {
		return Objects.toString(element);
	}
	
	@Override public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		DynamicDataTypeBuilder that = (DynamicDataTypeBuilder) o;
		return Objects.equals(element, that.element);
	}

	@Override public int hashCode() {
		return Objects.hashCode(element);
	}

	public UserDefinedDataTypeElement getDataTypeElement() {
		return element;
	}
	
	@Override
	protected void doFillXMLElement(LNElement xmlElement) {
		// The attribute is written only when an element is present, which matches the import
		// constructor reading the id with getUUIDOrNull.
		if (element != null) {
			xmlElement.setAttribute("elementUUID", XMLUtil.toString(element.getElementID()));
		}
	}
}
