/*
 * Read-only detail of a job offer post, filled only by reflection because it has no setters or
 * constructor.
 */
package com.norlania.mechanicsbao.entity;

import java.util.List;

/** A job offer post in detail (sale/get_zpfriend). */
public class TakeJob {
	private String companyname;
	private String jobtype;
	private String salary;
	private String workback;
	private String educational;
	private String phone;
	private String content;
	private String inputtime;
	private String place;
	/**
	 * Like MaKeJob, it carries count, dz and a comment list, but the two classes share no base
	 * type, so code handling both must call each class's own getters.
	 */
	private int count;
	private int dz;
	private List<Evalution> evalution;

	public String getCompanyname() {
		return companyname;
	}

	public String getJobtype() {
		return jobtype;
	}

	public String getSalary() {
		return salary;
	}

	public String getWorkback() {
		return workback;
	}

	public String getEducational() {
		return educational;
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

	public String getPlace() {
		return place;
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
