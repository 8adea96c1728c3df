package com.ixsaro.data;

/**
 * The column names of a local table, as SyncDBHelper creates it and its backup table.
 */
public class DataTable {

	private final Columns columns;

	public DataTable(String[] columnNames) {
		columns = new Columns(columnNames);
	}

	public Columns getColumns() {
		return columns;
	}

	public static class Columns {
		private final String[] names;

		Columns(String[] names) {
			this.names = names;
		}

		public int getCount() {
			return names.length;
		}

		public String getColumnName(int index) {
			return names[index];
		}
	}
}
