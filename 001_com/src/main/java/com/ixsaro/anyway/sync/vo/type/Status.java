package com.ixsaro.anyway.sync.vo.type;

/**
 * State of one service in a sync exchange; PROGRESS asks the client to send again. The XML carries the constant's name.
 */
public enum Status {
	SUCCESS, FAIL, TIMEOUT, STOP, UNAUTHORIZED, BUSY, PROGRESS
}
