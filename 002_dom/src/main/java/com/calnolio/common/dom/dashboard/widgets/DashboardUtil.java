/*
 * Static helpers over the dashboard DOM tree. They find the nearest enclosing component, check
 * whether a node sits under a panel, and list the directly contained components without descending
 * into nested ones. Those components are turned into UI components on a container, and variable
 * values are read from either the data provider or an instance document. unwrapChildComponents
 * feeds both getFirstDashboardPanel and callers of setChildrenUIComponentsOnUIContainer.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.TextReference;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DashboardUtil
{
   private DashboardUtil()
   {
   }

   /**
    * Search starts at the parent, so the node itself is never returned even if it is a component;
    * null when no ancestor is one.
    */
   public static DashboardComponentElement getParentComponent(AbstractDOMNode dashboardNode)
   {
      AbstractDOMNode nextParent = dashboardNode.getParent();

      while(nextParent != null)
      {
         if(nextParent instanceof DashboardComponentElement)
         {
            return (DashboardComponentElement) nextParent;
         }
         nextParent = nextParent.getParent();
      }

      return null;
   }

   
   /**
    * Depth-first walk that stops at component and folder boundaries. Example: root has plain node
    * X holding component A, which holds component B, and folder F holding component C. X is
    * expanded, A is yielded but not expanded, so B is skipped, and F is neither expanded nor
    * yielded, so C is skipped. The result is only A.
    */
   public static Iterator<DashboardComponentElement> unwrapChildComponents(AbstractDOMNode dashboardNode)
   {   
      final AbstractDOMNode currentNode = dashboardNode;
     
      Tree<AbstractDOMNode> tree = new Tree<AbstractDOMNode>()
      {
         @Override
         public AbstractDOMNode getRoot()
         {
            return currentNode;
         }

         @Override
         public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode parent)
         {
            // The root is always expanded, even when it is itself a component; otherwise the next
            // check would stop the walk immediately.
            if(parent == currentNode)
            {
               //wenn parent gleich dem "node", dann nächste Kinder durchsuchen
               return parent.getChildren().iterator();
            }
            if(parent instanceof DashboardComponentElement || parent instanceof DOMFolderNode)
            {
               //wenn parent ein Dashboardcomponent oder ein DOMFolderNode ist, breche ab und geben leeren Iterator zurück
               return IteratorUtil.getEmptyIterator();
            }
            //sonst weitersuchen
            return parent.getChildren().iterator();
         }
      };

      Iterator<DOMNode> treeIterator = IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, tree);

      return new IteratorUtil.TypeFilterIterator<DashboardComponentElement, DOMNode>(treeIterator)
      {
         @Override
         public DashboardComponentElement filter(DOMNode type)
         {
            // Maps the root and non-component nodes to null and each component to itself, so the
            // root never appears in the result.
            if(type == currentNode)
            {
               return null;
            }
            else if(type instanceof DashboardComponentElement)
            {
               return (DashboardComponentElement) type;
            }
            return null;
         }
      };
   }

   /**
    * Recursive. A null parent gives false. Under a root folder, the result is whether the node
    * itself is a panel. Otherwise it is true if the parent is a panel or has a panel parent.
    * Example: panel P under the root folder gives true, and any node inside P gives true.
    */
   public static boolean hasPanelParent(AbstractDOMNode dashboardNode)
   {
      AbstractDOMNode parent = dashboardNode.getParent();
      if(parent == null)
      {
         return false;
      }
      
      if(parent instanceof AbstractDOMRootFolderNode)
      {
         return dashboardNode instanceof LNPanelElement;
      }

      return (parent instanceof LNPanelElement) || hasPanelParent(parent);
   }

   /**
    * nicht unbedingt das root panel, sondern das erste normale!!!
    */
   public static LNPanelElement getFirstDashboardPanel(@NotNull AbstractUIRootNode uiRootNode)
   {
      // Only components not nested inside another component are checked, in depth-first order;
      // null if none is a panel.
      Iterator<DashboardComponentElement> it = unwrapChildComponents(uiRootNode.getRootElementUI());
      while(it.hasNext())
      {
         DashboardComponentElement cur = it.next();
         if(cur instanceof LNPanelElement)
         {
            return ((LNPanelElement) cur);
         }
      }
      return null;
   }


   /**
    * The list keeps the iterator's order and is handed to the container in one call, together with
    * the optional element to focus.
    */
   public static void setChildrenUIComponentsOnUIContainer(DashboardUIContext dashboardUIContext, Iterator<DashboardComponentElement> children, UIContainer container, @Nullable UUID elementToFocus)
   {
      List<UIComponent> uiComp = new ArrayList<>();
      while(children.hasNext())
      {
         DashboardComponentElement component = children.next();
         AbstractDashboardBuilder dashboardBuilder = component.getDashboardBuilder();
         // Each builder is registered for activation before it creates its component.
         dashboardUIContext.addActivatableComponent(dashboardBuilder);
         uiComp.add(dashboardBuilder.createComponent(dashboardUIContext, component.getLayoutConfiguration()));
      }

      container.setChildrenUIComponents(dashboardUIContext, uiComp, elementToFocus);
   }

   /**
    * An InputFieldElement is read from the data provider by element ID and converted to a Java
    * object. A ConceptElement is read as a display value only when a value manager is given. A
    * null reference, another type, or a concept without a manager all return null.
    */
   @Nullable
   //TODO: Testen ob das mit den Intstanzdokumenten so funktioniert
   public static Object getVariableValue(DOMVariableDataProvider dataProvider, @Nullable InstanceDocumentValueManager instanceDocumentValueManager, TextReference variableRef)
   {

      if(variableRef != null)
      {
         if(variableRef instanceof InputFieldElement)
         {
            return DataUtil.getJavaObject(dataProvider.getValue(variableRef.getElementID()));
         }
         else if(variableRef instanceof ConceptElement && instanceDocumentValueManager != null)
         {

            ConceptElement conceptvar = (ConceptElement) variableRef;

            // The field key is derived from the concept and read through the manager's read view.
            return instanceDocumentValueManager.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(conceptvar));
         }
      }

      return null;
   }
}
