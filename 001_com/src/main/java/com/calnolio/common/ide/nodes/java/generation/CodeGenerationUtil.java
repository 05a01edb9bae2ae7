package com.calnolio.common.ide.nodes.java.generation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaConstructorNode;
import com.calnolio.common.ide.nodes.java.JavaInterfaceNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the methods a Java class node can still implement, from its superclass or from the
 * interfaces it names, and lets the user choose among them.
 */
public final class CodeGenerationUtil {

    private CodeGenerationUtil() {
        // Also stops instantiation through reflection.
        throw new AssertionError();
    }

    /**
     * The methods of the superclass and its own superclasses (constructors left out) that the
     * target class does not have yet, as chosen by the user.
     *
     * @return the chosen methods; empty when there is nothing to implement or the user cancels
     */
    @NotNull
    public static List<MethodContainer> chooseMethodsToImplement(@NotNull IDEContext context, @NotNull JavaClassNode superClass,
            @NotNull JavaSourceCodeHolder targetClass) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // A LinkedHashSet drops candidates that are equal as MethodContainers and keeps the nearer
        // class's one first.
        Set<MethodContainer> candidates = new LinkedHashSet<>();
        // The visited set ends the walk on a cyclic superclass chain.
        Set<JavaClassNode> visited = new HashSet<>();
        for (JavaClassNode classNode = superClass; classNode != null && visited.add(classNode);
                classNode = classNode.getSuperClassNode(nodeResolver)) {
            candidates.addAll(getMethodContainers(classNode));
        }
        return chooseMethods(context, candidates, targetClass);
    }

    /**
     * The abstract methods of the interfaces named by the interface node that the class does not
     * have yet, as chosen by the user. The interfaces are loaded with the project's class loader;
     * names it does not know are skipped.
     *
     * @return the chosen methods; empty when there is nothing to implement or the user cancels
     */
    @NotNull
    @SuppressWarnings("deprecation")
    public static List<MethodContainer> chooseMethodsToImplement(@NotNull IDEContext context, @NotNull JavaInterfaceNode interfaceNode,
            @NotNull JavaSourceCodeHolder targetClass) {
        ClassLoader classLoader = context.getIDEPanel().propRootNode().get().getJavaEnvironment().getProjectClassLoader();
        Set<MethodContainer> candidates = new LinkedHashSet<>();
        for (IdentifierPath interfaceName : interfaceNode.getInterfaceNames()) {
            if (interfaceName.isNIL()) {
                continue;
            }
            Class<?> interfaceClass;
            try {
                // Loaded without initialising, so no static initialiser of the interface runs.
                interfaceClass = Class.forName(interfaceName.stringValue(), false, classLoader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            // getMethods also returns the public methods inherited from superinterfaces.
            for (Method method : interfaceClass.getMethods()) {
                // Default and static methods have a body already.
                if (Modifier.isAbstract(method.getModifiers())) {
                    candidates.add(new MethodContainer(method));
                }
            }
        }
        return chooseMethods(context, candidates, targetClass);
    }

    /**
     * The method nodes directly below the node, constructors left out.
     */
    private static List<MethodContainer> getMethodContainers(IDENode node) {
        List<MethodContainer> containers = new ArrayList<>();
        Iterator<? extends IDENode> children = node.getChildrenIterator();
        while (children.hasNext()) {
            IDENode child = children.next();
            if (child instanceof MethodContainerBuilder && !(child instanceof JavaConstructorNode)) {
                containers.add(((MethodContainerBuilder) child).createMethodContainer());
            }
        }
        return containers;
    }

    /**
     * Offers the candidates the target does not have yet, all ticked, in a dialog.
     */
    private static List<MethodContainer> chooseMethods(IDEContext context, Collection<MethodContainer> candidates,
            JavaSourceCodeHolder targetClass) {
        // Membership uses MethodContainer equality, not node identity.
        List<MethodContainer> existing = getMethodContainers(targetClass);
        Map<MethodContainer, LNCheckBox> checkBoxes = new LinkedHashMap<>();
        for (MethodContainer candidate : candidates) {
            if (!existing.contains(candidate)) {
                // Every method starts ticked.
                checkBoxes.put(candidate, new LNCheckBox(Text.valueOf(candidate.toString()), true));
            }
        }
        // No dialog is shown when there is nothing left to implement.
        if (checkBoxes.isEmpty()) {
            return new ArrayList<>();
        }

        FormPanel formPanel = new FormPanel(true);
        int row = 0;
        for (LNCheckBox checkBox : checkBoxes.values()) {
            formPanel.add(0, row++, checkBox, FormLayout.WEST);
        }
        formPanel.addColToFillIfSpaceAvailable(0);

        // The dialog is modal, so show returns once it is closed.
        XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
                .owner(context)
                .title(UIText.DE("Methoden erzeugen"))
                .content(formPanel)
                .create();
        dialog.show();

        List<MethodContainer> chosen = new ArrayList<>();
        // A cancelled dialog yields an empty list, even if boxes stay ticked.
        if (!dialog.isCanceled()) {
            checkBoxes.forEach((method, checkBox) -> {
                if (checkBox.isSelected()) {
                    chosen.add(method);
                }
            });
        }
        return chosen;
    }
}
