/*
 * Exposes two Actor entry points that use a fixed data date and area number, with req and
 * commonDao inherited from Actor.
 */
package com.valbetor.etl.kpi;

import com.valbetor.etl.kpi.pub.SpPiPreUtils;
import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.services.Actor;

import java.text.ParseException;

public class KpiSolverAction extends Actor{
	
	public void kpiCalcul() throws ParseException {
		KpiMain main = new KpiMain();
		// c_type 3 makes KpiMain clear, compute and archive both organisation and person data.
		main.start(req, commonDao, ConcurrenceDateTools.parse("2015-03-31","yyyy-MM-dd") , "0001" , 3);
	}
	
	public void level() throws ParseException {
		SpPiPreUtils utils = new SpPiPreUtils(req, commonDao);
		utils.calKpiInfo(ConcurrenceDateTools.parse("2015-03-31","yyyy-MM-dd"), "0001");
	}

}
