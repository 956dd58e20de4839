/*
 * Holds rate data as strings: two values named lessfive and morefive plus a businessloan list of
 * rate and date entries, both classes marked with the project's JsonObject annotation. Entries
 * serve as GuideItem choices by exposing their date.
 */
package com.lormevio.data;

import com.lormevio.nets.JsonObject;
import com.lormevio.ui.picker.GuideItem;

import java.io.Serializable;
import java.util.List;

@JsonObject
public class LoanCalculatorRateData {

	private String lessfive;
	private String morefive;

	/**
	 * Stays null until set; there is no empty default.
	 */
	private List<LoanCalculatorRateItem> businessloan;

	public String getLessfive() {
		return lessfive;
	}

	public void setLessfive(String lessfive) {
		this.lessfive = lessfive;
	}

	public String getMorefive() {
		return morefive;
	}

	public void setMorefive(String morefive) {
		this.morefive = morefive;
	}

	public List<LoanCalculatorRateItem> getBusinessloan() {
		return businessloan;
	}

	public void setBusinessloan(List<LoanCalculatorRateItem> businessloan) {
		this.businessloan = businessloan;
	}

	@Override
	public String toString() {
		return "LoanCalculatorRateData{" + "lessfive='" + lessfive + '\'' + ", morefive='" + morefive + '\'' + ", businessloan=" + businessloan + '}';
	}

	@JsonObject
	public static class LoanCalculatorRateItem implements GuideItem,Serializable {
		private String rate;
		private String date;

		public String getRate() {
			return rate;
		}

		public void setRate(String rate) {
			this.rate = rate;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		@Override
		public String toString() {
			return "LoanCalculatorRateItem{" + "rate='" + rate + '\'' + ", date='" + date + '\'' + '}';
		}

		@Override
		public String getItemContent() {
			// Returns the date, not the rate, so an entry's GuideItem content equals getDate();
			// the rate is reached only through getRate.
			return getDate();
		}
	}
}
