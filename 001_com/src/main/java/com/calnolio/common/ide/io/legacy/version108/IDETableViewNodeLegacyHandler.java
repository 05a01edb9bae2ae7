package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * Sets the value of the property 'lookAndFeel' in tableViewConfigurationList entries to 'EMPTY', if the property is missing, NIL or 'STANDARD' and the
 * node was saved with an earlier format version.
 */
public class IDETableViewNodeLegacyHandler implements IDENodeLegacyHandler
{
    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer node, final IDEProjectContainer projectContainer)
    {
        // convert if there already are some configurations
        final ReadableDataList<ReadableDataMap<Text, Data>> tableViewConfigurationList = (ReadableDataList<ReadableDataMap<Text, Data>>) node
                .getValue("tableViewConfigurationList");

        if (tableViewConfigurationList != null)
        {
            // Every entry is rebuilt as a fresh property map, so all entries are copied over, not
            // only those whose look and feel changed.
            final IList<ReadableDataMap<Text, Data>> updatedConfigList = IList.ofAll(tableViewConfigurationList.map(entry ->
            {
                // Copy the entries into a mutable property map.
                final Map<String, Data> map = new HashMap<>();
                entry.forEach(mapEntry -> map.put(mapEntry.key().stringValue(), mapEntry.value()));
                final Name lookAndFeel = (Name) map.get("lookAndFeel");

                // A missing, NIL or "STANDARD" value becomes "EMPTY"; any other explicit value is
                // kept.
                if (lookAndFeel == null || lookAndFeel.isNIL() || lookAndFeel.equals(Name.valueOf("STANDARD")))
                {
                    map.put("lookAndFeel", Name.valueOf("EMPTY"));
                }
                return PropertyMapDataUtil.wrapPropertyMap(map);
            }));

            node.putValue("tableViewConfigurationList", ReadableDataList.valueOf(updatedConfigList));
        }
    }
}
