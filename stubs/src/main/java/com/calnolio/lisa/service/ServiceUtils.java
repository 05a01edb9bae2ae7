package com.calnolio.lisa.service;

/** Stands in for the framework type {@code com.calnolio.lisa.service.ServiceUtils}. */
public class ServiceUtils {
}
