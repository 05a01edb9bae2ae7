/*
 * Holds the deployment class chosen for an app as a mutable property value.
 */
package com.calnolio.common.ide.apps;

import com.calnolio.common.ide.action.SelfRepresentativeComplexProperty;

public class AppDeploymentClassProperty extends SelfRepresentativeComplexProperty<AppDeploymentClass> {

    private AppDeploymentClass deploymentClass;

    public AppDeploymentClassProperty(AppDeploymentClass deploymentClass) {
        this.deploymentClass = deploymentClass;
    }

    public AppDeploymentClass getDeploymentClass() {
        return deploymentClass;
    }

    /**
     * Returns true only when the value changes. The stored value must be non-null because equals
     * is called on it, while a null argument is stored and reported as a change.
     */
    public boolean update(AppDeploymentClass newValue) {
        if (deploymentClass.equals(newValue)) {
            return false;
        } else {
            deploymentClass = newValue;
            return true;
        }
    }

}
