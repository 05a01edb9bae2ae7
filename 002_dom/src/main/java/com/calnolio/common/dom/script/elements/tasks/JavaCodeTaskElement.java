/*
 * Provides a script element whose task body is user-editable Java source, kept in a JavaCode that
 * compiles to a DynamicJavaTask. Validation, source text, compilation results, least version and
 * the state after kill or paste are all delegated to that JavaCode. New nodes get a hidden execute
 * method that stores the context in a hidden field and calls doExecute, which the designer fills
 * in. At run time doCreateTask instantiates the compiled class with the given class loader and
 * wraps it in a Task. The code is read from and written to a child element named "JavaCode".
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.api.impl.ScriptExecutionContextImpl;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.classes.ClassElement;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.java.LocalMemberPart;
import com.calnolio.common.dom.script.java.LocalMethodPart;
import com.calnolio.common.dom.script.java.Part;
import com.calnolio.common.dom.script.runtime.DynamicJavaTask;
import com.calnolio.common.dom.script.sections.tasks.JavaCodeTaskElementDPSection;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JavaCodeTaskElement extends TaskElement implements DOMNodeListener, JavaCodeOwner {

    /**
     * Setup for newly created nodes. It relies on the "execute" method part that the no-argument
     * constructor adds, so it only works for nodes built that way.
     */
    public static final DOMUserActions.NewNodeConfiguration<JavaCodeTaskElement> DEFAULT_JAVA_TASK_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<JavaCodeTaskElement>(JavaCodeTaskElement.class, UIText.DE("Java-Aufgabe"), Symbol.CODE_JAVA) {

        @Override
        protected void configureNewNode(JavaCodeTaskElement n, AbstractDOMNode parent) {
            super.configureNewNode(n, parent);
            JavaCode<?> code = n.getJavaCode();
            // Add a member field for the execution context
            code.addMemberPart(new LocalMemberPart(Part.Editability.HIDDEN, Part.Visibility.PRIVATE, "ScriptExecutionContext", "context", null), null);
            // Add the delegating execute method
            LocalMethodPart mp = (LocalMethodPart)code.getMethodPart("execute");
            // execute is hidden from the designer; its body copies the passed context into the
            // hidden field before calling doExecute, so code written in doExecute reaches the
            // context through that field.
            mp.setEditability(Part.Editability.HIDDEN);
            mp.setBody("this.context = context;\ndoExecute();", null);
            // add the executing method that the designer can work with
            code.addMethodPart(new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, "void", "doExecute", null, "ScriptExecutionException", null), null);
        }
    };
    
    /**
     * Replaced by loadFromXML when the node is read from XML; the getter and the edit operation
     * always hand out this same instance, which is edited in place.
     */
    private JavaCode<DynamicJavaTask> code;
    private DOMEditController editController;
    /**
     * Set at the start of doKill and never reset, so isKillingInProgress reports true while the
     * superclass and the code are being torn down.
     */
    private boolean killing = false;
    
    /**
     * Creates code with the prefix "Task" and DynamicJavaTask as its base, and a public,
     * non-deletable execute(ScriptExecutionContext) method that configureNewNode later looks up by
     * name.
     */
    public JavaCodeTaskElement() {
        code = new JavaCode<DynamicJavaTask>(this, "Task", DynamicJavaTask.class.getSimpleName(), null, false);
        code.addMethodPart(new LocalMethodPart(Part.Editability.NOT_DELETABLE, Part.Visibility.PUBLIC, "void", "execute", "ScriptExecutionContext context", "ScriptExecutionException", null), null);
    }
    
    public JavaCodeTaskElement(DOMImportExportHandler importExportManager, LNElement xmlElement) {
        super(importExportManager, xmlElement);
        loadFromXML(importExportManager, xmlElement);
    }

    @Override
    public void setActivated(DOMUIContext uiContext, boolean activated) {
        super.setActivated(uiContext, activated);
        // The code is told its content changed after the activation state is updated by the
        // superclass, so that it sees the new state.
        code.contentChanged(uiContext);
    }
    
    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Java-Aufgabe");
    }
    
    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        code.validate(errors);
    }

    @Override
    public String getJavaClassName() {
        return code.getJavaClassName();
    }
    
    @Override
    public String getSourceCode() {
        return code.getSourceCode();
    }
    
    @Override
    public void updateCompilationResult(CompilationResult ret) {
        code.updateCompilationResult(ret);
    }

    @Override
    public JavaCode.CompilationState getCompilationState() {
        return code.getCompilationState();
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        super.subjectChanged(context, subject);
        // A change to a ClassElement only schedules validation of this node through the validation
        // manager; it is not validated right away.
        if (subject instanceof ClassElement) {
            // a class has changed
            context.getNodeValidationManager().scheduleValidation(this);
        } else {
            super.subjectChanged(context, subject);
        }
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode nod, AbstractDOMNode parent) {
        super.nodeKilled(context, nod, parent);
        // Removing a ClassElement also schedules validation of this node.
        if (nod instanceof ClassElement) {
            // Re-schedule validation
            context.getNodeValidationManager().scheduleValidation(this);
        }
    }
    
    @Override
    public DOMEditController getEditController() {
        // Created lazily on first request, then reused for the life of the element.
        if (editController == null) editController = new JavaCodeTaskEditController(this);
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext domUIContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new JavaCodeTaskElementDPSection(domUIContext, model, mode, options);
    }
    
    @Override
    public void fireTaskParameterConfigurationChanged(DOMExecutionContext context) {
        // task input/output may have changed
        getJavaCode().updateTaskParameter(context, true);
        // The code's task parameters are updated before the superclass fires the change, so
        // anything notified by the superclass sees the refreshed code.
        super.fireTaskParameterConfigurationChanged(context);
    }
    
    @Override
    public boolean isKillingInProgress() {
        return killing;
    }
    
    @Override
    protected DOMVersion doGetLeastAvailableElementVersion() {
        return code.getLeastAvailableVersion();
    }

    @Override
    protected Symbol doGetSymbol() {
        return Symbol.CODE_JAVA;
    }

    @Override
    protected Task doCreateTask(final ProcessLogger processLogger, ClassLoader loader) throws ScriptExecutionException {
        // One instance of the compiled class is created when the task is built, and the logger is
        // attached to it once. Every run of the returned Task reuses that instance, wrapping the
        // run's context together with the logger in a new ScriptExecutionContextImpl.
        final DynamicJavaTask task = code.newInstance(loader);
        task.setProcessLogger(processLogger);
        return new Task(processLogger, toString()) {
            @Override
            public void doExecute(ScriptExecutionContext currentContext) throws ScriptExecutionException {
                task.execute(new ScriptExecutionContextImpl(currentContext, processLogger));
            }

        };
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        super.doFillXMLElement(xmlElement);
        // The child name must match the one loadFromXML reads, or the code is lost on reload.
        xmlElement.addChild(code.getXMLElement("JavaCode"));
    }
    
    @Override
    protected void doKill(DOMExecutionContext context) {
        killing = true;
        super.doKill(context);
        code.kill(context);
    }
    
    @Override
    protected void nodePasted(DOMExecutionContext targetContext) {
        super.nodePasted(targetContext);
        // Schedule a compilation
        code.scheduleCompiling(targetContext);
    }
    
    private JavaCode<DynamicJavaTask> getJavaCode() {
        return code;
    }
    
    private void loadFromXML(DOMImportExportHandler importExportManager, LNElement xmlElement) {
        // Builds the code from the "JavaCode" child, using the same prefix and base type as the
        // no-argument constructor.
        code = new JavaCode<DynamicJavaTask>(importExportManager, this, "Task", DynamicJavaTask.class.getSimpleName(), null, xmlElement.getChild("JavaCode"));
    }
    
    /**
     * Edit controller that exposes the JavaCode under the JAVA_CODE key and refreshes the code
     * when the element name changes.
     */
    public static class JavaCodeTaskEditController extends AbstractTaskElement.AbstractTaskElementEditController<JavaCodeTaskElement> {
        public static final String JAVA_CODE = "javaCode";
        
        public JavaCodeTaskEditController(JavaCodeTaskElement element) {
            super(element);
            registerEditControllerOperation(JAVA_CODE, new JavaCodeOperation());
        }

        @Override
        protected List<String> setElementName(DOMUIContext uiContext, String name) {
            List<String> changed = super.setElementName(uiContext, name);
            // An empty list means the superclass did not change the name, so the code is refreshed
            // only on a real rename.
            if (!changed.isEmpty()) {
                // notify java code that name has changed
                getNode().getJavaCode().contentChanged(uiContext);
            }
            return changed;
        }
    }
    
    /**
     * The code object is edited in place, so setValue ignores the passed value and only reports
     * the JAVA_CODE key as changed.
     */
    private static class JavaCodeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JavaCodeTaskElement, JavaCode<?>> {
        @Override
        protected List<String> setValue(DOMUIContext uiContext, JavaCodeTaskElement node, JavaCode<?> value) {
            // the code object is edited in place, only the change is reported
            return Collections.singletonList(JavaCodeTaskEditController.JAVA_CODE);
        }
        
        @Override
        protected JavaCode<?> getValue(DOMUIContext uiContext, JavaCodeTaskElement node) {
            return node.getJavaCode();
        }
    }
}
