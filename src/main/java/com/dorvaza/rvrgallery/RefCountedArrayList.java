/*
 * Holds one reference on each RefCounted element passed to add and gives it back when remove or
 * clear takes the element out; other elements are stored without counting.
 */
package com.dorvaza.rvrgallery;

import java.util.ArrayList;

public class RefCountedArrayList<E> extends ArrayList<E> {

	@Override
	public void clear() {
		for(int i=0;i<this.size();i++) {
			E obj  = this.get(i);
			if(obj instanceof RefCounted) {
				((RefCounted)obj).Release();
			}
			this.set(i, null);
		}
		
		super.clear();
	}
	
	@Override
	public boolean add(E object) {
		if(object instanceof RefCounted) {
			((RefCounted)object).Retain();
		}
		return super.add(object);
	}
	
	@Override
	public boolean remove(Object object) {
		// The contains check releases only an element actually present, and remove drops just its
		// first match, so one release balances one add.
		if(object instanceof RefCounted && this.contains(object)) {
			((RefCounted)object).Release();
		}
		return super.remove(object);
	}

	@Override
	public E remove(int index) {
		E object = super.remove(index);
		if(object != null && object instanceof RefCounted) {
			((RefCounted)object).Release();
		}
		return object;
	}
}
