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
	// Releases the old reference, retains the new one and returns it for assignment.
	public static <T extends RefCounted> T Replace(T old, T obj) {
		if(old != null)
			old.Release();
		if(obj != null)
			obj.Retain();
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
