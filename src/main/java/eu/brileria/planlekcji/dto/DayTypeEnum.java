/*
 * Kinds of day a SpecialDay can record; SpecialDay.getDayType treats an unset type as WORKING.
 */
package eu.brileria.planlekcji.dto;

public enum DayTypeEnum {
	WORKING , SPECJAL , FREE_DAY;
}
