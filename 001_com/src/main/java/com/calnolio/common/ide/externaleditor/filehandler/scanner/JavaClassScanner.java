package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.ImportTree;
import com.sun.source.tree.Tree;

import java.util.ArrayList;
import java.util.List;

import javax.lang.model.element.Modifier;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;

import org.jetbrains.annotations.Nullable;

public class JavaClassScanner extends ClassFileScanner {

    private final List<String> singleImports = new ArrayList<>();
    private final List<String> wildcardPackages = new ArrayList<>();
    private boolean isAbstract = false;
    private String superClassName = null;
    /**
     * Only records that an inner class was seen; it drives a warning.
     */
    private boolean hasInnerClass = false;

    @Override
    public Void visitImport(final ImportTree importTree, final Void aVoid) {
        final String name = importTree.getQualifiedIdentifier().toString();
        if (name.endsWith("*")) {
            // Keeps the trailing dot so a simple class name can be appended directly.
            wildcardPackages.add(name.substring(0, name.length() - 1));
        } else {
            singleImports.add(name);
        }
        return aVoid;
    }

    @Override
    protected void visitClass(final ClassTree classTree) {
        final Tree extendsClause = classTree.getExtendsClause();
        // Stored as written in source, possibly simple or qualified; resolved later.
        superClassName = extendsClause == null ? null : extendsClause.toString();
        isAbstract = classTree.getModifiers().getFlags().contains(Modifier.ABSTRACT);
    }

    @Override
    protected void visitInnerClass(final ClassTree innerClassTree) {
        // generate warnings if inner class are found
        hasInnerClass = true;
    }

    @Override
    protected void doAddActions(final IDEContext ideContext, final FileSyncableIDENode fileNode, final ScannerResult result) {
        // warn, that inner classes have been removed
        if (hasInnerClass) {
            result.warning(Text.safeValueOf("Die Klasse '" + fileNode.getName().stringValue() + "' enthält eine innere Klasse. Die innere Klasse wird entfernt!"));
        }
        // abstract
        result.addAction(new PropertyChangeAction(ideContext, fileNode, "propertyIsAbstract", Bool.valueOf(isAbstract)));
        // set superclass if there is one
        if (superClassName != null) {
            JavaClassNode superNode = findSuperClassNode(ideContext, fileNode);
            // An extends clause that cannot be resolved in the tree only gives a warning; the
            // existing superclass property is not changed here.
            if (superNode == null) {
                // inheritance from classes outside the IDE tree is not supported
                result.warning(Text.safeValueOf("Die Klasse '" + fileNode.getName().stringValue() + "' erbt von einer externen Klasse, was bis auf weiteres nicht erlaubt ist. Die Vererbung wird entfernt!"));
            } else {
                result.addAction(new PropertyChangeAction(ideContext, fileNode, "propertySuperClass", superNode));
            }
        }
    }

    /**
     * Resolves the node of the super class by searching the current package, the single imports
     * and the wildcard imports.
     *
     * @param fileNode the node of the scanned class
     * @return the super class node, or {@code null} if it is not found
     */
    @Nullable
    private JavaClassNode findSuperClassNode(final IDEContext ideContext, final FileSyncableIDENode fileNode) {
        final IDERootNode rootNode = (IDERootNode) ideContext.getIDEPanel().propRootNode().get();
        // first search in current package
        final JavaClassNode parentNode = ScannerUtil.findNodeByPath(findEnclosingPackage(fileNode), superClassName, JavaClassNode.class);
        if (parentNode != null) {
            return parentNode;
        }
        // then check if we have a literal mention of the class name
        for (String name : singleImports) {
            // A single import counts only if it ends with ".Name" and that path exists in the
            // tree; otherwise the search goes on.
            if (name.endsWith("." + superClassName)) {
                final JavaClassNode importNode = ScannerUtil.findNodeByPath(rootNode, name, JavaClassNode.class);
                if (importNode != null) {
                    return importNode;
                }
            }
        }
        // now we have to do a check per package
        for (String name : wildcardPackages) {
            // The package string keeps its trailing dot, for example "a.b." plus "C" gives
            // "a.b.C".
            final String superName = name + superClassName;
            final JavaClassNode importNode = ScannerUtil.findNodeByPath(rootNode, superName, JavaClassNode.class);
            if (importNode != null) {
                return importNode;
            }
        }
        return null;
    }

    private PackageNode findEnclosingPackage(final IDENode fileNode) {
        if (fileNode instanceof PackageNode) return (PackageNode) fileNode;
        // Walks up the parents until a package node is reached; a node without one reaches a null
        // parent and fails.
        return findEnclosingPackage(fileNode.getParent());
    }
}
