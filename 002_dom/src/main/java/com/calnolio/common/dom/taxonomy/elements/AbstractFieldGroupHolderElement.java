/*
 * Gives dashboard component elements a field group, held in a FieldGroupSupport object. That
 * object is built either empty or from the node's XML element, and it writes the group back to
 * XML. Listener registration, deletion of a node, the UI setters and XML output all go through
 * that support object. An element that is not individually configurable and has no group of its
 * own takes the group of the nearest holder above it, and that inherited group is what the HTTP
 * output shows.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract super class for display DOM elements that contain (or share) a field group.
 */
abstract class AbstractFieldGroupHolderElement extends AbstractTaxonomyDashboardComponentElement implements FieldGroupHolder {

	private static final long serialVersionUID = -932357765726066494L;

	/**
	 * Assigned in both constructors, after the superclass constructor returns; every method below
	 * relies on it being non-null.
	 */
	private final FieldGroupSupport fieldGroupSupport;
	
	public AbstractFieldGroupHolderElement() {
		fieldGroupSupport = new FieldGroupSupport(this);
	}
	
	@SuppressWarnings("rawtypes")
	public AbstractFieldGroupHolderElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
		fieldGroupSupport = new FieldGroupSupport(importExportHandler, element, this);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		super.register(subjects);
		// Adds the support's own listener subjects to those of the superclass, so the node events
		// it depends on reach nodeKilled.
		fieldGroupSupport.collectSubjects(subjects);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		super.nodeKilled(context, node, parent);
		// Only a true result from detachFieldGroup marks this element changed; a deleted node that
		// the support does not report leaves the element unchanged.
		if (fieldGroupSupport.detachFieldGroup(node))
			nodeChanged(context);
	}

	@Nullable
	@Override
	public FieldGroupElement getFieldGroup() {
		final FieldGroupElement result = fieldGroupSupport.getFieldGroup();
		// Inheritance applies only when the element is not individually configurable and holds no
		// group itself; an individually configurable element returns its own value, which may be
		// null.
		if (!fieldGroupSupport.isIndividualConfigurable() && result == null) {
			// inherit the field group of the nearest field group holder above
			DOMNode node = getFutureParent();
			// The search starts at getFutureParent and then follows getParent; the first
			// FieldGroupHolder found decides the result, even when its getFieldGroup is null. If
			// there is no holder above, the element's own null is returned.
			while (node != null) {
				if (node instanceof FieldGroupHolder)
					return ((FieldGroupHolder)node).getFieldGroup();
				node = node.getParent();
			}
		}
		return result;
	}
	
	@Override
	public boolean isIndividualConfigurable() {
		return fieldGroupSupport.isIndividualConfigurable();
	}
	
	/**
	 * A non-empty list from the support counts as a change and fires nodeChanged; the same list is
	 * passed back to the caller.
	 */
	protected List<String> setFieldGroup(@NotNull DOMUIContext ctx, @Nullable FieldGroupElement element) {
		List<String> result = fieldGroupSupport.setFieldGroup(element);
		if (!result.isEmpty()) {
			nodeChanged(ctx);
		}
		return result;
	}
	
	/**
	 * Same pattern as setFieldGroup: nodeChanged fires only when the support returns a non-empty
	 * list.
	 */
	protected List<String> setIsIndividualConfigurable(DOMUIContext ctx, boolean isIndividualConfigurable) {
		List<String> result = fieldGroupSupport.setIndividualConfigurable(isIndividualConfigurable);
		if (!result.isEmpty()) {
			nodeChanged(ctx);
		}
		return result;
	}
	
	@Override
	public void fillHTTPOutputMap(Map<String, String> outputMap) {
		super.fillHTTPOutputMap(outputMap);
		// Goes through getFieldGroup, so an inherited group is also written under FieldGroup; with
		// no group the key is left out of the map.
		FieldGroupElement element = getFieldGroup();
		if (element != null)
			outputMap.put("FieldGroup", element.getIdentifier());
	}
	
	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		fieldGroupSupport.writeToXml(element);
	}
	
}
