/*
 * A timetable slot stored in the periods table and exported as XML. Start, end and pause-end times
 * are held as separate hour and minute integers. The Calendar-taking getters rebuild a Date from
 * those integers on the caller's calendar instead of reading the stored startTime and endTime
 * Dates. isNow and startAfter compare positions as minutes of the day (hour*60+minute). persons
 * holds a tag string that reads as "all" when null; isUserPeriod tests a person's tag against it,
 * and the field has no XML element, so exports leave it out.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import eu.brileria.planlekcji.Const;

import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "periods")
@Root
public class Period {
	private static final String TAG = "Period";
	@DatabaseField(generatedId=true)
	@Element
	private Integer id;
	@DatabaseField
	@Element(required=false)
	private String periodName;
	@DatabaseField
	@Element(required=false)
	private Integer backgroundNum;
	@DatabaseField
	@Element(required=false)
	private Integer dayOfWeek;
	@DatabaseField
	@Element(required=false)
	private Integer startHour;
	@DatabaseField
	@Element(required=false)
	private Integer startMinute;
	@DatabaseField
	@Element(required=false)
	private Integer endHour;
	@DatabaseField
	@Element(required=false)
	private Integer endMinute;
	@DatabaseField
	@Element(required=false)
	private Date startTime;
	@DatabaseField
	@Element(required=false)
	private Date endTime;
	@DatabaseField
	@Element(required=false)
	private String pauseName = "";
	@DatabaseField
	@Element(required=false)
	private Integer pauseEndHour;
	@DatabaseField
	@Element(required=false)
	private Integer pauseEndMinute;
	@DatabaseField
	private String persons;
	
	public Period() {};
	
	public Period (String periodName,Date startTime,Date endTime) {
		this.periodName=periodName;
		this.startTime=startTime;
		this.endTime=endTime;
	}
	
	
	/**
	 * Reads a split text row in a fixed order: name, start hour, start minute, end hour, end
	 * minute, pause-end hour, pause-end minute. A row with fewer than seven entries leaves every
	 * field null, and entries after index 6 are ignored. A non-numeric entry throws
	 * NumberFormatException from Integer.valueOf.
	 */
	public Period(String[] p) {
		if (p.length >=7) {
			setPeriodName(p[0]);
			setStartHour(Integer.valueOf(p[1]));
			setStartMinute(Integer.valueOf(p[2]));
			setEndHour(Integer.valueOf(p[3]));
			setEndMinute(Integer.valueOf(p[4]));
			setPauseEndHour(Integer.valueOf(p[5]));
			setPauseEndMinute(Integer.valueOf(p[6]));
		}
	}


	public Integer getBackgroundNum() {
		return backgroundNum;
	}

	/**
	 * This int overload sits alongside setBackgroundNum(Integer) further down, and a call with a
	 * primitive int argument selects this one.
	 */
	public void setBackgroundNum(int colorNum) {
		this.backgroundNum = colorNum;
	}

	public Integer getStartHour() {
		return startHour;
	}

	public void setStartHour(Integer startHour) {
		this.startHour = startHour;
	}

	public Integer getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(Integer startMinute) {
		this.startMinute = startMinute;
	}

	public Integer getEndHour() {
		return endHour;
	}

	public void setEndHour(Integer endHour) {
		this.endHour = endHour;
	}

	public Integer getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(Integer endMinute) {
		this.endMinute = endMinute;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPeriodName() {
		return periodName;
	}

	public void setPeriodName(String periodName) {
		this.periodName = periodName;
	}

	/**
	 * Changes the passed Calendar in place: its date is kept, hour and minute come from the start
	 * fields, and seconds are set to 1, with milliseconds left as they were. A null start hour or
	 * minute throws NullPointerException on unboxing.
	 */
	public Date getStartTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, getStartHour());
		cal.set(Calendar.MINUTE, getStartMinute());
		cal.set(Calendar.SECOND, 1);
		return cal.getTime();
	}

	/**
	 * Same as getStartTime(Calendar) but uses the end fields, and it also changes the caller's
	 * Calendar.
	 */
	public Date getEndTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, getEndHour());
		cal.set(Calendar.MINUTE, getEndMinute());
		cal.set(Calendar.SECOND, 1);
		return cal.getTime();
	}

	/**
	 * Zero-pads each part. Example: 8:00 to 8:45 gives "08:00-08:45". Only the two hours are
	 * null-checked; if either hour is missing, the result is an empty string.
	 */
	public String getStartEndString() {
		String retVal="";
		if (getStartHour()!=null && getEndHour()!=null) {
			retVal=
					String.format("%02d", getStartHour()) +
					":" +
					String.format("%02d", getStartMinute()) +
					"-" +
					String.format("%02d", getEndHour()) +
					":" +
					String.format("%02d", getEndMinute());
		}
		return retVal;
	}
	
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getPauseName() {
		return pauseName;
	}

	public void setPauseName(String pauseName) {
		this.pauseName = pauseName;
	}

	public Integer getPauseEndHour() {
		return pauseEndHour;
	}

	public void setPauseEndHour(Integer pauseEndHour) {
		this.pauseEndHour = pauseEndHour;
	}

	public Integer getPauseEndMinute() {
		return pauseEndMinute;
	}

	public void setPauseEndMinute(Integer pauseEndMinute) {
		this.pauseEndMinute = pauseEndMinute;
	}

	public Integer getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(Integer dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public void setBackgroundNum(Integer backgroundNum) {
		this.backgroundNum = backgroundNum;
	}

	/**
	 * A null value reads as "all", so a period with no assignment applies to everyone.
	 */
	public String getPersons() {
		return persons!=null?persons:"all";
	}

	public void setPersons(String persons) {
		this.persons = persons;
	}


	/**
	 * Compares only start and end hours and minutes, not name, day or id.
	 */
	public boolean samePeriod(Period otherPeriod) {
		return otherPeriod.getStartHour()==this.getStartHour()
				&& otherPeriod.getStartMinute()==this.getStartMinute()
				&& otherPeriod.getEndHour()==this.getEndHour()
				&& otherPeriod.getEndMinute()==this.getEndMinute();
	}

	/**
	 * Copies only the period name and pause name; times, day and id keep their current values.
	 */
	public void update(Period p) {
		this.setPeriodName(p.getPeriodName());
		this.setPauseName(p.getPauseName());
	}

	/**
	 * The person tag comes from Const.prepPersonTag, and contains is a substring test on the
	 * stored string. A null personId matches every period.
	 */
	public boolean isUserPeriod(Integer personId) 
	{
		return personId==null 
				|| this.getPersons()==null
				|| this.getPersons().contains("all")
				|| this.getPersons().contains(Const.prepPersonTag(personId));
	}

	/**
	 * Example: name "Math" with times 8:00 to 8:45 gives "Math    [08:00-08:45]"; a null name
	 * prints as "null".
	 */
	public String periodTitle()
	{
		return periodName+"    ["+getStartEndString()+"]";
	}

	/**
	 * Returns false whenever any of the four time fields is null. The day test compares only the
	 * day of the year with today's, so the year is ignored. The end is exclusive. Example: start
	 * 8:00 is 480 and end 8:45 is 525, so 8:44 (524) is inside and 8:45 (525) is not.
	 */
	public boolean isNow(Calendar cal)
	{
		boolean retVal=false;
		if (getStartHour()!=null && getStartMinute()!=null && getEndMinute()!=null && getEndHour()!=null)
		{
			int currHour=cal.get(Calendar.HOUR_OF_DAY);
			int currMinute=cal.get(Calendar.MINUTE) + currHour*60;
			int startMinute=getStartMinute()+(getStartHour()*60);
			int endMinute=getEndMinute()+(getEndHour()*60);

			if (cal.get(Calendar.DAY_OF_YEAR)==Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
					&&
					currMinute>=startMinute
					&& currMinute < endMinute)
				retVal=true;
		}
		return retVal;
	}

	/**
	 * Returns true only if the period starts strictly later in the day than cal's time; cal's date
	 * is ignored. There is no null check, so a missing start hour or minute throws on unboxing.
	 */
	public boolean startAfter(Calendar cal) 
	{
		int currHour=cal.get(Calendar.HOUR_OF_DAY);
		int currMinute=cal.get(Calendar.MINUTE) + currHour*60;
		int startMinute=getStartMinute()+(getStartHour()*60);

		return currMinute<startMinute;
	}
	
	/**
	 * Leaves out startTime, endTime and persons.
	 */
	@Override
	public String toString() {
		return "Period [id=" + id + ", periodName=" + periodName
				+ ", backgroundNum=" + backgroundNum + ", dayOfWeek=" + dayOfWeek
				+ ", startHour=" + startHour + ", startMinute=" + startMinute
				+ ", endHour=" + endHour + ", endMinute=" + endMinute
				+ ", pauseName=" + pauseName + ", pauseEndHour=" + pauseEndHour
				+ ", pauseEndMinute=" + pauseEndMinute + "]";
	}


	
}
