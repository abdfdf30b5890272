/*
 * Stores a free-text note attached to one Termin, as a row in termin_notes and as an XML element,
 * with an optional Calendar day.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@DatabaseTable(tableName="termin_notes")
@Root
public class TerminNotes {
	@Element
	@DatabaseField(generatedId=true)
	public Integer id;
	
	@Element(required = false)
	@DatabaseField(foreign=true)
	public Termin termin;
	
	@Element(required = false)
	@DatabaseField
	public String note;
	
	/**
	 * DataType.SERIALIZABLE makes ORMLite save the Calendar as a Java-serialized byte blob rather
	 * than as a date column.
	 */
	@Element(required = false)
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	private Calendar day;

	public TerminNotes(){
		
	}
	
	/**
	 * Leaves day null; set it separately through setDay.
	 */
	public TerminNotes(Termin termin, String note) {
		this.termin=termin;
		this.note=note;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public Termin getTermin() {
		return termin;
	}
	
	public void setTermin(Termin termin) {
		this.termin = termin;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	public Calendar getDay() {
		return day;
	}

	public void setDay(Calendar day) {
		this.day = day;
	}
}
