/*
 * Cubic easing curves in which end is the change added to start. Each curve runs from start at
 * time 0 to start + end when time equals duration. For example, with time 1, duration 2, start 0
 * and end 10, easeIn gives 1.25, easeOut gives 8.75 and easeInOut gives 5.
 */
package com.welnonex.ui.imagezoom.easing;

public class Cubic implements Easing {

	public double easeOut(double time, double start, double end, double duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	public double easeIn(double time, double start, double end, double duration) {
		return end * (time /= duration) * time * time + start;
	}

	public double easeInOut(double time, double start, double end, double duration) {
		if ((time /= duration / 2) < 1) {
			return end / 2 * time * time * time + start;
		}

		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}
}
