/*
 * Gives access to the license for a DOM section.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.lisa.license.License;

public interface DOMLicenseProvider {
    License getLicense();
}
