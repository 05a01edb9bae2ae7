/*
 * Namespace node that hands URI path segment lookup to its NamespaceHolderDelegate; implementers
 * supply the delegate and may override holdsDynamicNamespace, which defaults to false.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;

import ln.base_data.text.URIPathSegment;

public interface NamespaceHolder extends NamespaceNode
{

   String PROPERTY_NAMESPACE_HOLDER_NODE = "propertyNamespaceHolderNode";

   NamespaceHolderDelegate getNamespaceHolderDelegate();

   default URIPathSegment getURIPathSegment(IDEResourceDefinition namespace)
   {
      return getNamespaceHolderDelegate().getURIPathSegment(namespace);
   }

   default boolean holdsDynamicNamespace()
   {
      return false;
   }
}
