package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.Tree;

import javax.lang.model.element.Modifier;

import ln.base_data.text.Text;

/**
 * Scanner for the java class files
 *
 */
abstract class ClassFileScanner extends AbstractScanner {
    private boolean classVisited = false;
    private boolean inInnerClass = false;
    private boolean isClass = false;
    private boolean hasInnerClass = false;
    private Visibility visibility;

    /**
     * Final so that subclasses cannot break the outer/inner tracking; they implement the protected
     * hooks instead.
     */
    @Override
    public final Void visitClass(ClassTree node, Void aVoid) {

        if (!classVisited) {
            classVisited = true;
            // Anything other than CLASS (interface, enum, annotation, record) makes isClass false,
            // and addActions then reports an error.
            isClass = node.getKind() == Tree.Kind.CLASS;
            visibility = node.getModifiers().getFlags().contains(Modifier.PUBLIC)
                    ? Visibility.PUBLIC : Visibility.PACKAGE;
            this.visitClass(node);
        } else if (inInnerClass) {
            this.visitInnerClass(node);
        } else {
            hasInnerClass = true;
        }
        // inInnerClass is restored after any nested class, so a later nested class, or one nested
        // two levels deep, is still visited as an inner class and not treated like a sibling.
        boolean wasInInnerClass = inInnerClass;
        inInnerClass = true;
        super.visitClass(node, aVoid);
        inInnerClass = wasInInnerClass;
        return aVoid;
    }

    @Override
    public final void addActions(IDEContext context, FileSyncableIDENode fileNode,
                                 ScannerResult result) {
        // On a non-class type it returns right after the error, so no visibility change and no
        // subclass actions are added.
        if (!isClass) {
            // TODO translate
            Text errorMsg = Text.safeValueOf("Die Datei '" + fileNode.getName().stringValue()
                    + ".java' enth\u00e4lt ein Interface. Interfaces werden nicht unterst\u00fctzt!");
            result.error(errorMsg);
            return;
        }

        if (hasInnerClass) {
            // TODO translate
            Text warnMsg = Text.safeValueOf("Die Klasse '" + fileNode.getName().stringValue()
                    + "' enth\u00e4lt eine innere Klasse. Die innere Klasse wird entfernt!");
            result.warning(warnMsg);
        }

        // The visibility of the file node follows the source: public, or package otherwise.
        result.addAction(new PropertyChangeAction(context, fileNode, "visibility",
                visibility));
        this.doAddActions(context, fileNode, result);
    }

    /**
     * Process the actual java-class
     */
    protected abstract void visitClass(ClassTree tree);

    /**
     * Process inner java-classes, if available
     */
    protected abstract void visitInnerClass(ClassTree tree);

    /**
     * Add the actions for this java-class
     */
    protected abstract void doAddActions(IDEContext context, FileSyncableIDENode fileNode,
                                         ScannerResult result);
}
