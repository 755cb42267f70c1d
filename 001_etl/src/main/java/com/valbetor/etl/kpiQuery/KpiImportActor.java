/*
 * Imports KPI definitions from an uploaded Excel file. Each data row of the first sheet becomes a
 * HashMap. checkTempIsCorrect validates the row and adds resolved codes and an errorMsg. Then
 * either insertExcelsIntoDB writes every row in one transaction, or an encrypted link to an error
 * workbook is returned. The insert helpers read keys that only validation adds, so validation must
 * run first. After the inserts, derived-KPI rules are rewritten from names to codes, checked for
 * cycles and converted from brackets to K(...) before the commit. All methods share the inherited
 * req and commonDao, and the area number captured when the instance is created.
 */
package com.valbetor.etl.kpiQuery;

import com.valbetor.etl.dataMapp.DataParamInit;
import com.valbetor.etl.kpicalc.entity.MoKpiDataCol;
import com.valbetor.etl.kpicalc.entity.MoKpiDataTable;
import com.valbetor.etl.kpi.dao.KpiModelDao;
import com.valbetor.etl.kpi.service.KpiQueryService;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Request data arrives through the inherited req and responses are added back to it. Every query,
 * insert, update and transaction call goes through the inherited commonDao.
 */
public class KpiImportActor extends Actor
{
	/**
	 * 构造方法
	 */
	public KpiImportActor()
	{
	}

	/**
	 * 构造方法
	 * 
	 * @param commonDao
	 *            commonDao对象
	 */
	public KpiImportActor(CommonDao commonDao)
	{
		// Every DAO call in this class uses this object, including beginTransaction,
		// commitTransaction and rollBack, so validation and insertion share it.
		this.commonDao = commonDao;
	}
	
	/**
	 * This is a field initializer, so it runs under either constructor. It reads the corp code of
	 * whichever user is authenticated when the instance is created. That value then serves as the
	 * area number for name lookups, code prefixes and inserted rows, and the instance keeps it for
	 * its whole life.
	 */
	public String	KpiImportActor_AREA_NO			=UserAuthenticator.currentAuthenticator().getUser().getCorpcode();
	/**
	 * These are the fallback sysId and taskId for inserted rows. Rows built by importKpiInfo never
	 * contain sysId or taskId keys, so imported KPIs always get these two values.
	 */
	public String	KpiImportActor_SYS_ID			="default";
	public String	KpiImportActor_TASK_ID			="1";
	/** 下载文件路径和文件名的加密密钥，取自系统属性etl.download.key；导入的错误文件都由本类下载 */
	public static final String DOWNLOAD_KEY = System.getProperty("etl.download.key", "CHANGEME");
		
    
    
    /**
     * This is the single rollback path that importKpiInfo and insertExcelsIntoDB use whenever an
     * import step fails or throws.
     */
    private void commonDaoRollBack()
    {
        commonDao.rollBack();
    }
    
	/**
	 * 将传入的cell强制转成String并返回
	 *
	 * @param cell
	 *            要转换的cell对象
	 * @return 指定cell转换后的String对象
	 */
	public String getCellValue(Cell cell)
	{
		// Blank and formula cells give an empty string, so a formula in a required column reads as
		// missing. Numeric cells go through String.valueOf(double), so a typed 3 comes back as
		// "3.0". That is why importKpiInfo parses the sequence column as a double and then casts
		// it.
		String value = "";
		int cellType = cell.getCellType();

		switch (cellType)
		{
		case Cell.CELL_TYPE_BLANK:
			break;

		case Cell.CELL_TYPE_BOOLEAN:
			// 返回布尔类型的值
			value = String.valueOf(cell.getBooleanCellValue());
			break;

		case Cell.CELL_TYPE_FORMULA:
			break;

		case Cell.CELL_TYPE_NUMERIC:
			// 返回数值类型的值
			value = String.valueOf(cell.getNumericCellValue());
			break;

		case Cell.CELL_TYPE_STRING:
			// 返回字符串类型的值
			value = cell.getStringCellValue();
			break;

		// Any cell type not listed above is read with getStringCellValue as well.
		default:
			value = cell.getStringCellValue();
			break;
		}

		return value;
	}
	
	
	
	
	
	//导入excel数据
	public void importKpiInfo()
    {
		// Request handler for the import. It takes the fileid attribute of the import_excel
		// element, loads that stored file, and answers with retCode 200 after a committed insert
		// or 300 with a message otherwise. When validation fails, it first adds filepathcode,
		// filenamecode, successFlag 0, retCode 400 and retMessage, and then the final 300 branch
		// adds its own retCode and retMessage. Any exception in the flow ends in the catch below,
		// which rolls back and reports a generic failure.
		try {
				Element ele = req.getReqData();
				Element nm=ele.getChild("import_excel");
				String tablefileid=nm.getAttributeValue("fileid");
				
				// A missing or non-numeric fileid makes parseLong throw, which lands in the outer
				// catch.
				BimisFile tableFile = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(tablefileid));
				InputStream  is=tableFile.getFileDataAsStream();
				String fileStr=tableFile.getFileExt();              //文件扩展名

				// Only the exact lower-case extensions xls and xlsx pick a parser. Any other
				// extension, including upper-case XLS, leaves wbs null; the next call then throws
				// and the outer catch reports failure.
				Workbook wbs=null;
				if(fileStr.equals("xls")){
					wbs = new HSSFWorkbook(is);			
				}
				else if(fileStr.equals("xlsx")){
					wbs=new XSSFWorkbook(is);
				}		
			
				//获取第一个工作表
				Sheet childSheet=wbs.getSheetAt(0);
				
				//最后一行的行号
				int rowNum = childSheet.getLastRowNum();
				
				//从第三行起读取每行前16列的值
				String[][] dbs=new String[(rowNum-1)][16];
				// Row indexes 0 and 1 are header rows, so data starts at index 2 and sheet row j
				// lands in dbs[j-2]. The grid was sized rowNum-1, so a sheet whose last row index
				// is 10 yields nine data rows in dbs[0] to dbs[8].
				for (int j = 2; j <= childSheet.getLastRowNum(); j++)
				{
					Row row = childSheet.getRow(j);
					// Pre-filling with empty strings turns a physically missing row into an
					// all-empty row rather than a row of nulls, so the equals calls below never
					// see null. Such rows still go through validation and collect "cannot be
					// empty" errors.
					Arrays.fill(dbs[j-2], "");
					if (row != null)
					{
						// Only the first 16 columns are read, and every value is trimmed. Extra
						// columns in the sheet are ignored.
						for (int k = 0; k < 16; k++)
						{
							Cell cell = row.getCell(k);

							if (cell != null)
							{
								dbs[j-2][k]=getCellValue(cell).trim();
							}
							else
							{
								dbs[j-2][k]="";
							}
						}
					}
				}
				
				HashMap<String,Object> map = new HashMap<String,Object>();			
				HashMap<String,Object> param = new HashMap<String,Object>();
				// excels keeps the grid order, so excels[i] is sheet row i+2. checkTempIsCorrect
				// relies on the same index for in-sheet duplicate detection.
				HashMap<String,Object>[] excels = new HashMap[dbs.length];

		        for(int i=0; i<dbs.length;i++){
					excels[i] = new HashMap<String,Object>();

					// A blank sequence cell stores the 1-based row position as an Integer.
					// Otherwise, text such as "7.0" is parsed and truncated to "7". Non-numeric
					// text makes valueOf throw, which aborts the whole import through the outer
					// catch.
					if(null ==dbs[i][0] || "".equals(dbs[i][0])){
						excels[i].put("seqNo",((i+1)));
					}
					else{
						//指标序号
						double nowSortNo = Double.valueOf(dbs[i][0].trim());
						String sortNo = String.valueOf((int)nowSortNo);
						excels[i].put("seqNo", sortNo);
					}
					//业务条线
					excels[i].put("bizLineName",dbs[i][1]);
					//指标分类
					excels[i].put("kpiCategoryIdName",dbs[i][2]);											
					//指标应用
					excels[i].put("kpiUsedName",dbs[i][3]);											
					//指标名称
					excels[i].put("kpiName",dbs[i][4]);	
					//模型名称
					if(dbs[i][5].equals("派生指标")){
						excels[i].put("kpiType","C");
						excels[i].put("dataSrcName", "");
					}
					else if(dbs[i][5].equals("手工指标")){
						excels[i].put("kpiType","I");
						excels[i].put("dataSrcName", "");
					}
					else{
						excels[i].put("kpiType","B");
						excels[i].put("dataSrcName",dbs[i][5]);	
					}
					//机构
					if(dbs[i][6].equals("√")){
						excels[i].put("applyTypeOrg","1");	
					}else{
						excels[i].put("applyTypeOrg","0");	
					}
					//人员
					if(dbs[i][7].equals("√")){
						excels[i].put("applyTypeManager","1");	
					}else{
						excels[i].put("applyTypeManager","0");	
					}
					//考核
					if(dbs[i][8].equals("√")){
						excels[i].put("sumWayA","1");	
					}else{
						excels[i].put("sumWayA","0");	
					}
					//会计
					if(dbs[i][9].equals("√")){
						excels[i].put("sumWayB","1");	
					}else{
						excels[i].put("sumWayB","0");	
					}
					//折算方式
					excels[i].put("exchTypeName",dbs[i][10]);
					//保留负数
					excels[i].put("isminuName",dbs[i][11]);
					//统计项
					excels[i].put("ruleCodeAll",dbs[i][12]);
					//统计规则
					excels[i].put("ruleConditionName",dbs[i][13]);
					//自定义规则
					excels[i].put("ruleConditionU",dbs[i][14]);	
					//备注
					excels[i].put("remark",dbs[i][15]);
					
				}
				//校验操作
		        excels = checkTempIsCorrect(excels);	
		        
		        // Every row must carry errorMsg, which checkTempIsCorrect sets at the end of each
		        // row's checks. The first row with a non-empty message supplies the retMessage
		        // returned to the caller.
		        String haveError="";
		        for(int i=0;i<excels.length;i++){
		        	map =excels[i];
					String errorMsg = map.get("errorMsg").toString();
					if("".equals(errorMsg) || null ==errorMsg){
						continue;
					}
					else{
						haveError=errorMsg;
						break;
					}
		        }
		        
		        String[] res = new String[2];
		        // The insert runs only when every row passed. retInfo[0] is "1" only after
		        // insertExcelsIntoDB has committed.
		        if("".equals(haveError) || null ==haveError){//校验没问题，插入数据
			        String[] retInfo = insertExcelsIntoDB(excels);
			        res[0]=retInfo[0];
			        res[1]=retInfo[1];
		        }
		        else{//生成错误信息excel表并传递给前台，将生成的路径返回给前台
		        	// Any error rejects the whole file, and nothing is inserted. Every row, valid
		        	// or not, goes into the error workbook with its own errorMsg, so the sheet can
		        	// be corrected and uploaded again.
		        	res[0]="0";
		        	res[1]=haveError;
		        	
		        	// ExcelUtil.exportExcel receives one list holding one dynamicElement whose
		        	// Record children are the rows. Both name arguments are etl_KpiImportErrorMsg,
		        	// and the call returns the generated file's name.
		        	List<List<Element>> exportObjects=new ArrayList<List<Element>>();
	        		List<Element> t1 =new ArrayList<Element>();
	        		Element dynamicElement = new Element("dynamicElement");

	        		for(int j=0;j<excels.length;j++){
	        			param=excels[j];
	        			//这里写弹窗选入excel的内容
		        		Element record = new Element("Record");

		        		//序号
		        		record.addContent(new Element("seqNo").setText(param.get("seqNo").toString()));
		        		//业务线
		        		record.addContent(new Element("bizLineName").setText(param.get("bizLineName").toString()));		        		
		        		//指标分类
		        		record.addContent(new Element("kpiCategoryIdName").setText(param.get("kpiCategoryIdName").toString()));	        		
		        		//指标应用
		        		record.addContent(new Element("kpiUsedName").setText(param.get("kpiUsedName").toString()));
		        		//指标名称	
		        		if(null != param.get("kpiName") && !"".equals(param.get("kpiName").toString())){
		        			record.addContent(new Element("kpiName").setText(param.get("kpiName").toString()));
		        		}
		        		else{
		        			record.addContent(new Element("kpiName").setText(""));
		        		}
		        		if(param.get("kpiType").toString().equals("B")){
			        		//源表
		        			record.addContent(new Element("dataSrcName").setText(param.get("dataSrcName").toString()));
		        		}
		        		else if(param.get("kpiType").toString().equals("C")){
		        			record.addContent(new Element("dataSrcName").setText("派生指标"));
		        		}
		        		else if(param.get("kpiType").toString().equals("I")){
		        			record.addContent(new Element("dataSrcName").setText("手工指标"));
		        		}
		        		//机构
		        		if(param.get("applyTypeOrg").toString().equals("1")){
			        		record.addContent(new Element("applyTypeOrg").setText("√"));
		        		}else{
		        			record.addContent(new Element("applyTypeOrg").setText(""));
		        		}
		        		//人员
		        		if(param.get("applyTypeManager").toString().equals("1")){
			        		record.addContent(new Element("applyTypeManager").setText("√"));
		        		}else{
		        			record.addContent(new Element("applyTypeManager").setText(""));
		        		}
		        		//考核
		        		if(param.get("sumWayA").toString().equals("1")){
			        		record.addContent(new Element("sumWayA").setText("√"));
		        		}else{
		        			record.addContent(new Element("sumWayA").setText(""));
		        		}
		        		//会计
		        		if(param.get("sumWayB").toString().equals("1")){
			        		record.addContent(new Element("sumWayB").setText("√"));
		        		} else{
		        			record.addContent(new Element("sumWayB").setText(""));
		        		}
		        		//折算方式
		        		record.addContent(new Element("exchTypeName").setText(param.get("exchTypeName").toString()));
		        		//保留负数
		        		record.addContent(new Element("isminuName").setText(param.get("isminuName").toString()));
		        		//统计项
		        		if(null != param.get("ruleCodeAll") && !"".equals(param.get("ruleCodeAll").toString())){
			        		record.addContent(new Element("ruleConditionAll").setText(param.get("ruleCodeAll").toString()));
		        		}
		        		else{
			        		record.addContent(new Element("ruleConditionAll").setText(""));
		        		}
		        		//统计规则
		        		if(null != param.get("ruleConditionName") && !"".equals(param.get("ruleConditionName").toString())){
			        		record.addContent(new Element("ruleConditionView").setText(param.get("ruleConditionName").toString()));
		        		}
		        		else{
			        		record.addContent(new Element("ruleConditionView").setText(""));
		        		}		        		
		        		//自定义规则
		        		if(null != param.get("ruleConditionU") && !"".equals(param.get("ruleConditionU").toString())){
			        		// For type B rows with a custom rule, checkTempIsCorrect has already
			        		// rewritten ruleConditionU with "T<dataSrc>." column prefixes, so the
			        		// exported text can differ from what was typed.
			        		record.addContent(new Element("ruleConditionU").setText(param.get("ruleConditionU").toString()));
		        		}
		        		else{
			        		record.addContent(new Element("ruleConditionU").setText(""));
		        		}
		        		//备注
		        		if(null != param.get("remark") && !"".equals(param.get("remark").toString())){
			        		record.addContent(new Element("remark").setText(param.get("remark").toString()));
		        		}
		        		else{
			        		record.addContent(new Element("remark").setText(""));
		        		}
		        		//错误信息
		        		if(null != param.get("errorMsg") && !"".equals(param.get("errorMsg").toString())){
			        		record.addContent(new Element("errorMsg").setText(param.get("errorMsg").toString()));
		        		}
		        		else{
			        		record.addContent(new Element("errorMsg").setText(""));
		        		}
		        		

		        		dynamicElement.addContent(record);		    		

	        		}
	        		t1.add(dynamicElement);
	        		exportObjects.add(t1);	        		
	        		
	    		    // The returned name has forward slashes turned into backslashes and then
	    		    // backslashes turned into File.separator, so the path uses one separator style
	    		    // on either platform.
	    		    String excelfilename = ExcelUtil.exportExcel(exportObjects,null,"etl_KpiImportErrorMsg","etl_KpiImportErrorMsg");
					excelfilename = excelfilename.replace("/", "\\");
					//兼容bimis，用file.separator。
					excelfilename = excelfilename.replace("\\", File.separator);
					// The path is URL-encoded twice and then encrypted. kpiImportErrorFileDownload
					// undoes this in reverse order: it decrypts first, then URL-decodes twice. For
					// example, a space becomes "+" after the first pass and "%2B" after the
					// second.
					String filepath = URLEncoder.encode(URLEncoder.encode(excelfilename, "utf-8"), "utf-8");
					
					//生成的错误信息excel的下载文件名
					String filename = "指标信息错误信息合集"+excelfilename.substring(excelfilename.lastIndexOf("."));
					// Both tokens are encrypted with DOWNLOAD_KEY. The client only holds them and
					// sends them back to kpiImportErrorFileDownload.
					String filepathcode = Crypto.encodeByKey(DOWNLOAD_KEY, filepath);
					String filenamecode = Crypto.encodeByKey(DOWNLOAD_KEY, filename);
					req.addRspData(new Element("filepathcode").setText(filepathcode));
					req.addRspData(new Element("filenamecode").setText(filenamecode));
					req.addRspData(new Element("successFlag").setText("0"));
					req.addRspData("retCode", "400");
					req.addRspData("retMessage", "操作失败");
		        }
		        
				// Both outcomes meet here. Only a committed insert sets res[0] to "1", so
				// validation errors and failed inserts both return 300 with res[1] as the message.
				if(res[0].equals("1")){
					req.addRspData("retCode", "200");
					req.addRspData("retMessage", "操作成功");
					req.addRspData("navTabId", "");
					return;
				}
				else {
					req.addRspData("retCode", "300");
					req.addRspData("retMessage", res[1]);
					req.addRspData("navTabId", "");
					return;
				}

		}
		catch(Exception e){
			// Rollback is called here whether or not insertExcelsIntoDB had begun its transaction,
			// for example when parsing the workbook failed.
			try {
				e.printStackTrace();
				commonDaoRollBack();
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败！");
				req.addRspData("navTabId", "");
			} catch (JDOMException e1) {
	            commonDaoRollBack();
				e1.printStackTrace();
			}
		}  
	}
	
	
	
	/**
	 * Serves the error workbook built by importKpiInfo. It decrypts the two tokens with
	 * DOWNLOAD_KEY, URL-decodes the path twice, and attaches the file under the decrypted name.
	 * Any failure, including a bad token or a rejected path, is only logged, so the response then
	 * carries no file.
	 */
	public void kpiImportErrorFileDownload() throws JDOMException
	{
		String pathStr = req.getReqDataStr("filepathcode");
		String nameStr = req.getReqDataStr("filenamecode");
		String filepath;
		try
		{
			filepath = URLDecoder.decode(URLDecoder.decode(Crypto.decodeByKey(DOWNLOAD_KEY, pathStr), "utf-8"), "utf-8");
			String filename = Crypto.decodeByKey(DOWNLOAD_KEY, nameStr);
			// 只下载临时目录中的文件
			if (!new File(filepath).getCanonicalPath().startsWith(new File(BimisConf.getTempPath()).getCanonicalPath() + File.separator)) {
				throw new IllegalArgumentException("文件路径不合法: " + filepath);
			}
			req.addRspFilePathName(filepath, filename);
		}
		catch (Exception e)
		{
			getLog().logError(e);
		}
	}
    
    //校验数据
    public HashMap<String, Object>[] checkTempIsCorrect(HashMap<String, Object>[] excels)
    {
    	// Validates each row and writes the results into that row's own map. These include the
    	// codes for business line, category, usage, data source, conversion method and negative
    	// retention; applyType from the two object ticks; translated rules; and an errorMsg that
    	// is empty when the row passed. Names are checked against each other in the sheet, and
    	// every suffixed name a row would generate is checked against names stored for the area.
    	// An exception stops the loop and is only printed, and the array is returned as it stood.
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	HashMap<String, Object> kpiNameMap = new HashMap<String, Object>();
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	
		//负责机构
		if(null ==map.get("areaNo") || "".equals(map.get("areaNo").toString())){	    		
			map.put("areaNo",KpiImportActor_AREA_NO);
		}
   	 	String errorMsg ="";
    	String allKpiName="";
    	String kpiNameStr="";
    	String existedKpiName = "";
    	
    	KpiQueryService kpiQueryService = new KpiQueryService(commonDao);
    	
		try {
	    	//校验在数据库中是否存在相同的指标名称
	    	List existKpiNames = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryAllExistedKpiName", map);
	    	if(null != existKpiNames && existKpiNames.size()>0){
	    		for(int i=0;i<existKpiNames.size();i++){
	    			param=(HashMap)existKpiNames.get(i);
	    			existedKpiName =existedKpiName+param.get("kpiName").toString()+",";
	    		}    		
	    	}
	    	map.clear();
	    	
	    	String [] existedKpiNames = null;
	    	if(existedKpiName.length()>0){
	    		existedKpiNames = existedKpiName.substring(0, existedKpiName.length()-1).split(",");
	    	}
	    	
	    	//先将Excel中的指标名称拼出来
	    	for(int i=0;i<excels.length;i++){    		
	    		// Builds a comma list with one slot per row, so position j matches excels[j]. A
	    		// blank name becomes " " to hold its slot. Example: names "A" and "" give "A, ,",
	    		// which after dropping the last comma splits into "A" and " ".
	    		if(null != excels[i].get("kpiName") && !"".equals(excels[i].get("kpiName").toString()) ){
	    			kpiNameStr=kpiNameStr+excels[i].get("kpiName").toString()+",";
	    		}else{
	    			kpiNameStr=kpiNameStr+" ,";
	    		}	    			    		
	    	}   		
	    	kpiNameStr=kpiNameStr.substring(0, kpiNameStr.length()-1);
	    	String [] kpiNameStrs = kpiNameStr.split(",");
	    	
	    	//将Excel中指标名称，各自最终生成的指标名称拼出来

	    	for(int i=0;i<excels.length;i++){
	    		kpiNameMap = excels[i];
	    		if(null != kpiNameMap.get("kpiName") && !"".equals(kpiNameMap.get("kpiName").toString()) ){
	    			if(kpiNameMap.get("kpiType").toString().equals("B")){
	    	    		String sumWayA = kpiNameMap.get("sumWayA").toString();
	    	    		String sumWayB = kpiNameMap.get("sumWayB").toString();
	    	    		String kpiNameOne = kpiNameMap.get("kpiName").toString();
	    				
	    				if(null != kpiNameMap.get("ruleCodeAll") && !"".equals(kpiNameMap.get("ruleCodeAll").toString())){
	    		    		String tongjiRule = kpiNameMap.get("ruleCodeAll").toString();
	    		    		String [] tongjiRules  =tongjiRule.split(",");
	    		    		for(int j=0;j<tongjiRules.length;j++){
	    		    			// A dotted item "main.sub" names a main statistic and an
	    		    			// attribute. It yields both the main-level name and the
	    		    			// attribute-level name, with or without the accounting suffix
	    		    			// depending on the ticks.
	    		    			if(tongjiRules[j].indexOf(".") !=-1){  //属性指标
	    		    				if(sumWayA.equals("1")){
	    		    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+",";
	    		    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_"+tongjiRules[j].split("\\.")[1]+",";
	    		    				}
	    		    				if(sumWayB.equals("1")){
	    		    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_会计"+",";
	    		    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_"+tongjiRules[j].split("\\.")[1]+"_会计"+",";   		    					
	    		    				}	   		    				
	    		    			}
	    		    			else{	    		    				
	    		    				if(sumWayA.equals("1")){
	    		    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+",";
	    		    				}
	    		    				if(sumWayB.equals("1")){
	    		    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_会计"+",";
	    		    				}
	    		    			}
	    		    		}	    					
	    				}
	    	    	} 
	    			else if(kpiNameMap.get("kpiType").toString().equals("C")){
	    				if(null != kpiNameMap.get("kpiName") && !"".equals(kpiNameMap.get("kpiName").toString()) ){
		    				String kpiNameOne = kpiNameMap.get("kpiName").toString();
		    				allKpiName=allKpiName+kpiNameOne+",";
		    				if(null != kpiNameMap.get("ruleCodeAll") && !"".equals(kpiNameMap.get("ruleCodeAll").toString())){
			    				String tongjiRule = kpiNameMap.get("ruleCodeAll").toString();
			    				String[] tongjiRules = tongjiRule.split(",");
			    				for(int j=0;j<tongjiRules.length;j++){
			    					allKpiName=allKpiName+kpiNameOne+"_"+tongjiRules[j]+",";
			    				}			    				
		    				}
	    				}
	    			}
	    			//手工指标
	    			else if(kpiNameMap.get("kpiType").toString().equals("I")){
	    				if(null != kpiNameMap.get("kpiName") && !"".equals(kpiNameMap.get("kpiName").toString()) ){
		    				String kpiNameOne = kpiNameMap.get("kpiName").toString();
		    				allKpiName=allKpiName+kpiNameOne+",";
	    				}  				
	    			}
	    		}
	    	}
	    	// allKpiNames stays null when no row contributes a name. checkDeriveKpiRule receives
	    	// it as the list of names created in this sheet.
	    	String[] allKpiNames = null;
	    	if(null != allKpiName && !"".equals(allKpiName)){
	    		allKpiNames =allKpiName.substring(0, allKpiName.length()-1).split(",");
	    	}
	    	
	    	//循环数据
	    	for(int i=0; i<excels.length;i++){
	    		// Messages accumulate per row, so a row can report several problems at once.
	    		errorMsg="";
	    		map = excels[i];
	    		map.put("i", String.valueOf(i));
	    		//指标名称不能包含()._$等字符
	    		String kpiName = map.get("kpiName").toString();
	    		// Rejects names containing any of the characters ( : _ . $ ) listed in the bracket
	    		// class. Generated names join the KPI name to its items with "_", and rule text is
	    		// split on "." and "$", so these characters inside a name would make those forms
	    		// ambiguous.
	    		String regex = "^.*[(:_.$)].*$";
	    		if(kpiName.matches(regex)){
	    			errorMsg =errorMsg +"指标名称不能包含“ ()._$ ”等英文特殊字符!";
	    		}
	    		//业务条线
	    		if(null ==map.get("bizLineName") || "".equals(map.get("bizLineName").toString())){
	    			errorMsg =errorMsg +"业务条线不能为空，";
	    		}
	    		//校验数据库中是否有该业务条线
	    		List existDatas = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryBizLineIsExisted", map);
	    		if(existDatas.size()>0){
	    			//取出业务条线值
	    			param = (HashMap) existDatas.get(0);
	    			map.put("bizLine",param.get("bizLine").toString());
	    		}
	    		else{
	    			errorMsg =errorMsg +"该业务条线在系统中不存在，";
	    		}
	    		
	    		//指标分类
	    		if(null ==map.get("kpiCategoryIdName") || "".equals(map.get("kpiCategoryIdName").toString())){
	    			errorMsg =errorMsg +"指标分类不能为空，";
	    		}
	    		//校验数据库中是否有该指标分类
	    		existDatas.clear();
	    		existDatas = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCategoryIdIsExisted", map);
	    		if(existDatas.size()>0){
	    			//取出指标分类值
	    			param = (HashMap) existDatas.get(0);
	    			map.put("kpiCategoryId",param.get("kpiCategoryId").toString());
	    		}
	    		else{
	    			errorMsg =errorMsg +"该指标分类在系统中不存在，";
	    		}
	    		
	    		//指标名称
	    		if(null != map.get("kpiName") && !"".equals(map.get("kpiName").toString())){	    			
	    			// Compares this row's name with every other slot. A name that appears in three
	    			// rows gives each of those rows two duplicate messages.
	    			for(int j=0;j<kpiNameStrs.length;j++){
	    				if(map.get("kpiName").toString().equals(kpiNameStrs[j]) && i!=j){
	    					errorMsg=errorMsg+map.get("kpiName").toString()+"该指标在Excel中存在名称相同的指标，";
	    				}
	    			}
					// Each name this row would generate is compared with the stored names. The
					// message shows the generated name with the base name removed, so "Dep_Bal" is
					// reported as "_Bal". Only the first match per generated name is reported.
					String currentKpiName  = getCurrentKpiNames(map);
					String[] currentKpiNames = currentKpiName.split(",");
					for(int j=0;j<currentKpiNames.length;j++){
						if(null != existedKpiNames){
							for(int k=0;k<existedKpiNames.length;k++){
								if(currentKpiNames[j].equals(existedKpiNames[k])){
									errorMsg=errorMsg+map.get("kpiName").toString()+"对应的统计项"+currentKpiNames[j].replaceAll(map.get("kpiName").toString(), "")+"在系统中已经存在,";
									break;
								}
							}
						}
					}   					
	    		}
	    		else{
	    			errorMsg =errorMsg +"指标名称不能为空，";
	    		}
	    		
	    		//指标应用
	    		if(null ==map.get("kpiUsedName") || "".equals(map.get("kpiUsedName").toString())){
	    			errorMsg =errorMsg +"指标应用不能为空，";
	    		}
	    		//校验数据库中是否有该应用
	    		existDatas.clear();
	    		existDatas = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiUsedIsExisted", map);
	    		if(existDatas.size()>0){
	    			//取出应用类型值
	    			param = (HashMap) existDatas.get(0);
	    			map.put("kpiUsed",param.get("kpiUsed").toString());
	    		}
	    		else{
	    			errorMsg =errorMsg +"该指标应用在系统中不存在，";
	    		}
	    		
	    		// Only base KPIs need a data model. The dataSrc code found here is what the rule
	    		// checks and the insert helpers use, and the conversion method is required only
	    		// for this type.
	    		if(map.get("kpiType").toString().equals("B")){
	    			//数据模型
	    			if(null ==map.get("dataSrcName") || "".equals(map.get("dataSrcName").toString())){
	    				errorMsg =errorMsg +"数据模型不能为空，";
	    			}
	    			//校验数据库中是否有该数据模型
	    			existDatas.clear();
		    		existDatas = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDataSrcIsExisted", map);
		    		if(existDatas.size()>0){
		    			//取出数据模型值
		    			param = (HashMap) existDatas.get(0);
		    			map.put("dataSrc",param.get("dataSrc").toString());
		    		}
		    		else{
		    			errorMsg =errorMsg +"该数据模型在系统中不存在，";
		    		}
	    			
	    			//折算方式
	    			if(null ==map.get("exchTypeName") || "".equals(map.get("exchTypeName").toString())){
	    				errorMsg =errorMsg +"折算方式不能为空，";
	    			}		
	    		}
	    			    			   							
	    		//统计对象
	    		if(map.get("applyTypeOrg").toString().equals("1") && map.get("applyTypeManager").toString().equals("1")){
	    			map.put("applyType","3");
	    		}
	    		else if(!map.get("applyTypeOrg").toString().equals("1") && map.get("applyTypeManager").toString().equals("1")){
	    			map.put("applyType","2");
	    		}
	    		else if(map.get("applyTypeOrg").toString().equals("1") && !map.get("applyTypeManager").toString().equals("1")){
	    			map.put("applyType","1");
	    		}
	    		else{
	    			errorMsg =errorMsg +"统计对象不能为空，机构和人员至少选择一个，";
	    		}
	    		
	    		// Base KPIs need at least one of the assessment and accounting ticks. exchType is
	    		// resolved only for this type, and the derived and manual insert helpers never
	    		// read it.
	    		if(map.get("kpiType").toString().equals("B")){
		    		//是否考核、会计
		    		if((!map.get("sumWayA").toString().equals("1")) && (!map.get("sumWayB").toString().equals("1"))){
		    			errorMsg =errorMsg +"该指标为基础指标时，考核和会计至少选择一个，";
		    		}
		    		
	    			//取出折算类型编号
	    			existDatas.clear();
	    			existDatas = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryExchTypeIsExisted", map);
	    			if(existDatas.size()>0){
	    				param = (HashMap) existDatas.get(0);
	    				map.put("exchType",param.get("exchType").toString());
	    			}
	    			else{
	    				errorMsg =errorMsg +"该折算方式在系统中不存在，";
	    			}
	    		}
				
				//保留负数
				if(null ==map.get("isminuName") || "".equals(map.get("isminuName").toString())){
					errorMsg =errorMsg +"保留负数不能为空，";
				}
				//取出保留负数编号
				existDatas.clear();
    			existDatas = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryIsminuIsExisted", map);
    			if(existDatas.size()>0){
    				param = (HashMap) existDatas.get(0);
    				map.put("isminu",param.get("isminu").toString());
    			}
    			else{
    				errorMsg =errorMsg +"该保留负数在系统中不存在，";
    			}
    			
    			//统计项
				if(map.get("kpiType").toString().equals("B")){
					if(null != map.get("ruleCodeAll") && !"".equals(map.get("ruleCodeAll").toString())){
						String[] errinfo= checkRuleViewIsCorrectWhenKpiTypeB(map);
						//判断统计项是否正确
						if(errinfo[0].equals("0")){
							errorMsg =errorMsg+errinfo[1];
						}
					}
					else{
						errorMsg =errorMsg +"统计项不能为空，";
					}				
					
					//统计规则
					if(null != map.get("ruleConditionName") && !"".equals(map.get("ruleConditionName").toString())){
						//校验规则是否正确也即规则对应的统计项是否在代码表中，也即校验规则正确不正确
						String[] errinfo= checkRuleConditionIsCorrectWhenKpiTypeB(map);
						//判断统计规则是否正确
						if(errinfo[0].equals("0")){
							errorMsg =errorMsg+errinfo[1];
						}
						else if(errinfo[0].equals("1")){
							map.put("ruleCondition", errinfo[1]);
						}
					}
					//自定义规则校验
					if(null != map.get("ruleConditionU") && !"".equals(map.get("ruleConditionU").toString())){

						Map<String, MoKpiDataCol> dataColumMaps = kpiQueryService.queryMoKpiDataColMap(map.get("dataSrc") + "");
						Set<String> dataCols = kpiQueryService.getAllDataCols(dataColumMaps);
						map.put("ruleConditionU", conditionAddDataSrcAlias(map.get("ruleConditionU").toString(), dataCols, map.get("dataSrc") + ""));
						
						String[] errinfo = checkRuleConditionUIsCorrectWhenKpiTypeB(map);
						//判断自定义规则是否正确
						if(errinfo[0].equals("0")){
							errorMsg =errorMsg+errinfo[1];
						}
					}
				}
				
				//派生指标
				if(map.get("kpiType").toString().equals("C")){
					//统计项
					if(null != map.get("ruleCodeAll") && !"".equals(map.get("ruleCodeAll").toString())){
						String[] errinfo= checkRuleViewIsCorrectWhenKpiTypeC(map.get("ruleCodeAll").toString());
						//判断统计项是否正确
						if(errinfo[0].equals("0")){
							errorMsg =errorMsg+errinfo[1];
						}
					}
					
					//统计规则
					if(null != map.get("ruleConditionName") && !"".equals(map.get("ruleConditionName").toString())){
						//校验规则是否正确也即规则对应的统计项是否在代码表中，也即校验规则正确不正确
						String[] errinfo= checkDeriveKpiRule(map.get("ruleConditionName").toString(),allKpiNames);
						//判断统计规则是否正确
						if(errinfo[0].equals("0")){
							errorMsg =errorMsg+errinfo[1];
						}
						else if(errinfo[0].equals("1")){
							map.put("ruleConditionCode", errinfo[2]);
						}
					}
					else{
						errorMsg =errorMsg +"统计规则不能为空，";
					}
				}
				
				// map is excels[i] itself, so errorMsg lands in the caller's row. The reassignment
				// keeps the same object in place.
				map.put("errorMsg", errorMsg);
				excels[i]=null;
				excels[i]=map;
	    	}		
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return excels;
    }
    
   	public String getCurrentKpiNames(HashMap<String, Object> map){
   		String knpNames ="";
   		if(map.get("kpiType").toString().equals("B")){
    		String sumWayB = map.get("sumWayB").toString();
    		String kpiNameOne = map.get("kpiName").toString();

    		if((!"".equals(map.get("ruleCodeAll")) && null != map.get("ruleCodeAll"))){
    			String tongjiRule = map.get("ruleCodeAll").toString();
	    		String [] tongjiRules  =tongjiRule.split(",");
	    		for(int j=0;j<tongjiRules.length;j++){
	    			if(tongjiRules[j].indexOf(".") !=-1){  //属性指标
	    				
    					knpNames=knpNames+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_"+tongjiRules[j].split("\\.")[1]+",";
	    				if(sumWayB.equals("1")){
	    					knpNames=knpNames+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_"+tongjiRules[j].split("\\.")[1]+"_会计"+",";   		    					
	    				}

	    			}
	    			else{	    	    				
    					knpNames=knpNames+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+",";
	    				if(sumWayB.equals("1")){
	    					knpNames=knpNames+kpiNameOne+"_"+tongjiRules[j].split("\\.")[0]+"_会计"+",";
	    				}
	    			}
	    		}	    					
			}
    	} 
		else if(map.get("kpiType").toString().equals("C")){
			String kpiNameOne = map.get("kpiName").toString();
			knpNames=knpNames+kpiNameOne+",";
			if((!"".equals(map.get("ruleCodeAll")) && null != map.get("ruleCodeAll"))){
	    		String tongjiRule = map.get("ruleCodeAll").toString();
	    		String [] tongjiRules  =tongjiRule.split(",");
	    		for(int j=0;j<tongjiRules.length;j++){
	    			knpNames=knpNames+kpiNameOne+"_"+tongjiRules[j]+",";
	    		}				    				
			}
		}
		else if(map.get("kpiType").toString().equals("I")){
			String kpiNameOne = map.get("kpiName").toString();
			knpNames=knpNames+kpiNameOne+",";			
		}
   		
   		// Drops the trailing comma, removes duplicates through a HashSet and rejoins the names.
   		// The resulting order is not the input order.
   		String[] kpiNames = knpNames.substring(0, knpNames.length()-1).split(",");
   		Set<String> set = new HashSet<String>();
   		set.addAll(Arrays.asList(kpiNames));
   		kpiNames = null;
   		knpNames="";
   		
   		kpiNames = set.toArray(new String[] {});
   		for(int i=0;i<kpiNames.length;i++){
   			knpNames=knpNames+kpiNames[i]+",";   			
   		}
   		knpNames=knpNames.substring(0, knpNames.length()-1);
   		return knpNames;
    }
	
    /***
	 * 将统计规则和自定义规则中的字段还原后在数据源表上执行，以校验规则是否正确
	 *
	 * @return 校验结果：success、统计规则有误、自定义规则有误或验证失败
	 */
	public String checkCondition(String dataSrc,String ruleCondition, String ruleConditionU,Map<String, String> processMap) {

		// Tests the rules by running them against the source table. It chooses the table, strips
		// "T<dataSrc>." prefixes, substitutes a process field, expands parameters for the current
		// date with DataParamInit, and then runs two list-page queries. Callers compare the
		// returned strings exactly, so these strings must stay in step with
		// checkRuleConditionIsCorrectWhenKpiTypeB and checkRuleConditionUIsCorrectWhenKpiTypeB.
		DataParamInit dpi = new DataParamInit(new Date());
		String msg = "";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		KpiModelDao modelDao = new KpiModelDao(commonDao);
		//取出数据表名
		MoKpiDataTable table = modelDao.getTableName(dataSrc);
		try {
			String tablename1 = table.getDataTableAllF();
			String tablename2 = table.getDataTableAllS();
			// The second table name wins whenever isBlank reports it as not blank; otherwise the
			// first name is used.
			if (!StringUtil.isBlank(tablename2)) {
				hashMap.put("tablename", tablename2);
			} else {
				hashMap.put("tablename", tablename1);
			}
			// Removes the alias prefix that rule translation and conditionAddDataSrcAlias added,
			// leaving bare column names for the table placed under tablename.
			ruleCondition = ruleCondition.replaceAll("T"+dataSrc+".", "");
			ruleConditionU = ruleConditionU.replaceAll("T"+dataSrc+".", "");
			
			//只替换第一个出现在规则中的处理字段
			if(null != processMap){
				for(String col :processMap.keySet()){
					if(null != ruleCondition && ruleCondition.contains(col)){
						ruleCondition =ruleCondition.replace(col, processMap.get(col));
						break;
					}
				}
			}
			
			ruleCondition = dpi.convertParameter(ruleCondition);
			ruleConditionU = dpi.convertParameter(ruleConditionU);
			hashMap.put("rulecondition", ruleCondition);
			hashMap.put("ruleconditionu", ruleConditionU);
			
			// The statistic rule runs first. Whichever statement fails first decides the message,
			// chosen by whether its statement id appears in the exception text.
			commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.checkConditionlistPage", hashMap);
			commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiQuery.checkConditionulistPage", hashMap);
			msg = "success";
		} catch (Exception e) {
			if (e.toString().indexOf("checkConditionlistPage") >= 0) {
				msg = "统计规则有误";
			} else if (e.toString().indexOf("checkConditionulistPage") >= 0) {
				msg = "自定义规则有误";
			} else {
				msg = "验证失败";
			}
		}
		return msg;
	}
	
	
	/***
	 * 基础指标，检测Excel中统计项在数据库代码表中是否存在，也即检测统计项是否正确
	 *
	 * @param map
	 *
	 * @return 统计项是否正确True（1）或者false（0），以及错误信息
	 */
   	public String[] checkRuleViewIsCorrectWhenKpiTypeB(HashMap<String, Object> map){
   		try {
	    	// Returns {"1",""} when every item is found, otherwise {"0", messages}. Items split
	    	// into main names (before the dot) and attribute names (after it); "Bal.P1,Cnt" gives
	    	// main names Bal and Cnt and attribute P1. Each main name must equal some colNameP
	    	// returned for the row's data source. Each attribute name must equal some value of the
	    	// pkattr parameter map.
	    	String flag ="1";
	    	String errorMsg ="";
	    	String[] returnStrs = {flag,errorMsg};
	    	
	    	HashMap<String, Object> param = new HashMap<String, Object>();
	    	
	    	//对统计项进行校验
	    	//统计项由两部分：主统计项和副统计项
	    	String ruleCodeAll = map.get("ruleCodeAll").toString();
	    	String [] ruleCodeAlls =ruleCodeAll.split(",");
	    	String ruleView="";
	    	String ruleFS="";
	    	for(int i=0;i<ruleCodeAlls.length;i++){
	    		if(ruleCodeAlls[i].indexOf(".") !=-1){
	    			ruleView=ruleView+ruleCodeAlls[i].split("\\.")[0]+",";   //主统计项
	    			ruleFS=ruleFS+ruleCodeAlls[i].split("\\.")[1]+",";  //副统计项
	       		}
	       		else{
	       			ruleView=ruleView+ruleCodeAlls[i]+",";
	       		}
	       	}
	    	
	    	//对主统计项进行校验
	    	//取出moKpidataCol数据表中的统计中文名colNameP
       		List dataColums =  commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColIsExitstd", map);

       		String[] ruleViews = ruleView.substring(0, ruleView.length()-1).split(",");
       		for(int i=0;i<ruleViews.length;i++){
       			flag="0";
       			//判断Excel中的统计项在数据库中能不能找到
		    	for(int k=0;k<dataColums.size();k++){
		    		param = (HashMap)dataColums.get(k);
		    		if(ruleViews[i].equals(param.get("colNameP").toString())){
		    			flag="1";
		    			break;
		    		}
		    	}
		    	if(flag.equals("0")){
		    		errorMsg=errorMsg+ruleViews[i]+"在系统中不存在该统计项，";
		    		// Once set to "0", the result stays "0". The flag copy at the end applies only
		    		// when no item failed.
		    		returnStrs[0]="0";
		    	}
       		}
        	if(flag.equals("0")){
        		returnStrs[0]="0";
        	}
        	
        	
        	//校验副统计项
        	if(!"".equals(ruleFS) && null!=ruleFS){
		    	String[] ruleFSs = ruleFS.substring(0, ruleFS.length()-1).split(",");
		    	for(int j=0;j<ruleFSs.length;j++){
		    		flag="0";
		    		// The pkattr map is fetched again for every attribute name. Only its values
		    		// are compared, never its keys.
		    		Map<String,String> pkattrMap= EtlParameterUtil.getEtlParameter("pkattr", true);
		    		
		    		for (Map.Entry<String, String> entry: pkattrMap.entrySet())
		    		{ 
		    			if(ruleFSs[j].equals(entry.getValue())){
		    				flag="1";
		    				break;
		    			}
		    		}
	    			if(flag.equals("0")){
	    				errorMsg=errorMsg+ruleFSs[j]+"在系统中不存在该附属指标，";
	    				returnStrs[0]="0";
	    			}
		    	}       		
        	}
        	
        	if(!returnStrs[0].equals("0")){
        		returnStrs[0]=flag;
        	}
        	returnStrs[1]=errorMsg;
        	return returnStrs;			
		} catch (Exception e) {
			e.printStackTrace();
   	    	String[] shibai = {"0","校验异常"};
   	    	return shibai;
		}
   	}
   	
   	
	
	/***
	 * 1、将Excel中的规则对应需要转换成英文名字了
	 * 2、检测Excel中规则对应的统计项在数据库代码表中存不存在,也即检测该规则是否正确，（选择框形式）
	 *
	 * @param map
	 *
	 * @return 规则是否正确0或者1（判断的手段就是执行规则）
	 */
	
   	public String[] checkRuleConditionIsCorrectWhenKpiTypeB(HashMap<String, Object> map){   		
   		try {
	    	// Returns {"1", translated condition} or {"0", messages}. The first pass replaces, in
	    	// each '&' clause, the display name before the operator with "T<dataSrc>.<column>".
	    	// The second pass splits each clause on the first matching operator from the "operat"
	    	// parameter, looks up the column's inputBoxType, and rejoins the parts with " and "
	    	// through concatRuleCondition. The result is then executed through checkCondition,
	    	// together with any custom rule.
	    	String inputBoxType = "";
	    	String flag ="1";
	    	String errorMsg ="";    	
	    	HashMap<String, String> queryMap = new HashMap<String, String>();
	    	HashMap<String, Object> queryParam = new HashMap<String, Object>(); //用于存查询moKpiDataCol表返回的数据
	    		    	
	    	//取出数据库中所有运算符集合   	
	    	Map<String,String> operatMap= EtlParameterUtil.getEtlParameter("operat",true);

    		//取出统计规则，并转成moKpiDataCol中规定的英文表名
       		KpiQueryService queryService = new KpiQueryService(commonDao);
			// The data-column map is keyed by display name (colNameP). The process map is passed
			// on to checkCondition, which can swap one process field for its expression.
			Map<String, MoKpiDataCol> dataColumMaps = queryService.queryMoKpiDataColMap(map.get("dataSrc").toString());
			//若有处理字段则替换处理字段
			Map<String,String> processMap=queryService.getProcessMap(dataColumMaps);  
       		
		    //将数据库中规则对应需要转换成英文下的名字了,T27.param_ovrl_drw_ind <300000000 & T31.cashnvr_r> 10 & param_hist_lockin_ind in whcya 
	    	//后面只要什么地方碰到需要在规则中根据字段找什么值话直接调用自带的checkCondition（）方法就可以得到结果了(要注意自定义规则中的规则)
	    	String nowRuleConditionName =map.get("ruleConditionName").toString();	    	
	    	String midRuleConditionName ="";
	    	String [] midRuleConditionNames = nowRuleConditionName.split("\\&");   //以&切分每条条件语句，后面用每条语句分别讨论
	    	String ruleConditionName="";
	    	for(int m=0;m<midRuleConditionNames.length;m++){  //循环每条条件语句
	    	
	    		// The display name is the text before the operator. The tests run in this order so
	    		// that a longer operator is not cut at its first character. For example, "a>=10"
	    		// fails the first three tests because it holds both ">" and "=", misses "<>" and
	    		// "<=", and is cut at ">=" to give "a". The word operators follow and are matched
	    		// as plain substrings.
	    		if(midRuleConditionNames[m].indexOf("<") !=-1 && midRuleConditionNames[m].indexOf("=") ==-1){
	    			midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("<"));  
	    		}
	    		else if(midRuleConditionNames[m].indexOf("=") !=-1 && midRuleConditionNames[m].indexOf("<") ==-1 && midRuleConditionNames[m].indexOf(">") ==-1){
	    			midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("="));  
	    		}
	    		else if(midRuleConditionNames[m].indexOf(">") !=-1 && midRuleConditionNames[m].indexOf("=") ==-1){ 
	    			midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf(">")); 
	    		}
	    		else if(midRuleConditionNames[m].indexOf("<>") !=-1){  
	    			midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("<>")); 
	    		}
	    		else if(midRuleConditionNames[m].indexOf("<=") !=-1){   
	    			midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("<=")); 
	    		}
	    		else if(midRuleConditionNames[m].indexOf(">=") !=-1){  
	    			midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf(">=")); 
	    		}
	    	    else if(midRuleConditionNames[m].indexOf("in") !=-1){  //in                
	    	    	midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("in"));    
	    	    }
	    	    else if(midRuleConditionNames[m].indexOf("is") !=-1){
	    	    	midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("is"));  
	    	    }
	    	    else if(midRuleConditionNames[m].indexOf("like") !=-1){ // like							  
	    	    	midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("like")); 
	    	    }
	    	    else if(midRuleConditionNames[m].indexOf("not") !=-1){  // not												    	   
	    	    	midRuleConditionName =midRuleConditionNames[m].substring(0, midRuleConditionNames[m].indexOf("not"));  
	    	    }
	    	    	    
	    		midRuleConditionName = midRuleConditionName.trim();//去除空格 
	    		
	    		// Replaces every occurrence of the display name in this clause. For example,
	    		// display name "Balance" for column bal in data source 27 turns "Balance<300" into
	    		// "T27.bal<300". A name missing from the map leaves the clause as typed.
	    		MoKpiDataCol dataCol = dataColumMaps.get(midRuleConditionName);	//按中文名取出字段
	    		if(null != dataCol){
	    			midRuleConditionNames[m]=midRuleConditionNames[m].replace(dataCol.getColNameP(), "T"+dataCol.getDataSrc()+"."+dataCol.getDataColumn());	
	    		}
	    		// Clauses are rejoined with '&' so the second pass can split them the same way.
	    		if(m == (midRuleConditionNames.length)-1){
	    			ruleConditionName=ruleConditionName+midRuleConditionNames[m];	    		
	    		}
	    		else{
	    			ruleConditionName=ruleConditionName+midRuleConditionNames[m]+"&";
	    		}
				    		
	    	}
	    	
	    	
    		//规则按&进行切分,判断规则正确不正确种种情况 前面加上条件的字段和后面输入框的值
        	String[] ruleConditionNames = ruleConditionName.split("\\&");    	
        	String ruleCondition ="";
        	for(int l=0;l<ruleConditionNames.length;l++){
				
				// Reset per clause, so a clause whose column has no inputBoxType row is not quoted
				// as a date because of the previous clause.
				inputBoxType ="";
				
				// The first operator key, in map order, that occurs in the clause and passes its
				// branch's test handles the clause and ends the loop with break. Each branch
				// excludes longer operators that contain its own, so "a<=5" is not split on "<".
				for (Map.Entry<String, String> entry: operatMap.entrySet())
				{    //这里要注意判断的顺序
					String operateCode= entry.getKey();
					if((ruleConditionNames[l].indexOf(operateCode) != -1))
					{  
						if("<".equals(operateCode) && ruleConditionNames[l].indexOf("<=") ==-1 && ruleConditionNames[l].indexOf("<>") ==-1){ //<
							String [] ruleConOne=ruleConditionNames[l].split(operateCode);
							if(ruleConOne.length !=2){
								flag="0";				   	    				 
			        			errorMsg=errorMsg+"统计规则有误，";
			        			break;
							}
							else{
								// The column name is everything after the first '.' of the left
								// side; "T27.bal" gives "bal". It is looked up with the data
								// source to find the column's input box type.
								String dataColumn = ruleConOne[0].substring(ruleConOne[0].indexOf(".")+1, ruleConOne[0].length());				
			        			queryMap.clear();
			        			queryMap.put("dataSrc", map.get("dataSrc").toString());
			        			queryMap.put("dataColumn", dataColumn);
			        			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxType",queryMap);
			        			if(null != queryParam){
			        				inputBoxType =queryParam.get("inputBoxType").toString();
			        				queryParam.clear();
			        				queryMap.clear();
			        			}	
			        			ruleCondition = ruleCondition+concatRuleCondition(ruleConOne[0], operateCode, ruleConOne[1], true, inputBoxType);
			        			break;
							}
						}
						else if(null != operateCode && operateCode.equals(">") && ruleConditionNames[l].indexOf(">=") ==-1 && ruleConditionNames[l].indexOf("<>") ==-1){ //>
							String [] ruleConOne=ruleConditionNames[l].split(operateCode);
							if(ruleConOne.length !=2){
								flag="0";				   	    				 
			        			errorMsg=errorMsg+"统计规则有误，";
			        			break;
							}
							else{
								String dataColumn = ruleConOne[0].substring(ruleConOne[0].indexOf(".")+1, ruleConOne[0].length());				
			        			queryMap.clear();
			        			queryMap.put("dataSrc", map.get("dataSrc").toString());
			        			queryMap.put("dataColumn", dataColumn);
			        			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxType",queryMap);
			        			if(null != queryParam){
			        				inputBoxType =queryParam.get("inputBoxType").toString();
			        				queryParam.clear();
			        				queryMap.clear();
			        			}	
			        			ruleCondition = ruleCondition+concatRuleCondition(ruleConOne[0], operateCode, ruleConOne[1], true, inputBoxType);
			        			break;
							}
						}
						else if(null != operateCode && operateCode.equals("in") && ruleConditionNames[l].indexOf("not in") ==-1){  //in
							// Word boundaries stop "in" from splitting inside a word, so
							// "T27.index in (1,2)" splits only at the standalone word "in".
							String [] ruleConOne=ruleConditionNames[l].split("\\b" + operateCode + "\\b");
							if(ruleConOne.length !=2){
								flag="0";				   	    				 
			        			errorMsg=errorMsg+"统计规则有误，";
			        			break;
							}
							else{
								String dataColumn = ruleConOne[0].substring(ruleConOne[0].indexOf(".")+1, ruleConOne[0].length());				
			        			queryMap.clear();
			        			queryMap.put("dataSrc", map.get("dataSrc").toString());
			        			queryMap.put("dataColumn", dataColumn);
			        			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxType",queryMap);
			        			if(null != queryParam){
			        				inputBoxType =queryParam.get("inputBoxType").toString();
			        				queryParam.clear();
			        				queryMap.clear();
			        			}	
			        			ruleCondition = ruleCondition+concatRuleCondition(ruleConOne[0], operateCode, ruleConOne[1], true, inputBoxType);
			        			break;
							}					    						    			    					
						}
						else if(null !=operateCode && operateCode.equals("like") && ruleConditionNames[l].indexOf("not like")==-1) {  //like    									
							String [] ruleConOne=ruleConditionNames[l].split(operateCode);
							if(ruleConOne.length !=2){
								flag="0";				   	    				 
			        			errorMsg=errorMsg+"统计规则有误，";
			        			break;
							}
							else{
								String dataColumn = ruleConOne[0].substring(ruleConOne[0].indexOf(".")+1, ruleConOne[0].length());				
			        			queryMap.clear();
			        			queryMap.put("dataSrc", map.get("dataSrc").toString());
			        			queryMap.put("dataColumn", dataColumn);
			        			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxType",queryMap);
			        			if(null != queryParam){
			        				inputBoxType =queryParam.get("inputBoxType").toString();
			        				queryParam.clear();
			        				queryMap.clear();
			        			}	
			        			ruleCondition = ruleCondition+concatRuleCondition(ruleConOne[0], operateCode, ruleConOne[1], true, inputBoxType);
			        			break;
							}					    						    			    					
						}
						else if(null != operateCode && operateCode.equals("=") && ruleConditionNames[l].indexOf("<=") ==-1 && ruleConditionNames[l].indexOf(">=")==-1){  //=	   							
							String [] ruleConOne=ruleConditionNames[l].split(operateCode);
							if(ruleConOne.length !=2){
								flag="0";				   	    				 
			        			errorMsg=errorMsg+"统计规则有误，";
			        			break;
							}
							else{
								String dataColumn = ruleConOne[0].substring(ruleConOne[0].indexOf(".")+1, ruleConOne[0].length());				
			        			queryMap.clear();
			        			queryMap.put("dataSrc", map.get("dataSrc").toString());
			        			queryMap.put("dataColumn", dataColumn); 
			        			// The "=" branch and the null-test branch use a lookup that also
			        			// receives the KPI name.
			        			queryMap.put("kpiName", map.get("kpiName").toString()); 
			        			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxTypeForKpiName",queryMap);
			        			if(null != queryParam){
			        				inputBoxType =queryParam.get("inputBoxType").toString();
			        				queryParam.clear();
			        				queryMap.clear();
			        			}	
			        			ruleCondition = ruleCondition+concatRuleCondition(ruleConOne[0], operateCode, ruleConOne[1], true, inputBoxType);
			        			break;
				    		}
				    	}								    	
			            else if(null != operateCode && operateCode.equals("is null") ||  operateCode.equals("is not null")) //is null is not null
			            {										
			    			// Null tests have no right side. The operator and all spaces are
			    			// removed, and the remainder, alias included, is taken as the column.
			    			// The clause is appended as "<column> <operator> and ".
			    			String ruleConOne=ruleConditionNames[l].replace(operateCode, ""); //去除运算符
			    			ruleConOne = ruleConOne.replace(" ", "");  
			    			String dataColumn =ruleConOne;					    			
			    			
			    			queryMap.clear();
			    			queryMap.put("dataSrc", map.get("dataSrc").toString());
			    			queryMap.put("dataColumn", dataColumn); 
			    			queryMap.put("kpiName", map.get("kpiName").toString()); 
			    			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxTypeForKpiName",queryMap);
			    			if(null != queryParam){
			    				inputBoxType =queryParam.get("inputBoxType").toString();
			    				queryParam.clear();
			    				queryMap.clear();
			    			}	
			    			ruleCondition = ruleCondition+ruleConOne+" "+operateCode+" and ";
			            }
				    	
					    else if(null==operateCode || operateCode.equals("<") || operateCode.equals(">") || operateCode.equals("=") || operateCode.equals("in") || operateCode.equals("like") || operateCode.equals("is null") || operateCode.equals("is not null")){
					    	continue;
				    	}
					    else{
					    	// Any other operator key found in the clause is split and rebuilt the
					    	// same way as the basic ones.
					    	String [] ruleConOne=ruleConditionNames[l].split(operateCode);
							if(ruleConOne.length !=2){
								flag="0";				   	    				 
			        			errorMsg=errorMsg+"统计规则有误，";
			        			break;
							}
							else{
								String dataColumn = ruleConOne[0].substring(ruleConOne[0].indexOf(".")+1, ruleConOne[0].length());				
			        			queryMap.clear();
			        			queryMap.put("dataSrc", map.get("dataSrc").toString());
			        			queryMap.put("dataColumn", dataColumn);
			        			queryParam =  (HashMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColForInputBoxType",queryMap);
			        			if(null != queryParam){
			        				inputBoxType =queryParam.get("inputBoxType").toString();
			        				queryParam.clear();
			        				queryMap.clear();
			        			}	
			        			ruleCondition = ruleCondition+concatRuleCondition(ruleConOne[0], operateCode, ruleConOne[1], true, inputBoxType);
			        			break;
							}   									
					    }
					}
					
				}
				// The first malformed clause stops the parse, and later clauses are not examined.
				if(flag.equals("0")){
					break;
				}
			}
        	
        	String msg = "";
        	if(!"".equals(ruleCondition)){
        		// Removes the last " and " (five characters) that concatRuleCondition appended.
        		ruleCondition = ruleCondition.substring(0, ruleCondition.length()-5);
        		if(null != map.get("ruleConditionU")  && !"".equals(map.get("ruleConditionU").toString())){
        			msg = checkCondition(map.get("dataSrc").toString(),ruleCondition,map.get("ruleConditionU").toString(),processMap);
        		}
        		else{
        			msg = checkCondition(map.get("dataSrc").toString(),ruleCondition,"",processMap);
        		}
        	}

    		if(msg.equals("统计规则有误")){
	    		flag="0";				   	    				 
    			errorMsg=errorMsg+"统计规则有错误，可能统计规则中的字段有在数据源表中不存在的，或者数据源表不存在";
    		}
    		else if(msg.equals("自定义规则有误")){
	    		flag="0";				   	    				 
    			errorMsg=errorMsg+"自定义规则有误，";
    		}
    		else if(msg.equals("验证失败")){
	    		flag="0";				   	    				 
    			errorMsg=errorMsg+"规则验证失败，";
    		}
    		
        	// On success the message slot carries the translated condition, which
        	// checkTempIsCorrect stores as ruleCondition. Example, when the operat map holds ">"
        	// and "<", with column bal of data source 27: "Balance>10&Balance<100" becomes
        	// "T27.bal > 10 and T27.bal < 100".
        	if(flag.equals("1")){
        		errorMsg=ruleCondition;
        	}
        	
	        String[] returnStrs = {flag,errorMsg};		
	        return returnStrs;	    	
		} catch (Exception e) {
			e.printStackTrace();
   	    	String[] shibai = {"0","校验异常"};
   	    	return shibai;
		}
   	}
	
	/**
	 * Builds "left op right" with trimmed sides and, when isAnd is true, a trailing " and ". Input
	 * box type "03" marks a date column. A date right side without the word "date" is wrapped as
	 * date 'v', so "T27.dt", ">", "v" gives "T27.dt > date 'v' and ". A right side that already
	 * contains "date", in any letter case, is left as typed.
	 */
	private static String concatRuleCondition(String leftExpr, String operateCode, String rightExpr, boolean isAnd, String inputBoxType) {
		// 03代表是日期类型
		boolean isDate = inputBoxType.equals("03");
		String andStr = "";
		if(isAnd){
			andStr = " and ";
		}
		if (isDate) {
			if(rightExpr.trim().toLowerCase().contains("date")){ // 若包含date则不在添加date
				return leftExpr.trim() + " " + operateCode + " " + rightExpr.trim() + andStr;
			} else {
				return leftExpr.trim() + " " + operateCode + " date '" + rightExpr.trim() + "'" + andStr;
			}
		} else {
			return leftExpr.trim() + " " + operateCode + " " + rightExpr.trim() + andStr;
		}
	}
   	
	/***
	 * 基础指标，检测Excel中自定义规则是否正确
	 *
	 * @param map
	 *
	 * @return 自定义规则是否正确True（1）或者false（0）（判断的手段就是执行规则）
	 */
	
   	public String[] checkRuleConditionUIsCorrectWhenKpiTypeB(HashMap<String, Object> map){
   		// Tests only the custom rule: checkCondition gets an empty statistic rule and no process
   		// map. An empty custom rule skips the query, leaves msg empty and returns {"1",""}.
   		try {
	    	String flag ="1";
	    	String errorMsg ="";
			String msg = "";
			if(null != map.get("ruleConditionU")  && !"".equals(map.get("ruleConditionU").toString())){
				msg = checkCondition(map.get("dataSrc") == null? "" : map.get("dataSrc").toString(),"",map.get("ruleConditionU") == null? "" : map.get("ruleConditionU").toString(),null);
			}
			
    		if(msg.equals("统计规则有误")){
	    		flag="0";	
    			errorMsg=errorMsg+"统计规则有错误，可能统计规则中的字段有在数据源表中不存在的，或者数据源表不存在";
    		}
    		else if(msg.equals("自定义规则有误")){
	    		flag="0";	
    			errorMsg=errorMsg+"自定义规则有误，";
    		}
    		else if(msg.equals("验证失败")){
	    		flag="0";	
    			errorMsg=errorMsg+"规则验证失败，";
    		}

	    	String[] returnStrs = {flag,errorMsg};		
	        return returnStrs;
   		} catch (Exception e) {
			e.printStackTrace();
			
   	    	String[] shibai = {"0","校验异常"};
   	    	return shibai;
		}
   	}
   	
   	/***
   	 * @param ruleCodeAll
   	 * 派生指标，对附属指标进行校验
   	 * @return
   	 */
   	public String[] checkRuleViewIsCorrectWhenKpiTypeC(String ruleCodeAll){   
   		// Every comma-separated item of a derived KPI must equal a value of the pkattr parameter
   		// map. Returns {"1",""} or {"0", messages}. On an exception, the message keeps the
   		// exception text from its last "Cause" onwards, or all of it when there is none.
   		try {
   			String flag ="1";
	    	String errorMsg ="";
	    	String[] returnStrs = {flag,errorMsg};		
	    	
	    	HashMap<String, Object> queryParam= new HashMap<String,Object>();
	    	HashMap<String, Object> param = new HashMap<String,Object>();
	    	
	    	// Rebuilding ruleFS and splitting it again yields the same items as ruleCodeAlls.
	    	String[] ruleCodeAlls =ruleCodeAll.split(",");
	    	String ruleFS="";
	    	for(int i=0;i<ruleCodeAlls.length;i++){
	    		ruleFS=ruleFS+ruleCodeAlls[i]+",";
	       	}
	        
	        //校验副统计项
	    	if(!"".equals(ruleFS) && null!=ruleFS){
			    String[] ruleFSs = ruleFS.substring(0, ruleFS.length()-1).split(",");
			    for(int j=0;j<ruleFSs.length;j++){
			    		flag="0";
			    		Map<String,String> pkattrMap= EtlParameterUtil.getEtlParameter("pkattr",true);
			    		for (Map.Entry<String, String> entry: pkattrMap.entrySet())
			    		{ 
			    			if(ruleFSs[j].equals(entry.getValue())){
			    				flag="1";
			    				break;
			    			}
			    		}
		    			if(flag.equals("0")){
		    				errorMsg=errorMsg+ruleFSs[j]+"在系统中不存在该附属指标，";
		    				returnStrs[0]="0";
		    			}
			    	}   		    		
	    	}
	    	
	    	if(!returnStrs[0].equals("0")){
	    		returnStrs[0]=flag;
	    	}
	    	returnStrs[1]=errorMsg;
	    	return returnStrs;			
		} catch (Exception e) {
			e.printStackTrace();
			String cause = e.toString();
   	    	String[] shibai = {"0","校验派生指标附属指标出现异常，"+(cause.lastIndexOf("Cause") >= 0 ? cause.substring(cause.lastIndexOf("Cause")) : cause)};
   	    	return shibai;
		}
   	}
   	
   	public static void main(String[] args) {
   		String kpiName = "生息资产平均余额未剔贴现(银监)_借方日均减贷方日均_会计";
   		String regex = "^[-()]?";
   		System.out.println(kpiName.matches(regex));
	}
   	
   	/***
	 * 校验Excel中派生指标的统计规则，并把规则中的参数名称转换成编码
	 *
	 * @param ruleConditionName 统计规则
	 * @param kpiNames Excel中将生成的所有指标名称
	 *
	 * @return {是否正确0或者1, 错误信息, 转换后的规则}
	 */
	
	public String[] checkDeriveKpiRule(String ruleConditionName,String[] kpiNames)
	{
		// Returns {"1","",coded rule} on success, or {"0", message, ...} at the first problem
		// found. A referenced KPI name may be either stored for the area or among the kpiNames
		// this sheet will create.
		String ruleConditionCode = ruleConditionName;
		String[] returnArray = {"1", "", ruleConditionCode};
		try
		{
			//目标实现步骤：
			//1检查Excel中的统计规则是否符合基本的语法规则
			//2对配置的公式中的Kpi名称换成KpiCode
			//3对参数C_PARAM参数类进行中文替换（中文转代码）
			
			int countO = 0;
			int countU = 0;
			int countD = 0;
			int countP = 0;
			int countT = 0;
			int count$ = 0;
			
			// Each O$, U$, D$, P$ or T$ marker must be closed by exactly one more '$', so the '$'
			// total must be twice the marker total. "[KA.O$x$]" has one marker and two '$' and
			// passes. "[KA.O$x]" has one marker and one '$' and fails, as does any stray '$'.
			countO = StringUtil.countString(ruleConditionName, "O$");
			countU = StringUtil.countString(ruleConditionName, "U$");
			countD = StringUtil.countString(ruleConditionName, "D$");
			countP = StringUtil.countString(ruleConditionName, "P$");
			countT = StringUtil.countString(ruleConditionName, "T$");
			count$ = StringUtil.countString(ruleConditionName, "$");
			int countAll = (countO + countU + countD + countP + countT) * 2;
			if (countAll != count$)
			{
				returnArray[0] = "0";
				returnArray[1] = "统计规则中:如果出现O、U、D、P、T后面的$必须配对，也就是 P$参数$的形式";
				return returnArray;
			}
			String midRuleConditionName = "";
			// Collects the text of each bracket pair from left to right; "[KA]+[KB.O$x$]*[2]"
			// gives KA, KB.O$x$ and 2.
			while (ruleConditionName.indexOf("[") != -1 && ruleConditionName.indexOf("]") != -1)
			{
				midRuleConditionName = midRuleConditionName + ruleConditionName.substring(ruleConditionName.indexOf("[") + 1, ruleConditionName.indexOf("]")) + ",";
				ruleConditionName = ruleConditionName.substring(ruleConditionName.indexOf("]") + 1);
			}
			if (midRuleConditionName.length() > 0)
			{
				midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() - 1);
			}
			String[] kpiArray = midRuleConditionName.split(",");

			for (String kpi:kpiArray)
			{
				try
				{
					// Numeric bracket contents are constants and need no check.
					Double param = Double.parseDouble(kpi);
				}
				catch (Exception e)
				{
					// Parts are split on '.'. The first part must start with K and names a KPI.
					// Later parts are O$, U$ or D$ markers, accepted only when the first part is a
					// K reference. Any other part fails the rule.
					String[] array = kpi.split("\\.");

					for (int i = 0; i < array.length; i++)
					{
						String s = array[i];
						// param is the part without its first character. That is the KPI name for
						// "KA", or "$x$" for "O$x$", from which the next step strips the two '$'.
						String param = s.substring(1);
						// 校验kpi
						if (s.startsWith("K") && i == 0)
						{
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("areaNo", KpiImportActor_AREA_NO);
							hashMap.put("param",param);
							List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiK", hashMap).removeContent();
							// A KPI not found for the area passes only if its name is among those
							// this sheet will create.
							if(null==list || list.size()<=0){
								boolean flag = false;
								for(String str : kpiNames){
									if(str.equals(param)){
										flag = true;
										break;
									}
								}
								
								if(!flag){
									returnArray[0] = "0";
									returnArray[1] = "统计规则中:" + param + "不存在";
									return returnArray;
								}
								
							}
						}
						// 校验O
						else if (s.startsWith("O$") && array[0].startsWith("K"))
						{
							String p = param.substring(1, param.length() - 1);// 去除O$和$剩下的参数
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("areaNo", KpiImportActor_AREA_NO);
							hashMap.put("param", p);
							List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiO", hashMap).removeContent();
							// An O name not found by its own lookup is still accepted when the
							// checkDeriveKpiOIsDeptcode count is above zero. Only a found name is
							// replaced by its paracd in the coded rule.
							if(null == list || list.size()<=0)
							{
								Integer deptCount = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiOIsDeptcode", hashMap);
								if(deptCount<=0){
									returnArray[0] = "0";
									returnArray[1] = "统计规则中:" + param + "不存在";
									return returnArray;
								}
							}
							else
							{
								String mid = list.get(0).getChildTextTrim("paracd");
								// replace swaps every occurrence of this exact part, so a
								// reference used twice is coded in both places.
								ruleConditionCode = ruleConditionCode.replace(s, "O$" + mid + "$");
							}
						}
						// 校验U
						else if (s.startsWith("U$") && array[0].startsWith("K"))
						{
							String p = param.substring(1, param.length() - 1);// 去除U$和$剩下的参数
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("areaNo", KpiImportActor_AREA_NO);
							hashMap.put("param", p);
							List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiU", hashMap).removeContent();
							if(null == list || list.size()<=0)
							{
								returnArray[0] = "0";
								returnArray[1] = "统计规则中:" + param + "不存在";
								return returnArray;
							}
							else
							{
								String mid = list.get(0).getChildTextTrim("usercode");
								ruleConditionCode = ruleConditionCode.replace(s, "U$" + mid + "$");
							}
						}
						// 校验D
						else if (s.startsWith("D$") && array[0].startsWith("K"))
						{
							String p = param.substring(1, param.length() - 1);// 去除D$和$剩下的参数
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("areaNo", KpiImportActor_AREA_NO);
							hashMap.put("param", p);
							List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiD", hashMap).removeContent();
							if(null == list || list.size()<=0)
							{
								returnArray[0] = "0";
								returnArray[1] = "统计规则中:" + param + "不存在";
								return returnArray;
							}
							else
							{
								String mid = list.get(0).getChildTextTrim("paracd");
								ruleConditionCode = ruleConditionCode.replace(s, "D$" + mid + "$");
							}
						}
						else
						{
							returnArray[0] = "0";
							returnArray[1] = "统计规则中:" + s + "不存在";
							return returnArray;
						}
					}
				}
			}
			
			// 校验P
			HashMap<String, Object> queryMap = new HashMap<String, Object>();
			//根据ruleConditionCode查P
			String rccName = ruleConditionCode;
			String midRccName = "";
			// P and T markers are scanned across the whole coded rule, not only inside brackets.
			// The name runs from just after "P$" to the next '$', so "P$rate$*2" yields "rate".
			// Each name must exist and is replaced by its code.
			while(rccName.indexOf("P$") != -1)
			{
				midRccName = midRccName + rccName.substring(rccName.indexOf("P$") + 2, rccName.indexOf("$", rccName.indexOf("P$") + 2)) + ",";
				// Advances just past "P$", so the next search starts inside the current marker and
				// reaches the following "P$".
				rccName = rccName.substring(rccName.indexOf("P$") + 2);
			}
			String[] midRccNames = null;
			if(midRccName.length() > 0)
			{
				midRccName = midRccName.substring(0, midRccName.length() - 1);
				midRccNames = midRccName.split(",");
			}
			if(null != midRccNames && midRccNames.length>0)
			{
				for (String s:midRccNames)
				{	String param=s;
					queryMap.put("param", param);
					List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiP", queryMap).removeContent();
					if(null == list || list.size()<=0)
					{
						returnArray[0] = "0";
						returnArray[1] = "统计规则中:" + param + "不存在";
						return returnArray;
					}
					else
					{
						String mid = list.get(0).getChildTextTrim("paraCode");
						ruleConditionCode = ruleConditionCode.replace("P$"+s+"$", "P$"+mid+"$");
					}
				}
			}
			//根据ruleConditionCode查T
			rccName = ruleConditionCode;
			midRccName = "";
			while(rccName.indexOf("T$") != -1)
			{
				midRccName = midRccName + rccName.substring(rccName.indexOf("T$") + 2, rccName.indexOf("$", rccName.indexOf("T$") + 2)) + ",";
				rccName = rccName.substring(rccName.indexOf("T$") + 2);
			}
			midRccNames = null;
			if(midRccName.length() > 0)
			{
				midRccName = midRccName.substring(0, midRccName.length() - 1);
				midRccNames = midRccName.split(",");
			}
			
			if(null != midRccNames && midRccNames.length>0)
			{
				for (String s:midRccNames)
				{	String param=s;
					queryMap.put("param", param);
					List<Element> list = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.checkDeriveKpiT", queryMap).removeContent();
					if(null == list || list.size()<=0)
					{
						returnArray[0] = "0";
						returnArray[1] = "统计规则中:" + param + "不存在";
						return returnArray;
					}
					else
					{
						String mid = list.get(0).getChildTextTrim("paraCd");
						ruleConditionCode = ruleConditionCode.replace("T$"+s+"$", "T$"+mid+"$");
					}
				}
			}
			
			// Index 2 is set only here. Early failures return the original rule text in that slot,
			// and the catch empties it.
			returnArray[2] = ruleConditionCode;

			return returnArray;
		} catch (Exception e) {
			e.printStackTrace();
			returnArray[0] = "0";
			returnArray[1] = "统计规则校验异常";
			returnArray[2] = "";
			return returnArray;
		}
	}
	
	
/********* 下方是插入数据库 ********/
	
    public String[] insertExcelsIntoDB(HashMap<String, Object>[] excels){
    	// Inserts all validated rows in one transaction and returns {flag, error text}. Rows go to
    	// their type-specific helper in order, and the first failure stops the loop. Each helper
    	// returns the KPI codes it created, comma-terminated, collected in allKpiCode. The later
    	// steps need every row stored first, because a derived rule may reference a KPI from a
    	// later row. Those steps turn names into codes, check references for cycles, turn brackets
    	// into K(...) and update statuses. The commit happens only if every step left flag "1".
    	String flag ="1";
    	String errorInfo="";
    	String allKpiCode="";
    	String[] retInfo = {flag,errorInfo};
    	
    	try{
    		//校验正确后先开始事务,然后插入
    		commonDao.beginTransaction();
    		
    		
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	HashMap<String, Object> param = new HashMap<String, Object>();
    		
        	//进行正式插入数据库
			for(int i=0;i<excels.length;i++){
				map =excels[i];
		    	//负责机构
				map.put("areaNo",KpiImportActor_AREA_NO);
				
				if(map.get("kpiType").toString().equals("B")){
					//基础指标
					String[] res = insertNewKpiTypeB(map);
					flag=res[0];
					// Each helper's code list ends with a comma, so appending keeps allKpiCode a
					// well-formed "c1,c2," list.
					allKpiCode=allKpiCode+res[1];
					if(!flag.equals("0")){
						continue;
					}
					else{
						errorInfo=errorInfo+"插入基础指标失败，请联系管理员";
						break;
					}
				}
				else if(map.get("kpiType").toString().equals("C")){
					//派生指标
					String[] res = insertNewKpiTypeC(map);
					flag=res[0];
					allKpiCode=allKpiCode+res[1];
					if(!flag.equals("0")){
						continue;
					}
					else{
						errorInfo=errorInfo+"插入派生失败，请联系管理员";
						break;
					}
				}
				else if(map.get("kpiType").toString().equals("I")){
					//手工指标
					String[] res = insertNewKpiTypeI(map);
					flag=res[0];
					allKpiCode=allKpiCode+res[1];
					if(!flag.equals("0")){
						continue;
					}
					else{
						errorInfo=errorInfo+"插入手工指标失败，请联系管理员";
						break;
					}
				}
			}
			//规则公式中的名字换成kpiCode
			if(flag.equals("1")){
				// This step and the cycle check both parse "[...]", so the conversion to K(...)
				// has to come after both.
				flag=replaceDeriveKpiRuleConditionCode(allKpiCode);				
				if(flag.equals("0")){
					errorInfo=errorInfo+"替换派生指标配置公式的中文失败，请联系管理员";
				}
			}
			
			//校验派生指标配置公式正确不正确
			if(flag.equals("1")){
				String[] allKpiCodes =allKpiCode.substring(0, allKpiCode.length()-1).split(",");
				for(int i=0;i<allKpiCodes.length;i++){
					// Each new code starts its own reference chain, containing only itself.
					flag=checkDeriveKpiRuleConditionIsCorrect(allKpiCodes[i],allKpiCodes[i]);
					if(flag.equals("0")){
						
						HashMap<String, String> queryMap =new HashMap<String, String>();
						queryMap.put("kpiCode", allKpiCodes[i]);
						
						// Looks up the failing KPI's name so the message can show it. Only the
						// first failing KPI is reported.
						List dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiCodeForKpiName", queryMap);
						if(dbs.size()>0){
							param =(HashMap)dbs.get(0);
							if(null !=param ){
					    		errorInfo=errorInfo+param.get("kpiName").toString()+"的指标配置公式错误，可能存在引用自己的情况，请修改后尝试重新导入";
							}
							queryMap.clear();
						}						
						break;
					}
				}
			}
			
			//规则公式中的中括号换成K()
			if(flag.equals("1")){
				flag=replaceDeriveKpiRuleConditionCodeForKuoHao(allKpiCode);				
				if(flag.equals("0")){
					errorInfo=errorInfo+"替换派生指标配置公式的中括号失败，请联系管理员";
				}
			}
			
			//设置相关指标的状态为已校验
			if(flag.equals("1")){
				// Codes are quoted and grouped into chunks. A chunk closes at i = 800, 1600 and so
				// on, or at the last code, so 1000 codes give chunks of 801 and 199. Each chunk is
				// split back into a list of quoted codes such as "'X'" for the update.
				String[] allKpiCodes =allKpiCode.substring(0, allKpiCode.length()-1).split(",");
				List<String> paramList = new ArrayList<String>();
				String tempStr = "";
				for(int i=0;i<allKpiCodes.length;i++){
					tempStr+="'"+allKpiCodes[i]+"',";
					//加一个判断，防止塞进去的数量过多
					if(i==allKpiCodes.length-1 || (i>0 && (i%800==0))){
						paramList.add(tempStr.substring(0, tempStr.length()-1));
						tempStr="";
					}
				}
				if(paramList.size()>0){
					int result =0;
					for(String updateKpiCode:paramList){
						HashMap<String,Object> queryMap=new HashMap<String,Object>();
						String[] updateKpiCodes =updateKpiCode.split(",");
						
						List<String> list = new ArrayList<String>();
						for(int i=0;i<updateKpiCodes.length;i++){
							list.add(updateKpiCodes[i]);
						}
						queryMap.put("updateKpiCode", list);
						result = result+commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoStatusWhenCheckIsCorrect",queryMap);								
					}
					// This step fails only when no row at all was updated across the chunks.
					if(result>0){
						result=0;
					}else{
						flag="0";
					}
				}
			}
			
			// Any step that set flag to "0" leads to rollback, which undoes every row inserted in
			// this import.
			if(flag.equals("1")){
				commonDao.commitTransaction();
			}else{
				commonDaoRollBack();
			}
						
    	}
   	   	catch(Exception e){
   	   		e.printStackTrace();
   	   		commonDaoRollBack();
   	   		flag="0";
   	   		errorInfo="导入出现异常，请稍后重试，或联系管理员";
   	   	}
    	retInfo[0]=flag;
   	   	retInfo[1]=errorInfo;
    	return retInfo;
    }
    
    //获取新指标的主Kpicode部分和Kpi名称部分
    public String[] getNewLastKpiCodeAndKpiName(String dataSrc,String ruleCodeAll){
    	// For "main.sub", the code part is the main column's sortNo followed by the attribute's
    	// paraCd, and the name part is "_colNameP_paraNa". For a plain item, the code part is
    	// sortNo plus "00" and the name part is "_colNameP". Returns {status, code part, name
    	// part, ruleView, rule}; on an exception the status is "0" and the other slots hold
    	// whatever was built so far.
    	HashMap<String, String> map =new HashMap<String, String>();
    	HashMap<String, Object> param =new HashMap<String, Object>();
    	
    	String lastKpiCode="";    //组装Kpicode的主Kpicode部分
    	String newKpiName="";    //组装Kpi名称
    	String ruleView="";   //主统计项的统计中文名colNameP
    	String rule="";  //主统计项的统计字段dataColunm
    	String firstName="";
    	String sencondName="";
		try {

			//ruleCodeAll :D311.P107  类型   客户经理POS新增终端数_ 合同平均周期_sumfee_21
			//ruleCodeAll :D152  类型   DD账户挂失标识_挂失数量
	    	if(ruleCodeAll.indexOf(".") !=-1){
	    		firstName =ruleCodeAll.split("\\.")[0];   //主统计项
	    		sencondName =ruleCodeAll.split("\\.")[1];  //副统计项
	    		map.put("firstName", firstName);
	    		map.put("sencondName", sencondName);
	    		map.put("dataSrc", dataSrc);
	    		List dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoKpiCodeInfoSortNo", map);
	    		if(dbs.size()>0){
	    			param =(HashMap)dbs.get(0);
	        		lastKpiCode=lastKpiCode+param.get("sortNo").toString();
	        		newKpiName=newKpiName+"_"+param.get("colNameP").toString();
	        		
	        		ruleView=param.get("colNameP").toString();
	        		rule=param.get("dataColunm").toString();
	    		}
	    		
	    		dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", map);
	    		if(dbs.size()>0){
	    			param =(HashMap)dbs.get(0);
	        		lastKpiCode=lastKpiCode+param.get("paraCd").toString();
	        		newKpiName=newKpiName+"_"+param.get("paraNa").toString();
	    		}    		
	    	}
	    	else{
	    		firstName =ruleCodeAll;   //主统计项	
	    		map.put("firstName", firstName);
	    		map.put("dataSrc", dataSrc);
	    		List dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoKpiCodeInfoSortNo", map);
	    		if(dbs.size()>0){
	    			param =(HashMap)dbs.get(0);
	        		lastKpiCode=lastKpiCode+ param.get("sortNo").toString()+"00";
	        		newKpiName=newKpiName+"_"+param.get("colNameP").toString();
	        		
	        		ruleView=param.get("colNameP").toString();
	        		rule=param.get("dataColunm").toString();
	    		}
	    		
	    	}
	    	
	    	String[]  result= {"1",lastKpiCode,newKpiName,ruleView,rule};
	    	return result;
		} catch (Exception e) {
			e.printStackTrace();
	    	String[]  result= {"0",lastKpiCode,newKpiName,ruleView,rule}; 
	    	return result;
		}
    }
    
    
    //将统计项中没用的统计项取掉
    public String getRealRuleCodeAll(HashMap<String, Object> map,String ruleCodeAll,String sumWayType){
    	// Returns the items to create for one tick type. A dotted item contributes its main part
    	// only when no KPI named "<kpiName>_<main>%" with this sumWay exists in the area. Plain
    	// items are always kept, and all dotted items are appended afterwards. Example:
    	// "Bal.P1,Cnt" with no stored "Dep_Bal..." gives "Bal,Cnt,Bal.P1"; once such a KPI exists,
    	// it gives "Cnt,Bal.P1". Two dotted items with the same main part add it twice, and the
    	// caller removes the duplicate.
    	HashMap<String, String> test = new HashMap<String, String>();
     	String[] ruleCodeAlls = ruleCodeAll.split(",");
    	String midDataColumn="";  //主统计项
    	String tojingKpi="";  //  返回的需要统计的统计项	    	
    	String fushuKpi="";  // 需再校验的附属统计项

	  	try {
			 for(int i=0; i<ruleCodeAlls.length;i++){
		    		if(ruleCodeAlls[i].indexOf(".") !=-1){  //属性指标  
		    			//拼对应的指标名称
		    			//D021.paraCode  生成：个人一般活期存款年期内日均_virt_act_ind_kpiname_考核
		    			midDataColumn = ruleCodeAlls[i].split("\\.")[0];
			        	String kpiName=map.get("kpiName").toString()+"_"+midDataColumn;
			        	if(kpiName !=null && kpiName !=""){
			        		kpiName=kpiName+"%";
			        	}			        	
		        		test.put("kpiName", kpiName);					    		
		        		test.put("sumWay", sumWayType);	
		        		test.put("areaNo", KpiImportActor_AREA_NO);
			        	List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoSomeOneKpiNameIsExisted", test);
					    if(dbs.size() ==0){
					    	tojingKpi=tojingKpi+midDataColumn+",";
					    }
		       		}
		       		else{	    			
		       			//这种是数据库源表的
			        	tojingKpi=tojingKpi+ruleCodeAlls[i]+",";
		       		}
		       	}
			 
			  //现在将pn的加进去
			 for(int i=0; i<ruleCodeAlls.length;i++){
		    		if(ruleCodeAlls[i].indexOf(".") !=-1){  
			        	tojingKpi=tojingKpi+ruleCodeAlls[i]+",";
		       		}
		       	}
			 tojingKpi=tojingKpi.substring(0,tojingKpi.length()-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	    return tojingKpi;	    		    				 			    		
    }
	 
    
    
    
    //派生指标，将统计项中没用的统计项取掉
    public String getRealRuleCodeAllForDeriveKpi(HashMap<String, Object> map){    	
    	// Lists what to create for a derived KPI: the KPI name itself, only when the existence
    	// query finds nothing, then "kpiName.item" for each item. For example, "Prof" with items
    	// "P1,P2" gives "Prof,Prof.P1,Prof.P2". The main entry comes first, so the attribute rows
    	// can find its code.
    	String tojingKpi="";  //  返回的需要统计的统计项	    	

	  	try {
			List dbs = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoSomeOneDeriveKpiIsExisted", map);
		    if(dbs.size() ==0){
		    	tojingKpi=tojingKpi+map.get("kpiName").toString()+",";
		    }
		    
		    
		    if(null != map.get("ruleCodeAll") && !"".equals(map.get("ruleCodeAll").toString())){
		    	String[] ruleCodeAlls = map.get("ruleCodeAll").toString().split(",");
		    	for(int i=0;i<ruleCodeAlls.length;i++){
		        	tojingKpi=tojingKpi+map.get("kpiName").toString()+"."+ruleCodeAlls[i]+",";		    		
		    	}
		    }
		    
		    if(!"".equals(tojingKpi) && null !=tojingKpi){
				tojingKpi=tojingKpi.substring(0,tojingKpi.length()-1);		    	
		    }
			 
		} catch (Exception e) {
			e.printStackTrace();
		}    	
	    return tojingKpi;	    		    				 			    		
    }
    
    
    //指标信息表中能不存在统计规则合集中的指标名称，暂时先不用
    @Deprecated
    public String[] insertNewKpiTypeB(HashMap<String, Object> map){
    	// Creates the KPI info rows and base rule rows for one base-KPI row, first for the
    	// assessment tick (sumWay A) and then for the accounting tick (sumWay B). Returns {flag,
    	// comma-terminated codes}. The main code is the area, then "B", then five sequence digits.
    	// Each item inserts an info row and then a rule row. The first insert that affects no row
    	// stops the loop with flag "0".
    	String flag ="1";
    	String allKpiCode="";
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	HashMap<String, Object> queryMap = new HashMap<String, Object>();
    	HashMap<String, Object> insertMap = new HashMap<String, Object>();
     	String mainKpiCode="";
     	
    	//主指标编号：区域号+B+序号
    	if(null != map.get("areaNo")){
    		mainKpiCode=mainKpiCode+map.get("areaNo").toString()+"B";
    	}else{
    		mainKpiCode=mainKpiCode+KpiImportActor_AREA_NO+"B";
    	}
     	
    	try {
    		Integer mainkpiSeq;
    		// A result of 0 starts numbering at "00001". Otherwise, the five digits come from
    		// KpiInsertActor.getMaxKpiSeqStr applied to the existing codes.
    		mainkpiSeq=(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeqIsNull", map);
    		if(0==mainkpiSeq){
    			mainKpiCode=mainKpiCode+"00001";
    		}else{
    			//取出该区域下的基础指标编号最大值，没有则从1开始		    			
    			List<String> kpiCodeList = commonDao.getSqlSession().selectList("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiCodeSeq", map);
    			String kpiSeqstr = KpiInsertActor.getMaxKpiSeqStr(kpiCodeList,map);
    			mainKpiCode=mainKpiCode+kpiSeqstr;
    		}

    		// The item list may repeat a main part, so duplicates are removed while keeping
    		// first-seen order.
    		if(map.get("sumWayA").equals("1")){   //考核指标，sumWay插入副指标的统计方式		    			

				//因为拼接的 统计项 中可能有相同的 统计项，	需要做去重处理
				String [] arr = getRealRuleCodeAll(map,map.get("ruleCodeAll").toString(),"A").split(",");
				List<String> list = new ArrayList<String>();
				for(int i = 0; i < arr.length;i++){
					if(!list.contains(arr[i])){
						list.add(arr[i]);
					}
				}
				
				String[] ruleCodeAlls = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					ruleCodeAlls[i] = list.get(i);	
				}

		    	for(int i=0;i<ruleCodeAlls.length;i++){
		    		
		    		// For an attribute item, the code is the parent KPI's code minus its last two
		    		// characters plus the attribute's paraCd. The main code is the parent's code
		    		// minus its last five characters. Example: parent "0001B00012A0700" with
		    		// paraCd "03" gives "0001B00012A0703" and main code "0001B00012".
		    		if(ruleCodeAlls[i].indexOf(".") !=-1){  //属性指标
		    			
		    			String newKpiCode="";
		    			
			    		String firstName =ruleCodeAlls[i].split("\\.")[0];
			    		String sencondName =ruleCodeAlls[i].split("\\.")[1];
			    		
			    		//拼对应的指标名称
			    		//D021.paraCode  生成：个人一般活期存款年期内日均_virt_act_ind_kpiname_考核
		    			queryMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName);		
		        		queryMap.put("areaNo", KpiImportActor_AREA_NO);		
			    		List dbs;
		    			dbs= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi", queryMap);
			    		if(dbs.size()>0){
			    			param  =(HashMap)dbs.get(0);
				    		newKpiCode=newKpiCode+param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-2);
				    		insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-5));//主指标编号
				    		insertMap.put("rule", param.get("rule").toString());
				    		insertMap.put("ruleSortNo", param.get("ruleSortNo").toString());
				    		insertMap.put("ruleView", param.get("ruleView").toString());
				    		param.clear();
				    		queryMap.clear();
			    		}
		    				    		
			    		queryMap.put("sencondName", sencondName);	
			    		List paraCds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);

			    		if(paraCds.size()>0){
			    			param  =(HashMap)paraCds.get(0);
		        			newKpiCode=newKpiCode+param.get("paraCd").toString();//最后两位
		        			insertMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName+"_"+param.get("paraNa").toString());
		        			insertMap.put("kpiSortNo", param.get("paraCd").toString());
		        		}
	
		        		insertMap.put("mainKpiName", map.get("kpiName").toString()); //主指标名称
		        		//taskId和SysId
		        		if(null ==map.get("sysId")){
		        			insertMap.put("sysId", KpiImportActor_SYS_ID);
		    			}
		    			else if("".equals(map.get("sysId").toString())){
		    				insertMap.put("sysId", KpiImportActor_SYS_ID);
		    			}
		    			else{
		    				insertMap.put("sysId", map.get("sysId").toString());
		    			}
		        		
		        		if(null ==map.get("taskId")){
		        			insertMap.put("taskId",KpiImportActor_TASK_ID);
		    			}
		    			else if("".equals(map.get("taskId").toString())){
		    				insertMap.put("taskId", KpiImportActor_TASK_ID);
		    			}
		    			else{
		    				insertMap.put("taskId", map.get("taskId").toString());
		    			}
		        		//负责机构
		        		insertMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		        		
		        		if(null ==map.get("orgNo")){
		        			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		    			}
		    			else if("".equals(map.get("orgNo").toString())){
		    				insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		    			}
		    			else{
		    				insertMap.put("orgNo", map.get("orgNo").toString());
		    			}
		        		if(null ==map.get("managerNo")){
		    				insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		    			}
		    			else if("".equals(map.get("managerNo").toString())){
		    				insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		    			}
		    			else{
		    				insertMap.put("managerNo", map.get("managerNo").toString());
		    			}
		        		
		        		if(null ==map.get("privateFlag") || "".equals(map.get("privateFlag").toString())){
		        			insertMap.put("privateFlag","1");
		        		}
		        		else{
		        			insertMap.put("privateFlag",map.get("privateFlag").toString());
		        		}
		        		insertMap.put("kpiCode", newKpiCode);
		        		insertMap.put("nodeId", map.get("kpiCategoryId").toString());
		        		insertMap.put("kpiUsed", map.get("kpiUsed").toString());
		        		insertMap.put("acctfg", map.get("dataSrc").toString());
		        		insertMap.put("applyType", map.get("applyType").toString());
		        		insertMap.put("sumWay", "A");
		        		insertMap.put("isminu", map.get("isminu").toString());
		        		insertMap.put("exchType", map.get("exchType").toString());
		        		insertMap.put("bizLine", map.get("bizLine").toString());	
		        		Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			        	String currentDay = sdf.format(nowDate).toString();
			        	insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
			        		
	    				//币种
	    				List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
	    				if(null!=currencyColumns && currencyColumns.size() > 0){
	    					param=(HashMap)currencyColumns.get(0);
	    					if(null !=param){
						        if(null !=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString()) ){
					        		insertMap.put("currencyColumns", param.get("currencyColumns").toString());
						        }
						        else{
					        		insertMap.put("currencyColumns", "");
						        }	    						
	    					}
	    					else{
				        		insertMap.put("currencyColumns", "");	    						
	    					}
	    				}
	    				
	    				//取当前最大kpiId加一作为指标主键
		        		Integer kpiId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
		        		if(null == kpiId){
		        			kpiId = 1;
		        		}else{
		        			kpiId=kpiId+1;
		        		}
		        		insertMap.put("kpiId", kpiId);

		    			allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

		    			int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;
					    }
					    //基础指标规则

			    		Integer ruleId;
			    		ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
			    		if(null == ruleId){
			    			ruleId = 1;
			    		}else{
			    			ruleId=ruleId+1;
			    		}
			    		insertMap.put("ruleId", ruleId);	
			        	//非空参数  当月第一天
			    		String monthFirstDay = sdf.format(nowDate).toString();
		    			// The default start date is the first day of the current month: the last
		    			// two characters of the "yyyy-MM-dd" text are replaced with "01". Imported
		    			// rows never carry startDate or endDate, so the defaults always apply, and
		    			// the end date defaults to a fixed far-future date.
		    			monthFirstDay =monthFirstDay.substring(0, (monthFirstDay.length()-2))+"01";
		    			if(null ==map.get("startDate")){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("startDate").toString())){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));		    				
		    			}  		    			
		    			else{
		    				insertMap.put("startDate",StringUtil.asDate(map.get("startDate").toString(), "yyyy-MM-dd"));
		    			}
		    			
		    			if(null ==map.get("endDate")){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("endDate").toString())){
		    				insertMap.put("endDate", StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));		    				
		    			}
		    			else{
		    				insertMap.put("endDate",StringUtil.asDate(map.get("endDate").toString(), "yyyy-MM-dd"));
		    			}		    			
						
						//统计规则
			    		insertMap.put("ruleConditionView", map.get("ruleConditionName").toString().replaceAll("\\&", " and "));
			    		if(null ==map.get("ruleCondition") || "".equals(map.get("ruleCondition").toString())){
			    			insertMap.put("ruleCondition","");
			    		}
			    		else{
			    			insertMap.put("ruleCondition",map.get("ruleCondition").toString());
			    		}	
			    		
			    		if(null ==map.get("ruleConditionU") || "".equals(map.get("ruleConditionU").toString())){
			    			insertMap.put("ruleConditionU","");
			    		}
			    		else{
			    			insertMap.put("ruleConditionU",map.get("ruleConditionU").toString());
			    		}	    		
			    		
					    result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue",insertMap);
					    if(result  <=0 ){
					    	flag="0";
					    	break;
					    }
					    else{
					    	result=0;
					    }
					    // Clearing stops keys of one item, such as kpiSortNo or rule, from leaking
					    // into the next item's insert.
					    insertMap.clear();	    		    		
		    		}
		    		else{ //是主指标
		    			String newKpiCode="";	
			    		List dbs;
			    		// When an earlier code for this main exists, its five sequence digits
			    		// (right after the area and "B") are reused; "00012" comes from
			    		// "0001B00012A0700". Otherwise the sequence chosen above is used. The
			    		// appended A marks assessment.
			    		dbs= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWayA", map);
			    		if(dbs.size()>0){
			    			param  =(HashMap)dbs.get(0);
			    			if(null != map.get("areaNo")){
			    				newKpiCode=newKpiCode+map.get("areaNo").toString()+"B";
			    			}else{
			    				newKpiCode=newKpiCode+KpiImportActor_AREA_NO+"B";
			    			}
				    		newKpiCode=newKpiCode+param.get("kpiCode").toString().substring(map.get("areaNo").toString().length()+1,map.get("areaNo").toString().length()+6)+"A";
				    		param.clear();
			    		}
			    		else{
			    			newKpiCode=newKpiCode+mainKpiCode+"A";  //A代表考核
			    		}	    		
			    		insertMap.put("mainKpiCode", newKpiCode.substring(0, newKpiCode.length()-1)); //主指标编号
			    		
			    		queryMap.put("dataSrc", map.get("dataSrc").toString());
			    		queryMap.put("colNameP",ruleCodeAlls[i]);
			    		
			    		List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", queryMap);
			    		if(sortNos.size()>0){
			    			param =(HashMap)sortNos.get(0);	
			        		// A one-digit sortNo is zero-padded, so sortNo 7 ends the code in
			        		// "0700" and the full code reads area, "B", five digits, "A0700".
			        		if(param.get("sortNo").toString().length() <2){
			        			newKpiCode=newKpiCode+"0"+param.get("sortNo").toString()+"00";
			        		}
			        		else{
			        			newKpiCode=newKpiCode+param.get("sortNo").toString()+"00";//最后两位
			        		}	    		
		    				insertMap.put("kpiSortNo","00");
		    				insertMap.put("rule",param.get("rule").toString());//对应的统计项
	    					insertMap.put("ruleSortNo",param.get("sortNo").toString());//对应的统计项序号
	    					insertMap.put("ruleView",param.get("ruleView").toString());//对应的统计中文
	    					insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString());	    					
			    		} 
			    		insertMap.put("mainKpiName", map.get("kpiName").toString()); //主指标名称
			    		//taskId和SysId
			    		if(null ==map.get("sysId")){
			    			insertMap.put("sysId", KpiImportActor_SYS_ID);
			    		}
			    		else if("".equals(map.get("sysId").toString())){
			    			insertMap.put("sysId", KpiImportActor_SYS_ID);
			    		}
			    		else{
			    			insertMap.put("sysId", map.get("sysId").toString());
			    		}
			    		
			    		if(null ==map.get("taskId")){
			    			insertMap.put("taskId",KpiImportActor_TASK_ID);
			    		}
			    		else if("".equals(map.get("taskId").toString())){
			    			insertMap.put("taskId", KpiImportActor_TASK_ID);
			    		}
			    		else{
			    			insertMap.put("taskId", map.get("taskId").toString());
			    		}
			    		//负责机构
			    		insertMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			    		if(null ==map.get("orgNo")){
			    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
			    		}
			    		else if("".equals(map.get("orgNo").toString())){
			    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
			    		}
			    		else{
			    			insertMap.put("orgNo", map.get("orgNo").toString());
			    		}
			    		
			    		if(null ==map.get("managerNo")){
			    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			    		}
			    		else if("".equals(map.get("managerNo").toString())){
			    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			    		}
			    		else{
			    			insertMap.put("managerNo", map.get("managerNo").toString());
			    		}
			    		
			    		if(null ==map.get("privateFlag") || "".equals(map.get("privateFlag").toString())){
			    			insertMap.put("privateFlag","1");
			    		}
			    		else{
			    			insertMap.put("privateFlag",map.get("privateFlag").toString());
			    		}
			    		insertMap.put("kpiCode", newKpiCode);
			    		insertMap.put("nodeId", map.get("kpiCategoryId").toString());
			    		insertMap.put("kpiUsed", map.get("kpiUsed").toString());
			    		insertMap.put("acctfg", map.get("dataSrc").toString());
			    		insertMap.put("applyType", map.get("applyType").toString());
			    		insertMap.put("sumWay", "A");
			    		insertMap.put("isminu", map.get("isminu").toString());
			    		insertMap.put("exchType", map.get("exchType").toString());
		        		insertMap.put("bizLine", map.get("bizLine").toString());
		        		
		        		Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        		String currentDay = sdf.format(nowDate).toString();
		        		insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
			        		
	    				//币种
	    				List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
	    				if(null!=currencyColumns && currencyColumns.size() > 0){
	    					param=(HashMap)currencyColumns.get(0);
	    					if(null !=param){
						        if(null !=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString()) ){
					        		insertMap.put("currencyColumns", param.get("currencyColumns").toString());
						        }
						        else{
					        		insertMap.put("currencyColumns", "");
						        }
	    					}
	    					else{
				        		insertMap.put("currencyColumns", "");	    						
	    					}	    					
	    				}
	    				
	    				//取当前最大kpiId加一作为指标主键
		        		Integer kpiId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
		        		if(null == kpiId){
		        			kpiId = 1;
		        		}else{
		        			kpiId=kpiId+1;
		        		}
		        		insertMap.put("kpiId", kpiId);
		    			allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

		    			int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;	
					    }
					    //基础指标规则
			    		Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
			    		if(null == ruleId){
			    			ruleId = 1;
			    		}else{
			    			ruleId=ruleId+1;
			    		}
			    		insertMap.put("ruleId", ruleId);	
			        	//非空参数  当月第一天
		    			String monthFirstDay = sdf.format(nowDate).toString();
		    			monthFirstDay =monthFirstDay.substring(0, (monthFirstDay.length()-2))+"01";
		    			if(null ==map.get("startDate")){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("startDate").toString())){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else{
		    				insertMap.put("startDate",StringUtil.asDate(map.get("startDate").toString(), "yyyy-MM-dd"));
		    			}
		    			
		    			if(null ==map.get("endDate")){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("endDate").toString())){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else{
		    				insertMap.put("endDate",StringUtil.asDate(map.get("endDate").toString(), "yyyy-MM-dd"));
		    			}
		    			
						
						//统计规则
			    		insertMap.put("ruleConditionView", map.get("ruleConditionName").toString().replaceAll("\\&", " and "));
			    		if(null ==map.get("ruleCondition") || "".equals(map.get("ruleCondition").toString())){
			    			insertMap.put("ruleCondition","");
			    		}
			    		else{
			    			insertMap.put("ruleCondition",map.get("ruleCondition").toString());
			    		}	    		
			    		if(null ==map.get("ruleConditionU") || "".equals(map.get("ruleConditionU").toString())){
			    			insertMap.put("ruleConditionU","");
			    		}
			    		else{
			    			insertMap.put("ruleConditionU",map.get("ruleConditionU").toString());
			    		}	    
			    		
					    result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;	
					    }
					    insertMap.clear();
		    		}
		    	}		    			    	
	    	}
	    	// Same steps as the assessment block, with sumWay "B", the letter B in the code and
	    	// the accounting suffix on every name. A row with both ticks gets both sets, which
	    	// share the sequence digits chosen at the top.
	    	if(map.get("sumWayB").equals("1")){   //会计指标，sumWay插入副指标的统计方式
	    		
				String [] arr = getRealRuleCodeAll(map,map.get("ruleCodeAll").toString(),"B").split(",");
				List<String> list = new ArrayList<String>();
				for(int i = 0; i < arr.length;i++){
					if(!list.contains(arr[i])){
						list.add(arr[i]);
					}
				}
				
				String[] ruleCodeAlls = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					ruleCodeAlls[i] = list.get(i);	
				}
				    		
		    	for(int i=0;i<ruleCodeAlls.length;i++){
		    		if(ruleCodeAlls[i].indexOf(".") !=-1){  //属性指标
		    			String newKpiCode="";
		    			
			    		String firstName =ruleCodeAlls[i].split("\\.")[0];
			    		String sencondName =ruleCodeAlls[i].split("\\.")[1];
			    		
			    		//拼对应的指标名称
		    			queryMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName+"_会计");		
		        		queryMap.put("areaNo", KpiImportActor_AREA_NO);		 

			    		List dbs;
		    			dbs= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForFuShuKpi", queryMap);
		    			
			    		if(dbs.size()>0){
			    			param  =(HashMap)dbs.get(0);
				    		newKpiCode=newKpiCode+param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-2);
				    		insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-5));//主指标编号
				    		insertMap.put("rule", param.get("rule").toString());
				    		insertMap.put("ruleSortNo", param.get("ruleSortNo").toString());
				    		insertMap.put("ruleView", param.get("ruleView").toString());
				    		param.clear();
				    		queryMap.clear();
			    		}
			    		
			    		queryMap.put("sencondName", sencondName);	
			    		List paraCds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
			    		if(paraCds.size()>0){
			    			param  =(HashMap)paraCds.get(0);
		        			newKpiCode=newKpiCode+param.get("paraCd").toString();//最后两位
		        			insertMap.put("kpiName", map.get("kpiName").toString()+"_"+firstName+"_"+param.get("paraNa").toString()+"_会计");		        			
		        			insertMap.put("kpiSortNo", param.get("paraCd").toString());
		        		}
			    		
			    		insertMap.put("mainKpiName", map.get("kpiName").toString()); //主指标名称
			    		//taskId和SysId
			    		if(null ==map.get("sysId")){
			    			insertMap.put("sysId", KpiImportActor_SYS_ID);
			    		}
			    		else if("".equals(map.get("sysId").toString())){
			    			insertMap.put("sysId", KpiImportActor_SYS_ID);
			    		}
			    		else{
			    			insertMap.put("sysId", map.get("sysId").toString());
			    		}
			    		
			    		if(null ==map.get("taskId")){
			    			insertMap.put("taskId", KpiImportActor_TASK_ID);
			    		}
			    		else if("".equals(map.get("taskId").toString())){
			    			insertMap.put("taskId", KpiImportActor_TASK_ID);
			    		}
			    		else{
			    			insertMap.put("taskId", map.get("taskId").toString());
			    		}
			    		//负责机构
			    		insertMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		        		
			    		if(null ==map.get("orgNo")){
			    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
			    		}
			    		else if("".equals(map.get("orgNo").toString())){
			    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
			    		}
			    		else{
			    			insertMap.put("orgNo", map.get("orgNo").toString());
			    		}
			    		
			    		if(null ==map.get("managerNo")){
			    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			    		}
			    		else if("".equals(map.get("managerNo").toString())){
			    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			    		}
			    		else{
			    			insertMap.put("managerNo", map.get("managerNo").toString());
			    		}
			    		
			    		if(null ==map.get("privateFlag") || "".equals(map.get("privateFlag").toString())){
			        		insertMap.put("privateFlag","1");
			    		}
			    		else{
			    			insertMap.put("privateFlag",map.get("privateFlag").toString());
			    		}
			    		
			    		insertMap.put("kpiCode", newKpiCode);
			    		insertMap.put("nodeId", map.get("kpiCategoryId").toString());
			    		insertMap.put("kpiUsed", map.get("kpiUsed").toString());
			    		insertMap.put("acctfg", map.get("dataSrc").toString());
			    		insertMap.put("applyType", map.get("applyType").toString());
			    		insertMap.put("sumWay", "B");
			    		insertMap.put("isminu", map.get("isminu").toString());
			    		insertMap.put("exchType", map.get("exchType").toString());
		        		insertMap.put("bizLine", map.get("bizLine").toString());        			
		        		
		        		Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        		String currentDay = sdf.format(nowDate).toString();
		        		insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
			        		
			        		
	    				//币种
	    				List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
	    				if(null!=currencyColumns && currencyColumns.size() > 0){
	    					param=(HashMap)currencyColumns.get(0);
	    					if(null !=param){
						        if(null !=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString()) ){
					        		insertMap.put("currencyColumns", param.get("currencyColumns").toString());
						        }
						        else{
					        		insertMap.put("currencyColumns", "");
						        }
	    					}
	    					else{
				        		insertMap.put("currencyColumns", "");	    						
	    					}
	    				}
	    				
	    				//取当前最大kpiId加一作为指标主键
		        		Integer kpiId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
		        		if(null == kpiId){
		        			kpiId = 1;
		        		}else{
		        			kpiId=kpiId+1;
		        		}
		        		insertMap.put("kpiId", kpiId);
		    			allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

		    			int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;	
					    }
					    //基础指标规则
			    		Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
			    		if(null == ruleId){
			    			ruleId = 1;
			    		}else{
			    			ruleId=ruleId+1;
			    		}
			    		insertMap.put("ruleId", ruleId);	
			        	//非空参数  当月第一天
			    		String monthFirstDay = sdf.format(nowDate).toString();
		    			monthFirstDay =monthFirstDay.substring(0, (monthFirstDay.length()-2))+"01";
		    			if(null ==map.get("startDate")){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("startDate").toString())){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else{
		    				insertMap.put("startDate",StringUtil.asDate(map.get("startDate").toString(), "yyyy-MM-dd"));
		    			}
		    			
		    			if(null ==map.get("endDate")){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("endDate").toString())){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else{
		    				insertMap.put("endDate",StringUtil.asDate(map.get("endDate").toString(), "yyyy-MM-dd"));
		    			}
		    		    			
						
						//统计规则
			    		insertMap.put("ruleConditionView", map.get("ruleConditionName").toString().replaceAll("\\&", " and "));
			    		if(null ==map.get("ruleCondition") || "".equals(map.get("ruleCondition").toString())){
			    			insertMap.put("ruleCondition","");
			    		}
			    		else{
			    			insertMap.put("ruleCondition",map.get("ruleCondition").toString());
			    		}	    		
			    		if(null ==map.get("ruleConditionU") || "".equals(map.get("ruleConditionU").toString())){
			    			insertMap.put("ruleConditionU","");
			    		}
			    		else{
			    			insertMap.put("ruleConditionU",map.get("ruleConditionU").toString());
			    		}	    		
			    		
					    result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;	
					    }		
					    insertMap.clear();
		    		}
		    		else{ //是主指标
		    			String newKpiCode="";	
			    		List dbs;
			    		dbs= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeInfoSumWayB", map);
			    		if(dbs.size()>0){
			    			param  =(HashMap)dbs.get(0);
			    			if(null != map.get("areaNo")){
			    				newKpiCode=newKpiCode+map.get("areaNo").toString()+"B";
			    			}else{
			    				newKpiCode=newKpiCode+KpiImportActor_AREA_NO+"B";
			    			}			    		
				    		newKpiCode=newKpiCode+param.get("kpiCode").toString().substring(map.get("areaNo").toString().length()+1,map.get("areaNo").toString().length()+6)+"B";
				    		param.clear();
			    		}
			    		else{
			    			newKpiCode=newKpiCode+mainKpiCode+"B";  //B代表会计
			    		}	    		

			    		insertMap.put("mainKpiCode", newKpiCode.substring(0, newKpiCode.length()-1)); //主指标编号
			    		
			    		queryMap.put("dataSrc", map.get("dataSrc").toString());
			    		queryMap.put("colNameP",ruleCodeAlls[i]);
			    		List sortNos = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColSortNo", queryMap);
			    		if(sortNos.size()>0){
			    			param =(HashMap)sortNos.get(0);	
			        		if(param.get("sortNo").toString().length() <2){
			        			newKpiCode=newKpiCode+"0"+param.get("sortNo").toString()+"00";
			        		}
			        		else{
			        			newKpiCode=newKpiCode+param.get("sortNo").toString()+"00";//最后两位
			        		}
		    				insertMap.put("kpiSortNo","00");
		    				insertMap.put("rule",param.get("rule").toString());//对应的统计项
	    					insertMap.put("ruleSortNo",param.get("sortNo").toString());//对应的统计项序号
	    					insertMap.put("ruleView",param.get("ruleView").toString());//对应的统计中文
	    					insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("ruleView").toString()+"_会计");	    					
			    		} 
			    		insertMap.put("mainKpiName", map.get("kpiName").toString()); //主指标名称
			    		//taskId和SysId
			    		if(null ==map.get("sysId")){
			    			insertMap.put("sysId", KpiImportActor_SYS_ID);
			    		}
			    		else if("".equals(map.get("sysId").toString())){
			    			insertMap.put("sysId", KpiImportActor_SYS_ID);
			    		}
			    		else{
			    			insertMap.put("sysId", map.get("sysId").toString());
			    		}
			    		
			    		if(null ==map.get("taskId")){
			    			insertMap.put("taskId", KpiImportActor_TASK_ID);
			    		}
			    		else if("".equals(map.get("taskId").toString())){
			    			insertMap.put("taskId", KpiImportActor_TASK_ID);
			    		}
			    		else{
			    			insertMap.put("taskId", map.get("taskId").toString());
			    		}
			    		//负责机构
			    		insertMap.put("areaNo", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			    		if(null ==map.get("orgNo")){
			    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
			    		}
			    		else if("".equals(map.get("orgNo").toString())){
			    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
			    		}
			    		else{
			    			insertMap.put("orgNo", map.get("orgNo").toString());
			    		}
			    		
			    		if(null ==map.get("managerNo")){
			    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			    		}
			    		else if("".equals(map.get("managerNo").toString())){
			    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
			    		}
			    		else{
			    			insertMap.put("managerNo", map.get("managerNo").toString());
			    		}
			    		
			    		if(null ==map.get("privateFlag") || "".equals(map.get("privateFlag").toString())){
		        			insertMap.put("privateFlag","1");
			    		}
			    		else{
		        			insertMap.put("privateFlag",map.get("privateFlag").toString());
			    		}
			    		insertMap.put("kpiCode", newKpiCode);
	    				insertMap.put("nodeId", map.get("kpiCategoryId").toString());
	    				insertMap.put("kpiUsed", map.get("kpiUsed").toString());
	    				insertMap.put("acctfg", map.get("dataSrc").toString());
	    				insertMap.put("applyType", map.get("applyType").toString());
	    				insertMap.put("sumWay", "B");
	    				insertMap.put("isminu", map.get("isminu").toString());
	    				insertMap.put("exchType", map.get("exchType").toString());
		        		insertMap.put("bizLine", map.get("bizLine").toString());
		        		
		        		Date nowDate = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        		String currentDay = sdf.format(nowDate).toString();
		        		insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
			        		
	    				//币种
	    				List currencyColumns = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiDataColCurrencyColumns", insertMap);
	    				if(null!=currencyColumns && currencyColumns.size() > 0){
	    					param=(HashMap)currencyColumns.get(0);
	    					if(null !=param){
						        if(null !=param.get("currencyColumns") && !"".equals(param.get("currencyColumns").toString()) ){
					        		insertMap.put("currencyColumns", param.get("currencyColumns").toString());
						        }
						        else{
					        		insertMap.put("currencyColumns", "");
						        }
	    					}
	    					else{
				        		insertMap.put("currencyColumns", "");	    						
	    					}
	    				}
	    				//取当前最大kpiId加一作为指标主键
		        		Integer kpiId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseKpiId", map);
		        		if(null == kpiId){
		        			kpiId = 1;
		        		}else{
		        			kpiId=kpiId+1;
		        		}
		        		insertMap.put("kpiId", kpiId);
	    				
		    			allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

		    			int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForNotUsed",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;	
					    }
					    //基础指标规则
			    		Integer ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiImport.queryKpiBaseRuleId", map);
			    		if(null == ruleId){
			    			ruleId = 1;
			    		}else{
			    			ruleId=ruleId+1;
			    		}
			    		insertMap.put("ruleId", ruleId);	
			        	//非空参数  当月第一天
		    			String monthFirstDay = sdf.format(nowDate).toString();
		    			monthFirstDay =monthFirstDay.substring(0, (monthFirstDay.length()-2))+"01";
		    			if(null ==map.get("startDate")){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("startDate").toString())){
		    				insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    			}
		    			else{
		    				insertMap.put("startDate",StringUtil.asDate(map.get("startDate").toString(), "yyyy-MM-dd"));
		    			}
		    			
		    			if(null ==map.get("endDate")){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else if("".equals(map.get("endDate").toString())){
		    				insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    			}
		    			else{
		    				insertMap.put("endDate",StringUtil.asDate(map.get("endDate").toString(), "yyyy-MM-dd"));
		    			}
		    		    			
						
						//统计规则
			    		insertMap.put("ruleConditionView", map.get("ruleConditionName").toString().replaceAll("\\&", " and "));
			    		
			    		if(null ==map.get("ruleCondition") || "".equals(map.get("ruleCondition").toString())){
			    			insertMap.put("ruleCondition","");
			    		}
			    		else{
			    			insertMap.put("ruleCondition",map.get("ruleCondition").toString());
			    		}	    		
			    		if(null ==map.get("ruleConditionU") || "".equals(map.get("ruleConditionU").toString())){
			    			insertMap.put("ruleConditionU","");
			    		}
			    		else{
			    			insertMap.put("ruleConditionU",map.get("ruleConditionU").toString());
			    		}
			    		
					    result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiBaseValue",insertMap);
					    if(result  <=0 ){
					    	flag="0";	
					    	break;
					    }
					    else{
					    	result=0;	
					    }	
					    insertMap.clear();
		    		}
		    	}		    			    	
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    		flag="0";
		}    	
    	String[] resultArr = {flag,allKpiCode};
    	return resultArr;
    }
    
    
    /**
     * Creates info rows and derived rule rows for one derived-KPI row and returns {flag,
     * comma-terminated codes}. The main entry gets code dealMainKpiCode(area + "C") + "A0000".
     * Each "name.item" entry gets its parent's code minus two characters plus the attribute's
     * paraCd. Every entry stores the coded rule from checkDeriveKpiRule and the rule as typed.
     */
    public String[] insertNewKpiTypeC(HashMap<String, Object> map){
    	String allKpiCode="";
    	String flag ="1";
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	HashMap<String, Object> queryMap = new HashMap<String, Object>();
    	HashMap<String, Object> insertMap = new HashMap<String, Object>();
    	try {
        	String tongjiRule =getRealRuleCodeAllForDeriveKpi(map);
    		String[] tongjiRules  =tongjiRule.split(",");

    		//这里只会存在两种情况，一个是主指标，一个是属性指标。
    		
    		for(int i=0;i<tongjiRules.length;i++){
    			if(tongjiRules[i].indexOf(".") !=-1){//属性指标
	    			String newKpiCode="";	    			
		    		
		    		String firstName =tongjiRules[i].split("\\.")[0];
		    		String sencondName =tongjiRules[i].split("\\.")[1];
		    		
		    		//拼对应的指标名称
		    		queryMap.put("kpiName", map.get("kpiName").toString());		
		        	queryMap.put("areaNo", KpiImportActor_AREA_NO);		
		    		List dbs;
	    			dbs= commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryMoKpiInfoOldKpiCodeForDeriveKpiFuShuKpi", queryMap);
		    		// The parent is looked up by KPI name. When the KPI itself is new, its main
		    		// entry comes first in the list and was inserted before this lookup.
		    		if(dbs.size()>0){
		    			param  =(HashMap)dbs.get(0);
			    		newKpiCode=newKpiCode+param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-2);
			    		insertMap.put("mainKpiCode", param.get("kpiCode").toString().substring(0, param.get("kpiCode").toString().length()-5));//主指标编号
			    		param.clear();
			    		queryMap.clear();
		    		}		    		
		    		queryMap.put("sencondName", sencondName);	
		    		List paraCds=commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryFuShuInfo", queryMap);
		    		if(paraCds.size()>0){
		    			param  =(HashMap)paraCds.get(0);
	        			newKpiCode=newKpiCode+param.get("paraCd").toString();//最后两位
	        			insertMap.put("kpiName", map.get("kpiName").toString()+"_"+param.get("paraNa").toString());
	        			insertMap.put("kpiSortNo", param.get("paraCd").toString());
	        		}
		    		insertMap.put("mainKpiName", map.get("kpiName").toString()); //主指标名称

	        		//taskId和SysId
	        		if(null ==map.get("sysId")){
	        			insertMap.put("sysId", KpiImportActor_SYS_ID);
	    			}
	    			else if("".equals(map.get("sysId").toString())){
	    				insertMap.put("sysId", KpiImportActor_SYS_ID);
	    			}
	    			else{
	    				insertMap.put("sysId", map.get("sysId").toString());
	    			}
	        		
	        		if(null ==map.get("taskId")){
	        			insertMap.put("taskId",KpiImportActor_TASK_ID);
	    			}
	    			else if("".equals(map.get("taskId").toString())){
	    				insertMap.put("taskId", KpiImportActor_TASK_ID);
	    			}
	    			else{
	    				insertMap.put("taskId", map.get("taskId").toString());
	    			}
	        		
	        		if(null ==map.get("areaNo")){
	    				insertMap.put("areaNo", KpiImportActor_AREA_NO);
	    			}
	    			else if("".equals(map.get("areaNo").toString())){
	    				insertMap.put("areaNo", KpiImportActor_AREA_NO);
	    			}
	    			else{
	        			insertMap.put("areaNo", map.get("areaNo").toString());
	    			}
	        		
		    		if(null ==map.get("orgNo")){
		    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		    		}
		    		else if("".equals(map.get("orgNo").toString())){
		    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		    		}
		    		else{
		    			insertMap.put("orgNo", map.get("orgNo").toString());
		    		}
		    		
		    		if(null ==map.get("managerNo")){
		    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		    		}
		    		else if("".equals(map.get("managerNo").toString())){
		    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		    		}
		    		else{
		    			insertMap.put("managerNo", map.get("managerNo").toString());
		    		}
		    		
		    		if(null ==map.get("privateFlag") || "".equals(map.get("privateFlag").toString())){
	        			insertMap.put("privateFlag","1");
		    		}
		    		else{
	        			insertMap.put("privateFlag",map.get("privateFlag").toString());
		    		}
		        		
		    		insertMap.put("kpiCode", newKpiCode);
		    		insertMap.put("nodeId", map.get("kpiCategoryId").toString());
		    		insertMap.put("kpiUsed", map.get("kpiUsed").toString());
		    		
					insertMap.put("applyType", map.get("applyType").toString());
		    		insertMap.put("sumWay", "A");
		    		insertMap.put("isminu", map.get("isminu").toString());
		    		insertMap.put("bizLine", map.get("bizLine").toString());        		
		    		
		    		Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    		String currentDay = sdf.format(nowDate).toString();
		    		insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
		        		
	    				
	    			//取当前最大kpiId加一作为指标主键
		    		
		    		Integer kpiId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId", map);
		    		if(kpiId ==null){
		    			kpiId = 1;
		    		}else{
		    			kpiId=kpiId+1;
		    		}
		    		insertMap.put("kpiId", kpiId);		    		
	    			allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

	    			// A derived info row is inserted before its rule row. A zero row count for
	    			// either stops the loop with flag "0", which insertExcelsIntoDB turns into a
	    			// rollback.
	    			int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed",insertMap);
				    if(result  <=0 ){
				    	flag="0";	
				    	break;
				    }
				    else{
				    	result=0;
				    }
				    //派生指标规则		    		
		    		Integer ruleId;
		    		ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
		    		if(null == ruleId){
		    			ruleId = 1;
		    		}else{
		    			ruleId=ruleId+1;
		    		}
		    		insertMap.put("ruleId", ruleId);	
		        	//非空参数  当月第一天
		    		String monthFirstDay = sdf.format(nowDate).toString();
		    		monthFirstDay =monthFirstDay.substring(0, (monthFirstDay.length()-2))+"01";
		    		if(null ==map.get("startDate")){
		    			insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));	
		    		}
		    		else if("".equals(map.get("startDate").toString())){
		    			insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));		    				
		    		}  		    			
		    		else{
		    			insertMap.put("startDate",StringUtil.asDate(map.get("startDate").toString(), "yyyy-MM-dd"));
		    		}
		    			
		    		if(null ==map.get("endDate")){
		    			insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    		}
		    		else if("".equals(map.get("endDate").toString())){
		    			insertMap.put("endDate", StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));		    				
		    		}
		    		else{
		    			insertMap.put("endDate",StringUtil.asDate(map.get("endDate").toString(), "yyyy-MM-dd"));
		    		}		    			
					
					//统计规则
					insertMap.put("ruleCondition", map.get("ruleConditionCode").toString());
			    	insertMap.put("ruleConditionView", map.get("ruleConditionName").toString());
			    	
				    result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
				    if(result  <=0 ){
				    	flag="0";	
				    	break;
				    }
				    else{
				    	result=0;		
				    }	
				    insertMap.clear();
    			}
	    		else{//主指标,不存在统计项就是自己本身。配置规则就是自己本身而已
	    			String kpiCode="";	    			
		    		if(null ==map.get("areaNo")){
		    			kpiCode=kpiCode+KpiImportActor_AREA_NO+"C";
		    		}
		    		else if("".equals(map.get("areaNo").toString())){
		    			kpiCode=kpiCode+KpiImportActor_AREA_NO+"C";
		    		}
		    		else{
		    			kpiCode=kpiCode+map.get("areaNo").toString()+"C";
		    		}
		    		// The main code is whatever KpiInsertActor.dealMainKpiCode returns for the
		    		// prefix; "A" and four zeros then complete the full code.
		    		kpiCode=KpiInsertActor.dealMainKpiCode(map, kpiCode, commonDao);
		    		insertMap.put("mainKpiCode", kpiCode);
		    		kpiCode=kpiCode+"A";
		    		
			    	Integer kpiId ;			    	
			    	kpiId =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveKpiId", map);
		    		if(kpiId ==null){
		    			kpiId = 1;
		    		}else{
		    			kpiId=kpiId+1;
		    		}
		    		
			    	String nowKpiCode=kpiCode+"0000";		    	
			    	
			    	//taskId和SysId
			    	if(null ==map.get("sysId")){
	        			insertMap.put("sysId", KpiImportActor_SYS_ID);
	    			}
	    			else if("".equals(map.get("sysId").toString())){
	    				insertMap.put("sysId", KpiImportActor_SYS_ID);
	    			}
	    			else{
	    				insertMap.put("sysId", map.get("sysId").toString());
	    			}
	        		
	        		if(null ==map.get("taskId")){
	        			insertMap.put("taskId",KpiImportActor_TASK_ID);
	    			}
	    			else if("".equals(map.get("taskId").toString())){
	    				insertMap.put("taskId", KpiImportActor_TASK_ID);
	    			}
	    			else{
	    				insertMap.put("taskId", map.get("taskId").toString());
	    			}
	        		
	        		if(null ==map.get("areaNo")){
	    				insertMap.put("areaNo", KpiImportActor_AREA_NO);
	    			}
	    			else if("".equals(map.get("areaNo").toString())){
	    				insertMap.put("areaNo", KpiImportActor_AREA_NO);
	    			}
	    			else{
	        			insertMap.put("areaNo", map.get("areaNo").toString());
	    			}
	        		
		    		if(null ==map.get("orgNo")){
		    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		    		}
		    		else if("".equals(map.get("orgNo").toString())){
		    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
		    		}
		    		else{
		    			insertMap.put("orgNo", map.get("orgNo").toString());
		    		}
		    		
		    		if(null ==map.get("managerNo")){
		    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		    		}
		    		else if("".equals(map.get("managerNo").toString())){
		    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
		    		}
		    		else{
		    			insertMap.put("managerNo", map.get("managerNo").toString());
		    		}
		    		
		    		if(null ==map.get("privateFlag") || "".equals(map.get("privateFlag").toString())){
	        			insertMap.put("privateFlag","1");
		    		}
		    		else{
	        			insertMap.put("privateFlag",map.get("privateFlag").toString());
		    		}
			    	insertMap.put("kpiName", map.get("kpiName").toString());
			    	insertMap.put("mainKpiName", map.get("kpiName").toString());
			    	insertMap.put("kpiId", kpiId);
			    	insertMap.put("kpiCode", nowKpiCode);
			    	insertMap.put("nodeId", map.get("kpiCategoryId").toString());
			    	insertMap.put("kpiUsed", map.get("kpiUsed").toString());
			    	insertMap.put("bizLine", map.get("bizLine").toString());        		
	        		insertMap.put("applyType", map.get("applyType").toString());
	        		insertMap.put("isminu", map.get("isminu").toString());
	        		insertMap.put("kpiSortNo","00");
	        		
	        		Date nowDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    		String currentDay = sdf.format(nowDate).toString();
		    		insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
	        		
			    	allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

			    	int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForDeriveFotNotUsed",insertMap);
				    if(result  <=0 ){
				    	flag="0";	
				    	break;
				    }
				    else{
				    	result=0;	
				    }
				    //派生指标规则
				    Integer ruleId;
		    		ruleId = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiDeriveRuleId", map);
		    		if(null == ruleId){
		    			ruleId = 1;
		    		}else{
		    			ruleId=ruleId+1;
		    		}
		    		insertMap.put("ruleId", ruleId);	
		        	//非空参数  当月第一天
				    String monthFirstDay = sdf.format(nowDate).toString();
		    		monthFirstDay =monthFirstDay.substring(0, (monthFirstDay.length()-2))+"01";
		    		if(null ==map.get("startDate")){
		    			insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));		
		    		}
		    		else if("".equals(map.get("startDate").toString())){
		    			insertMap.put("startDate",StringUtil.asDate(monthFirstDay, "yyyy-MM-dd"));
		    		}
		    		else{
		    			insertMap.put("startDate",StringUtil.asDate(map.get("startDate").toString(), "yyyy-MM-dd"));
		    		}
		    			
		    		if(null ==map.get("endDate")){
		    			insertMap.put("endDate",StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    		}
		    		else if("".equals(map.get("endDate").toString())){
		    			insertMap.put("endDate", StringUtil.asDate("2099-12-31", "yyyy-MM-dd"));	
		    		}
		    		else{
		    			insertMap.put("endDate",StringUtil.asDate(map.get("endDate").toString(), "yyyy-MM-dd"));
		    		}
			    	insertMap.put("ruleCondition", map.get("ruleConditionCode").toString());
			    	insertMap.put("ruleConditionView", map.get("ruleConditionName").toString());
			    	result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiDeriveValue",insertMap);
				    if(result  <=0 ){
				    	flag="0";	
				    	break;
				    }
				    else{
				    	result=0;	
				    }	
				    insertMap.clear();
	    		}
    		}
    		
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		flag="0";
		}    	
    	String[] resultArr = {flag,allKpiCode};
    	return resultArr;
    }
    
    
    
    /**
     * Manual KPIs get a single info row and no rule row. The code is dealMainKpiCode(area + "I") +
     * "A0000", and kpiId is the manual-KPI maximum plus one. Returns {flag, code followed by a
     * comma}.
     */
    public String[] insertNewKpiTypeI(HashMap<String, Object> map){
    	String allKpiCode="";
    	String flag ="1";
    	try {
	    	HashMap<String, Object> param = new HashMap<String, Object>();
	    	HashMap<String, Object> queryMap = new HashMap<String, Object>();
	    	HashMap<String, Object> insertMap = new HashMap<String, Object>();

			//主指标，不存在统计项就是自己本身。配置规则就是自己本身而已
			String kpiCode="";	    			
			if(null ==map.get("areaNo")){
				kpiCode=kpiCode+KpiImportActor_AREA_NO+"I";
			}
			else if("".equals(map.get("areaNo").toString())){
				kpiCode=kpiCode+KpiImportActor_AREA_NO+"I";
			}
			else{
				kpiCode=kpiCode+map.get("areaNo").toString()+"I";
			}
			kpiCode=KpiInsertActor.dealMainKpiCode(map, kpiCode, commonDao);
			insertMap.put("mainKpiCode", kpiCode);
			kpiCode=kpiCode+"A";
			
			Integer kpiId ;			    	
			kpiId =(Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.kpiQuery.queryKpiInputKpiId", map);
			if(null == kpiId){
				kpiId = 1;
			}else{
				kpiId=kpiId+1;
			}
			
			String nowKpiCode=kpiCode+"0000";		    	
			
			//taskId和SysId
			if(null ==map.get("sysId")){
				insertMap.put("sysId", KpiImportActor_SYS_ID);
			}
			else if("".equals(map.get("sysId").toString())){
				insertMap.put("sysId", KpiImportActor_SYS_ID);
			}
			else{
				insertMap.put("sysId", map.get("sysId").toString());
			}
			
			if(null ==map.get("taskId")){
				insertMap.put("taskId",KpiImportActor_TASK_ID);
			}
			else if("".equals(map.get("taskId").toString())){
				insertMap.put("taskId", KpiImportActor_TASK_ID);
			}
			else{
				insertMap.put("taskId", map.get("taskId").toString());
			}
			
			if(null ==map.get("areaNo")){
				insertMap.put("areaNo", KpiImportActor_AREA_NO);
			}
			else if("".equals(map.get("areaNo").toString())){
				insertMap.put("areaNo", KpiImportActor_AREA_NO);
			}
			else{
				insertMap.put("areaNo", map.get("areaNo").toString());
			}
			
			if(null !=map.get("orgNo") && !"".equals(map.get("orgNo").toString()))
			{
				insertMap.put("orgNo", map.get("orgNo").toString());
    		}
    		else{
    			insertMap.put("orgNo", UserAuthenticator.currentAuthenticator().getUser().getDeptcode());
    		}

    		if(null != map.get("managerNo") && !"".equals(map.get("managerNo").toString()))
			{
				insertMap.put("managerNo", map.get("managerNo").toString());
    		}
    		else{
    			insertMap.put("managerNo", UserAuthenticator.currentAuthenticator().getUser().getUserCode());
    		}
    		
    		if(null != map.get("privateFlag") && !"".equals(map.get("privateFlag").toString())){
    			insertMap.put("privateFlag",map.get("privateFlag").toString());
    		}
    		else{
    			insertMap.put("privateFlag","1");
    		}

			insertMap.put("kpiName", map.get("kpiName").toString());
	    	insertMap.put("mainKpiName", map.get("kpiName").toString());
	    	insertMap.put("kpiId", kpiId);
	    	insertMap.put("kpiCode", nowKpiCode);
	    	insertMap.put("nodeId", map.get("kpiCategoryId").toString());
	    	insertMap.put("kpiUsed", map.get("kpiUsed").toString());
	    	insertMap.put("bizLine", map.get("bizLine").toString());        		
		    insertMap.put("applyType", map.get("applyType").toString());
		    insertMap.put("isminu", map.get("isminu").toString());
		    insertMap.put("kpiSortNo","00");
		        
		    Date nowDate = new Date();
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    String currentDay = sdf.format(nowDate).toString();
		    insertMap.put("currentDay", StringUtil.asDate(currentDay, "yyyy-MM-dd"));
		        		
	        allKpiCode=allKpiCode+insertMap.get("kpiCode").toString()+",";

		    // A zero row count sets flag "0", which insertExcelsIntoDB turns into a rollback of
		    // the whole import.
		    int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.addMoKpiInfoValueForInputForNotUsed",insertMap);
		    if(result  <=0 ){
		    	flag="0";	
		    }
		    else{
		    	result=0;	
		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    		flag="0";
		}    	
    	String[] resultArr = {flag,allKpiCode};
    	return resultArr;
    }
    
    /**
     * Processes each new code whose character at index 4 is "C", which is the type letter when the
     * area code has four characters. It reads that KPI's rule, replaces each "K<name>" inside
     * brackets with the KPI code found for that name, and writes the rule back. For example,
     * "[KRev.O$x$]" with Rev coded as X becomes "[X.O$x$]". Numeric brackets are left alone.
     * Returns "1", or "0" when any update affected no row or an exception occurred.
     */
    public String replaceDeriveKpiRuleConditionCode(String allKpiCode){
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	HashMap<String, String> queryMap = new HashMap<String, String>();
    	String flag ="1";
    	try {
    		//根据allKpiCode ，计算出kpiId和ruleId,然后再替换
    		if(!"".equals("allKpiCode") && null != allKpiCode){
    			String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length()-1).split(",");
    			for(int i=0; i<allKpiCodes.length;i++){
    				if(allKpiCodes[i].substring(4, 5).equals("C")){
    					queryMap.put("kpiCode", allKpiCodes[i]);
    					List dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
    					String ruleCondition ="";
    					String kpiId ="";
    					String ruleId="";
    					String midRuleCondition ="";
    					if(dbs.size()>0){
    						param =(HashMap)dbs.get(0);
    						ruleCondition = param.get("ruleCondition").toString();
    						kpiId=param.get("kpiId").toString();
    						ruleId=param.get("ruleId").toString();
    						
    						queryMap.clear();
    					}
    					if(!"".equals(ruleCondition) && null != ruleCondition){
    						String midRuleConditionName="";
    			        	String midRule = ruleCondition;
							while(midRule.indexOf("[") !=-1 && midRule.indexOf("]") !=-1){	
								midRuleConditionName =midRuleConditionName+midRule.substring(midRule.indexOf("[")+1, midRule.indexOf("]"))+",";
								midRule=midRule.substring(midRule.indexOf("]")+1);
    						}
    						if(midRuleConditionName.length() >0){
    							midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() -1);
    						}
							String[] midRuleConditions =midRuleConditionName.split(",");
							for(int j=0;j<midRuleConditions.length;j++){
								String kpiName ="";
								try {//判断是否为数字
									Double d = Double.parseDouble(midRuleConditions[j]); 
				        			
								} catch (Exception e) {
									if(midRuleConditions[j].indexOf(".") !=-1){
										// The name runs from just after the first 'K' to the first
										// '.'. Without a dot, it runs to ')' or to the end of the
										// text.
										kpiName=midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].indexOf("."));
					    				queryMap.put("kpiName", kpiName);	
					    				queryMap.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getAreano());
					    				dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiNameWhenReplaceKpiName", queryMap);
					    				if(dbs.size()>0){
											param =(HashMap)dbs.get(0);
											String replacedKpi = midRuleConditions[j].replace("K"+kpiName,param.get("kpiCode").toString());
											String originalKpi = midRuleConditions[j];
											ruleCondition=ruleCondition.replace("["+originalKpi+"]", "["+replacedKpi+"]");
					    				}								    				
									}
				        			else{
				        				if(midRuleConditions[j].indexOf(")") !=-1){
				        					kpiName=midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].indexOf(")"));
				        				}
				        				else{
				        					kpiName=midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].length());
				        				}		 				    				
					    				queryMap.put("kpiName", kpiName);			    				
					    				queryMap.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getAreano());
					    				dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryKpiCodeForKpiNameForAreaNo", queryMap);
					    				if(dbs.size()>0){
											param =(HashMap)dbs.get(0);
											String replacedKpi = midRuleConditions[j].replace("K"+kpiName,param.get("kpiCode").toString());
											String originalKpi = midRuleConditions[j];
											ruleCondition=ruleCondition.replace("["+originalKpi+"]", "["+replacedKpi+"]");
					    				}		    				
				        			}
						    	}
			        		}		    					    			    				
    					}
        				//更新派生指标的规则
        				queryMap.put("ruleCondition",ruleCondition);
        				queryMap.put("kpiId",kpiId);
        				queryMap.put("ruleId",ruleId);
        				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition",queryMap);	
				    	if(result > 0 ){
		        			result=0;
				    	}
				    	else{
				    		flag="0";	
				    	}
    				}    					
    			}    		
    		}
		} catch (Exception e) {
			e.printStackTrace();
			flag="0";
		}
    	return flag;
    }
    
    
    //规则公式中的中括号换成K()
    public String replaceDeriveKpiRuleConditionCodeForKuoHao(String allKpiCode){
    	HashMap<String, Object> param = new HashMap<String, Object>();
    	HashMap<String, String> queryMap = new HashMap<String, String>();
    	String flag ="1";
    	try {
    		//根据allKpiCode ，计算出kpiId和ruleId,然后再替换
    		if(!"".equals("allKpiCode") && null != allKpiCode){
    			String[] allKpiCodes = allKpiCode.substring(0, allKpiCode.length()-1).split(",");
    			for(int i=0; i<allKpiCodes.length;i++){
    				if(allKpiCodes[i].substring(4, 5).equals("C")){
    					queryMap.put("kpiCode", allKpiCodes[i]);
    					List dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleConditionForImport", queryMap);
    					String ruleCondition ="";
    					String kpiId ="";
    					String ruleId="";
    					String midRuleCondition ="";
    					if(dbs.size()>0){
    						param =(HashMap)dbs.get(0);
    						ruleCondition = param.get("ruleCondition").toString();
    						ruleCondition = ruleCondition.replace("[", "K(");
    						ruleCondition = ruleCondition.replace("]", ")");
    						kpiId=param.get("kpiId").toString();
    						ruleId=param.get("ruleId").toString();
    						
    						queryMap.clear();
    					}
    					
    					//更新派生指标的规则
        				queryMap.put("ruleCondition",ruleCondition);
        				queryMap.put("kpiId",kpiId);
        				queryMap.put("ruleId",ruleId);
        				int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.kpiImport.updateMoKpiInfoForDeriveRuleCondition",queryMap);	
				    	if(result > 0 ){
		        			result=0;
				    	}
				    	else{
				    		flag="0";	
				    	}
    				}    					
    			}    		
    		}
		} catch (Exception e) {
			e.printStackTrace();
			flag="0";
		}
    	return flag;
    }
    
    //校验派生指标配置公式中是否出现引用自己或循环引用的情况
    public String checkDeriveKpiRuleConditionIsCorrect(String kpiCode,String beforeKpiCode){
		String flag ="";
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			HashMap<String, String> queryMap = new HashMap<String, String>();
			
			String ruleCondition = "";
			queryMap.put("kpiCode", kpiCode);
			List dbs =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.queryDeriveKpiRuleCondition", queryMap);
			String kpiId ="";
			if(dbs.size()>0){
				param =(HashMap)dbs.get(0);
				if(null != param){
					ruleCondition = param.get("ruleCondition").toString();
				}
			}
			if(!"".equals(ruleCondition) && null != ruleCondition){
				String midRuleCondition = ruleCondition;
				//去掉规则中的括号
				midRuleCondition= midRuleCondition.replaceAll("\\(", "");
				if(midRuleCondition.indexOf("(")>-1){
					
				}
				if(midRuleCondition.indexOf(")")>-1){
					midRuleCondition=midRuleCondition.replaceAll("\\)", "");
				}
				
				String midRuleConditionName="";
				String midRule =midRuleCondition;
				while(midRule.indexOf("[") !=-1 && midRule.indexOf("]") !=-1){	
					midRuleConditionName =midRuleConditionName+midRule.substring(midRule.indexOf("[")+1, midRule.indexOf("]"))+",";
					midRule=midRule.substring(midRule.indexOf("]")+1);
				}
				if(midRuleConditionName.length() >0){
					midRuleConditionName = midRuleConditionName.substring(0, midRuleConditionName.length() -1);
				}else{
					//没有中括号的情况
					midRule = midRule.replace("+", ",");
					midRule = midRule.replace("-", ",");
					midRule = midRule.replace("*", ",");
					midRule = midRule.replace("/", ",");
					midRuleConditionName = midRule;
				}
				String[] midRuleConditions =midRuleConditionName.split(",");
				for(int j=0;j<midRuleConditions.length;j++){
					String judgeKpiCode ="";
					try {//判断是否为数字
						Double d = Double.parseDouble(midRuleConditions[j]);
	        			
					} catch (Exception e) {
	        			if(midRuleConditions[j].indexOf(".") !=-1){
	        				judgeKpiCode=midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].indexOf("."));
	        			}
	        			else{
	        				judgeKpiCode=midRuleConditions[j].substring(midRuleConditions[j].indexOf("K")+1, midRuleConditions[j].length());
	        			}
	    				queryMap.put("kpiName", judgeKpiCode);	
		        		queryMap.put("areaNo",UserAuthenticator.currentAuthenticator().getUser().getAreano());
		        		List kpiTypes =commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.kpiImport.querySomeOneKpiIsDeriveKpiForKpiName", queryMap);	
		        		String kpiType="";
		        		if(null != kpiTypes && kpiTypes.size()>0){
		        			 param =(HashMap)kpiTypes.get(0);
		        			 kpiType =param.get("kpiType").toString();
		        			 judgeKpiCode =param.get("kpiCode").toString();
		        		}
		        		// Base and manual KPIs have no derived rule of their own. For other types,
		        		// a reference to the KPI being checked is itself an error.
		        		if(kpiType.equals("B") || kpiType.equals("I")){
		        			//基础指标和手工指标不需再校验
		        			flag ="1";
		        		}
		        		else{
		        			//引用了自己
		        			if(judgeKpiCode.equals(kpiCode)){
		        				flag="0";
		        			}	    				
		        		}
	    				if(flag.equals("0")){
	    					return flag;
	    				}
	    				//引用了已校验过的指标则报错，否则递归校验
    					if(!"".equals(beforeKpiCode) && null != beforeKpiCode){
    						String[] beforeKpiCodes = beforeKpiCode.split(",");
    						for(int k=0;k<beforeKpiCodes.length;k++){
    							if(judgeKpiCode.equals(beforeKpiCodes[k])){
    								flag="0";
    								break;
    							}
    						}
    						// A code already on the chain means a cycle. Otherwise this code is
    						// appended and the referenced KPI is checked recursively.
    						if(!flag.equals("0")){
    							beforeKpiCode=beforeKpiCode+","+kpiCode;
    							flag=checkDeriveKpiRuleConditionIsCorrect(judgeKpiCode,beforeKpiCode);
    						}
    					}
	    				
	    				if(flag.equals("0")){
	    					return flag;
	    				}
	    				// Resets the chain to just this code, so the next reference in the same
	    				// rule is checked along a fresh path.
	    				beforeKpiCode=kpiCode;
					}
				}
			}
			else{
				// A KPI with no stored rule cannot close a cycle.
				flag ="1";
			}							
		} catch (Exception e) {
			e.printStackTrace();
			flag="0";
		}	    	    	
    	return flag;
    }
    
    /**
	 * 在规则中的字段名前加上数据源别名
	 * @param rULE_CONDITION_U
	 * @param dataCols 
	 * @param dataSrc 
	 * @return
	 */
	private String conditionAddDataSrcAlias(String rULE_CONDITION_U, Set<String> dataCols, String dataSrc) {
		// First strips existing "T<dataSrc>." prefixes, so names that already have one are not
		// prefixed twice. It then prefixes every known column name that stands alone, meaning not
		// after a word character or '.' and not before a word character. Example for source 27 and
		// column bal: "bal>0 and T27.bal<5 and x.bal=1 and balance>2" becomes "T27.bal>0 and
		// T27.bal<5 and x.bal=1 and balance>2".
		rULE_CONDITION_U = rULE_CONDITION_U.replaceAll("T" + dataSrc + ".", "");
		for(String str : dataCols) {
			rULE_CONDITION_U = rULE_CONDITION_U.replaceAll("(?<![\\w.])" + Pattern.quote(str) + "(?!\\w)", "T" + dataSrc + "." + str);
		}
		return rULE_CONDITION_U;
	}
    
}
