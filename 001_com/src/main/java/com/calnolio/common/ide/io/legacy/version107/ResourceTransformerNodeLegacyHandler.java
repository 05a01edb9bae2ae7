/*
 * Converts a resource transformer node between two forms. In one, 'resourceTransformerResourceURI'
 * holds RQL code whose %alias% placeholders are listed in 'placeholderConfigurationList'. In the
 * other, the flag 'isIndividualInput' and direct 'resourceReference.*' properties describe the
 * input. Upgrading turns code that is exactly one known placeholder into a direct reference and
 * marks any other code as individual input. Downgrading turns a direct reference back into a
 * freshly named placeholder. Both directions judge the code against the alias list through
 * isSinglePlaceholder and countAliasReferences.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.ID;
import ln.base_data.text.Text;

/**
 * Conversion of property 'isIndividualInput' in resource transformer node
 */
public class ResourceTransformerNodeLegacyHandler implements IDENodeLegacyHandler
{
    /**
     * Returns true when 'isIndividualInput' is absent or NIL, and false once TRUE or FALSE has
     * been stored.
     */
    public static boolean needsToBeConverted(final IDENodePropertiesContainer container)
    {
        final Data propertyValue = container.getValue("isIndividualInput");
        return (propertyValue == null) || (propertyValue.isNIL());
    }

    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer container, final IDEProjectContainer projectContainer)
    {
        final Text rqlCode = (Text) container.getValue("resourceTransformerResourceURI");
        final Bool isIndividual = (Bool) container.getValue("isIndividualInput");

        // Runs only for nodes that have code and whose flag is still missing or NIL, so a node
        // already holding TRUE or FALSE is left untouched on a repeated call.
        if ((rqlCode != null) && ((isIndividual == null) || isIndividual.isNIL()))
        {
            final ReadableDataList<ReadableDataMap<Text, Data>> aliasList = (ReadableDataList<ReadableDataMap<Text, Data>>) container
                    .getValue("placeholderConfigurationList");

            if ((aliasList == null) || !isSinglePlaceholder(rqlCode.stringValue(), aliasList))
            {
                if (!rqlCode.isNIL())
                {
                    container.putValue("isIndividualInput", Bool.TRUE);

                    // Keeps the alias list only while the code still refers to some alias. For
                    // example, "SELECT x" with aliases [A] counts 0 and the list becomes NIL,
                    // while "%A% + 1" keeps it.
                    if ((aliasList != null) && (countAliasReferences(rqlCode.stringValue(), aliasList) == 0))
                    {
                        container.putValue("placeholderConfigurationList", ReadableDataList.GENERIC_NIL());
                    }
                }
                else
                {
                    // NIL code holds nothing to run, so the node is marked as not individual and
                    // the placeholder list is dropped.
                    container.putValue("isIndividualInput", Bool.FALSE);
                    container.putValue("placeholderConfigurationList", ReadableDataList.GENERIC_NIL());
                }
            }
            else
            {
                // Strips the enclosing '%' signs: for "%Ref%" (length 5), substring(1, 4) gives
                // "Ref", the alias looked up below.
                final String rqlAlias = rqlCode.stringValue().substring(1, rqlCode.length() - 1);

                for (ReadableDataMap<Text, Data> placeholder : aliasList)
                {
                    // Copies the reference from the first entry whose alias matches. If no entry
                    // matches, no reference is written, but the code and list are still reset
                    // below.
                    if (((ID) placeholder.get(Text.valueOf("alias"))).stringValue().equals(rqlAlias))
                    {
                        container.putValue("resourceReference.projectID", placeholder.get(Text.valueOf("placeHolder.projectID")));
                        container.putValue("resourceReference.nodeID", placeholder.get(Text.valueOf("placeHolder.nodeID")));
                        container.putValue("resourceReference.nodeMetaInfoID", placeholder.getIfPresent(Text.valueOf("placeHolder.nodeMetaInfoID")));
                        break;
                    }
                }

                container.putValue("isIndividualInput", Bool.FALSE);
                container.putValue("resourceTransformerResourceURI", Text.NIL);
                container.putValue("placeholderConfigurationList", ReadableDataList.GENERIC_NIL());
            }
        }
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        final Bool hasReference = (Bool) container.getValue("isIndividualInput");

        // Only a flag of FALSE marks a direct reference to turn back into a placeholder; TRUE, NIL
        // or a missing flag goes straight to the removals at the end.
        if ((hasReference != null) && hasReference.isFalse())
        {
            final UUID referenceNodeID = (UUID) container.getValue("resourceReference.nodeID");
            final UUID referenceProjectID = (UUID) container.getValue("resourceReference.projectID");

            if ((referenceNodeID != null) && (referenceProjectID != null))
            {
                String placeholderAlias = "Reference";

                final ReadableDataList<ReadableDataMap<Text, Data>> aliasList = (ReadableDataList<ReadableDataMap<Text, Data>>) container
                        .getValue("placeholderConfigurationList");

                if (aliasList != null)
                {
                    int index = 0;
                    String rqlCode = "%" + placeholderAlias + "%";
                    // Picks the first alias that is not already a single placeholder. With an
                    // entry "Reference", the check on "%Reference%" is true, so "Reference1" is
                    // tried next, then "Reference2", and so on.
                    while (isSinglePlaceholder(rqlCode, aliasList))
                    {
                        ++index;
                        placeholderAlias = "Reference" + index;
                        rqlCode = "%" + placeholderAlias + "%";
                    }
                }

                container.putValue("resourceTransformerResourceURI", Text.valueOf("%" + placeholderAlias + "%"));

                final Map<String, Data> updatedPlaceholder = new HashMap<>();
                updatedPlaceholder.put("alias", ID.valueOf(placeholderAlias));
                updatedPlaceholder.put("placeHolder.nodeID", referenceNodeID);
                updatedPlaceholder.put("placeHolder.projectID", referenceProjectID);

                final Int32 referenceNodeMetaInfoID = (Int32) container.getValue("resourceReference.nodeMetaInfoID");

                if (referenceNodeMetaInfoID != null)
                {
                    updatedPlaceholder.put("placeHolder.nodeMetaInfoID", referenceNodeMetaInfoID);
                }

                // Existing entries keep their order and the new entry goes last; the direct
                // reference is then overwritten with NILs.
                container.putValue("placeholderConfigurationList", ReadableDataList.valueOf(buildPlaceholderList(updatedPlaceholder, aliasList)));
                clearResourceReference(container);
            }
        }

        // Runs for every node, converted or not, so the downgraded node keeps neither newer
        // property.
        container.removeValue("isIndividualInput");
        container.removeValue("resourceReference");
    }

    /**
     * Counts list entries whose alias appears wrapped in '%' in the code, not the number of
     * occurrences. For example, "%A% + %A%" with one entry A gives 1. Each entry's 'alias' is read
     * as an ID.
     */
    private int countAliasReferences(final String rqlCode, final ReadableDataList<ReadableDataMap<Text, Data>> aliasList)
    {
        int references = 0;
        for (ReadableDataMap<Text, Data> entry : aliasList)
        {
            if (rqlCode.contains("%" + ((ID) entry.get(Text.valueOf("alias"))).stringValue() + "%"))
            {
                references = references + 1;
            }
        }
        return references;
    }

    private boolean isSinglePlaceholder(final String rqlCode, final ReadableDataList<ReadableDataMap<Text, Data>> aliasList)
    {
        // True only if the code starts and ends with '%', holds no other '%' and exactly one alias
        // appears in it, so "%A% + %B%" is not a single placeholder.
        return rqlCode.startsWith("%") && rqlCode.endsWith("%") && (rqlCode.indexOf('%', 1) == rqlCode.length() - 1)
                && (countAliasReferences(rqlCode, aliasList) == 1);
    }

    /**
     * Returns the given entries followed by the wrapped new placeholder, or a one-element list
     * when no list was given.
     */
    private IList<ReadableDataMap<Text, Data>> buildPlaceholderList(final Map<String, Data> newPlaceholder,
                                                                    final ReadableDataList<ReadableDataMap<Text, Data>> placeholderList)
    {
        if (placeholderList != null)
        {
            return IListBuilder.<ReadableDataMap<Text, Data>>of()
                    .injectAll(placeholderList)
                    .inject(PropertyMapDataUtil.wrapPropertyMap(newPlaceholder))
                    .build();
        }
        else
        {
            return IList.of(PropertyMapDataUtil.wrapPropertyMap(newPlaceholder));
        }
    }

    /**
     * Writes typed NIL values instead of removing the three reference properties.
     */
    private void clearResourceReference(final IDENodePropertiesContainer container)
    {
        container.putValue("resourceReference.nodeID", UUID.NIL);
        container.putValue("resourceReference.projectID", UUID.NIL);
        container.putValue("resourceReference.nodeMetaInfoID", Int32.NIL);
    }
}
