package com.calnolio.common.ide;

/**
 * Holds nested classes whose names serve as markers when checking that the build renames classes.
 */
public class DummyObfuscationCheck {
	private class UnusedMarker {
	}

	/**
	 * If obfuscation works, then the name of the class will be <b>changed</b>,
	 * but the marker "IShouldBeFoundEvenInObfuscatedCode" will appear <b>unchanged</b>.
	 *
	 */
	public class IShouldBeFoundEvenInObfuscatedCode {

	}
}
