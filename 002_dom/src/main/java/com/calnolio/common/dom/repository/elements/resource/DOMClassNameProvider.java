/*
 * Redeclares getExpandedJavaClassName from ClassNameProvider without adding any other member.
 */
package com.calnolio.common.dom.repository.elements.resource;

import calnolio.api.rest.contract.ClassNameProvider;

public interface DOMClassNameProvider extends ClassNameProvider {

    @Override
    public String getExpandedJavaClassName();
}
