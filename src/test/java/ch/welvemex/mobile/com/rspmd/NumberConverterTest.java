package ch.welvemex.mobile.com.rspmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The RSPMD length fields are big-endian; a 16-bit length above 32767 must survive the round trip. */
public class NumberConverterTest {
    private final NumberConverter converter = new NumberConverter();

    @Test
    public void lengthFieldsAreBigEndianAndRoundTrip() {
        assertArrayEquals(new int[]{0x12, 0x34}, converter.convertToTwoBytes(0x1234));
        assertEquals(0xFFFE, converter.convertFromTwoBytes(0xFF, 0xFE));
        assertArrayEquals(new int[]{0x01, 0x02, 0x03, 0x04}, converter.convertIntToFourBytes(0x01020304));
        assertEquals(70000, converter.convertFourBytesToInt(0x00, 0x01, 0x11, 0x70));
    }
}
