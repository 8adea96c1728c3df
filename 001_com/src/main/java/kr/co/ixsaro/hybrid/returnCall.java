/*
 * Declares a callback that hands a single string back to its caller.
 */
package kr.co.ixsaro.hybrid;

public interface returnCall {
	public void returnCall(String param);

}
