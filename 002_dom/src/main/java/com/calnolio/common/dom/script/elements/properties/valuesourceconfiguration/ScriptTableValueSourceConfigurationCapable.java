package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.script.elements.properties.TableValueElement;

import org.jetbrains.annotations.Nullable;

/**
 * Marks a value source configuration backed by a referenced table element, which may be null.
 */
public interface ScriptTableValueSourceConfigurationCapable extends ValueSourceConfiguration {

    @Nullable
    TableValueElement getTableReference();
}
