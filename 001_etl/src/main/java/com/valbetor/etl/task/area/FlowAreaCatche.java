/*
 * Keeps a static registry of FlowInfo entries, de-duplicated by area, system and flow code joined
 * into one string. addArea holds the lock while scanning and inserting, so the check and the
 * size-based key cannot interleave with another addition.
 */
package com.valbetor.etl.task.area;

import java.util.HashMap;
import java.util.Map;

public class FlowAreaCatche {
	
    private static Object lock = new Object();
    
    private static Map<Integer, FlowInfo> areaCache = new HashMap<Integer, FlowInfo>();
    
    /**
     * Returns true when the flow was already present and so was not added.
     */
    public static boolean addArea(FlowInfo flow) {
    	synchronized(lock){

    		boolean exist = false;
    	
    		String key = flow.getAreaNo() + flow.getSystemCode() + flow.getFlowCode();
    		
    		if (containsFlow(key)) {
    			exist = true;
    		}else {
    			// Keys run 1, 2, 3 in insertion order, since each new key is the current size plus
    			// one.
    			areaCache.put(areaCache.size() + 1, flow);
    		}
    		
    		return exist;
    	}
    }
    
    // the cache is keyed by insertion order, so match the flow key against the cached entries
    private static boolean containsFlow(String key) {
    	for (FlowInfo cached : areaCache.values()) {
    		if (key.equals(cached.getAreaNo() + cached.getSystemCode() + cached.getFlowCode())) {
    			return true;
    		}
    	}
    	return false;
    }
    
    public static Map<Integer, FlowInfo> getExecArea() {
    	
    	
    	return null;
    	
    }

}
