/*
 * Stand-in for the framework's data-source provider factory (com.valbetor.jraf.db.ds.ProviderFactory).
 */
package com.valbetor.jraf.db.ds;

public class ProviderFactory {
	private static final ProviderFactory INSTANCE = new ProviderFactory();
	private final DataSourceProvider provider = new DataSourceProvider();

	public static ProviderFactory getInstance() {
		return INSTANCE;
	}

	public DataSourceProvider getProvider() {
		return provider;
	}
}
