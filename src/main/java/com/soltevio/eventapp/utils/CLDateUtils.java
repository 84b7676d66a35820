/*
 * Converts millisecond timestamps into display values relative to the current clock. One method
 * passes a past time to Android's DateUtils with a resolution coarse enough for its age; the other
 * turns a future deadline into a count of the largest fitting unit, a localized unit name, a
 * colour level and the share of an interval still remaining. Both read the current time
 * themselves, so results change between calls.
 */
package com.soltevio.eventapp.utils;

import android.text.format.DateUtils;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;

import java.util.Date;

public class CLDateUtils {

	/**
	 * Calls the getRelativeTimeSpanString(l, now, minResolution) from Android and returns the difference between now and the
	 * provided when, using the minimum resolution needed.
	 * 
	 * @param when time to calculate the relative time to, in milliseconds.
	 * @return the difference between {@code when} and the current time as a relative time string
	 */
	public static CharSequence getRelativeTimeSpanString(long when) {
		long now = new Date().getTime();
		long duration = 1000;

		// Resolution is the largest of week, day, hour or minute that the age exceeds, else one
		// second; a time 3 hours old gets hour resolution. These int products stay below
		// Integer.MAX_VALUE, the week being 604,800,000.
		if(now-when > 1000 * 60 * 60 * 24 * 7) {
			duration = 1000 * 60 * 60 * 24 * 7;
		}
		else if(now-when > 1000 * 60 * 60 * 24) {
			duration = 1000 * 60 * 60 * 24;
		}
		else if(now-when > 1000 * 60 * 60) {
			duration = 1000 * 60 * 60;
		}
		else if(now-when > 1000 * 60) {
			duration = 1000 * 60;
		}

		return DateUtils.getRelativeTimeSpanString(when, now, duration);
	}

	/**
	 * Result holder: value counts whole units of the unit named by text, color is the urgency
	 * level, and progress is the remaining share of the interval.
	 */
	public static class ActivationIndexFormat
	{
		public ActivationColor color;
		public long value;
		public String text;
		public double progress;
	}

	public static ActivationIndexFormat getActivationIndexFormat(long previousUsedPointsMilliseconds, long nextUsedPointsMilliseconds)
	{
		long now = new Date().getTime();
		ActivationIndexFormat activationIndexFormat = new ActivationIndexFormat();
		// Remaining time over the whole interval: previous 0, next at day 10 and now at day 4 give
		// 6/10 = 0.6, falling toward 0 at the deadline.
		activationIndexFormat.progress = (double)(nextUsedPointsMilliseconds-now)/(double)(nextUsedPointsMilliseconds-previousUsedPointsMilliseconds);

		// Units have fixed lengths, a year being 365 days and a month 30, and integer division
		// truncates: 45 days left gives value 1 and the singular month text. Anything over 30 days
		// is green.
		if(nextUsedPointsMilliseconds-now > 1000L * 60 * 60 * 24 * 365) {
			activationIndexFormat.color = ActivationColor.green;
			activationIndexFormat.value = (nextUsedPointsMilliseconds-now) / (1000L * 60 * 60 * 24 * 365);
			if (activationIndexFormat.value == 1) {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.year);
			} else {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.years);
			}
		}
		else if(nextUsedPointsMilliseconds-now > 1000L * 60 * 60 * 24 * 30) {
			activationIndexFormat.color = ActivationColor.green;
			activationIndexFormat.value = (nextUsedPointsMilliseconds-now) / (1000L * 60 * 60 * 24 * 30);
			if (activationIndexFormat.value == 1) {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.month);
			} else {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.months);
			}
		}
		else if(nextUsedPointsMilliseconds-now > 1000L * 60 * 60 * 24) {
			activationIndexFormat.value = (nextUsedPointsMilliseconds-now) / (1000L * 60 * 60 * 24);
			if (activationIndexFormat.value == 1) {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.day);
			} else {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.days);
			}
			// Only the day range splits its colour: over 6 days green, over 3 days yellow,
			// otherwise dark orange; every shorter range is dark orange.
			if(nextUsedPointsMilliseconds-now > 1000L * 60 * 60 * 24 * 6) {
				activationIndexFormat.color = ActivationColor.green;
			}
			else if(nextUsedPointsMilliseconds-now > 1000L * 60 * 60 * 24 * 3) {
				activationIndexFormat.color = ActivationColor.yellow;
			}
			else {
				activationIndexFormat.color = ActivationColor.dark_orange;
			}
		}
		else if(nextUsedPointsMilliseconds-now > 1000L * 60 * 60) {
			activationIndexFormat.color  = ActivationColor.dark_orange;
			activationIndexFormat.value = (nextUsedPointsMilliseconds-now) / (1000L * 60 * 60);
			if (activationIndexFormat.value == 1) {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.hour);
			} else {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.hours);
			}
		}
		else if(nextUsedPointsMilliseconds-now > 1000L * 60) {
			activationIndexFormat.color = ActivationColor.dark_orange;
			activationIndexFormat.value = (nextUsedPointsMilliseconds-now) / (1000L * 60);
			if (activationIndexFormat.value == 1) {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.minute);
			} else {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.minutes);
			}
		}
		else {
			activationIndexFormat.color = ActivationColor.dark_orange;
			activationIndexFormat.value = (nextUsedPointsMilliseconds-now) / 1000;
			if (activationIndexFormat.value == 1) {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.second);
			} else {
				activationIndexFormat.text = EventAppApplication.getContext().getString(R.string.seconds);
			}
		}
		return activationIndexFormat;
	}

}
