package eu.brileria.planlekcji.adapter;

/**
 * Empty marker interface with no members; BasePlanAdapter implements it.
 */
public interface MainListAdapter {
}
