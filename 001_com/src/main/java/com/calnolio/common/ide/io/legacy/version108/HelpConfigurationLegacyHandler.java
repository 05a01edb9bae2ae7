/*
 * Derives a help type on upgrade from which older help property holds a value, and writes nothing
 * when help is off or neither property is set. Downgrade leaves the node as it is.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import ln.base_data.Data;
import com.calnolio.common.ide.nodes.mainclasses.HelpConfiguration;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

/**
 * Sets the value of the property 'helpConfigurationHelpType' to 'CHAPTER' or 'URL' based on the property values of the node, if the node was saved with
 * an earlier format version.
 */
public class HelpConfigurationLegacyHandler implements IDENodeLegacyHandler
{
    public static final Set<NodeID> LEGACY_NODE_ID_SET = Collections.unmodifiableSet(
            Stream.of(IDENodeMetaInfo.NODE_ID_APP_MAIN_CLASS, IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS)
                    .collect(Collectors.toSet()));

    private static final String HAS_HELP_PROPERTY = "helpConfigurationHasHelp";

    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer node, final IDEProjectContainer projectContainer)
    {
        final Bool hasHelp = (Bool) node.getValue(HAS_HELP_PROPERTY);
        // Only a flag that is true leads on; a missing, NIL or false flag leaves the help type
        // untouched.
        if (hasHelp != null && hasHelp.isTrue())
        {
            final Data helpNode = node.getValue("helpConfigurationHelpNode");
            final Text helpLocation = (Text) node.getValue("helpConfigurationHelpLocation");
            // A help node wins over a location. With both set, the type is CHAPTER; with neither
            // set, no type is written.
            if (helpNode != null && !helpNode.isNIL())
            {
                setHelpType(node, HelpConfiguration.HelpType.CHAPTER);
            }
            else if (helpLocation != null && !helpLocation.isNIL())
            {
                setHelpType(node, HelpConfiguration.HelpType.URL);
            }
        }
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer node, final IDEProjectContainer projectContainer)
    {
        // No changes needed.
    }

    private void setHelpType(final IDENodePropertiesContainer node, final HelpConfiguration.HelpType helpType)
    {
        // Stores the enum constant's name as a VarChar; for example, HelpType.URL becomes "URL".
        node.putValue("helpConfigurationHelpType", VarChar.valueOf(helpType.name()));
    }
}
