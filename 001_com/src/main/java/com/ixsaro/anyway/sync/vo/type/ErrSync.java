package com.ixsaro.anyway.sync.vo.type;

/**
 * Result of applying one sync item; the XML carries the constant's name.
 */
public enum ErrSync{
	SYNC_OK(0, "success"),
	ERR_CONFLICT(-1, "conflicting change"),
	ERR_NOT_FOUND(-2, "row not found"),
	ERR_ETC(-999, "not defined error");

	private int codeNumber;
	private String description;

	private ErrSync(int codeNumber, String description) {
		this.codeNumber = codeNumber;
		this.description = description;
	}
	public int getCodeNumber() {
		return codeNumber;
	}
	public String getDescription() {
		return description;
	}
}
