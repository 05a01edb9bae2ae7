/*
 * Keeps a Lucene full-text index and a facet taxonomy in two memory-mapped directories under new
 * temporary subdirectories, and answers text and facet queries against them. Writing starts with
 * openForWriting, then add for each document, then commit or closeWriter. add turns LNFields into
 * stored Lucene fields and facet values into taxonomy-backed FacetFields. Every read opens its own
 * reader on the index directory, so it sees only committed data. search parses the query, narrows
 * it by facet values and returns every hit with a scaled score; the facet methods count labels
 * over all or matching documents; getHighlightedFragment marks query terms in any given text.
 */
package com.calnolio.common.ide.search.database;

import com.calnolio.lisa.io.temporary.DefaultTempDirManager;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.imdb.search.FullTextDatabase;
import ln.imdb.search.FullTextSearchResult;
import ln.imdb.search.LNField;
import ln.imdb.search.LNFullTextSearchResult;
import ln.imdb.search.SearchException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.Facets;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyReader;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.TotalHitCountCollector;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.search.highlight.TokenSources;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.MMapDirectory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ElementFullTextDatabase
    implements FullTextDatabase
{

    public static final String NODE_CLASS_TYPE_FACET = "nodeClassTypeFacet";

    public static final String FIELD_NAME = "Name";
    public static final String FIELD_ID = "ID";
    public static final String FIELD_UUID = "UUID";
    public static final String FIELD_MODULE_UUID = "ModuleUUID";
    public static final String FIELD_TYPE = "Type";
    public static final String FIELD_DESCRIPTION = "Description";
    public static final String FIELD_SOURCE_CODE = "SourceCode";
    public static final String FIELD_STATEMENT = "Statement";
    public static final String FIELD_BODY = "Body";
    public static final String NODE_CLASS_TYPE = "NodeClassType";
    private static final int MAX_CLAUSE_COUNT = 10000;
    
    /**
     * Null until openForWriting and again after closeWriter; indexDocument and commit use it
     * without a check, so they need an open writer.
     */
    private IndexWriter indexWriter = null;
    /**
     * Receives facet labels during indexing and follows the same open and close cycle as
     * indexWriter.
     */
    private DirectoryTaxonomyWriter taxonomyWriter;
    
    private final Directory indexDirectory;
    private final Directory taxonomyDirectory;
    /**
     * The same instance is used when building documents and when counting facets, so dimension
     * settings agree between the two.
     */
    private final FacetsConfig facetsConfig = new FacetsConfig();
    
    /**
     * Each instance gets two new temporary subdirectories, one for documents and one for the
     * taxonomy; an IOException while creating them becomes an IllegalStateException.
     */
    public ElementFullTextDatabase()
    {
        try
        {
            this.indexDirectory = new MMapDirectory(
                Paths.get(DefaultTempDirManager.getInstance().createTempSubDir().getDirectoryPathAsString()));
            this.taxonomyDirectory = new MMapDirectory(
                Paths.get(DefaultTempDirManager.getInstance().createTempSubDir().getDirectoryPathAsString()));
           
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void add(List<LNField> fields, Map<String, Data> facetValues)
        throws IOException
    {
        // A document with no fields would hold nothing searchable, so an empty list is skipped
        // even when facet values are given.
        if (fields.isEmpty())
        {
            return;
        }
        indexDocument(fields, facetValues);
    }

    public void remove(LNField idField)
        throws IOException
    {
        // intentionally empty
    }

    @Override
    public List<FullTextSearchResult> search(@Nullable String queryString, String defaultField,
            Map<String, List<Data>> inputFacetValues, boolean doHighlighting, int boost)
        throws IOException, SearchException
    {

        // The reader is closed once the results are built; by then each result holds a Document
        // already loaded from stored fields.
        try (IndexReader indexReader = DirectoryReader.open(indexDirectory))
        {
            return searchDocuments(indexReader, queryString, defaultField, inputFacetValues, boost);    
        }
    }

    @Override
    public void openForWriting()
        throws IOException
    {
        Analyzer subAnalyzer = new StandardAnalyzer();
        IndexWriterConfig config = new IndexWriterConfig(subAnalyzer);
        // CREATE_OR_APPEND keeps documents from earlier write sessions in the same directories
        // instead of wiping them.
        config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        indexWriter = new IndexWriter(indexDirectory, config);
        taxonomyWriter = new DirectoryTaxonomyWriter(taxonomyDirectory, IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
    }

    public void commit()
        throws IOException
    {
         // The taxonomy is committed first so the committed index never refers to facet ordinals
         // that the committed taxonomy lacks.
         taxonomyWriter.commit();
         indexWriter.commit();
    }

    @Override
    public void closeWriter()
        throws IOException
    {
        // Each writer is set to null after closing, so a second call does nothing and
        // openForWriting can start a new session.
        if (indexWriter != null)
        {
            indexWriter.close();
            indexWriter = null;
        }
        
        if (taxonomyWriter != null)
        {
            taxonomyWriter.close();
            taxonomyWriter = null;
        }
    }
    
    /**
     * Tokenizes the given text with StandardAnalyzer and returns its best fragment of about 50
     * characters, with matching query terms marked by the highlighter's default formatter. It
     * returns null when nothing scores or the token offsets are invalid. The index reader only
     * helps QueryScorer expand multi-term queries such as wildcards.
     */
    @Override
    public String getHighlightedFragment(String queryString, String text, String defaultField)
        throws SearchException, IOException
    {

        Analyzer subAnalyzer = new StandardAnalyzer();

        String result;

        try (IndexReader indexReader = DirectoryReader.open(indexDirectory))
        {
            // create a query
            Query query;
            // An empty query becomes MatchAllDocsQuery, which has no terms to highlight.
            if (StringUtil.isEmpty(queryString))
            {
                query = new MatchAllDocsQuery();
            }
            else
            {
                query = parseQuery(queryString, defaultField, subAnalyzer);
            }
            FacetsConfig facetsConfig = new FacetsConfig();
            DrillDownQuery drillDownQuery = new DrillDownQuery(facetsConfig, query);
            

            // highlight query
            TokenStream tokenStream = TokenSources.getTokenStream(defaultField, text, subAnalyzer);

            QueryScorer scorer = new QueryScorer(drillDownQuery, indexReader, defaultField);
            SimpleSpanFragmenter fragmenter = new SimpleSpanFragmenter(scorer, 50);
            Highlighter highlighter = new Highlighter(scorer);
            highlighter.setTextFragmenter(fragmenter);
            // Without this the highlighter stops after its default character limit and misses
            // matches further into long texts.
            highlighter.setMaxDocCharsToAnalyze(Integer.MAX_VALUE);

            String bestFragment;
            try
            {

                bestFragment = highlighter.getBestFragment(tokenStream, text);
            }
            catch (InvalidTokenOffsetsException e)
            {
                bestFragment = null;
            }
            result = bestFragment;
        }
        return result;
    }

    public Map<Text, Integer> getFacetValues(String... facetNames)
        throws IOException
    {
        // A null or empty list of facet names returns an empty map without opening the index.
        if (facetNames != null && facetNames.length > 0)
        {
            Query query = new MatchAllDocsQuery();
            return getFacetCounts(query, facetNames);
        }
        
        return Collections.emptyMap();
    }

    /**
     * Gives the same counts as getFacetValues but only over documents that match the parsed query;
     * an empty query falls back to all documents.
     */
    public Map<Text, Integer> getFacetValuesBySearch(String queryString, String defaultField, String... facetNames)
        throws IOException, SearchException
    {
        Analyzer subAnalyzer = new StandardAnalyzer();

        Query query;
        if (StringUtil.isEmpty(queryString))
        {
            query = new MatchAllDocsQuery();
        }
        else
        {
            query = parseQuery(queryString, defaultField, subAnalyzer);
        }
        DrillDownQuery drillDownQuery = new DrillDownQuery(new FacetsConfig(), query);
        
        if (facetNames != null && facetNames.length > 0)
        {
            return getFacetCounts(drillDownQuery, facetNames);
        }
        
        return Collections.emptyMap();
    }
    
    private Map<Text, Integer> getFacetCounts(@NotNull Query query, String ... facetNames)
            throws IOException
    {
        // searcher and facets need access to the index at same time

        try (IndexReader indexReader = DirectoryReader.open(indexDirectory);
             TaxonomyReader indexTaxonomyReader = new DirectoryTaxonomyReader(taxonomyDirectory))
        {
            IndexSearcher searcher = new IndexSearcher(indexReader);
            FacetsCollector facetsCollector = new FacetsCollector();
            // The FacetsCollector only gathers the matching documents; counting is done afterwards
            // against the taxonomy.
            searcher.search(query, facetsCollector);

            Facets facets = new FastTaxonomyFacetCounts(indexTaxonomyReader, facetsConfig, facetsCollector);
            
            // Integer.MAX_VALUE asks for every label of every dimension, so no label is cut off
            // before the names are filtered below.
            List<FacetResult> allDims = facets.getAllDims(Integer.MAX_VALUE);
            final Map<String, LabelAndValue[]> facetResults = new HashMap<>();
            
            allDims.forEach(f -> facetResults.put(f.dim, f.labelValues));
            
            final Map<Text, Integer> result = new HashMap<>();
            
            
            // Labels from all requested facets go into one map, so when two facets share a label
            // the later facet's count replaces the earlier one. Names with no counts add nothing.
            for (String facetName : facetNames)
            {
                LabelAndValue[] labelAndValues = facetResults.get(facetName);
                if (labelAndValues != null)
                {
                    for (LabelAndValue labelAndValue : labelAndValues)
                    {
                        result.put(Text.valueOf(labelAndValue.label), labelAndValue.value.intValue());
                    }
                }
            }
            
            return result;    
        }
    }

    private List<FullTextSearchResult> searchDocuments(IndexReader indexReader, @Nullable String queryString,
            String defaultField, Map<String, List<Data>> inputFacetValues, int boost)
        throws IOException, SearchException
    {   
        // With neither query text nor facet values there is nothing to search for, so the result
        // is empty rather than every document.
        if (StringUtil.isEmpty(queryString))
        {
            if (inputFacetValues.isEmpty())
            {
                return Collections.emptyList();
            }
        }
        
        Analyzer subAnalyzer = new StandardAnalyzer();

        // create a query from user input
        Query query;
        if (StringUtil.isEmpty(queryString))
        {
            query = new MatchAllDocsQuery();
        }
        else
        {
            query = parseQuery(queryString, defaultField, subAnalyzer);
        }

        DrillDownQuery drillDownQuery = new DrillDownQuery(new FacetsConfig(), query);
        
        // Facet values are turned into strings with the same DE format context that indexDocument
        // uses, so the labels compare equal.
        DataFormatContext inputFormatContext = DefaultDataFormatContext.DE;
        
        for (Map.Entry<String, List<Data>> inputFacetValueEntry : inputFacetValues.entrySet())
        {
            int size = inputFacetValueEntry.getValue().size();
            for (int i = 0; i < size; i++)
            {
                Data data = inputFacetValueEntry.getValue().get(i);
                // Following DrillDownQuery rules, values under one facet name are alternatives and
                // different facet names must all match. For example, colour=[red, blue] with
                // size=[L] finds red or blue documents of size L.
                drillDownQuery.add(inputFacetValueEntry.getKey(), data.format(inputFormatContext).stringValue());
            }    
        }
        
        // do the search
        int totalHits = countDocuments(indexReader);

        List<FullTextSearchResult> results = new ArrayList<>();

        if (totalHits > 0)
        {
            // A threshold of Integer.MAX_VALUE makes the collector count hits exactly instead of
            // stopping early.
            TopScoreDocCollector collector = TopScoreDocCollector.create(totalHits, Integer.MAX_VALUE);
            IndexSearcher searcher = new IndexSearcher(indexReader);
            searcher.search(drillDownQuery, collector);

            TopDocs hits = collector.topDocs();

            // convert hits to LNSearchResults
            for (ScoreDoc scoreDoc : hits.scoreDocs)
            {
                Document document = searcher.doc(scoreDoc.doc);

                // Each score is multiplied by boost, so a hit scoring 1.5 with boost 2 is reported
                // as 3.0.
                results.add(new LNFullTextSearchResult(document, scoreDoc.score * boost, false, defaultField));
            }
        }
        
        return results;
    }

    private Query parseQuery(String queryText, String defaultField, Analyzer subAnalyzer)
        throws SearchException
    {
        QueryParser parser = new QueryParser(defaultField, subAnalyzer);
        // Leading wildcards let a query such as *Node match name suffixes, at the cost of scanning
        // many terms.
        parser.setAllowLeadingWildcard(true);
        // This limit is static and holds for the whole JVM; at 10000, a wildcard query can expand
        // to that many terms before Lucene rejects it as too many clauses.
        IndexSearcher.setMaxClauseCount(MAX_CLAUSE_COUNT);

        try
        {
            return parser.parse(queryText);
        }
        catch (ParseException e)
        {
            // Query syntax errors reach the caller as SearchException.
            throw new SearchException(e);
        }
    }
    
    private void indexDocument(List<LNField> fields, Map<String, Data> facetValues)
        throws IOException
    {
        Document doc = new Document();
        
        for (LNField field : fields)
        {
            doc.add(createField(field));
        }
        
        DataFormatContext formatContext = DefaultDataFormatContext.DE;
        for (Map.Entry<String, Data> facetEntry : facetValues.entrySet())
        {
            if (facetEntry.getValue() != null && !facetEntry.getValue().isNIL())
            {
                // Null and NIL facet values are left out, so the document has no label in that
                // dimension; each kept value becomes one label, formatted with the DE context.
                doc.add(new FacetField(facetEntry.getKey(), facetEntry.getValue().format(formatContext).stringValue()));
            }
        }

        // facetsConfig.build records the labels in the taxonomy and turns the FacetFields into the
        // indexed ordinal data that the facet counting reads.
        indexWriter.addDocument(facetsConfig.build(taxonomyWriter, doc));
    }
    
    private Field createField(LNField lnField)
    {   
        Field result;
        
        // NUMBER values are indexed untokenized and match only as one whole string. STRING and
        // TEXT are both tokenized by the analyzer and stored, so they behave the same.
        switch (lnField.getType())
        {
            case NUMBER:
                result = new StringField(lnField.getName(), lnField.getValue(), Field.Store.YES);
                break;
                
            case STRING:
                result = new Field(lnField.getName(), lnField.getValue(), TextField.TYPE_STORED);
                break;
                
            case TEXT:
                result = new TextField(lnField.getName(), lnField.getValue(), Field.Store.YES);
                break;
                
            default:
                throw new IllegalStateException("unknown field type: " + lnField.getType());
        }
        return result;
    }

        
    /**
     * Counts every document in the index, whatever the query, to size the result collector.
     */
    private int countDocuments(IndexReader indexReader)
        throws IOException
    {
        Query query = new MatchAllDocsQuery();
        IndexSearcher searcher = new IndexSearcher(indexReader);
        
        TotalHitCountCollector collector = new TotalHitCountCollector();
        searcher.search(query, collector);

        return collector.getTotalHits();
    }
}
