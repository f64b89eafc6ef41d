package obnodor.models;

/**
 * Paging of a list answer: the total number of records and the page returned.
 */
public class Paging {

	private final Integer total;
	private final Integer page;

	/**
	 * Either value may be null; nothing is checked here.
	 */
	public Paging(Integer total, Integer page) {
		this.total = total;
		this.page = page;
	}

	public Integer getTotal() {
		return total;
	}

	public Integer getPage() {
		return page;
	}
}
