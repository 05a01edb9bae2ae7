/*
 * Action listener base whose descriptive data comes from an IDEActionConfiguration rather than
 * being coded in each subclass. The constructor passes the configuration's key and symbol to the
 * superclass, and the overridden getters delegate category, scope, descriptions and accelerators
 * to the configuration.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class IDEActionWrapper extends AbstractIDEActionListener {

    private final IDEActionConfiguration configuration;

    public IDEActionWrapper(IDEContext context, IDEActionConfiguration configuration) {
        super(context, configuration.getActionKey(), configuration.getSymbol());
        this.configuration = configuration;
    }

    @NotNull
    @Override
    public AcceleratorCategory getAcceleratorCategory() {
        return configuration.getCategory();
    }

    @NotNull
    @Override
    public AcceleratorScope getAcceleratorScope() {
        // Replaces the interface default of IDE with the configured scope, which is DETAILS under
        // Builder defaults.
        return configuration.getScope();
    }

    @NotNull
    @Override
    public UIText getShortDescription() {
        return configuration.getShortDescription();
    }

    @Override
    public UIText getLongDescription() {
        return configuration.getLongDescription();
    }

    @NotNull
    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        // Returns the configuration's list instance, not a copy.
        return configuration.getDefaultAccelerators();
    }
}
