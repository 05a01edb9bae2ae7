/*
 * Base class for conditions tied to a style class. Subclasses decide from variable data whether
 * the condition is met, validate it, report the DOM subjects and variables they depend on, and
 * write their own XML content. getXMLElement wraps that content with the element name and the
 * concrete class name. loadValueCondition reads the class name back, checks it and instantiates
 * the class reflectively.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.List;
import java.util.Set;

import ln.base_data.i18n.UIUnicodeData;
import ln.base_reflection.ReflectionUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Condition deciding whether a style class applies to a stylable element.
 */
public abstract class StyleClassValueCondition {

    /**
     * Persisted as the elementName attribute; it stays null after the no-argument constructor
     * until setName is called.
     */
    private String name;

    protected StyleClassValueCondition() {
    }

    protected StyleClassValueCondition(LNElement xml) {
        this.readElementName(xml);
    }

    public abstract boolean isConditionMet(DOMVariableDataProvider variableDataProvider);

    public abstract void validate(List<UIUnicodeData> parameter);

    public abstract void register(Set<DOMNodeListener.Subject> subjectCollector);

    public abstract void nodeKilled(AbstractDOMNode deleteNode);

    public abstract Iterable<Variable> getVariables();

    @Nullable
    public static StyleClassValueCondition loadValueCondition(DOMImportExportHandler ieHandler, @Nullable LNElement xml) {
        if(xml == null) {
            return null;
        }
        final String clazz = XMLUtil.getString(xml, "classname");
        requireValueConditionClass(clazz);
        final Object newInstance = ReflectionUtil.newInstanceForClassName(
                clazz,
                new Object[]{ ieHandler, xml }
        );
        return (StyleClassValueCondition) newInstance;
    }

    /**
     * fillXMLElement runs first, so the elementName and classname attributes set afterwards
     * overwrite any attributes of the same name that a subclass writes.
     */
    public final LNElement getXMLElement(String name) {
        final LNElement xml = new LNElement(name);

        fillXMLElement(xml);
        xml.setAttribute("elementName", XMLUtil.toString(this.name));
        xml.setAttribute("classname", XMLUtil.toString(this.getClass().getName()));
        return xml;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected abstract void fillXMLElement(LNElement elementXml);

    private void readElementName(LNElement xml) {
        this.name = XMLUtil.getString(xml, "elementName");
    }

    private static void requireValueConditionClass(String className) {
        final Class<?> type;
        try {
            // Loads the class without initializing it, so its static code does not run before the
            // type check confirms it is a condition class.
            type = Class.forName(className, false, StyleClassValueCondition.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Both checks fail with IllegalArgumentException: one for an unknown class name, the
            // other for a class that is not a StyleClassValueCondition subtype.
            throw new IllegalArgumentException("Unknown value condition class: " + className, e);
        }
        if (!StyleClassValueCondition.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Not a value condition class: " + className);
        }
    }

}
