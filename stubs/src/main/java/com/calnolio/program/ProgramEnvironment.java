package com.calnolio.program;

/** Stands in for the framework type {@code com.calnolio.program.ProgramEnvironment}. */
public class ProgramEnvironment {
}
