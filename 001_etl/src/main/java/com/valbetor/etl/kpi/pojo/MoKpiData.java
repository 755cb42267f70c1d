/*
 * Groups one KPI's data: a MoKpiInfo plus lists of rule resolves and rule conditions that
 * subclasses fill through addResolve and addCondition.
 */
package com.valbetor.etl.kpi.pojo;

import com.valbetor.etl.kpi.entity.MoKpiInfo;

import java.util.ArrayList;
import java.util.List;

public class MoKpiData {

    private MoKpiInfo info;

    /**
     * Both lists start empty, so addResolve and addCondition work straight after construction
     * without a setter call.
     */
    private List<MoKpiRuleResolve> resolves = new ArrayList<MoKpiRuleResolve>();

    private List<MoKpiRuleCondition> conditions = new ArrayList<MoKpiRuleCondition>();

    public MoKpiInfo getInfo() {
        return info;
    }

    public void setInfo(MoKpiInfo info) {
        this.info = info;
    }

    public List<MoKpiRuleResolve> getResolves() {
        return resolves;
    }

    /**
     * Replaces the list reference; passing null makes a later addResolve or addCondition throw
     * NullPointerException.
     */
    public void setResolves(List<MoKpiRuleResolve> resolves) {
        this.resolves = resolves;
    }

    public void addResolve(MoKpiRuleResolve resolve){
        this.resolves.add(resolve);
    }

    public List<MoKpiRuleCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<MoKpiRuleCondition> conditions) {
        this.conditions = conditions;
    }

    public void addCondition(MoKpiRuleCondition condition) {
        this.conditions.add(condition);
    }
}
