/*
 * Abstract base for property elements whose content is a collection rather than a single Data
 * value: getValue and setValue always throw, getStaticDataType returns null, and debug logging
 * reports an element count from subclasses instead of a value. Editing goes through a lazily
 * created CollectionElementEditController, whose REPORT property yields the subclass's
 * createReport table, and the detail panel is a CollectionElementDPSection. The value source is
 * fixed at Input, and the element reports no descendants and no circular variable references.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.common.dom.script.sections.properties.CollectionElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * base-class for elements that handle collections
 */
public abstract class CollectionElement extends PropertyElement {

    /**
     * Created once per instance with the Input source; no setter exists here, so
     * getValueSourceConfiguration always returns this object.
     */
    private ValueSourceConfiguration valueSourceConfiguration = ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Input);
    private DOMEditController editController;

    protected CollectionElement() {
    }

    /**
     * Number of elements currently held, read through the given provider; used only for the debug
     * log line.
     */
    protected abstract int getElementCount(DOMVariableDataProvider variableDataProvider);

    @Override
    public final void logDebug(ProcessLogger processLogger, DOMVariableDataProvider variableDataProvider) throws UserAbortedException {
        // Example: a placeholder named Orders holding 3 elements logs Variable: %Orders% = '3
        // Elemente' followed by the value class's simple name in brackets.
        String name = this.toString();
        if (isPlaceHolder()) {
            name = '%' + name + '%';
        }
        processLogger.logDebug(UIText.textDE("Variable: %1 = '%2 Elemente' [%3]")
                .param("%1", Text.safeValueOf(name))
                .param("%2", getElementCount(variableDataProvider))
                .param("%3", Text.safeValueOf(getValueClass().getSimpleName()))
                .build());
    }

    public abstract void resetValues();

    public abstract Object getCollection();

    protected CollectionElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
    }

    @Override
    public final Data getValue() {
        throw new UnsupportedOperationException("unsupported for CollectionElements");
    }

    @Override
    @NotNull
    public final Symbol getSymbol() {
        return Symbol.VALUATIONLEVELGROUP_16;
    }

    @Override
    public DOMEditController getEditController() {
        // Created on first request and reused afterwards, so every caller shares the same
        // controller.
        if (editController == null) {
            editController = new CollectionElementEditController(this);
        }
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode controller, DOMGUIController.Options... options) {
        return new CollectionElementDPSection(uiContext, sectionModel, controller, options);
    }

    @Override
    public DataType getStaticDataType() {
        return null;
    }

    /**
     * Adds no attributes or children of its own to the XML element.
     */
    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
    }

    @Override
    @NotNull
    public ValueSourceConfiguration getValueSourceConfiguration() {
        return valueSourceConfiguration;
    }

    @Override
    public void setValue(Data value) {
        throw new UnsupportedOperationException("snh - not allowed: setValue");
    }

    /**
     * Collections contribute no nodes to cycle traversal, which is why
     * checkVariableReferenceForCircle below also returns an empty list.
     */
    public Iterator<? extends CircleNode> getDescendants() {
        return IteratorUtil.getEmptyIterator();
    }

    @Override
    public List<CircleNode> checkVariableReferenceForCircle(ValueElement valueElement) {
        return Collections.emptyList();
    }

    protected abstract SimpleTableReport createReport();

    public static class CollectionElementEditController extends PropertyEditController<CollectionElement> {

        public static final String REPORT = "report";

        public CollectionElementEditController(CollectionElement originalNode) {
            super(originalNode);
        }

        /**
         * Answers the REPORT property by building a fresh report on each call; every other
         * property falls through to the superclass.
         */
        @Override
        protected Object doGetValue(DOMUIContext uiContext, CollectionElement currentNode, String property) {
            if (Util.equals(property, REPORT)) {
                return currentNode.createReport();
            }
            return super.doGetValue(uiContext, currentNode, property);
        }
    }
}
