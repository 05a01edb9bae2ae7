/*
 * Row appearance of a property node: STANDARD uses the black content format, CONFLICTED the red.
 */
package com.calnolio.common.ide.perspective.properties;

import com.calnolio.lisa.util.Resources;

public enum TreeItemState {
   STANDARD(Resources.FORMAT_CONTENT_BLACK), CONFLICTED(Resources.FORMAT_CONTENT_RED);

   private final int resourceId;

   private TreeItemState( int resourceId ) {
      this.resourceId = resourceId;
   }

   public int getResourceID() {
      return this.resourceId;
   }
}
