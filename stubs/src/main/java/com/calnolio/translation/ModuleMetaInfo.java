package com.calnolio.translation;

/** Stands in for the framework type {@code com.calnolio.translation.ModuleMetaInfo}. */
public class ModuleMetaInfo {
}
