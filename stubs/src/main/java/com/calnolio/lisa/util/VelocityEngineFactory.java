package com.calnolio.lisa.util;

import java.util.Properties;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.VelocityEngineFactory}.
 * <p>
 * Creates Apache Velocity engines that load their templates from the class path, in UTF-8.
 */
public final class VelocityEngineFactory {
	private VelocityEngineFactory() {
	}

	public static VelocityEngine createEngine() {
		Properties properties = new Properties();
		properties.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
		properties.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
		properties.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
		VelocityEngine engine = new VelocityEngine(properties);
		engine.init();
		return engine;
	}
}
