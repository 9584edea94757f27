package com.velmeren.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text compressed with GZIP comes back as written, from the bytes or from the bytes carried in a string. */
public class GZIPTest {
  @Test
  public void nonAsciiTextComesBackAsWritten() throws Exception {
    String text = "Grüße, 你好";
    byte[] zipped = GZIP.compress(text);
    assertEquals(text, GZIP.unCompress(zipped));
    assertEquals(text, GZIP.unCompress(new String(zipped, "ISO-8859-1")));
  }
}
