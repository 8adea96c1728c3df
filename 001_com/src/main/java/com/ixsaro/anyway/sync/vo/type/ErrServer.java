/*
 * Enumerates server result codes, each with an English message: zero means success, -1 to -10 name
 * specific failures such as a missing request parameter, an unsupported version, or a parse,
 * authentication or session failure, and -999 covers anything else. The setters rewrite the shared
 * constant, so a changed code or message applies everywhere that constant is used.
 */
package com.ixsaro.anyway.sync.vo.type;

public enum ErrServer{
	SERVER_OK(0, "success"),
	ERR_MISS_VERSION(-1, "version parameter is missed"),
	ERR_MISS_SYNC_ID(-2, "syncID parameter is missed"),
	ERR_MISS_DEVICE_ID(-3, "deviceID parameter is missed"),
	ERR_MISS_USER_ID(-4, "userID parameter is missed"),
	ERR_MISS_SERVICES(-5, "syncServices parameter is missed"),
    ERR_NOTSUPPORT_VERSION(-6, "not supported version"),
    ERR_TYPE_CASTING(-7, "type casting fail"),
    ERR_XML_PARSING(-8, "XML parsing fail"),
    ERR_AUTH(-9, "authentication fail"),
    ERR_SESSION(-10, "invalid session"),
    ERR_ETC(-999, "not defined error");
	
	private int codeNumber;
    private String description;
    
    private ErrServer(int codeNumber, String description) {
        this.codeNumber = codeNumber;
        this.description = description;
    }
    public int getCodeNumber() {
		return codeNumber;
	}
	public String getDescription() {
		return description;
	}
	public void setCodeNumber(int codeNumber) {
		this.codeNumber = codeNumber;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
