/*
 * Supplies the no-license object from License.createNoLicense for every request.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.license.License;

/**
 * Default implementation which returns {@link License#createNoLicense()}.
 */
public class DefaultDOMLicenseProvider implements DOMLicenseProvider {
    @Override
    public License getLicense() {
        return License.createNoLicense();
    }
}
