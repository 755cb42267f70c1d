/*
 * Stand-in for the framework's page object (com.valbetor.jraf.db.RowBoundsExt): MyBatis RowBounds
 * that the paging interceptor turns into a physical page and fills with the total count.
 */
package com.valbetor.jraf.db;

import org.apache.ibatis.session.RowBounds;

public class RowBoundsExt extends RowBounds {
	private int count;

	public RowBoundsExt(int offset, int limit) {
		super(offset, limit);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageSize() {
		return getLimit();
	}

	public int getPageNo() {
		return getLimit() > 0 ? getOffset() / getLimit() + 1 : 1;
	}
}
