package com.calnolio.lisa.widgets.search;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.search.DefaultSearchOption}: a named search
 * option, on or off.
 */
public class DefaultSearchOption implements SearchOption {

	private final Data name;
	private boolean enabled;

	public DefaultSearchOption(Data name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
	}

	@Override
	public Data getName() {
		return name;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setOption(boolean enabled) {
		this.enabled = enabled;
	}
}
