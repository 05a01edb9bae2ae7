package com.calnolio.program;

/** Stands in for the framework type {@code com.calnolio.program.ProgramPaths}. */
public class ProgramPaths {
}
