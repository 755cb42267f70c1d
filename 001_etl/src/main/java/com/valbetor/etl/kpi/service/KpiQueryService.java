/*
 * Reads and writes KPI configuration through named MyBatis statements, all run on the session of
 * one shared CommonDao. Most methods turn result rows into lookup maps keyed by a name or a code.
 * The richest path is queryDataSrc, which works in four steps: it loads a data source's column
 * definitions through KpiModelDao, flattens them into parallel delimited strings on a KpiDataSrc,
 * optionally resolves each column's dictionary, and then attaches the "pkattr" and "operat"
 * parameter groups. Other methods check whether a name already exists, build name-to-code maps, or
 * insert and delete KPI base, info and derive records keyed by a main KPI code. The class keeps no
 * state besides the dao.
 */
package com.valbetor.etl.kpi.service;

import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpi.dao.KpiModelDao;
import com.valbetor.etl.kpi.entity.MoKpiBase;
import com.valbetor.etl.kpi.entity.MoKpiDerive;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.kpi.pojo.KpiDataSrc;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.etl.common.util.PublicValidateUtil;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class KpiQueryService {
	/**
	 * Every method runs its statements on this dao's SQL session, and queryBaseDataSrc also hands
	 * the dao to a new KpiModelDao.
	 */
	private CommonDao commonDao;
	public KpiQueryService(CommonDao commonDao)
	{
		this.commonDao = commonDao;
	}
	/**
	 * Maps each parameter code (PARACD) to its name (PARANA) for the given parameter type. When
	 * two rows share a code, the later row wins, and a query with no rows gives an empty map.
	 */
	public Map<String,String> queryBizLineInfo(String paraTp){  //查询业务线信息
		Map<String,String> paraMap= new HashMap<String, String>();
		Map<String,String> bizLineInfoMap= new HashMap<String, String>();
		paraMap.put("paraTp", paraTp);
		List<Map<String, String>> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryBizLineInfo", paraMap);
		for(Map<String,String> map:list){
			bizLineInfoMap.put(map.get("PARACD"),map.get("PARANA"));
		}
		return bizLineInfoMap;
		
	}
	
	/**
	 * Uses the same code-to-name shape as queryBizLineInfo, taken from the public dictionary for
	 * one dictionary type (DICTCODE to DICTNAME).
	 */
	public Map<String,String> querySysPubDict(String dictType){
		Map<String,String> paraMap= new HashMap<String, String>();
		Map<String,String> SysPubDictMap= new HashMap<String, String>();
		paraMap.put("dictType", dictType);
		List<Map<String, String>> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.querySysPubDict", paraMap);
		for(Map<String,String> map:list){
			SysPubDictMap.put(map.get("DICTCODE"),map.get("DICTNAME"));
		}
		return SysPubDictMap;
		
	}

	/**
	 * Full variant: column metadata with every dictionary resolved, then the attribute and
	 * operator lists. queryDataSrcWithoutDict skips only the dictionary lookups, so its dictList
	 * stays empty.
	 */
	public KpiDataSrc queryDataSrc(String dataSrc) {
		KpiDataSrc kds = queryBaseDataSrc(dataSrc, true);
		setKpiAttribute(kds);
		setKpiOperator(kds);
		return kds;
	}
	
	public KpiDataSrc queryDataSrcWithoutDict(String dataSrc) {
		KpiDataSrc kds = queryBaseDataSrc(dataSrc, false);
		setKpiAttribute(kds);
		setKpiOperator(kds);
		return kds;
	}
	
	/**
	 * Flattens a data source's columns into one KpiDataSrc whose string fields are parallel lists:
	 * the n-th item of dataColumn, colType, colNameP, useType, inputBoxType, dictType and sortNo
	 * all describe the same column, in the order KpiModelDao returns them. Each value is appended
	 * with a leading separator, and the first separator is cut off at the end, so two columns "A"
	 * and "B" give "A,B". When no column is added, these fields are left unset rather than set to
	 * empty strings.
	 */
	public KpiDataSrc queryBaseDataSrc(String dataSrc, boolean includeDict) {
		KpiDataSrc kds = new KpiDataSrc();
		StringBuilder dataColumns = new StringBuilder(64);
		StringBuilder colTypes    = new StringBuilder(64);
		StringBuilder colNamePs   = new StringBuilder(64);
		StringBuilder colRulePs   = new StringBuilder(64);
		StringBuilder useTypes    = new StringBuilder(64);		
		StringBuilder inputBoxTypes    = new StringBuilder(64);
		StringBuilder dictTypes   = new StringBuilder(64);
		StringBuilder sortNos     = new StringBuilder(64);
		KpiModelDao modelDao = new KpiModelDao(commonDao);
		List<MoKpiDataCol> dataCols = modelDao.queryDataCols(dataSrc);
		// Filled only when includeDict is true, and only for columns that have a dictionary type,
		// so its entries follow the order of those columns, not of all columns.
		List<String[]> dictList     = new ArrayList<String[]>(); //每个带字典的列对应一组[编码串, 名称串]
		for(MoKpiDataCol dataCol : dataCols) {
			String dataColumn = dataCol.getDataColumn();
			String colType    = dataCol.getColType();
			String colNameP   = dataCol.getColNameP();
			String colRuleP   = dataCol.getColRuleP();
			String useType    = dataCol.getUseType();
			String inputBoxType    = dataCol.getInputBoxType();
			String sortNo     = dataCol.getSortNo() + "";
			String dictType   = dataCol.getDictType();
			dataCol.getCurrencyColumn();
			if(!StringUtil.isBlank(sortNo)) {
				dataColumns.append(",").append(dataColumn);
				colTypes.append(",").append(colType);
				colNamePs.append(",").append(colNameP);
				// Rules use ",,," as their separator, so a rule that itself contains commas stays
				// one item. The final substring(3) strips the leading separator, so rules "x>1"
				// and "y in (1,2)" become "x>1,,,y in (1,2)".
				colRulePs.append(",,,").append(colRuleP);
				useTypes.append(",").append(useType);
				inputBoxTypes.append(",").append(inputBoxType);
				sortNos.append(",").append(sortNo);
				// A blank dictionary type is written as the fixed placeholder "zhz", so dictType
				// keeps one item per column and stays aligned with the other lists.
				if (StringUtil.isBlank(dictType)) {
					dictTypes.append(",").append("zhz");
				} else {
					dictTypes.append(",").append(dictType);
					if (includeDict) {
						// Called once for each column that has a dictionary, so a type shared by
						// several columns is looked up and appended again each time.
						setKpiDict(dictType, modelDao, dictList);
					}
				}
			}
		}		
		kds.setDictList(dictList);
		if(dataColumns.length() > 0) {
			kds.setDataColumn(dataColumns.substring(1));
			kds.setColType(colTypes.substring(1));
			kds.setColNameP(colNamePs.substring(1));
			kds.setColRuleP(colRulePs.substring(3));
			kds.setUseType(useTypes.substring(1));
			kds.setInputBoxType(inputBoxTypes.substring(1));//添加输入框类型
			kds.setDictType(dictTypes.substring(1));
			kds.setSortNo(sortNos.substring(1));
		}
		return kds;
	}
	
	/**
	 * Resolves one dictionary type into a pair [codes, names], each comma-joined in the same
	 * order, and always appends exactly one pair to dictList. A type starting with "dict:" (in any
	 * letter case) reads the ETL parameter group named by the rest, so "DICT:currency" reads the
	 * group "currency". A type starting with "sql:" runs the rest through KpiModelDao.queryDictSql
	 * and reads its dictCode and dictName columns. Any other prefix adds ["", ""].
	 */
	private void setKpiDict(String dictType, KpiModelDao modelDao, List<String[]> dictList) {
		StringBuilder dictCode      = new StringBuilder(64);
		StringBuilder dictName      = new StringBuilder(64);
		if (dictType.toLowerCase().startsWith("dict:")) {
			Map<String, String> dict = EtlParameterUtil.getEtlParameter(dictType.substring(5), true);
			for(Entry<String, String> entry : dict.entrySet()) {
				dictCode.append(",").append(entry.getKey());
				dictName.append(",").append(entry.getValue());
			}
		} else if(dictType.toLowerCase().startsWith("sql:")) {
			List<Map<String, String>> dicts = modelDao.queryDictSql(dictType.substring(4));
			for(Map<String, String> dict : dicts) {
				String code = dict.get("dictCode");
				String name = dict.get("dictName");
				// A null code or name becomes an empty item instead of the text "null", which
				// keeps both strings the same length in items.
				dictCode.append(",").append(null == code ? "" : code);
				dictName.append(",").append(null == name ? "" : name);//对于字典编码和字典名称都为null的处理
			}
		}
		// Default for a dictionary with no entries, so the caller still gets one pair per
		// dictionary column and the pairs stay positional.
		String[] dicts  = new String[]{"", ""};
		if(dictCode.length() > 0) {
			dicts[0] = dictCode.substring(1);
			dicts[1] = dictName.substring(1);
		}
		dictList.add(dicts);
		
	}
	/**
	 * Copies the "pkattr" parameter group into paraCode and paraName as two comma-joined strings
	 * in the map's iteration order. An empty group leaves both fields unset.
	 */
	private void setKpiAttribute(KpiDataSrc kds) {
		StringBuilder paraCode  = new StringBuilder(64);
		StringBuilder paraName  = new StringBuilder(64);
		Map<String, String> pkattrMap = EtlParameterUtil.getEtlParameter("pkattr", true);
		for(Entry<String, String> entry : pkattrMap.entrySet()) {
			paraCode.append(",").append(entry.getKey());
			paraName.append(",").append(entry.getValue());
		}
		if(paraCode.length() > 0) {
			kds.setParaCode(paraCode.substring(1));
			kds.setParaName(paraName.substring(1));
		}
	}
	
	/**
	 * Works like setKpiAttribute, for the "operat" group into operatCode and operatName.
	 */
	private void setKpiOperator(KpiDataSrc kds) {
		StringBuilder operatCode  = new StringBuilder(64);
		StringBuilder operatName  = new StringBuilder(64);
		Map<String, String> operatMap = EtlParameterUtil.getEtlParameter("operat", true);
		for(Entry<String, String> entry : operatMap.entrySet()) {
			operatCode.append(",").append(entry.getKey());
			operatName.append(",").append(entry.getValue());
		}
		if(operatCode.length() > 0) {
			kds.setOperatCode(operatCode.substring(1));
			kds.setOperatName(operatName.substring(1));
		}
	}
	
	/**
	 * Returns column definitions keyed by colNameP, so rows that share a colNameP collapse into
	 * one entry.
	 */
	public Map<String,MoKpiDataCol> queryMoKpiDataColMap(String dataSrc){
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dataSrc", dataSrc);
		Map<String,MoKpiDataCol> dataColumMaps = commonDao.getSqlSession().selectMap("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataCol", paraMap, "colNameP");
		return dataColumMaps;
	}
	
	/**
	 * Runs the same statement as queryMoKpiDataColMap but returns a list, which keeps every row in
	 * the statement's order.
	 */
	public List<MoKpiDataCol> queryMoKpiDataCols(String dataSrc){
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dataSrc", dataSrc);
		return commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataCol", paraMap);
	}
	
	/**
	 * Loads the data source's columns keyed by colNameP, then reduces them to the rule map built
	 * by getProcessMap.
	 */
	public Map<String,String> queryProcessMapByDatasrc(String dataSrc) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dataSrc", dataSrc);
		Map<String,MoKpiDataCol> dataColumMaps = queryMoKpiDataColMap(dataSrc);
		Map<String,String> processMap = getProcessMap(dataColumMaps);
		return processMap;	
	}
	
	/**
	 * Keeps only columns whose colType is exactly "P" and maps each dataColumn to its colRuleP, so
	 * a P column "AMT" with rule "a+b" yields AMT -> a+b. Null map values are skipped, and when
	 * two P columns share a dataColumn, the one iterated last is kept.
	 */
	public Map<String,String> getProcessMap(Map<String,MoKpiDataCol> dataColumMaps) {
	    Map<String,String> processMap = new HashMap<String, String>();
	    for (String key : dataColumMaps.keySet()){
	      MoKpiDataCol col = dataColumMaps.get(key);
	      if (null != col && "P".equals(col.getColType())) {
	        processMap.put(col.getDataColumn(), col.getColRuleP());
	      }
	    }
		return processMap;
	}
	
	/**
	 * Collects the distinct dataColumn values of all non-null column entries.
	 */
	public Set<String> getAllDataCols(Map<String, MoKpiDataCol> dataColumMaps) {
		Set<String> dataCols = new HashSet<String>();
		for(String key : dataColumMaps.keySet()) {
			MoKpiDataCol col = dataColumMaps.get(key);
			if(null != col) dataCols.add(col.getDataColumn());
		}
		return dataCols;
	}

	public boolean isKpiTypeExists(String kpiTypeName) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("nodeName", kpiTypeName);
		Integer count =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCategoryIdIsExistedCount",paraMap);
		// The Integer from selectOne is unboxed here, so the statement must return a number; a
		// null result would throw NullPointerException.
		return count > 0;
	}
	
	public boolean isDataSrcExists(String dataSrcName) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dataSrcName", dataSrcName);
		Integer count =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryDataSrcIsExistedCount",paraMap);
		return count > 0;
	}

	/**
	 * Counts the returned rows rather than reading a count value, so any non-empty result means
	 * the parameter name exists for that type.
	 */
	public boolean isParamExistsInPcmcKnpPara(String paratp, String parana) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("paratp", paratp);
		paraMap.put("parana", parana);
		List<Object> count =(List<Object>) commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryParamIsExistsInPcmcKnpPara",paraMap);
		return count.size() > 0;
	}
	
	/**
	 * Gathers the colNameP of every row for the data source, and duplicates collapse in the set.
	 */
	public Set<String> queryDataSrcAllColNames(String dataSrc) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dataSrc", dataSrc);
		List<Map<String,String>> cols =commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColIsExitstd",paraMap);
		Set<String> colSet = new HashSet<String>();
		for(Map<String,String> col : cols) {
			colSet.add(col.get("colNameP"));
		}
		return colSet;
	}
	
	/**
	 * Tests a rule condition by running it through the checkCondition statement. The result is
	 * ignored, and any exception from executing it turns into false. The table name is added only
	 * when PublicValidateUtil accepts it as a legal table name; otherwise the "tablename" key is
	 * absent from the parameters.
	 */
	public boolean checkCondition(String ruleCondition, String dataSrcTable) {
		Map<String,String> paraMap= new HashMap<String, String>();
		if(PublicValidateUtil.isLegalDBTableName(dataSrcTable)) {
			paraMap.put("tablename", dataSrcTable);
		}
		paraMap.put("rulecondition", ruleCondition);
		try {
			commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkCondition", paraMap);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Any returned row counts as existing. The name is passed under the key "param", together with
	 * the area number.
	 */
	public boolean isKpiExistsByKpiName(String kpiName, String areaNo) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("param", kpiName);
	    paraMap.put("areaNo", areaNo);
		Map<String, Object> map =(Map<String,Object>) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK",paraMap);
		return map != null;
	}
	public boolean isDeptNameExistsInPcmcDept(String deptname,String areaNo) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("deptName", deptname);
		paraMap.put("areaNo", areaNo);
		Integer count =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryDeptExistsInPcmcDept",paraMap);
		return count > 0;

	}
	/**
	 * The key "uaerName" is passed as it stands, so the mapped statement must read that same key.
	 */
	public boolean isUsernameExistsInPcmcUser(String uaerName,String areaNo) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("uaerName", uaerName);
		paraMap.put("areaNo", areaNo);
		Integer count =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryUserExistsInPcmcUser",paraMap);

		return count > 0;

	}
	
	public boolean isExistsKpi(String kpiType) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("kpiType", kpiType);
		Integer count =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeqIsNull",paraMap);
		return count > 0;
	}

	/**
	 * Passes both kpiType and areaNo, and returns the codes as the statement yields them, in its
	 * order.
	 */
	public List<String> getAllKpiCodes(String kpiType,String areaNo) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("kpiType", kpiType);
		paraMap.put("areaNo", areaNo);
		return commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeq",paraMap);
	}
	
	/**
	 * Maps node name to node code, the reverse direction of queryBizLineInfo; duplicate names keep
	 * the last row.
	 */
	public Map<String,String> queryAllMoKpiTrees(){
		Map<String,String> treeMap= new HashMap<String, String>();
		List<Map<String, String>> list =  commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryAllMoKpiTree");
		for(Map<String,String> map:list){
			treeMap.put(map.get("nodeName"), map.get("nodeCode"));
		}
		return treeMap;
		
	}
	
	/**
	 * Maps each source name to its data source code; the last row wins for a repeated name.
	 */
	public Map<String, String> getDataSrcNameMap(){
		Map<String,String> dataSrcMap = new HashMap<String, String>();
		List<Map<String, String>> list =  commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryAllMoKpiDataTable");
		for(Map<String,String> map:list){
			dataSrcMap.put(map.get("srcName"), map.get("dataSrc"));
		}
		return dataSrcMap;		
	}
	
	/**
	 * Keys by colNameP like queryMoKpiDataColMap, but reads from a different statement.
	 */
	public Map<String, MoKpiDataCol> getDataSrcColNameMap(String dataSrc){
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dataSrc", dataSrc);
		Map<String,MoKpiDataCol> dataSrcColMap = commonDao.getSqlSession().selectMap("com.valbetor.etl.mybatis.public.kpiImport.queryAllMoKpiDataColTable", paraMap, "colNameP");
		return dataSrcColMap;		
	}
	
	/**
	 * The empty list built first is replaced by the statement's result.
	 */
	public List<String> getSrcDataColumnMap(String dataSrc){
		Map<String,String> paraMap= new HashMap<String, String>();
		List<String> dataSrcDataColumn = new ArrayList<String>();
		paraMap.put("dataSrc", dataSrc);
		dataSrcDataColumn = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryAllDataColumnTable", paraMap);
		return dataSrcDataColumn;		
	}

	/**
	 * A plain pass-through insert. No existence check is made here; the is...Exists methods are
	 * separate calls.
	 */
	public void insertMoKpiBase(MoKpiBase kpiBase) {
		commonDao.getSqlSession().insert("com.valbetor.etl.mybatis.public.kpiImport.insertMoKpiBaseObj",kpiBase);	
	}

	public void insertMoKpiInfo(MoKpiInfo moKpiInfo) {
		commonDao.getSqlSession().insert("com.valbetor.etl.mybatis.public.kpiImport.insertMoKpiInfoObj",moKpiInfo);
		
	}

	public List<Map<String,String>> queryAllPcmcDepts(String corpcode) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("corpcode", corpcode);
		return commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryAllPcmcDepts",paraMap);
	}
	
	public List<Map<String,String>> queryAllPcmcUsers(String corpcode) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("corpcode", corpcode);
		return commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryAllPcmcUsers",paraMap);
	}

	public boolean isParamExistsInSysPubDict(String dicttype,String dictname){
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("dicttype", dicttype);
		paraMap.put("dictname", dictname);
		Integer count =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryParamIsExistsInSysPubDict",paraMap);	
		return count > 0; 
	}

	public String queryDataSrcBySrcName(String dataSrcName) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("srcName", dataSrcName);
		return (String) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryDataSrcBySrcName",paraMap);
	}

	/**
	 * Deletes by main KPI code. deleteMoKpiBase and deleteMoKpiDerive take the same key, and this
	 * class does not tie the three deletes together, so the caller chooses their order.
	 */
	public void deleteKpiInfoByMainKpiCode(String mainKpiCode) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("mainKpiCode", mainKpiCode);
	    commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.kpiImport.delete_KpiInfoByMainKpiCode",paraMap);	
	}
	
	public void deleteMoKpiBase(String mainKpiCode) {
		Map<String,Object> paraMap= new HashMap<String, Object>();
		paraMap.put("mainKpiCode", mainKpiCode);
	    commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.kpiImport.delete_moKpiBase",paraMap);
	}

	public void deleteMoKpiDerive(String mainKpiCode) {
		Map<String,Object> paraMap= new HashMap<String, Object>();
		paraMap.put("mainKpiCode", mainKpiCode);
	    commonDao.getSqlSession().delete("com.valbetor.etl.mybatis.public.kpiImport.delete_moKpiDerive",paraMap);
	    
	}

	public void insertMoKpiDerive(MoKpiDerive derive) {
		commonDao.getSqlSession().insert("com.valbetor.etl.mybatis.public.kpiImport.insertMoKpiDeriveObj",derive);
	}
	
	/**
	 * Passes a null parameter object and returns all main KPI records keyed by mainKpiName.
	 */
	public Map<String, MoKpiInfo> queryAllMainKpiMap(){
		return commonDao.getSqlSession().selectMap("com.valbetor.etl.mybatis.public.kpiImport.query_allMainKpiInfo", null, "mainKpiName");
	}
	
	/**
	 * Maps parameter name to parameter code for one area, the reverse of the code-to-name maps
	 * above.
	 */
	public Map<String, String> getPParamNameMap(String areaNo) {
		Map<String,String> paraMap= new HashMap<String, String>();
		paraMap.put("areaNo", areaNo);
		Map<String,String> pParamMap = new HashMap<String, String>();
		List<Map<String, String>> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryAllMoParInfoOrg", paraMap);
		for(Map<String,String> map : list) {
			pParamMap.put(map.get("paraName"), map.get("paraCode"));
		}
		return pParamMap;
	}
	
	/**
	 * Maps parameter name (parana) to code (paracd), filtered by corporation, parameter type and
	 * subscd.
	 */
	public Map<String, String> queryPcmcKnpParamMap(String corpcode, String paratp, String subscd) {
	    Map<String,String> paraMap= new HashMap<String, String>();
	    paraMap.put("corpcode", corpcode);
	    paraMap.put("paratp", paratp);
	    paraMap.put("subscd", subscd);
	    Map<String,String> pParamMap = new HashMap<String, String>();
	    List<Map<String, String>> list = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.query_pcmcKnpParaByParatp", paraMap);
	    for(Map<String,String> map : list) {
	      pParamMap.put(map.get("parana"), map.get("paracd"));
	    }
	    return pParamMap;
	}

	/**
	 * Uses the selectMap overload that takes no parameter object, keyed by kpiName.
	 */
	public Map<String, MoKpiInfo> queryAllKpiInfos() {
		Map<String, MoKpiInfo> mokpiMap = commonDao.getSqlSession().selectMap("com.valbetor.etl.mybatis.public.kpiImport.query_allKpiInfos", "kpiName");
		return mokpiMap;
	}

	/**
	 * Maps department name to code over every row, reading the upper-case column keys the
	 * statement returns.
	 */
	public Map<String, String> queryDeptInfo() {
		List<Map<String, String>> list =  commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiImport.queryDeptInfo",null);
		Map<String,String> map = new HashMap<String,String>();
		for(Map<String,String> m:list) {
			map.put(m.get("DEPTNAME"), m.get("DEPTCODE"));
		}
		return map;
		
	}
}
