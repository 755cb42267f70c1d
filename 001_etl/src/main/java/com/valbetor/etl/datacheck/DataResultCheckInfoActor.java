/*
 * Serves one paged query of data-check results: getDataResultCheckInfo copies four filters from
 * the request into a map, applies pageNum when present, runs the named paged SQL with req's page
 * info and moves the returned rows into the response.
 */
package com.valbetor.etl.datacheck;

import com.valbetor.jraf.services.Actor;

import java.util.HashMap;

import org.jdom.Element;

/**
 * 
 * 数据校验结果查询
 * @Trade_Code:		com.valbetor.etl.datacheck.DataResultCheckInfoActor.getDataResultCheckInfo
 *	
 */
public class DataResultCheckInfoActor  extends Actor{

	/**
	 * desc:数据校验结果分页列表
	 */
	public void getDataResultCheckInfo(){
		try{
			HashMap<String,String> hashmap=new HashMap<String,String>();
			Element e=null;
			String Chk_Plan_Name=req.getReqDataStr("Chk_Plan_Name");
			String Chk_Busline=req.getReqDataStr("Chk_Busline");
			String Chk_Conf_Name=req.getReqDataStr("Chk_Conf_Name");
			String Chk_Conf_Id=req.getReqDataStr("Chk_Conf_Id");
			
			// Filters are passed as read, including null or empty ones.
			hashmap.put("chk_plan_name", Chk_Plan_Name);
			hashmap.put("chk_busline", Chk_Busline);
			hashmap.put("chk_conf_name", Chk_Conf_Name);
			hashmap.put("chk_conf_id", Chk_Conf_Id);
			
			String pageNoStr = req.getReqDataStr("pageNum");
			// A non-numeric pageNum makes parseInt throw; the catch prints it and the response
			// gets no rows.
			if (pageNoStr != null && !"".equals(pageNoStr)) {
				req.setReqPageNo(Integer.parseInt(pageNoStr));
			}
			e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.datacheck.getDataResultCheckInfolistPage",req.getReqPageInfo(), hashmap);
			req.addRspData(e.removeContent());
		}catch(Exception e)
	    {
			e.printStackTrace();
		}
	}
	
	
}
