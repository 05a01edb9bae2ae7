/*
 * Models a calculated member of an Analysis Services cube as a node in the DOM tree. It holds a
 * target hierarchy, an expression and a visibility flag, stores them as XML attributes and renders
 * them as a CREATE MEMBER statement. Its symbol and row format follow whether the nearest
 * enclosing cube element is activated, which getCubeElement finds by walking up the parents. Edits
 * come through the nested edit controller, which maps string keys to private setters that call
 * nodeChanged only when the value really differs.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.cube;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.datamodel.olap.AbstractAnalysisServicesDataModelMember;
import com.calnolio.common.dom.script.sections.datamodel.AnalysisServicesCalculatedMemberDPSection;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class AnalysisServicesCalculatedMemberElement extends AbstractAnalysisServicesDataModelMember {
   /**
    * Defaults to "[Measures]" in both constructors and when the XML lacks the attribute.
    */
   private String hierarchy;
   private String expression;
   private boolean visible;
   private DOMEditController editController;

   public AnalysisServicesCalculatedMemberElement() {
      this.hierarchy = "[Measures]";
      this.visible = true;
   }

   public AnalysisServicesCalculatedMemberElement(DOMImportExportHandler handler, LNElement element) {
      super(handler, element);
      this.hierarchy = "[Measures]";
      this.visible = true;
      // Runs after the defaults are set so that values read from XML override them.
      this.readAttributes(element);
   }

   @Override
   @NotNull
   public Data getTypeName() {
      return UIText.DE("berechnetes Element");
   }

   @Override
   @NotNull
   public Symbol getSymbol() {
      // getCubeElement throws IllegalStateException when there is no cube ancestor, so this fails
      // on a node not yet placed under a cube.
      return this.getCubeElement().isActivated() ? Symbol.DIFFERENCE_ELIMINATION_16 : Symbol.createDisabledSymbol(Symbol.DIFFERENCE_ELIMINATION_16);
   }

   @Override
   public int getRowFormatID() {
      return this.getCubeElement().isActivated() ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
   }

   /**
    * Returns "" for a null or empty expression. Otherwise, with hierarchy "[Measures]", a
    * toString() of "Margin", expression "[Sales]-[Cost]" and visible true, the result is "CREATE
    * MEMBER CURRENTCUBE.[Measures].Margin\n AS [Sales]-[Cost],\nVISIBLE = 1;".
    */
   public String getCalculation() {
      if (StringUtil.isEmpty(this.expression)) {
         return "";
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append("CREATE MEMBER CURRENTCUBE.").append(this.hierarchy).append(".").append(this.toString());
         builder.append("\n AS ").append(this.expression).append(",");
         String visibleValue = this.visible ? "1" : "0";
         builder.append("\nVISIBLE = ").append(visibleValue).append(';');
         return builder.toString();
      }
   }

   @Override
   public void validateNode(List<Data> list) {
      // The hierarchy is checked only for emptiness, while the expression must contain
      // non-whitespace text, so a whitespace-only expression is reported here.
      if (StringUtil.isEmpty(this.hierarchy)) {
         list.add(UIText.DE("Bitte geben Sie als übergeordnetes Element mindestens eine Hierarchie an!"));
      }

      if (StringUtil.trimToNull(this.expression) == null) {
         list.add(UIText.DE("Bitte geben Sie einen Ausdruck an!"));
      }

   }

   @Override
   public DOMEditController getEditController() {
      // Created lazily on first request and then reused for the lifetime of this element.
      if (this.editController == null) {
         this.editController = new AnalysisServicesCalculatedMemberEditController(this);
      }

      return this.editController;
   }

   @Override
   public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean flag, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
      return new AnalysisServicesCalculatedMemberDPSection(context, model, mode);
   }

   @Override
   protected DOMVersion getLeastAvailableElementVersion() {
      // Reports V8_1 as the earliest DOMVersion this element type is available in.
      return DOMVersion.V8_1;
   }

   @Override
   protected void doFillXMLElement(LNElement element) {
      // The attribute names are the same strings as the edit controller's key constants.
      element.setAttribute("expression", XMLUtil.toString(this.expression));
      element.setAttribute("memberVisible", XMLUtil.toString(this.visible));
      element.setAttribute("hierarchy", XMLUtil.toString(this.hierarchy));
   }

   private void readAttributes(LNElement element) {
      this.expression = XMLUtil.getString(element, "expression");
      // The fallbacks true and "[Measures]" match the constructor defaults.
      this.visible = XMLUtil.getBoolean(element, "memberVisible", true);
      this.hierarchy = XMLUtil.getString(element, "hierarchy", "[Measures]");
   }

   private void setExpression(DOMUIContext context, String expression) {
      // Util.equals is used so that null values compare without error; nodeChanged fires only on a
      // real change.
      if (!Util.equals(this.expression, expression)) {
         this.expression = expression;
         this.nodeChanged(context);
      }

   }

   private void setVisible(DOMUIContext context, boolean visible) {
      if (this.visible != visible) {
         this.visible = visible;
         this.nodeChanged(context);
      }

   }

   private void setHierarchy(DOMUIContext context, String hierarchy) {
      if (!Util.equals(this.hierarchy, hierarchy)) {
         this.hierarchy = hierarchy;
         this.nodeChanged(context);
      }

   }

   private String getHierarchy() {
      return this.hierarchy;
   }

   private String getExpression() {
      return this.expression;
   }

   private boolean isVisible() {
      return this.visible;
   }

   public AnalysisServicesCubeElement getCubeElement() {
      // Starts at the immediate parent and returns the nearest AnalysisServicesCubeElement
      // ancestor.
      for(AbstractDOMNode parent = this.getParent(); parent != null; parent = parent.getParent()) {
         if (parent instanceof AnalysisServicesCubeElement) {
            return (AnalysisServicesCubeElement)parent;
         }
      }

      throw new IllegalStateException("snh: no AnalysisServicesCubeElement found in Hierarchy!");
   }

   public static class AnalysisServicesCalculatedMemberEditController extends AbstractDOMLeafEditController<AnalysisServicesCalculatedMemberElement> {
      /**
       * The key strings equal the XML attribute names written in doFillXMLElement.
       */
      public static final String EXPRESSION = "expression";
      public static final String MEMBER_VISIBLE = "memberVisible";
      public static final String HIERARCHY = "hierarchy";

      private AnalysisServicesCalculatedMemberEditController(AnalysisServicesCalculatedMemberElement element) {
         super(element);
      }

      @Override
      protected Object doGetValue(DOMUIContext context, AnalysisServicesCalculatedMemberElement element, String key) {
         if (Util.equals(key, "expression")) {
            return element.getExpression();
         } else if (Util.equals(key, "memberVisible")) {
            return element.isVisible();
         } else {
            return Util.equals(key, "hierarchy") ? element.getHierarchy() : null;
         }
      }

      @Override
      protected List<String> doSetValue(DOMUIContext context, AnalysisServicesCalculatedMemberElement element, String key, Object value) {
         if (Util.equals(key, "expression")) {
            element.setExpression(context, (String)value);
         } else if (Util.equals(key, "memberVisible")) {
            // The cast unboxes the value, so a null value here throws NullPointerException.
            element.setVisible(context, (Boolean)value);
         } else if (Util.equals(key, "hierarchy")) {
            element.setHierarchy(context, (String)value);
         }

         // Always reports the given key as changed, even when the value was unchanged or the key
         // is unknown.
         return Arrays.asList(key);
      }
   }
}
