/*
 * One page of query results together with its page number, page size and total row count.
 */
package cn.elnorix.common.data;

import java.util.Collection;

/**
 * 分页数据
 */
public class DataPackage<E> {

	public Collection<E> datas;

	private int pageNo;
	private int linesPerPage;
	private int rowCount;

	public Collection<E> getDatas() {
		return datas;
	}

	public void setDatas(Collection<E> datas) {
		this.datas = datas;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getLinesPerPage() {
		return linesPerPage;
	}

	public void setLinesPerPage(int linesPerPage) {
		this.linesPerPage = linesPerPage;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Rounds up: rowCount 5 with linesPerPage 2 gives (5+1)/2 = 3 pages, rowCount 4 gives 2, and a
	 * page size of zero or less gives 0.
	 */
	public int getPageCount() {
		return linesPerPage <= 0 ? 0 : (rowCount + linesPerPage - 1) / linesPerPage;
	}
}
