/*
 * Part of the jraf framework stand-in: the data-source provider returned by
 * ProviderFactory.getProvider(); the one configured data source answers every name.
 */
package com.valbetor.jraf.db.ds;

import javax.sql.DataSource;

import com.valbetor.jraf.services.JrafSessionFactory;

public class DataSourceProvider {

	public DataSource getDataSource(String name) {
		return JrafSessionFactory.getInstance().getDataSource();
	}
}
