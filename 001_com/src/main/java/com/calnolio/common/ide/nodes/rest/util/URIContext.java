/*
 * Bundles two caller-supplied functions, one giving a node's parent and one giving a resource
 * definition's URI path segment, so code that builds URIs can query both through a single object.
 * Each method simply passes its argument on to the matching function.
 */
package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.common.ide.IDENode;

import ln.base_data.text.URIPathSegment;

import calnolio.api.rest.contract.ResourceDefinition;

public class URIContext {

  private final ParentGetter parentGetter;
  private final URIPathGetter uriPathGetter;

  /**
   * Only way to create an instance, since the constructor is private.
   */
  public static URIContext createURIContext( ParentGetter parentGetter, URIPathGetter uriPathGetter ) {
    return new URIContext( parentGetter, uriPathGetter );
  }

  private URIContext( ParentGetter parentGetter, URIPathGetter uriPathGetter ) {
    this.parentGetter = parentGetter;
    this.uriPathGetter = uriPathGetter;
  }


  public IDENode getParent( IDENode nodeToFindParentFor ) {
    return parentGetter.getParent( nodeToFindParentFor );
  }

  public URIPathSegment getURIPathSegment( ResourceDefinition resourceDefinition ) {
    return uriPathGetter.getURIPathSegment( resourceDefinition );
  }


  /**
   * A single method, so a lambda or method reference can supply it.
   */
  @FunctionalInterface
  public interface ParentGetter {

    IDENode getParent( IDENode nodeToFindParentFor );

  }

  @FunctionalInterface
  public interface URIPathGetter {

    URIPathSegment getURIPathSegment( ResourceDefinition resourceDefinition );

  }

}
