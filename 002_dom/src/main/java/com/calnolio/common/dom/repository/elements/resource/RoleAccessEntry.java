/*
 * Holds one role's create, read, update and delete permissions for a resource, together with the
 * role they apply to. It is written to XML as attributes keyed by the role's element ID. On import
 * it is read back through the import handler, which later sets the role through a reference setter
 * rather than in the constructor. Equality and hashing cover the role and all four flags, so two
 * entries for the same role with different flags are not equal.
 */
package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.repository.elements.RoleElement;

import java.io.Serializable;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class RoleAccessEntry implements Serializable, DOMNodeListener.Subject {

	/**
	 * Null after the XML constructor until the import handler calls the registered setter.
	 */
	private RoleElement	roleElement;
	/**
	 * All four flags start false unless they are set or read as true.
	 */
	private boolean		createAllowed;
	private boolean		readAllowed;
	private boolean		updateAllowed;
	private boolean		deleteAllowed;

	public RoleAccessEntry(final RoleElement roleElement) {
		this.roleElement = roleElement;
	}

	/**
	 * Leaves roleElement unset; readFromXML registers a setter for it.
	 */
	public RoleAccessEntry(final DOMImportExportHandler importHandler, final LNElement xmlElement) {
		readFromXML(importHandler, xmlElement);
	}

	/**
	 * @return the roleElement
	 */
	public RoleElement getRoleElement() {
		return this.roleElement;
	}

	/**
	 * @param roleElement the roleElement to set
	 */
	public void setRoleElement(final RoleElement roleElement) {
		this.roleElement = roleElement;
	}

	/**
	 * @return the create
	 */
	public boolean isCreateAllowed() {
		return this.createAllowed;
	}

	/**
	 * @param createAllowed the create to set
	 */
	public void setCreateAllowed(final boolean createAllowed) {
		this.createAllowed = createAllowed;
	}

	/**
	 * @return the read
	 */
	public boolean isReadAllowed() {
		return this.readAllowed;
	}

	/**
	 * @param readAllowed the read to set
	 */
	public void setReadAllowed(final boolean readAllowed) {
		this.readAllowed = readAllowed;
	}

	/**
	 * @return the update
	 */
	public boolean isUpdateAllowed() {
		return this.updateAllowed;
	}

	/**
	 * @param updateAllowed the update to set
	 */
	public void setUpdateAllowed(final boolean updateAllowed) {
		this.updateAllowed = updateAllowed;
	}

	/**
	 * @return the delete
	 */
	public boolean isDeleteAllowed() {
		return this.deleteAllowed;
	}

	/**
	 * @param deleteAllowed the delete to set
	 */
	public void setDeleteAllowed(final boolean deleteAllowed) {
		this.deleteAllowed = deleteAllowed;
	}

	// XML
	public LNElement getXMLElement(final String name) {
		final LNElement xmlElement = new LNElement(name);
		// Needs roleElement to be set, since its element ID is dereferenced here; it becomes the
		// roleElementUUID that readFromXML resolves on import.
		xmlElement.setAttribute("roleElementUUID", XMLUtil.toString(this.roleElement.getElementID()));
		xmlElement.setAttribute("isCreateAllowed", XMLUtil.toString(this.createAllowed));
		xmlElement.setAttribute("isReadAllowed", XMLUtil.toString(this.readAllowed));
		xmlElement.setAttribute("isUpdateAllowed", XMLUtil.toString(this.updateAllowed));
		xmlElement.setAttribute("isDeleteAllowed", XMLUtil.toString(this.deleteAllowed));
		return xmlElement;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (!(o instanceof RoleAccessEntry)) return false;

		final RoleAccessEntry that = (RoleAccessEntry) o;

		if (this.createAllowed != that.createAllowed) return false;
		if (this.deleteAllowed != that.deleteAllowed) return false;
		if (this.readAllowed != that.readAllowed) return false;
		if (this.updateAllowed != that.updateAllowed) return false;
		// The role is compared with equals and null-safely, so two null roles count as equal.
		if (this.roleElement != null ? !this.roleElement.equals(that.roleElement) : that.roleElement != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hash with the multiplier 31. Example with a null role and only create allowed: 0, then
		// 1, 31, 961, 29791.
		int result = this.roleElement != null ? this.roleElement.hashCode() : 0;
		result = 31 * result + (this.createAllowed ? 1 : 0);
		result = 31 * result + (this.readAllowed ? 1 : 0);
		result = 31 * result + (this.updateAllowed ? 1 : 0);
		result = 31 * result + (this.deleteAllowed ? 1 : 0);
		return result;
	}

	// private methods
	private void readFromXML(final DOMImportExportHandler importHandler, final LNElement xmlElement) {
		// The UUID is read with getUUIDOrNull; when the handler calls setReference with the
		// matching RoleElement, the setter assigns it to this entry's field.
		importHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(xmlElement, "roleElementUUID"), new DOMImportExportHandler.DefaultReferenceSetter<RoleElement>() {
			@Override
			public void setReference(final RoleElement roleElement) {
				RoleAccessEntry.this.roleElement = roleElement;
			}
		});
		// Missing attributes default to false.
		this.createAllowed = XMLUtil.getBoolean(xmlElement, "isCreateAllowed", false);
		this.readAllowed = XMLUtil.getBoolean(xmlElement, "isReadAllowed", false);
		this.updateAllowed = XMLUtil.getBoolean(xmlElement, "isUpdateAllowed", false);
		this.deleteAllowed = XMLUtil.getBoolean(xmlElement, "isDeleteAllowed", false);
	}
}
