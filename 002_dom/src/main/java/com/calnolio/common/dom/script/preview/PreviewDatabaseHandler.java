package com.calnolio.common.dom.script.preview;

import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;

/**
 * Provides utility logic for the preview database feature.
 */
public interface PreviewDatabaseHandler {

    /**
     * Property key under which an instance of this interface is stored.<br/><br/>
     *
     * {@value}
     */
    String PROPERTY_KEY = "previewDatabaseHandler";

    /**
     * Indicates if a preview database for the given connection id has been created
     *
     * @param connectionId The id of the connection to check
     * @return True if it was created, false if it was not
     */
    boolean isCreated(UUID connectionId);

    /**
     * Update the preview database associated with the specified connection id
     *
     * @param connectionId The id of the connection to update
     * @param databaseName The name of the database
     * @return True if the update was successful, false if it was not
     */
    boolean update(UUID connectionId, Name databaseName);

    /**
     * Delete the preview database associated with the specified connection id
     *
     * @param connectionId The id of the connection to delete
     * @return True if the deletion was successful, false if it was not
     */
    boolean delete(UUID connectionId);

    /**
     * Create a new preview database with the specified connection id
     *
     * @param connectionId The id of the connection
     * @param databaseName The name of the database
     * @return True if the creation was successful, false if it was not
     */
    boolean create(UUID connectionId, Name databaseName);

    /**
     * Get the module id of the connection with the specified id
     *
     * @param connectionId The id of the connection
     * @return The module id
     */
    Int32 getModuleID(UUID connectionId);
}
