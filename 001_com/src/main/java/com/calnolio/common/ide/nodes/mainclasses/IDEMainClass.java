/*
 * Describes a program's main class node: identity, name, description, version, licensing, usage
 * limits and deployment classes, on top of the run, help and main-class contracts it extends.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.lisa.license.LicenseModule;

import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.uri.URI;
import ln.imdb.MainClass;

@SuppressWarnings("ClassWithTooManyMethods")
public interface IDEMainClass extends IDEExecutable, IDERunnable, HelpConfigurationHolder, MainClass {

    URI getProgramID();

    LicenseType getLicenseType();

    LicenseModule getLicenseModule();

    UIName getProgramName();

    Binary getProgramDescription();

    List<AppDeploymentClass> getDeploymentClasses();

    Int32 getProgramVersion();

    Int32 getNumberOfUsages();

    Bool hasUnlimitedUsages();

    /**
     * A main class is its own runnable.
     */
    @Override
    default IDERunnable getRunnable() {
        return this;
    }


    /**
     * Leaves the header untouched unless an implementation adds its own entries.
     */
    default void fillFileHeader(IDEFileHeader header) {
    }

}
