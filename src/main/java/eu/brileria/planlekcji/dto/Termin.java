/*
 * Stores one timetable slot as an ORMLite row in the termins table and as a Simple XML element.
 * Each slot links a weekday number, a Period and a Lesson with free-text descriptions, an optional
 * Person and a repeat rule. compareTo delegates to the nested PERIOD comparator, so sorting orders
 * slots by period start time of day. repeatInThisWeek and samePeriodAs read the rule through
 * getRepeat, which stores weekly in place of null. clear and update reset or replace the
 * descriptive fields, and both keep id, weekday and period.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName = "termins")
@Root
public class Termin implements Comparable<Termin>{
	private static final String TAG = "Termin";
	public static class Comparators {
		/**
		 * Converts each period start to minutes since midnight and compares those numbers. For
		 * example, 8:15 gives 495 and 9:00 gives 540, so the 8:15 slot sorts first. Equal start
		 * times return 0 whatever the weekday. A null second argument returns 1, which ranks the
		 * first slot after it.
		 */
		public static Comparator<Termin> PERIOD = new Comparator<Termin>(){
			@Override
			public int compare(Termin t1, Termin t2) {
				if(t2==null) return 1;
				Period thisPeriod=t1.getPeriod();
				Period anotherPeriod=t2.getPeriod();
				int thisTime = thisPeriod.getStartHour()*60+thisPeriod.getStartMinute();
				int anotherTime = anotherPeriod.getStartHour()*60+anotherPeriod.getStartMinute();
				
				if(thisTime>anotherTime) return 1;
				if(thisTime<anotherTime) return -1;
				return 0;
			}
		};
	}
	/**
	 * Filled in by the database on insert. It is the only XML element here marked required; every
	 * other field is optional.
	 */
	@Element
	@DatabaseField(generatedId=true)
	public Integer id;
	@Element(required = false)
	@DatabaseField
	public Integer weekdayNum;
	@Element(required = false)
	@DatabaseField(foreign=true)
	public Period period;
	@Element(required = false)
	@DatabaseField(foreign=true)
	public Lesson lesson;
	@Element(required = false)
	@DatabaseField
	public Long endTime;
	@Element(required = false)
	@DatabaseField
	public String shortDesc;
	@Element(required = false)
	@DatabaseField
	public String locationDesc; //miejsce, w którym odbywa się przedmiot
	@Element(required = false)
	@DatabaseField
	public String personDesc; //osoba prowadząca przedmiot

	@Element(required = false)
	@DatabaseField(foreign=true)
	public Person person; //osoba powiązana z tym terminem

	/**
	 * ORMLite and Simple XML build instances through this no-argument constructor before they fill
	 * the fields.
	 */
	public Termin(){
		
	}
	
	public Termin(Period period, Lesson lesson, String shortDesc, String lecturer){
		setPeriod(period);
		setLesson(lesson);
		setShortDesc(shortDesc);
		setPersonDesc(lecturer);
	}
	
	/**
	 * Calls getTime on endTime, so a null Date throws NullPointerException. Weekday and repeat are
	 * left unset.
	 */
	public Termin(Period period, Lesson lesson, Date endTime){
		this.period=period;
		this.lesson=lesson;
		this.setEndTime(endTime.getTime());
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getWeekdayNum() {
		return weekdayNum;
	}
	public void setWeekdayNum(Integer weekdayNum) {
		this.weekdayNum = weekdayNum;
	}
	public Period getPeriod() {
		return period;
	}
	public void setPeriod(Period period) {
		this.period = period;
	}
	public Lesson getLesson() {
		return lesson;
	}
	public void setLesson(Lesson lesson) {
		this.lesson = lesson;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}
	
	public String getShortDesc() {
		// Null reads as an empty string, but the field itself stays null, whereas getLocationDesc
		// writes the empty string back into its field.
		return shortDesc!=null?shortDesc:"";
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public String getLocationDesc() {
		if(locationDesc==null) locationDesc="";
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public String getPersonDesc() {
		return personDesc;
	}

	public void setPersonDesc(String personDesc) {
		this.personDesc = personDesc;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	/**
	 * Afterwards getRepeat reports weekly again, because repeat is null. Person, period and
	 * weekday are kept.
	 */
	public void clear() {
		this.setLesson(null);
		this.setEndTime(null);
		this.setLocationDesc(null);
		this.setPersonDesc(null);
		this.setShortDesc(null);
		this.setRepeat(null);
	}

	@Element(required=false)
	@DatabaseField
	public RepeatEnum repeat;
	/**
	 * Stores weekly into a null field, so a later save persists weekly even if setRepeat was never
	 * called.
	 */
	public RepeatEnum getRepeat() {
		if(repeat==null){
			repeat=RepeatEnum.weekly;
		}
		return repeat;
	}

	public void setRepeat(RepeatEnum repeat) {
		this.repeat = repeat;
	}

	/**
	 * Weekly always matches; oddWeeks matches odd currWeek values and evenWeeks even ones, by the
	 * low bit of currWeek.
	 */
	public boolean repeatInThisWeek(int currWeek) {
		// For example, currWeek 7 has low bit 1, so an oddWeeks slot shows and an evenWeeks slot
		// does not. Negative odd values also have low bit 1.
		return getRepeat().equals(RepeatEnum.weekly) || 
				(getRepeat().equals(RepeatEnum.oddWeeks) && (currWeek&1)==1) || 
				(getRepeat().equals(RepeatEnum.evenWeeks) && (currWeek&1)==0);
	}

	@Override
	public int compareTo(Termin another) {
		return Comparators.PERIOD.compare(this, another);
	}

	/**
	 * True only when the other slot has a period, its weekday value equals this one by ==,
	 * Period.samePeriod accepts this slot's period, and both repeat rules match after getRepeat
	 * turns null into weekly.
	 */
	public boolean samePeriodAs(Termin otherTermin) {
		boolean result=false;
		if(otherTermin!=null && otherTermin.getPeriod()!=null && otherTermin.getWeekdayNum()==this.getWeekdayNum()) {
			Period otherPeriod=otherTermin.getPeriod();
			if(otherPeriod.samePeriod(this.getPeriod()) && otherTermin.getRepeat()==this.getRepeat()){
				result=true;
			}
		}
		return result;
	}

	/**
	 * Copies the lesson and three descriptions from source and attaches newPerson. Null short and
	 * location descriptions arrive here as empty strings through their getters, while personDesc
	 * is copied as it is. endTime and repeat stay unchanged.
	 */
	public void update(Termin source, Person newPerson) {
		this.setLesson(source.getLesson());
		this.setPerson(newPerson);
		this.setLocationDesc(source.getLocationDesc());
		this.setShortDesc(source.getShortDesc());
		this.setPersonDesc(source.getPersonDesc());
	}
}
