/*
 * Base class for pipeline transformer nodes that act on a server resource through an RQL
 * connection. It holds the resource URI, a flag and an ordered set of selected input column names,
 * and turns them into a REST-based row transformer for execution. State comes in through the
 * import constructor and goes out through doFillXMLElement. The import either reads the URI
 * directly or waits for the import handler to resolve a referenced resource definition. When the
 * input side changes or a node is removed, updateConfig leads to pruneMissingColumns, which drops
 * selected names the input no longer offers and marks the node as changed. The nested edit
 * controller exposes the URI, the column set and the inverted flag to the UI as named properties.
 */
package com.calnolio.common.dom.script.elements.transformers.res;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.repository.elements.DOMResourceDefinition;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractConnectionTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractResourceTransformerElement extends AbstractConnectionTransformerElement
{
    /**
     * Path of the target resource. It is null until set, when the XML carries no URI, or when an
     * imported resource reference could not be resolved.
     */
    private String resourceURI;
    /**
     * Selected input column names. LinkedHashSet keeps insertion order and drops duplicates, so
     * the XML output lists names in the order they were added.
     */
    private Set<String> columnNames = new LinkedHashSet<String>();
    /**
     * Column names are written to XML and required by validation only while this is true. The edit
     * controller shows the inverted value.
     */
    private boolean allColumns = false;

    protected AbstractResourceTransformerElement()
    {
    }

    protected AbstractResourceTransformerElement(PipelineEntryElement.OutputType outputType)
    {
        super(outputType);
    }

    protected AbstractResourceTransformerElement(DOMImportExportHandler handler, LNElement element)
    {
        super(handler, element);
        // Runs after super has read the shared attributes. When a resource ID is present, the URI
        // is filled in only later, once the handler resolves the reference.
        importResourceConfig(handler, element);
    }

    @Override
    public DataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader classLoader) throws ScriptExecutionException
    {
        // Passes the element itself into the transformer. The logger is forwarded, but the class
        // loader is not used here.
        return new RESTDataRowTransformer(logger, this);
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject)
    {
        super.subjectChanged(context, subject);

        // make sure the referenced column names are still existent
        updateConfig(context);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent)
    {
        // make sure the referenced column names are still existent
        updateConfig(context);
        // Here pruning runs before super handles the removal, which is the reverse of the order in
        // subjectChanged.
        super.nodeKilled(context, killedNode, parent);
    }

    @Override
    public void validateNode(List<Data> errorList)
    {
        super.validateNode(errorList);

        // A null or empty URI adds the missing-resource message.
        if (StringUtil.isEmpty(resourceURI))
        {
            errorList.add(UIText.DE("Bitte geben Sie eine Ressource an!"));
        }

        // A missing column selection is reported only while allColumns is true; with the flag
        // false, an empty set passes validation.
        if (allColumns && columnNames.isEmpty())
        {
            errorList.add(UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
        }
    }

    @Override
    public CalnoLioRQLConnectionElement getConnectionElement()
    {
        // Narrows the inherited connection to the RQL type. A connection of any other type makes
        // this cast throw ClassCastException.
        return (CalnoLioRQLConnectionElement) super.getConnectionElement();
    }

    /**
     * Each subclass names its operation: the create element returns CREATE and the execute element
     * returns EXECUTE.
     */
    protected abstract RESTOperation getRestOperation();

    @NotNull
    @Override
    protected Data getConnectionMissingMessage()
    {
        return UIText.DE("Bitte w\u00e4hlen Sie eine RQL-Verbindung (CalnoLio Server)!");
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion()
    {
        return DOMVersion.V2014_02;
    }

    @Override
    protected void doUpdateConfig(DOMExecutionContext context)
    {
        // nodeChanged fires only when pruning actually removed a name, so an unchanged
        // configuration raises no change event.
        if (pruneMissingColumns())
        {
            nodeChanged(context);
        }
    }

    protected Set<String> getColumnNames()
    {
        // Returns the live set rather than a copy, so callers that modify it change the element
        // directly. The column-names operation's setValue ignores its argument and only signals
        // the change.
        return columnNames;
    }

    protected String getResourceURI()
    {
        return resourceURI;
    }

    protected void setResourceURI(DOMUIContext context, String uri)
    {
        // Only a real change stores the value and fires nodeChanged; setting the same URI again
        // does nothing.
        if (!Util.equals(resourceURI, uri))
        {
            this.resourceURI = uri;
            nodeChanged(context);
        }
    }

    protected boolean isAllColumns()
    {
        return allColumns;
    }

    protected List<String> setAllColumns(DOMUIContext context, boolean allColumns)
    {
        // Holds the names of the UI properties to refresh. It stays empty when the flag does not
        // change.
        List<String> propertyChanges = new ArrayList<String>();
        if (this.allColumns != allColumns)
        {
            this.allColumns = allColumns;

            // In either direction, the selection is reset to every current input column in input
            // order. For example, input columns a, b, c give {a, b, c}.
            columnNames.clear();
            // Like pruneMissingColumns, the list stays empty when there is no input metadata yet.
            ColumnMetaData inputMetaData = getInputMetaData();
            if (inputMetaData != null)
            {
                for (ColumnConfiguration colConfig : inputMetaData.toColumnList())
                {
                    columnNames.add(colConfig.getColumnName());
                }
            }
            // Both properties are reported because the column set and the flag changed together.
            propertyChanges.add(ResourceTransformerEditController.COLUMN_NAMES);
            propertyChanges.add(ResourceTransformerEditController.ALL_COLUMN_NAMES);
            nodeChanged(context);
        }
        return propertyChanges;
    }

    @Override
    protected void doFillXMLElement(LNElement rootElement)
    {
        super.doFillXMLElement(rootElement);

        // A null URI is left out, and importResourceConfig then reads the missing attribute back
        // as null.
        if (resourceURI != null)
        {
            rootElement.setAttribute("resourceURI", resourceURI);
        }

        rootElement.setAttribute("allColumns", XMLUtil.toString(allColumns));

        // The ColumnNames element is always written, even when empty, because importResourceConfig
        // reads this child without a fallback.
        LNElement columnNamesElement = new LNElement("ColumnNames");
        rootElement.addChild(columnNamesElement);
        // Names are saved only while allColumns is true. With the flag false, the set is not
        // persisted and a re-import starts with it empty.
        if (allColumns)
        {
            for (String colName : columnNames)
            {
                LNElement colNameElement = new LNElement("ColumnName");
                colNameElement.setAttribute("name", XMLUtil.toString(colName));
                columnNamesElement.addChild(colNameElement);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void importResourceConfig(DOMImportExportHandler handler, LNElement rootElement)
    {
        // With a resource ID, the URI is set later through a reference setter: from the resolved
        // definition's path, or to null if the reference is never found.
        if (XMLUtil.containsAttribute(rootElement, "resourceID"))
        {
            handler.addReferenceSetter(XMLUtil.getUUIDOrNull(rootElement, "resourceID"), new DOMImportExportHandler.ReferenceSetter()
            {
                @Override
                public void setReference(DOMNode referencedObject)
                {
                    resourceURI = URIUtil.getURIPath((DOMResourceDefinition) referencedObject);
                }

                @Override
                public void referenceNotFound()
                {
                    resourceURI = null;
                }
            });
        }
        else
        {
            resourceURI = XMLUtil.getString(rootElement, "resourceURI", null);
        }

        // The double cast through the raw List adapts the untyped getChildren result. Duplicate
        // names collapse into one entry in the set.
        for (LNElement colNameElement : (List<LNElement>) (List) rootElement.getChild("ColumnNames").getChildren("ColumnName"))
        {
            columnNames.add(XMLUtil.getString(colNameElement, "name"));
        }

        // Without an explicit attribute, the flag defaults to true exactly when at least one name
        // was read.
        allColumns = XMLUtil.getBoolean(rootElement, "allColumns", !columnNames.isEmpty());

        // Pruning is deferred to the import finalizer. Its boolean result is discarded, so no
        // change event fires during import.
        handler.addImportFinalizer((type, element) -> pruneMissingColumns());
    }

    /**
     * Removes selected names that are absent from the input columns and returns whether any were
     * removed. With no input metadata, nothing is removed and false is returned. For example,
     * selection {a, b, c} against input [a, c] removes b and returns true.
     */
    private boolean pruneMissingColumns()
    {
        boolean changed = false;
        ColumnMetaData inputMetaData = getInputMetaData();
        if (inputMetaData != null)
        {
            List<String> inputColumns = InternalScriptUtil.getColumnNames(inputMetaData);
            // An explicit iterator is used so names can be removed while walking the set.
            Iterator<String> colIter = columnNames.iterator();
            while (colIter.hasNext())
            {
                String col = colIter.next();
                if (!inputColumns.contains(col))
                {
                    colIter.remove();
                    changed = true;
                }
            }
        }
        return changed;
    }

    // EDIT CONTROLLER

    public static class ResourceTransformerEditController<T extends AbstractResourceTransformerElement>
        extends AbstractConnectionTransformerElement.AbstractConnectionTransformerElementEditController<T>
    {
        /**
         * Property keys under which the three operations are registered and by which changes are
         * reported. RESOURCE_NAME actually carries the resource URI.
         */
        public static final String RESOURCE_NAME = "resourceName";
        public static final String COLUMN_NAMES = "columnNames";
        public static final String ALL_COLUMN_NAMES = "allColumnNames";

        public ResourceTransformerEditController(T node)
        {
            super(node);

            registerEditControllerOperation(RESOURCE_NAME, new ResourceNameOperation<T>());
            registerEditControllerOperation(COLUMN_NAMES, new ColumnNamesOperation<T>());
            registerEditControllerOperation(ALL_COLUMN_NAMES, new AllColumnNamesOperation<T>());
        }
    }

    /**
     * Maps the resource-name property onto the URI. It reports the property as changed even when
     * setResourceURI found the value unchanged.
     */
    private static class ResourceNameOperation<T extends AbstractResourceTransformerElement> extends AbstractDOMEditController.AbstractEditControllerOperation<T, String>
    {
        @Override
        protected List<String> setValue(DOMUIContext context, T node, String value)
        {
            node.setResourceURI(context, value);
            return Collections.singletonList(ResourceTransformerEditController.RESOURCE_NAME);
        }

        @Override
        protected String getValue(DOMUIContext context, T node)
        {
            return node.getResourceURI();
        }
    }

    /**
     * Column-set property: getValue returns the element's own set, while setValue ignores its
     * argument. setValue only fires nodeChanged and lists the column names and the input column
     * list as changed.
     */
    private static class ColumnNamesOperation<T extends AbstractResourceTransformerElement> extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<T, Set<String>>
    {
        @Override
        protected List<String> setValue(DOMUIContext context, T node, Set<String> value)
        {
            node.nodeChanged(context);
            return Arrays.asList(ResourceTransformerEditController.COLUMN_NAMES, "inputDataColumnList");
        }

        @Override
        protected Set<String> getValue(DOMUIContext context, T node)
        {
            return node.getColumnNames();
        }
    }

    /**
     * Exposes the flag inverted in both directions. A UI value of true calls setAllColumns(false),
     * and getValue reads true while the field is false.
     */
    private static class AllColumnNamesOperation<T extends AbstractResourceTransformerElement> extends AbstractDOMEditController.AbstractEditControllerOperation<T, Boolean>
    {
        @Override
        protected List<String> setValue(DOMUIContext context, T node, Boolean value)
        {
            return node.setAllColumns(context, !value);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, T node)
        {
            return !node.isAllColumns();
        }
    }
}
