/*
 * Imports task definitions from an uploaded Excel file, exports stored tasks to Excel and serves
 * the blank import template. taskImport finds the upload by file id and opens it as .xls or .xlsx.
 * getExcelValue then turns each row of the first sheet into a CaBatTask, reading each cell through
 * getCellValue. Each row that has its required fields and an unused task code goes to insertTask,
 * which stores the task and then its group relation. The reply carries success and failure counts,
 * a retCode and a callbackType through req. taskExport passes the DAO's export element to
 * ExcelUtil, which fills a template and returns a file path.
 */
package com.valbetor.etl.task;

import com.valbetor.etl.task.dao.TaskBaseDao;
import com.valbetor.etl.task.entity.CaBatTask;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.StringUtil;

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

public class TaskExcelImportActor extends Actor {
    /**
     * Used for the task-code lookup, task and group inserts, and the export query, always with the
     * commonDao inherited from Actor.
     */
    private TaskBaseDao taskBaseDao = new TaskBaseDao();
    /**
     * 任务管理任务excel模板下载
     *
     */
    public void downloadExcelTemplate() {
        try {
            String downloadUrl = ExcelUtil.getExcelPath()+ File.separator
                    + "CaBatTaskT_template.xls";
            // Slashes of either kind end as File.separator: everything is first made a backslash,
            // then every backslash is swapped for the platform separator.
            downloadUrl = downloadUrl.replace("/", "\\");
            downloadUrl = downloadUrl.replace("\\", File.separator);
            // 客户端浏览器出现下载对话框的默认文件名
            String filename = "任务管理模板.xls";
            req.addRspFilePathName(downloadUrl, filename);
        } catch (Exception e) {
            // On failure only an errMsg flag is returned. A JDOMException raised while writing it
            // is printed and swallowed.
            try {
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    /**
     * 任务管理批量导入
     *
     */
    public void taskImport() {
        try {
            Element ele = req.getReqData();
            // Only the first filename child is used. Without one, get(0) throws and the generic
            // "导入失败。" reply is sent.
            Element filename = (Element)ele.getChildren("filename").get(0);
            String fileid = filename.getAttributeValue("fileid");
            //读取文件信息
            BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
            InputStream is = file.getFileDataAsStream();
            String fileStr = file.getFileExt();
            // The comparison is case-sensitive, so XLS or XLSX is rejected with retCode 300 and no
            // callbackType.
            if(!(fileStr.equals("xls") || fileStr.equals("xlsx"))){
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
                return;
            }
            Workbook wbs = null;
            if(fileStr.equals("xls")){
                // HSSF handles .xls and XSSF handles .xlsx. The extension check above ensures wbs
                // is set.
                wbs = new HSSFWorkbook(is);
            }else if(fileStr.equals("xlsx")){
                wbs = new XSSFWorkbook(is);
            }
            Sheet sheet = wbs.getSheetAt(0); //excel文件中数据放在第一个表中
            // There is no whole-file check here; each row is judged on its own.
            List<CaBatTask> list = getExcelValue(sheet);
            int succ = 0;
            // total includes rows later skipped for missing fields or an existing task code, so
            // those count as not imported.
            int total = list.size();
            for (CaBatTask task : list) {
                if(this.isRequiredFieldNull(task)){
                    continue;
                }
                //判断TaskCode是否存在
                boolean isExist = taskBaseDao.verifyTaskCodeExist(commonDao, task.getTaskCode());
                if(isExist){
                    continue;
                }
                //添加
                try {
                    this.insertTask(task);
                } catch (RuntimeException e) {
                    continue;
                }
                // Success is counted only when insertTask completes without an exception.
                succ = succ+1;
            }
            req.addRspData(new Element("retMessage").setText(succ+"条数据导入成功,"+(total-succ)+"条数据未导入成功"));
            // Example: 6 parsed rows with 4 inserted gives "4条数据导入成功,2条数据未导入成功" and retCode 300.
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
     * 判断必输属性是否为空
     * @param task
     * @return
     */
    private boolean isRequiredFieldNull(CaBatTask task){
        // taskGroup and taskPara are not required. A missing group is filled with DEFAULT_GROUP in
        // insertTask.
        if(task.getTaskCode() == null){
            return true;
        }
        if(task.getTaskName() == null){
            return true;
        }
        if(task.getErrorSkip() == null){
            return true;
        }
        if(task.getExecuteNo() == null){
            return true;
        }
        if(task.getMaxTime() == null){
            return true;
        }
        if(task.getProgramCode() == null){
            return true;
        }
        return false;
    }
    /**
     * 执行任务管理添加
     * @param task
     */
    private void insertTask(CaBatTask task){
        try {
            String taskCode = task.getTaskCode();
            String taskName = task.getTaskName();
            String taskGroup = task.getTaskGroup();
            String taskPara = task.getTaskPara();
            String errorSkip = task.getErrorSkip();
            String executeNo = task.getExecuteNo();
            String maxTime = task.getMaxTime();
            String programCode = task.getProgramCode();
            Map<String, Object> paramMap = new HashMap<String, Object>();

            // Imported tasks are bound to no flow or system and get no frequency or run time.
            // taskType is fixed at "1" for every row.
            paramMap.put("flowCode", null);
            paramMap.put("systemCode", null);
            paramMap.put("taskCode", taskCode);
            paramMap.put("taskName", taskName);
            //未填写任务组时使用默认任务组
            if(StringUtil.isNullOrEmpty(taskGroup)){
                taskGroup = "DEFAULT_GROUP";
            }
            paramMap.put("taskGroup",taskGroup);
            paramMap.put("taskType", "1");
            paramMap.put("taskPara", taskPara);
            paramMap.put("errorSkip", errorSkip);
            paramMap.put("executeNo", executeNo);
            paramMap.put("maxTime", maxTime);
            paramMap.put("programCode", programCode); //程序名
            paramMap.put("taskFreq", null);
            paramMap.put("exeTime", null);
            // The task row and its group relation are written as two separate calls; if the second
            // throws, the task stays without a relation and is counted as not imported.
            taskBaseDao.addTask(commonDao, paramMap);
            if(null != taskGroup && !"".equals(taskGroup.trim())){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("taskCode", taskCode);
                map.put("taskGroup", taskGroup);
                taskBaseDao.addTaskGroupRel(commonDao, map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is printed and rethrown unchecked, so taskImport's loop skips the row
            // without counting it.
            throw new RuntimeException(e);
        }
    }
    /**
     * 解析Excel文件
     * @param sheet
     * @return
     */
    public List<CaBatTask> getExcelValue(Sheet sheet) {
        List<CaBatTask> list = new ArrayList<CaBatTask>();
        // 循环行Row
        for (int i = 1; i <= sheet.getLastRowNum(); i++) {
            // 判断当前行不能为空
            Row row = sheet.getRow(i);
            // Rows never created in the sheet are null and are left out of the list, so they do
            // not count toward total.
            if (null != row) {
                //开始解析
                CaBatTask task =new CaBatTask();
                // Columns A to H map in order to task code, name, group, parameter, error skip,
                // execute number, max time and program code.
                String taskCode= getCellValue(row.getCell(0));
                String taskName= getCellValue(row.getCell(1));
                String taskGroup= getCellValue(row.getCell(2));
                String taskPara= getCellValue(row.getCell(3));
                String errorSkip= getCellValue(row.getCell(4));
                String executeNo= getCellValue(row.getCell(5));
                String maxTime= getCellValue(row.getCell(6));
                String programCode= getCellValue(row.getCell(7));

                task.setTaskCode(taskCode);
                task.setTaskName(taskName);
                task.setTaskGroup(taskGroup);
                task.setTaskPara(taskPara);
                task.setErrorSkip(errorSkip);
                task.setExecuteNo(executeNo);
                task.setMaxTime(maxTime);
                task.setProgramCode(programCode);
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Returns trimmed cell text, or null for missing or blank cells. Formula cells give their
     * formula text, not the result.
     */
    public static String getCellValue(Cell cell) {
        String value = null;
        if (null == cell) {
            return null;
        }
        int cellType = cell.getCellType();
        switch (cellType) {
            case Cell.CELL_TYPE_NUMERIC:
                // Numeric cells are formatted as the sheet displays them, so 30 in a General cell
                // reads "30", not "30.0".
                HSSFDataFormatter dataFormatter = new HSSFDataFormatter();
                String cellFormatted = dataFormatter.formatCellValue(cell);
                value = cellFormatted;
                break;
            case Cell.CELL_TYPE_STRING:
                value = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_FORMULA:
                value = cell.getCellFormula();
                break;
            case Cell.CELL_TYPE_BLANK:
                break;
            case Cell.CELL_TYPE_BOOLEAN:
                value = "" + cell.getBooleanCellValue();
                break;
            // 暂定
            default:
                value = cell.getRichStringCellValue().getString();
                break;
        }
        if (value != null) {
            value = value.trim();
        }
        return value;
    }
    /**
     * 任务管理导出excel
     */
    public void taskExport() {
        try {
            // exportTask is called with a null parameter. Its result element becomes the only
            // entry of the first inner list passed to exportExcel.
            Element element1 = taskBaseDao.exportTask(commonDao, null);
            List<List<Element>> list = new ArrayList<List<Element>>();
            list.add(new ArrayList<Element>());
            list.get(0).add(element1);
            // The returned path and a download name are sent back as data, rather than attached as
            // a file the way downloadExcelTemplate does it.
            String filePath = ExcelUtil.exportExcel(list, null,
                    "CaBatTaskExport_template", "CaBatTaskExport");
            String fileName = "任务管理.xls";
            req.addRspData("filePath", filePath);
            req.addRspData("fileName", fileName);
        } catch (Exception e) {
            // On failure the error is only printed, and no filePath or fileName is returned.
            e.printStackTrace();
        }
    }
}
