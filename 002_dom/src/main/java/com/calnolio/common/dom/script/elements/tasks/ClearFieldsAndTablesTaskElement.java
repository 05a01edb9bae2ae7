/*
 * Defines a script task that resets selected variables and tables when the script runs. The user's
 * selection is a list of DOM nodes. The UI edits it under ITEMS_TO_DELETE_KEY, it is saved as
 * itemToDelete child elements that hold each node's UUID, and it is restored on load through
 * reference setters. At run time the task walks each selected node and its descendants. It sets
 * input field values to their type's NIL and clears tables in the data provider.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.AbstractVariableElement;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.sections.tasks.ClearFieldsAndTablesTaskElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ClearFieldsAndTablesTaskElement extends TaskElement {

    /**
     * Creation entry for new instances of this task, pairing the class with its label and the same
     * REPORT_16 icon that doGetSymbol returns.
     */
    public static final DOMUserActions.NewNodeConfiguration<ClearFieldsAndTablesTaskElement> CLEAR_FIELDS_AND_TABLES_CONFIGURATION
            = new DOMUserActions.NewNodeConfiguration<ClearFieldsAndTablesTaskElement>(ClearFieldsAndTablesTaskElement.class,
                    UIText.DE("Leeren"), Symbol.REPORT_16);

    public static final String ITEMS_TO_DELETE_KEY = "itemsToDeleteKey";

    /**
     * Created on the first call to getEditController and reused afterwards.
     */
    private DOMEditController editController;

    /**
     * Nothing here prevents a node and one of its descendants from both being selected; the set
     * built in doExecute removes that overlap at run time.
     */
    private List<AbstractDOMNode> itemsToDelete = new ArrayList<AbstractDOMNode>();

    public ClearFieldsAndTablesTaskElement() {
        super();
    }

    /**
     * The selection is not filled during construction. It is queued as reference setters, so
     * itemsToDelete stays empty until the import handler resolves the saved UUIDs.
     */
    public ClearFieldsAndTablesTaskElement(DOMImportExportHandler importExportHandler, LNElement xElement) {
        super(importExportHandler, xElement);

        readItemsToDelete(importExportHandler, xElement);
    }

    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new EditController(this);
        }
        return editController;
    }

    @Override
    public @NotNull Data getTypeName() {
        return UIText.DE("Variable leeren");
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed,
                                           DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new ClearFieldsAndTablesTaskElementDPSection(context, sectionModel, mode, options);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // List.remove drops only one occurrence, so a node added twice would still be selected
        // once afterwards.
        super.nodeKilled(context, killedNode, parent);
        // The node is only marked changed when the parent of the killed node was one of the
        // selected items.
        if (itemsToDelete.remove(parent)) {
            nodeChanged(context);
        }
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> result) {
        super.register(result);
        // direct references to all items to delete whose deletion should cause a redraw of this node
        for (AbstractDOMNode item : itemsToDelete) {
            result.add(item);
        }
    }

    @Override
    protected Task doCreateTask(ProcessLogger parentLogger, ClassLoader loader) throws ScriptExecutionException {
        // The task reads itemsToDelete when it executes, not when it is created, so selection
        // changes made in between affect the run.
        return new Task(parentLogger, this.toString()) {
            @Override
            public void doExecute(ScriptExecutionContext context) throws ScriptExecutionException {
                // Collect the variable and table elements of all selected items, including their children
                Set<ScriptElement> elementsToDelete = new HashSet<>();
                for (AbstractDOMNode itemToDelete : itemsToDelete) {
                    collectScriptElements(itemToDelete, elementsToDelete);
                }
                // Each collected element is cleared by its element ID. HashSet iteration fixes no
                // order, so elements are cleared in no particular order.
                DOMVariableDataProvider dataProvider = context.getDataProvider();
                for (ScriptElement itemToDelete : elementsToDelete) {
                    // The field keeps its data type but gets that type's NIL value, so the
                    // provider must already hold a non-null value for this ID.
                    if (itemToDelete instanceof InputFieldElement) {
                        Data value = dataProvider.getValue(itemToDelete.getElementID());
                        dataProvider.setValue(itemToDelete.getElementID(), value.getDataType().NIL());
                    } else if (itemToDelete instanceof ScriptTableElement) {
                        ScriptTable table = dataProvider.getScriptTable(itemToDelete.getElementID());
                        table.clear();
                        dataProvider.setScriptTable(itemToDelete.getElementID(), table);
                    } else {
                        throw new ClassCastException("shn: unknown class");
                    }
                }
            }

            // Depth-first walk. The node itself is added when it is a variable or table element,
            // then every child is visited the same way, so selecting a node also picks up every
            // matching descendant.
            private void collectScriptElements(final AbstractDOMNode node, final Set<ScriptElement> result) {
                if (node instanceof AbstractVariableElement || node instanceof ScriptTableElement) {
                    result.add( (ScriptElement) node);
                }
                for(AbstractDOMNode child: node.getChildren()) {
                    collectScriptElements(child,result);
                }
            }

        };
    }


    @Override
    protected Symbol doGetSymbol() {
        return Symbol.REPORT_16;
    }

    @Override
    protected DOMVersion doGetLeastAvailableElementVersion() {
        return DOMVersion.V9_1;
    }

    /**
     * Writes one itemToDelete child per selected node, with its UUID in elementUUID.
     * readItemsToDelete reads the same element and attribute names, so both must change together.
     */
    @Override
    protected void doFillXMLElement(LNElement xElement) {
        super.doFillXMLElement(xElement);

        for (AbstractDOMNode itemToDelete : itemsToDelete) {
            final LNElement xChild = new LNElement("itemToDelete");
            xChild.setAttribute("elementUUID", XMLUtil.toString(itemToDelete.getElementID()));
            xElement.addChild(xChild);
        }
    }

    /**
     * Returns the list itself, not a copy, so anything done to the list that
     * ItemsToDeleteOperation hands out changes this task's selection directly.
     */
    private List<AbstractDOMNode> getItemsToDelete() {
        return itemsToDelete;
    }

    @SuppressWarnings("unchecked")
    private void readItemsToDelete(DOMImportExportHandler importExportHandler, LNElement xElement) {
        // The raw double cast only adapts the untyped child list to List<LNElement>; children
        // without a readable elementUUID are skipped.
        for (LNElement xChild : (List<LNElement>) (List) xElement.getChildren("itemToDelete")) {
            final UUID refID = XMLUtil.getUUIDOrNull(xChild, "elementUUID");
            if (refID != null) {
                importExportHandler.addReferenceSetter(refID, new DOMImportExportHandler.ReferenceSetter() {
                    @Override
                    public void setReference(DOMNode parent) {
                        itemsToDelete.add((AbstractDOMNode) parent);
                    }

                    // A UUID with no matching node is dropped, so the loaded selection can be
                    // shorter than the saved one.
                    @Override
                    public void referenceNotFound() {
                        // do nothing
                    }
                });
            }
        }
    }

    private static class EditController extends
            AbstractTaskElement.AbstractTaskElementEditController<ClearFieldsAndTablesTaskElement> {

        protected EditController(ClearFieldsAndTablesTaskElement node) {
            super(node);

            registerEditControllerOperation(ITEMS_TO_DELETE_KEY, new ItemsToDeleteOperation());
        }
    }

    private static class ItemsToDeleteOperation extends
            AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ClearFieldsAndTablesTaskElement, List<AbstractDOMNode>> {

        /**
         * The list is not replaced here, because getValue already hands out the element's own
         * list. This step only marks the node changed and reports ITEMS_TO_DELETE_KEY as the
         * changed property.
         */
        @Override
        protected List<String> setValue(DOMUIContext context, ClearFieldsAndTablesTaskElement scopeHolder,
                List<AbstractDOMNode> newValue) {
            scopeHolder.nodeChanged(context);
            return Collections.singletonList(ITEMS_TO_DELETE_KEY);
        }

        @Override
        protected List<AbstractDOMNode> getValue(DOMUIContext context, ClearFieldsAndTablesTaskElement scopeHolder) {
            return scopeHolder.getItemsToDelete();
        }
    }
}
