/*
 * Represents the list of interfaces a Java source node implements and carries it through loading,
 * editing, code output and checking. The list is read from the Data map in the loading constructor
 * and written back by fillInAdditionalProperties under PROPERTY_INTERFACE_NAMES. fillSourceCode
 * joins the names with commas between the start and end positions, and doValidate checks each name
 * by loading it with Class.forName. Edits go through InterfaceNamesChange, which the edit
 * controller learns about only when initEditControllerProperties registers it together with the
 * property and the node's tabs.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.tree.component.builder.SingleComponentEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.text.IdentifierPath;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * You need to import the @NotNull and @Nullable annotations seperately as in the following code.
 *
 * {@link NotNull} is used if the argument of a method or a return value must not be null.
 *
 * {@link Nullable} is used if the argument of a method or a return value may be null.
 *
 */
public class JavaInterfaceNode extends AbstractJavaNode implements TreeItemBuilder {

    /**
     * Key used both for the saved Data map entry and for the property and change operation
     * registered with the edit controller, so the two stay linked by this one string.
     */
    public static final String PROPERTY_INTERFACE_NAMES = "propertyInterfaceNames";

    /**
     * Final, so getInterfaceNames, the change operation, saving and validation all work on this
     * one list instance; edits replace its contents rather than the field.
     */
    private final List<IdentifierPath> interfaceNames = new ArrayList<>();

    public JavaInterfaceNode(IDEContext ideContext, NewNodeConfigurationContainer nodeConfigurationContainer) {
        super(ideContext, nodeConfigurationContainer);
    }

    /**
     * Needed constructor if you save your nodes. The methods args is filled with data before
     * while saving the nodes to this data can be used of storing the class variable.
     */
    public JavaInterfaceNode(ImportHandler importHandler, Map<String, Data> args) {
        super(importHandler, args);
        // Each element of the saved list is cast to IdentifierPath, so the entry must hold only
        // such values, which is the form fillInAdditionalProperties writes.
        ReadableDataList readableDataList = PropertyData.getReadableDataList(args, PROPERTY_INTERFACE_NAMES);
        readableDataList.iterator().forEachRemaining($ -> interfaceNames.add((IdentifierPath) $));
    }

    /**
     * Runs the parent registration first and then adds this node's property, its change operation
     * and the code and description tabs under the interface node id.
     */
    public static void initEditControllerProperties() {
        AbstractJavaNode.initEditControllerProperties();
        IDENodeEditController.registerProperty(new SimpleProperty(PROPERTY_INTERFACE_NAMES));
        IDENodeEditController.registerPropertyChangeOperation(new InterfaceNamesChange());
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_JAVA_INTERFACE_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public @NotNull
    NodeTreeItem buildTree(@NotNull IDEContext ideContext, IDETreeItem parent, @NotNull AbstractIDENode node) {
        // Binds the tree item to the "body" source dependency with the SIGNATURE part and shows it
        // in the Java viewer.
        final NodeTreeItem root = new NodeTreeItem(
                SourceCodeDependency.fromNode("body", JavaPartType.SIGNATURE),
                ideContext,
                node
        );
        root.setComponentBuilder(SingleComponentEditorBuilder.JAVA_VIEWER);
        return root;
    }

    @Override
    public @NotNull
    List<RowBuilder> getRowBuilderList() {
        // The wrapper makes the one-element list read-only for callers.
        return Collections.unmodifiableList(Collections.singletonList(JavaRowBuilder.JAVA_INTERFACE));
    }

    @Override
    public @NotNull
    JavaSourceCodeContentNode.ContentType getContentType() {
        return JavaSourceCodeContentNode.ContentType.INTERFACE;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_INTERFACE_NODE;
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver) {
        readStartPosition(filler);
        // The separator is appended only when another name follows. For example,
        // [java.io.Serializable, java.lang.Runnable] yields "java.io.Serializable,
        // java.lang.Runnable" with no trailing comma, and an empty list appends nothing between
        // the two positions.
        Iterator<IdentifierPath> it = interfaceNames.iterator();
        while (it.hasNext()) {
            filler.append(it.next().stringValue());
            if (it.hasNext()) {
                filler.append(", ");
            }
        }
        readEndPosition(filler);
    }

    /**
     * Returns the node's own list, not a copy, so changes made through it alter what is saved,
     * emitted and validated.
     */
    public List<IdentifierPath> getInterfaceNames() {
        return interfaceNames;
    }

    @Override
    protected CompilerMessage createLocalCompilationMessage(CompilerMessage compilerMessage) {
        // Compiler messages are passed through unchanged.
        return compilerMessage;
    }

    @Override
    protected boolean displayCodePosition() {
        return false;
    }

    /**
     * Needed fillInMethod of the properties of this. If you save your node. You need to add
     * your properties to the saving database.
     *
     * @param args the saving container object you need to fill with data
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> args) {
        // Converts the JDK list through the bridge into an IList and then into a ReadableDataList,
        // the form the loading constructor reads back with PropertyData.getReadableDataList.
        args.put(
                PROPERTY_INTERFACE_NAMES,
                ReadableDataList.valueOf(
                        IList.ofAll(
                                JdkCollectionBridge.asYdkObjectIterable(interfaceNames)
                        )
                )
        );
    }

    /**
     * Checks that at least one interface is given and that every given name is an interface
     * found on the class path; problems are reported to the validation result.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // Parent checks run first and errors accumulate, so a list with three bad names adds three
        // entries. Each name gets at most one error: NIL names are rejected without loading, and
        // other names get an error either because they are not interfaces or because they cannot
        // be found.
        super.doValidate(validationResult, externalAccessManager);
        if (interfaceNames.isEmpty()) {
            validationResult.error(UIText.DE("Bitte wählen Sie mindestens ein Interface!"));
        } else {
            for (IdentifierPath interfaceName : interfaceNames) {
                if (interfaceName.isNIL()) {
                    validationResult.error(UIText.textDE("%1 ist kein Interface. Bitte geben Sie ein Interface an!")
                            .param("%1", interfaceName)
                            .build()
                    );
                } else {
                    Class clazz = null;
                    try {
                        // Class.forName looks the name up through this class's loader and
                        // initializes the class. A name therefore counts as found only if that
                        // loader can see it, and it must be a binary name such as
                        // java.util.Map$Entry for nested types.
                        clazz = Class.forName(interfaceName.stringValue());
                        if (!clazz.isInterface()) {
                            validationResult.error(
                                    UIText.textDE("Die Klasse '%1' ist kein Interface. Bitte geben Sie ein Interface an!")
                                            .param("%1", interfaceName)
                                            .build()
                            );
                        }
                    } catch (ClassNotFoundException e) {
                        validationResult.error(
                                UIText.textDE("Das Interface '%1' wurde nicht im ClassPath gefunden!")
                                        .param("%1", interfaceName)
                                        .build()
                        );
                    }
                }
            }
        }
    }

    /*
     * Property change operations registered with the edit controller.
     */

    private static class InterfaceNamesChange extends AbstractPropertyChangeOperation<JavaInterfaceNode, List<IdentifierPath>> implements ClassOperationFilter {

        @Override
        public String getPropertyName() {
            return PROPERTY_INTERFACE_NAMES;
        }

        @Override
        public List<IdentifierPath> getValue(IDEContext ideContext, JavaInterfaceNode iNode) {
            // Hands out the node's list itself rather than a copy.
            return iNode.interfaceNames;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, JavaInterfaceNode iNode, List<IdentifierPath> oldValue, List<IdentifierPath> newValue) {
            // Equal lists report no change. Because equals is true for the same instance, passing
            // the node's own list also returns here, before clear() could empty the list that
            // addAll would copy from.
            if (iNode.interfaceNames.equals(newValue)) {
                return false;
            }
            // Replaces the contents in place so the final field keeps its instance, then returns
            // true to report the change.
            iNode.interfaceNames.clear();
            iNode.interfaceNames.addAll(newValue);
            return true;
        }

        @Override
        public @Nullable
        Class<? extends IDENode> getFilterClass() {
            // Names JavaInterfaceNode as the filter class, the same type the operation's generic
            // parameter expects.
            return JavaInterfaceNode.class;
        }
    }
}
