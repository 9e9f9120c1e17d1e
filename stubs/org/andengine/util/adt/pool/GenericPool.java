// Stand-in for AndEngine's GenericPool: an unbounded pool of reusable items.
package org.andengine.util.adt.pool;

import java.util.ArrayList;

public abstract class GenericPool<T> {

	private final ArrayList<T> mAvailableItems = new ArrayList<T>();
	private int mUnrecycledItemCount;

	public GenericPool() {
	}

	protected abstract T onAllocatePoolItem();

	protected void onHandleRecycleItem(final T pItem) {
	}

	protected void onHandleObtainItem(final T pItem) {
	}

	public int getAvailableItemCount() {
		return this.mAvailableItems.size();
	}

	public int getUnrecycledItemCount() {
		return this.mUnrecycledItemCount;
	}

	public void batchAllocatePoolItems(final int pCount) {
		for (int i = 0; i < pCount; i++) {
			this.mAvailableItems.add(this.onAllocatePoolItem());
		}
	}

	public T obtainPoolItem() {
		final T item = this.mAvailableItems.isEmpty() ? this.onAllocatePoolItem() : this.mAvailableItems.remove(this.mAvailableItems.size() - 1);
		this.onHandleObtainItem(item);
		this.mUnrecycledItemCount++;
		return item;
	}

	public void recyclePoolItem(final T pItem) {
		if (pItem == null) {
			throw new IllegalArgumentException("recyclePoolItem: item is null");
		}
		this.onHandleRecycleItem(pItem);
		this.mAvailableItems.add(pItem);
		// The count can drop below zero, where AndEngine logs an error when more items are
		// recycled than obtained.
		this.mUnrecycledItemCount--;
	}
}
