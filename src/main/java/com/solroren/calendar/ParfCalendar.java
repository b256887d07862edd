package com.solroren.calendar;

/**
 * Interface implemented by all classes that represent a calendar.
 */
public interface ParfCalendar {

	
	/**
	 * Returns a number representing the calendar.
	 * 
	 * @return int
	 */
	public int getCalType();

}
