/*
 * Maps each kind of searchable entry to the contributor that writes such entries into the
 * full-text database and to the factory that turns a database hit back into a result object.
 * createSearchResult reads the hit's "Type" field, looks up the constant of that name and hands
 * the hit to that constant's factory.
 */
package com.calnolio.common.ide.search;

import com.calnolio.common.ide.search.database.DatabaseContributorService;
import com.calnolio.common.ide.search.result.AbstractNodeSearchResult;
import com.calnolio.common.ide.search.result.CreateNodeSearchResult;
import com.calnolio.common.ide.search.result.DataTypeSearchResult;
import com.calnolio.common.ide.search.result.IDESearchResult;
import com.calnolio.common.ide.search.result.InputParameterSearchResult;
import com.calnolio.common.ide.search.result.ResultConfiguration;

import java.io.IOException;

import ln.imdb.search.FullTextSearchResult;
import ln.imdb.search.SearchException;

public enum SearchField {

    /**
     * The creation-node, data-type and parameter contributors write their own constant's name into
     * the "Type" field, so renaming a constant changes both the value written and the value looked
     * up.
     */
    NODE(new DatabaseContributorService.LocalNodeContributor(), AbstractNodeSearchResult::createFromResult),

    CREATION_NODE(new DatabaseContributorService.CreationNodeContributor(), CreateNodeSearchResult::createFromResult),

    DATA_TYPE(new DatabaseContributorService.DataTypeContributor(), DataTypeSearchResult::createFromResult),

    PARAMETER(new DatabaseContributorService.ParameterContributor(), InputParameterSearchResult::createFromResult),
    ;

    private final DatabaseContributorService.DatabaseContributor contributor;
    private final ResultFactory resultFactory;

    SearchField(DatabaseContributorService.DatabaseContributor contributor, ResultFactory resultFactory) {
        this.contributor = contributor;
        this.resultFactory = resultFactory;

    }

    public DatabaseContributorService.DatabaseContributor getContributor() {
        return contributor;
    }

    public static <S extends IDESearchResult> S createSearchResult(ResultConfiguration resultConfiguration, FullTextSearchResult result) throws IOException, SearchException {
        // valueOf throws if "Type" holds no constant's name. The cast to S is unchecked, so the
        // caller's S must fit whatever the factory builds: a CREATION_NODE hit yields a
        // CreateNodeSearchResult.
        return (S) valueOf(result.getFieldValue("Type")).resultFactory.create(resultConfiguration, result);
    }

    @FunctionalInterface
    interface ResultFactory {
        IDESearchResult create(ResultConfiguration resultConfiguration, FullTextSearchResult result) throws IOException, SearchException;
    }
}
