package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * abstract base class of nodes which are used by the java code generator
 */
abstract class AbstractJavaNode extends AbstractIDENode implements JavaSourceCodeContentNode {

    private final static Collection<String> ignoredPropertyNames = Arrays.asList("symbol", "description", "visibility", "bodyCompilerMessages");
    protected transient int startPosition;
    protected transient int endPosition;
    protected transient int startRowIndex;
    protected transient int startColumnIndex;
    @Nullable
    private transient CompilerMessageSupport compilerMessageSupport;
    @Nullable
    private transient JavaSourceCodeHolder sourceCodeHolder;

    /**
     * standard constructor
     *
     * @param context : {@link IDEContext}
     * @param container : {@link NewNodeConfigurationContainer}
     */
    protected AbstractJavaNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
    }

    /**
     * @param handler : {@link ImportHandler}
     * @param props : {@link Map}
     */
    protected AbstractJavaNode(final ImportHandler handler, final Map<String, Data> props) {
        super(handler, props);
    }

    public static void initEditControllerProperties() {
        IDENodeEditController.ensurePropertyChangeOperation(new CompilerMessagesOperation());
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }

    @Override
    @NotNull
    public JavaSourceCodeHolder getSourceCodeOwner() {
        IDENode parent = getParent();
        while (null != parent) {
            if (parent instanceof JavaSourceCodeHolder) {
                return (JavaSourceCodeHolder) parent;
            }
            parent = parent.getParent();
        }

        throw new IllegalStateException("node not in structure!");
    }

    @Override
    public void firePropertyChangeEvent(IDEContext context, final String p, final Object o, final Object n) {
        super.firePropertyChangeEvent(context, p, o, n);
        getSourceCodeOwner().getPropertyChangeSupport().firePropertyChange(new PropertyChangeEvent(this, p, o, n));
        if (!getIgnoredPropertyNames().contains(p)) {
            invalidateGeneratedCode(context);
            super.firePropertyChangeEvent(context, "bodyCompilerMessages", null, Collections.emptyList());
        }
    }

    @Override
    public boolean acceptCompilerMessages(@NotNull final JavaSourceCodeHolder.NotificationHelper helper, final List<CompilerMessage> messages) {
        final List<CompilerMessage> localMessages = new ArrayList<>();
        messages.stream()
                .filter(this::pertainsToThisNode)
                .map(this::createLocalCompilationMessage)
                .forEach(localMessages::add);

        if (null != compilerMessageSupport && compilerMessageSupport.isEqual(localMessages)) {
            // no changes.
            return false;
        }

        compilerMessageSupport = new CompilerMessageSupport(localMessages, displayCodePosition());
        helper.firePropertyChangeEvent(this, "bodyCompilerMessages", null, localMessages);
        return true;
    }

    @Override
    public boolean inUse() {
        return true;
    }

    /**
     * releases the current source code holder
     */
    @Override
    protected void doKill(IDEContext context) {
        handleSourceCodeHolderChanged(context, sourceCodeHolder, null, true);
    }

    @Override
    protected void parentChanged(@Nullable IDEContext context, AbstractIDENode oldParent, AbstractIDENode newParent) {
        super.parentChanged(context, oldParent, newParent);
        final JavaSourceCodeHolder newHolder = (JavaSourceCodeHolder) IDENodeHelper.getEndNodeOfStructurePath(newParent);
        handleSourceCodeHolderChanged(context, sourceCodeHolder, newHolder, true);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        final JavaSourceCodeHolder newHolder = (JavaSourceCodeHolder) IDENodeHelper.getEndNodeOfStructurePath(this);
        // a copied node must already be attached to a source code holder
        assert newHolder != null && (sourceCodeHolder != null || !pasteContext.isCopy());
        handleSourceCodeHolderChanged(context, sourceCodeHolder, newHolder, !pasteContext.isCopy());
    }

    /**
     * collection of property names of which change in this node not causes a
     * new code generation (might be overwritten)
     *
     * @return {@link Collection}
     */
    protected Collection<String> getIgnoredPropertyNames() {
        return ignoredPropertyNames;
    }

    /**
     * read the start position and column from the source code filler.
     */
    protected final void readStartPosition(final IDESourceCodeFiller filler) {
        startPosition = filler.getCurrentPosition();
        startRowIndex = filler.getCurrentRowIndex();
        startColumnIndex = filler.getCurrentColumnIndex();
    }

    /**
     * read the end position from the source code filler.
     */
    protected final void readEndPosition(final IDESourceCodeFiller filler) {
        endPosition = filler.getCurrentPosition();
    }

    /**
     * @param message
     * @return true, if the compiler message pertains to this node, false
     * otherwise.
     */
    protected boolean pertainsToThisNode(final CompilerMessage message) {
        if (startPosition > message.getStartPosition()) {
            return false;
        }
        if (endPosition <= message.getEndPosition()) {
            return false;
        }
        return true;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        if (null != compilerMessageSupport) {
            compilerMessageSupport.validateCompilation(validationResult);
        }
    }

    protected abstract CompilerMessage createLocalCompilationMessage(CompilerMessage message);

    protected abstract boolean displayCodePosition();

    protected void createMethodHeader(final IDESourceCodeFiller filler, final String ret, final String name, @Nullable final String[] params, @Nullable final String[] exceptions){
        if (filler.isForExternalEditor()) {
            filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
        }
        filler.startCursor(JavaPartType.SIGNATURE); // to be prepared to deal with position
        appendVisibility(filler);
        filler.append(" ");
        filler.append(ret);
        filler.append(" ");
        filler.append(name);
        filler.append("(");
        appendParameters(filler, params);
        filler.append(") ");
        appendThrows(filler, exceptions);
        filler.endCursor(JavaPartType.SIGNATURE);
        filler.appendLine("{");
    }

    protected void appendVisibility(final IDESourceCodeFiller filler) {
        final JavaVisibility javaVisibility = getSourceCodeOwner().isContextAvailableAsMember() ? JavaVisibility.PRIVATE : JavaVisibility.PRIVATE_STATIC;
        filler.append(javaVisibility.getSourceCodeString());
    }

    private void appendParameters(final IDESourceCodeFiller filler, @Nullable final String[] params) {
        // the execution context is passed as parameter if it is not available as member.
        boolean isFirst = false;
        if (!getSourceCodeOwner().isContextAvailableAsMember()) {
            filler.append("IDEJavaExecutionContext context");
            isFirst = true;
        }

        if (null != params) {
            for (String p : params) {
                if (isFirst) {
                    filler.append(", ");
                }
                filler.append(p);
                isFirst = true;
            }
        }
    }

    private void appendThrows(final IDESourceCodeFiller filler, @Nullable final String[] exceptions) {
        if (null == exceptions || exceptions.length <= 0) {
            return;
        }

        filler.append("throws ");
        boolean isFirst = false;
        for (String e : exceptions) {
            if (isFirst) {
                filler.append(", ");
            }
            filler.append(e);
            isFirst = true;
        }
        filler.append(" ");
    }

    protected void handleSourceCodeHolderChanged(@Nullable final IDEContext context, @Nullable final JavaSourceCodeHolder oldHolder, @Nullable final JavaSourceCodeHolder newHolder, final boolean invalidateOld) {
        if (invalidateOld && sourceCodeHolder != null && !sourceCodeHolder.equals(newHolder)) {
            sourceCodeHolder.invalidateGeneratedCode(context);
            sourceCodeHolder = null;
        }

        // attach to the new holder.
        if (null != newHolder && !newHolder.equals(sourceCodeHolder)) {
            newHolder.invalidateGeneratedCode(context);
            sourceCodeHolder = newHolder;
        }
    }



    private static class CompilerMessagesOperation extends AbstractPropertyChangeOperation<AbstractJavaNode, List<CompilerMessage>> {
        @Override
        public String getPropertyName() {
            return "bodyCompilerMessages";
        }

        @Override
        public List<CompilerMessage> getValue(IDEContext context, AbstractJavaNode javaNode) {
            final CompilerMessageSupport msgs = javaNode.compilerMessageSupport;
            if (msgs != null) {
                return msgs.getCompilerMessages();
            }
            return Collections.emptyList();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractJavaNode element, List<CompilerMessage> oldValue, List<CompilerMessage> newValue) {
            return false;
        }

        @Override
        public boolean isReadOnlyProperty() {
            return true;
        }
    }
}
