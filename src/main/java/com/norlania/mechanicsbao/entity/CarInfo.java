/*
 * Read-only holder for one machine post's detail fields; with no setters or constructor, its
 * fields can be set only by reflection, such as a JSON mapper.
 */
package com.norlania.mechanicsbao.entity;

import java.util.List;

/** A machine post in detail (sale/get_friendarc). */
public class CarInfo {
	private String brand;
	private String version;
	private String cartype;
	private String price;
	private String worktime;
	private String madetime;
	private String contacts;
	private String phone;
	private String description;
	private String inputtime;
	private String place;
	/**
	 * count and dz default to 0 when never set.
	 */
	private int count;
	private int dz;
	/**
	 * Image paths of the post; null, not empty, when never set.
	 */
	private List<String> newImges;
	/**
	 * Comments attached to the post; null when never set, so callers must check before iterating.
	 */
	private List<Evalution> evalution;

	public String getBrand() {
		return brand;
	}

	public String getVersion() {
		return version;
	}

	public String getCartype() {
		return cartype;
	}

	public String getPrice() {
		return price;
	}

	public String getWorktime() {
		return worktime;
	}

	public String getMadetime() {
		return madetime;
	}

	public String getContacts() {
		return contacts;
	}

	public String getPhone() {
		return phone;
	}

	public String getDescription() {
		return description;
	}

	public String getInputtime() {
		return inputtime;
	}

	public String getPlace() {
		return place;
	}

	public int getCount() {
		return count;
	}

	public int getDz() {
		return dz;
	}

	public List<String> getNewImges() {
		return newImges;
	}

	public List<Evalution> getEvalution() {
		return evalution;
	}
}
