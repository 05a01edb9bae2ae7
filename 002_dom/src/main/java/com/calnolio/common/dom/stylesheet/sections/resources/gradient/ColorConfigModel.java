/*
 * Panel model that exposes one color configuration by key to bound widgets and works on a private
 * copy. setColorConfig clones its input and announces every key, set writes through and announces
 * the keys the config reports as changed, and getColorConfig hands out another clone.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class ColorConfigModel extends AbstractPanelModel {

    private LNColorConfig colorConfig;

    @Override
    public void set(String key, @Nullable Object value) {
        // Writes made before setColorConfig has been called are ignored.
        if (colorConfig != null) {
            List<String> changedKeys = colorConfig.setValue(key, value);
            for (String key1 : changedKeys) {
                firePropertyChange(key1);
            }
        }
    }

    @Override
    public Object get(String key) {
        return colorConfig.getValue(key);
    }

    public void setColorConfig(LNColorConfig colorConfig) {
        this.colorConfig = colorConfig.cloneConfig();
        List<String> relevantKeys = this.colorConfig.getConfig().getAllRelevantKeys();
        for (String relevantKey : relevantKeys) {
            firePropertyChange(relevantKey);
        }
        for (String key : KEYS) {
            firePropertyChange(key);
        }
    }

    public LNColorConfig getColorConfig() {
        return this.colorConfig.cloneConfig();
    }

    /**
     * Fixed keys announced in addition to the config's own relevant keys, so fields bound to these
     * always refresh when a new config is loaded.
     */
    private static final List<String> KEYS = Collections.unmodifiableList(Arrays.asList(
            "colorType",
            "useTransparency", "useBrightness", "transparency", "brightness"
    ));


}
