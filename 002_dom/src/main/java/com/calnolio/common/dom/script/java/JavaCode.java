/*
 * Holds the parts of one generated Java class for a script element (imports, members, methods and
 * inner classes), renders them into source text, compiles that text and creates instances of the
 * compiled class. Edits go through contentChanged, which marks the state DEPRECATED, drops the
 * cached source and, when given a context, schedules the inner CompilationValidator. The validator
 * compiles this class together with the script's other helper classes and passes the result to
 * updateCompilationResult. That method stores the result, sets COMPILED or MISSING_COMPILER, hands
 * this class's compiler messages to its parts and notifies listeners; when any listeners are
 * registered, this happens on the Swing event thread. Parts are saved by getXMLElement and
 * restored by the loading constructor, whose import finalizer later removes stale parts and syncs
 * task parameters.
 */
package com.calnolio.common.dom.script.java;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.Validatable;
import com.calnolio.common.dom.script.api.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.classes.ClassElement;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.runtime.AbstractDOMDynamicJava;
import com.calnolio.common.dom.script.util.Classes;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.base_data.Data;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.time.financial.PostingPeriod;
import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.period.Days;
import ln.base_data.uri.URI;
import ln.base_reflection.ReflectionUtil;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.DataRowMetaData;
import ln.source.api.Date;
import ln.source.api.IllegalDataException;
import ln.source.api.InputDataRow;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptUtil;
import ln.source.java.CallStack;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * T is the type that newInstance casts the created object to. The caller chooses it, and nothing
 * here checks it against the compiled class.
 */
public class JavaCode<T> {
    /**
     * The owning element. It decides the class name suffix, where compilation is scheduled, and
     * which task parameters become member parts.
     */
    private final ScriptElement scriptElement;
    /**
     * Within each section of the generated source, parts appear in the order their folder lists
     * them.
     */
    private ImportPartFolder importPartFolder = new ImportPartFolder(this);
    private MemberPartFolder memberPartFolder = new MemberPartFolder(this);
    private PartFolder<MethodPart> methodPartFolder = new PartFolder<>(this, MethodPart.class);
    private InnerClassPartFolder innerClassPartFolder = new InnerClassPartFolder(this);
    /**
     * Written as the package line of the source and used as the prefix in getQualifiedClassName.
     * Both places allow null, which means no package line and no prefix.
     */
    private String packageName = "com.calnolio.common.dom.script.rt";
    /**
     * The simple class name. Compiler message file names are matched against it, and it keeps this
     * class out of the extra helper units during compile.
     */
    private transient String javaClassName;
    private final transient String superClassName;
    private final transient String interfaceNames;
    /**
     * Cached rendered source. Null means getSourceCode must rebuild it; contentChanged and
     * refreshParts set it back to null.
     */
    private transient String sourceCode;
    /**
     * Both constructors start in DEPRECATED, so the first validator run always compiles unless a
     * loaded state replaces it.
     */
    private transient CompilationState compilationState;
    /**
     * The last compiler result. It is transient and not part of the saved XML, so a freshly loaded
     * instance has none until it is compiled again.
     */
    private transient CompilationResult compilationResult;
    /**
     * When this list is not empty, updateCompilationResult moves its work onto the Swing event
     * thread before touching parts or calling listeners.
     */
    private transient List<JavaCode.Listener> listeners;
    /**
     * False while a constructor runs. During that time contentChanged only resets the state and
     * the cache and fires no events.
     */
    private boolean initialized;
    /**
     * Chooses which set of default imports is added. It is also handed to SourceCodeFiller for
     * parts to query, and it round-trips through the useNewData attribute.
     */
    private boolean useNewData;
    /**
     * There is a single validator per instance, so every scheduleCompiling call submits the same
     * object and shares its dirty flag.
     */
    private final CompilationValidator validator;

    /**
     * Builds an empty class: a name derived from the element, the hidden default imports added
     * without a context, and initialized set last. Any contentChanged reached during setup
     * therefore stays silent.
     */
    public JavaCode(ScriptElement scriptElement, String baseClassName, String superClassName, String interfaceNames, boolean useNewData) {
        this.compilationState = JavaCode.CompilationState.DEPRECATED;
        this.listeners = new ArrayList();
        this.validator = new JavaCode.CompilationValidator();
        this.scriptElement = scriptElement;
        this.javaClassName = this.createClassName(baseClassName, scriptElement);
        this.superClassName = superClassName;
        this.interfaceNames = interfaceNames;
        this.useNewData = useNewData;
        this.addDefaultImports((DOMExecutionContext)null);
        this.initialized = true;
    }

    /**
     * Rebuilds from a saved element, and the order of steps matters. Default imports are added
     * first, because loadParts skips hidden imports. loadParts may then restore the saved
     * compilation state. Finally, a saved class name that differs from the one computed now forces
     * DEPRECATED, so the class is recompiled under its current name.
     */
    public JavaCode(DOMImportExportHandler handler, ScriptElement scriptElement, String baseClassName, String superClassName, String interfaceNames, LNElement element) {
        this.compilationState = JavaCode.CompilationState.DEPRECATED;
        this.listeners = new ArrayList();
        this.validator = new JavaCode.CompilationValidator();
        this.scriptElement = scriptElement;
        this.javaClassName = this.createClassName(baseClassName, scriptElement);
        this.superClassName = superClassName;
        this.interfaceNames = interfaceNames;
        // A missing attribute reads as false, so such elements get the older default imports.
        this.useNewData = XMLUtil.getBoolean(element, "useNewData", false);
        this.addDefaultImports(handler.getDOMExecutionContext());
        this.loadParts(handler, element);
        if (!Util.equals(XMLUtil.getString(element, "javaClassName"), this.javaClassName)) {
            this.compilationState = JavaCode.CompilationState.DEPRECATED;
        }

        this.initialized = true;
    }

    /**
     * Adds the imports every generated class needs, all marked HIDDEN. Because loadParts drops
     * hidden imports when reading XML, this method is their only source. Entries ending in ".*",
     * such as java.util.*, import whole packages.
     */
    private void addDefaultImports(@Nullable DOMExecutionContext context) {
        this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, ScriptExecutionContext.class.getName()), context);
        this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, ScriptUtil.class.getName()), context);
        this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, CallStack.class.getPackage().getName() + ".*"), context);
        this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, AbstractDOMDynamicJava.class.getPackage().getName() + ".*"), context);
        this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, "java.util.*"), context);
        // New data model: row interfaces, script exceptions and the packages of the ln.base_data
        // value types.
        if (this.useNewData) {
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, DataRowMetaData.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, InputDataRow.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, OutputDataRow.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, ScriptExecutionException.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, IllegalDataException.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, Name.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, Int32.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, Bool.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, ln.base_data.time.point.Date.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, PostingPeriod.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, ln.base_data.time.point.Date.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, Days.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, DateInterval.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, OID.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, JDBCConnectionConfig.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, URI.class.getPackage().getName() + ".*"), context);
        } else {
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, Date.class.getPackage().getName() + ".*"), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, ln.source.api.Date.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, HTTPConnectionConfig.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, CalnoLioConnectionConfig.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, Symbol.class.getName()), context);
            this.importPartFolder.addPart(new ImportPart(Part.Editability.HIDDEN, RowFormat.class.getName()), context);
        }

    }

    /**
     * A ClassElement keeps the base name unchanged. Any other element appends "_" and the
     * identifier-safe form of its encoded ID; for example, base "Task" with converted ID "x1"
     * gives "Task_x1". This keeps classes of different elements from clashing.
     */
    private String createClassName(String baseClassName, ScriptElement element) {
        return element instanceof ClassElement ? baseClassName : baseClassName + "_" + InternalScriptUtil.convertToJavaIdentifier(element.getElementID().encode());
    }

    /**
     * An equal name changes nothing and schedules no recompile. A different name goes through
     * contentChanged, because the class header in the cached source uses this name.
     */
    public void setJavaClassName(String javaClassName, DOMUIContext context, boolean scheduleCompile) {
        if (!Util.equals(this.javaClassName, javaClassName)) {
            this.javaClassName = javaClassName;
            this.contentChanged(context, scheduleCompile);
        }

    }

    public String getJavaClassName() {
        return this.javaClassName;
    }

    /**
     * With the default package and class "Task_x1", the result is
     * "com.calnolio.common.dom.script.rt.Task_x1", the name newInstance asks the class loader for.
     */
    private String getQualifiedClassName() {
        String pn = this.packageName != null ? this.packageName + "." : "";
        return pn + this.javaClassName;
    }

    public JavaCodeEditor<T> createJavaCodeEditor(DOMUIContext context, DOMDPSectionModel model) {
        return new JavaCodeEditor<>(context, model, this);
    }

    public JavaSourceCodeViewer createJavaCodeSourceViewer(DOMUIContext context, DOMDPSectionModel model) {
        return new JavaSourceCodeViewer(context, model, this);
    }

    /**
     * Returns only the messages of the current result that belong to this class, or an empty list
     * before any compile. The message list is copied while the result's read lock is held, and the
     * copy is filtered after unlocking, so the lock covers only the copy.
     */
    public List<CompilerMessage> getClassSpecificCompilerMessages() {
        if (this.compilationResult == null) {
            return Collections.emptyList();
        } else {
            List<CompilerMessage> allMessages = null;
            ReentrantReadWriteLock.ReadLock compilerMessageReadLock = this.compilationResult.getCompilerMessageReadLock();
            compilerMessageReadLock.lock();

            try {
                allMessages = new ArrayList(this.compilationResult.getCompilerMessageList());
            } finally {
                compilerMessageReadLock.unlock();
            }

            Iterator iterator = allMessages.iterator();

            while(iterator.hasNext()) {
                CompilerMessage message = (CompilerMessage)iterator.next();
                // Messages without a file name are not filtered out.
                if (message.getFileName() != null) {
                    // The file name is turned into a class name. For example, "/Task_x1.java"
                    // becomes ".Task_x1.java", then "Task_x1.java", then "Task_x1", which equals
                    // javaClassName and is kept.
                    String className = message.getFileName().replace('/', '.');
                    if (className.startsWith(".")) {
                        className = className.substring(1);
                    }

                    if (className.endsWith(".java")) {
                        className = className.substring(0, className.length() - 5);
                    }

                    if (!Util.equals(className, this.javaClassName)) {
                        iterator.remove();
                    }
                }
            }

            return allMessages;
        }
    }

    /**
     * Stores a new compiler result and updates the state, the script's class list, the parts and
     * the listeners, in that order.
     */
    public void updateCompilationResult(final CompilationResult result) {
        // If listeners are registered and the call comes from another thread, the whole update is
        // posted to the event thread and this call returns. With no listeners, it runs on the
        // calling thread.
        if (!this.listeners.isEmpty() && !LNSwingUtilities.isEventDispatchThread()) {
            LNSwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JavaCode.this.updateCompilationResult(result);
                }
            });
        } else {
            // The previous result's write lock is held during the swap, so readers that locked
            // that result in getClassSpecificCompilerMessages are not interleaved with it.
            if (this.compilationResult != null) {
                ReentrantReadWriteLock.WriteLock compilerMessageWriteLock = this.compilationResult.getCompilerMessageWriteLock();
                compilerMessageWriteLock.lock();

                try {
                    this.compilationResult = result;
                } finally {
                    compilerMessageWriteLock.unlock();
                }
            } else {
                this.compilationResult = result;
            }

            // COMPILED is set even when the result contains errors. Errors surface through the
            // parts' messages and through validate, not through this state.
            this.compilationState = this.compilationResult.noCompilerFound() ? JavaCode.CompilationState.MISSING_COMPILER : JavaCode.CompilationState.COMPILED;
            List<Part> allParts = new ArrayList();
            allParts.addAll(this.importPartFolder.getParts());
            allParts.addAll(this.memberPartFolder.getParts());
            allParts.addAll(this.methodPartFolder.getParts());
            // The script's class list receives the whole result. The import, member and method
            // parts receive only the messages filtered to this class.
            this.getScript().getClasses().updateCompilationResult(this.compilationResult);
            List<CompilerMessage> classSpecificMessages = this.getClassSpecificCompilerMessages();
            Iterator partIterator = allParts.iterator();

            while(partIterator.hasNext()) {
                Part part = (Part)partIterator.next();
                part.updateCompilerMessages(classSpecificMessages);
            }

            this.fireCompilationResultChanged();
        }

    }

    public JavaCode.CompilationState getCompilationState() {
        return this.compilationState;
    }

    /**
     * Passes null as both the parameter types and the arguments.
     */
    public T newInstance(ClassLoader loader) throws ScriptExecutionException {
        return this.newInstance(loader, (Class[])null, (Object[])null);
    }

    /**
     * Requires COMPILED; COMPILING, DEPRECATED and MISSING_COMPILER all throw
     * IllegalStateException. The class is loaded by its qualified name, so the given loader must
     * see the compiled output. A class that cannot be found is wrapped in
     * ScriptExecutionException.
     */
    public T newInstance(ClassLoader loader, @Nullable Class[] parameterTypes, @Nullable Object[] arguments) throws ScriptExecutionException {
        if (this.compilationState != JavaCode.CompilationState.COMPILED) {
            throw new IllegalStateException("snh: compile-state should be 'COMPILED', but was '" + this.compilationState + "'!");
        } else {
            try {
                Class loadedClass = loader.loadClass(this.getQualifiedClassName());
                return (T) ReflectionUtil.newInstanceForClass(loadedClass, arguments);
            } catch (ClassNotFoundException e) {
                throw new ScriptExecutionException(e);
            }
        }
    }

    void addImportPart(ImportPart part, @Nullable DOMExecutionContext context) {
        this.importPartFolder.addPart(part, context);
    }

    public void addMemberPart(MemberPart part, @Nullable DOMExecutionContext context) {
        this.memberPartFolder.addPart(part, context);
    }

    public void addMethodPart(MethodPart part, @Nullable DOMExecutionContext context) {
        this.methodPartFolder.addPart(part, context);
    }

    /**
     * index is the position in the method folder, which is also the order of that part within its
     * section of the generated source.
     */
    public void addMethodPart(int index, MethodPart part, @Nullable DOMExecutionContext context) {
        this.methodPartFolder.addPart(index, part, context);
    }

    public InnerClassPartFolder getInnerClassPartFolder() {
        return this.innerClassPartFolder;
    }

    PartFolder<ImportPart> getImportPartFolder() {
        return this.importPartFolder;
    }

    PartFolder<MemberPart> getMemberPartFolder() {
        return this.memberPartFolder;
    }

    public PartFolder<MethodPart> getMethodPartFolder() {
        return this.methodPartFolder;
    }

    /**
     * Calls doKill on every import part, then every member part, then every method part, each with
     * the same context.
     */
    public void kill(DOMExecutionContext context) {
        Iterator iterator = this.importPartFolder.getParts().iterator();

        ImportPart importPart;
        while(iterator.hasNext()) {
            importPart = (ImportPart)iterator.next();
            importPart.doKill(context);
        }

        iterator = this.memberPartFolder.getParts().iterator();

        while(iterator.hasNext()) {
            MemberPart mpart = (MemberPart)iterator.next();
            mpart.doKill(context);
        }

        MethodPart methodPart;
        for(iterator = this.methodPartFolder.getParts().iterator(); iterator.hasNext(); methodPart.doKill(context)) {
            methodPart = (MethodPart)iterator.next();
        }

    }

    public MethodPart getMethodPart(String name) {
        return this.methodPartFolder.getPart(name);
    }

    /**
     * A ClassElement asks the script's class list to schedule all class elements. Any other
     * element marks its validator dirty and submits the validator and then the script's class root
     * to the node validation manager.
     */
    public void scheduleCompiling(DOMExecutionContext context) {
        if (this.scriptElement instanceof ClassElement) {
            this.scriptElement.getScript().getClasses().scheduleAllClassElements(context);
        } else {
            // The dirty flag makes the next compile() run even if the state is COMPILED or
            // COMPILING at that moment.
            this.validator.codeChanged();
            context.getNodeValidationManager().scheduleValidation(this.validator);
            context.getNodeValidationManager().scheduleValidation(this.scriptElement.getScript().getClassRoot());
        }

    }

    /**
     * Adds one localized message when this class's compiler messages contain at least one ERROR.
     * Warnings alone add nothing.
     */
    public void validate(List<Data> errorList) {
        List<CompilerMessage> messages = this.getClassSpecificCompilerMessages();
        if (this.containsErrorMessage(messages)) {
            errorList.add(UIText.DE("Bitte korrigieren Sie die Compiler-Fehler!"));
        }

    }

    /**
     * Adding, removing and firing all synchronize on this object, so a listener change from
     * another thread waits until a running notification loop finishes.
     */
    public synchronized void addJavaCodeListener(JavaCode.Listener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeJavaCodeListener(JavaCode.Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns the cached source or rebuilds it in this fixed layout: package line, imports, class
     * header, then sections for local variables, local methods, task execution methods, global
     * variable access, labels, task parameters and inner classes, followed by the end marker.
     */
    public String getSourceCode() {
        if (this.sourceCode == null) {
            JavaCode.SourceCodeFiller codeFiller = new JavaCode.SourceCodeFiller(this.useNewData);
            if (this.packageName != null) {
                codeFiller.appendLine("package " + this.packageName + ";");
                codeFiller.appendLine("");
            }

            boolean hasImports = false;

            // hasImports becomes true after each loop pass, so the blank line after the imports
            // appears only when at least one import part exists.
            for(Iterator importIterator = this.importPartFolder.getParts().iterator(); importIterator.hasNext(); hasImports = true) {
                ImportPart importPart = (ImportPart)importIterator.next();
                importPart.writeSourceCode(codeFiller);
            }

            if (hasImports) {
                codeFiller.newLine();
            }

            // For example, with a superclass "Base" and interfaces "A, B", the header reads
            // "public class Task_x1 extends Base implements A, B {". Either clause is left out
            // when its name is null.
            codeFiller.append("public class " + this.javaClassName);
            if (this.superClassName != null) {
                codeFiller.append(" extends ");
                codeFiller.append(this.superClassName);
            }

            if (this.interfaceNames != null) {
                codeFiller.append(" implements ");
                codeFiller.append(this.interfaceNames);
            }

            codeFiller.appendLine(" {");
            // The class body is indented two spaces, and decIndent before the closing brace
            // returns to column zero.
            codeFiller.incIndent();
            // Each section writes its banner only before its first matching part, so empty
            // sections leave nothing behind. The method and access sections put a blank line
            // between parts; the variables section does not.
            boolean isFirst = true;
            Iterator iterator = this.memberPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                MemberPart part = (MemberPart)iterator.next();
                // The member folder is walked once per member kind, so each kind ends up in its
                // own section whatever order the folder holds them in.
                if (part instanceof LocalMemberPart) {
                    if (isFirst) {
                        codeFiller.appendLine("// =============================  Variables  =============================");
                        isFirst = false;
                    }

                    part.writeSourceCode(codeFiller);
                }
            }

            isFirst = true;
            iterator = this.methodPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                MethodPart part = (MethodPart)iterator.next();
                if (part instanceof LocalMethodPart) {
                    if (isFirst) {
                        codeFiller.appendLine("// ==============================  Methods  ==============================");
                        isFirst = false;
                    } else {
                        codeFiller.newLine();
                    }

                    part.writeSourceCode(codeFiller);
                }
            }

            isFirst = true;
            iterator = this.methodPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                MethodPart part = (MethodPart)iterator.next();
                if (part instanceof TaskExecutionPart) {
                    if (isFirst) {
                        codeFiller.appendLine("// ======================  Task Execution Methods  =======================");
                        isFirst = false;
                    } else {
                        codeFiller.newLine();
                    }

                    part.writeSourceCode(codeFiller);
                }
            }

            isFirst = true;
            iterator = this.memberPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                MemberPart part = (MemberPart)iterator.next();
                if (part instanceof GlobalMemberAccessPart) {
                    if (isFirst) {
                        codeFiller.appendLine("// ===================  Access to Global Variables  ======================");
                        isFirst = false;
                    } else {
                        codeFiller.newLine();
                    }

                    part.writeSourceCode(codeFiller);
                }
            }

            isFirst = true;
            iterator = this.memberPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                MemberPart part = (MemberPart)iterator.next();
                if (part instanceof LabelPart) {
                    if (isFirst) {
                        codeFiller.appendLine("// ===================  Access to Labels  ======================");
                        isFirst = false;
                    } else {
                        codeFiller.newLine();
                    }

                    part.writeSourceCode(codeFiller);
                }
            }

            isFirst = true;
            iterator = this.memberPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                MemberPart part = (MemberPart)iterator.next();
                if (part instanceof TaskParameterPart) {
                    if (isFirst) {
                        codeFiller.appendLine("// ===================  Access to Task parameters  ======================");
                        isFirst = false;
                    } else {
                        codeFiller.newLine();
                    }

                    part.writeSourceCode(codeFiller);
                }
            }

            iterator = this.innerClassPartFolder.getParts().iterator();

            while(iterator.hasNext()) {
                InnerClassPart part = (InnerClassPart)iterator.next();
                // This banner is written before every inner class, not only before the first one.
                codeFiller.appendLine("// ===========================  Inner Classes ============================");
                part.writeSourceCode(codeFiller);
            }

            codeFiller.appendLine("// ===========================  End of Class  ============================");
            codeFiller.decIndent();
            codeFiller.appendLine("}");
            // Cached until contentChanged or refreshParts clears it.
            this.sourceCode = codeFiller.getSourceCode();
        }

        return this.sourceCode;
    }

    /**
     * Same as the two-argument form with compiling scheduled.
     */
    public void contentChanged(DOMExecutionContext context) {
        this.contentChanged(context, true);
    }

    /**
     * Marks the code outdated and clears the source cache every time. Once the object is
     * initialized, it also updates the script's class list and can schedule a compile. It then
     * fires a node change when a context is given, and always notifies the listeners.
     */
    public void contentChanged(DOMExecutionContext context, boolean scheduleCompile) {
        this.compilationState = JavaCode.CompilationState.DEPRECATED;
        this.sourceCode = null;
        if (this.initialized) {
            // Without a context, no class list update, compile or node event happens, but the
            // listeners below are still notified.
            if (context != null) {
                Script script = this.getScript();
                if (script != null) {
                    Classes classes = script.getClasses();
                    classes.javaContentChanged();
                    // A class element also refreshes its own entry in the script's class list.
                    if (this.scriptElement instanceof ClassElement) {
                        classes.updateClass((ClassElement)this.scriptElement);
                    }

                    if (scheduleCompile) {
                        this.scheduleCompiling(context);
                    }
                }

                this.scriptElement.fireNodeChanged(context);
            }

            this.fireJavaCodeChanged();
        }
    }

    /**
     * Writes the useNewData flag, the import, member and method folders, the compilation state,
     * the class name and the version attribute. loadParts trusts the saved compilation state only
     * when the version is "version1".
     */
    public LNElement getXMLElement(String tagName) {
        LNElement element = new LNElement(tagName);
        element.setAttribute("useNewData", XMLUtil.toString(this.useNewData));
        element.addChild(this.importPartFolder.toElement("ImportParts"));
        element.addChild(this.memberPartFolder.toElement("MemberParts"));
        element.addChild(this.methodPartFolder.toElement("MethodParts"));
        element.setAttribute("compilationState", XMLUtil.toString(this.compilationState.name()));
        element.setAttribute("javaClassName", XMLUtil.toString(this.javaClassName));
        element.setAttribute("version", XMLUtil.toString("version1"));
        return element;
    }

    /**
     * True when any import, member or method part has an error and is not hidden. It stops at the
     * first such part.
     */
    public boolean containsVisibleErrorPart() {
        Iterator iterator = this.importPartFolder.getParts().iterator();

        Part part;
        while(iterator.hasNext()) {
            part = (Part)iterator.next();
            if (part.hasError() && !part.isHidden()) {
                return true;
            }
        }

        iterator = this.memberPartFolder.getParts().iterator();

        while(iterator.hasNext()) {
            part = (Part)iterator.next();
            if (part.hasError() && !part.isHidden()) {
                return true;
            }
        }

        iterator = this.methodPartFolder.getParts().iterator();

        // The loop returns false once the method parts run out; otherwise it stops at the first
        // method part that has an error and is not hidden.
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            part = (Part)iterator.next();
        } while(!part.hasError() || part.isHidden());

        return true;
    }

    /**
     * Makes the TaskParameterPart members match the handler's input and output parameters. It adds
     * a NOT_DELETABLE part for each new parameter name, removes parts whose name no longer
     * matches, and calls contentChanged when anything changed or forceUpdate is set.
     */
    public void updateTaskParameter(DOMExecutionContext context, boolean forceUpdate) {
        if (this.scriptElement == null) {
            return;
        }

        TaskParameterHandler pHandler;
        // A taskable element uses its own handler, and a pipeline entry uses its pipeline
        // element's handler. Any other element, or an entry without a pipeline element, leaves the
        // parts untouched.
        if (this.scriptElement instanceof TaskableElement) {
            pHandler = ((TaskableElement)this.scriptElement).getTaskParameterHandler();
        } else {
            if (!(this.scriptElement instanceof PipelineEntryElement)) {
                return;
            }

            if (((PipelineEntryElement)this.scriptElement).getPipelineElement() == null) {
                return;
            }

            pHandler = ((PipelineEntryElement)this.scriptElement).getPipelineElement().getTaskParameterHandler();
        }

        boolean dirty = false;
        // Starts with all existing parameter parts; whatever is still matched by a parameter is removed again
        Map<String, TaskParameterPart> missingParameterParts = new HashMap();
        Iterator memberIterator = this.memberPartFolder.getParts().iterator();

        MemberPart part;
        while(memberIterator.hasNext()) {
            part = (MemberPart)memberIterator.next();
            if (part instanceof TaskParameterPart) {
                missingParameterParts.put(part.getName(), (TaskParameterPart)part);
            }
        }

        boolean found;
        // A parameter without a data type builder gets no part. An existing part with its name
        // stays in the missing map and is removed below.
        for (TaskParameter parameter : pHandler.getInputParameter()) {
            if (parameter.getDataTypeBuilder() != null) {
                found = false;
                // The search runs over the live folder, so a part just added for one parameter is
                // found for a later parameter with the same name and is not added twice.
                memberIterator = this.memberPartFolder.getParts().iterator();

                while(memberIterator.hasNext()) {
                    part = (MemberPart)memberIterator.next();
                    if (part instanceof TaskParameterPart && Util.equals(parameter.getName(), part.getName())) {
                        found = true;
                        missingParameterParts.remove(part.getName());
                        break;
                    }
                }

                if (!found) {
                    this.memberPartFolder.addPart(new TaskParameterPart(Part.Editability.NOT_DELETABLE, parameter.getName()), context);
                    dirty = true;
                }
            }
        }

        // Output parameters follow the same rules as inputs and share the same missing map.
        for (TaskParameter parameter : pHandler.getOutputParameter()) {
            if (parameter.getDataTypeBuilder() != null) {
                found = false;
                memberIterator = this.memberPartFolder.getParts().iterator();

                while(memberIterator.hasNext()) {
                    part = (MemberPart)memberIterator.next();
                    if (part instanceof TaskParameterPart && Util.equals(parameter.getName(), part.getName())) {
                        found = true;
                        missingParameterParts.remove(part.getName());
                        break;
                    }
                }

                if (!found) {
                    this.memberPartFolder.addPart(new TaskParameterPart(Part.Editability.NOT_DELETABLE, parameter.getName()), context);
                    dirty = true;
                }
            }
        }

        // Example: existing parts "a" and "b", and parameters "a" and "c". Here "c" was added
        // above, "b" is still in the map and is removed now, and dirty is true.
        Iterator<TaskParameterPart> missingIterator = missingParameterParts.values().iterator();

        while(missingIterator.hasNext()) {
            TaskParameterPart missingPart = missingIterator.next();
            this.memberPartFolder.removePart(context, missingPart);
            dirty = true;
        }

        // forceUpdate calls contentChanged even when the parts already matched.
        if (dirty || forceUpdate) {
            this.contentChanged(context);
        }

    }

    /**
     * Starts at V8_0 and raises the version to the highest DOM version required by the visibility
     * of any local member or local method. Other part kinds do not affect the result.
     */
    public DOMVersion getLeastAvailableVersion() {
        DOMVersion version = DOMVersion.V8_0;
        Iterator iterator = this.getMemberPartFolder().getParts().iterator();

        MemberPart part;
        while(iterator.hasNext()) {
            part = (MemberPart)iterator.next();
            if (part instanceof LocalMemberPart) {
                version = DOMVersion.highestOf(version, ((LocalMemberPart)part).getVisibility().getDOMVersion());
            }
        }

        iterator = this.getMethodPartFolder().getParts().iterator();

        while(iterator.hasNext()) {
            MethodPart methodPart = (MethodPart)iterator.next();
            if (methodPart instanceof LocalMethodPart) {
                version = DOMVersion.highestOf(version, ((LocalMethodPart)methodPart).getVisibility().getDOMVersion());
            }
        }

        return version;
    }

    Script getScript() {
        return this.scriptElement.getScript();
    }

    ScriptElement getScriptElement() {
        return this.scriptElement;
    }

    /**
     * Compares each message type with ERROR and returns at the first match; an empty list gives
     * false.
     */
    private boolean containsErrorMessage(List<CompilerMessage> messages) {
        for (CompilerMessage message : messages) {
            if (message.getType().equals(CompilerMessage.Type.ERROR)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Recreates the parts from the ImportParts, MemberParts and MethodParts children. All three
     * children are read without a null check. The method also registers a finalizer that runs
     * after the import finishes.
     */
    private void loadParts(DOMImportExportHandler handler, LNElement element) {
        final DOMExecutionContext domExecutionContext = handler.getDOMExecutionContext();
        List<LNElement> children = (List<LNElement>) (List) element.getChild("ImportParts").getChildren();
        Iterator childIterator = children.iterator();

        LNElement child;
        while(childIterator.hasNext()) {
            child = (LNElement)childIterator.next();
            ImportPart part = new ImportPart(handler, child);
            // Hidden imports are skipped because addDefaultImports has already added the hidden
            // set for the current useNewData.
            if (!part.isHidden()) {
                this.addImportPart(part, domExecutionContext);
            }
        }

        children = (List<LNElement>) (List) element.getChild("MemberParts").getChildren();
        childIterator = children.iterator();

        while(childIterator.hasNext()) {
            child = (LNElement)childIterator.next();
            // The attributes are checked in a fixed order: globalMemberPart, then type, then
            // labelPart. A child without any of them becomes a TaskParameterPart.
            if (XMLUtil.containsAttribute(child, "globalMemberPart")) {
                this.addMemberPart(new GlobalMemberAccessPart(handler, child), domExecutionContext);
            } else if (XMLUtil.containsAttribute(child, "type")) {
                this.addMemberPart(new LocalMemberPart(handler, child), domExecutionContext);
            } else if (XMLUtil.containsAttribute(child, "labelPart")) {
                this.addMemberPart(new LabelPart(handler, child), domExecutionContext);
            } else {
                this.addMemberPart(new TaskParameterPart(handler, child), domExecutionContext);
            }
        }

        children = (List<LNElement>) (List) element.getChild("MethodParts").getChildren();
        childIterator = children.iterator();

        while(childIterator.hasNext()) {
            child = (LNElement)childIterator.next();
            if (XMLUtil.containsAttribute(child, "taskExecutionPart")) {
                // Local method parts are added with a null context, while task execution parts get
                // the handler's context.
                this.addMethodPart(new TaskExecutionPart(handler, child), domExecutionContext);
            } else {
                this.addMethodPart(new LocalMethodPart(handler, child), (DOMExecutionContext)null);
            }
        }

        // The saved state replaces DEPRECATED only for elements that carry version "version1". The
        // constructor may still force DEPRECATED afterwards when the class name differs.
        if (XMLUtil.containsAttribute(element, "compilationState") && Util.equals(XMLUtil.getStringOrNull(element, "version"), "version1")) {
            this.compilationState = JavaCode.CompilationState.valueOf(XMLUtil.getString(element, "compilationState"));
        }

        // Runs after the whole import, once the referenced elements can be resolved. It builds the
        // source, removes stale parts, syncs task parameters without forcing, and then tells the
        // script's class list when the code still needs compiling or a present result is an error.
        handler.addImportFinalizer((type, node) -> {
            // The source is built and cached at once. refreshParts below clears it again if it
            // removes any part.
            this.sourceCode = this.getSourceCode();
            this.refreshParts(domExecutionContext);
            this.updateTaskParameter(domExecutionContext, false);
            if (this.compilationState == JavaCode.CompilationState.DEPRECATED || (this.compilationResult != null && this.compilationResult.isError())) {
                ((Script)node).getClasses().javaContentChanged();
            }
        });
    }

    /**
     * Called from contentChanged, after the state and cache have been reset.
     */
    private synchronized void fireJavaCodeChanged() {
        Iterator listenerIterator = this.listeners.iterator();

        while(listenerIterator.hasNext()) {
            JavaCode.Listener listener = (JavaCode.Listener)listenerIterator.next();
            listener.javaCodeChanged();
        }

    }

    /**
     * Called from updateCompilationResult; when listeners exist, that is on the event thread.
     */
    private synchronized void fireCompilationResultChanged() {
        Iterator listenerIterator = this.listeners.iterator();

        while(listenerIterator.hasNext()) {
            JavaCode.Listener listener = (JavaCode.Listener)listenerIterator.next();
            listener.compilationResultChanged();
        }

    }

    /**
     * Removes global access parts whose node source is gone and task execution parts whose task
     * element is gone. Every other part of those kinds refreshes its name.
     */
    private void refreshParts(DOMExecutionContext context) {
        // The list is copied so parts can be removed from the folder while it is being iterated.
        List<MemberPart> memberParts = new ArrayList(this.memberPartFolder.getParts());
        boolean needSourceCodeUpdate = false;
        Iterator memberIterator = memberParts.iterator();

        MemberPart part;
        GlobalMemberAccessPart accessPart;
        while(memberIterator.hasNext()) {
            part = (MemberPart)memberIterator.next();
            if (part instanceof GlobalMemberAccessPart) {
                accessPart = (GlobalMemberAccessPart)part;
                if (accessPart.getNodeSource() == null) {
                    this.memberPartFolder.removePart(context, accessPart);
                    needSourceCodeUpdate = true;
                } else {
                    accessPart.updateName(context);
                }
            }
        }

        List<MethodPart> methodParts = new ArrayList(this.methodPartFolder.getParts());
        Iterator methodIterator = methodParts.iterator();

        while(methodIterator.hasNext()) {
            MethodPart methodPart = (MethodPart)methodIterator.next();
            if (methodPart instanceof TaskExecutionPart) {
                TaskExecutionPart taskPart = (TaskExecutionPart)methodPart;
                if (taskPart.getTaskElement() == null) {
                    this.methodPartFolder.removePart(context, taskPart);
                    needSourceCodeUpdate = true;
                } else {
                    taskPart.refreshName(context);
                }
            }
        }

        // Only the cache and the state are reset. No listener is notified and no compile is
        // scheduled from here.
        if (needSourceCodeUpdate) {
            this.sourceCode = null;
            this.compilationState = JavaCode.CompilationState.DEPRECATED;
        }

    }

    /**
     * javaCodeChanged follows every contentChanged on an initialized instance;
     * compilationResultChanged follows every updateCompilationResult.
     */
    public interface Listener {
        void javaCodeChanged();

        void compilationResultChanged();
    }

    /**
     * Accumulates source text with two-space indentation and tracks row and column, so parts can
     * record where their text lands. Indentation is written lazily by the first append on each
     * line.
     */
    public static class SourceCodeFiller {
        private StringBuffer buffer = new StringBuffer();
        /**
         * Zero-based index of the current line; each appendLine increments it.
         */
        private int rowIndex = 0;
        /**
         * Characters on the current line, including indentation. Zero means the line is untouched
         * and its indentation is still pending.
         */
        private int lineLength = 0;
        private int indentation = 0;
        private final boolean useNewData;

        public SourceCodeFiller(boolean useNewData) {
            this.useNewData = useNewData;
        }

        /**
         * Writes any pending indentation first and then counts the text toward the line length.
         */
        public void append(String str) {
            this.writeIndentIfLineStart();
            this.buffer.append(str);
            this.lineLength += str.length();
        }

        public boolean isUseNewData() {
            return this.useNewData;
        }

        public void newLine() {
            this.appendLine("");
        }

        /**
         * Blank lines from newLine also receive the current indentation spaces before the line
         * break, because append writes them even for an empty string.
         */
        public void appendLine(String str) {
            this.append(str);
            this.buffer.append('\n');
            this.lineLength = 0;
            ++this.rowIndex;
        }

        private void writeIndentIfLineStart() {
            if (this.lineLength == 0) {
                this.buffer.append(StringUtil.getString(this.indentation, ' '));
                this.lineLength = this.indentation;
            }

        }

        public int getCurrentRowIndex() {
            return this.rowIndex;
        }

        /**
         * At the start of a line this returns the indentation the next append will write, not 0;
         * for example, 2 inside the class body.
         */
        int getCurrentColumn() {
            return this.lineLength == 0 ? this.indentation : this.lineLength;
        }

        /**
         * Counts pending indentation as if it were already written. For example, with 40 buffered
         * characters at a line start and indentation 2, it returns 42, the offset where the next
         * text will begin.
         */
        int getTotalLength() {
            return this.buffer.length() + (this.lineLength == 0 ? this.indentation : 0);
        }

        /**
         * Each call must be paired with decIndent. The class body uses one pair, so its lines
         * start at column 2.
         */
        public void incIndent() {
            this.indentation += 2;
        }

        public void decIndent() {
            this.indentation -= 2;
        }

        public String getSourceCode() {
            return this.buffer.toString();
        }
    }

    // Compiles the code when it is outdated or was marked as changed since the last run
    private class CompilationValidator implements Validatable {
        /**
         * Set by codeChanged and cleared by consumeDirtyFlag; atomic because scheduling and
         * validation may run on different threads.
         */
        private AtomicBoolean dirty;

        private CompilationValidator() {
            this.dirty = new AtomicBoolean(false);
        }

        /**
         * Skips compiling while a JavaCodeOwner is being killed; elements that are not owners
         * always compile.
         */
        @Override
        public void validateNode(List<Data> errorList) {
            if (!(JavaCode.this.scriptElement instanceof JavaCodeOwner) || !((JavaCodeOwner)JavaCode.this.scriptElement).isKillingInProgress()) {
                this.compile();
            }

        }

        @Override
        public boolean validationPossible() {
            return true;
        }

        /**
         * Nothing is persisted. After a reload, compile runs again based on the loaded compilation
         * state.
         */
        @Override
        public boolean shouldSaveValidationState() {
            return false;
        }

        /**
         * Compiles only when the code is outdated or marked dirty. This class's unit comes first,
         * followed by every helper class from the script's class list with a different name, and
         * the result goes to updateCompilationResult.
         */
        private void compile() {
            // When the state is already DEPRECATED, the short-circuit skips consumeDirtyFlag, so a
            // pending dirty flag survives and causes one more compile on a later run.
            if (JavaCode.this.compilationState == JavaCode.CompilationState.DEPRECATED || this.consumeDirtyFlag()) {
                // COMPILING stays set until updateCompilationResult replaces it; newInstance
                // rejects that state.
                JavaCode.this.compilationState = JavaCode.CompilationState.COMPILING;
                List<CompilationUnit> allHelperClasses = new ArrayList();
                allHelperClasses.add(new CompilationUnit(JavaCode.this.javaClassName, JavaCode.this.getSourceCode()));
                Iterator helperIterator = JavaCode.this.scriptElement.getScript().getClasses().toHelperClassPartList().iterator();

                while(helperIterator.hasNext()) {
                    HelperClassPart helperClassPart = (HelperClassPart)helperIterator.next();
                    // Every other helper class from the script's class list is compiled together
                    // with this class, so calls between them resolve within one compile run.
                    if (!Util.equals(helperClassPart.getJavaClassName(), JavaCode.this.javaClassName)) {
                        allHelperClasses.add(new CompilationUnit(helperClassPart.getJavaClassName(), helperClassPart.getSourceCode()));
                    }
                }

                JavaCode.this.updateCompilationResult(DynamicCompiler.instance().compile(allHelperClasses, true, CustomerProgramFileManagerBase.getInstance().getCustomerProgramFilesForCompilation(), CompilerInfo.SCRIPT_MODULE_INFO_PROVIDER));
            }

        }

        /**
         * Called by scheduleCompiling before the validator is submitted.
         */
        public void codeChanged() {
            this.dirty.set(true);
        }

        /**
         * Reads and clears the flag in one step, so a codeChanged arriving right after is kept for
         * the next run instead of being lost.
         */
        private boolean consumeDirtyFlag() {
            return this.dirty.getAndSet(false);
        }
    }

    /**
     * DEPRECATED means the source changed since the last compile. COMPILING is set while compile()
     * runs. COMPILED and MISSING_COMPILER come from updateCompilationResult, and only COMPILED
     * allows newInstance.
     */
    public static enum CompilationState {
        DEPRECATED,
        COMPILING,
        COMPILED,
        MISSING_COMPILER;

        private CompilationState() {
        }
    }
}
