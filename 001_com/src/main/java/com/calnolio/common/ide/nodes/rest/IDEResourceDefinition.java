/*
 * Joins the REST resource-definition contract with IDE nodes and namespaces. The default
 * identifier is the node's encoded UUID.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceNode;

import calnolio.api.rest.contract.ResourceDefinition;

public interface IDEResourceDefinition extends ResourceDefinition, IDENode, NamespaceNode
{
    default String getIdentifier()
    {
        return getUUID().encode();
    }
}
