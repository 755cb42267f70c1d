/*
 * Runs mapping parses for ETL tasks through one shared service instance. getInstance builds the
 * instance lazily, and the constructor resolves the DataSource through ProviderFactory, using the
 * data source name from the current root session's configuration. Each parse call fills an
 * ETLParameter from the current user's area number, the default corporation code and the given
 * group and task code. It then hands that parameter, with the DataSource, to MappingFacade.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.etl.common.bean.ETLParameter;
import com.valbetor.etl.mapping.MappingFacade;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.db.ds.ProviderFactory;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;

import javax.sql.DataSource;

public class MappingParserService {

	private static MappingParserService instance;
	private static Object lock = new Object();

	private DataSource dataSource;

	private void initDataSrouce() {
		String ds = JrafSession.getCurrentRootSession().getSessionFactory().getSessionConf().getDataSource();

		dataSource = ProviderFactory.getInstance().getProvider().getDataSource(ds);
	}

	private MappingParserService() {
		initDataSrouce();
	}

	public static MappingParserService getInstance() {
		if (null == instance) {
			MappingParserService service = instance;
			synchronized (lock) {
				if (service == null) {
					service = new MappingParserService();
				}
				instance = service;
			}
		}
		return instance;
	}

	public void parse(String taskGroup, String taskCode) {

		ETLParameter parameter = new ETLParameter();
		// parse depends on a current authenticated user, because the area number is read from that
		// user on every call.
		parameter.setAreaNo(UserAuthenticator.currentAuthenticator().getUser().getAreano());
		parameter.setCorpCode(SysConstants.DEFAULT_CORPCORD);
		parameter.setTaskGroup(taskGroup);
		parameter.setTaskCode(taskCode);

		MappingFacade facade = new MappingFacade(dataSource, parameter);

		facade.parse();
	}
}
