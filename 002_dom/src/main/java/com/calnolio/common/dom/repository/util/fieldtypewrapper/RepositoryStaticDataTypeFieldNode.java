/*
 * Wraps a fixed built-in data type as a type field node. Its display text, symbol and content
 * value type come from the parameter data type looked up for that type. It serializes through a
 * child DataTypeBuilder element, which the XML constructor reads back. Because the type never
 * changes, it listens on no subjects and always uses one row format.
 */
package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.util.Resources;

import java.util.EnumSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.xml.LNElement;

import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;

import org.jetbrains.annotations.NotNull;

public class RepositoryStaticDataTypeFieldNode extends RepositoryTypeFieldNode {

	/**
	 * Holds a base data type when built from XML, because that constructor keeps getBaseDataType()
	 * of the built type.
	 */
	private final DataType dataType;

	public RepositoryStaticDataTypeFieldNode(DataType dataType) {
		this.dataType = dataType;
	}


	/**
	 * Creates a new instance.
	 * @param handler the import handler
	 * @param element the XML element to create the instance from
	 */
	public RepositoryStaticDataTypeFieldNode(DOMImportExportHandler handler, LNElement element) {
		// Reads the child that fillXMLElement writes under the same name and keeps only the base
		// data type of the builder's result.
		dataType = StaticDataTypeBuilder.createDataTypeBuilder(handler, element.getChild("DataTypeBuilder")).getDataType().getBaseDataType();
	}


	public StaticDataTypeBuilder getStaticDataTypeBuilder() {
		return StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses instanceof, so subclass instances with an equal data type also compare equal.
		if (!(o instanceof RepositoryStaticDataTypeFieldNode)) return false;

		RepositoryStaticDataTypeFieldNode that = (RepositoryStaticDataTypeFieldNode) o;

		return dataType != null ? dataType.equals(that.dataType) : that.dataType == null;
	}

	@Override
	public int hashCode() {
		// The factor 31 does not change which nodes collide; a null type hashes to 0, which
		// matches equals.
		return 31 * (dataType != null ? dataType.hashCode() : 0);
	}

	@Override
	public DataType getDelegateElement() {
		return dataType;
	}

	@Override
	public ContentValueType createContentValueType() {
		// The name is the display string of the parameter data type's display name, the same text
		// that toString() returns.
		final Name tmp = Name.valueOf(DisplayDataFormatContextManager.toDisplayString(ParameterDataType.getParameterDataTypeFor(dataType).getDisplayName()));
		return new DataTypeContentValueType(tmp, dataType);
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return (Data) dataType.getUIName();
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return getParameterDataType().getSymbol();
	}

	@Override
	public final int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLACK;
	}

	@Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString(getParameterDataType().getDisplayName());
	}

	public void register(Set<DOMNodeListener.Subject> objects) {
		// do not listen on anything
	}

	public boolean isRelevant(DOMNodeListener.Subject object) {
		// not listening on anything
		return false;
	}

	@Override
	public Set<OperationSupplement> getChoosableOperationSupplements() {
		// Builds a new set on each call, holding only MULTIPLE.
		return EnumSet.of(OperationSupplement.MULTIPLE);
	}

	/**
	 * @see com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode#fillXMLElement(ln.xml.LNElement)
	 */
	@Override
	protected void fillXMLElement(LNElement element) {
		// Writes under the name the XML constructor looks up, so the two must stay in step.
		element.addChild(StaticDataTypeBuilder.getStaticDataTypeBuilder(dataType).createXMLElement("DataTypeBuilder"));
	}

	private ParameterDataType getParameterDataType() {
		return ParameterDataType.getParameterDataTypeFor(dataType);
	}
}
