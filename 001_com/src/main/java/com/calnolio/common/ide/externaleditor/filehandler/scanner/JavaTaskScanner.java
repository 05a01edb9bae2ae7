/*
 * Checks a parsed Java source that must define a dynamic IDE task, data-row provider or data-row
 * transformer, and reports each rule it breaks as a warning. The inherited tree walk calls
 * visitClass for the outer class and visitInnerClass for classes nested in it, which fill the
 * flags below. doAddActions then reads those flags, so its result is meaningful only after the
 * scan has run. Each factory fixes the expected superclass and which row classes that kind needs.
 */
package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.java.DynamicIDEJavaDataRowProvider;
import com.calnolio.common.ide.java.DynamicIDEJavaDataRowTransformer;
import com.calnolio.common.ide.java.DynamicIDEJavaTask;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.Tree;

import javax.lang.model.element.Modifier;

import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scanner for Java tasks, Java providers and Java transformers.
 * 
 * This Scanner only checks if the source file is a valid java class.
 *
 */
public class JavaTaskScanner extends ClassFileScanner {
    /**
     * Simple class name that the outer class's extends clause must match as text, so a qualified
     * or generic clause such as a.b.Name also draws the warning.
     */
    private final String superClassName;
    private final boolean requiresInputRow;
    private final boolean requiresOutputRow;
    private boolean hasInputRow;
    private boolean hasOutputRow;
    private boolean hasUnsupportedInner;
    private boolean isAbstract;
    private boolean isPublic;
    private String extendsName;

    private JavaTaskScanner(@NotNull String superClassName, boolean requiresInputRow,
                            boolean requiresOutputRow) {
        this.superClassName = superClassName;
        this.requiresInputRow = requiresInputRow;
        this.requiresOutputRow = requiresOutputRow;
    }

    /**
     * A task needs neither row class; the provider below needs only the output row, the
     * transformer both.
     */
    public static JavaTaskScanner createForJavaTask() {
        return new JavaTaskScanner(DynamicIDEJavaTask.class.getSimpleName(), false, false);
    }

    public static JavaTaskScanner createForJavaProvider() {
        return new JavaTaskScanner(DynamicIDEJavaDataRowProvider.class.getSimpleName(), false, true);
    }

    public static JavaTaskScanner createForJavaTransformer() {
        return new JavaTaskScanner(DynamicIDEJavaDataRowTransformer.class.getSimpleName(), true,
            true);
    }

    @Override
    protected void visitClass(ClassTree node) {
        isAbstract = node.getModifiers().getFlags().contains(Modifier.ABSTRACT);
        isPublic = node.getModifiers().getFlags().contains(Modifier.PUBLIC);
        Tree extendsClause = node.getExtendsClause();
        // The clause is kept as its source text; a class without an extends clause leaves
        // extendsName null.
        extendsName = extendsClause == null ? null : extendsClause.toString();
    }

    @Override
    protected void visitInnerClass(ClassTree node) {
        String name = node.getSimpleName().toString();
        switch (name) {
        case "MyInputDataRow":
            hasInputRow = true;
            break;
        case "MyOutputDataRow":
            // A MyOutputDataRow that does not extend DynamicIDEOutputDataRow falls through to
            // default and counts as unsupported.
            if (isDynamicOutputRow(node.getExtendsClause())) {
                hasOutputRow = true;
                break;
            }
        default:
            hasUnsupportedInner = true;
        }
    }

    @Override
    protected void doAddActions(IDEContext context, FileSyncableIDENode fileNode,
                                ScannerResult result) {
        // Every check here adds only a warning, so this scanner never puts an error into the
        // result and the user may still continue.
        if (isAbstract) {
            result.warning(Text.safeValueOf(fileNode.getName().stringValue() +
                ": Modifier 'abstract' is not allowed here!"));
        }

        if (!isPublic) {
            result.warning(Text.safeValueOf(fileNode.getName().stringValue() +
                ": Class needs to be public!"));
        }

        if (!Util.equals(extendsName, superClassName)) {
            result.warning(Text.safeValueOf(fileNode.getName().stringValue() +
                ": Class needs to extend '" + superClassName + "'!"));
        }

        if (requiresInputRow && !hasInputRow) {
            result.warning(Text.safeValueOf(fileNode.getName().stringValue() +
                ": Inner class InputDataRow not found!"));
        }

        if (requiresOutputRow && !hasOutputRow) {
            result.warning(Text.safeValueOf(fileNode.getName().stringValue() +
                ": Inner class OutputDataRow not found!"));
        }

        // Row classes the kind does not need are unsupported too, e.g. a task that holds a valid
        // MyOutputDataRow gets this warning.
        hasUnsupportedInner |= !requiresInputRow && hasInputRow;
        hasUnsupportedInner |= !requiresOutputRow && hasOutputRow;

        if (hasUnsupportedInner) {
            result.warning(Text.safeValueOf(fileNode.getName().stringValue() +
                ": Unsupported inner class found!"));
        }
    }

    /**
     * Compares the clause's source text, so only the unqualified name matches.
     */
    private boolean isDynamicOutputRow(@Nullable Tree tree) {
        return tree != null && tree.toString().equals("DynamicIDEOutputDataRow");
    }
}
