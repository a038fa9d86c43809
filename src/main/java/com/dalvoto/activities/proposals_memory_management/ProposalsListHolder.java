/*
 * Keeps its own copy of the proposal data, the station types to filter by and at most one sort,
 * and rebuilds a result whenever any of these changes. updateData, applyFilters and applySort each
 * replace their piece of state and then run applyFilteringAndSorting. That step filters through
 * filterByStationTypes, sorts with OnePropertyComparator when a sort is set, and wraps the list in
 * a ProposalsFilteredEvent. The event is posted only once register has stored a bus; before that,
 * results are computed and dropped.
 */
package com.dalvoto.activities.proposals_memory_management;

import com.squareup.otto.Bus;
import com.dalvoto.model.ProposalDetails;
import com.dalvoto.model.ProposalInfo;
import com.dalvoto.model.Station;
import com.dalvoto.model.StationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProposalsListHolder {
	/**
	 * updateData copies the entries in, so later changes to the caller's list do not reach the
	 * held data until the next update.
	 */
	private List<ProposalInfo> source;
	private List<StationType> filters;
	/**
	 * Holds at most one entry, because applySort clears the map before each put.
	 */
	private Map<SortTypes, SortDir> sorts;
	
	private Bus bus;
	
	public ProposalsListHolder() {
		source = new ArrayList<ProposalInfo>();
		filters = new ArrayList<StationType>();
		sorts =  new HashMap<SortTypes, SortDir>();
	}
	
	public List<StationType> getFilters() {
		// Returns a copy, so callers cannot change the active filters without going through
		// applyFilters.
		return new ArrayList<StationType>(filters);
	}
	
	public void updateData(final List<ProposalInfo> source) {
		this.source.clear();
		this.source.addAll(source);
		applyFilteringAndSorting();
	}
	
	private void applyFilteringAndSorting() {
		final List<ProposalInfo> infos = filterByStationTypes();
		fireFilteredContent(infos);
	}
	
	public void applySort(final SortTypes type, final SortDir direction) {
		this.sorts.clear();
		// None leaves the map empty, so the source order is kept and the direction is ignored.
		if (type != SortTypes.None) {
			sorts.put(type, direction);
		}
		applyFilteringAndSorting();
	}
	
	public void applyFilters(final List<StationType> filters) {
		this.filters.clear();
		this.filters.addAll(filters);
		applyFilteringAndSorting();
	}
	
	/**
	 * An item with no station or no station type is dropped even when no filters are set. An empty
	 * filter list lets every typed item through. For example, filters [A] with items typed A, B
	 * and null keep only the A item.
	 */
	public List<ProposalInfo> filterByStationTypes() {
		final List<ProposalInfo> sublist = new ArrayList<ProposalInfo>();
		if (source != null) {
			for (ProposalInfo item : source) {
				final Station station = item.getStation();
				if (station != null) {
					final StationType stype = station.getType();
					if (stype != null) {
						if (filters == null || filters.size() == 0) {
							sublist.add(item);
						}
						else if (filters.contains(stype)) {
							sublist.add(item);
						}
					}
				}
			}
			// Sorting runs only when a sort is chosen. Collections.sort is stable, so items the
			// comparator finds equal keep their source order.
			if (sorts.size() > 0) {
				Collections.sort(sublist, new OnePropertyComparator());
			}
		}
		return sublist;
	}
	
	/**
	 * Must be called before updates for results to be delivered. fireFilteredContent posts only
	 * when a bus has been stored here.
	 */
	public void register(final Bus bus) {
		this.bus = bus;
		bus.register(this);
		
	}
	
	public void unregister(final Bus bus) {
		bus.unregister(this);
	}
	
	private void fireFilteredContent(final List<ProposalInfo> data) {
		if (bus != null) {
			ProposalsFilteredEvent event = new ProposalsFilteredEvent(data);
			bus.post(event);
		}
	}
	
	/**
	 * Reads the single sort entry once, when it is built. It must only be built while sorts has an
	 * entry, as filterByStationTypes ensures, because compare switches on selectedProp.
	 */
	private class OnePropertyComparator implements Comparator<ProposalInfo> {
		private SortTypes selectedProp;
		private SortDir selectedDir;
		
		public OnePropertyComparator() {
			if (sorts.size() > 0) {
				final Set<Map.Entry<SortTypes, SortDir>> entries = sorts.entrySet();
				// Takes the first entry. Since applySort keeps at most one, it is the only one.
				final Map.Entry<SortTypes, SortDir> selected = entries.toArray(new Map.Entry[entries.size()])[0]; 
				selectedProp = selected.getKey();
				selectedDir = selected.getValue();
			}
		}

		@Override
		public int compare(ProposalInfo lhs, ProposalInfo rhs) {
			int result = -1;
			switch (selectedProp) {
			case ByDate:
				if (lhs != null && lhs.getVisitDate() != null) {
					if (rhs != null && rhs.getVisitDate() != null) {
						// Multiplying by the direction index keeps the natural order for Asc (1),
						// so earlier dates come first, and reverses it for Desc (-1).
						result = selectedDir.getIndex() * lhs.getVisitDate().compareTo(rhs.getVisitDate());
					}
					else {
						// A dated item compared with an undated one returns 1 under Asc, so
						// undated items sort before dated ones; under Desc they sort after.
						result = selectedDir.getIndex();
					}
				}
				else {
					// Two undated items are equal, so they keep their order.
					result = rhs != null && rhs.getVisitDate() != null ? selectedDir.getIndex() * - 1 : 0;
				}
				break;
			case ByDistance:
				// Asc puts the smallest distance first: 5 vs 3 gives signum(5 - 3) = 1, so 3 sorts
				// first.
				result = (int)Math.signum(lhs.getDistanceToUser() - rhs.getDistanceToUser()) * selectedDir.getIndex();
				break;
			case ByPrice:
				// With Asc the lower full price sorts first, as with distance. Both items are
				// dereferenced here, before the null checks below.
				final ProposalDetails detL = lhs.getDetails();
				final ProposalDetails detR = rhs.getDetails();
				result = lhs == null ? selectedDir.getIndex() * - 1 : 
							(rhs == null ? selectedDir.getIndex() 
									: (int)Math.signum(detL.getFullPrice() - detR.getFullPrice()) * selectedDir.getIndex());
				break;
			case ByRating:
				// Rated and unrated items are ordered as dated and undated ones are: under Asc,
				// unrated stations come first.
				if (lhs != null && lhs.getStation() != null && lhs.getStation().getRating() != null) {
					if (rhs != null && rhs.getStation() != null && rhs.getStation().getRating() != null) {
						// Taking the signum before the int cast keeps fractional gaps. A
						// difference of 0.2 gives 1, where casting the difference directly would
						// give 0.
						result = (int)Math.signum(lhs.getStation().getRating().getAverage() - rhs.getStation().getRating().getAverage()) * selectedDir.getIndex();
					}
					else {
						result = selectedDir.getIndex();
					}
				}
				else {
					result = rhs != null && rhs.getStation() != null && rhs.getStation().getRating() != null ? selectedDir.getIndex() * -1 : 0;
				}
				break;
			}
			return result;
		}
	}
}
