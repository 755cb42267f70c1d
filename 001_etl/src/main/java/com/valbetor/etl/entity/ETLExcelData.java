/*
 * Groups what is read for one batch group: the group itself, its task-group links, and the data of
 * each task. Both lists start empty rather than null.
 */
package com.valbetor.etl.entity;

import java.util.ArrayList;
import java.util.List;

public class ETLExcelData {

	private CaBatGroup group;
	
	private List<CaBatTaskGroup> taskGroup = new ArrayList<CaBatTaskGroup>();
	
	private List<ETLExcelTaskData> taskDatas = new ArrayList<ETLExcelTaskData>();

	public ETLExcelData() {
		super();
	}

	public CaBatGroup getGroup() {
		return group;
	}

	public void setGroup(CaBatGroup group) {
		this.group = group;
	}

	public List<CaBatTaskGroup> getTaskGroup() {
		return taskGroup;
	}

	public void setTaskGroup(List<CaBatTaskGroup> taskGroup) {
		// Replaces the list reference itself, so passing null here makes getTaskGroup return null.
		this.taskGroup = taskGroup;
	}

	public List<ETLExcelTaskData> getTaskDatas() {
		return taskDatas;
	}

	public void setTaskDatas(List<ETLExcelTaskData> taskDatas) {
		this.taskDatas = taskDatas;
	}
	
	
	
}
