/*
 * One PDM index: a name, its ordered list of PDMColumn, and unique and cluster markers. The
 * markers are Strings, unlike PDMColumn.mandatory, which is an int, so testing them for 1 means
 * comparing with the text "1".
 */
package com.valbetor.etl.entity;

import java.util.List;

/**
 * PDM文件中的索引；unique、cluster为1表示唯一索引、聚集索引
 */
public class PDMIndex {

	private String name;
	private List<PDMColumn> columns;
	private String unique;
	private String cluster;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PDMColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<PDMColumn> columns) {
		this.columns = columns;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}
}
