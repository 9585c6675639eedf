/*
 * Holds a pose made of a three-value position, an angle, a time, a four-value orientation, a scale
 * and a mode. Each setter and each constructor with arguments sets the public dirty flag, and
 * nothing here clears it, so a reader can poll and reset it. Arrays are kept and returned by
 * reference.
 */
package vj.viewer.applet.ui.widget;

public class Pose {
	
	private float[] position = new float[3];
	private float angle;
	private long time;
	private float[] orientation = new float[4];
	private double scale;
	private int mode;
	
	/**
	 * Set whenever a value has changed.
	 */
	public boolean dirty = false;
	
	public Pose() {
	}

	public Pose(float[] position, float angle, long time) {
		// The caller's array is kept, not copied, so later writes to it bypass the dirty flag.
		this.position = position;
		this.angle = angle;
		this.time = time;
		dirty = true;
	}
	
	public Pose(float[] position, float angle) {
		this.position = position;
		this.angle = angle;
		dirty = true;
	}
	
	public Pose(float x, float y, float angle, long time) {
		// Writes into the default three-element array, so z stays 0.
		this.position[0] = x;
		this.position[1] = y;
		this.time = time;
		this.angle = angle;
		dirty = true;
	}
	
	public Pose(int mode, float[] orientation) {
		setMode(mode);
		this.orientation = orientation;
		dirty = true;
	}
	

	public Pose(float[] orientation) {
		this.orientation = orientation;
		dirty = true;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		dirty = true;
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Writes into the current array, which may be one passed to a constructor.
	 */
	public void setOrientation(float x, float y, float z, float w) {
		this.orientation[0] = x;
		this.orientation[1] = y;
		this.orientation[2] = z;
		this.orientation[3] = w;
		dirty = true;
	}
	
	public float[] getOrientation() {
		return orientation;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		dirty = true;
		this.time = time;
	}
	
	public float getAngle() {
		return angle;
	}
	
	public void setAngle(float angle) { 
		dirty = true;
		this.angle = angle;
	}
	
	/**
	 * Same value as getAngle, widened to double.
	 */
	public double getAngleValue() {
		return this.angle;
	}

	public void setScale(double scale) {
		this.scale = scale;
		dirty = true;
	}
	
	public float getPositionX() {
		return position[0];
	}
	
	public float getPositionY() {
		return position[1];
	}
	
	public float getPositionZ() {
		return position[2];
	}
	
	public void setPositionX(float x) {
		position[0] = x;
		dirty = true;
	}
	
	public void setPositionY(float y) {
		position[1] = y;
		dirty = true;
	}
	
	public void setPositionZ(float z) {
		position[2] = z;
		dirty = true;
	}	
	
	/**
	 * A shorter array makes getPositionZ or setPositionZ throw.
	 */
	public void setPosition(float[] position) {
		this.position = position;
		dirty = true;
	}
	
	public float[] getPosition() {
		return position;
	}
	
}
