/*
 * Base class for script variables backed by a script element. It supplies row formatting, a
 * default validator and generation of a Java getter for the variable. Removal, re-parenting and
 * renaming all call propertyElementChanged. The nested edit controller exposes only the read-only
 * placeholder flag and does the same notification after a rename.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;

/**
 * Subclasses supply getValueClass, which drives both the generated getter's type and the context
 * accessor it calls.
 */
public abstract class PropertyElement extends ScriptElement implements Variable {
    // constructor for designer
    protected PropertyElement() {
    }

    // constructor for Serializer
    protected PropertyElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    public final boolean isPlaceHolder() {
        return false;
    }

    @Override
    public Object getDataItem(DOMUIContext ctx, int columnIndex) {
        // For column 0, a placeholder would show as the name wrapped in percent signs; every other
        // column defers to the superclass.
        return (columnIndex == 0) ? (isPlaceHolder() ? "%" + this + "%" : super.getDataItem(ctx, columnIndex))
                : super.getDataItem(ctx, columnIndex);
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    /**
     * Adds no messages, so this class reports no validation problems of its own.
     */
    public void validateNode(List<Data> userInfoList) {
    }


    /**
     * Emits a private getter that fetches the value from the generated code's context by the
     * element's UUID, not by its name, so renaming changes only the method name.
     */
    public final void fillSourceCode(JavaCode.SourceCodeFiller filler, boolean createGetter, boolean createSetter) {
        Class valueClass = getValueClass();
        String name = this.toString();
        UUID elementID = getElementID();

        String variableName = InternalScriptUtil.convertToJavaIdentifier(name);
        // boolean getters use the "is" prefix; every other type, including the Boolean wrapper,
        // uses "get".
        String prefix = valueClass == boolean.class ? "is" : "get";

        String javaTypeName = valueClass.getSimpleName();
        // isPrimitive is tested first because primitive classes have no package. java.lang types
        // keep their simple name and everything else is fully qualified; java.util.Date, for
        // example, becomes the type "java.util.Date".
        String type = valueClass.isPrimitive() || valueClass.getPackage().getName().equals("java.lang") ? valueClass.getSimpleName() : valueClass.getName();

        // The capitalised simple name selects the context accessor. boolean gives "Boolean", so
        // the code calls context.getBoolean, and Date calls context.getDate.
        javaTypeName = javaTypeName.substring(0, 1).toUpperCase() + javaTypeName.substring(1);

        if (createGetter) {
            filler.appendLine("private " + type + " " + prefix + variableName + "() {");
            filler.incIndent();

            // The element ID is written into the code as an encoded string literal and parsed back
            // at run time.
            filler.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString(\"" + elementID.encode() + "\");");
            filler.appendLine("try { return context.get" + javaTypeName + "(variableID); }");
            // IllegalDataException is wrapped in an unchecked RuntimeException, so the generated
            // getter needs no throws clause.
            filler.appendLine("catch (IllegalDataException e) { throw new RuntimeException(e); }");

            filler.decIndent();
            filler.appendLine("}");
        }
    }

    public VariableDataValidator getValidator(DOMVariableDataProvider provider) {
        // A new HierarchyLevelDataValidator is returned on each call, and the provider is not
        // consulted.
        return new HierarchyLevelDataValidator();
    }

    public abstract Class getValueClass();

    protected void doKill(DOMExecutionContext context) {
        // The notification comes before the superclass kill runs.
        propertyElementChanged();
        super.doKill(context);
    }

    protected void parentChanged(DOMExecutionContext context, AbstractDOMNode newParent, AbstractDOMNode oldParent) {
        super.parentChanged(context, newParent, oldParent);
        // The notification comes after the superclass has handled the parent change.
        propertyElementChanged();
    }

    /**
     * Shared hook for removal, moves and renames; being protected, subclasses can override it.
     */
    protected void propertyElementChanged() {
        if (getDOMRootNode() instanceof Script && getScript() != null) {
            getScript();
        }
    }

    public abstract static class PropertyEditController<T extends PropertyElement> extends AbstractDOMLeafEditController<T> {

        /**
         * Key under which doGetValue reports the placeholder flag.
         */
        public static final String IS_PLACEHOLDER = "isPlaceHolder";

        // constructor
        protected PropertyEditController(T node) {
            super(node);
        }

        protected Object doGetValue(DOMUIContext ctx, T node, String keyName) {
            // Only the placeholder key is answered; any other key gives null.
            if (Util.equals(keyName, IS_PLACEHOLDER)) {
                return Boolean.valueOf(node.isPlaceHolder());
            } else {
                return null;
            }
        }

        protected List doSetValue(DOMUIContext ctx, T node, String keyName, Object valueObject) {
            // No key can be set, and the returned list is always empty.
            return Collections.emptyList();
        }

        protected List<String> setElementName(DOMUIContext ctx, String elementName) {
            // The name is set first, so propertyElementChanged sees the new name.
            List<String> result = super.setElementName(ctx, elementName);
            ((PropertyElement) getNode()).propertyElementChanged();
            return result;
        }
    }

}
