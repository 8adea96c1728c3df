/*
 * Tests for table sync against a stub server, recreated for each test with one sync service S1
 * that maps table CUSTOMER keyed by ID and holds one row. The sync helper builds the parameters,
 * runs a SyncTask, and waits until its result listener fires. The tests check a first full sync, a
 * second sync that pushes local edits and pulls new server rows, a failure when nothing is
 * listening, and that the query helpers return PHONE in clear although it is not stored that way.
 */
package com.ixsaro.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixsaro.sync.method.SyncDBHelper;
import com.ixsaro.sync.method.SyncStatus;
import com.ixsaro.sync.method.SyncTask;
import com.ixsaro.sync.method.IResult;
import com.ixsaro.sync.method.syncDBJsonHelper;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import anyway.stub.AnyWayServer;
import testsupport.Loopers;

@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {

	private AnyWayServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new AnyWayServer(0, Files.createTempDirectory("anyway").toFile());
		// The last argument names PHONE, the column the tests later find stored in a different
		// form in the local table.
		server.addSyncService("S1", "CUSTOMER", "ID", new String[] { "ID", "NAME", "PHONE" }, "PHONE");
		server.putSyncRow("S1", row("1", "Kim", "010-1"));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private static Map<String, Object> row(String id, String name, String phone) {
		Map<String, Object> r = new HashMap<>();
		r.put("ID", id);
		r.put("NAME", name);
		r.put("PHONE", phone);
		return r;
	}

	/**
	 * init true is the first, full sync. port is passed as a string so an unused port can be
	 * given.
	 */
	private Object[] sync(boolean init, String port) {
		AhoSyncParam param = new AhoSyncParam(activity);
		param.setProtocol("http");
		param.setIp("127.0.0.1");
		param.setPort(port);
		param.setApiKey("key1");
		param.setCharset("UTF-8");
		param.setAnyrequestParam("SITE1", "BIZ1", "user1");
		SyncTask task = new SyncTask(activity, param, "sync.db", new String[] { "S1" }, init);
		final Object[] result = new Object[3];
		task.setOnResult(new IResult() {
			public void onResultListner(int code, String message, ArrayList<SyncStatus> list) {
				result[1] = message;
				result[2] = list;
				// The code is set last, after the message and list, because the wait ends as soon
				// as slot 0 is non-null.
				result[0] = code;
			}

			public void onStartListner(int syncType, String tableName) {
			}
		});
		task.execute();
		Loopers.idleUntil(() -> result[0] != null);
		return result;
	}

	private String port() {
		return server.url("").substring(server.url("").lastIndexOf(':') + 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void firstSyncFillsTheTableAndTheNextSendsLocalChanges() throws Exception {
		Object[] first = sync(true, port());
		assertEquals(0, first[0]);
		SyncStatus status = ((List<SyncStatus>) first[2]).get(0);
		assertEquals("CUSTOMER", status.getTableName());
		// One insert, for the single row the server held.
		assertEquals(1, status.getInsert());

		SQLiteDatabase db = new SyncDBHelper(activity, "sync.db").getWritableDatabase();
		try (Cursor c = db.rawQuery("SELECT NAME, PHONE FROM CUSTOMER", null)) {
			c.moveToFirst();
			assertEquals("Kim", c.getString(0));
			// PHONE is not stored locally as "010-1", although NAME is.
			assertNotEquals("010-1", c.getString(1));
		}
		// A local insert and a local update are made, and a new row 3 is added on the server, so
		// the next sync has to move data both ways.
		db.execSQL("INSERT INTO CUSTOMER (ID, NAME, PHONE) VALUES ('2', 'Lee', '010-2')");
		db.execSQL("UPDATE CUSTOMER SET NAME = 'Kim J' WHERE ID = '1'");
		db.close();
		server.putSyncRow("S1", row("3", "Park", "010-3"));

		Object[] second = sync(false, port());
		assertEquals(0, second[0]);
		Map<String, String> names = new HashMap<>();
		for (Map<String, Object> r : server.syncRows("S1")) names.put((String) r.get("ID"), (String) r.get("NAME"));
		// The server now holds both the updated name for row 1 and the new row 2.
		assertEquals("Kim J", names.get("1"));
		assertEquals("Lee", names.get("2"));
		// Insert is 1 again, this time counting row 3 pulled down from the server.
		assertEquals(1, ((List<SyncStatus>) second[2]).get(0).getInsert());

		db = new SyncDBHelper(activity, "sync.db").getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT count(*) FROM CUSTOMER WHERE ID = '3'", null);
				Cursor bak = db.rawQuery("SELECT count(*) FROM CUSTOMER_aho_bak", null)) {
			c.moveToFirst();
			bak.moveToFirst();
			assertEquals(1, c.getInt(0));
			assertEquals(0, bak.getInt(0));
		}
		db.close();
	}

	@Test
	public void unreachableServerReportsFailure() {
		// Nothing listens on port 1, so the task reports -1 and passes no status list.
		Object[] result = sync(true, "1");
		assertEquals(-1, result[0]);
		assertNull(result[2]);
	}

	@Test
	public void syncQueryAnswersJsonArraysWithDecryptedColumns() throws Exception {
		sync(true, port());
		// The query map holds a SELECT list of maps, each naming a TABLE and its COLUMN text.
		Map<String, Object> query = new HashMap<>();
		ArrayList<HashMap<String, Object>> selects = new ArrayList<>();
		HashMap<String, Object> select = new HashMap<>();
		select.put("TABLE", "CUSTOMER");
		select.put("COLUMN", "ID, PHONE");
		selects.add(select);
		query.put("SELECT", selects);

		String json = new syncDBJsonHelper(activity, "sync.db").syncQuery(activity, "sync.db", query);
		// The JSON answer is keyed by table name, with one array of row objects per table.
		JSONArray rows = new JSONObject(json).getJSONArray("CUSTOMER");
		assertEquals("010-1", rows.getJSONObject(0).getString("PHONE"));

		// This cursor query is given the service id S1 and also returns PHONE in clear.
		Cursor cursor = new SyncDBHelper(activity, "sync.db").querySelectExecToMatrixCursorDecription("SELECT PHONE FROM CUSTOMER", "S1");
		cursor.moveToFirst();
		assertEquals("010-1", cursor.getString(0));
	}
}
