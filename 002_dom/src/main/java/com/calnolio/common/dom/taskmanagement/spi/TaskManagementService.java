/*
 * Contract for path existence checks, directory creation with parents, the server time zone and a
 * prohibited backup directory. Its single instance is looked up once, when the interface is
 * initialised, through ServiceProvider, which is given a ServiceLoader supplier; get returns that
 * instance.
 */
package com.calnolio.common.dom.taskmanagement.spi;

import java.util.ServiceLoader;
import java.util.TimeZone;

import ln.base_lang.ServiceProvider;
import ln.base_lang.SingletonExpectedService;

import org.jetbrains.annotations.NotNull;

public interface TaskManagementService extends SingletonExpectedService {

    String getProhibitedBackupDir();

    static TaskManagementService get() {
        return INSTANCE;
    }

    TaskManagementService INSTANCE = ServiceProvider.getService(TaskManagementService.class, () -> ServiceLoader.load(TaskManagementService.class));

    PathExistenceState getPathExistenceState(@NotNull String path);

    boolean createDirectoryWithParentStructure(@NotNull String path);

    TimeZone getServerTimeZone();

}
