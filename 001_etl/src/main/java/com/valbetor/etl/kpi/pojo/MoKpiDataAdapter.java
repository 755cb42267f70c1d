/*
 * Builds the MoKpiData shape from one of three mid-table records: a base, a derived (calculation)
 * or an input KPI. Each constructor copies identity fields into a new MoKpiInfo, sets the KPI type
 * from KpiType, folds two apply-type flags into one code and adds one MoKpiRuleResolve. The base
 * and derived constructors also add one MoKpiRuleCondition with dates and condition text, and the
 * base one folds two sum-way fields into one code. checkKpiInfo and checkKpiRule then validate
 * what was built, collecting every failed check into one message and throwing a RuntimeException
 * if any failed.
 */
package com.valbetor.etl.kpi.pojo;

import com.valbetor.etl.entity.MoKpiBaseMid;
import com.valbetor.etl.entity.MoKpiDeriveMid;
import com.valbetor.etl.entity.MoKpiInputMid;
import com.valbetor.etl.kpi.constants.KpiType;
import com.valbetor.etl.kpi.entity.MoKpiInfo;
import com.valbetor.etl.util.EtlParameterUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;

/**
 * 用户通过可配置程序手动和代码自动录入指标信息的适配器
 *
 */
public class MoKpiDataAdapter extends MoKpiData {

    // 基础指标
    public MoKpiDataAdapter(MoKpiBaseMid base) {
        MoKpiInfo moKpiUser = new MoKpiInfo();
        moKpiUser.setSysId(base.getSysId());
        moKpiUser.setTaskId(base.getTaskId());
        moKpiUser.setAreaNo(base.getAreaNo());
        moKpiUser.setOrgNo(base.getOrgNo());
        moKpiUser.setOperator(base.getManagerNo());
        moKpiUser.setKpiType(KpiType.BASIC.getValue());
        moKpiUser.setBizLine(base.getBizLine());
        moKpiUser.setKpiCategoryId(Integer
                .valueOf(base.getKpiCategoryId()));
        moKpiUser.setKpiUsed(base.getKpiUsed());
        moKpiUser.setMainKpiCode(base.getMainKpiCode());
        moKpiUser.setMainKpiName(base.getMainKpiName());
        moKpiUser.setKpiCode(base.getKpiCode());
        moKpiUser.setKpiName(base.getKpiName());
        moKpiUser.setDataSrc(base.getDataSrc());

        String typeOrg = base.getApplyTypeOrg();
        String typePer = base.getApplyTypeManager();
        // Folds the two "1" flags into one code: manager and org both "1" gives "3", manager only
        // gives "2", org only gives "1"; if neither is "1", applyType is left unset.
        if ("1".equals(typePer) && "1".equals(typeOrg)) {
        	moKpiUser.setApplyType("3");
		} else if ("1".equals(typePer) && !"1".equals(typeOrg)) {
			moKpiUser.setApplyType("2");
		} else if (!"1".equals(typePer) && "1".equals(typeOrg)) {
			moKpiUser.setApplyType("1");
		}
        
        String sumWayA = base.getSumWayA();
        // A "0" sum way counts the same as blank, so A = "0" with B = "x" yields "B", and both
        // blank or "0" leave sumWay unset.
        sumWayA = "0".equals(sumWayA) ? "" : sumWayA;
        String sumWayB = base.getSumWayB();
        sumWayB = "0".equals(sumWayB) ? "" : sumWayB;
        if (!StringUtil.isBlank(sumWayA) && !StringUtil.isBlank(sumWayB)) {
        	moKpiUser.setSumWay("AB");
		} else if (!StringUtil.isBlank(sumWayA) && StringUtil.isBlank(sumWayB)) {
			moKpiUser.setSumWay("A");
		} else if (StringUtil.isBlank(sumWayA) && !StringUtil.isBlank(sumWayB)) {
			moKpiUser.setSumWay("B");
		}
        
        moKpiUser.setExchType(base.getExchType());
        moKpiUser.setNegative(base.getIsminu());
        moKpiUser.setPrivateFlag(base.getPrivateFlag());

        this.setInfo(moKpiUser);

        // Exactly one resolve is added, with sequence and extend code both "00"; checkKpiRule
        // reads this first entry.
        MoKpiRuleResolve resolve = new MoKpiRuleResolve();
        resolve.setRuleResolve(base.getRuleCodeAll());
        resolve.setRuleSeq("00");
        resolve.setRuleExtendCode("00");
        this.addResolve(resolve);

        MoKpiRuleCondition condition = new MoKpiRuleCondition();
        // Dates are parsed with the yyyy-MM-dd pattern; if the result is null, checkKpiRule
        // reports the date as missing.
        condition.setEnableDate(StringUtil.asDate(base.getStartDate(), "yyyy-MM-dd"));
        condition.setDisableDate(StringUtil.asDate(base.getEndDate(), "yyyy-MM-dd"));
        // The base record fills ruleConditionU, while the derived constructor fills ruleCondition
        // instead; checkKpiRule accepts either one being non-blank.
        condition.setRuleConditionU(base.getRuleConditionU());
        condition.setRuleConditionView(base.getRuleConditionView());
        this.addCondition(condition);
    }

    // 计算指标
    public MoKpiDataAdapter(MoKpiDeriveMid derive) {

        MoKpiInfo moKpiUser = new MoKpiInfo();
        moKpiUser.setSysId(derive.getSysId());
        moKpiUser.setTaskId(derive.getTaskId());
        moKpiUser.setAreaNo(derive.getAreaNo());
        moKpiUser.setOrgNo(derive.getOrgNo());
        moKpiUser.setOperator(derive.getManagerNo());
        moKpiUser.setKpiType(KpiType.CALCULATION.getValue());
        moKpiUser.setBizLine(derive.getBizLine());
        moKpiUser.setKpiCategoryId(Integer.valueOf(derive
                .getKpiCategoryId()));
        moKpiUser.setKpiUsed(derive.getKpiUsed());
        moKpiUser.setMainKpiCode(derive.getMainKpiCode());
        moKpiUser.setMainKpiName(derive.getMainKpiName());
        moKpiUser.setKpiCode(derive.getKpiCode());
        moKpiUser.setKpiName(derive.getKpiName());

        String typeOrg = derive.getApplyTypeOrg();
        String typePer = derive.getApplyTypeManager();
        if ("1".equals(typePer) && "1".equals(typeOrg)) {
        	moKpiUser.setApplyType("3");
		} else if ("1".equals(typePer) && !"1".equals(typeOrg)) {
			moKpiUser.setApplyType("2");
		} else if (!"1".equals(typePer) && "1".equals(typeOrg)) {
			moKpiUser.setApplyType("1");
		}

        moKpiUser.setNegative(derive.getIsminu());
        moKpiUser.setPrivateFlag(derive.getPrivateFlag());
        // Only a notCheck of "1" sets status to "0"; any other value leaves status as MoKpiInfo's
        // default.
        if ("1".equals(derive.getNotCheck())) {
        	moKpiUser.setStatus("0");
		}
        this.setInfo(moKpiUser);

        MoKpiRuleResolve resolve = new MoKpiRuleResolve();
        resolve.setRuleResolve(derive.getRuleCodeAll());
        resolve.setRuleSeq("00");
        resolve.setRuleExtendCode("00");
        this.addResolve(resolve);

        MoKpiRuleCondition condition = new MoKpiRuleCondition();
        condition.setEnableDate(StringUtil.asDate(derive.getStartDate(), "yyyy-MM-dd"));
        condition.setDisableDate(StringUtil.asDate(derive.getEndDate(), "yyyy-MM-dd"));
        condition.setRuleCondition(derive.getRuleCondition());
        condition.setRuleConditionView(derive.getRuleConditionView());
        this.addCondition(condition);
    }

    /**
     * 输入指标
     *
     * @param input
     */
    public MoKpiDataAdapter(MoKpiInputMid input) {
        MoKpiInfo moKpiUser = new MoKpiInfo();
        moKpiUser.setSysId(input.getSysId());
        moKpiUser.setTaskId(input.getTaskId());
        moKpiUser.setAreaNo(input.getAreaNo());
        moKpiUser.setOrgNo(input.getOrgNo());
        moKpiUser.setOperator(input.getManagerNo());
        moKpiUser.setKpiType(KpiType.INPUT.getValue());
        moKpiUser.setBizLine(input.getBizLine());
        moKpiUser.setKpiCategoryId(Integer.valueOf(input.getKpiCategoryId()));
        moKpiUser.setKpiUsed(input.getKpiUsed());
        moKpiUser.setMainKpiCode(input.getMainKpiCode());
        moKpiUser.setMainKpiName(input.getMainKpiName());
        moKpiUser.setKpiCode(input.getKpiCode());
        moKpiUser.setKpiName(input.getKpiName());

        String typeOrg = input.getApplyTypeOrg();
        String typePer = input.getApplyTypeManager();
        if ("1".equals(typePer) && "1".equals(typeOrg)) {
        	moKpiUser.setApplyType("3");
		} else if ("1".equals(typePer) && !"1".equals(typeOrg)) {
			moKpiUser.setApplyType("2");
		} else if (!"1".equals(typePer) && "1".equals(typeOrg)) {
			moKpiUser.setApplyType("1");
		}

        moKpiUser.setNegative(input.getIsminu());
        moKpiUser.setPrivateFlag(input.getPrivateFlag());
        this.setInfo(moKpiUser);

        // This resolve has no ruleResolve text and no condition is added, so checkKpiRule must not
        // be run on an instance built from an input record: getConditions().get(0) would throw
        // IndexOutOfBoundsException.
        MoKpiRuleResolve resolve = new MoKpiRuleResolve();
        resolve.setRuleSeq("00");
        resolve.setRuleExtendCode("00");
        this.addResolve(resolve);

        // 输入指标为手输数 没有条件
    }

    /**
     * Runs every check instead of stopping at the first failure, so one exception lists all
     * problems after a header that names the kpiCode (printed as "null" when absent).
     */
    public void checkKpiInfo() {
        MoKpiInfo info = this.getInfo();
        boolean flag = true;
        StringBuilder errorMsg = new StringBuilder(32);
        errorMsg.append("校验指标[").append(info.getKpiCode()).append("]信息异常，异常信息如下：");
        // A blank kpiCode skips this check; a non-blank one requires mainKpiCode as well.
        if (!StringUtil.isBlank(info.getKpiCode())) {
        	if (StringUtil.isBlank(info.getMainKpiCode())) {
        		flag &= false;
        		errorMsg.append("当kpiCode传过来时，mainKpiCode也必须传过来，");
        	}
			
		}
        if (StringUtil.isBlank(info.getSysId())) {
            flag &= false;
            errorMsg.append("系统编号sysId不能为空，");
        }
        if (StringUtil.isBlank(info.getTaskId())) {
            flag &= false;
            errorMsg.append("调度号taskId不能为空，");
        }
        if (StringUtil.isBlank(info.getAreaNo())) {
            flag &= false;
            errorMsg.append("区域编码areaNo不能为空，");
        }
        if (StringUtil.isBlank(info.getOrgNo())) {
            flag &= false;
            errorMsg.append("机构号orgNo不能为空，");
        }
        if (StringUtil.isBlank(info.getOperator())) {
            flag &= false;
            errorMsg.append("操作员号managerNo不能为空，");
        }
        if (StringUtil.isBlank(info.getBizLine())) {
            flag &= false;
            errorMsg.append("指标类型bizLine不能为空，");
        } else {
            // The business line must resolve to a name under the "bizLine" parameter type; a blank
            // name means the line is unknown.
            String bizline = EtlParameterUtil.getEtlParameterName("bizLine", info.getBizLine());
            if (StringUtil.isBlank(bizline)) {
                flag &= false;
                errorMsg.append("该业务条线在系统中不存在，");
            }
        }
        String kpiName = info.getKpiName();
        if (StringUtil.isBlank(kpiName)) {
            flag &= false;
            errorMsg.append("指标名称kpiName不能为空，");
        } else {
        	// checkSpecChar returns false on the first forbidden character, so "A-B" fails here.
        	if (!checkSpecChar(kpiName)) {
				flag &= false;
                errorMsg.append("指标名称不能包含()._$+-*/等特殊字符，");
			}
		}
        if (!flag) {
            throw new RuntimeException(errorMsg.toString());
        }
    }

    /**
     * Validates only the first condition and the first resolve, which are the only ones the
     * constructors add; unlike checkKpiInfo, its message has no header naming the KPI.
     */
    public void checkKpiRule() {
        MoKpiInfo info = this.getInfo();
        MoKpiRuleCondition condition = this.getConditions().get(0);
        MoKpiRuleResolve resolve = this.getResolves().get(0);

        boolean flag = true;
        StringBuilder errorMsg = new StringBuilder(32);
        Date startDate = condition.getEnableDate();
        Date endDate = condition.getDisableDate();
        if (null == startDate) {
            flag &= false;
            errorMsg.append("开始日期startDate不能为空，");
        }
        if (null == endDate) {
            flag &= false;
            errorMsg.append("结束日期endDate不能为空，");
        }
        // 判断开始日期 比结束日期大
        if (flag && startDate.after(endDate)) {
            flag &= false;
            errorMsg.append("开始日期不能大于结束日期，");
        }
        // The data source and statistic item are required only for basic KPIs; derived and input
        // KPIs skip both checks.
        if (KpiType.BASIC.getValue().equals(info.getKpiType())) {
            if (StringUtil.isBlank(info.getDataSrc())) {
                flag &= false;
                errorMsg.append("数据模型dataSrc不能为空，");
            }
            if (StringUtil.isBlank(resolve.getRuleResolve())) {
                flag &= false;
                errorMsg.append("统计项不能为空，");
            }
        }
        // Fails only when both condition forms are blank, matching the base constructor filling
        // ruleConditionU and the derived one filling ruleCondition.
        if (StringUtil.isBlank(condition.getRuleCondition()) && StringUtil.isBlank(condition.getRuleConditionU())) {
            flag &= false;
            errorMsg.append("加工项不能为空，");
        }

        if (!flag) {
            throw new RuntimeException(errorMsg.toString());
        }
	}
	/**
	 * Returns true when the name contains none of ( ) . _ $ + - * /, the same set named in the
	 * error text; other characters such as spaces or letters in any script are allowed.
	 */
	private boolean checkSpecChar(String kpiName) {
		if(kpiName.indexOf("(") != -1){
			return false;
		}
		if(kpiName.indexOf(")") != -1){
			return false;
		}
		if(kpiName.indexOf(".") != -1){
			return false;
		}
		if(kpiName.indexOf("_") != -1){
			return false;
		}
		if(kpiName.indexOf("$") != -1){
			return false;
		}
		if(kpiName.indexOf("+") != -1){
			return false;
		}
		if(kpiName.indexOf("-") != -1){
			return false;
		}
		if(kpiName.indexOf("*") != -1){
			return false;
		}
		if(kpiName.indexOf("/") != -1){
			return false;
		}
		return true;
	}
}
