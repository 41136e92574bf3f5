package com.obvizo.recyclerindicator;

/**
 * Base type of the UI parameters a {@link GBRecyclerViewIndicator} builds once per section with
 * {@code getUIParameters(sectionId)} and hands to {@code initCell}/{@code refreshCell}. Each cell
 * type declares the values it needs in its own subclass; the adapter keeps one instance per
 * indicator kind.
 */
public abstract class BaseUIParameters {
}
