/*
 * Checks that a Des-encoded form field differs from its plain text and decodes back to it, that
 * the two Base64 classes agree, and how DResponse reads a reply's code and data.
 */
package com.doodlemobile.gamecenter;

import com.doodlemobile.des.DBase64;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.DResponse;
import com.doodlemobile.gamecenter.api.Des;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.utils.Base64;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

// The Des/Base64 form fields of every request, and what DResponse makes of a reply.
public class RequestEncodingTest {
	@Test
	public void desFieldsRoundTrip() {
		// The umlaut and the escaped quotes make the round trip cover non-ASCII text and JSON
		// punctuation.
		String param = "{\"user-name\":\"Mägnus\",\"submit-score\":1234}";
		String field = Des.getEncString(param);
		assertNotEquals(param, field);
		assertEquals(param, Des.getDesString(field));
		// The high-bit, zero and -1 bytes check that both Base64 coders handle signed bytes.
		byte[] icon = { (byte) 0x89, 'P', 'N', 'G', 0, -1 };
		assertArrayEquals(icon, Base64.decode(new String(Base64.encode(icon))));
		assertArrayEquals(DBase64.encode(icon), Base64.encode(icon));
	}

	@Test
	public void responseCodes() {
		// The JSON code 0 is expected to come out as APICode.SUCCESS, and data values are read by
		// their key.
		DResponse ok = new DResponse("{\"msg\":\"ok\",\"code\":0,\"data\":{\"score\":\"5\"}}".getBytes());
		assertEquals(APICode.SUCCESS, ok.getCode());
		assertEquals("5", ok.getDataAsString("score"));
		ok.setCode(APICode.ERROR);
		assertEquals(APICode.ERROR, ok.getCode());
		// a body that is no JSON: the request class refuses it
		assertFalse(new SubmitScore(null, 1).processResponse(new DResponse("<html>".getBytes())));
	}
}
