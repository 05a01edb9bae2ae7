/*
 * Keeps 'isIndividualInput' of an RQL create resource transformer node in step with its code
 * property. Upgrading fills a missing or NIL flag: TRUE when 'resourceTransformerResourceURI'
 * holds code, FALSE when it is missing or NIL. Downgrading resets a set flag to NIL and, for
 * FALSE, wipes the 'RQLClassNodeReference.*' properties with typed NILs.
 */
package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

/**
 * Conversion of property 'isIndividualInput' in RQLCreateResourceTransformer node
 */
public class CreateRQLResourceTransformerNodeLegacyHandler implements IDENodeLegacyHandler
{
    @Override
    public void convertToNextVersion(final IDENodePropertiesContainer container, final IDEProjectContainer projectContainer)
    {
        final Bool isIndividual = (Bool) container.getValue("isIndividualInput");

        // A flag that is already TRUE or FALSE is kept, so a second run changes nothing.
        if ((isIndividual == null) || isIndividual.isNIL())
        {
            final Text rqlCode = (Text) container.getValue("resourceTransformerResourceURI");

            if ((rqlCode == null) || rqlCode.isNIL())
            {
                container.putValue("isIndividualInput", Bool.FALSE);
            }
            else
            {
                container.putValue("isIndividualInput", Bool.TRUE);
            }
        }
    }

    @Override
    public void convertToPreviousVersion(final IDENodePropertiesContainer container, IDEProjectContainer projectContainer)
    {
        final Bool isIndividual = (Bool) container.getValue("isIndividualInput");

        // Missing or NIL flags need no downgrade, and TRUE leaves the reference properties
        // untouched.
        if ((isIndividual != null) && (!isIndividual.isNIL()))
        {
            if (isIndividual.isFalse())
            {
                container.putValue("RQLClassNodeReference.nodeID", UUID.NIL);
                container.putValue("RQLClassNodeReference.projectID", UUID.NIL);
                container.putValue("RQLClassNodeReference.nodeMetaInfoID", Int32.NIL);
            }

            container.putValue("isIndividualInput", Bool.NIL);
        }
    }
}
