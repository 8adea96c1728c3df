package kr.co.ixsaro.hybrid;

/**
 * What a plug-in method answers: a code (0 done, 100 pending until aSyncResult, below 0 failure)
 * and a result text for the page.
 */
public class AhoResult
{
	private int code;
	private Object result = "";

	public AhoResult(int code)
	{
		this.code = code;
	}

	public AhoResult(int code, String result)
	{
		this.code = code;
		this.result = result;
	}

	public int getCode()
	{
		return code;
	}

	public Object getResult()
	{
		return result;
	}
}
