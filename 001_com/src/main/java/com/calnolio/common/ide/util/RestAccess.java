package com.calnolio.common.ide.util;

import com.calnolio.http.HttpMethod;
import com.calnolio.http.client.ClientException;

import java.io.IOException;
import java.lang.reflect.Type;

import calnolio.service.connection.RestAccessException;
import calnolio.service.connection.RestAccessService;

import org.jetbrains.annotations.NotNull;

public class RestAccess {
    /**
     * Request a Service from a certain App using the Post method.
     *
     * @param appId             The app id.
     * @param serviceId         The service id.
     * @param classInFactoryPkg The class in the same package as the RestAccessFactory.
     * @param responseType      A {@link TypeContainer} containing the type you expect from the service.
     * @param arguments         3rd party arguments for the service.
     * @param <T>               The Type you expect.
     * @return The Result.
     */
    public static <T> T post(int appId, int serviceId, int classInFactoryPkg, TypeContainer<T> responseType,
            Object... arguments) throws AppRestAccessException, AppRestAccessIOException {
        // classInFactoryPkg is passed through unchanged to the RestAccessService.
        return callService(appId, serviceId, HttpMethod.POST, classInFactoryPkg, responseType.getType(), arguments);
    }

    /**
     * Request a Service from a certain App using the Get method.
     *
     * @param appId             The app id.
     * @param serviceId         The service id.
     * @param classInFactoryPkg The class in the same package as the RestAccessFactory.
     * @param responseType      A {@link TypeContainer} containing the type you expect from the service.
     * @param arguments         3rd party arguments for the service.
     * @param <T>               the type-parameter
     * @return The Result.
     */
    public static <T> T get(int appId, int serviceId, int classInFactoryPkg, TypeContainer<T> responseType,
            Object... arguments) throws AppRestAccessException, AppRestAccessIOException {
        return callService(appId, serviceId, HttpMethod.GET, classInFactoryPkg, responseType.getType(), arguments);
    }

    /**
     * Call a service with the parameter.
     *
     * @param appId             the target app id
     * @param serviceId         the service id
     * @param httpMethod        the http method to use
     * @param classInFactoryPkg a valid classname to find the generated factory
     * @param responseType      the returned type by the call
     * @param arguments         a list of arguments for the target service
     * @param <T>               the runtype-type
     * @return the converted Object
     * @throws AppRestAccessException   rethrows the {@link RestAccessException} occurred by the RestAccessService
     * @throws AppRestAccessIOException rethrows the {@link IOException} occurred by the RestAccessService
     */
    private static <T> T callService(int appId, int serviceId, @NotNull HttpMethod httpMethod, int classInFactoryPkg,
            @NotNull Type responseType, Object... arguments) throws AppRestAccessException, AppRestAccessIOException {
        try {
            // The unchecked cast relies on the service returning an object of responseType; a
            // mismatch shows up as a ClassCastException at the caller.
            return (T) RestAccessService.get().callServlet(appId, serviceId, httpMethod, classInFactoryPkg, responseType,
                    arguments);
        } catch (RestAccessException e) {
            // Only the error object is carried over; the original exception and its stack are
            // dropped.
            throw new AppRestAccessException(e.getErrorObject());
        } catch (IOException | ClientException e) {
            throw new AppRestAccessIOException(e);
        } catch (IllegalArgumentException e) {
            // Callers only pass POST or GET, so this is treated as an internal error, not a caller
            // error.
            throw new IllegalStateException("snh: Supplied illegal HttpMethod!", e);
        }
    }
}
