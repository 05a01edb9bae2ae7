/*
 * Renames the classes of JDBC task elements between the LISA and DOM layouts, on top of the
 * default conversion. Two maps built in the constructor hold the same pairs in opposite
 * directions: the forward map drives conversion to the next version and the reverse map drives
 * conversion back. The handled names are the union of both key sets, so one instance accepts
 * elements from either side.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Class converter to convert fully qualified names for JDBC task elements.
 */
class JdbcTaskClassNameConverter extends DefaultVersionElementConverter {

    /** Translation table from LISA to DOM names. */
    private final Map<String, String> lisaToDomClassNames = new HashMap<>();

    /** Translation table from DOM to LISA names. */
    private final Map<String, String> domToLisaClassNames = new HashMap<>();
    
    /**
     * Constructor.
     */
    JdbcTaskClassNameConverter() {
        // register class names here
        addTranslation("com.calnolio.lisa.script.elements.tasks.JDBCTruncateTableElement",
                       "com.calnolio.dom.script.elements.tasks.jdbc.JDBCTruncateTableElement");
        // Each pair moves the class from the tasks package into tasks.jdbc and keeps its simple
        // name. For example, the LISA tasks.JDBCDropTableElement maps to the DOM
        // tasks.jdbc.JDBCDropTableElement and back.
        addTranslation("com.calnolio.lisa.script.elements.tasks.JDBCExecuteStatementElement",
                       "com.calnolio.dom.script.elements.tasks.jdbc.JDBCExecuteStatementElement");
        addTranslation("com.calnolio.lisa.script.elements.tasks.JDBCDropTableElement",
                       "com.calnolio.dom.script.elements.tasks.jdbc.JDBCDropTableElement");
        addTranslation("com.calnolio.lisa.script.elements.tasks.JDBCCreateTableElement",
                       "com.calnolio.dom.script.elements.tasks.jdbc.JDBCCreateTableElement");
        addTranslation("com.calnolio.lisa.script.elements.tasks.JDBCCopyTableElement",
                       "com.calnolio.dom.script.elements.tasks.jdbc.JDBCCopyTableElement");
        addTranslation("com.calnolio.lisa.script.elements.tasks.JDBCCopyDatabaseElement",
                       "com.calnolio.dom.script.elements.tasks.jdbc.JDBCCopyDatabaseElement");
    }

    /**
     * Register the class name translation.
     */
    private void addTranslation(String lisaName, String domName) {
        // A repeated LISA or DOM name makes the constructor throw, which keeps the mapping
        // one-to-one, so the reverse lookup returns the name that was paired forward. The put runs
        // before the check, but the throw means the instance is never built.
        if (lisaToDomClassNames.put(lisaName, domName) != null) {
            throw new IllegalStateException("Classname translation for class '" + lisaName + "' already added!");
        }
        if (domToLisaClassNames.put(domName, lisaName) != null) {
            throw new IllegalStateException("Classname re-translation for class '" + domName + "' already added!");
        }
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        // With the six registered pairs, this yields twelve distinct names.
        Set<String> s = new HashSet<>();
        s.addAll(lisaToDomClassNames.keySet());
        s.addAll(domToLisaClassNames.keySet());
        return s;
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement sourceElement, LNElement targetElement,
            ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(sourceElement, targetElement, context);
        String javaClassName = XMLUtil.getString(sourceElement, "javaClassName");
        // Looks up the source's javaClassName in the forward table and writes the result as the
        // DOM classname, after the default conversion has run.
        String domClassName = XMLUtil.toString(lisaToDomClassNames.get(javaClassName));
        targetElement.setAttribute("classname", domClassName);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext,
            LNElement sourceElement, LNElement targetElement, ScriptXMLTransformerContext context) {
        super.convertAttributesToPreviousVersion(converterContext, sourceElement, targetElement, context);
        // This reverses the step above: the DOM classname is mapped back through the reverse table
        // and written as javaClassName.
        String classname = XMLUtil.getString(sourceElement, "classname");
        targetElement.setAttribute("javaClassName", XMLUtil.toString(domToLisaClassNames.get(classname)));
    }

}
