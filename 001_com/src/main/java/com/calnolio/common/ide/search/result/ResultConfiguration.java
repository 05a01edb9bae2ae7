/*
 * Immutable bundle of what a search-result factory may need: the IDE context, the owning node, the
 * search context, the full-text database, the query string, the searched field and the node search
 * type. All values are set once in the constructor and are only read back through getters. The
 * factory methods of the result classes, such as InputParameterSearchResult.createFromResult,
 * receive it alongside each hit.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.search.SearchContext;
import com.calnolio.common.ide.search.database.NodeSearchType;

import ln.imdb.search.FullTextDatabase;

public class ResultConfiguration
{
    private final IDEContext ideContext;
    private final SearchContext searchContext;
    private final FullTextDatabase searchDatabase;
    private final String luceneString;
    /**
     * Filled from the constructor's keyConfig argument and returned by getSearchField, so the two
     * names refer to the same value.
     */
    private final String searchField;
    private final NodeSearchType nodeSearchType;
    private final IDENode owner;


    public ResultConfiguration(final IDEContext context,
                               final IDENode owner,
                               final SearchContext searchContext,
                               final FullTextDatabase searchDatabase,
                               final String luceneString,
                               final String keyConfig,
                               final NodeSearchType nodeSearchType)
    {
        this.ideContext = context;
        this.owner = owner;
        this.searchContext = searchContext;
        this.searchDatabase = searchDatabase;
        this.luceneString = luceneString;
        this.searchField = keyConfig;
        this.nodeSearchType = nodeSearchType;
    }


    public IDENode getOwner()
    {
        return owner;
    }


    public SearchContext getSearchContext()
    {
        return searchContext;
    }


    public FullTextDatabase getSearchDatabase()
    {
        return searchDatabase;
    }


    public String getLuceneString()
    {
        return luceneString;
    }


    public String getSearchField()
    {
        return searchField;
    }


    public IDEContext getIDEContext()
    {
        return ideContext;
    }


    public NodeSearchType getNodeSearchType()
    {
        return nodeSearchType;
    }
}
