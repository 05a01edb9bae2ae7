/*
 * Immutable pair of a class name and a line number that marks a breakpoint position, compared by
 * value so it can act as a key in sets and maps; the class name may be null.
 */
package com.calnolio.common.ide.debug;

public class CodePoint {

  private final String className;
  private final int lineNumber;

  public CodePoint(String className, int lineNumber) {
    this.className = className;
    this.lineNumber = lineNumber;
  }

  public String getClassName() {
    return className;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    CodePoint codePoint = (CodePoint) o;

    // Two null class names count as equal; a null and a non-null name never do.
    return lineNumber == codePoint.lineNumber && !(className != null ? !className.equals(codePoint.className) : codePoint.className != null);

  }

  @Override
  public int hashCode() {
    int result = className != null ? className.hashCode() : 0;
    result = 31 * result + lineNumber;
    return result;
  }
}
