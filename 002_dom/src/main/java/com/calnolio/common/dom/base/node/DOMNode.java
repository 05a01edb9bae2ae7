package com.calnolio.common.dom.base.node;

import com.calnolio.lisa.resources.SymbolOwner;

import java.util.Iterator;
import java.util.List;

import ln.base_data.identifier.UUIDable;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Public interface for nodes of the DOM tree.
 */
public interface DOMNode extends UUIDable, SearchNode, SymbolOwner {
	/**
	 * @return The unique element ID of the {@link DOMNode}.
	 */
	UUID getElementID();
	
	@Override
	DOMNode getParent();
	
	<T extends DOMNode> T searchChildByUUID(UUID id);
	
	/**
	 * The UUID of a node is its element ID.
	 */
	default UUID getUUID() {
		return getElementID();
	}
	
	@NotNull
	Iterator<AbstractDOMNode> getTreeIterator();
	
	List<AbstractDOMNode> getChildren();
}
