/*
 * Collects query results as a list of rows, each a column-name-to-string map kept in insertion
 * order; CreateRow starts a row, setmColoumn fills it, and AddRow appends it.
 */
package com.evrania.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DataHolder {

	private ArrayList<LinkedHashMap<String, String>> mRow = new ArrayList<LinkedHashMap<String, String>>();
	private LinkedHashMap<String, String> mColoumn;

	/**
	 * Fails until CreateRow has made the first map.
	 */
	public void setmColoumn(String columnID, String value) {
		mColoumn.put(columnID, value);
	}

	public ArrayList<LinkedHashMap<String, String>> getmRow() {
		return mRow;
	}

	public void CreateRow() {
		mColoumn = new LinkedHashMap<String, String>();
	}

	public void AddRow() {
		mRow.add(mColoumn);
	}

	public void clear() {
		mRow.clear();
	}

	public void add(LinkedHashMap<String, String> data) {
		mRow.add(data);

	}
}
