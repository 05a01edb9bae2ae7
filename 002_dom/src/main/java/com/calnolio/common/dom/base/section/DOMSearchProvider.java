package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchStructureManager;
import com.calnolio.lisa.util.search.SearchUtil;
import com.calnolio.lisa.widgets.search.SearchProvider;

/**
 * Search provider for DOM sections.
 *
 */
public abstract class DOMSearchProvider extends SearchProvider {

    private final DOMExplorerDetailSection section;

    /**
     * Use this constructor to initialize this provider
     *
     * @param section the section this provider is based on
     */
    public DOMSearchProvider(DOMExplorerDetailSection section) {
        super(section.getUIContext());
        this.section = section;
    }

    /**
     * @return the section this provider is based on
     */
    protected DOMExplorerDetailSection getDOMExplorerDetailSection() {
        return section;
    }

    @Override
    protected final Object executeSearch(SearchContext.SearchDirection searchDirection) {
        // With no selection, the search starts at the current DOM root.
        AbstractDOMNode startNode = section.getSelectedDOMNode();

        if (startNode == null) {
            startNode = section.getCurrentDOMRoot();
        }

        // A NEW search starts from the start node itself, and every other direction starts from
        // the stored pivot. The pivot is only replaced on NEW, so follow-up searches keep the
        // origin of the first search.
        SearchContext searchContext = new SearchContext(getSearchString(),
                (searchDirection == SearchContext.SearchDirection.NEW) ? startNode : getPivotNode(),
                false, searchDirection);

        //Set the pivotNode or the start node for the search context depending on the search direction
        if (searchDirection == SearchContext.SearchDirection.NEW) {
            setPivotNode(startNode);
        } else if (searchDirection != SearchContext.SearchDirection.NEW_CONTINUED) {
            // Continued searches other than NEW_CONTINUED move on from the current selection,
            // while NEW_CONTINUED goes back to the pivot.
            searchContext.setStartNode(startNode);
        } else {
            searchContext.setStartNode(getPivotNode());
        }

        // The cast relies on the structure manager only returning AbstractDOMNode instances.
        AbstractDOMNode result = (AbstractDOMNode) SearchUtil.search(searchContext, createSearchStructureManager());

        if (result != null) {
            // Only a hit moves the view; with no hit the current position stays unchanged.
            section.navigateTo(new DOMNavigationPoint(result.getElementID(), section.getUIContext()));
        }

        return result;
    }

    /**
     * Subclasses must create and return a search structure manager to provide
     * access to the domain specific data structure that must be searched.
     *
     * @return the search structure manager
     */
    protected abstract SearchStructureManager<AbstractDOMNode> createSearchStructureManager();
}
