/*
 * Stateless arithmetic helpers for the player's time labels and its 0 to 100 seek bar.
 */
package com.pritato.rainsounds.nature.relax.help.util;

/**
 * Converts between player positions in milliseconds, time labels and 0 to 100 progress values.
 */
public class ValueFormatter {

	/**
	 * m:ss below an hour, h:mm:ss from an hour up; 65000 gives "1:05", 3725000 gives "1:02:05".
	 */
	public String formatDuration(long milliseconds) {
		long hours = milliseconds / (60 * 60 * 1000);
		long minutes = milliseconds % (60 * 60 * 1000) / (60 * 1000);
		// Taking % by a minute first drops the whole minutes: 3725000 % 60000 = 5000, which gives
		// 5 seconds.
		long seconds = milliseconds % (60 * 1000) / 1000;
		String secondsText = (seconds < 10 ? ":0" : ":") + seconds;
		if (hours > 0) {
			return hours + (minutes < 10 ? ":0" : ":") + minutes + secondsText;
		}
		return minutes + secondsText;
	}

	/**
	 * The position as 0 to 100 of the total; an unknown (zero or negative) total gives 0.
	 */
	public int computePercent(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		// Multiplying before dividing keeps precision: 30000 of 90000 gives 3000000 / 90000 = 33.
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * A 0 to 100 progress as milliseconds of the total.
	 */
	public int scaleByPercent(int progress, int totalDuration) {
		// Widening to long before multiplying keeps progress * totalDuration from overflowing int;
		// 50 of 90000 gives 45000.
		return (int) ((long) progress * totalDuration / 100);
	}
}
