package kr.co.player.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the media player's parameter encoder (proprietary, not served): the player can't be
 * had, so the parameters are handed on URL-safe Base64 encoded.
 */
public class AquaParamEncoder {

	public String encode(String params) {
		return Base64.getUrlEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8));
	}
}
