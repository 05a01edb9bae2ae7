/*
 * Ties the HTTP upload to one HTTPConnectionConfig, which supplies the target URI, user, password
 * and timeout. The container passed to getDatabaseTargetURL is ignored; the base class still reads
 * URL parameters and headers from it.
 */
package com.calnolio.common.dom.script.elements.transformers.csv.http;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.text.Name;
import ln.base_data.text.Password;

import org.jetbrains.annotations.NotNull;

public final class HTTPFileTargetConnector extends AbstractHttpFileTargetConnector<HTTPFileTargetContainer> {

   private final HTTPConnectionConfig connectionConfig;


   public HTTPFileTargetConnector(@NotNull HTTPConnectionConfig connectionConfig) {

      this.connectionConfig = connectionConfig;
   }

   @Override
   protected String getDatabaseTargetURL(HTTPFileTargetContainer databaseFileTargetContainer) {

      return connectionConfig.getUri().stringValue();
   }

   @Override
   protected Password getPassword() {

      return connectionConfig.getPassword();
   }

   @Override
   protected Name getUser() {

      return connectionConfig.getUser();
   }

   @Override
   int getTimeout() {

      // Given in seconds; zero or less leaves the request without a timeout in sendRequest.
      return connectionConfig.getTimeoutInSeconds().intValue();
   }

}
