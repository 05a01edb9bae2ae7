/*
 * Contract for the surface that shows the current dashboard component. Callers set the node to
 * display, with optional rebuild, focus, excluded node and position. They also register and
 * unregister scene dialogs, check usability, fetch the backing XComponent and signal style
 * changes.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;

import ln.ui_x.XComponent;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.Nullable;

public interface DOMDashboardTarget
{
   /**
    * Convenience overload that forwards with null for both the excluded node and the position.
    */
   default void setCurrentNode(DashboardComponentElement node, boolean doRebuild, DefaultDOMDashboardTargetPanel.ComponentFocus focus)
   {
      setCurrentNode(node, doRebuild, focus, null, null);
   }
   
   void setCurrentNode(DashboardComponentElement node, boolean doRebuild, DefaultDOMDashboardTargetPanel.ComponentFocus focus, AbstractDOMNode exclude, @Nullable Integer position);
   void addSceneDialog(XDialog dialog);
   void removeSceneDialog(XDialog dialog);
   boolean isUsable();
   XComponent getComponent();
   void stylesChanged();
}
