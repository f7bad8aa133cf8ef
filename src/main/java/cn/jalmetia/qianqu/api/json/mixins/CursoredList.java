/*
 * ArrayList of results that also carries paging data from a server response: previous and next
 * cursors, total count, update count and last update time. Each constructor fills only some of
 * these, and the rest stay 0. hasPrevious and hasNext treat a cursor above 0 as a sign that
 * another page exists.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import java.util.ArrayList;
import java.util.Collection;

public class CursoredList<T> extends ArrayList<T> {

	private long previousCursor;
	private long nextCursor;
	private long totalCount;
	private long updateCount;
	private long lastUpdateTime;

	public CursoredList(Collection<? extends T> c, long previousCursor, long nextCursor, long totalCount) {
		super(c);
		this.previousCursor = previousCursor;
		this.nextCursor = nextCursor;
		this.totalCount = totalCount;
	}

	/**
	 * Chains to the four-value constructor, then adds the update count.
	 */
	public CursoredList(Collection<? extends T> c, long previousCursor, long nextCursor, long totalCount, long updateCount) {
		this(c, previousCursor, nextCursor, totalCount);
		this.updateCount = updateCount;
	}

	public CursoredList(int initialCapacity, long previousCursor, long nextCursor, long totalCount) {
		super(initialCapacity);
		this.previousCursor = previousCursor;
		this.nextCursor = nextCursor;
		this.totalCount = totalCount;
	}

	/**
	 * Sets only the last update time, so both cursors are 0 and hasNext and hasPrevious return
	 * false.
	 */
	public CursoredList(Collection<? extends T> c, long lastTime) {
		super(c);
		this.lastUpdateTime = lastTime;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public long getUpdateCount() {
		return updateCount;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setUpdateCount(long updateCount) {
		this.updateCount = updateCount;
	}

	public long getPreviousCursor() {
		return previousCursor;
	}

	public long getNextCursor() {
		return nextCursor;
	}

	public boolean hasPrevious() {
		return previousCursor > 0;
	}

	/**
	 * For example, a nextCursor of 0 returns false.
	 */
	public boolean hasNext() {
		return nextCursor > 0;
	}

}
