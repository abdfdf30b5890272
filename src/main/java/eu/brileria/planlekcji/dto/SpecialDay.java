/*
 * An exception to the usual timetable for one date or weekday, stored in the special_days table
 * and exported as XML. setDay stores the Calendar and also derives dayOfYear from it. weekDay and
 * dayOfYear use -1 for unset. As in Period, persons reads as "all" when null and isUserSpDay
 * checks a person's tag against it. dayType falls back to WORKING on first read.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import eu.brileria.planlekcji.Const;

import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "special_days")
@Root
public class SpecialDay {
	
	@DatabaseField(generatedId=true)
	@Element
	private Integer id;
	@DatabaseField
	@Element (required=false)
	private String dayName="";
	@DatabaseField
	@Element(required=false)
	private String dayDesc="";

	/**
	 * ORMLite stores the whole Calendar as a serialised Java object, not as a date column.
	 */
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	@Element(required=false)
	private Calendar day;
	@DatabaseField
	@Element(required=false)
	private DayTypeEnum dayType;
	/**
	 * -1 marks no weekday, as with dayOfYear below; the one-argument constructor sets only this
	 * field.
	 */
	@DatabaseField
	@Element(required=false)
	private int weekDay=-1;
	@DatabaseField
	@Element(required=false)
	private int dayOfYear=-1;
	@DatabaseField
	@Element(required=false)
	String persons; 
	@DatabaseField
	@Element(required=false)
	private String dayColor;
	@DatabaseField
	@Element(required=false)
	private String dayIcon;
	
	public SpecialDay() 
	{
	}
	
	public SpecialDay(int weekDay) 
	{
		this.weekDay=weekDay;
	}
	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getDayName() {
		return dayName;
	}
	public void setDayName(String dayName) {
		this.dayName = dayName;
	}
	public String getDayDesc() {
		return dayDesc;
	}
	public void setDayDesc(String dayDesc) {
		this.dayDesc = dayDesc;
	}
	public int getDayOfYear() {
		return dayOfYear;
	}
	public void setDayOfYear(int dayOfYear) {
		this.dayOfYear = dayOfYear;
	}
	public Calendar getDay() {
		return day;
	}
	/**
	 * Overwrites any dayOfYear set earlier with the calendar's day of the year, ignoring the year,
	 * so 1 January of any year gives 1. A null day throws NullPointerException.
	 */
	public void setDay(Calendar day) {
		this.day = day;
		dayOfYear=day.get(Calendar.DAY_OF_YEAR);
	}
	public DayTypeEnum getDayType() {
		// Reading a null type stores WORKING, so the getter changes the object.
		if (dayType==null) dayType=DayTypeEnum.WORKING;
		return dayType;
	}
	public void setDayType(DayTypeEnum dayType) {
		this.dayType = dayType;
	}
	public int getWeekDay() {
		return weekDay;
	}
	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}

	public String getPersons() {
		return persons!=null?persons:"all";
	}
	public void setPersons(String persons) {
		this.persons = persons;
	}
	public String getDayColor() {
		return dayColor;
	}
	public void setDayColor(String dayColor) {
		this.dayColor = dayColor;
	}
	
	public String getDayIcon() {
		return dayIcon;
	}

	public void setDayIcon(String dayIcon) {
		this.dayIcon = dayIcon;
	}

	/**
	 * Matches the same way as Period.isUserPeriod: a null person, the tag "all", or a substring
	 * match on the person's tag.
	 */
	public boolean isUserSpDay(Integer personId) {

		return personId == null ||
				this.getPersons() == null ||
				this.getPersons().contains("all") ||
				this.getPersons().contains(Const.prepPersonTag(personId));
	}

	/**
	 * A type that was never set reads as WORKING through the getter, so this returns false rather
	 * than throwing.
	 */
	public boolean isFreeDay() {
		return this.getDayType().equals(DayTypeEnum.FREE_DAY);
	}
}
