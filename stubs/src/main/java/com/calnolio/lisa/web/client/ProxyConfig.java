package com.calnolio.lisa.web.client;

/** Stands in for the framework type {@code com.calnolio.lisa.web.client.ProxyConfig}. */
public class ProxyConfig {
}
