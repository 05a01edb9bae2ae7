/*
 * Declares a resource definition that is also a DOM node and can be observed, and gives a default
 * way to collect the resource definitions below it by walking breadth-first through directory
 * nodes.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import ln.base_data.text.URIPathSegment;

import calnolio.api.rest.contract.ResourceDefinition;

public interface DOMResourceDefinition extends ResourceDefinition,DOMNode,DOMNodeListener.Subject
	{
	URIPathSegment getURIPathSegment();
	
	ResourceDefinition getResourceDefinitionParent();
	
	String getURIPath();
	
	default List<ResourceDefinition> getResourceDefinitionChildren()
		{
		final List<ResourceDefinition> lList=new ArrayList<>();
		final Queue<DOMNode> lQueue=new ArrayDeque<>();
		lQueue.addAll(getChildren());
		while (!lQueue.isEmpty())
			{
			final DOMNode lNode=lQueue.remove();
			// Directory nodes are checked first and only opened, never collected. A collected
			// definition is not opened, so definitions nested under it are left out.
			if ((lNode instanceof ResourceDirectoryElement))
				{
				lQueue.addAll(lNode.getChildren());
				}
			else if ((lNode instanceof ResourceDefinition))
				{
				lList.add((ResourceDefinition)lNode);
				}
			}
		return lList;
		}
	}
