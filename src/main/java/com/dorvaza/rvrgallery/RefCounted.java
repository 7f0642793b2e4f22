package com.dorvaza.rvrgallery;

public class RefCounted {
	public RefCounted() {
	}
	private int referenceCount = 0;
	
	synchronized RefCounted Retain() {
		referenceCount++;
		return this;
	}
	
	synchronized RefCounted Release() {
		referenceCount--;
		// Disposes only when this release brings the count to exactly zero.
		if(referenceCount == 0)
			Dispose();
		return this;
	}	
	
	public static <T extends RefCounted> T Retain(T obj) {
		return (T)obj.Retain();
	}
	
	public static <T extends RefCounted> T Release(T obj) {
		return (T)obj.Release();
	}
	// Retains the new reference, releases the old one and returns the new one for assignment.
	// Retaining first keeps an object that replaces itself from reaching zero on the way.
	public static <T extends RefCounted> T Replace(T old, T obj) {
		if(obj != null)
			obj.Retain();
		if(old != null)
			old.Release();
		return obj;
	}
	
	void Dispose() {
		
	}

	@Override
	protected void finalize() throws Throwable {
	    super.finalize();
	    // Dispose also runs here, even after a release already reached zero, so overrides must
	    // tolerate a second call.
	    Dispose();
	}
}
