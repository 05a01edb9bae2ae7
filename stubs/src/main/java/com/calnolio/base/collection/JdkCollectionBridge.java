package com.calnolio.base.collection;

/** Stands in for the framework type {@code com.calnolio.base.collection.JdkCollectionBridge}. */
public class JdkCollectionBridge {
}
