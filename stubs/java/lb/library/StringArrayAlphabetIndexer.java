// Stand-in for lb.library (the PinnedHeaderListView library): StringArrayAlphabetIndexer.
package lb.library;

import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A SectionIndexer over the row names in list order. Each run of consecutive rows whose names
 * start with the same letter is one section titled by that letter (upper case when asked); with
 * the third argument set, the whole name is the key, so equal consecutive names form a section.
 * A null or blank name falls in a section titled " ". The rows must be sorted for each title to
 * appear once.
 */
public class StringArrayAlphabetIndexer implements SectionIndexer {

    /** One section: its title and the first row it covers. */
    public static class AlphaBetSection {
        private final String mName;
        private final int mStart;

        AlphaBetSection(String name, int start) {
            mName = name;
            mStart = start;
        }

        public String getName() {
            return mName;
        }

        /** The list's fast scroller shows this text. */
        @Override
        public String toString() {
            return mName;
        }
    }

    private final AlphaBetSection[] mSections;
    private final int[] mSectionOfRow;

    public StringArrayAlphabetIndexer(String[] items, boolean useOnlyUppercaseHeaders) {
        this(items, useOnlyUppercaseHeaders, false);
    }

    public StringArrayAlphabetIndexer(String[] items, boolean useOnlyUppercaseHeaders, boolean useWholeString) {
        List<AlphaBetSection> sections = new ArrayList<AlphaBetSection>();
        mSectionOfRow = new int[items.length];
        String last = null;
        for (int i = 0; i < items.length; i++) {
            String key = items[i] == null ? "" : items[i].trim();
            if (key.isEmpty()) {
                key = " ";
            } else if (!useWholeString) {
                key = key.substring(0, key.offsetByCodePoints(0, 1));
            }
            if (useOnlyUppercaseHeaders) {
                key = key.toUpperCase(Locale.getDefault());
            }
            if (!key.equals(last)) {
                sections.add(new AlphaBetSection(key, i));
                last = key;
            }
            mSectionOfRow[i] = sections.size() - 1;
        }
        mSections = sections.toArray(new AlphaBetSection[sections.size()]);
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /** First row of the section; an index past the last section gives the last section's row. */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (mSections.length == 0) {
            return 0;
        }
        return mSections[Math.max(0, Math.min(sectionIndex, mSections.length - 1))].mStart;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (mSectionOfRow.length == 0) {
            return 0;
        }
        return mSectionOfRow[Math.max(0, Math.min(position, mSectionOfRow.length - 1))];
    }
}
