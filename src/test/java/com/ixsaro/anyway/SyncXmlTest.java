/*
 * Robolectric test that builds one AnySync message by hand, with a schema, one update item and one
 * service, writes it with toXML and parses it back with SyncXmlParser. The checks cover enums, the
 * date to the millisecond, escaped text, the merge keys and a column's flag. It then writes a bare
 * schema and a server config to a temp file and reads each back through its file-path parser.
 */
package com.ixsaro.anyway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixsaro.anyway.server.xml.SyncConfigXmlParser;
import com.ixsaro.anyway.server.xml.SyncXmlParser;
import com.ixsaro.anyway.sync.vo.AnySync;
import com.ixsaro.anyway.sync.vo.Column;
import com.ixsaro.anyway.sync.vo.SyncItem;
import com.ixsaro.anyway.sync.vo.SyncSchema;
import com.ixsaro.anyway.sync.vo.SyncService;
import com.ixsaro.anyway.sync.vo.type.ColumnType;
import com.ixsaro.anyway.sync.vo.type.Command;
import com.ixsaro.anyway.sync.vo.type.ConflictRule;
import com.ixsaro.anyway.sync.vo.type.ErrServer;
import com.ixsaro.anyway.sync.vo.type.ErrSync;
import com.ixsaro.anyway.sync.vo.type.Status;
import com.ixsaro.anyway.sync.vo.type.SyncType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncXmlTest {

	@Test
	public void syncXmlRoundTripsThroughTheParsers() throws Exception {
		SyncSchema schema = new SyncSchema();
		schema.setServiceID("S1");
		schema.setTableName("CUSTOMER");
		schema.setIsUseUID(false);
		schema.setConflictRule(ConflictRule.CLIENT_WIN);
		schema.setMergeKeys(new String[] { "ID", "SEQ" });
		schema.setColumns(Arrays.asList(new Column("ID", 10, ColumnType.STRING, false), new Column("NAME", 50, ColumnType.STRING, true)));

		SyncItem item = new SyncItem();
		item.setSyncType(SyncType.UPDATE);
		item.setErrSync(ErrSync.SYNC_OK);
		Map<String, Object> data = new HashMap<>();
		// Holds <, & and > so the round trip shows the XML writer and parser escape and restore
		// them.
		data.put("NAME", "A <&> B");
		item.setDatas(data);

		SyncService service = new SyncService();
		service.setServiceID("S1");
		service.setCommand(Command.REFRESH);
		service.setStatus(Status.PROGRESS);
		// The trailing 123 ms checks that the sync date keeps milliseconds, not just seconds.
		service.setSyncDate(new Date(1700000000123L));
		service.setSyncSchema(schema);
		service.setSyncItems(Collections.singletonList(item));

		AnySync sync = new AnySync();
		sync.setVersion("3.0");
		sync.setErrServer(ErrServer.ERR_SESSION);
		// The & in the user id must survive the round trip too.
		sync.setUserID("user & co");
		sync.setSyncServices(Collections.singletonList(service));

		AnySync parsed = SyncXmlParser.parseSyncXml(sync.toXML(), "UTF-8");
		assertEquals(ErrServer.ERR_SESSION, parsed.getErrServer());
		assertEquals("user & co", parsed.getUserID());
		SyncService s = parsed.getSyncServices().get(0);
		assertEquals(Status.PROGRESS, s.getStatus());
		assertEquals(new Date(1700000000123L), s.getSyncDate());
		assertEquals(SyncType.UPDATE, s.getSyncItems().get(0).getSyncType());
		assertEquals("A <&> B", s.getSyncItems().get(0).getDatas().get("NAME"));
		assertArrayEquals(new String[] { "ID", "SEQ" }, s.getSyncSchema().getMergeKeys());
		// Column NAME was built with true as its last argument, and getEncrypt reads that flag
		// back.
		assertEquals(true, s.getSyncSchema().getColumns().get(1).getEncrypt());

		File file = File.createTempFile("schema", ".xml");
		// An XML declaration is prepended to the schema's own XML, and the parser reads the file
		// by its path.
		Files.write(file.toPath(), ("<?xml version='1.0' encoding='UTF-8'?>" + schema.toXML()).getBytes("UTF-8"));
		assertEquals("CUSTOMER", SyncXmlParser.parseSyncSchemaXml(file.getPath()).getTableName());

		// The same temp file is overwritten with a server config; session-timeout is present, but
		// only api-key is asserted.
		Files.write(file.toPath(), "<anyway-sync-server><api-key>k1</api-key><session-timeout>30</session-timeout></anyway-sync-server>".getBytes("UTF-8"));
		assertEquals("k1", SyncConfigXmlParser.parseAnyWaySyncServerXml(file.getPath()).getApiKey());
	}
}
