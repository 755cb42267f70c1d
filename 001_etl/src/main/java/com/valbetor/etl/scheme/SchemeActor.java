/*
 * Serves the backup and cleanup scheme screens. Each public method reads named request fields,
 * builds a String map of parameters, runs a named statement through commonDao and writes either
 * result records or retCode/retMessage back into the response. A scheme is identified by code plus
 * type, which list pages pass as one "code@type" key. A scheme whose strategy is TABLE also has
 * link rows naming its tables, and these are deleted and rebuilt after the scheme row is written.
 * Import reads the first sheet of an uploaded workbook through getExcelValue and getCellValue and
 * stores each row much as addScheme does. Execution passes the scheme key, the current user and
 * the session's data source to DBBackupClearFacade.
 */
package com.valbetor.etl.scheme;

import com.valbetor.etl.dbbc.DBBackupClearFacade;
import com.valbetor.etl.dbbc.bean.BackupClearParameter;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.ds.ProviderFactory;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/***
 * 备份清理方案模块
 * */
public class SchemeActor extends Actor {

    /**
     * Marker that the form puts in execFrequency for the "n days" choice. addScheme and
     * updateScheme replace it with the request's days value, so "a[n]" with days 7 becomes "a7".
     * querySchemeByCode turns a stored value back into the marker plus a separate days field.
     */
    private final static String FREQ_SIGN = "[n]";

    /**
     * 方案管理 查询备份方案列表查询
     */
    public void querySchemeList() {
        try {
            // Both filters come from the look.* form fields. The code is wrapped in % on both
            // sides for a contains-style match, and the type is passed unchanged.
            String code = req.getReqDataStr("look.code");
            String type = req.getReqDataStr("look.type");

            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("code", '%' + code + '%');
            hashmap.put("type", type);
            String pageNo = req.getReqDataStr("pageNum");
            // pageNum is optional, and without it the page already held by req is used. A
            // non-numeric value throws inside the try, so the error is only printed and no records
            // reach the response.
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }

            // The page info set above limits the rows returned. removeContent detaches the
            // result's children so they can be attached to the response.
            Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.scheme.querySchemelistPage", req.getReqPageInfo(), hashmap);
            req.addRspData(e.removeContent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 导出备份方案列表
     */
    public void scheme_export() {
        try {
            String code = req.getReqDataStr("look.code");
            String type = req.getReqDataStr("look.type");

            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("code", '%' + code + '%');
            hashmap.put("type", type);

            // Uses the same list statement as querySchemeList but without page info, so every
            // scheme matching the filters is exported.
            Element element1 = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.scheme.querySchemelistPage", hashmap);

            // ExcelUtil.exportExcel takes a list of element lists, and here one inner list holds
            // the single result element.
            List<List<Element>> list = new ArrayList<List<Element>>();
            list.add(new ArrayList<Element>());
            list.get(0).add(element1);

            // The two name arguments are the only difference from cleanScheme_export, which runs
            // the same query with the same filters.
            String filePath = ExcelUtil.exportExcel(list, null, "schemeExport", "schemeExport");
            String fileName = "备份方案管理.xls";
            req.addRspFilePathName(filePath, fileName);

        } catch (Exception e) {
            // On any failure only errMsg is set and no file is attached to the response.
            try {
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 导出清理方案列表
     */
    public void cleanScheme_export() {
        try {
            String code = req.getReqDataStr("look.code");
            String type = req.getReqDataStr("look.type");

            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("code", '%' + code + '%');
            hashmap.put("type", type);

            // Same statement and filters as scheme_export. The rows are narrowed only by the
            // look.type value the caller sends.
            Element element1 = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.scheme.querySchemelistPage", hashmap);

            List<List<Element>> list = new ArrayList<List<Element>>();
            list.add(new ArrayList<Element>());
            list.get(0).add(element1);

            String filePath = ExcelUtil.exportExcel(list, null, "cleanSchemeExport", "cleanSchemeExport");
            String fileName = "清理方案管理.xls";
            req.addRspFilePathName(filePath, fileName);

        } catch (Exception e) {
            try {
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 添加方案数据方法
     */
    public void addScheme() {
        try {
            String schemeCode = req.getReqDataStr("schemeCode");
            String schemeName = req.getReqDataStr("schemeName");
            String schemeType = req.getReqDataStr("schemeType");
            String schemeStrategy = req.getReqDataStr("schemeStrategy");
            String execFrequency = req.getReqDataStr("execFrequency");
            String execStrategy = req.getReqDataStr("execStrategy");
            String execCondition = req.getReqDataStr("execCondition");
            String backupPath = req.getReqDataStr("backupPath");
            String customProgram = req.getReqDataStr("customProgram");
            String includeSchema = req.getReqDataStr("includeSchema");
            String beginDate = req.getReqDataStr("beginDate");
            String endDate = req.getReqDataStr("endDate");
            String backupFirst = req.getReqDataStr("backupFirst");
            String schemeRef = req.getReqDataStr("schemeRef");

            // One map serves both the duplicate check and the insert.
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("schemeCode", schemeCode);
            hashmap.put("schemeName", schemeName);
            hashmap.put("schemeType", schemeType);
            hashmap.put("schemeStrategy", schemeStrategy);
            // 如果是n日前
            if (execFrequency.contains(FREQ_SIGN)) {
                // The marker is replaced with the separate days field, so "a[n]" with days 30
                // gives "a30". querySchemeByCode later treats everything after the first character
                // as the day count, so the round trip needs the marker to follow exactly one
                // leading character.
                String days = req.getReqDataStr("days");
                execFrequency = execFrequency.replace(FREQ_SIGN, days);
            }
            hashmap.put("execFrequency", execFrequency);
            hashmap.put("execStrategy", execStrategy);
            hashmap.put("execCondition", execCondition);
            hashmap.put("backupPath", backupPath);
            hashmap.put("customProgram", customProgram);
            // A blank includeSchema is stored as "0". scheme_import applies the same default.
            if (StringUtil.isBlank(includeSchema)) {
                includeSchema = "0";
            }
            hashmap.put("includeSchema", includeSchema);
            hashmap.put("beginDate", beginDate);
            hashmap.put("endDate", endDate);
            // When backupFirst is empty it defaults to "1" and schemeRef to "".
            if (StringUtil.isNullOrEmpty(backupFirst))
                // 1表示是首备
                hashmap.put("backupFirst", "1");
            else
                hashmap.put("backupFirst", backupFirst);
            // Any supplied backupFirst value, including "1", keeps the request's schemeRef as
            // sent.
            if (StringUtil.isNullOrEmpty(backupFirst))
                hashmap.put("schemeRef", "");
            else
                hashmap.put("schemeRef", schemeRef);

            // 判断重复
            Integer exist = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.scheme.existScheme", hashmap);
            // existScheme yields a count. Any match ends the request with retCode 300 before
            // anything is written.
            if (exist > 0) {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "方案编码已存在！");
                return;
            }

            // Only a positive affected-row count leads to the link rows and the 200 reply.
            int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.scheme.addScheme", hashmap);
            if (result > 0) {
                if ("TABLE".equals(schemeStrategy)) {// 策略是表：方案_表关系表
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("schemeCode", schemeCode);
                    map.put("schemeType", schemeType);
                    // Link rows already stored under the same code and type are removed first, so
                    // the final set is exactly the list in the request.
                    commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.scheme.deleteSchemeTable", map);
                    String table = req.getReqDataStr("table");
                    // table is comma-separated, so "T1,T2" inserts two links. The same map is
                    // reused, and only tableName changes per insert. Entries are not trimmed.
                    String[] tables = table.split(",");
                    for (String tableName : tables) {
                        map.put("tableName", tableName);
                        commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.scheme.addSchemeTable", map);
                    }
                }
                // The same five response fields are sent on every outcome, and only retCode and
                // retMessage vary.
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "新增成功");
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("forwardUrl", "");

            } else {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "新增失败");
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("forwardUrl", "");
            }
        } catch (Exception e) {
            // Any exception, including one from the link inserts after the scheme row was written,
            // is reported as 新增失败.
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "新增失败");
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("forwardUrl", "");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 下载方案管理模板
     */
    public void downLoadSchemeTemplate() {
        try {
            // Serves the fixed file schemeTemplate.xls from ExcelUtil's Excel directory under a
            // Chinese download name.
            String filePath = ExcelUtil.getExcelPath() + File.separator + "schemeTemplate.xls";
            String fileName = "方案管理模板.xls";
            req.addRspFilePathName(filePath, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 方案导入
     */
    @SuppressWarnings("deprecation")
    public void scheme_import() {
        try {
            // 获取上传的文件
            Element ele = req.getReqData();
            // The upload arrives as a filename element whose fileid attribute identifies the
            // stored BimisFile. Only the first such element is used.
            Element filename = (Element) ele.getChildren("filename").get(0);
            String fileid = filename.getAttributeValue("fileid");
            BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
            InputStream is = file.getFileDataAsStream();
            String fileStr = file.getFileExt();
            // The extension is checked before any parsing, so a "csv" upload returns retCode 300
            // with no rows read. The comparison is case-sensitive, so "XLS" is refused too.
            if (!(fileStr.equals("xls") || fileStr.equals("xlsx"))) {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
                return;
            }
            // 创建EXCEL工作簿对象
            Workbook wbs = null;
            // HSSF reads the older binary format and XSSF the OOXML format. The check above
            // guarantees one of them runs, so wbs is set before use.
            if (fileStr.equals("xls")) { // 2003版EXCEL
                wbs = new HSSFWorkbook(is);
            } else if (fileStr.equals("xlsx")) { // 2007版EXCEL
                wbs = new XSSFWorkbook(is);
            }
            // 获取工作表
            Sheet sheet = wbs.getSheetAt(0);// 索引从0开始，即：工作表1
            // Only the first sheet is read. Rows become Scheme objects without any required-field
            // check.
            List<Scheme> list = getExcelValue(sheet);

            int succ = 0;
            // total counts every parsed row. Rows skipped as duplicates and rows whose insert
            // returns zero both end up in the failure count.
            int total = list.size();

            for (Scheme object : list) {

                HashMap<String, String> hashmap = new HashMap<String, String>();
                hashmap.put("schemeCode", object.getSchemeCode());
                hashmap.put("schemeName", object.getSchemeName());
                hashmap.put("schemeType", object.getSchemeType());
                hashmap.put("schemeStrategy", object.getSchemeStrategy());
                hashmap.put("execFrequency", object.getExecFrequency());
                hashmap.put("execStrategy", object.getExecStrategy());
                hashmap.put("execCondition", object.getExecCondition());
                hashmap.put("backupPath", object.getBackupPath());
                hashmap.put("customProgram", object.getCustomProgram());
                String includeSchema = object.getIncludeSchema();
                if (StringUtil.isBlank(includeSchema)) {
                    includeSchema = "0";
                }
                hashmap.put("includeSchema", includeSchema);
                hashmap.put("beginDate", object.getBeginDate());
                hashmap.put("endDate", object.getEndDate());
                String backupfirst = object.getBackupFirst();
                if (StringUtil.isNullOrEmpty(object.getBackupFirst())) {
                    // 1表示是首备
                    hashmap.put("backupFirst", "1");
                } else {
                    hashmap.put("backupFirst", object.getBackupFirst());
                }

                // Same pairing as addScheme: an empty backupFirst cell stores "1" with an empty
                // reference, and otherwise the sheet's reference column is kept.
                if (StringUtil.isNullOrEmpty(backupfirst)) {
                    hashmap.put("schemeRef", "");
                } else {
                    hashmap.put("schemeRef", object.getSchemeRef());
                }

                // 判断重复
                Integer exist = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.scheme.existScheme", hashmap);
                // A duplicate code is skipped without a message and does not stop the remaining
                // rows. It shows only in the final failure count.
                if (exist > 0) {
                    continue;
                }

                int result = commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.scheme.addScheme", hashmap);

                if (result > 0) {
                    if ("TABLE".equals(object.getSchemeStrategy())) {// 策略是表：方案_表关系表
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("schemeCode", object.getSchemeCode());
                        map.put("schemeType", object.getSchemeType());
                        commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.scheme.deleteSchemeTable", map);
                        // The table list is taken from the request, not from the sheet, so every
                        // imported TABLE scheme gets the same links; a request without one links none.
                        String table = req.getReqDataStr("table");
                        String[] tables = StringUtil.isBlank(table) ? new String[0] : table.split(",");
                        for (String tableName : tables) {
                            map.put("tableName", tableName);
                            commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.scheme.addSchemeTable", map);
                        }
                    }
                    succ++;
                }
            }

            // Five rows with one duplicate give "4条数据导入成功,1条数据未导入成功" and retCode 300. retCode is
            // 200 only when every row was inserted, which includes an empty sheet (0 of 0).
            req.addRspData(new Element("retMessage").setText(succ + "条数据导入成功," + (total - succ) + "条数据未导入成功"));
            req.addRspData(new Element("retCode").setText(succ == total ? "200" : "300"));
            req.addRspData(new Element("callbackType").setText("closeCurrent"));

        } catch (BimisException re) {
            try {
                req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
                req.addRspData(new Element("retCode").setText("300"));
                req.addRspData(new Element("callbackType").setText("closeCurrent"));
            } catch (JDOMException e) {
                e.printStackTrace();
            }
            return;
        } catch (Exception e) {
            try {
                req.addRspData(new Element("retMessage").setText("导入失败。"));
                req.addRspData(new Element("retCode").setText("300"));
                req.addRspData(new Element("callbackType").setText("closeCurrent"));
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 判断当前导入的数据必填项存在否？
     */
    private boolean isRequiredFieldNull(Scheme object) {

        // Returns true at the first of the eight checked fields that is null. Only null fails, so
        // an empty string counts as present.
        if (object.getSchemeCode() == null)
            return true;
        if (object.getSchemeStrategy() == null)
            return true;
        if (object.getExecStrategy() == null)
            return true;
        if (object.getSchemeName() == null)
            return true;
        if (object.getExecFrequency() == null)
            return true;
        if (object.getIncludeSchema() == null)
            return true;
        if (object.getBeginDate() == null)
            return true;
        if (object.getEndDate() == null)
            return true;
        return false;
    }

    /**
     * 方案管理 获取表格中信息并封装为对象
     * 
     * @throws ParseException
     */
    private List<Scheme> getExcelValue(Sheet sheet) throws ParseException {

        List<Scheme> list = new ArrayList<Scheme>();

        // Row 0 is taken as the header and skipped, and getLastRowNum is the last row index, hence
        // <=. Rows never created come back null and are skipped. A row whose cells are all empty
        // still yields a Scheme of empty strings.
        for (int i = 1; i <= sheet.getLastRowNum(); i++) {
            // 获取某一行
            Row row = sheet.getRow(i);
            if (null != row) {
                Scheme object = new Scheme();
                // 获取该行列值
                String schemeCode = getCellValue(row.getCell(0)).substring(0, getCellValue(row.getCell(0)).indexOf("."));
                // Column positions are fixed: 0 code, 1 name, 2 type, 3 strategy, 4 frequency, 5
                // exec strategy, 6 condition, 7 backup path, 8 custom program, 9 include schema,
                // 10 begin, 11 end, 12 first backup, 13 reference.
                String schemeName = getCellValue(row.getCell(1));
                String schemeType = getCellValue(row.getCell(2));

                String schemeStrategy = getCellValue(row.getCell(3));
                // These columns are kept exactly as getCellValue renders them. A numeric cell
                // keeps its ".0" suffix, and a date-formatted cell arrives as Date.toString text
                // such as "EEE MMM dd HH:mm:ss zzz yyyy".
                String execFrequency = getCellValue(row.getCell(4));
                String execStrategy = getCellValue(row.getCell(5));
                String execCondition = getCellValue(row.getCell(6));
                String backupPath = getCellValue(row.getCell(7));
                String customProgram = getCellValue(row.getCell(8));
                // Same cut as the scheme code: "0.0" becomes "0". An empty cell stays "", so the
                // include-schema default applies.
                String includeSchema = StringUtils.substringBefore(getCellValue(row.getCell(9)), ".");
                String beginDate = getCellValue(row.getCell(10));
                String endDate = getCellValue(row.getCell(11));
                // Same cut: "1.0" becomes "1". An empty cell stays "", so the first-backup default
                // applies.
                String backupFirst = StringUtils.substringBefore(getCellValue(row.getCell(12)), ".");
                // Unlike columns 9 and 12, the reference keeps any ".0" a numeric cell produces.
                String schemeRef = getCellValue(row.getCell(13));

                object.setSchemeCode(schemeCode);
                object.setSchemeName(schemeName);
                object.setSchemeType(schemeType);
                object.setSchemeStrategy(schemeStrategy);
                object.setExecStrategy(execStrategy);
                object.setExecFrequency(execFrequency);
                object.setExecCondition(execCondition);
                object.setBackupPath(backupPath);
                object.setCustomProgram(customProgram);
                object.setIncludeSchema(includeSchema);
                object.setBeginDate(beginDate);
                object.setEndDate(endDate);
                object.setBackupFirst(backupFirst);
                object.setSchemeRef(schemeRef);

                list.add(object);
            }

        }
        return list;
    }

    /**
     * 方案管理 获取每个单元格的数据值（数字、日期、字符串、布尔），其他类型返回空串。
     * 
     * @param cell
     */
    public static String getCellValue(Cell cell) {

        // Starts as "", so a null cell, or a cell type not handled below such as blank, formula or
        // error, returns the empty string.
        String objValue = "";

        Object value = null;
        if (cell != null) {
            switch (cell.getCellType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    // Numbers and dates share one POI cell type. DateUtil.isCellDateFormatted
                    // tells them apart by the cell's number format.
                    if (DateUtil.isCellDateFormatted(cell)) {
                        value = cell.getDateCellValue(); // 日期型
                    } else {
                        // Boxed as a Double, so toString gives "3.0" for 3. Callers cut at the '.'
                        // where they need a whole number.
                        value = cell.getNumericCellValue(); // 数字
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = cell.getStringCellValue();// 字符串
                    break;
                case Cell.CELL_TYPE_BOOLEAN:
                    value = cell.getBooleanCellValue(); // Boolean
                    break;
            }
        }
        if (value != null) {
            // Every value is trimmed, so leading or trailing spaces in text cells are dropped.
            objValue = value.toString().trim();
        }
        return objValue;

    }

    /**
     * 方案管理 批量删除 备份方案
     */
    public void deleteScheme() {
        try {
            // Each key is "code@type", so "S01@1" splits into code S01 and type 1. A key without
            // '@' makes index 1 throw, which sends the whole batch to the rollback below.
            List<String> parampList = req.getReqDataTexts("key");
            // One transaction spans all keys. The catch block rolls back the deletes of every key
            // in the request together.
            commonDao.beginTransaction();
            if (parampList != null && parampList.size() > 0) {
                for (int i = 0; i < parampList.size(); i++) {
                    String key = parampList.get(i);
                    String schemeCode = key.split("@")[0];
                    String schemeType = key.split("@")[1];
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("schemeCode", schemeCode);
                    hashmap.put("schemeType", schemeType);
                    // 删除方案信息
                    commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.scheme.deleteSchemeTable", hashmap);
                    commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.scheme.deleteScheme", hashmap);
                }
            }
            // An empty or missing key list still commits and reports success.
            commonDao.commitTransaction();
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "删除成功！");
            req.addRspData("navTabId", "");

        } catch (Exception e) {
            try {
                commonDao.rollBack();
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "删除失败！");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 根据编码查询方案详细信息
     */
    public void querySchemeByCode() {
        try {
            String key = req.getReqDataStr("key");
            // key uses the same code@type form as deleteScheme and executeScheme.
            String schemeCode = key.split("@")[0];
            String schemeType = key.split("@")[1];
            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("schemeCode", schemeCode);
            hashmap.put("schemeType", schemeType);
            Element eleResult = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.scheme.querySchemeByCode", hashmap);
            Element e_tables = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.scheme.querySchemeTable", hashmap);
            // The link rows are folded into two comma-joined strings, so codes T1 and T2 give
            // table "T1,T2". The trailing comma is cut off, and with no links both strings stay
            // "".
            List<Element> list = e_tables.getChildren("Record");

            String table = "";
            String tableName = "";
            for (Element e : list) {
                String code = e.getChildText("tableCode");
                String name = e.getChildText("tableName");
                table = table + code + ",";
                tableName = tableName + name + ",";
            }
            if (table.contains(","))
                table = table.substring(0, table.lastIndexOf(","));
            if (tableName.contains(","))
                tableName = tableName.substring(0, tableName.lastIndexOf(","));
            // Only the first record of the scheme query is used, and the joined table fields are
            // added to it.
            Element e = (Element) eleResult.getChildren("Record").get(0);
            e.addContent(new Element("table").setText(table));
            e.addContent(new Element("tableName").setText(tableName));
            // 如果是n日前
            String execFrequency = e.getChildText("execFrequency");
            // Reverses the [n] substitution by taking everything after the first character as the
            // day count, so "a30" becomes "a[n]" with days 30. A one-character value is sent as
            // is, with no days element. replace swaps every occurrence of that text, not only the
            // tail.
            if (execFrequency.length() > 1) {
                String days = execFrequency.substring(1);
                execFrequency = execFrequency.replace(days, "[n]");
                e.getChild("execFrequency").setText(execFrequency);
                e.addContent(new Element("days").setText(days));
            }
            // removeContent moves the records, now carrying table, tableName and possibly days,
            // into the response.
            req.addRspData(eleResult.removeContent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 修改方案数据
     */
    public void updateScheme() {
        try {
            String schemeCode = req.getReqDataStr("schemeCode");
            String schemeName = req.getReqDataStr("schemeName");
            String schemeType = req.getReqDataStr("schemeType");
            String schemeStrategy = req.getReqDataStr("schemeStrategy");
            String execFrequency = req.getReqDataStr("execFrequency");
            String execStrategy = req.getReqDataStr("execStrategy");
            String execCondition = req.getReqDataStr("execCondition");
            String backupPath = req.getReqDataStr("backupPath");
            String customProgram = req.getReqDataStr("customProgram");
            String includeSchema = req.getReqDataStr("includeSchema");
            String beginDate = req.getReqDataStr("beginDate");
            String endDate = req.getReqDataStr("endDate");
            // Only a null backupFirst defaults to "1" here, so an empty value is stored as empty.
            // addScheme, by contrast, also treats "" as missing. schemeRef is not cleared when
            // backupFirst defaults.
            String backupFirst = req.getReqDataStr("backupFirst") == null ? "1" : req.getReqDataStr("backupFirst");
            String schemeRef = req.getReqDataStr("schemeRef") == null ? "" : req.getReqDataStr("schemeRef");

            HashMap<String, String> hashmap = new HashMap<String, String>();
            hashmap.put("schemeCode", schemeCode);
            hashmap.put("schemeName", schemeName);
            hashmap.put("schemeType", schemeType);
            hashmap.put("schemeStrategy", schemeStrategy);
            // 如果是n日前
            if (execFrequency.contains(FREQ_SIGN)) {
                String days = req.getReqDataStr("days");
                execFrequency = execFrequency.replace(FREQ_SIGN, days);
            }
            hashmap.put("execFrequency", execFrequency);
            hashmap.put("execStrategy", execStrategy);
            hashmap.put("execCondition", execCondition);
            hashmap.put("backupPath", backupPath);
            hashmap.put("customProgram", customProgram);
            // includeSchema is written as received, without the "0" default that addScheme applies
            // to a blank value.
            hashmap.put("includeSchema", includeSchema);
            hashmap.put("beginDate", beginDate);
            hashmap.put("endDate", endDate);
            hashmap.put("backupFirst", backupFirst);
            hashmap.put("schemeRef", schemeRef);
            int result = commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.scheme.updateScheme", hashmap);

            // A zero update count ends with 修改失败 and leaves the link rows untouched.
            if (result > 0) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("schemeCode", schemeCode);
                map.put("schemeType", schemeType);
                // Links are deleted whatever the new strategy is. Switching away from TABLE leaves
                // none, and TABLE rebuilds them from the request's comma-separated list.
                commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.scheme.deleteSchemeTable", map);

                if ("TABLE".equals(schemeStrategy)) {// 策略是表：方案_表关系表

                    String table = req.getReqDataStr("table");
                    String[] tables = table.split(",");
                    for (String tableName : tables) {
                        map.put("tableName", tableName);
                        commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.scheme.addSchemeTable", map);
                    }
                }
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "修改成功");
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("forwardUrl", "");
            } else {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "修改失败");
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("forwardUrl", "");
            }
        } catch (Exception e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "修改失败");
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "closeCurrent");
                req.addRspData("forwardUrl", "");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 方案管理 执行备份方案
     */
    public void executeScheme() {

        String schemeCode = "";
        String schemeType = "";
        // The user code is read before the try, so a failure here is not turned into a retCode 300
        // reply.
        String currentUserCode = UserAuthenticator.currentAuthenticator().getUserCode();

        try {

            String key = req.getReqDataStr("key");
            schemeCode = key.split("@")[0];
            schemeType = key.split("@")[1];

            // The facade comes from getInstance and receives its data source and parameter just
            // before execute, so both setters must run first.
            DBBackupClearFacade facade = DBBackupClearFacade.getInstance();
            // The data source name configured for the root session's factory is resolved through
            // the provider, so the job uses the same named source as this session.
            String ds = rootSession.getSessionFactory().getSessionConf().getDataSource();
            DataSource dataSource = ProviderFactory.getInstance().getProvider().getDataSource(ds);

            BackupClearParameter parameter = new BackupClearParameter();
            // The business date is the time of the request, not a value taken from the form.
            parameter.setDataDate(new Date());// 业务日期
            parameter.setUserCode(currentUserCode);
            parameter.setSchemeCode(schemeCode);
            parameter.setSchemeType(schemeType);
            facade.setDataSource(dataSource);
            facade.setParameter(parameter);
            // 执行操作
            facade.execute();

            // 返回信息到界面
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "提交执行任务成功！ ");
            req.addRspData("navTabId", "");

        } catch (Exception e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "提交执行任务失败！");

            } catch (JDOMException e1) {
                catchException(e1);
            }
            catchException(e);
        }

    }

    /**
     * 查询备份方案执行日志列表查询
     */
    public void queryLogList() {
        try {
            String code = req.getReqDataStr("look.code");
            String date = req.getReqDataStr("look.date");
            String type = req.getReqDataStr("look.type");

            HashMap<String, String> hashmap = new HashMap<String, String>();
            // Same pattern as querySchemeList, with an extra date filter passed through unchanged.
            hashmap.put("code", '%' + code + '%');
            hashmap.put("date", date);
            hashmap.put("type", type);

            String pageNo = req.getReqDataStr("pageNum");
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }

            Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.scheme.queryLoglistPage", req.getReqPageInfo(), hashmap);
            req.addRspData(e.removeContent());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询备份方案执行日志详情列表查询
     */
    public void queryLogDetailList() {
        try {
            String key = req.getReqDataStr("key");
            HashMap<String, String> hashmap = new HashMap<String, String>();
            // Here key is passed whole as schemeLogid, without the code@type split used by the
            // scheme methods.
            hashmap.put("schemeLogid", key);
            String pageNo = req.getReqDataStr("pageNum");
            if (pageNo != null && !"".equals(pageNo)) {
                req.setReqPageNo(Integer.parseInt(pageNo));
            }

            Element e = commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.scheme.queryLogDetaillistPage", req.getReqPageInfo(), hashmap);
            req.addRspData(e.removeContent());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
