/*
 * Builds SQL statement strings from caller-supplied fragments and logs each one under the "SYNC"
 * tag. Arguments go into the text as given, so callers supply any quoting. On a formatting
 * exception the stack trace is printed and null returned.
 */
package com.ixsaro.sync.method;

import android.util.Log;

public class QueryBuilder
{
	static String TAG = "SYNC";

	/**
	 * delete("memo", "id=3") gives "DELETE FROM memo WHERE id=3".
	 */
	public static String delete(String table_name, String syntax)
	{
		String query = null;
		try
		{
			// DELETE FROM 테이블이름 WHERE=조건 ;
			query = String.format("DELETE FROM %s WHERE %s", table_name, syntax);
			Log.i(TAG, query);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return query;
	}

	public static String insert(String table_name, String columnNames,
			String values)
	{
		String query = null;
		try
		{
			// INSERT INTO 테이블명 (필드명1,필드명2....) VALUES (값1,값2.....) ;
			query = String.format("INSERT INTO %s ( %s ) VALUES ( %s )",
					table_name, columnNames, values);
			Log.i(TAG, query);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * The second argument fills the column list and the third, when non-null, becomes the WHERE
	 * condition; with a null third argument the statement has no WHERE.
	 */
	public static String select(String table_name, String syntax, String column)
	{
		String query = null;
		try
		{
			// SELECT 필드명1,필드명2,필드명3 FROM 테이블명 WHERE 조건문 [OPTION] ;
			if (column != null)
			{
				query = String.format("SELECT  %s  FROM %s WHERE %s ",
						syntax, table_name, column);
			} else
			{
				query = String.format("SELECT  %s  FROM %s ", syntax,
						table_name);
			}
			Log.i(TAG, query);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return query;
	}

	/**
	 * A null third argument leaves out the WHERE clause, so the SET applies to every row of the
	 * table.
	 */
	public static String update(String table_name, String syntax, String column)
	{
		String query = null;
		try
		{
			// UPDATE 테이블명 SET 필드명=변경값1, 필드명=변경값1... WHERE 조건문 ;
			if (column != null)
			{
				query = String.format("UPDATE %s SET %s WHERE %s", table_name,
						syntax, column);
			} else
			{
				query = String.format("UPDATE %s SET %s ", table_name, syntax);
			}
			Log.i(TAG, query);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return query;
	}
}
