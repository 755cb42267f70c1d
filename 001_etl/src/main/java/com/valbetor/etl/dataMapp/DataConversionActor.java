/*
 * Handles client requests that create, read, update and delete three kinds of records: task
 * definitions (CaEtlDtd), the data sources of a task (CaEtlDtdSrc) and its column mappings
 * (CaEtlDtdColumnMap). Each public method reads named fields from req and builds either an entity
 * or a parameter map. It then runs a named MyBatis statement through commonDao, or through
 * DataConvDao for the three single-key deletes, and writes a flag, a retCode/retMessage pair or
 * XML elements back with req.addRspData. The inserts and multi-row deletes turn off auto-commit on
 * a connection, run their statements and commit. When a SQLException occurs they call
 * connRollback, which closes the connection held in the conn field. Most lookup maps also carry
 * the uuid generated for this instance, and batch task deletion stops at the first task that still
 * has sources or mappings.
 */
package com.valbetor.etl.dataMapp;

import com.valbetor.etl.entity.CaEtlDtd;
import com.valbetor.etl.entity.CaEtlDtdColumnMap;
import com.valbetor.etl.entity.CaEtlDtdSrc;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.StringUtil;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * The methods take no parameters and return nothing (except dataConvConfig); all input comes from
 * req and all output goes back through req. Because conn and uuid are instance fields, every
 * request handled by one instance shares them.
 */
public class DataConversionActor extends Actor {

    /**
     * Generated once when the instance is created, so every lookup made by this instance passes
     * the same value under the "uuid" key.
     */
    private String uuid = UUID.randomUUID().toString();
	/**
	 * Taken from the current root session when the instance is built. The insert and batch-delete
	 * methods switch its auto-commit off and commit on it. connRollback closes it.
	 */
	private Connection conn = JrafSession.getCurrentRootSession().getSqlsession().getConnection();
    /**
     * Used only by the three delete-by-key methods; all other statements go through commonDao.
     */
    DataConvDao dataDao = new DataConvDao();
    
    /**
     * Despite the name, this closes the shared connection instead of calling rollback on it. It is
     * a no-op when conn is null, and a SQLException thrown by close is passed to catchException
     * rather than rethrown.
     */
    private void connRollback(){
        if(null != conn){
            try {
                conn.close();
            } catch (SQLException e) {
                catchException(e);
            }
        }
    }

    /**
     * Deletes one mapping identified by taskcode plus targetcolumn, answering flag "true" or
     * "false". A JDOMException, including one thrown while writing "false" in the catch, leaves
     * through the throws clause instead of being reported.
     */
    public void delDataMappInfoByKey() throws JDOMException {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String targetcolumn = req.getReqDataStr("targetcolumn");
            dataDao.delCaEtlDtdMappByKey(taskCode, targetcolumn);
            req.addRspData("flag", "true");
        } catch (BimisException e) {
            req.addRspData("flag", "false");
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the mapping delete, keyed by taskcode plus srcobj, and answers with the same
     * "true"/"false" flag.
     */
    public void delDataSrcInfoByKey() throws JDOMException {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String srcObj = req.getReqDataStr("srcobj");
            dataDao.delCaEtlDtdSrcByTaskCode(taskCode, srcObj);
            req.addRspData("flag", "true");
        } catch (BimisException e) {
            req.addRspData("flag", "false");
            e.printStackTrace();
        }
    }

    /**
     * Deletes a task definition by taskcode alone. Unlike delDataInfoBatch, it does not first
     * check whether the task still has sources or mappings.
     */
    public void delDataInfoByTaskCode() throws JDOMException {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            dataDao.delCaEtlDtdByTaskCode(taskCode);
            req.addRspData("flag", "true");
        } catch (BimisException e) {
            req.addRspData("flag", "false");
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the mapping form into a CaEtlDtdColumnMap and runs the update statement. The
     * request's taskcode and targetcolumn are set on the entity like every other field; how they
     * are matched against the stored row is up to the named statement.
     */
    public void updateDataMappInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String targetColumn = req.getReqDataStr("targetcolumn");
            String targetColumncn = req.getReqDataStr("targetcolumncn");
            String srcObj = req.getReqDataStr("srcobj");
            String srcColumnD = req.getReqDataStr("srccolumnd");
            String srcColumnDcn = req.getReqDataStr("srccolumndcn");
            String srcColumnM = req.getReqDataStr("srccolumnm");
            String srcColumnMcn = req.getReqDataStr("srccolumnmcn");
            String rule = req.getReqDataStr("rule");
            String para01 = req.getReqDataStr("para01");
            String para02 = req.getReqDataStr("para02");
            String para03 = req.getReqDataStr("para03");
            String para04 = req.getReqDataStr("para04");
            String type01 = req.getReqDataStr("type01");
            String strdepend = req.getReqDataStr("strdepend");
            // The update form sends this flag as "isuseful", while saveDataMappInfo reads it from
            // a field named "isuserful". A client must use each name with its own method.
            String isuseful = req.getReqDataStr("isuseful");
            String remark = req.getReqDataStr("remark");
            
            CaEtlDtdColumnMap mapp = new CaEtlDtdColumnMap();
            mapp.setTaskcode(taskCode);
            mapp.setTargetcolumn(targetColumn);
            mapp.setTargetcolumncn(targetColumncn);
            mapp.setSrcobj(srcObj);
            mapp.setSrccolumnd(srcColumnD);
            mapp.setSrccolumndcn(srcColumnDcn);
            mapp.setSrccolumnm(srcColumnM);
            mapp.setSrccolumnmcn(srcColumnMcn);
            mapp.setRule(rule);
            mapp.setPara01(para01);
            mapp.setPara02(para02);
            mapp.setPara03(para03);
            mapp.setPara04(para04);
            mapp.setType01(type01);
            mapp.setStrdepend(strdepend);
            mapp.setIsuseful(isuseful);
            mapp.setRemark(remark);
            // Unlike saveDataMappInfo, this neither switches conn's auto-commit off nor commits,
            // so the update runs under whatever commit mode the session already has.
            commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.update_ca_etl_dtd_mapp", mapp);

            // These four keys form the success answer that the save and modify methods share: code
            // "200", a message, an empty navTabId and callbackType "closeCurrent".
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");
            req.addRspData("callbackType", "closeCurrent");
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            // A DAO failure writes retCode "300" before catchException. This branch calls no
            // rollBack, unlike saveDataMappInfo.
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            catchException(e);
        }
    }

    
    /**
     * Loads one mapping by taskcode plus targetcolumn and returns its XML form. When no row
     * matches, selectOne yields null and toXml throws a NullPointerException. The broad Exception
     * catch passes that to catchException, so no record is written.
     */
    public void getDataMappByKey(){
        try {
            String taskcode = req.getReqDataStr("taskcode");
            String targetcolumn = req.getReqDataStr("targetcolumn");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskcode", taskcode);
            map.put("targetcolumn", targetcolumn);
            map.put("uuid", uuid);
            
            CaEtlDtdColumnMap mapp = (CaEtlDtdColumnMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.query_ca_etl_dtd_mapp_key",
                    map);
            // toXml is responsible for the element layout of the answer, so a change to the
            // entity's XML changes this response.
            req.addRspData(mapp.toXml());
        } catch (Exception e) {
            catchException(e);
        }
    }

    
    /**
     * Deletes several mappings in one transaction. The keys come as one comma-separated text whose
     * items are "taskcode$$targetcolumn". For example "T1$$COL_A,T1$$COL_B" runs two deletes, (T1,
     * COL_A) and (T1, COL_B), and then commits once. Nothing is written to the response on
     * success.
     */
    public void delDataMappInfo(){
        try {
            // Only the first text value of "keys" is used. A missing or empty list returns before
            // the connection is touched.
            List<String> keys = req.getReqDataTexts("keys");
            if(StringUtil.isObjNullOrEmpty(keys)){
                return;
            }
            
            // With auto-commit off, all the deletes in the loop become visible together at the
            // commit. A BimisException in the middle goes through commonDao.rollBack instead of
            // committing.
            conn.setAutoCommit(false);
            String[] keyArray = keys.get(0).split(",");
            Map<String, Object> map = null;
            String[] strs = null;
            for (String key : keyArray) {
                map = new HashMap<String, Object>();
                // The dollar signs are escaped because split takes a regex, where "$" alone is an
                // end anchor. An item without "$$" gives a one-element array, and strs[1] then
                // throws ArrayIndexOutOfBoundsException, which none of the catches below handle.
                strs = key.split("\\$\\$");
                map.put("taskcode", strs[0]);
                map.put("targetcolumn", strs[1]);
                commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_mapp_key", map);
            }
            conn.commit();
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            commonDao.rollBack();
            catchException(e);
        } catch (SQLException e) {
            connRollback();
            catchException(e);
        }
    }

    
    /**
     * Inserts a new mapping from the same form fields as updateDataMappInfo, inside an explicit
     * transaction on conn.
     */
    public void saveDataMappInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String targetColumn = req.getReqDataStr("targetcolumn");
            String targetColumncn = req.getReqDataStr("targetcolumncn");
            String srcObj = req.getReqDataStr("srcobj");
            String srcColumnD = req.getReqDataStr("srccolumnd");
            String srcColumnDcn = req.getReqDataStr("srccolumndcn");
            String srcColumnM = req.getReqDataStr("srccolumnm");
            String srcColumnMcn = req.getReqDataStr("srccolumnmcn");
            String rule = req.getReqDataStr("rule");
            String para01 = req.getReqDataStr("para01");
            String para02 = req.getReqDataStr("para02");
            String para03 = req.getReqDataStr("para03");
            String para04 = req.getReqDataStr("para04");
            String type01 = req.getReqDataStr("type01");
            String strdepend = req.getReqDataStr("strdepend");
            // The flag is read from the field "isuserful" here, while updateDataMappInfo reads
            // "isuseful".
            String isuseful = req.getReqDataStr("isuserful");
            String remark = req.getReqDataStr("remark");

            CaEtlDtdColumnMap mapp = new CaEtlDtdColumnMap();
            mapp.setTaskcode(taskCode);
            mapp.setTargetcolumn(targetColumn);
            mapp.setTargetcolumncn(targetColumncn);
            mapp.setSrcobj(srcObj);
            mapp.setSrccolumnd(srcColumnD);
            mapp.setSrccolumndcn(srcColumnDcn);
            mapp.setSrccolumnm(srcColumnM);
            mapp.setSrccolumnmcn(srcColumnMcn);
            mapp.setRule(rule);
            mapp.setPara01(para01);
            mapp.setPara02(para02);
            mapp.setPara03(para03);
            mapp.setPara04(para04);
            mapp.setType01(type01);
            mapp.setStrdepend(strdepend);
            mapp.setRemark(remark);
            mapp.setIsuseful(isuseful);
            // Auto-commit is turned off just before the single insert and committed right after
            // it. Any failure in between reaches the rollBack in the BimisException branch or
            // connRollback in the SQLException branch.
            conn.setAutoCommit(false);
            commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_etl_dtd_mapp", mapp);
            conn.commit();
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");
            req.addRspData("callbackType", "closeCurrent");
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            // The rollback is done before the failure response is written. A JDOMException while
            // writing that response is only printed, and the original exception still reaches
            // catchException.
            commonDao.rollBack();
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "操作失败");
                req.addRspData("navTabId", "");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            catchException(e);
        } catch (SQLException e) {
            connRollback();
            catchException(e);
        }
    }

    
    /**
     * Answers flag "true" when a mapping with the given taskCode and targetColumn exists, and
     * "false" otherwise. The request keys are camel-case here, unlike the lowercase "taskcode" and
     * "targetcolumn" read by getDataMappByKey, although both run the same statement.
     */
    public void existsDataMappInfo(){
        boolean flag = false;
        try {
            String taskCode = req.getReqDataStr("taskCode");
            String targetColumn = req.getReqDataStr("targetColumn");

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskcode", taskCode);
            map.put("targetcolumn", targetColumn);
            map.put("uuid", uuid);
            
            CaEtlDtdColumnMap mapp = (CaEtlDtdColumnMap) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.query_ca_etl_dtd_mapp_key",
                    map);
            if (null != mapp) {
                flag = true;
            }
            // A selectOne that finds more than one row throws a runtime exception that this method
            // does not catch, so only the zero-row and one-row cases produce a flag.
            req.addRspData("flag", String.valueOf(flag));
        } catch (JDOMException e) {
            catchException(e);
        }
    }

    
    /**
     * Returns one page of mapping rows filtered by partial task code and task name.
     */
    public void getAllDataMappInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcodesearch");
            String taskName = req.getReqDataStr("tasknamesearch");
            String pageNo = req.getReqDataStr("pageNum");
            // A null or empty pageNum keeps the request's current page. A non-numeric value throws
            // NumberFormatException, which the catch-all Exception handler below passes to
            // catchException.
            if (null != pageNo && !"".equals(pageNo)){
                req.setReqPageNo(Integer.parseInt(pageNo));

            }
            HashMap<String, String> map = new HashMap<String, String>();
            if (!StringUtil.isObjNullOrEmpty(taskCode)) {
                // The value is wrapped in "%" for a LIKE match. For example, a search for "ORD" is
                // sent as "%ORD%".
                map.put("taskcode", "%" + taskCode + "%");
            }
            if (!StringUtil.isObjNullOrEmpty(taskName)) {
                map.put("taskname", "%" + taskName + "%");
            }
            // The condition tells the named statement which filters are present: code only gives
            // "one", name only gives "two", both give "three", and neither leaves "". For example,
            // taskcode "A" with an empty name gives condition "one" and taskcode "%A%", with no
            // taskname key in the map.
            String condition = "";
            if (!StringUtil.isObjNullOrEmpty(taskCode) && StringUtil.isObjNullOrEmpty(taskName)) {
                condition = "one";
            }
            if (!StringUtil.isObjNullOrEmpty(taskName) && StringUtil.isObjNullOrEmpty(taskCode)) {
                condition = "two";
            }
            if (!StringUtil.isObjNullOrEmpty(taskCode) && !StringUtil.isObjNullOrEmpty(taskName)) {
                condition = "three";
            }
            
            map.put("condition", condition);
            map.put("uuid", uuid);
            // removeContent detaches the child elements of the paged result and returns them, so
            // the response gets the rows and page data without their wrapping element.
            req.addRspData(commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.dataMapp.data_queryAllDataMappInfolistPage", req.getReqPageInfo(), map)
                    .removeContent());
        } catch (Exception e) {
            catchException(e);
        }
    }

    
    /**
     * Updates a data source row from the form. When taskcode or srcobj is empty it returns without
     * writing any response, unlike saveDataSrcInfo, which answers "300" with a message.
     */
    public void modifyDataSrcInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String srcObj = req.getReqDataStr("srcobj");
            String srcObjReca = req.getReqDataStr("srcobjreca");
            String srcType = req.getReqDataStr("srctype");
            String viewScript = req.getReqDataStr("viewscript");
            String filter = req.getReqDataStr("filter");
            String joinType = req.getReqDataStr("jointype");
            String joinCondition = req.getReqDataStr("joincondition");
            String proType = req.getReqDataStr("protype");
            String proFactor = req.getReqDataStr("profactor");
            String limitType = req.getReqDataStr("limitType");
            String limitNum = req.getReqDataStr("limitNum");
            if (StringUtil.isObjNullOrEmpty(taskCode)) {
                return;
            }
            if (StringUtil.isObjNullOrEmpty(srcObj)) {
                return;
            }

            CaEtlDtdSrc ceds = new CaEtlDtdSrc();
            ceds.setTaskcode(taskCode);
            ceds.setSrcobj(srcObj);
            ceds.setSrcobjreca(srcObjReca);
            ceds.setSrctype(srcType);
            // The viewscript is stored as UTF-8, matching how reads decode it; a null viewscript
            // fails here.
            ceds.setViewscript(viewScript.getBytes(Charset.forName("UTF-8")));
            ceds.setFilter(filter);
            ceds.setJointype(joinType);
            ceds.setJoincondition(joinCondition);
            ceds.setProtype(proType);
            ceds.setProfactor(proFactor);
            ceds.setLimitType(limitType);
            ceds.setLimitNum(limitNum);

            // Like the mapping update, this runs without changing conn's auto-commit or committing
            // it.
            commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.update_ca_etl_dtd_src", ceds);

            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");
            req.addRspData("callbackType", "closeCurrent");
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            catchException(e);
        }
    }

    
    /**
     * Loads one data source as a column-to-value map and turns it into a Record element with one
     * child per column. A null value becomes an empty text, and the binary viewscript is decoded
     * as UTF-8 to match how it is stored.
     */
    public void getDataSrcByCodeAndSrc() {
        try {
            String taskcode = req.getReqDataStr("taskcode");
            String srcobj = req.getReqDataStr("srcobj");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskcode", taskcode);
            map.put("srcobj", srcobj);
            map.put("uuid", uuid);
            // If nothing matches, queryMap is null and the keySet call throws a
            // NullPointerException, which the Exception catch passes to catchException.
            Map<String, Object> queryMap = (Map<String, Object>) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataSrcInfoByCode",
                    map);
            Element record = new Element("Record");
            for (String key : queryMap.keySet()) {
                // Column names become element names directly, so a key that is not a legal XML
                // name makes JDOM throw, and the Exception catch handles that too.
                Element e = new Element(key);
                if ("viewscript".equals(key)) {
                    if (null == queryMap.get(key)) {
                        e.setText("");
                    } else {
                        // The cast expects the viewscript column to come back as a byte array. Any
                        // other non-null type throws ClassCastException, which the broad catch
                        // handles.
                        byte[] vs = (byte[]) queryMap.get(key);
                        String viewScript = new String(vs, "utf-8");
                        e.setText(viewScript);
                    }
                } else {
                    e.setText(queryMap.get(key) == null ? "" : queryMap.get(key).toString());
                }
                record.addContent(e);
            }

            req.addRspData(record);
        } catch (Exception e) {
            catchException(e);
        }
    }

    
    /**
     * Checks whether a source sequence number is already used within a task, answering flag "true"
     * or "false". An empty taskCode or srcSeq returns with no flag at all.
     */
    public void isDataSrcSeqRepeat() {
        boolean flag = false;
        try {
            String taskCode = req.getReqDataStr("taskCode");
            String srcSeq = req.getReqDataStr("srcSeq");

            if (StringUtil.isObjNullOrEmpty(taskCode)) {
                return;
            }
            if (StringUtil.isObjNullOrEmpty(srcSeq)) {
                return;
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskcode", taskCode);
            map.put("uuid", uuid);
            // The statement returns every sequence already stored for the task, and the comparison
            // is done in Java. For example, existing [1, 3] with srcSeq "3" gives true, and srcSeq
            // "2" gives false.
            List<Integer> list = commonDao.queryByNamedSqlForList("com.valbetor.etl.mybatis.public.dataMapp.query_srcseq_from_src", map);
            // A non-numeric srcSeq throws NumberFormatException, which neither catch handles, so
            // it leaves the method.
            if (list.contains(Integer.parseInt(srcSeq))) {
                flag = true;
            }
            req.addRspData("flag", String.valueOf(flag));
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            catchException(e);
        }
    }

    
    /**
     * Deletes several data sources in one transaction on the connection of commonDao's session.
     * This local variable hides the conn field, but connRollback in the SQLException branch acts
     * on the field.
     */
    public void delDataSrcInfoBatch() {
        Connection conn = commonDao.getSqlSession().getConnection();
        try {
            String keys = req.getReqDataStr("keys");
            if(StringUtil.isObjNullOrEmpty(keys)){
                return;
            }
            
            // Items are separated by "##" and each item holds "taskcode,srcobj". For example
            // "T1,SRC_A##T1,SRC_B" deletes (T1, SRC_A) and (T1, SRC_B) and then commits once.
            String[] keyArray = keys.split("##");
            conn.setAutoCommit(false);
            // One map is reused for every item. Both keys are overwritten on each pass, so no
            // value from an earlier item carries over.
            Map<String,Object> map = new HashMap<String,Object>();
            for (String key : keyArray) {
                String[] strs = key.split(",");
                map.put("taskcode", strs[0]);
                map.put("srcobj", strs[1]);
                commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_src_key", map);
            }
            conn.commit();
            // Success and every failure branch write the same five keys and differ only in retCode
            // and retMessage. navTabId stays "dataSrcInfoManage" in both cases.
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "删除成功");
            req.addRspData("navTabId", "dataSrcInfoManage");
            req.addRspData("callbackType", "");
            req.addRspData("forwardUrl", "");
        } catch (JDOMException e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "删除失败");
                req.addRspData("navTabId", "dataSrcInfoManage");
                req.addRspData("callbackType", "");
                req.addRspData("forwardUrl", "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            catchException(e);
        } catch (BimisException e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "删除失败");
                req.addRspData("navTabId", "dataSrcInfoManage");
                req.addRspData("callbackType", "");
                req.addRspData("forwardUrl", "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Here the failure response is written before rollBack is called; the SQLException
            // branch closes the field connection instead.
            commonDao.rollBack();
            catchException(e);
        } catch (SQLException e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "删除失败");
                req.addRspData("navTabId", "dataSrcInfoManage");
                req.addRspData("callbackType", "");
                req.addRspData("forwardUrl", "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            connRollback();
            catchException(e);
        }
    }

    
    /**
     * Inserts a new data source. Unlike modifyDataSrcInfo, a missing taskcode or srcobj is
     * answered with retCode "300" and a specific message, and nothing is inserted.
     */
    public void saveDataSrcInfo(){
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String srcObj = req.getReqDataStr("srcobj");
            String srcObjReca = req.getReqDataStr("srcobjreca");
            String srcType = req.getReqDataStr("srctype");
            String viewScript = req.getReqDataStr("viewscript");
            String filter = req.getReqDataStr("filter");
            String joinType = req.getReqDataStr("jointype");
            String joinCondition = req.getReqDataStr("joincondition");
            String proType = req.getReqDataStr("protype");
            String proFactor = req.getReqDataStr("profactor");
            String limitType = req.getReqDataStr("limitType");
            String limitNum = req.getReqDataStr("limitNum");
            if (StringUtil.isObjNullOrEmpty(taskCode)) {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "任务代码不能为空.");
                req.addRspData("navTabId", "");
                return;
            }
            if (StringUtil.isObjNullOrEmpty(srcObj)) {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "数据源不能为空.");
                req.addRspData("navTabId", "");
                return;
            }
            
            CaEtlDtdSrc ceds = new CaEtlDtdSrc();
            ceds.setTaskcode(taskCode);
            ceds.setSrcobj(srcObj);
            ceds.setSrcobjreca(srcObjReca);
            ceds.setSrctype(srcType);
            // Same encoding rule as in modifyDataSrcInfo: stored as UTF-8, read back as UTF-8.
            ceds.setViewscript(viewScript.getBytes(Charset.forName("UTF-8")));
            ceds.setFilter(filter);
            ceds.setJointype(joinType);
            ceds.setJoincondition(joinCondition);
            ceds.setProtype(proType);
            ceds.setProfactor(proFactor);
            ceds.setLimitType(limitType);
            ceds.setLimitNum(limitNum);
            // The insert is wrapped in its own transaction on the conn field. On a BimisException
            // this method writes "300" but calls no rollBack.
            conn.setAutoCommit(false);
            commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_etl_dtd_src", ceds);
            conn.commit();
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");
            req.addRspData("callbackType", "closeCurrent");
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "操作失败");
                req.addRspData("navTabId", "");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            catchException(e);
        } catch (SQLException e) {
            connRollback();
            catchException(e);
        }

    }

    
    /**
     * Returns one page of data sources with the same search rules as getAllDataMappInfo. Rows are
     * built into XML here instead of using the statement's element form, because the binary
     * viewscript column has to be decoded as UTF-8 first.
     */
    public void getAllDataSrcInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcodesearch");
            String taskName = req.getReqDataStr("tasknamesearch");
            String pageNo = req.getReqDataStr("pageNum");
            if (null != pageNo && !"".equals(pageNo)){
                req.setReqPageNo(Integer.parseInt(pageNo));

            }
            HashMap<String, String> map = new HashMap<String, String>();
            if (!StringUtil.isObjNullOrEmpty(taskCode)) {
                map.put("taskcode", "%" + taskCode + "%");
            }
            if (!StringUtil.isObjNullOrEmpty(taskName)) {
                map.put("taskname", "%" + taskName + "%");
            }
            String condition = "";
            if (!StringUtil.isObjNullOrEmpty(taskCode) && StringUtil.isObjNullOrEmpty(taskName)) {
                condition = "one";
            }
            if (!StringUtil.isObjNullOrEmpty(taskName) && StringUtil.isObjNullOrEmpty(taskCode)) {
                condition = "two";
            }
            if (!StringUtil.isObjNullOrEmpty(taskCode) && !StringUtil.isObjNullOrEmpty(taskName)) {
                condition = "three";
            }

            map.put("condition", condition);
            map.put("uuid", uuid);
            // The map carries the same "condition" value ("one", "two", "three" or "") and
            // "%"-wrapped filters as the other list methods.
            List<Map<String, Object>> list = commonDao.queryByNamedSqlForListWithPage(
                    "com.valbetor.etl.mybatis.public.dataMapp.data_queryAllDataSrcInfolistPage", req.getReqPageInfo(), map);
            Element data = new Element("Data");
            // Each row becomes a Record under a Data element, with one child per column. Null
            // values become empty text, and any non-viewscript value is written through toString.
            for (Map<String, Object> m : list) {
                Element record = new Element("Record");
                for (String key : m.keySet()) {
                    Element e = new Element(key);
                    if ("viewscript".equals(key)) {
                        if (null == m.get(key)) {
                            e.setText("");
                        } else {
                            byte[] vs = (byte[]) m.get(key);
							String viewScript = new String(vs, "utf-8");
                            e.setText(viewScript);
                        }
                    } else {
                        e.setText(m.get(key) == null ? "" : m.get(key).toString());
                    }
                    record.addContent(e);
                }
                data.addContent(record);
            }
            // The page figures passed here are read from commonDao right after the paged query.
            // removeContent then hands the detached children of the wrapped element to the
            // response.
            req.addRspData(commonDao.createDataObjectElementWithPage(data, commonDao.getRecordCount(), commonDao.getPageSize(), commonDao.getPageNo())
                    .removeContent());
        } catch (Exception e) {
            catchException(e);
        }
    }

    
    /**
     * Updates a task definition. It returns without any response when taskcode is empty, and it
     * rolls back through commonDao when the update fails.
     */
    public void modifyDataConverInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String taskcodesimp = req.getReqDataStr("taskcodesimp");
            String etlType = req.getReqDataStr("etltype");
            String targetTable = req.getReqDataStr("targettable");
            String targetCondition = req.getReqDataStr("targetcondition");
            String dateColumn = req.getReqDataStr("datecolumn");
            String mergecondition = req.getReqDataStr("mergecondition");
            String accuType = req.getReqDataStr("accutype");
            String isdelete = req.getReqDataStr("isdelete");
            String deleteScript = req.getReqDataStr("deletescript");
            String retainDays = req.getReqDataStr("retainDays");
            String createReferTable = req.getReqDataStr("createReferTable");
            String isDistinct = req.getReqDataStr("isDistinct");
            String remark = req.getReqDataStr("remark");
            if (StringUtil.isObjNullOrEmpty(taskCode)) {
                return;
            }

            CaEtlDtd ced = new CaEtlDtd();
            ced.setTaskcode(taskCode);
            ced.setTaskcodesimp(taskcodesimp);
            ced.setEtltype(etlType);
            ced.setTargettable(targetTable);
            ced.setTargetcondition(targetCondition);
            ced.setDatecolumn(dateColumn);
            ced.setMergecondition(mergecondition);
            ced.setAccutype(accuType);
            ced.setIsdelete(isdelete);
            ced.setDeletescript(deleteScript);
            // An empty retainDays leaves the field unset on the entity. A non-numeric value throws
            // NumberFormatException, which neither catch handles, so it leaves the method.
            if (!StringUtil.isObjNullOrEmpty(retainDays)){
                ced.setRetainDays(Integer.parseInt(retainDays));
            }
            ced.setCreateReferTable(createReferTable);
            ced.setIsDistinct(isDistinct);
            ced.setRemark(remark);

            commonDao.updateByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.update_ca_etl_dtd", ced);
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");
            req.addRspData("callbackType", "closeCurrent");
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            commonDao.rollBack();
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            catchException(e);
        }
    }

    
    /**
     * Deletes tasks listed as comma-separated codes and answers info "true" only when every code
     * was deleted. The loop stops at the first code that still has sources or mappings, but the
     * codes before it have already been deleted and are committed. For example, with "A,B,C" where
     * B has a mapping, A is deleted, B and C remain, and info is "false".
     */
    public void delDataInfoBatch() {
        boolean info = true;
        try {
            String taskCodes = req.getReqDataStr("taskCodes");
            if(StringUtil.isObjNullOrEmpty(taskCodes)){
                return;
            }
            
            String[] codes = taskCodes.split(",");
            // split never returns null, but an input such as "," yields an empty array, and that
            // case returns here without a response.
            if (null == codes || codes.length == 0){
                return;
            }
            
            // Auto-commit is turned off so the deletes reach the database together at the commit
            // below, including when the loop is cut short by the break.
            conn.setAutoCommit(false);
            for (String code : codes) {
                if(dataConvConfig(code)){
                    info = false;
                    break;
                }
                // The statement receives the bare code string as its parameter, not a map.
                commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.del_ca_etl_dtd_key", code);
            }
            conn.commit();
            req.addRspData("info", info+"");
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            commonDao.rollBack();
            catchException(e);
        } catch (SQLException e) {
            connRollback();
            catchException(e);
        }
    }
    
    /**
     * Returns true when the task has at least one data source or column mapping, by adding the two
     * counts. For example, counts 0 and 2 give true, and 0 and 0 give false. The key is camel-case
     * "taskCode" here, and a null count would fail when unboxed for the addition.
     */
    public boolean dataConvConfig(String taskCode) throws BimisException{
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("taskCode", taskCode);
        map.put("uuid", uuid);
        Integer srcCount = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.queryDataConversionSrcCount", map);
        Integer mappCount = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.queryDataMappingInfoCount", map);
        return srcCount+mappCount>0;
    }

    
    /**
     * Inserts a new task definition. Unlike modifyDataConverInfo, it does not check taskcode, and
     * it switches auto-commit and commits on commonDao's session connection instead of the conn
     * field.
     */
    public void saveDataConverInfo() {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String taskcodesimp = req.getReqDataStr("taskcodesimp");
            String etlType = req.getReqDataStr("etltype");
            String targetTable = req.getReqDataStr("targettable");
            String targetCondition = req.getReqDataStr("targetcondition");
            String dateColumn = req.getReqDataStr("datecolumn");
            String mergeconditon = req.getReqDataStr("mergecondition");
            String accuType = req.getReqDataStr("accutype");
            String deleteType = req.getReqDataStr("isdelete");
            String deleteScript = req.getReqDataStr("deletescript");
            String retainDays = req.getReqDataStr("retainDays");
            String createReferTable = req.getReqDataStr("createReferTable");
            String isDistinct = req.getReqDataStr("isDistinct");
            String remark = req.getReqDataStr("remark");

            CaEtlDtd ced = new CaEtlDtd();
            ced.setTaskcodesimp(taskcodesimp);
            ced.setTaskcode(taskCode);
            ced.setEtltype(etlType);
            ced.setTargettable(targetTable);
            ced.setTargetcondition(targetCondition);
            ced.setMergecondition(mergeconditon);
            ced.setDatecolumn(dateColumn);
            ced.setAccutype(accuType);
            ced.setIsdelete(deleteType);
            ced.setDeletescript(deleteScript);
            // retainDays follows the same parse rule as in modifyDataConverInfo: it is skipped
            // when empty and throws NumberFormatException, uncaught, when it is not a number.
            if (!StringUtil.isObjNullOrEmpty(retainDays)){
                ced.setRetainDays(Integer.parseInt(retainDays));
            }
            ced.setCreateReferTable(createReferTable);
            ced.setIsDistinct(isDistinct);
            ced.setRemark(remark);
            commonDao.getSqlSession().getConnection().setAutoCommit(false);
            commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.insert_ca_etl_dtd", ced);
            commonDao.getSqlSession().getConnection().commit();
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "操作成功");
            req.addRspData("navTabId", "");
            req.addRspData("callbackType", "closeCurrent");
        } catch (JDOMException e) {
            // Here a JDOMException produces the "300" answer, while a BimisException only rolls
            // back and reports through catchException, with no retCode.
            try {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "操作失败");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            catchException(e);
        } catch (BimisException e) {
            commonDao.rollBack();
            catchException(e);
        } catch (SQLException e) {
            connRollback();
            catchException(e);
        }
    }

    
    /**
     * Despite its name, this returns the rows of the task lookup rather than a true/false flag. An
     * empty taskcode leaves the key out of the map, so the statement runs with only uuid.
     */
    public void existsDataInfoByTaskCode() {

        try {
            
            String taskCode = req.getReqDataStr("taskcode");

            Map<String, String> map = new HashMap<String, String>();
            if (!StringUtil.isObjNullOrEmpty(taskCode)) {
                map.put("taskcode", taskCode);
            }
            
            map.put("uuid", uuid);
            req.addRspData(commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataConversionByTaskCode", map).removeContent());
        } catch (JDOMException e) {
            catchException(e);
        } catch (BimisException e) {
            catchException(e);
        }
    }

    
    /**
     * Answers flag "true" when a data source with the given taskcode and srcobj exists, and
     * "false" otherwise. Only JDOMException is caught.
     */
    public void existsDataSrcInfo() {
        boolean flag = false;
        try {
            String taskCode = req.getReqDataStr("taskcode");
            String srcObj = req.getReqDataStr("srcobj");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskcode", taskCode);
            map.put("srcobj", srcObj);
            map.put("uuid", uuid);
            CaEtlDtdSrc src = (CaEtlDtdSrc) commonDao.getSqlSession().selectOne("com.valbetor.etl.mybatis.public.dataMapp.query_ca_etl_dtd_src_key",
                    map);
            if (null != src) {
                flag = true;
            }
            req.addRspData("flag", String.valueOf(flag));
        } catch (JDOMException e) {
            catchException(e);
        }
    }

    
    /**
     * Returns the detail rows of one task. It returns with no response when taskcode is empty,
     * and, unlike most lookups here, its map carries no uuid.
     */
    public void getDataConvByCode() {
        try {
            String taskCode = req.getReqDataStr("taskcode");
            if(StringUtil.isObjNullOrEmpty(taskCode)){
                return;
            }
            
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("taskcode", taskCode);
            req.addRspData(commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataConvInfoByCode", map).removeContent());
        } catch (Exception e) {
            catchException(e);
        }
    }

    
    /**
     * Returns one page of task definitions. The search values are read from camel-case keys and
     * trimmed before being wrapped in "%". For example, " ORD " is sent as "%ORD%".
     */
    public void getDataConversionInfo() {
        try {
            String taskCode = req.getReqDataStr("taskCodeSearch");
            String taskName = req.getReqDataStr("taskNameSearch");
            String pageNo = req.getReqDataStr("pageNum");
            if (null != pageNo && !"".equals(pageNo))
                req.setReqPageNo(Integer.parseInt(pageNo));

            HashMap<String, String> map = new HashMap<String, String>();
            if (!StringUtil.isObjNullOrEmpty(taskCode)) {
                map.put("taskcode", "%" + taskCode.trim() + "%");
            }
            if (!StringUtil.isObjNullOrEmpty(taskName)) {
                map.put("taskname", "%" + taskName.trim() + "%");
            }
            // The emptiness tests use the untrimmed values, while the map holds the trimmed ones.
            // The resulting condition codes are the same as in the other list methods.
            String condition = "";
            if (!StringUtil.isObjNullOrEmpty(taskCode) && StringUtil.isObjNullOrEmpty(taskName)) {
                condition = "one";
            }
            if (!StringUtil.isObjNullOrEmpty(taskName) && StringUtil.isObjNullOrEmpty(taskCode)) {
                condition = "two";
            }
            if (!StringUtil.isObjNullOrEmpty(taskCode) && !StringUtil.isObjNullOrEmpty(taskName)) {
                condition = "three";
            }
            map.put("condition", condition);
            map.put("uuid", uuid);
            req.addRspData(commonDao.queryByNamedSqlWithPage("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataConversionInfolistPage", req.getReqPageInfo(),
                    map).removeContent());
        } catch (Exception e) {
            catchException(e);
        }
    }

    /**
     * Exports the task list matching the same filters as getDataConversionInfo, without paging. It
     * runs the list statement through the non-paged queryByNamedSql, so every matching row is
     * included.
     */
    public void dataConversionActor_export()
	{
		try {
            String taskCode = req.getReqDataStr("taskCodeSearch");
            String taskName = req.getReqDataStr("taskNameSearch");
            HashMap<String,String> map = new HashMap<String,String>();
            if(!StringUtil.isObjNullOrEmpty(taskCode)){
                map.put("taskcode", "%"+taskCode.trim()+"%");
            }
            if(!StringUtil.isObjNullOrEmpty(taskName)){
                map.put("taskname", "%"+taskName.trim()+"%");
            }
            String condition = "";
            if(!StringUtil.isObjNullOrEmpty(taskCode)&&StringUtil.isObjNullOrEmpty(taskName)){
                condition = "one";
            }
            if(!StringUtil.isObjNullOrEmpty(taskName)&&StringUtil.isObjNullOrEmpty(taskCode)){
                condition = "two";
            }
            if(!StringUtil.isObjNullOrEmpty(taskCode)&&!StringUtil.isObjNullOrEmpty(taskName)){
                condition = "three";
            }
            map.put("condition", condition);
            map.put("uuid", uuid);

            Element element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.dataMapp.data_queryDataConversionInfolistPage", map);
			// ExcelUtil.exportExcel takes a list of element lists. Here it gets one inner list
			// holding the single result element.
			List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(element);
			// The returned path is attached to the response together with a fixed download file
			// name.
			String filePath = ExcelUtil.exportExcel(list, null, "dataConversionActorExport", "dataConversionActorExport");
			String fileName = "数据转换信息管理.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
            // On any failure the client only gets errMsg "error" and the stack trace is printed.
            // Unlike the other methods, catchException is not called here.
            try {
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
	}
}
