/*
 * Links a task flow, identified by system code and flow code, to one corporate code, with a
 * corporate name that is filled only through its setter. It is a plain mutable bean with no
 * checks.
 */
package com.valbetor.etl.task.entity;

public class CaBatTaskFlowCorpcode {
    private String systemCode;
    
    private String dispatchFlow;
    
    private String corpCode;
    
    private String corpName;
    
    /**
     * Leaves all four fields null, for callers that fill it through the setters.
     */
    public CaBatTaskFlowCorpcode() {
    	
    }
    
    
    /**
     * Sets the three key fields; corpName stays null until setCorpName is called.
     */
    public CaBatTaskFlowCorpcode(String systemCode, String dispatchFlow,
			String corpCode) {
		super();
		this.systemCode = systemCode;
		this.dispatchFlow = dispatchFlow;
		this.corpCode = corpCode;
	}


	public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getDispatchFlow() {
        return dispatchFlow;
    }

    public void setDispatchFlow(String dispatchFlow) {
        this.dispatchFlow = dispatchFlow;
    }

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }


	public String getCorpName() {
		return corpName;
	}


	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}
    
    
}
