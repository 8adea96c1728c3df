package com.ixsaro.anyway.sync.vo.type;

/**
 * Which side wins when both changed the same row. The XML carries the constant's name.
 */
public enum ConflictRule {
	CLIENT_WIN, SERVER_WIN
}
