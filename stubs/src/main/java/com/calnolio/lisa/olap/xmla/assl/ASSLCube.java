package com.calnolio.lisa.olap.xmla.assl;

/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLCube}. */
public class ASSLCube {

	/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLCube.ASSLCalculation}. */
	public static class ASSLCalculation {
	}
}
