/*
 * Shows a hidden overlay above a dashboard preview; switching design mode on makes it visible and
 * attaches one mouse handler for clicks, moves and exits, plus tooltip registration. Mouse moves
 * ask the dashboard which component lies under the pointer and store it as the hovered component,
 * which paintComponent outlines and getToolTipText names through its IDE node. A plain mouse
 * release makes that component's node the IDE's current node. A popup-trigger release instead
 * shows node-supplied actions. Whether design mode is on is stored in and read back from the
 * perspective state map under one fixed key.
 */
package com.calnolio.common.ide.perspective.preview;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.util.LNMouseAdapter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import calnolio.api.dashboard.ComponentMetaData;
import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

class PreviewOverlay extends InnerFormPanel {
   private final IDEContext context;
   private final DashboardPanel dashboard;
   private final DesignModeMouseHandler mouseHandler;
   /**
    * Component under the pointer while design mode is on, or null; cleared when the pointer leaves
    * the overlay.
    */
   private ComponentMetaData hoveredComponent;

   PreviewOverlay( IDEContext context, DashboardPanel dashboard ) {
      this.context = context;
      this.dashboard = dashboard;
      this.mouseHandler = new DesignModeMouseHandler();
      // The overlay starts hidden with no listeners attached, matching the handler's initial
      // inactive flag.
      this.setVisible(false);
   }

   @Override
   public String getToolTipText( MouseEvent event ) {
      // Swing shows no tooltip for a null result, and tooltips are only registered while design
      // mode is active.
      if ( this.hoveredComponent != null ) {
         return this.findNode(this.hoveredComponent.getComponentDashboardDataKey()).getName().stringValue();
      } else {
         return null;
      }
   }

   @Override
   protected void paintComponent( Graphics graphics ) {
      super.paintComponent(graphics);
      if ( this.hoveredComponent != null ) {
         // The prior colour is put back after drawing so later painting with the same Graphics
         // keeps its colour.
         Color priorColor = graphics.getColor();
         Rectangle bounds = this.hoveredComponent.getDashboardBounds();
         graphics.setColor(Color.BLACK);
         graphics.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
         graphics.setColor(priorColor);
      }

   }

   void saveState( Map<String, Object> perspectiveState ) {
      perspectiveState.put("IDEPreviewPerspective.isDesignModeActive", this.isDesignModeActive());
   }

   void restoreState( Map<String, Object> perspectiveState ) {
      // A missing entry counts as design mode off; the cast assumes the stored value is a Boolean
      // as written by saveState.
      boolean stateIsDesignMode = (Boolean)perspectiveState.getOrDefault("IDEPreviewPerspective.isDesignModeActive", false);
      // Toggling only on a mismatch makes repeated restores with the same map leave the mode
      // unchanged.
      if ( stateIsDesignMode != this.mouseHandler.active ) {
         this.toggleDesignMode();
      }

   }

   boolean isDesignModeActive() {
      return this.mouseHandler.active;
   }

   void toggleDesignMode() {
      // Listener registration and visibility change together, so the overlay only takes mouse
      // input while it is shown.
      if ( this.mouseHandler.active ) {
         this.mouseHandler.deactivate();
         this.setVisible(false);
      } else {
         this.mouseHandler.activate();
         this.setVisible(true);
      }

   }

   private void setHoveredComponent( ComponentMetaData meta ) {
      // Compared by reference, so moving within the same component causes no repaint; a change to
      // or from null does.
      if ( this.hoveredComponent != meta ) {
         this.hoveredComponent = meta;
         this.repaint();
      }

   }

   private void showContextMenu( IDENode selectedNode, ComponentMetaData meta, Point position) {
      UserActionList actions = this.createUserActionList(selectedNode, meta);
      // An empty list, for example when the node supplies no preview actions, shows no popup at
      // all.
      if (!actions.isEmpty()) {
         PopupManager.showPopup(actions, this, position.x, position.y, false);
      }

   }

   private UserActionList createUserActionList( IDENode selectedNode, ComponentMetaData meta ) {
      // Only nodes implementing IDEPreviewUserActionSupplier contribute actions, and they receive
      // the key of the clicked component's parent container rather than the component's own key.
      if (selectedNode instanceof IDEPreviewUserActionSupplier) {
         return ((IDEPreviewUserActionSupplier)selectedNode).createPreviewUserActionList(this.context, meta.getParentContainerDashboardDataKey());
      } else {
         return UserActionList.EMPTY_USER_ACTION_LIST;
      }
   }

   @NotNull
   private IDENode findNode( @NotNull DashboardDataKey dashboardKey ) {
      // Resolves the dashboard key against the IDE panel's root node, which is cast to ProjectNode
      // for the resolver.
      IDENode rootNode = (IDENode)this.context.getIDEPanel().propRootNode().get();
      return this.context.getExternalAccessManager().getNodeResolver().findNode((ProjectNode)rootNode, dashboardKey);
   }

   /**
    * Single listener object registered for click, motion and wheel events; its active flag is the
    * design-mode state the overlay reports.
    */
   private class DesignModeMouseHandler extends LNMouseAdapter {
      private boolean active = false;

      private void activate() {
         PreviewOverlay.this.addMouseListener(this);
         PreviewOverlay.this.addMouseMotionListener(this);
         PreviewOverlay.this.addMouseWheelListener(this);
         // Tooltip registration is tied to activation so getToolTipText is only consulted in
         // design mode.
         ToolTipManager.sharedInstance().registerComponent(PreviewOverlay.this);
         this.active = true;
      }

      private void deactivate() {
         PreviewOverlay.this.removeMouseListener(this);
         PreviewOverlay.this.removeMouseMotionListener(this);
         PreviewOverlay.this.removeMouseWheelListener(this);
         ToolTipManager.sharedInstance().unregisterComponent(PreviewOverlay.this);
         this.active = false;
      }

      protected void handleMouseReleased( MouseEvent event ) {
         Point point = event.getPoint();
         ComponentMetaData meta = PreviewOverlay.this.dashboard.getComponentMetaData(point.x, point.y);
         // Releases over empty dashboard areas are ignored.
         if (meta != null) {
            IDENode selectedNode = PreviewOverlay.this.findNode(meta.getComponentDashboardDataKey());
            // The popup trigger is checked on release, so the context menu opens where the button
            // was let go.
            if (event.isPopupTrigger()) {
               PreviewOverlay.this.showContextMenu(selectedNode, meta, event.getPoint());
            } else {
               // Clearing the field without repainting guarantees the later setHoveredComponent
               // sees a change and repaints, even if the same component is found again.
               PreviewOverlay.this.hoveredComponent = null;
               PreviewOverlay.this.context.getIDEPanel().propCurrentNode().set(selectedNode);
               // The lookup at the same point is queued for a later event-queue turn, after the
               // current-node change has been handled, so the highlight reflects the dashboard at
               // that time.
               SwingUtilities.invokeLater(() -> {
                  PreviewOverlay.this.setHoveredComponent(PreviewOverlay.this.dashboard.getComponentMetaData(point.x, point.y));
               });
            }
         }
      }

      protected void handleMouseMoved( MouseEvent event ) {
         Point point = event.getPoint();
         PreviewOverlay.this.setHoveredComponent(PreviewOverlay.this.dashboard.getComponentMetaData(point.x, point.y));
      }

      /**
       * Leaving the overlay removes the outline and the tooltip source.
       */
      protected void handleMouseExited( MouseEvent event ) {
         PreviewOverlay.this.setHoveredComponent(null);
      }
   }
}
