/*
 * Rewrites the import list inside Java code content when script XML moves between versions.
 * convertElement copies the element tree. Each "ImportParts" element is rebuilt by passing every
 * import part, keyed by its "name" attribute, along a chain of rules. The first rule whose accept
 * returns true writes the resulting parts. It may write none, one or two parts, or merge into a
 * part already written. The chain is built once in the constructor and reused by every call, and
 * both directions run the same chain.
 */
package com.calnolio.common.dom.script.xml.version_8_1.contenthandler;

import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.script.api.ScriptExecutionContext;
import com.calnolio.common.dom.script.api.impl.ScriptExecutionContextImpl;
import com.calnolio.common.dom.script.java.Part;
import com.calnolio.lisa.datawrapper.api.impl.DataRowMetaDataImpl;
import com.calnolio.lisa.datawrapper.api.impl.DataTypeImpl;
import com.calnolio.lisa.datawrapper.api.impl.InputDataRowImpl;
import com.calnolio.lisa.datawrapper.api.impl.OutputDataRowImpl;
import com.calnolio.lisa.datawrapper.data.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.source.api.DataRowMetaData;
import ln.source.api.DataType;
import ln.source.api.Date;
import ln.source.api.DateList;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.IllegalDataException;
import ln.source.api.InputDataRow;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.Mail;
import ln.source.api.NumberRanges;
import ln.source.api.OutputDataRow;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptTable;
import ln.source.api.ScriptUtil;
import ln.source.api.Time;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.source.ExcelConnectionConfigImpl;
import calnolio.api.dashboard.source.JDBCConnectionConfigImpl;
import calnolio.api.dashboard.source.ScriptTableImpl;

/**
 * Apart from the head of the rule chain, the handler keeps no state, so one instance can convert
 * any number of elements in turn.
 */
public class JavaCodeContentHandler implements ContentHandler {
    private ImportRule ruleChain;

    /**
     * Rule order matters. ApiImportRule must come before the "com.calnolio.lisa.script." prefix
     * rule, because script API and DOM API names also carry that rule's old or new prefix. The
     * "script.data." rule must come before the shorter "script." rule for the same reason.
     * PassThroughImportRule comes last so that every name is accepted by some rule.
     */
    public JavaCodeContentHandler() {
        addRule(new DataImportSkipRule());
        addRule(new ApiImportRule());
        addRule(new PrefixImportRule("com.calnolio.lisa.script.data.", Data.class.getPackage().getName() + "."));
        addRule(new PrefixImportRule("com.calnolio.lisa.script.", "com.calnolio.dom.script."));
        addRule(new PassThroughImportRule());
    }

    /**
     * Both directions delegate to convertElement. Each rule decides the direction from the prefix
     * a name carries, not from which of these two methods was called.
     */
    @Override
    public LNElement convertContentToNextVersion(LNElement contentElement) {
        return convertElement(contentElement);
    }

    @Override
    public LNElement convertContentToPreviousVersion(LNElement contentElement) {
        return convertElement(contentElement);
    }

    /**
     * Appends at the tail, so rules are consulted in the order they were added. The chain is
     * walked each time, which is cheap for the handful of rules the constructor adds.
     */
    private void addRule(ImportRule rule) {
        if (ruleChain == null) {
            ruleChain = rule;
        } else {
            ImportRule current = ruleChain;
            while (current.getNext() != null) current = current.getNext();
            current.setNext(rule);
        }
    }

    /**
     * Builds a new tree rather than changing the input. It copies every attribute and recurses
     * into every child, except children named "ImportParts", which go through convertImportParts
     * and are not descended further.
     */
    private LNElement convertElement(LNElement element) {
        LNElement result = new LNElement(element.getName());
        for (Map.Entry attribute : (Set<Map.Entry>) (Set) element.getAttributes().entrySet()) {
            result.setAttribute((String) attribute.getKey(), (String) attribute.getValue());
        }
        for (LNElement child : (List<LNElement>) (List) element.getChildren()) {
            // Matched by exact element name at any depth. An ImportParts element nested under
            // another element is still converted.
            if (child.getName().equals("ImportParts")) {
                result.addChild(convertImportParts(child));
            } else {
                result.addChild(convertElement(child));
            }
        }
        return result;
    }

    /**
     * Results are gathered in a list before being attached, so that ApiImportRule can find a part
     * written earlier and merge into it. The output keeps input order, except that a script API
     * star import expands into two parts and skipped names disappear.
     */
    private LNElement convertImportParts(LNElement importPartsElement) {
        LNElement result = new LNElement(importPartsElement.getName());
        List<LNElement> convertedParts = new ArrayList<LNElement>();
        for (LNElement importPartElement : (List<LNElement>) (List) importPartsElement.getChildren()) {
            String partName = XMLUtil.getString(importPartElement, "name");
            // The parts list is shared by all children of this one ImportParts element. Merging
            // therefore happens within an element but never across different ImportParts elements.
            ruleChain.applyOrDelegate(convertedParts, partName, importPartElement);
        }
        for (LNElement convertedPart : convertedParts) {
            result.addChild(convertedPart);
        }
        return result;
    }

    /**
     * Accepts the three listed names without adding a part, which drops those imports from the
     * result. Any other name is passed on down the chain.
     */
    private static class DataImportSkipRule extends ImportRule {

        @Override
        boolean accept(List<LNElement> parts, String name, LNElement origElement) {
            return
                    name.equals("com.calnolio.lisa.script.api.data.*") ||
                            name.equals("com.calnolio.lisa.script.api.data.Date") ||
                            name.equals("com.calnolio.lisa.script.rt.classes.*");
        }
    }

    private static class ApiImportRule extends ImportRule {
        private static final String SCRIPT_API_PREFIX = "com.calnolio.lisa.script.api.";
        private static final String DOM_API_PREFIX = "com.calnolio.dom.script.api.";
        private static final String DATAWRAPPER_API_PREFIX = "com.calnolio.lisa.datawrapper.api.";

        /**
         * Consulted only for single-class names under SCRIPT_API_PREFIX. Each key maps to the full
         * class name of an imported class.
         */
        private final Map<String, String> classNameMap;

        private ApiImportRule() {
            this.classNameMap = new HashMap<String, String>();
            classNameMap.put("com.calnolio.lisa.script.api.DataRowMetaData", DataRowMetaData.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.DataType", DataType.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.Date", Date.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.DateList", DateList.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.DateTime", DateTime.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.ExcelConnectionConfig", ExcelConnectionConfig.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.IllegalDataException", IllegalDataException.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.InputDataRow", InputDataRow.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.JDBCConnectionConfig", JDBCConnectionConfig.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.Mail", Mail.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.NumberRanges", NumberRanges.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.OutputDataRow", OutputDataRow.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.ScriptExecutionAbortedException", ScriptExecutionAbortedException.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.ScriptExecutionContext", ScriptExecutionContext.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.ScriptExecutionException", ScriptExecutionException.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.ScriptTable", ScriptTable.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.ScriptUtil", ScriptUtil.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.Time", Time.class.getName());

            classNameMap.put("com.calnolio.lisa.script.api.impl.DataRowMetaDataImpl", DataRowMetaDataImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.DataTypeImpl", DataTypeImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.ExcelConnectionConfigImpl", ExcelConnectionConfigImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.InputDataRowImpl", InputDataRowImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.JDBCConnectionConfigImpl", JDBCConnectionConfigImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.OutputDataRowImpl", OutputDataRowImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.ScriptExecutionContextImpl", ScriptExecutionContextImpl.class.getName());
            classNameMap.put("com.calnolio.lisa.script.api.impl.ScriptTableImpl", ScriptTableImpl.class.getName());
        }

        @Override
        boolean accept(List<LNElement> parts, String name, LNElement origElement) {
            // Sub-packages are handled through the short name. For example,
            // "com.calnolio.lisa.script.api.impl.*" becomes both
            // "com.calnolio.lisa.datawrapper.api.impl.*" and "com.calnolio.dom.script.api.impl.*".
            boolean isStarImport = name.endsWith(".*");
            // Script API names are split or mapped forward. A star import yields two parts, one
            // under the datawrapper prefix and one under the DOM prefix. A single class name is
            // translated through classNameMap.
            if (name.startsWith(SCRIPT_API_PREFIX)) {
                if (isStarImport) {
                    String shortName = name.substring(SCRIPT_API_PREFIX.length());
                    parts.add(createNewImportPartElement(DATAWRAPPER_API_PREFIX + shortName, origElement));
                    parts.add(createNewImportPartElement(DOM_API_PREFIX + shortName, origElement));
                } else {
                    parts.add(createNewImportPartElement(classNameMap.get(name), origElement));
                }
                return true;
            }
            // Datawrapper API names map back to the script API by swapping the prefix. For
            // example, "com.calnolio.lisa.datawrapper.api.impl.InputDataRowImpl" becomes
            // "com.calnolio.lisa.script.api.impl.InputDataRowImpl".
            if (name.startsWith(DATAWRAPPER_API_PREFIX)) {
                if (isStarImport) {
                    // A star import from the datawrapper package and one from the DOM package with
                    // the same suffix both map to the same script API name. For example,
                    // "…datawrapper.api.impl.*" and "…dom.script.api.impl.*" both become
                    // "com.calnolio.lisa.script.api.impl.*", so the second one is merged rather
                    // than added.
                    addOrMergeEditability(parts, name, DATAWRAPPER_API_PREFIX, origElement);
                } else {
                    parts.add(createNewImportPartElement(SCRIPT_API_PREFIX + name.substring(DATAWRAPPER_API_PREFIX.length()), origElement));
                }
                return true;
            }
            // DOM API names go back to the script API prefix the same way as datawrapper names. A
            // single class such as "com.calnolio.dom.script.api.Foo" becomes
            // "com.calnolio.lisa.script.api.Foo".
            if (name.startsWith(DOM_API_PREFIX)) {
                if (isStarImport) {
                    addOrMergeEditability(parts, name, DOM_API_PREFIX, origElement);
                } else {
                    parts.add(createNewImportPartElement(SCRIPT_API_PREFIX + name.substring(DOM_API_PREFIX.length()), origElement));
                }
                return true;
            }
            return false;
        }

        /**
         * Keeps at most one part per new name: the first occurrence is added, and later ones can
         * only change its editability. A missing "editability" attribute counts as NOT_DELETABLE
         * on either side. compareTo follows enum declaration order, so the maximum is the constant
         * declared later in Part.Editability.
         */
        private void addOrMergeEditability(List<LNElement> parts, String name, String prefix, LNElement origElement) {
            String newName = SCRIPT_API_PREFIX + name.substring(prefix.length());
            LNElement alreadyAddedPart = findElementByName(parts, newName);
            if (alreadyAddedPart == null) {
                parts.add(createNewImportPartElement(newName, origElement));
            } else {
                // Bei zwei unterschiedlichen Editabilities gilt die maximale.
                Part.Editability oldEditability = Part.Editability.valueOf(XMLUtil.getString(alreadyAddedPart, "editability", Part.Editability.NOT_DELETABLE.name()));
                Part.Editability newEditability = Part.Editability.valueOf(XMLUtil.getString(origElement, "editability", Part.Editability.NOT_DELETABLE.name()));
                // If the kept part has no attribute (read as NOT_DELETABLE) and the new one
                // carries a constant declared after it, the kept part takes that value. If the new
                // one carries an earlier constant, the kept part is left unchanged.
                if (oldEditability.compareTo(newEditability) < 0)
                    alreadyAddedPart.setAttribute("editability", XMLUtil.toString(newEditability.name()));
            }
        }

        /**
         * Linear search by the "name" attribute. It returns the first matching part, or null so
         * that the caller adds a new part.
         */
        private LNElement findElementByName(List<LNElement> parts, String newName) {
            for (LNElement part : parts) {
                if (Util.equals(newName, XMLUtil.getString(part, "name")))
                    return part;
            }
            return null;
        }
    }

    /**
     * Swaps one prefix for the other in either direction. oldPrefix is tested first, so a name
     * matching both prefixes is treated as old. For example, with the second rule,
     * "com.calnolio.lisa.script.Foo" becomes "com.calnolio.dom.script.Foo", and that name maps
     * back again.
     */
    private static class PrefixImportRule extends ImportRule {
        private final String oldPrefix;
        private final String newPrefix;

        private PrefixImportRule(String oldPrefix, String newPrefix) {
            this.oldPrefix = oldPrefix;
            this.newPrefix = newPrefix;
        }

        @Override
        boolean accept(List<LNElement> parts, String name, LNElement origElement) {
            if (name.startsWith(oldPrefix)) {
                parts.add(createNewImportPartElement(newPrefix + name.substring(oldPrefix.length()), origElement));
                return true;
            }
            if (name.startsWith(newPrefix)) {
                parts.add(createNewImportPartElement(oldPrefix + name.substring(newPrefix.length()), origElement));
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts every name and copies the part with its name unchanged. As the last link it ends the
     * chain.
     */
    private static class PassThroughImportRule extends /* keine Konvertierung = passthrough */ ImportRule {
        @Override
        boolean accept(List<LNElement> parts, String name, LNElement origElement) {
            parts.add(createNewImportPartElement(name, origElement));
            return true;
        }
    }

    /**
     * One link of a singly linked chain. Each rule either handles a name by returning true from
     * accept or hands it to next.
     */
    private static abstract class ImportRule {
        private ImportRule next;

        private void setNext(ImportRule next) {
            // Guards against relinking a rule that already has a successor, but only when
            // assertions are enabled.
            assert this.next == null;
            this.next = next;
        }

        private ImportRule getNext() {
            return next;
        }

        private void applyOrDelegate(List<LNElement> parts, String name, LNElement importPartElement) {
            // next is null only on the last rule. The constructor ends the chain with
            // PassThroughImportRule, which accepts everything, so delegation never runs past the
            // end.
            if (!accept(parts, name, importPartElement)) next.applyOrDelegate(parts, name, importPartElement);
        }

        abstract boolean accept(List<LNElement> parts, String name, LNElement origElement);

        /**
         * Copies every attribute of the original part, such as editability, and replaces only
         * "name". Child elements are not copied, and if the original has no "name" attribute the
         * new element gets none.
         */
        protected final LNElement createNewImportPartElement(String className, LNElement oldElement) {
            LNElement newElement = new LNElement(oldElement.getName());
            for (Map.Entry entry : (Set<Map.Entry>) (Set) oldElement.getAttributes().entrySet()) {
                if (((String) entry.getKey()).equals("name")) {
                    newElement.setAttribute("name", className);
                } else {
                    newElement.setAttribute((String) entry.getKey(), (String) entry.getValue());
                }
            }
            return newElement;
        }
    }
}
