/*
 * Writes data-quality check definitions into the database and deletes rules or public fields by
 * name, all through named SQL statements on a CommonDao the caller supplies. For each check,
 * insertDataCheck builds one parameter map and looks up the segment by name. It inserts the
 * segment only when that lookup finds nothing, then inserts the public field and the rule when
 * their keys are non-empty. The two delete methods issue one named delete per name in the given
 * list. No method here opens or commits a transaction.
 */
package com.valbetor.etl.datacheck;

import com.valbetor.etl.entity.DataQuailtyCheck;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class InsertDataQuailtyCheck {
	/**
	 * Each element costs one query and up to three inserts, and an empty list never touches the
	 * database. A BimisException from any call ends the loop, so the remaining elements are not
	 * processed.
	 */
	public void insertDataCheck(List<DataQuailtyCheck> dataQuailtyCheckList, CommonDao commonDao) throws BimisException {
		// One map instance is reused and passed to every statement. It is cleared at the top of
		// each pass so each statement sees only the current check's values.
		HashMap<String, Object> dataCheckMap = new HashMap<String, Object>();
		for (int i = 0; i < dataQuailtyCheckList.size(); i++) {
			DataQuailtyCheck dataQuailtyCheck = dataQuailtyCheckList.get(i);
			dataCheckMap.clear();
			dataCheckMap.put("segment_code", dataQuailtyCheck.getSegmentCode());
			dataCheckMap.put("segment_name", dataQuailtyCheck.getSegmentName());
			// The separator, optional and unique flags are fixed strings, so every inserted
			// segment gets "/", "false" and "true" whatever the check holds.
			dataCheckMap.put("segment_fieldseprator", "/");
			dataCheckMap.put("segment_optional", "false");
			dataCheckMap.put("segment_unique", "true");
			dataCheckMap.put("field_scope", dataQuailtyCheck.getFieldScope());
			dataCheckMap.put("field_name", dataQuailtyCheck.getFieldName());
			dataCheckMap.put("field_cnname", dataQuailtyCheck.getFieldCnname());
			dataCheckMap.put("field_type", dataQuailtyCheck.getFieldType());
			dataCheckMap.put("field_tip", dataQuailtyCheck.getFieldTip());
			dataCheckMap.put("field_optional", dataQuailtyCheck.getFieldOptional());
			dataCheckMap.put("rule_scope", dataQuailtyCheck.getRuleScope());
			dataCheckMap.put("rule_id", dataQuailtyCheck.getRuleId());
			dataCheckMap.put("rule_name", dataQuailtyCheck.getRuleId());
			dataCheckMap.put("allow_null", dataQuailtyCheck.getAllowNull());
			dataCheckMap.put("check_type", dataQuailtyCheck.getCheckType());
			dataCheckMap.put("data_list", dataQuailtyCheck.getDataList());
			dataCheckMap.put("compare_type", dataQuailtyCheck.getCompareType());
			dataCheckMap.put("compare_value", dataQuailtyCheck.getCompareValue());
			dataCheckMap.put("relation", dataQuailtyCheck.getRelation());
			dataCheckMap.put("operation_list", dataQuailtyCheck.getOperationList());
			dataCheckMap.put("operation_name", dataQuailtyCheck.getOperationName());
			dataCheckMap.put("reverse_check", dataQuailtyCheck.getReverseCheck());
			dataCheckMap.put("is_precondition", dataQuailtyCheck.getIsPrecondition());
			dataCheckMap.put("precondition_ids", dataQuailtyCheck.getPreconditionIds());
			dataCheckMap.put("error_msg", dataQuailtyCheck.getErrorMsg());
			dataCheckMap.put("error_code", dataQuailtyCheck.getErrorCode());
			// The check's relseg value is sent under the key currency_column, so the SQL mappings
			// must read it by that name.
			dataCheckMap.put("currency_column", dataQuailtyCheck.getRelseg());
			Element segment_element = commonDao.queryByNamedSql("com.valbetor.etl.mybatis.public.datacheck.findDataCheckSegmentInfoByName", dataCheckMap);
			// removeContent detaches and returns the result element's children, and an empty list
			// means no segment of that name exists. For example, the first check for a segment
			// inserts it, and a later check for the same segment in the same list finds it and
			// skips the insert.
			@SuppressWarnings("unchecked")
			List<Element> dataCheckSegmentList = segment_element.removeContent();
			// insert the segment only if it does not exist yet
			if ((dataCheckSegmentList == null) || (dataCheckSegmentList.size() < 1)) {
				// This runs before the public-field and rule inserts of the same check, so those
				// are written after their segment is in place.
				commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertDataQuailtyCheckSegment", dataCheckMap);
			}
			// A null field name is kept as null, so a null or empty name skips the public-field
			// insert.
			String fieldName_str = dataQuailtyCheck.getFieldName() == null ? null : dataQuailtyCheck.getFieldName().toString();
			if ((fieldName_str != null) && !"".equals(fieldName_str)) {
				commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertDataQuailtyCheckPublic", dataCheckMap);
			}
			// Same pattern as the field name: a null or empty rule id skips the
			// rule insert.
			String ruleID_str = dataQuailtyCheck.getRuleId() == null ? null : dataQuailtyCheck.getRuleId().toString();
			if ((ruleID_str != null) && !"".equals(ruleID_str)) {
				commonDao.insertByNamedSql("com.valbetor.etl.mybatis.public.datacheck.insertDataQuailtyCheckRule", dataCheckMap);
			}
		}
	}

	/**
	 * Deletes one rule per name using a single-key map. Each put overwrites rule_name, so the map
	 * never grows. A duplicate name issues the delete twice, and an empty list issues none.
	 */
	public void delDataCheckRule(List<String> dataQuailtyCheckRuleList, CommonDao commonDao) throws BimisException {
		HashMap<String, String> ruleNameMap = new HashMap<String, String>();
		for (int i = 0; i < dataQuailtyCheckRuleList.size(); i++) {
			String rule_name = dataQuailtyCheckRuleList.get(i);
			ruleNameMap.put("rule_name", rule_name);
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteDataCheckRule", ruleNameMap);
		}
	}

	/**
	 * Works the same way as delDataCheckRule, but for public fields keyed by field_name.
	 */
	public void delDataCheckPublic(List<String> dataQuailtyCheckPublicList, CommonDao commonDao) throws BimisException {
		HashMap<String, String> fieldNameMap = new HashMap<String, String>();
		for (int i = 0; i < dataQuailtyCheckPublicList.size(); i++) {
			String field_name = dataQuailtyCheckPublicList.get(i);
			fieldNameMap.put("field_name", field_name);
			commonDao.deleteByNamedSql("com.valbetor.etl.mybatis.public.datacheck.deleteDataCheckPublic", fieldNameMap);
		}
	}
}
