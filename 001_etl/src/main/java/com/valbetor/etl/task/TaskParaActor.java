/*
 * Handles listing, adding, loading for edit, updating and deleting task parameters, each
 * identified by a system code, flow code and parameter code. Every public method reads fields from
 * the inherited req, packs them into a HashMap, passes that with the inherited commonDao to
 * TaskDao, and writes the result or a status back into req. On any exception the method instead
 * writes retCode 300 with a failure message and prints the stack trace. Methods share only the
 * taskDao field and keep no state between calls.
 */
package com.valbetor.etl.task;

import com.valbetor.jraf.services.Actor;

import java.util.HashMap;

import org.jdom.Element;
import org.jdom.JDOMException;

public class TaskParaActor extends Actor {
    /**
     * One DAO per actor instance, shared by all five methods.
     */
    private TaskDao taskDao = new TaskDao();
    
    //查询任务参数
    public void queryTaskParaList() {
        try {
            // A non-numeric pageNum makes parseInt throw, which lands in the catch and returns
            // retCode 300; a missing or empty value leaves the request's page number untouched.
            String pageNoStr = req.getReqDataStr("pageNum");
            if (pageNoStr != null && !"".equals(pageNoStr)) {
                req.setReqPageNo(Integer.parseInt(pageNoStr));
            }
            
            // Empty filter values are turned into null so the DAO receives either a real value or
            // null, never an empty string.
            String systemCode   = req.getReqDataStr("look.system");
            if (systemCode==null||"".equals(systemCode)) {
                systemCode = null;
            }
            
            String flowCode   = req.getReqDataStr("look.f_code");
            if (flowCode==null||"".equals(flowCode)) {
                flowCode = null;
            }
            
            String paraCode   = req.getReqDataStr("look.para");
            if (paraCode==null||"".equals(paraCode)) {
                paraCode = null;
            } else {
                // The parameter code filter, unlike the other two, is wrapped in percent signs,
                // e.g. abc becomes %abc%.
                paraCode = "%"+paraCode+"%";
            }

            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("systemCode", systemCode);
            para.put("flowCode", flowCode);
            para.put("paraCode", paraCode);
            
            Element paras = taskDao.queryTaskPara(this.commonDao,this.req,para);
            
            // removeContent detaches the children from the DAO's element and adds them directly to
            // the response, without the wrapper. Detaching matters because a JDOM node can belong
            // to only one parent.
            req.addRspData(paras.removeContent());
        } catch (Exception e) {
            // Writing the error fields can itself throw JDOMException, so it gets its own try; the
            // original exception is printed afterwards either way.
            try {
                req.addRspData("retCode","300");
                req.addRspData("retMessage","任务参数查询失败");
                req.addRspData("navTabId","TaskParaConfigList");
                req.addRspData("callbackType","closeCurrent");
                req.addRspData("forwardUrl","");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    
    //添加任务参数
    public void addTaskPara() {
        try {
            String systemCode = req.getReqDataStr("systemCode");
            String flowCode = req.getReqDataStr("flowCode");
            String paraCode = req.getReqDataStr("paraCode");
            String paraName = req.getReqDataStr("paraName");
            String paraValue = req.getReqDataStr("paraValue");
            String paraSource = req.getReqDataStr("paraSource");
            String share = req.getReqDataStr("share");
            // Only the exact value on gives 1; null, empty or any other value gives 0.
            if ("on".equals(share)) {
                share = "1";
            } else {
                share = "0";
            }

            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("systemCode", systemCode);
            para.put("flowCode", flowCode);
            para.put("paraCode", paraCode);
            para.put("paraName", paraName);
            para.put("paraValue", paraValue);
            para.put("paraSource", paraSource);
            para.put("share", share);
            
            taskDao.addTaskPara(this.commonDao,para);
            
            // retCode 200 and closeCurrent are written only after the DAO call returned without
            // throwing.
            req.addRspData("retCode","200");
            req.addRspData("retMessage","保存成功");
            req.addRspData("navTabId","");
            req.addRspData("callbackType","closeCurrent");
            req.addRspData("forwardUrl","");
        } catch (Exception e) {
            try {
                req.addRspData("retCode","300");
                req.addRspData("retMessage","保存失败");
                req.addRspData("navTabId","");
                req.addRspData("callbackType","closeCurrent");
                req.addRspData("forwardUrl","");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    
    //查询任务参数编辑
    public void queryTaskParaEdit() {
        try {
            String systemCode = req.getReqDataStr("systemCode");
            String flowCode = req.getReqDataStr("flowCode");
            String paraCode = req.getReqDataStr("paraCode");
            
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("systemCode", systemCode);
            para.put("flowCode", flowCode);
            para.put("paraCode", paraCode);
            
            // The three codes together select the single parameter to edit; the request's values
            // are passed as read, with no empty-to-null conversion or wildcards.
            Element taskPara = taskDao.queryTaskParaEdit(this.commonDao,para);
            
            req.addRspData(taskPara.removeContent());
        } catch (Exception e) {
            try {
                req.addRspData("retCode","300");
                req.addRspData("retMessage","查询失败");
                req.addRspData("navTabId","TaskParaConfigEdit");
                req.addRspData("callbackType","closeCurrent");
                req.addRspData("forwardUrl","");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
    
    //更新任务参数
    public void updateTaskPara() {
        try {
            String systemCode = req.getReqDataStr("systemCode");
            String flowCode = req.getReqDataStr("flowCode");
            String paraCode = req.getReqDataStr("paraCode");
            String paraName = req.getReqDataStr("paraName");
            String paraValue = req.getReqDataStr("paraValue");
            String paraSource = req.getReqDataStr("paraSource");
            String share = req.getReqDataStr("share");
            // Same share mapping as in addTaskPara: on gives 1, anything else gives 0.
            if ("on".equals(share)) {
                share = "1";
            } else {
                share = "0";
            }

            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("systemCode", systemCode);
            para.put("flowCode", flowCode);
            para.put("paraCode", paraCode);
            para.put("paraName", paraName);
            para.put("paraValue", paraValue);
            para.put("paraSource", paraSource);
            para.put("share", share);
            
            // The three codes are passed together with the new name, value, source and share in
            // one map.
            taskDao.updateTaskPara(this.commonDao,para);
            
            req.addRspData("retCode","200");
            req.addRspData("retMessage","保存成功");
            req.addRspData("navTabId","");
            req.addRspData("callbackType","closeCurrent");
            req.addRspData("forwardUrl","");
        } catch (Exception e) {
            try {
                req.addRspData("retCode","300");
                req.addRspData("retMessage","保存失败");
                req.addRspData("navTabId","");
                req.addRspData("callbackType","closeCurrent");
                req.addRspData("forwardUrl","");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    //删除任务参数
    public void delTaskPara() {
        try {
            String dataids = req.getReqDataStr("dataids");
            
            // dataids holds entries separated by semicolons, each with three comma-separated
            // codes, e.g. S1,F1,P1;S2,F2,P2 gives two deletions with systemCode S1 and S2. A null
            // dataids throws here and yields retCode 300.
            String[] ids = dataids.split(";");
            for (int i = 0; i < ids.length; i++) {
                // An entry with fewer than three fields throws ArrayIndexOutOfBoundsException, so
                // an empty dataids also ends in retCode 300. Entries before the bad one have
                // already been passed to delTaskPara.
                String[] values = ids[i].split(",");
                String systemCode = values[0];
                String flowCode = values[1];
                String paraCode = values[2];
                HashMap<String, Object> para = new HashMap<String, Object>();
                para.put("systemCode", systemCode);
                para.put("flowCode", flowCode);
                para.put("paraCode", paraCode);
                
                taskDao.delTaskPara(this.commonDao,para);
            }
            
            // Unlike the other methods, the delete response carries only retCode and retMessage,
            // with no navTabId, callbackType or forwardUrl.
            req.addRspData("retCode","200");
            req.addRspData("retMessage","删除成功");
        } catch (Exception e) {
            try {
                req.addRspData("retCode","300");
                req.addRspData("retMessage","删除失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
