/*
 * Holds one index definition of a metadata table: the table, the index name, the indexed column,
 * and its unique and cluster flags, all as plain Strings.
 */
package com.valbetor.etl.entity;

/**
 * 元数据表索引定义 (mo_dad_index)
 */
public class MoDadIndex {

	private String metadata_table;
	private String index_name;
	/**
	 * A single String holds the indexed column(s) here, unlike PDMIndex, which keeps a list of
	 * PDMColumn. This class does no joining or splitting of several columns.
	 */
	private String index_column;
	private String index_unique;
	private String index_cluster;

	public String getMetadata_table() {
		return metadata_table;
	}

	public void setMetadata_table(String metadata_table) {
		this.metadata_table = metadata_table;
	}

	public String getIndex_name() {
		return index_name;
	}

	public void setIndex_name(String index_name) {
		this.index_name = index_name;
	}

	public String getIndex_column() {
		return index_column;
	}

	public void setIndex_column(String index_column) {
		this.index_column = index_column;
	}

	public String getIndex_unique() {
		return index_unique;
	}

	public void setIndex_unique(String index_unique) {
		this.index_unique = index_unique;
	}

	public String getIndex_cluster() {
		return index_cluster;
	}

	public void setIndex_cluster(String index_cluster) {
		this.index_cluster = index_cluster;
	}
}
