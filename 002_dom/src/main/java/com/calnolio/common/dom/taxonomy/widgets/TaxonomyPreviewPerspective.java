/*
 * Shows a document preview of taxonomy nodes and keeps its preview values in step with edits to
 * the taxonomy. The constructor builds a TaxonomyDependencyCache for the root taxonomy, registers
 * it as a global node listener and wraps it in a PreviewValueManager, which it publishes under
 * "keyValueManager" in both the dashboard context and the UI context. When nodes change,
 * updateDataSource drops the affected value entries and listeners through that manager. While an
 * update runs, target panel rebuilds are held back, and one rebuild follows when it finishes. kill
 * unregisters the cache listener again.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMListenerManager;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.widgets.PreviewPerspective;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.lisa.util.formula.cup.FormulaParserProxy;
import com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Document preview Perspective for {@link Taxonomy} nodes.
 */
public class TaxonomyPreviewPerspective extends PreviewPerspective implements DOMListenerManager.UpdateListener {

    private static final long serialVersionUID = 8512595041460766231L;

    private final PreviewValueManager valueManager;

    /**
     * False between updateInProgress and updateFinished; getRebuildTargetPanelStatus reports it.
     */
    private boolean targetPanelRebuildable = true;

    public TaxonomyPreviewPerspective(final DOMUIContext uiContext) {
        super(uiContext);

        // Expects the UI context to hold the taxonomy under "rootNode"; a value of any other type
        // fails the cast.
        Taxonomy taxonomy = (Taxonomy) uiContext.getProperty("rootNode");
        TaxonomyDependencyCache cache = new TaxonomyDependencyCache(taxonomy);
        // PreviewValueManager.kill removes this cache from the global listeners again.
        uiContext.getDOMListenerManager().addGlobalNodeListener(cache);
        valueManager = new PreviewValueManager(uiContext, cache);
        addDashboardContextProperty("keyValueManager", valueManager);
        addDashboardContextProperty("keyIsICDataCompletedAndPartnerValueChangeable", Boolean.FALSE);

        uiContext.addProperty("keyValueManager", valueManager);
    }

    @Override
    public void kill() {
        // Base teardown runs first, then the cache listener is unregistered.
        super.kill();
        valueManager.kill();
    }

    /**
     * Overwrite of {@link PreviewPerspective#setCurrentNode(DOMUIContext, AbstractDOMNode, DOMDPSectionModel)} to
     * change target node to parent {@link com.calnolio.common.dom.taxonomy.elements.TableElement}, when current node is a
     * {@link TableColumnElement}.
     *
     * @param uiContext the current DOMUIContext
     * @param node      the new current node
     */
    @Override
    public void setCurrentNode(final DOMUIContext uiContext, final AbstractDOMNode node, final DOMDPSectionModel sectionModel) {
        super.setCurrentNode(uiContext, node instanceof TableColumnElement
            ? ((TableColumnElement) node).getParentTable() : node, sectionModel);
    }

    /**
     * Updates all (partial) instance document values affected by the changed node.
     *
     * @param source the node from which this listener was called
     */
    @Override
    public void updateDataSource(final DOMNodeListener.Subject source) {
        // A changed concept clears every preview comment, then each concept in its subtree loses
        // its value entries and the tracked listeners are dropped.
        if (source instanceof ConceptElement) {
            ConceptElement concept = (ConceptElement) source;
            @SuppressWarnings("Java8CollectionRemoveIf")
            Iterator<AbstractDOMNode> it = concept.getTreeIterator();

            valueManager.comment().clearAllCommentsForPreview();
            while (it.hasNext()) {
                AbstractDOMNode subNode = it.next();

                if (subNode instanceof ConceptElement) {
                    valueManager.onConceptChanged((ConceptElement) subNode);
                }
            }

            // For a calculated field type the cache's relevant nodes are cleared as well.
            if (concept.getFieldType().isCalculated()) {
                valueManager.getTaxonomyCache().clearRelevantNodes();
            }
        } else if (source instanceof TableElement) {
            valueManager.onTableChanged((TableElement) source);
        } else if (source instanceof TableColumnElement) {
            // Dropping and then adding the column's dependency refreshes it; the parent table's
            // entries are then reset as for a changed table.
            valueManager.removeColumnDependency((TableColumnElement) source);
            valueManager.addColumnDependency((TableColumnElement) source);
            valueManager.onTableChanged(((TableColumnElement) source).getParentTable());
        } else if (source instanceof EnumElement) {
            // Passes this manager as its own argument; onEnumChanged uses it to read display
            // values.
            valueManager.onEnumChanged((EnumElement) source, valueManager);
        } else if (source instanceof CubeElement) {
            // A cube gets the same per-concept reset as a concept, but without clearing comments
            // or checking for calculated fields. Sources of any other type are ignored.
            @SuppressWarnings("Java8CollectionRemoveIf")
            Iterator<AbstractDOMNode> it = ((CubeElement) source).getTreeIterator();
            while (it.hasNext()) {
                AbstractDOMNode subNode = it.next();
                if (subNode instanceof ConceptElement) {
                    valueManager.onConceptChanged((ConceptElement) subNode);
                }
            }
        }
    }

    @Override
    protected boolean getRebuildTargetPanelStatus() {
        return targetPanelRebuildable;
    }

    @Override
    public void updateInProgress() {
        // Called when a batch of updates starts, so no rebuild happens for each single change.
        targetPanelRebuildable = false;
    }

    @Override
    public void updateFinished() {
        // Rebuilding is allowed again and done once for all changes made during the batch.
        targetPanelRebuildable = true;
        rebuildTargetPanel();
    }

    /**
     * Value manager for the preview: formulas are parsed but not evaluated, currencies come from
     * the current taxonomy on each call, and value-entry listeners are tracked per target node so
     * that node changes can drop them all at once.
     */
    private static class PreviewValueManager extends InstanceDocumentValueManager {

        private final DOMUIContext uiContext;

        /**
         * Maps target node to relevant sub node to the listeners registered for that pair; this
         * lets removeValueListener undo exactly what was registered, and clearValueEntryListeners
         * remove everything.
         */
        private final Map<AbstractDOMNode, Map<AbstractDOMNode, List<InstanceDocumentValueEntryListener>>> valueEntryListeners = new HashMap<>();

        private PreviewValueManager(final DOMUIContext uiContext, @NotNull final TaxonomyDependencyCache taxonomyCache) {
            // Only the dependency cache comes from the caller; every other base argument is a
            // fixed constant.
            super(taxonomyCache, Collections.emptyMap(), Collections.emptyMap(), null, Collections.emptyMap(), true, false, 0L, 0L, true, true);
            this.uiContext = uiContext;
        }

        public void kill() {
            uiContext.getDOMListenerManager().removeGlobalNodeListener(getTaxonomyCache());
        }

        /**
         * {@inheritDoc}
         * In this implementation the formula is only parsed as a selection.
         */
        @Override
        public final ParseTreeNode getOrCalculateFormula(final UUID elementID, @NotNull final String formula) {
            // Returns the parse tree of the selection; no value is calculated or cached.
            return FormulaParserProxy.parseSelection(formula);
        }

        @Override
        public List<InstanceDocumentCurrency> getTransactionCurrencies() {
            // Rebuilt from the current DOM root on each call, so currency edits show up without
            // any refresh step.
            return buildTransactionCurrencies(getTaxonomy());
        }

        @Override
        public InstanceDocumentCurrency getLocalCurrency() {
            List<InstanceDocumentCurrency> currencies = getTransactionCurrencies();
            // The first transaction currency serves as the local one; an E-Balance taxonomy has
            // none, so it always gets the fallback entry.
            return currencies.isEmpty() ? CurrencyEntry.E_BALANCE_CURRENCY_CONTAINER : currencies.get(0);
        }

        @Override
        public void addValueEntryListener(final AbstractDOMNode currentTargetNode, final InstanceDocumentValueEntryListener listener) {
            // The listener is registered for each node that findRelevantNodes returns for the
            // target, not only for the target itself.
            Set<AbstractDOMNode> listenedNodes = findRelevantNodes(currentTargetNode);

            Map<AbstractDOMNode, List<InstanceDocumentValueEntryListener>> listenerLists = valueEntryListeners.get(currentTargetNode);
            if (listenerLists == null) {
                listenerLists = new HashMap<>();
            }
            for (AbstractDOMNode subNode : listenedNodes) {
                List<InstanceDocumentValueEntryListener> listenerList = listenerLists.get(subNode);
                if (listenerList == null) {
                    listenerList = new ArrayList<>();
                    listenerLists.put(subNode, listenerList);
                }
                // Lists do not check for duplicates, so adding the same listener twice puts it
                // twice in each list.
                listenerList.add(listener);
            }
            valueEntryListeners.put(currentTargetNode, listenerLists);
            // Base registration happens after the bookkeeping, by the element ID of each relevant
            // node.
            for (AbstractDOMNode subNode : listenedNodes) {
                doAddValueEntryListener(listener, subNode.getElementID());
            }
        }

        @Override
        public void removeValueListener(final AbstractDOMNode currentTargetNode, final InstanceDocumentValueEntryListener listener) {
            // Uses the recorded sub nodes rather than asking findRelevantNodes again, so it
            // unregisters from the same nodes it registered on. Does nothing for a target that was
            // never registered; sub-node keys stay in the map, possibly with empty lists.
            Map<AbstractDOMNode, List<InstanceDocumentValueEntryListener>> listenerLists = valueEntryListeners.get(currentTargetNode);
            if (listenerLists != null) {
                for (Map.Entry<AbstractDOMNode, List<InstanceDocumentValueEntryListener>> entry : listenerLists.entrySet()) {
                    AbstractDOMNode subNode = entry.getKey();
                    doRemoveValueEntryListener(listener, subNode);
                    entry.getValue().remove(listener);
                }
            }
        }

        private void onConceptChanged(final ConceptElement node) {
            // Drops this concept's value entries, then unregisters every tracked listener for
            // every target, not only those tied to this concept.
            removeValueEntriesForRemovedFields(Collections.singleton(node), true);
            clearValueEntryListeners();
        }

        private void onTableChanged(final TableElement table) {
            removeTables(Collections.singleton(table), false);
        }

        /**
         * Collects choice values the enum no longer offers and removes them. Example: with
         * selectable {A, B}, a single-choice entry holding C and a multiple-choice entry holding
         * [A, C, D] yield {C, D}.
         */
        private void onEnumChanged(final EnumElement anyChoiceEnum, final PreviewValueManager valueManager) {

            Set<UUID> allSelectableElementIDs = IteratorUtil.buildSet(anyChoiceEnum.getSelectableElementUUIDs());

            Set<UUID> elementIDsToRemove = new HashSet<>();

            // Iterates a snapshot built from the base's persisted entries, keyed by element ID.
            for (Map.Entry<UUID, InstanceDocumentValueEntry> entry : createContainerWithValueEntriesForPersistence(false).getValueEntryMapForPersistence().entrySet()) {
                InstanceDocumentValueEntry valueEntry = entry.getValue();

                //Remove only dismissed choices for Single- or MultipleChoiceValueEntries. Since the underlying value presented here is a single UUID for a single choice, we need to distinguish between the two different
                //types of valueEntries in order to know, how to get to the underlying UUID(s).
                if (valueEntry instanceof SingleChoiceValueEntry) {

                    // The entry's key is looked up from the enum node to get the value element
                    // whose display value is read.
                    UUID checkValue = (UUID) valueEntry.getDisplayValue(valueManager, (ValueEntryElement) anyChoiceEnum.findNode(entry.getKey()));
                    if (!allSelectableElementIDs.contains(checkValue)) {
                        elementIDsToRemove.add(checkValue);
                    }

                } else if (valueEntry instanceof MultipleChoiceValueEntry) {

                    List<UUID> checkValues = (List<UUID>) valueEntry.getDisplayValue(valueManager, (ValueEntryElement) anyChoiceEnum.findNode(entry.getKey()));
                    for (UUID value : checkValues) {

                        if (!allSelectableElementIDs.contains(value)) {
                            elementIDsToRemove.add(value);
                        }
                    }
                }
            }

            // Only the collected choice IDs are passed; every other argument is empty.
            updateValueEntries(valueManager.getTaxonomyCache(), Collections.emptyMap(),
                Collections.emptySet(), Collections.emptySet(), elementIDsToRemove, Collections.emptySet());

            // Listeners are then dropped, as after a concept change.
            clearValueEntryListeners();
        }

        private void clearValueEntryListeners() {
            // Unregisters each listener from each recorded sub node across all targets, then
            // forgets all bookkeeping; listeners must be added again afterwards.
            for (Map<AbstractDOMNode, List<InstanceDocumentValueEntryListener>> map : valueEntryListeners.values()) {
                for (Map.Entry<AbstractDOMNode, List<InstanceDocumentValueEntryListener>> entry : map.entrySet()) {
                    AbstractDOMNode node = entry.getKey();
                    for (InstanceDocumentValueEntryListener listener : entry.getValue()) {
                        doRemoveValueEntryListener(listener, node);
                    }
                }
            }
            valueEntryListeners.clear();
        }

        private Taxonomy getTaxonomy() {
            // Taken from the current DOM section at call time, not from the dependency cache.
            return (Taxonomy) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
        }

        private static List<InstanceDocumentCurrency> buildTransactionCurrencies(final Taxonomy taxonomy) {
            // E-Balance taxonomies report no transaction currencies.
            if (taxonomy.isEBalance()) {
                return Collections.emptyList();
            } else {
                // Order follows getAllCurrencyElements, so the first currency element becomes the
                // local currency.
                List<CurrencyDimensionElementNode> currencyNodes = taxonomy.getChildByClassType(DimensionRootElement.class).getCurrencyDimension().getAllCurrencyElements();

                List<InstanceDocumentCurrency> currencies = new ArrayList<>(currencyNodes.size());

                for (CurrencyDimensionElementNode currency : currencyNodes) {
                    currencies.add(new CurrencyEntry(currency));
                }

                return currencies;
            }
        }

        /**
         * Immutable value of one currency: ID, name and decimal places. Both conversion rates are
         * fixed at 1.0, so the preview never converts amounts.
         */
        private static class CurrencyEntry implements InstanceDocumentCurrency {

            private static final long serialVersionUID = 9145306719451478363L;

            //Fallback local currency (EUR) when there are no transaction currencies, as for an E-Balance taxonomy.
            public static final CurrencyEntry E_BALANCE_CURRENCY_CONTAINER = new CurrencyEntry(UUID.fromString("D3879439-6F16-44E3-831C-D0AB282BB42E"), Name.valueOf("EUR"), 2);

            private final UUID currencyID;

            private final Name currencyName;

            private final int decimalDigits;

            private CurrencyEntry(final CurrencyDimensionElementNode currency) {
                this(currency.getElementID(), currency.getCurrencyName(), currency.getDecimalDigits());
            }

            private CurrencyEntry(final UUID elementID, @NotNull final Name currencyName, final int decimalDigits) {
                this.currencyID = elementID;
                this.decimalDigits = decimalDigits;
                this.currencyName = currencyName;
            }

            @Override
            public String toString() {
                // Shown in lists by its currency name.
                return getCurrencyName().stringValue();
            }

            @Override
            public UUID getCurrencyID() {
                return currencyID;
            }

            @Override
            public int getDecimalDigits() {
                return decimalDigits;
            }

            @Override
            public Name getCurrencyName() {
                return currencyName;
            }

            @Override
            public double getInstantCurrencyConversionRate() {
                return 1.0;
            }

            @Override
            public double getDurationCurrencyConversionRate() {
                return 1.0;
            }
        }
    }
}
