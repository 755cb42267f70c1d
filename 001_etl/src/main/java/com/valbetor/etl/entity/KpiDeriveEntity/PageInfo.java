/*
 * Holds paging state for a query. The constructor clamps page number and size and builds a
 * row-bounds object from them, and the page count and record count are then read back from the
 * count that object holds.
 */
package com.valbetor.etl.entity.KpiDeriveEntity;

import com.valbetor.jraf.db.RowBoundsExt;

import org.apache.ibatis.session.RowBounds;

/**
 * 分页信息
 */
public class PageInfo {
	private int pageNo;
	private int pageSize;
	private RowBoundsExt rowBounds;
	
	public PageInfo(int pageNo, int pageSize) {
		super();
		// A zero or negative argument falls back to 1, so the offset below is never negative and
		// getPageCount never divides by zero.
		this.pageNo = pageNo > 0 ? pageNo : 1;
		this.pageSize = pageSize > 0 ? pageSize : 1;
		// The offset is (pageNo - 1) * pageSize, so page 3 at size 20 starts at row 40.
		this.rowBounds = new RowBoundsExt(
				(this.pageNo -1) * this.pageSize, 
				this.pageSize);
	}
	
	/** 获得当前页码 */
	public int getPageNo() {
		return this.pageNo;
	}
	
	/**  获得每页大小 */
	public int getPageSize() {
		return this.pageSize;
	}
	
	/** 获得总页数 */
	public int getPageCount() {
		if(rowBounds != null && rowBounds.getCount() > 0) {
			// Rounds up: 45 records at 20 per page gives 45 / 20 = 2, plus 1, for 3 pages.
			return rowBounds.getCount() % this.pageSize == 0 ?
				 rowBounds.getCount() / this.pageSize :
				 rowBounds.getCount() / this.pageSize + 1;
		}
		return 0;
	}
	
	/** 获得记录总数 */
	public int getCount() {
		// rowBounds is null only after setRowBounds(null), and both counts then read as 0.
		if(rowBounds != null) {
			return this.rowBounds.getCount();
		}
		return 0;
	}

	/** 获得RowBounds对象 */
	public RowBounds getRowBounds() {
		return rowBounds;
	}

	/**
	 * 设置rowBounds
	 * @param rowBounds
	 */
	public void setRowBounds(RowBoundsExt rowBounds) {
		this.rowBounds = rowBounds;
	}
}
