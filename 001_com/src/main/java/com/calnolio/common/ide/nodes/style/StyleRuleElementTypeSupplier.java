/*
 * Lets an IDE node give an element type identifier, resolving other nodes through the supplied
 * NodeResolver.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import ln.base_data.text.Identifier;

public interface StyleRuleElementTypeSupplier extends IDENode
{
    Identifier getElementTypeIdentifier(NodeResolver resolver);
}
