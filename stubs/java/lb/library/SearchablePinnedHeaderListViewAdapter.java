// Stand-in for lb.library (the PinnedHeaderListView library): SearchablePinnedHeaderListViewAdapter.
package lb.library;

import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A pinned-header adapter over the list that getOriginalList() returns, which getFilter() can
 * narrow: filtering keeps the rows for which doFilter(row, text) is true, and an empty text shows
 * the whole original list again. getCount and getItem read the filtered rows while a filter is
 * set.
 */
public abstract class SearchablePinnedHeaderListViewAdapter<T> extends IndexedPinnedHeaderListViewAdapter
        implements Filterable {

    private ArrayList<T> mFilteredList;

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (TextUtils.isEmpty(constraint)) {
                return results;
            }
            ArrayList<T> kept = new ArrayList<T>();
            List<T> original = getOriginalList();
            if (original != null) {
                for (T item : original) {
                    if (doFilter(item, constraint)) {
                        kept.add(item);
                    }
                }
            }
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mFilteredList = (ArrayList<T>) results.values;
            notifyDataSetChanged();
        }
    };

    /** Whether item stays in the list for the search text constraint. */
    public abstract boolean doFilter(T item, CharSequence constraint);

    /** The full list of rows. */
    public abstract ArrayList<T> getOriginalList();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private List<T> currentList() {
        return mFilteredList != null ? mFilteredList : getOriginalList();
    }

    @Override
    public int getCount() {
        List<T> list = currentList();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        List<T> list = currentList();
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }
}
