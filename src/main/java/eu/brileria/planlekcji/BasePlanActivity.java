/*
 * Declares an empty interface that has no methods or constants to implement.
 */
package eu.brileria.planlekcji;

public interface BasePlanActivity
{
	
}
