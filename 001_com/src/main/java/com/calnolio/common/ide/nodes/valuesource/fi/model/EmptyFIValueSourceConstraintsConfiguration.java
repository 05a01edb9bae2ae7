package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Empty counterpart of the {@link FIValueSourceConstraintsConfiguration} for FI categories without constraints.
 */
public final class EmptyFIValueSourceConstraintsConfiguration extends FIValueSourceConstraintsConfiguration {
    /**
     * Stateless shared singleton returned for every category without constraints.
     */
    static final EmptyFIValueSourceConstraintsConfiguration INSTANCE =
            new EmptyFIValueSourceConstraintsConfiguration();

    /**
     * Private so that all callers share INSTANCE.
     */
    private EmptyFIValueSourceConstraintsConfiguration() {
        // hidden constructor
    }

    @Override
    public void doFillProperties(String prefix, Map<String, Data> properties) {
        // nothing to save
    }

    @Override
    public void doLoadProperties(Map<String, Data> properties, String prefix, ImportHandler handler) {
        // nothing to load
    }

    @Override
    public void reset(@NotNull IDEPropertyChanger changer) {
        // nothing to do
    }

    @Override
    public void setData(IDEDPSectionModel sectionModel, IDEContext context) {
        // nothing to set
    }

    @Override
    protected void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer) {
        // nothing to do
    }
}
