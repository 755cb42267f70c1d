/*
 * A key consists only of its column list; PDMTable holds one as its primary key.
 */
package com.valbetor.etl.entity;

import java.util.List;

/**
 * PDM文件中的键
 */
public class PDMKey {

	private List<PDMColumn> columns;

	public List<PDMColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<PDMColumn> columns) {
		this.columns = columns;
	}
}
