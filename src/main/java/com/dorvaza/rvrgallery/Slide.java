/*
 * A gallery slide that is itself reference counted and keeps a counted reference on its node,
 * giving it back on disposal. Its loading, alpha, position, tap, centring and touch hooks do
 * nothing, and it never claims exclusive touch.
 */
package com.dorvaza.rvrgallery;

public abstract class Slide extends RefCounted implements FrameUpdateable {
	protected Slide() {
		
	}
	
	boolean isActive = false;
	float targetWidth;
	float targetHeight;
	
	Node slideNode;
	@Override
	void Dispose() {
		super.Dispose();
		// Replacing with null releases the held node and clears the field, so a later Dispose
		// finds null and releases nothing again.
		slideNode = RefCounted.Replace(slideNode, null);
	}
	
	void LoadContent() {
		
	}
	
	void CancelLoad() {
		
	}
	
	public Node getSlideNode() {
		return slideNode;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	public void setActive(boolean active) {
		isActive = active;
	}
	
	
	public void SetAlpha(float alpha) {
	}
	public void SetSlidePosition(float position) {
		
	}
	
	public void DoubleTap(Vector3 position) {
		
	} 
	
	public void SingleTap(Vector3 position) {
		
	}
	
	public void BecomeCenter() {
		
	}
	
	public void LeftCenter() {
		
	}
	
	public boolean ShouldHaveExclusiveTouch(Vector3 from) {
		return false;
	}
	
	public void ExclusiveTouch(Vector3 diff) { 
		
	}
	
	public void ExclusiveTouchEnded() {
		
	}
	
}
