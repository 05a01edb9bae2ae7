/*
 * Fills a full-text database with searchable entries by running a collection of contributors
 * inside one write session. fill opens the database for writing, lets each contributor add entries
 * in collection order, then closes the writer. An IOException from any step is rethrown as an
 * IllegalStateException. Each contributor adds one entry per item as a list of named fields plus a
 * "nodeClassTypeFacet" facet. The "Type" field written by the creation-node, data-type and
 * parameter contributors names the SearchField constant that later rebuilds a result from the hit.
 */
package com.calnolio.common.ide.search.database;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.search.SearchField;
import com.calnolio.common.ide.usermode.UserMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.ParameterCategory;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.imdb.search.FullTextDatabase;
import ln.imdb.search.LNField;

public class DatabaseContributorService {

    private final Collection<DatabaseContributor> contributors;

    @FunctionalInterface
    public interface DatabaseContributor {

        /**
         * Adds entries to a database that the service has already opened for writing. Any
         * IOException propagates up to the service.
         */
        void fill(ContributorContext contributorContext, FullTextDatabase database) throws IOException;
    }

    public static class LocalNodeContributor implements DatabaseContributor {

        @Override
        public void fill(ContributorContext context, FullTextDatabase database) throws IOException {
            // Walks every node in the tree rooted at the context's current node and indexes those
            // whose class type the search type matches.
            Iterator<IDENode> iterator = IDENode.getTreeIterator(context.getCurrentNode());
            NodeSearchType nodeSearchType = context.getNodeSearchType();
            // NONE is rejected before any node is read, so even an empty tree fails with this
            // search type.
            if (nodeSearchType == NodeSearchType.NONE) {
                throw new IllegalStateException("invalid node search type " + nodeSearchType);
            }
            while (iterator.hasNext()) {
                // Each node the tree iterator yields must be an AbstractIDENode, otherwise the
                // cast throws.
                AbstractIDENode node = (AbstractIDENode) iterator.next();
                NodeClassType nodeClassType = node.getNodeClassType();
                // When the context no longer points at its starting node, defined data types are
                // treated as imported ones. Both the match test and the facet use the remapped
                // type.
                if (nodeClassType == NodeClassType.DEFINED_DATA_TYPE_NODE && !context.isLocaleNode()) {
                    nodeClassType = NodeClassType.IMPORT_DATA_TYPE_NODE;
                }
                if (nodeSearchType.match(nodeClassType)) {
                    Map<String, Data> facetFields = new HashMap<>();
                    facetFields.put("nodeClassTypeFacet", Text.valueOf(nodeClassType.name()));
                    database.add(nodeSearchType.createFields(context.getIDEContext(), node, nodeClassType), facetFields);
                }
            }
        }

    }

    public static class CreationNodeContributor implements DatabaseContributor {

        @Override
        public void fill(ContributorContext context, FullTextDatabase database) throws IOException {
            // Tracks the meta infos already indexed. A meta info listed under several class types
            // is added once, under the first class type in NODE_USABILITY order that lists it.
            final Set<IDENodeMetaInfo> nodeMetaInfoContainer = new HashSet<>();
            for (NodeClassType nodeClassType : NodeClassType.NODE_USABILITY) {
                for (IDENodeMetaInfo metaInfo : IDENodeMetaInfo.getNodeMetaInfo(nodeClassType)) {
                    // Null meta infos are skipped.
                    if (metaInfo != null && !nodeMetaInfoContainer.contains(metaInfo)) {
                        List<LNField> fields = new ArrayList<>();
                        fields.add(new LNField("Name", metaInfo.getFormattedNodeTypeName(), LNField.Type.STRING));
                        fields.add(new LNField("ID", metaInfo.getNodeID().encode(), LNField.Type.STRING));
                        fields.add(new LNField("Type", SearchField.CREATION_NODE.name(), LNField.Type.STRING));
                        fields.add(new LNField("NodeClassType", nodeClassType.name(), LNField.Type.STRING));

                        Map<String, Data> facetFields = new HashMap<>();
                        facetFields.put("nodeClassTypeFacet", Text.valueOf(nodeClassType.name()));

                        database.add(fields, facetFields);
                        nodeMetaInfoContainer.add(metaInfo);
                    }
                }
            }
        }

    }

    public static class DataTypeContributor implements DatabaseContributor {

        @Override
        public void fill(ContributorContext context, FullTextDatabase database) throws IOException {
            // The user mode decides which static data types are listed and how their names are
            // rendered.
            UserMode userMode = context.getIDEContext().getUserDefinedConfigurationManager().getUserMode();
            for (StaticDataTypeBuilder.DataTypeProperty property : StaticDataTypeBuilder.getStaticDataTypeProperties(userMode)) {
                DataType dataType = property.getDataType();
                // Types whose category is not in SELECTABLE_CATEGORIES are not indexed.
                if (!ParameterCategory.SELECTABLE_CATEGORIES.contains(dataType.getCategory())) {
                    continue;
                }
                List<LNField> fields = new ArrayList<>();
                // The name is formatted with the base locale's data format context into a plain
                // string.
                fields.add(new LNField("Name", property.toName(userMode).format(BaseLocaleManager.getDataFormatContext()).stringValue(), LNField.Type.STRING));
                fields.add(new LNField("ID", DataUtils.encodeDataType(dataType), LNField.Type.STRING));
                fields.add(new LNField("Type", SearchField.DATA_TYPE.name(), LNField.Type.STRING));
                fields.add(new LNField("NodeClassType", NodeClassType.STATIC_DATA_TYPE_NODE.name(), LNField.Type.STRING));

                Map<String, Data> facetFields = new HashMap<>();
                facetFields.put("nodeClassTypeFacet", Text.valueOf(NodeClassType.STATIC_DATA_TYPE_NODE.name()));

                database.add(fields, facetFields);
            }
        }

    }

    public static class ParameterContributor implements DatabaseContributor {

        @Override
        public void fill(ContributorContext context, FullTextDatabase database) throws IOException {
            // Parameters are indexed only when the owner is a TaskConfigurationHolder. A null
            // owner or any other type of owner adds nothing.
            if (context.getOwner() instanceof TaskConfigurationHolder) {
                for (TaskParameter inputParameter : ((TaskConfigurationHolder) context.getOwner())
                        .getTaskConfiguration(context.getNodeResolver())
                        .getTaskParameterHandler()
                        .getInputParameterList()) {
                    List<LNField> fields = new ArrayList<>();
                    fields.add(new LNField("Name", inputParameter.getName().stringValue(), LNField.Type.STRING));
                    // Parameters are keyed by a UUID field instead of ID, carry no NodeClassType
                    // field, and always get the INPUT_PARAMETER facet.
                    fields.add(new LNField("UUID", inputParameter.getUUID().encode(), LNField.Type.STRING));
                    fields.add(new LNField("Type", SearchField.PARAMETER.name(), LNField.Type.STRING));

                    Map<String, Data> facetFields = new HashMap<>();
                    facetFields.put("nodeClassTypeFacet", Text.valueOf(NodeClassType.INPUT_PARAMETER.name()));

                    database.add(fields, facetFields);
                }
            }
        }

    }

    public DatabaseContributorService(Collection<DatabaseContributor> contributors) {
        // The iteration order of this collection sets the order in which the contributors write.
        this.contributors = contributors;
    }

    public void fill(ContributorContext context, FullTextDatabase database) {
        try {
            // All contributors write within the single open and close of the writer.
            database.openForWriting();
            for (DatabaseContributor contributor : contributors) {
                contributor.fill(context, database);
            }
            database.closeWriter();
        } catch (IOException e) {
            // Checked I/O failures from opening, any contributor or closing reach the caller as
            // this unchecked exception, with the original as its cause.
            throw new IllegalStateException("Could not fill database.", e);
        }
    }

}
