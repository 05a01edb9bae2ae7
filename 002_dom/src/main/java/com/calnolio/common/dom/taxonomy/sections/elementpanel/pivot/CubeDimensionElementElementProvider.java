package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;

/**
 * An object which can provide dimension element elements.
 */
public interface CubeDimensionElementElementProvider {

    /**
     * Returns the dimension element element with the given id.
     */
    DimensionElementElementInterface getDimensionElementElement(String id);

}
