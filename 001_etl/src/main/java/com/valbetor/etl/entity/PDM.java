/*
 * Root of a parsed PDM model, holding only a list of PDMTable that stays null until setTables is
 * called.
 */
package com.valbetor.etl.entity;

import java.util.ArrayList;

/**
 * PDM文件解析出的物理数据模型
 */
public class PDM {

	private ArrayList<PDMTable> tables;

	public ArrayList<PDMTable> getTables() {
		return tables;
	}

	public void setTables(ArrayList<PDMTable> tables) {
		this.tables = tables;
	}
}
