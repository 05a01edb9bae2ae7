/*
 * Rewrites the keyLookAndFeel property of a node between the literal RADIO_BUTTON_HOROZONTAL and
 * the name of FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL. The upgrade writes the new name and
 * the downgrade writes the old literal; any other value is left unchanged in both directions.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.Data;
import ln.base_data.text.Text;

import calnolio.api.dashboard.configuration.FieldConfiguration;

/**
 * Converts the misspelled look and feel value {@code RADIO_BUTTON_HOROZONTAL} to
 * {@code RADIO_BUTTON_HORIZONTAL} and back.
 */

public class ChangeLayoutEnumLegacyHandler implements IDENodeLegacyHandler {

    // ==========================
    // === IDENodeLegacyHandler =
    // ==========================

    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer nodePropertiesContainer, final IDEProjectContainer projectNodeContainer) {
    	
        // Precondition: every node passed to this handler carries keyLookAndFeel, and the
        // assertion states this.
        final Data keyLookAndFeelValue = nodePropertiesContainer.getValue("keyLookAndFeel");
        assert keyLookAndFeelValue != null;

        // Equality is on Text values, so only an exact match of the whole old literal is
        // rewritten. A value that already holds RADIO_BUTTON_HORIZONTAL passes through unchanged,
        // so running the upgrade twice changes nothing further.
        if (keyLookAndFeelValue.equals(Text.valueOf("RADIO_BUTTON_HOROZONTAL"))) {
            nodePropertiesContainer.putValue("keyLookAndFeel", Text.valueOf(FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL.name()));
        }
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer nodePropertiesContainer, final IDEProjectContainer projectNodeContainer) {
            
    	final Data keyLookAndFeelValue        = nodePropertiesContainer.getValue("keyLookAndFeel");
    	// The match value is built from the enum constant's name, so it follows the constant as
    	// declared in FieldConfiguration.
    	final Text keyLookAndFeelValueToMatch = Text.valueOf(FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL.name());

        assert keyLookAndFeelValue != null;
    	
        if (keyLookAndFeelValue.equals(keyLookAndFeelValueToMatch)) {
            nodePropertiesContainer.putValue("keyLookAndFeel", Text.valueOf("RADIO_BUTTON_HOROZONTAL"));
        }
    }
}
