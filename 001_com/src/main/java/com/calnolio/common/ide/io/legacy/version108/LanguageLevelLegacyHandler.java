/*
 * Copies the language level value between 'projectLanguageLevel' and 'moduleLanguageLevel', one
 * way on upgrade and back on downgrade.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.text.Name;

/**
 * Migrates the project-wide language level to the new module-based language level
 */
public class LanguageLevelLegacyHandler implements IDENodeLegacyHandler
{
    public static final String OLD_PROPERTY_NAME = "projectLanguageLevel";

    @Override
    public void convertToNextVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // Always writes the new property, passing null on when the old one is missing. The old
        // property stays in place.
        container.putValue("moduleLanguageLevel", (Name) container.getValue(OLD_PROPERTY_NAME));
    }

    @Override
    public void convertToPreviousVersion(IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        // Copies back only when the old property is absent, so an existing project level wins over
        // the module level.
        if (container.getValue(OLD_PROPERTY_NAME) == null)
        {
            container.putValue(OLD_PROPERTY_NAME, (Name) container.getValue("moduleLanguageLevel"));
        }
    }
}
