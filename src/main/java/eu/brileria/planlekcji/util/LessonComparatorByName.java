package eu.brileria.planlekcji.util;

import eu.brileria.planlekcji.dto.Lesson;

import java.util.Comparator;

/**
 * Comparator does not check for null name values 
 * 
 *
 */
public class LessonComparatorByName implements Comparator<Lesson> {
	@Override
	public int compare(Lesson object1, Lesson object2) {
		// Case-insensitive; a null name throws NullPointerException.
		return object1.getName().compareToIgnoreCase(object2.getName());
	}
}
