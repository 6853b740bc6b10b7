package com.sec.splus.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that the list, the badge and the start rest on. */
public class UtilTest {

	@Test
	public void convertUrlKeepsWholeUrlsAndJoinsOthersToTheArea() {
		ConstantSplus.AREA_URL = "http://area.example.com";
		assertEquals("https://cdn.example.com/a.apk", Util.getConvertURL("https://cdn.example.com/a.apk"));
		assertEquals("http://area.example.com/page/index.html", Util.getConvertURL("/page/index.html"));
		ConstantSplus.AREA_URL = "http://area.example.com/";
		assertEquals("http://area.example.com/page/index.html", Util.getConvertURL("page/index.html"));
		assertEquals("http://area.example.com/page/index.html", Util.getConvertURL("/page/index.html"));
	}

	@Test
	public void passLineMasksByLength() {
		assertEquals("*****", Util.strPassLine("ABCDE"));
		assertEquals("*****FGHIJ", Util.strPassLine("ABCDEFGHIJ"));
		assertEquals("*******89012", Util.strPassLine("123456789012"));
	}

	@Test
	public void commaStringGroupsThousands() {
		assertEquals("0", Util.IntToCommaStr(0));
		assertEquals("999", Util.IntToCommaStr(999));
		assertEquals("1,234,567", Util.IntToCommaStr(1234567));
	}
}
