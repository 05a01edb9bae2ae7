package com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations;

import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import org.jetbrains.annotations.Nullable;

/**
 * {@link NodeConfiguration} that wraps separate properties of different types of file connections.
 */
public interface IDEFileConnectionConfiguration extends NodeConfiguration, ComplexProperty<Map<String, Data>> {


    /**
     * Property that stores the selected LN Action Type
     * @see IDEFileConnectionConfiguration.LNDatabaseActionType
     */
    String PROPERTY_LN_ACTION_TYPE = "propertyLNActionType";

    /**
     * Property that stores the selected LN Table
     */
    String PROPERTY_LN_DATA_TABLE = "propertyLNTable";

    /**
     * @see AbstractHTTPConnectionConfiguration#getIsHeaderEnabled()
     */
    String PROPERTY_HTTP_HEADER_ENABLED = "propertyHTTPHeaderEnabled";

    /**
     * Property that stores List of HTTPHeaderDatas.
     *
     * @see AbstractHTTPConnectionConfiguration#getHttpHeaderList()
     */
    String PROPERTY_HTTP_HEADER = "propertyHTTPHeader";

    /**
     * @see AbstractHTTPConnectionConfiguration#getIsBodyEnabled()
     */
    String PROPERTY_HTTP_BODY_ENABLED = "propertyHTTPBodyEnabled";

    /**
     * @see AbstractHTTPConnectionConfiguration#getBody(DataProvider, NodeResolver)
     */
    String PROPERTY_HTTP_BODY = "propertyHTTPBody";

    /**
     * Property that stores the HTTP URL of the connection.
     */
    String PROPERTY_HTTP_URL_PARAM = "propertyHTTPURL";

    /**
     * By default the persistent form is exactly what fillPropertyMap writes, so the saved form and
     * the property map stay in step. Implementations may override this, as the file system
     * configuration does.
     */
    @Override
    default Map<String, Data> getPersistentRepresentation() {
        Map<String, Data> result = new HashMap<>();
        this.fillPropertyMap(result);
        return result;
    }

    /**
     * A list of property names of this configuration.
     *
     * @return a list of properties as {@link String}s.
     */
    List<String> getProperties();

    /**
     * Checks whether this configuration is in a valid state.
     *
     * @return {@code true} if the configuration is valid and {@code false} otherwise.
     */
    boolean isValid();

    /**
     * Returns a string containing all placeholders and other properties of this {@link IDEFileConnectionConfiguration}
     * that may be relevant for placeholder lookup.
     * <p>
     * If there are no relevant placeholders in this {@link IDEFileConnectionConfiguration},
     * {@code null} is returned.
     *
     * @return a string containing all relevant placeholders
     */
    @Nullable String getPlaceholderContainingString();

    /**
     * Action associated with a specified LN operation.
     */
    enum LNDatabaseActionType {
        /**
         * The first argument marks write operations and decides which of READ_ACTIONS or
         * WRITE_ACTIONS an entry falls into. The second is the operation name.
         */
        READ_ELEMENT(false, "readElement"),
        READ_FACTS(false, "readFacts"),
        READ_COMMENTS(false, "readComments"),
        READ_CELL_VALUES(false, "readCellValues"),
        WRITE_ELEMENT(true, "writeElement"),
        WRITE_FACTS(true, "writeFacts");

        public static final List<LNDatabaseActionType> READ_ACTIONS;
        public static final List<LNDatabaseActionType> WRITE_ACTIONS;

        static {
            List<LNDatabaseActionType> read = new ArrayList<>();
            List<LNDatabaseActionType> write = new ArrayList<>();

            for (LNDatabaseActionType action : LNDatabaseActionType.values()) {
                if (action.isWriteAction) {
                    write.add(action);
                } else {
                    read.add(action);
                }
            }

            READ_ACTIONS = Collections.unmodifiableList(read);
            WRITE_ACTIONS = Collections.unmodifiableList(write);
        }


        private final boolean isWriteAction;
        private final String operation;

        LNDatabaseActionType(boolean isWriteAction, String operation) {
            this.isWriteAction = isWriteAction;
            this.operation = operation;
        }

        public String getOperation() {
            return operation;
        }

        @Override
        public String toString() {
            // toString returns the operation name, for example "readFacts", and not the constant
            // name, so any display or lookup that uses toString sees that name.
            return operation;
        }

    }
}
