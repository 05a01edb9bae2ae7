/*
 * Helper owned by a FieldGroupHolder that stores the holder's field group reference and a flag
 * saying whether the holder picks its own group or inherits one. When the holder inherits, lookups
 * walk up the parent chain to the nearest holder. The setters return the keys of the values that
 * changed, or an empty list when nothing changed. The reference is written as the group's element
 * ID; on read it is resolved later through a reference setter registered with the import/export
 * handler, so fieldGroup stays null until that setter runs.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Manages the field group reference of a {@link FieldGroupHolder}.
 */
public class FieldGroupSupport implements Serializable
{
	private static final long serialVersionUID = -7493141847136999980L;

	public static final String FIELD_GROUP = "fieldGroupElement";
	public static final String IS_INDIVIDUAL_CONFIGURABLE = "isIndividualConfigurable";


	private final FieldGroupHolder holder;
	/**
	 * Own reference, possibly null; getFieldGroup returns it only when the holder is individually
	 * configurable or has no holder ancestor.
	 */
	private FieldGroupElement fieldGroup;
	/**
	 * If true, the holder has its own assigned field group. If false, the field group
	 * of the nearest parent holder is used.
	 */
	private boolean individualConfigurable;

	FieldGroupSupport(FieldGroupHolder holder)
	{
		this.holder = holder;
	}

	FieldGroupSupport(DOMImportExportHandler importExportHandler, LNElement element, FieldGroupHolder holder)
	{
		this.holder = holder;

		readFromXml(importExportHandler, element);
	}

	/**
	 * Clears the field group if {@link #isConfigurable()} is false.
	 */
	void resetFieldGroup()
	{
		if (!isConfigurable()) 
		{
			fieldGroup = null;
		}
	}

	/**
	 * @return the own field group, or the one of the nearest parent holder if not individually configurable
	 */
	FieldGroupElement getFieldGroup()
	{
		if (!individualConfigurable)
		{
			// Example: holder C sits under a plain folder F, which sits under holder P. The loop
			// skips F and returns P's group, and P may in turn inherit from further up.
			DOMNode parent = holder.getParent();
			while (parent != null)
			{
				if (parent instanceof FieldGroupHolder)
				{
					return ((FieldGroupHolder) parent).getFieldGroup();
				}
				parent = parent.getParent();
			}
		}
		// Reached when the holder is individually configurable or no ancestor is a holder; it then
		// returns its own value, which may be null.
		return fieldGroup;
	}

	/**
	 * @return always true
	 */
	boolean isConfigurable()
	{
		return true;
	}

	boolean isIndividualConfigurable()
	{
		return individualConfigurable;
	}

	List<String> setFieldGroup(FieldGroupElement grp)
	{
		DOMNode parent = holder.getParent();
		// A group can be set only on a holder directly under a ConceptRootElement or on one that
		// is already individually configurable; otherwise the call returns an empty list and
		// changes nothing.
		if (parent instanceof ConceptRootElement || individualConfigurable)
		{
			if (!Util.equals(fieldGroup, grp))
			{
				fieldGroup = grp;
				
				// Assigning a group under a concept root switches the holder to individual
				// configuration, so the flag's key is added to the result.
				if  (!individualConfigurable)
				{
					individualConfigurable = true;
					return Arrays.asList(FieldGroupSupport.FIELD_GROUP, FieldGroupSupport.IS_INDIVIDUAL_CONFIGURABLE, "keyValueChangeOnlyViaDataImport",
						"keyValueChangeOnlyViaUser");
				}
				else
				{
					return Arrays.asList(FieldGroupSupport.FIELD_GROUP, "keyValueChangeOnlyViaDataImport",
						"keyValueChangeOnlyViaUser");
				}
			}
		}
		return Collections.emptyList();
	}

	List<String> setIndividualConfigurable(boolean individualConfigurable)
	{
		// If the flag is unchanged, nothing happens and an empty list is returned.
		if (!Util.equals(this.individualConfigurable, individualConfigurable))
		{
			this.individualConfigurable = individualConfigurable;
			
			if (!this.individualConfigurable)
			{
				// Turning individual configuration off drops the own group, so getFieldGroup falls
				// back to the nearest parent holder.
				fieldGroup = null;
			}
			return Arrays.asList(FIELD_GROUP, IS_INDIVIDUAL_CONFIGURABLE, "keyValueChangeOnlyViaDataImport",
				"keyValueChangeOnlyViaUser");
		}
		return Collections.emptyList();
	}

	void collectSubjects(Set<DOMNodeListener.Subject> subjectsToObserve)
	{
		// Only an own group that has been assigned is added; an inherited group is not added here.
		if (fieldGroup != null)
		{
			subjectsToObserve.add(fieldGroup);
		}
	}

	boolean detachFieldGroup(AbstractDOMNode toDetach)
	{
		// The reference is cleared only when it points to toDetach, and the result reports whether
		// that happened.
		if (Util.equals(fieldGroup, toDetach))
		{
			fieldGroup = null;
			return true;
		}
		return false;
	}

	void writeToXml(LNElement element)
	{
		if (fieldGroup != null) 
		{
			// No attribute is written for a null group, and readFromXml then registers no
			// reference setter.
			element.setAttribute(FIELD_GROUP, XMLUtil.toString(fieldGroup.getElementID()));
		}
		element.setAttribute(IS_INDIVIDUAL_CONFIGURABLE, XMLUtil.toString(individualConfigurable));
	}

	private void readFromXml(DOMImportExportHandler importExportHandler, LNElement element)
	{
		if (XMLUtil.containsAttribute(element, FIELD_GROUP))
		{
			// The UUID and a callback go to the handler, and the callback assigns the resolved
			// node to fieldGroup later.
			importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, FIELD_GROUP), new DOMImportExportHandler.DefaultReferenceSetter()
			{
				@Override
				public void setReference(DOMNode node)
				{
					fieldGroup = (FieldGroupElement) node;
				}
			});
		}
		// Defaults to false, meaning the group is inherited, when the attribute is missing.
		individualConfigurable = XMLUtil.getBoolean(element, IS_INDIVIDUAL_CONFIGURABLE, false);
	}

}
