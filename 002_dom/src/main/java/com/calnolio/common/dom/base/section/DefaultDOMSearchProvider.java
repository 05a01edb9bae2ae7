/*
 * Search provider that matches the text of DOM nodes and, depending on one user option, their
 * descriptions as well. It offers a single search-in option, "Beschreibung", and no further
 * options or filters. For each search the base class asks for a fresh structure manager, whose
 * match test reads the option's state at the moment it runs and whose only root is the section's
 * current DOM root.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchStructureManager;
import com.calnolio.lisa.widgets.search.DefaultSearchOption;
import com.calnolio.lisa.widgets.search.SearchFilter;
import com.calnolio.lisa.widgets.search.SearchOption;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * A search provider that searches the node texts and, optionally, the node descriptions.
 */
public class DefaultDOMSearchProvider extends DOMSearchProvider {

    /**
     * Shared with the inner manager, which checks isEnabled during every match, so toggling it
     * affects the next search.
     */
    private final DefaultSearchOption descriptionOption = new DefaultSearchOption((Data) UIText.DE("Beschreibung"),
            true);

    public DefaultDOMSearchProvider(DOMExplorerDetailSection section) {
        super(section);
    }

    @Override
    protected List<? extends SearchOption> getSearchInOptions() {
        return Collections.singletonList(descriptionOption);
    }

    @Override
    protected List<? extends SearchOption> getSearchOptions() {
        return Collections.emptyList();
    }

    @Override
    protected List<? extends SearchFilter> getSearchFilters() {
        return Collections.emptyList();
    }

    @Override
    protected SearchStructureManager<AbstractDOMNode> createSearchStructureManager() {
        // A new manager is created for every search run, so it always works from the current root.
        return new DOMSearchStructureManager();
    }

    /**
     * Search structure manager that matches the text of DOM nodes and, if the description option is enabled,
     * their descriptions.
     */
    protected class DOMSearchStructureManager extends AbstractDOMSearchStructureManager {

        @Override
        public boolean match(SearchContext sc, AbstractDOMNode identifiable) {
            // The node's toString text is checked first; a hit there skips the description check.
            if (sc.found(identifiable.toString())) {
                return true;
            }

            MediaDocument description = identifiable.getDescription();

            // A node without a description never matches on description, even with the option
            // enabled.
            return descriptionOption.isEnabled() && description != null && sc.found(description.getText());

        }

        @Override
        public List<AbstractDOMNode> getRootNodes() {
            // Only the section's current DOM root is searched, so nodes outside it are not
            // reached.
            return Collections.singletonList(getDOMExplorerDetailSection().getCurrentDOMRoot());
        }
    }
}
