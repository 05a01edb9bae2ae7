package com.calnolio.common.dom;

/**
 * This class is used to check if the class names are obfuscated.
 * The private member class is expected to be obfuscated, while the public one keeps its name.
 */
public class DummyObfuscationCheck {

    /**
     * Kept private so it stays outside the public API, unlike the public marker class below, whose
     * name stays fixed.
     */
    private class PrivateMarker { // should be obfuscated (since not public)

    }

    // use public to mark API!
    public class IShouldBeFoundEvenInObfuscatedCode { // should NOT be obfuscated (since public!)

    }

}
