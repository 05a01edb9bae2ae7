/*
 * Migrates a delete resource task node between a list-of-texts form and a form that holds either
 * an individual text key or a single elementToDelete reference. On upgrade the first text of
 * elementsToDeleteList is checked against placeholderConfigurationList. A text that is exactly one
 * placeholder with a configured alias becomes an elementToDelete reference copied from that
 * configuration, and any other text becomes individualElementKey. The downgrade rebuilds the list
 * and, for a reference, appends a new placeholder configuration under a free alias. Both
 * directions copy the error-suppression flag from one property key to the other.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.base_data.text.ID;
import ln.base_data.text.Text;

/**
 * Converts the element list of the DeleteResourceTask node into either a single
 * element to delete (when it is a single placeholder) or an individual element key,
 * and back.
 */
public class DeleteResourceTaskNodeLegacyHandler implements IDENodeLegacyHandler {
    
    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer nodePropertiesContainer, final IDEProjectContainer projectNodeContainer) {
        
        // Only the first entry is used; any further texts in the list are not carried over.
        ReadableDataList<Text> elementsToDeleteList = (ReadableDataList<Text>) nodePropertiesContainer.getValue("elementsToDeleteList");

        // An absent or empty list skips the element conversion, but the error-suppression copy and
        // the clearing of the list below still run.
        if (elementsToDeleteList != null && !elementsToDeleteList.isEmpty()) {
        
            ReadableDataList<ReadableDataMap<Text,Data>> placeholderConfigurationList = (ReadableDataList<ReadableDataMap<Text,Data>>) nodePropertiesContainer.getValue("placeholderConfigurationList");

            String commandText = elementsToDeleteList.get(0).stringValue();
                
            // The input is treated as individual when there are no placeholder configurations,
            // when the text is not wrapped in %, holds a further %, or when not exactly one alias
            // matches. For example, "%Ref%" with alias Ref takes the placeholder path, but "%A%%B%"
            // becomes individual input.
            if (placeholderConfigurationList == null || !commandText.startsWith("%") || !commandText.endsWith("%") || commandText.indexOf('%', 1) != commandText.length() - 1 || countPlaceholderMatches(commandText, placeholderConfigurationList) != 1) {
                // Worked cases: a lone "%" gives indexOf('%', 1) of -1, which is not its last
                // index 0, so it is individual. "%Ref%" with two configurations that both have
                // alias Ref counts 2 matches and is also individual.
                nodePropertiesContainer.putValue("individualInput",     Bool.TRUE);
                nodePropertiesContainer.putValue("individualElementKey", Text.valueOf(commandText));
            
                //drop the placeholder configurations when no placeholder is used
                if (placeholderConfigurationList != null && countPlaceholderMatches(commandText, placeholderConfigurationList) == 0) {
                    // This is reached only with zero matches. When the text names one or more
                    // configured aliases, for example "%A% and %B%", the configurations stay.
                    nodePropertiesContainer.putValue("placeholderConfigurationList", ReadableDataList.GENERIC_NIL());
                }
            }
            else { //single placeholder as first element -> populate the element to delete
                // Strips the enclosing percent signs, so "%Ref%" gives Ref.
                String placeHolderID = commandText.substring(1, commandText.length()-1);
            
                Iterator<ReadableDataMap<Text,Data>> configurationsIterator = placeholderConfigurationList.iterator();
            
                while (configurationsIterator.hasNext()) {
                    ReadableDataMap<Text,Data> currentConfiguration = configurationsIterator.next();

                    // The first configuration whose alias equals the ID wins. The alias is read as
                    // an ID and compared by its string value.
                    if (((ID) currentConfiguration.get(Text.valueOf("alias"))).stringValue().equals(placeHolderID)) {
                        nodePropertiesContainer.putValue("elementToDelete.projectID",    currentConfiguration.get(Text.valueOf("placeHolder.projectID")));
                        nodePropertiesContainer.putValue("elementToDelete.nodeID",       currentConfiguration.get(Text.valueOf("placeHolder.nodeID")));
                    
                        // nodeMetaInfoID is optional in a configuration and is copied only when
                        // present; otherwise the node keeps any value it already had under that
                        // key.
                        if (currentConfiguration.containsKey(Text.valueOf("placeHolder.nodeMetaInfoID"))) {
                            nodePropertiesContainer.putValue("elementToDelete.nodeMetaInfoID", currentConfiguration.get(Text.valueOf("placeHolder.nodeMetaInfoID")));
                        }
                        break;
                    }
                }

                //the placeholder configurations are cleared after the match by alias
                nodePropertiesContainer.putValue("placeholderConfigurationList", ReadableDataList.GENERIC_NIL());
                // individualInput is written as FALSE here so that the downgrade takes its
                // reference branch.
                nodePropertiesContainer.putValue("individualInput",               Bool.FALSE);
            }
        }
        
        // The old key is copied, not moved, so deleteElementsSuppressErrors stays on the node.
        Bool errorSuppressionSetting = (Bool) nodePropertiesContainer.getValue("deleteElementsSuppressErrors");
        
        if (errorSuppressionSetting != null) {
            nodePropertiesContainer.putValue("propErrorSuppression", errorSuppressionSetting);
        }
        
        //remove all unused values
        nodePropertiesContainer.putValue("elementsToDeleteList", Unknown.NIL);
    }
    
    /**
     * Used by the downgrade to test alias names. It returns true when the text is wrapped in
     * percent signs and exactly one configuration alias appears in it; for "%Reference%" that
     * means one configuration with alias Reference.
     */
    private boolean isSinglePlaceholder(String commandText, ReadableDataList<ReadableDataMap<Text,Data>> configurations) {
        return commandText.startsWith("%") && commandText.endsWith("%") && countPlaceholderMatches(commandText, configurations) == 1;
    }
    
    /**
     * Counts configurations, not occurrences: each configuration adds one when its "%alias%"
     * appears anywhere in the text. For "%A%x%B%" with aliases A, B and C the result is 2, and a
     * repeated alias counts once per configuration.
     */
    private int countPlaceholderMatches(String commandText, ReadableDataList<ReadableDataMap<Text,Data>> configurations) {
        int placeholderCount = 0;
        
        Iterator<ReadableDataMap<Text,Data>> configurationsIterator = configurations.iterator();

        while (configurationsIterator.hasNext()) {
            ReadableDataMap<Text,Data> currentConfiguration = configurationsIterator.next();
            String placeholder = "%" + ((ID) currentConfiguration.get(Text.valueOf("alias"))).stringValue() + "%";
            
            if (commandText.contains(placeholder)) {
                placeholderCount++;
            }
        }
        
        return placeholderCount;
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer nodePropertiesContainer, final IDEProjectContainer projectNodeContainer) {
        // A missing flag means the node was not upgraded, so only the error-suppression copy runs.
        Bool individual = (Bool) nodePropertiesContainer.getValue("individualInput");
        
        if (individual != null && individual.isTrue()) { //plain individual text input -> populate elementsToDeleteList and set individualElementKey to nil
            // The key text becomes the sole entry of a new elementsToDeleteList, and
            // individualElementKey is then set to NIL.
            ReadableDataList<Text> deleteBatch = ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(Collections.singletonList(((Text)nodePropertiesContainer.getValue("individualElementKey"))))));
            nodePropertiesContainer.putValue("elementsToDeleteList", deleteBatch);
            nodePropertiesContainer.putValue("individualElementKey", Text.NIL);
        }
        else if (individual != null) { //otherwise it is an element to delete
            UUID nodeID = (UUID)    nodePropertiesContainer.getValue("elementToDelete.nodeID");
            UUID projectID =(UUID)  nodePropertiesContainer.getValue("elementToDelete.projectID");
            
            // A FALSE flag without both halves of the reference leaves the node's element
            // properties as they are.
            if (nodeID != null && projectID != null) {
                String placeholderName = "Reference";
                
                ReadableDataList<ReadableDataMap<Text,Data>> existingPlaceholderConfiguration = (ReadableDataList<ReadableDataMap<Text,Data>>) nodePropertiesContainer.getValue("placeholderConfigurationList");

                if (existingPlaceholderConfiguration != null) {
                    int placeholderCntr = 0;

                    // Picks the first free alias from Reference, Reference1, Reference2 and so on.
                    // For example, with configurations Reference and Reference1 present, the loop
                    // stops at Reference2.
                    while (isSinglePlaceholder("%"+placeholderName+"%", existingPlaceholderConfiguration)) {
                        placeholderCntr++;
                        placeholderName = "Reference" + placeholderCntr;
                    }
                }
                
                // The list holds only the placeholder text, which the upgrade maps back to this
                // configuration by its alias.
                ReadableDataList<Text> deleteBatch = ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(Collections.singletonList(Text.valueOf("%" + placeholderName + "%")))));
                nodePropertiesContainer.putValue("elementsToDeleteList", deleteBatch);
                
                Map<String,Data> placeholderProperties = new HashMap<String,Data>();
                
                placeholderProperties.put("alias", ID.valueOf(placeholderName));
                placeholderProperties.put("placeHolder.nodeID", nodeID);
                placeholderProperties.put("placeHolder.projectID", projectID);
                
                Int32 nodeMetaInfoID = (Int32) nodePropertiesContainer.getValue("elementToDelete.nodeMetaInfoID");
                
                if (nodeMetaInfoID != null) {
                    placeholderProperties.put("placeHolder.nodeMetaInfoID", nodeMetaInfoID);
                }
                
                // The new configuration is appended after any existing ones, keeping their order.
                nodePropertiesContainer.putValue("placeholderConfigurationList", ReadableDataList.valueOf(appendPlaceholderConfig(placeholderProperties, existingPlaceholderConfiguration)));
                
                //clear the single element to delete
                clearElementToDelete(nodePropertiesContainer);
            }
        }
        
        // Copies the new error-suppression key back under the old one; propErrorSuppression itself
        // is kept.
        Bool errorSuppressionSetting = (Bool) nodePropertiesContainer.getValue("propErrorSuppression");
        
        if (errorSuppressionSetting != null) {
            nodePropertiesContainer.putValue("deleteElementsSuppressErrors", errorSuppressionSetting);
        }
    }
    
    /**
     * Wraps the string-keyed map with PropertyMapDataUtil.wrapPropertyMap. With no existing list,
     * the result holds just that one entry.
     */
    private IList<ReadableDataMap<Text,Data>> appendPlaceholderConfig(Map<String,Data> configToAdd,
                                                                      ReadableDataList<ReadableDataMap<Text,Data>> existingConfig) {
        if (existingConfig != null) {
            return IList.ofAll(existingConfig.followedBy(ObjectIterable.of(PropertyMapDataUtil.wrapPropertyMap(configToAdd))));
        }
        return IList.of(PropertyMapDataUtil.wrapPropertyMap(configToAdd));
    }
    
    /**
     * Sets all three reference fields to their NIL values instead of removing them.
     */
    private void clearElementToDelete(IDENodePropertiesContainer nodePropertiesContainer) {
        nodePropertiesContainer.putValue("elementToDelete.nodeID", UUID.NIL);
        nodePropertiesContainer.putValue("elementToDelete.projectID", UUID.NIL);
        nodePropertiesContainer.putValue("elementToDelete.nodeMetaInfoID", Int32.NIL);
    }
    
    /**
     * True only when the value stored under elementsToDeleteList is a ReadableDataMap; a missing
     * value gives false.
     */
    public static boolean needsConversion(IDENodePropertiesContainer nodePropertiesContainer) {
        return nodePropertiesContainer.getValue("elementsToDeleteList") instanceof ReadableDataMap;
    }
}
