package com.c.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the other app's page service (that app can't be had): it serves the pages that
 * addPage stores, by id.
 */
public class PageService extends Service {

	private static final Map<String, String> pages = new ConcurrentHashMap<String, String>();

	public static void addPage(String pageId, String content) {
		pages.put(pageId, content);
	}

	private final IPageService.Stub binder = new IPageService.Stub() {

		/** The stored pages among pageList, by id. */
		@Override
		public Map fetchPages(List<String> pageList, String pageNames) {
			HashMap<String, String> found = new HashMap<String, String>();
			for (String id : pageList) {
				if (pages.containsKey(id)) {
					found.put(id, pages.get(id));
				}
			}
			return found;
		}

		@Override
		public boolean isCached(String pageId) {
			return pages.containsKey(pageId);
		}

		@Override
		public void unregister(IResultCallback callback) {
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
