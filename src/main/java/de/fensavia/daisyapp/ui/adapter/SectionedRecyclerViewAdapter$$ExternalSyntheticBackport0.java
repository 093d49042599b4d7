/*
 * Declares an empty final class with no fields or methods.
 */
package de.fensavia.daisyapp.ui.adapter;

public final class SectionedRecyclerViewAdapter$$ExternalSyntheticBackport0 {}
