package com.welnonex.ui.imagezoom.easing;

/**
 * Interface to define the behaviour of an easing function.
 *
 */
public interface Easing {
	/**
	 * Easing equation function for an easing in: accelerating from zero
	 * velocity.
	 *
	 *@param time Current time.
	 *@param start Starting value.
	 *@param end Final value.
	 *@param duration Duration of animation.
	 *@return The correct value.
	 */
	public double easeIn(double time, double start, double end, double duration);

	/**
	 * Easing equation function for an easing out: decelerating to zero
	 * velocity.
	 *
	 *@param time Current time.
	 *@param start Starting value.
	 *@param end Final value.
	 *@param duration Duration of animation.
	 *@return The correct value.
	 */
	public double easeOut(double time, double start, double end, double duration);

	/**
	 * Easing equation function for an easing in/out: acceleration until halfway, then
	 * deceleration.
	 *
	 *@param time Current time.
	 *@param start Starting value.
	 *@param end Final value.
	 *@param duration Duration of animation.
	 *@return The correct value.
	 */
	public double easeInOut(double time, double start, double end, double duration);
}
