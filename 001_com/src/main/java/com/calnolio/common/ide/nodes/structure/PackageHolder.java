package com.calnolio.common.ide.nodes.structure;

import ln.base_data.text.IdentifierPath;

/**
 * A node that contributes a part to the package path.
 */
public interface PackageHolder {
    /**
     * Returns only this node's own part of the package path, not the full path.
     */
    IdentifierPath getLocalPackagePath();
}
