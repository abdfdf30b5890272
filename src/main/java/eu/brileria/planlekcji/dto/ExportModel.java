/*
 * Carries a whole timetable snapshot as one Simple XML root element: persons, lessons, periods,
 * special days, termins and the notes attached to termins. Every list starts empty and is optional
 * in the XML, so a partial export still reads back. getTermins, getTerminNotes and getCreated
 * replace a null field on first read with an empty list or the current time, because a setter or
 * deserialisation can leave those fields null. getNotesMap turns the flat note list into a lookup
 * keyed by termin id.
 */
package eu.brileria.planlekcji.dto;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ExportModel {
	private static final String TAG = "ExportModel";
	@Element(name="created",type=Date.class)
	Date created;
	@Element(name="endDate",required=false,type=Date.class)
	Date endDate;
	@Element(required=false)
	String description;
	@Element(required=false)
	String exportName;

	@Element(name="startDate",required=false,type=Date.class)
	Date startDate;
	
	@ElementList(required=false)
	List<Person> persons=new ArrayList<Person>();
	@ElementList(required=false)
	List<Lesson> lessons = new ArrayList<Lesson>();
	@ElementList(required=false)
	List<Period> period = new ArrayList<Period>();
	@ElementList(required=false)
	List<SpecialDay> days= new ArrayList<SpecialDay>();
	@ElementList(required=false)
	List<Termin> termins = new ArrayList<Termin>();
	@ElementList(required=false)
	List<TerminNotes> terminNotes= new ArrayList<TerminNotes>();
	
	/**
	 * Builds a new map on each call rather than caching it. Example: notes A and B on termin 5 and
	 * note C on termin 7 give {5=[A,B], 7=[C]}, each list keeping the order of getTerminNotes.
	 */
	public Map<Integer, List<TerminNotes>> getNotesMap() {
		Map<Integer,List<TerminNotes>> notesMap = new HashMap<Integer, List<TerminNotes>>();
		Integer terminId=-1;
		for (TerminNotes n : getTerminNotes()) {
			// A note without a termin has no key, so it is logged and left out of the map instead
			// of failing the whole grouping.
			if (n.getTermin()==null) {
				Log.e(TAG, " BLAD: pusty termin dla notatki: "+n.getNote());
				continue;
			}
			terminId = n.getTermin().getId();
			// The first note seen for an id creates that id's list, and later notes append to it.
			if (notesMap.get(terminId) ==null) {
				List<TerminNotes> nList = new ArrayList<TerminNotes>();
				notesMap.put(terminId, nList);
			}
			notesMap.get(terminId).add(n);
		}
		return notesMap;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public List<Person> getPersons() {
		return persons;
	}
	public void setPersons(List<Person> persons) {
		this.persons = persons;
	}
	public List<Lesson> getLessons() {
		return lessons;
	}
	public void setLessons(List<Lesson> lessons) {
		this.lessons = lessons;
	}
	public List<SpecialDay> getDays() {
		return days;
	}
	public void setDays(List<SpecialDay> days) {
		this.days = days;
	}
	public List<Termin> getTermins() {
		if (termins == null ) termins = new ArrayList<Termin>();
		return termins;
	}
	public void setTermins(List<Termin> termins) {
		this.termins = termins;
	}
	public Date getCreated() {
		// The first read of a null created stores the current time, so later calls return that
		// same Date.
		if (created==null) created=new Date();
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<Period> getPeriod() {
		return period;
	}
	public void setPeriod(List<Period> period) {
		this.period = period;
	}
	
	public void addPerson(Person p) {
		getPersons().add(p);
	}
	public List<TerminNotes> getTerminNotes() {
		if (terminNotes==null) {
			terminNotes = new ArrayList<TerminNotes>();
		}
		return terminNotes;
	}
	public void setTerminNotes(List<TerminNotes> terminNotes) {
		this.terminNotes = terminNotes;
	}
	/**
	 * Goes through the getter, so a null list is replaced with an empty one before the add.
	 */
	public void addTerminNote(TerminNotes n) {
		getTerminNotes().add(n);
	}
	public String getExportName() {
		return exportName;
	}
	public void setExportName(String exportName) {
		this.exportName = exportName;
	}
	
}
