package com.calnolio.lisa.util.development;

/** Stands in for the framework type {@code com.calnolio.lisa.util.development.DevelopmentService}. */
public class DevelopmentService {
}
