/*
 * Extends the DOM explorer search with an optional search through the source code of script
 * elements. The search-in list puts a source code entry first. The structure manager tries the
 * base match first; only when that fails and the source code entry is enabled does it look into
 * the code of nodes that own Java code. Each search starts from the single current DOM root.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DefaultDOMSearchProvider;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.lisa.util.SearchContext;
import com.calnolio.lisa.util.search.SearchStructureManager;
import com.calnolio.lisa.widgets.search.DefaultSearchOption;
import com.calnolio.lisa.widgets.search.SearchOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class ScriptDOMSearchProvider extends DefaultDOMSearchProvider
{
    /**
     * Shared with the inner structure manager, which reads its enabled state on every match; the
     * constructor switches the option off, so source code is not searched until the user chooses
     * it.
     */
    private final DefaultSearchOption sourceCodeSearchOption = new DefaultSearchOption((Data) UIText.DE("Quellcode"), true);

    ScriptDOMSearchProvider(DOMExplorerDetailSection detailSection)
    {
        super(detailSection);
        sourceCodeSearchOption.setOption(false);
    }

    protected List<? extends SearchOption> getSearchInOptions()
    {
        List<SearchOption> options = new ArrayList<SearchOption>();
        options.add(sourceCodeSearchOption);
        // The base class's search-in options are appended after the source code entry.
        options.addAll(super.getSearchInOptions());
        return options;
    }

    protected List<? extends SearchOption> getSearchOptions()
    {
        return Collections.emptyList(); //search options of DOM elements are not supported
    }

    protected SearchStructureManager<AbstractDOMNode> createSearchStructureManager()
    {
        return new ScriptDOMSearchStructureManager();
    }

    /**
     * Inner rather than static so it can read the outer provider's source code option and detail
     * section.
     */
    private class ScriptDOMSearchStructureManager extends DOMSearchStructureManager
    {
        public boolean match(SearchContext searchContext, AbstractDOMNode ownerNode)
        {
            if (super.match(searchContext, ownerNode)) {
                return true;
            } else if (sourceCodeSearchOption.isEnabled() && ownerNode instanceof JavaCodeOwner) {
                JavaCodeOwner element = (JavaCodeOwner) ownerNode;
                return searchContext.found(element.getSourceCode());
            }
            return false;
        }

        public List<AbstractDOMNode> getRootNodes()
        {
            AbstractDOMNode root = getDOMExplorerDetailSection().getCurrentDOMRoot();
            return Collections.singletonList(root);
        }
    }
}
