package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.common.dom.base.data.ChoosableOperationSupplementsHolder;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.io.Serializable;
import java.util.Set;

import ln.base_data.Data;
import ln.base_reflection.ReflectionUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.content.ContentValueType;

import org.jetbrains.annotations.NotNull;

/**
 * Base for field types in the repository type tree; subclasses need a public
 * (DOMImportExportHandler, LNElement) constructor for XML import.
 */
public abstract class RepositoryTypeFieldNode implements FormatableNode, Serializable, ChoosableOperationSupplementsHolder {
	/**
	 * Creates a new instance type of {@link RepositoryTypeFieldNode} from a given {@link LNElement}.
	 * @param handler the import handler
	 * @param xml the xml data
	 * @return a new instance of RepositoryTypeFieldNode
	 */
	public static RepositoryTypeFieldNode createTypeFieldNodeFromXMLElement(DOMImportExportHandler handler, LNElement xml){
		// The class comes from the "javaClassName" attribute that createXMLElement writes, and its
		// two-argument constructor is called reflectively.
		return (RepositoryTypeFieldNode) ReflectionUtil.newInstanceForClassName(XMLUtil.getString(xml, "javaClassName"), new Object[]{handler, xml});
	}

	/**
	 * Returns the name of the custom type.
	 * @return the UINameElement
	 */
	@NotNull
	public abstract Data getTypeName();

	/**
	 * The wrapped object, an element or a data type depending on the subclass.
	 */
	public abstract Object getDelegateElement();

	/**
	 * Creates a new {@link LNElement} of a {@link RepositoryTypeFieldNode}.
	 * @param rootName the name of the {@link RepositoryTypeFieldNode} as root
	 * @return a new {@link RepositoryTypeFieldNode}
	 */
	public final LNElement createXMLElement(String rootName){
		LNElement xml = new LNElement(rootName);
		// Written before fillXMLElement so import can choose the class before reading the subclass
		// data.
		xml.setAttribute("javaClassName", XMLUtil.toString(getClass().getName()));
		fillXMLElement(xml);
		return xml;
	}

	public abstract void register(Set<DOMNodeListener.Subject> subjects);

	/**
	 *
	 * @param subject a subject
	 * @return true if the subject is relevant
	 */
	public abstract boolean isRelevant(DOMNodeListener.Subject subject);


	/**
	 * Abstract so each subclass must supply the display text, which is also used as a content
	 * name.
	 */
	public abstract String toString();

	/**
	 * Creates the corresponding {@link ContentValueType}.
	 * @return the corresponding ContentValueType
	 */
	public abstract ContentValueType createContentValueType();

	/** Fills the given LNElement with this objects data
	 * @param element a empty LNElement
	 */
	protected abstract void fillXMLElement(LNElement element);

}
