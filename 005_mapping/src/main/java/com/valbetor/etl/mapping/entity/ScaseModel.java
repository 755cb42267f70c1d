package com.valbetor.etl.mapping.entity;

/**
 * SCASE规则的代码对照
 * <dl>
 * <dt><span class="strong">表名：CA_ETL_SCASE</span></dt>
 * <dd><span class="strong">表描述：</span>按规则语句查出的代码与对照值，构建CASE WHEN语句</dd>
 * </dl>
 *
 */
public class ScaseModel {
	/**
	 * 代码
	 */
	private String code;
	/**
	 * 对照值
	 */
	private String value;

	/**
	 * In the built CASE the code and value appear quoted, as in WHEN '01' THEN 'P'.
	 */
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
