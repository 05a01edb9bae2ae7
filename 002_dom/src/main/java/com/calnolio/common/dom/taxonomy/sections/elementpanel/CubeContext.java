/*
 * Bundles the value manager, cube element, UI context and panel that one cube view shares, and
 * creates the AdditionalChildrenManager that it owns. Callers reach the shared objects through the
 * getters. Hidden UUID lookups are passed on to the value manager. kill tears down only the owned
 * manager. The static getField maps any object from the tree model to the concept element it
 * stands for.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionNode;
import com.calnolio.lisa.ui.UIContext;

import java.util.Set;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubeContext {

	// given
	private final InstanceDocumentValueManager valueManager;
	private final  CubeElement cubeElement;
	private final UIContext uiContext;
	private final AbstractCubeElementPanel cubeElementPanel;

	// owned
	private final AdditionalChildrenManager additionalChildrenManager;


	public CubeContext(@NotNull InstanceDocumentValueManager valueManager, @NotNull CubeElement cubeElement, UIContext uiContext,
					   AbstractCubeElementPanel cubeElementPanel) {
		this.valueManager = valueManager;
		this.cubeElement = cubeElement;
		this.uiContext = uiContext;
		this.cubeElementPanel = cubeElementPanel;

		// This runs after every given field is assigned, so the manager already sees a complete
		// context when it receives this object.
		this.additionalChildrenManager = new AdditionalChildrenManager(valueManager, cubeElement, this);
	}

	public @NotNull InstanceDocumentValueManager getValueManager() {
		return this.valueManager;
	}

	public CubeElement getCubeElement() {
		return this.cubeElement;
	}

	public UIContext getUIContext() {
		return this.uiContext;
	}

	public AbstractCubeElementPanel getCubeElementPanel() {
		return this.cubeElementPanel;
	}

	/**
	 * Delegates to the value manager for the given dimension and returns its set unchanged,
	 * without copying or filtering it.
	 */
	public Set<UUID> getHiddenUUIDs(DimensionElement dim) {
		return getValueManager().getHiddenUUIDs(dim);
	}

	public AdditionalChildrenManager getAdditionalChildrenManager() {
		return this.additionalChildrenManager;
	}

	/**
	 * Only the owned manager is killed; the value manager, cube element, UI context and panel
	 * belong to whoever passed them in.
	 */
	public void kill() {
		this.additionalChildrenManager.kill();
	}

	/**
	 * @param obj an object stored in the tree model.
	 * @return the matching field or null if the object does not have a corresponding field.
	 */
	public static @Nullable ConceptElement getField(Object obj) {
		// The checks run in order: a concept element is returned as is, and the two node types
		// give their own field. Any other object gives null, and so does null itself, since
		// instanceof is false for null.
		if (obj instanceof ConceptElement) {
			return (ConceptElement)obj;
		} else if (obj instanceof AdditionalChildrenNode) {
			return ((AdditionalChildrenNode)obj).getField();
		} else if (obj instanceof RowDimensionNode) {
			return ((RowDimensionNode)obj).getField();
		} else {
			return null;
		}
	}

	// TODO this method should return the closest parent node with a dimension
	public DimensionElement getRowDimension() {
		return null;
	}

}
