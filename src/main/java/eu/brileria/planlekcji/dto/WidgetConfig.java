/*
 * Holds per-widget display settings in the widgetconfig table, linked to the Person whose plan the
 * widget shows. The row is keyed by the widget id rather than a generated one. Field initializers
 * give a new instance its defaults. getDayOffset and getTextSize return 0 and 14 when the stored
 * values are null. getDisplayedDay turns the offset into a calendar date.
 */
package eu.brileria.planlekcji.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;

@DatabaseTable(tableName="widgetconfig")
public class WidgetConfig {
	/**
	 * With id=true the value is not generated, so the caller must set it before the row is
	 * created.
	 */
	@DatabaseField(id=true)
	public Integer widgetid;
	
	@DatabaseField(foreign=true)
	public Person person;
	
	@DatabaseField
	public Integer size=1;
	
	@DatabaseField
	public Integer lastRingerMode=0;
	
	@DatabaseField
	public Integer dayOffset=0;
	
	@DatabaseField
	public boolean transparent=true;

	@DatabaseField
	public boolean showIcon=false;
	
	@DatabaseField
	public boolean showTodos=false;
	
	@DatabaseField
	public boolean silentMode=false;
	
	@DatabaseField
	public boolean showEmptyPeriods=true;

	@DatabaseField
	private Float textSize;
	
	public boolean isShowEmptyPeriods() {
		return showEmptyPeriods;
	}

	public void setShowEmptyPeriods(boolean showEmptyPeriods) {
		this.showEmptyPeriods = showEmptyPeriods;
	}

	public WidgetConfig(){
	}
	
	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public Integer getWidgetid() {
		return widgetid;
	}

	public void setWidgetid(Integer widgetid) {
		this.widgetid = widgetid;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public Integer getDayOffset() {
		// Writes 0 back into a null field, so later reads and saves see 0 rather than null.
		if(dayOffset==null) dayOffset=0;
		return dayOffset;
	}

	public void setDayOffset(Integer dayOffset) {
		this.dayOffset = dayOffset;
	}

	public boolean isShowIcon() {
		return showIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}

	public boolean isShowTodos() {
		return showTodos;
	}

	public void setShowTodos(boolean showTodos) {
		this.showTodos = showTodos;
	}

	public boolean isSilentMode() {
		return silentMode;
	}

	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	public Integer getLastRingerMode() {
		return lastRingerMode;
	}

	public void setLastRingerMode(Integer lastRingerMode) {
		this.lastRingerMode = lastRingerMode;
	}

	public Calendar getDisplayedDay() {
		// Starts from the current date and time and adds dayOffset days. For example, offset -1
		// gives yesterday at the same clock time. Adding to DAY_OF_YEAR rolls over into the next
		// or previous year when needed.
		Calendar cal=Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, getDayOffset());
		return cal;
	}

	public float getTextSize() {
		// A null stored size yields 14; otherwise the stored Float is unboxed.
		return textSize==null?14:textSize;
	}

	public void setTextSize(Float textSize) {
		this.textSize = textSize;
	}
}
