package com.calnolio.lisa.beans;

/** Stands in for the framework type {@code com.calnolio.lisa.beans.PropertyChangeFacade}. */
public class PropertyChangeFacade {
}
