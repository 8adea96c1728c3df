/*
 * Declares no members, so every behaviour comes from BaseLibraryService and SessionListener.
 */
package net.melvivio.droidx3.library.kr.co.samsungsvc.anyzone;

import net.melvivio.listener.SessionListener;
import net.melvivio.droidx3.library.service.BaseLibraryService;

public class DroidXLibraryService extends BaseLibraryService implements SessionListener {
	
}
