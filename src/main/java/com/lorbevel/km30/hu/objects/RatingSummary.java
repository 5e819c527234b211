package com.lorbevel.km30.hu.objects;

import android.content.Context;

import com.rainy.networkhelper.JSONUtils;

import org.json.JSONObject;

public class RatingSummary {
	private String count;
	private String sum;
	private String average;
	private String max;

	// constructor
	public RatingSummary(String _count, String _sum, String _average,
			String _max) {
		this.count = _count;
		this.sum = _sum;
		this.average = _average;
		this.max = _max;
	}

	/**
	 * These getters parse on every call and throw NumberFormatException on missing or non-numeric
	 * fields.
	 */
	public Integer getCount() {
		return Integer.parseInt(count);
	}

	public Integer getSum() {
		return Integer.parseInt(sum);
	}

	public Float getAverage() {
		return Float.parseFloat(average);
	}

	public Integer getMaxRating() {
		return Integer.parseInt(max);
	}

	/**
	 * Scales the average to a bar of barSteps steps and truncates, e.g. average 3.7 of 5 on a 10-step
	 * bar gives 7. A zero max rating gives Integer.MAX_VALUE, or 0 if the average is also 0.
	 */
	public Integer getRatingAverageForRatingBar(int barSteps) {
		return (int) (getAverage() * barSteps / getMaxRating());
	}

	public static synchronized RatingSummary createRatingSummaryFromJSON(
			Context c, JSONObject jsonRatingSummary) {
		// Returns null when the input or its "RatingSummary" object is absent.
		if (jsonRatingSummary != null) {
			JSONObject jsonRS = JSONUtils.getJSONObject(jsonRatingSummary,
					"RatingSummary");
			if (jsonRS != null) {
				String count = JSONUtils.getString(jsonRS, "count");
				String sum = JSONUtils.getString(jsonRS, "sum");
				String avg = JSONUtils.getString(jsonRS, "avg");
				String max = JSONUtils.getString(jsonRS, "max");
				return new RatingSummary(count, sum, avg, max);
			}
		}
		return null;
	}
}
