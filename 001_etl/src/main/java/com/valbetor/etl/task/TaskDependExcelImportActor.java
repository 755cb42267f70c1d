/*
 * Imports task dependency rows from an uploaded Excel file and serves the blank import template.
 * taskDependImport finds the upload by file id and opens it as .xls or .xlsx. getExcelValue then
 * turns each row of the first sheet into a CaBatTaskDepend, reading each cell through
 * getCellValue. doCheck vets the whole list before anything is written. After that, each row that
 * has its required fields, an existing task flow and no matching stored dependency is inserted
 * through insertTaskDepend. The outcome goes back through req as a retMessage with success and
 * failure counts, a retCode and a callbackType.
 */
package com.valbetor.etl.task;

import com.valbetor.etl.task.dao.TaskBaseDao;
import com.valbetor.etl.task.dao.TaskDependDao;
import com.valbetor.etl.task.entity.CaBatTaskDepend;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * Request handlers read their input from req and write their replies into it; commonDao, passed to
 * both DAOs on every call, comes from Actor.
 */
public class TaskDependExcelImportActor extends Actor {
    /**
     * taskBaseDao answers whether a task flow exists, and dependDao checks for and stores
     * dependency rows.
     */
    private TaskBaseDao taskBaseDao = new TaskBaseDao();
    private TaskDependDao dependDao = new TaskDependDao();
    /**
     * 任务依赖管理任务excel模板下载
     *
     */
    public void downloadExcelTemplate() {
        try {
            // The two replace calls first turn every forward slash into a backslash and then every
            // backslash into the platform separator. A mixed path such as dir/sub\x.xls therefore
            // ends as dir/sub/x.xls on Unix and dir\sub\x.xls on Windows.
            String downloadUrl = ExcelUtil.getExcelPath() + File.separator
                    + "CaBatTaskDepend_template.xls";
            downloadUrl = downloadUrl.replace("/", "\\");
            downloadUrl = downloadUrl.replace("\\", File.separator);
            // 客户端浏览器出现下载对话框的默认文件名
            String filename = "任务依赖配置模板.xls";
            req.addRspFilePathName(downloadUrl, filename);
        } catch (Exception e) {
            // On any failure only an errMsg flag is returned. A JDOMException raised while writing
            // that flag is printed and swallowed.
            try {
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 任务依赖管理批量导入
     *
     */
    public void taskDependImport() {
        try {
            Element ele = req.getReqData();
            // Only the first filename child is read. A request without one throws here and ends in
            // the generic "导入失败。" reply below.
            Element filename = (Element)ele.getChildren("filename").get(0);
            String fileid = filename.getAttributeValue("fileid");
            //读取文件信息
            BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
            InputStream is = file.getFileDataAsStream();
            String fileStr = file.getFileExt();
            // The extension check is case-sensitive, so XLS or XLSX is rejected with retCode 300.
            // This early return sets no callbackType.
            if(!(fileStr.equals("xls") || fileStr.equals("xlsx"))){
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
                return;
            }
            Workbook wbs = null;
            // HSSF reads the binary .xls format and XSSF reads .xlsx. The check above guarantees
            // one branch runs, so wbs is not null.
            if(fileStr.equals("xls")){
                wbs = new HSSFWorkbook(is);
            }else if(fileStr.equals("xlsx")){
                wbs = new XSSFWorkbook(is);
            }
            Sheet sheet = wbs.getSheetAt(0); //excel文件中数据放在第一个表中
            List<CaBatTaskDepend> list = getExcelValue(sheet);
            //校验文件录入是否完整
            if(!this.doCheck(list)){
                req.addRspData(new Element("retMessage").setText("导入失败，请确保导入的数据有结束任务并且有且仅有一个开始任务！"));
                req.addRspData(new Element("retCode").setText("300"));
                req.addRspData(new Element("callbackType").setText("closeCurrent"));
                return;
            }
            int succ = 0;
            // total counts every parsed row. Rows later skipped for missing fields, an unknown
            // flow or a duplicate all show up in the not-imported count.
            int total = list.size();
            for (CaBatTaskDepend depend : list) {
                if(this.isRequiredFieldNull(depend)){
                    continue;
                }
                //判断任务流是否存在
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("systemCode", depend.getSystemCode());
                map.put("dispatchFlow", depend.getFlowCode());
                // A row whose system code and flow code match no existing task flow is skipped
                // silently and counted as not imported.
                boolean isExist = taskBaseDao.verifyTaskflowExist(commonDao, map);
                if(isExist){
                    // Null optional fields become empty strings before the duplicate check, so the
                    // check compares the same values that insertTaskDepend stores.
                    if(depend.getDependObj() == null){
                        depend.setDependObj("");
                    }
                    if(depend.getDependType() == null){
                        depend.setDependType("");
                    }
                    //如果依赖对象，依赖类型， flowCode ，systemcode，taskcode，tasktype 组合存在则跳过，不录入
                    boolean isRecordExist = dependDao.verifyTaskDependExist(commonDao, depend);
                    if(isRecordExist){
                        continue;
                    }
                    // Success is counted only when the insert completes; a failed insert is
                    // printed and the row counts as not imported.
                    try {
                        this.insertTaskDepend(depend);//添加
                        succ = succ+1;
                    } catch (RuntimeException insertEx) {
                        insertEx.printStackTrace();
                    }
                }
            }
            req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
            // Example: 10 parsed rows with 8 inserted gives "8条数据导入成功,2条数据未导入成功" and retCode 300.
            // Only a full import returns 200.
            req.addRspData(new Element("retCode").setText(succ==total?"200":"300"));
            req.addRspData(new Element("callbackType").setText("closeCurrent"));
        }
        catch(BimisException re){
            try {
                req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
                req.addRspData(new Element("retCode").setText("300"));
                req.addRspData(new Element("callbackType").setText("closeCurrent"));
            } catch (JDOMException e) {
                e.printStackTrace();
            }
            return;
        }
        catch (Exception e) {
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
     * 校验依赖文件录入是否完整
     * @param list
     * @return
     */
    private boolean doCheck(List<CaBatTaskDepend> list) {
        // Task codes are compared ignoring case, and rows without a task code are ignored.
        // Example: codes start, A, End, END give start=1 and end=2, which passes; two START rows
        // fail however many END rows exist.
        boolean flag = false;
        int start=0;
        int end=0;
        for(CaBatTaskDepend depend:list){
            if(depend.getTaskCode() == null){
                continue;
            }
            if("START".equals(depend.getTaskCode().toUpperCase())){
                start+=1;
            }
            if("END".equals(depend.getTaskCode().toUpperCase())){
                end+=1;
            }
        }
        //有且仅有一个开始任务，并且至少有一个结束任务
        if(start==1 && end>0){
            flag = true;
        }
        return flag;
    }
    /**
     * 判断必输属性是否为空
     * @param depend
     * @return
     */
    private boolean isRequiredFieldNull(CaBatTaskDepend depend){
        // dependType and dependObj are not checked, because they are optional and get defaulted to
        // empty strings.
        if(depend.getSystemCode() == null){
            return true;
        }
        if(depend.getFlowCode() == null){
            return true;
        }
        if(depend.getTaskType() == null){
            return true;
        }
        if(depend.getTaskCode() == null){
            return true;
        }
        return false;
    }

    /**
     * 执行任务依赖添加
     * @param depend
     */
    private void insertTaskDepend(CaBatTaskDepend depend){
        try {
            String systemCode = depend.getSystemCode();
            String flowCode = depend.getFlowCode();
            String taskType = depend.getTaskType();
            String taskCode = depend.getTaskCode();
            String dependType = depend.getDependType();
            String dependObj = depend.getDependObj();
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("systemCode", systemCode);
            paramMap.put("flowCode", flowCode);
            paramMap.put("taskType", taskType);//CaBatTaskDepend 实体类拥有的是tasktype
            paramMap.put("taskCode", taskCode);
            /*dependType,dependObj是非必输字段*/
            paramMap.put("dependType", dependType==null?"":dependType);
            paramMap.put("dependObj", dependObj==null?"":dependObj);
            dependDao.addTaskDepend(commonDao, paramMap);
        } catch (Exception e) {
            // Any DAO exception is wrapped unchecked, so the caller's loop can catch it, leave the
            // row uncounted and continue.
            throw new RuntimeException(e);
        }
    }
    /**
     * 解析Excel文件
     * @param sheet
     * @return
     */
    public List<CaBatTaskDepend> getExcelValue(Sheet sheet) {
        List<CaBatTaskDepend> list = new ArrayList<CaBatTaskDepend>();
        // 循环行Row
        for (int i = 1; i <= sheet.getLastRowNum(); i++) {
            // 判断当前行不能为空
            Row row = sheet.getRow(i);
            // Rows that were never created in the sheet come back null and are left out of the
            // list entirely, so they are not counted in total either.
            if (null != row) {
                CaBatTaskDepend taskDepend =new CaBatTaskDepend();
                // Columns A to F map in order to system code, flow code, task type, task code,
                // depend type and depend object. Missing or blank cells become null.
                String systemCode= getCellValue(row.getCell(0));
                String flowCode= getCellValue(row.getCell(1));
                String taskType= getCellValue(row.getCell(2));
                String taskCode= getCellValue(row.getCell(3));
                String dependType= getCellValue(row.getCell(4));
                String dependObj= getCellValue(row.getCell(5));

                taskDepend.setSystemCode(systemCode);
                taskDepend.setFlowCode(flowCode);
                taskDepend.setTaskType(taskType);
                taskDepend.setTaskCode(taskCode);
                taskDepend.setDependType(dependType);
                taskDepend.setDependObj(dependObj);
                list.add(taskDepend);
            }
        }
        return list;
    }

    /**
     * Returns the cell's text trimmed, or null for a missing or blank cell, so whitespace-only
     * text ends as an empty string.
     */
    public static String getCellValue(Cell cell) {
        String value = null;
        if (null == cell) {
            return null;
        }
        int cellType = cell.getCellType();
        switch (cellType) {
            case Cell.CELL_TYPE_NUMERIC:
                // Numeric cells go through the formatter so the text matches what the sheet
                // displays. For example, 5 in a General cell gives "5" rather than "5.0".
                HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
                String cellFormatted = dataFormatter.formatCellValue(cell);
                value = cellFormatted;
                break;
            case Cell.CELL_TYPE_STRING:
                value = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_FORMULA:
                // Formula cells yield the formula text itself, not its computed result.
                value = cell.getCellFormula();
                break;
            case Cell.CELL_TYPE_BLANK:
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                value = "" + cell.getBooleanCellValue();
                break;
            // 暂定
            default:
                // Any remaining cell type is read through its rich-text value.
                value = cell.getRichStringCellValue().getString();
                break;
        }
        if (value != null) {
            value = value.trim();
        }
        return value;
    }
}
