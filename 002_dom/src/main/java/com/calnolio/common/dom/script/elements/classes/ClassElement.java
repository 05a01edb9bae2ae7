/*
 * Models one Java class inside a script by wrapping a JavaCode object that holds the class name
 * and source, and delegates validation, compilation state and source queries to it. The node keeps
 * the script's Classes registry in step with itself. Attaching it to a parent or pasting it adds
 * it to the registry, and killing it removes it. Each of these reschedules every class element of
 * the script. Renaming goes through the nested edit controller, which turns spaces into
 * underscores before it updates the Java class name.
 */
package com.calnolio.common.dom.script.elements.classes;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.java.HelperClassPart;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.sections.classes.ClassElementDPSection;
import com.calnolio.common.dom.script.util.Classes;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.compiler.CompilationResult;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a java class in a {@link com.calnolio.common.dom.script.elements.Script}.
 */
public class ClassElement extends ScriptElement implements JavaCodeOwner {

  /**
   * Holds the class name and source. When the node is read from XML, loadJavaCode builds it;
   * otherwise it starts with the placeholder name "NoName".
   */
  private JavaCode<Object> javaCode;

  private DOMEditController editController;

  /**
   * Set at the start of doKill and never reset, so isKillingInProgress reports true from then on.
   */
  private boolean killing = false;

  public ClassElement() {
    javaCode = new JavaCode<>(this, "NoName", null, null, false);
  }

  public ClassElement(DOMImportExportHandler handler, LNElement xmlElem) {
    super(handler, xmlElem);
    // Builds the JavaCode from the same XML element, reading the class name attribute that
    // doFillXMLElement writes.
    loadJavaCode(handler, xmlElem);
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Klasse");
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_CONTENT_BLUE;
  }

  @NotNull
  @Override
  public Symbol getSymbol() {
    return Symbol.OLAP_DATAMODEL;
  }

  /**
   * Reads the current name and source on each call, so an earlier rename or edit shows up in the
   * unit.
   */
  public HelperClassPart createHelperClassPart() {
    return HelperClassPart.createCompilationUnit(
            javaCode.getJavaClassName(),
            javaCode.getSourceCode()
    );
  }

  @Override
  public void validateNode(List<Data> errorList) {
    javaCode.validate(errorList);
  }

  @Override
  public void updateCompilationResult(CompilationResult compilationResult) {
    javaCode.updateCompilationResult(compilationResult);
  }

  @Override
  public JavaCode.CompilationState getCompilationState() {
    return javaCode.getCompilationState();
  }

  @Override
  public String getJavaClassName() {
    return javaCode.getJavaClassName();
  }

  @Override
  public String getSourceCode() {
    return javaCode.getSourceCode();
  }

  @Override
  public DOMEditController getEditController() {
    if (editController == null) {
      editController = new ClassElementEditController(this);
    }
    return editController;
  }

  @Override
  public DOMDPSection createDOMDPSection(
      DOMUIContext context,
      DOMDPSectionModel parent,
      boolean tabbed,
      DOMGUIController.Mode mode,
      DOMGUIController.Options... options
  ) {
    return new ClassElementDPSection(context, parent, mode, options);
  }

  @Override
  public boolean isKillingInProgress() {
    return killing;
  }

  @Override
  protected void doKill(DOMExecutionContext context) {
    // Raised before super.doKill and javaCode.kill, so anything they trigger can see through
    // isKillingInProgress that this node is going away.
    killing = true;
    super.doKill(context);
    javaCode.kill(context);
    // A node without a script has nothing to unregister. Otherwise it leaves the registry, the
    // Java content is flagged as changed, and the remaining class elements are rescheduled.
    if (getScript() != null) {
      Classes classes = getScript().getClasses();
      classes.removeClass(this);
      classes.javaContentChanged();
      classes.scheduleAllClassElements(context);
    }
  }

  @Override
  protected DOMVersion getLeastAvailableElementVersion() {
    return javaCode.getLeastAvailableVersion();
  }

  @Override
  protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
    super.parentChanged(context, oldParent, newParent);
    // Registers only on a first attachment, from no parent to a parent; a move between two parents
    // leaves the registry untouched.
    if (oldParent == null && newParent != null) {
      Script script = getScript();
      if (script != null) {
        // register at script if existing
        Classes classes = script.getClasses();
        classes.addClass(this);
        classes.scheduleAllClassElements(context);
      }
    }
  }

  @Override
  protected void nodePasted(DOMExecutionContext context) {
    super.nodePasted(context);

    // Unlike parentChanged, pasting also flags the Java content as changed before rescheduling.
    Classes classes = getScript().getClasses();
    classes.addClass(this);
    classes.javaContentChanged();
    classes.scheduleAllClassElements(context);
  }

  @Override
  protected void doFillXMLElement(LNElement xmlElem) {
    xmlElem.addChild(javaCode.getXMLElement("JavaCode"));
    // Saves toString as the class name that loadJavaCode reads back.
    xmlElem.setAttribute("javaCodeClassName", XMLUtil.toString(toString()));
  }

  private JavaCode<Object> getJavaCode() {
    return javaCode;
  }

  private void loadJavaCode(DOMImportExportHandler handler, LNElement xmlElem) {
    final String javaCodeClassName = XMLUtil.getString(xmlElem, "javaCodeClassName");
    // Spaces become underscores, so the attribute value "Order Item" yields the Java class name
    // "Order_Item"; the source comes from the nested JavaCode child.
    javaCode = new JavaCode<>(
        handler,
        this,
        StringUtil.replace(javaCodeClassName, " ", "_"),
        null,
        null,
        xmlElem.getChild("JavaCode")
    );
  }

  /**
   * Exposes the element's JavaCode under the key JAVA_CODE and keeps the Java class name in step
   * with the element name.
   */
  public static class ClassElementEditController extends AbstractDOMLeafEditController<ClassElement> {

    private final ClassElement element;

    public static final String JAVA_CODE = "JavaCode";

    private ClassElementEditController(ClassElement element) {
      super(element);
      this.element = element;
      // The getter returns the element's JavaCode. The setter marks the node changed, reschedules
      // the script's class elements and reports JAVA_CODE as the only changed key.
      registerEditControllerOperation(JAVA_CODE,
          new AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ClassElement, JavaCode>() {
            @Override
            protected List<String> setValue(DOMUIContext context, ClassElement target, JavaCode value) {
              target.nodeChanged(context);
              rescheduleClasses(context, target);
              return Arrays.asList(JAVA_CODE);
            }

            @Override
            protected JavaCode getValue(DOMUIContext context, ClassElement target) {
              return target.getJavaCode();
            }
          });
    }

    @Override
    protected List<String> setElementName(DOMUIContext context, String newName) {
      // The element name is set first through the superclass; the Java class name follows, and the
      // superclass's changed keys are returned as they are.
      List<String> changedPanels = super.setElementName(context, newName);
      applyClassName(newName, context);
      return changedPanels;
    }

    private void applyClassName(String className, DOMUIContext context) {
      // The third argument is true only when the element's future parent is the same object as its
      // current parent.
      element.getJavaCode().setJavaClassName(StringUtil.replace(className, " ", "_"), context,
          element.getFutureParent() == element.getParent());
    }

    private void rescheduleClasses(DOMUIContext context, ClassElement element) {
      // Without a script there is nothing to reschedule, so the call does nothing.
      Script script = element.getScript();
      if (script != null) {
        script.getClasses().scheduleAllClassElements(context);
      }
    }
  }
}
