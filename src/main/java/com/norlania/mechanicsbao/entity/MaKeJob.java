/*
 * Read-only detail of a job seeker post; without setters or a constructor, its fields are set only
 * by reflection and otherwise stay null or 0.
 */
package com.norlania.mechanicsbao.entity;

import java.util.List;

/** A job seeker post in detail (sale/get_ypfriarc). */
public class MaKeJob {
	private String name;
	private String sex;
	private String educational;
	private String jobtype;
	private String jobback;
	/**
	 * salary is text, not a number, so any comparing or sorting needs the caller to parse it.
	 */
	private String salary;
	private String phone;
	private String content;
	private String inputtime;
	private String workplace;
	private int count;
	private int dz;
	/**
	 * Comments on the post; null when never set.
	 */
	private List<Evalution> evalution;

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getEducational() {
		return educational;
	}

	public String getJobtype() {
		return jobtype;
	}

	public String getJobback() {
		return jobback;
	}

	public String getSalary() {
		return salary;
	}

	public String getPhone() {
		return phone;
	}

	public String getContent() {
		return content;
	}

	public String getInputtime() {
		return inputtime;
	}

	public String getWorkplace() {
		return workplace;
	}

	public int getCount() {
		return count;
	}

	public int getDz() {
		return dz;
	}

	public List<Evalution> getEvalution() {
		return evalution;
	}
}
