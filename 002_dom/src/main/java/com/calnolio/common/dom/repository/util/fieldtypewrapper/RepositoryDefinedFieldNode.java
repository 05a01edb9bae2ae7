/*
 * Adapts a repository DOM element (the operation element) into a type field node. Its type name,
 * symbol, row format and display text are read from that element, and createContentValueType picks
 * a content value type from the element's runtime class. On XML import the element is resolved
 * later, through a reference setter keyed by its UUID. fillXMLElement writes that ID back, so
 * export and import form a round trip. Equality, hashing and listener registration all depend on
 * the element alone.
 */
package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.common.dom.base.data.ChoosableOperationSupplementsHolder;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.lisa.doc.html.MediaDocument;

import java.util.Collections;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.InterfaceDefinition;
import calnolio.api.rest.contract.content.ContainerResourceContentValueType;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;
import calnolio.api.rest.contract.content.InterfaceContentValueType;

import org.jetbrains.annotations.NotNull;

public class RepositoryDefinedFieldNode extends RepositoryTypeFieldNode {

	/**
	 * Stays null until it is set. The XML constructor leaves it null until the handler resolves
	 * the reference, and it stays null when the attribute is missing.
	 */
	private AbstractDOMNode operationElement;

	public RepositoryDefinedFieldNode(AbstractDOMNode operationElement) {
		this.operationElement = operationElement;
	}

	/**
	 * Creates a new instance.
	 * @param handler the import handler
	 * @param element the XML element to create the instance from
	 */
	public RepositoryDefinedFieldNode(DOMImportExportHandler handler, LNElement element) {
		// The attribute is written only when an element existed, so its absence means there is no
		// element to restore.
		if (XMLUtil.containsAttribute(element, "operationElement")) {
			handler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "operationElement"), new DOMImportExportHandler.DefaultReferenceSetter() {
				public void setReference(DOMNode domNode) {
					// Runs when the handler resolves the UUID, which can happen after
					// construction, so the field cannot be final.
					operationElement = (AbstractDOMNode)domNode;
				}
			});
		}

	}

	@Override
	public ContentValueType createContentValueType() {
		String description;
		// The description is the plain text of the element's media document, or null when it has
		// none.
		final MediaDocument desc = operationElement.getDescription();
		if (desc == null) {
			description = null;
		} else {
			description = desc.getText();
		}
		// Only resource elements carry the content-table flag; every other element passes false.
		final boolean contentTable = operationElement instanceof AbstractResourceElement && ((AbstractResourceElement)operationElement).isContentTable();

		// The checks run in this order and the first matching type wins; an element that matches
		// none yields null. Expects operationElement to be set.
		if (operationElement instanceof UserDefinedDataTypeElement) {
			// the content value type is named after the element's type name
			final DataType dt = ((UserDefinedDataTypeElement) operationElement).createDataType().getBaseDataType();
			return new DataTypeContentValueType((Name) Name.TYPE.convert(operationElement.getTypeName()), dt);
		} else if (operationElement instanceof DataStructureElement) {
			// Data structures get the nil name instead of a display name.
			return new DataStructureContentValueType(Name.NIL, description, ((DataStructureElement) operationElement));
		} else if (operationElement instanceof ContainerResourceDefinition) {
			// The name comes from toString(), which returns the element's own toString().
			return new ContainerResourceContentValueType(((ContainerResourceDefinition) operationElement), Name.safeValueOf(toString()), description, contentTable);
		} else if (operationElement instanceof InterfaceDefinition) {
			return new InterfaceContentValueType(((InterfaceDefinition) operationElement), Name.safeValueOf(toString()), description, contentTable);
		}
		return null;
	}

	@Override
	public AbstractDOMNode getDelegateElement() {
		return operationElement;
	}

	@Override
	@NotNull
	public Data getTypeName() {
		if(operationElement != null) {
			return operationElement.getTypeName();
		}
		return (Data) Text.NIL;
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		if(operationElement != null){
			return operationElement.getSymbol();
		}
		return Symbol.NIL;
	}

	@Override
	public int getRowFormatID() {
		// Reads the element without a null check, so the reference must be resolved first.
		return operationElement.getRowFormatID();
	}

	public String toString() {
		return operationElement != null ? operationElement.toString() : "";
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Uses getClass(), so a subclass instance never equals an instance of this class, even
		// when both hold the same element.
		if (o == null || getClass() != o.getClass()) return false;

		RepositoryDefinedFieldNode that = (RepositoryDefinedFieldNode) o;

		return operationElement != null ? operationElement.equals(that.operationElement) : that.operationElement == null;
	}

	@Override
	public int hashCode() {
		// Matches equals: two nodes that share an element, or that both lack one, hash alike (0
		// when absent).
		return operationElement != null ? operationElement.hashCode() : 0;
	}

	/**
	 * Adds the element as a subject to listen on; nothing is added while it is unset.
	 */
	public void register(Set<DOMNodeListener.Subject> subjects) {
		if (operationElement != null) {
			subjects.add(operationElement);
		}
	}

	/**
	 * @param subject a subject
	 * @return true if operationElement is equals the subject
	 */
	public boolean isRelevant(DOMNodeListener.Subject subject) {
		// Pairs with register: only the subject that register added counts as relevant.
		return Util.equals(subject, operationElement);
	}

	@Override
	public Set<OperationSupplement> getChoosableOperationSupplements() {
		// Forwards the element's own supplements when it offers them; otherwise returns an empty
		// immutable set.
		if (operationElement instanceof ChoosableOperationSupplementsHolder) {
			return ((ChoosableOperationSupplementsHolder)operationElement).getChoosableOperationSupplements();
		}
		return Collections.emptySet();
	}

	/**
	 * @see com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode#fillXMLElement(ln.xml.LNElement)
	 */
	@Override
	protected void fillXMLElement(LNElement element) {
		if (operationElement != null) {
			// Stores the element's ID, which the XML constructor turns back into a reference.
			element.setAttribute("operationElement", XMLUtil.toString(operationElement.getElementID()));
		}

	}
}
