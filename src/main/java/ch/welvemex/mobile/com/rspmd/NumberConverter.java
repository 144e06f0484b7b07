/*
 * Splits ints into big-endian byte values (each 0 to 255, most significant first) and joins them
 * back; the RSPMD message classes use it for length, checksum and invokeID fields.
 */
package ch.welvemex.mobile.com.rspmd;

public class NumberConverter implements INumberConverter {

	@Override
	public int[] convertToTwoBytes(int number) {
		int first = getFirstByte(number);
		int second = getSecondByte(number);
		return new int[] {first, second};
	}

	private int getFirstByte(int number) {
		int higherByte = number & 0xff00;
		// Only bits 8 to 15 survive, so 0x1234 gives 0x12 here and 0x34 from getSecondByte.
		return (higherByte >> 8) & 0x00ff;
	}

	private int getSecondByte(int number) {
		return number & 0x00ff;
	}

	public int convertFourBytesToInt(int b1, int b2, int b3, int b4) {
		int first = b1 << 24;
		int second = b2 << 16;
		int thrid = b3 << 8;
		int fourth = b4;
		return first + second + thrid + fourth;
	}

	public int convertFromTwoBytes(int b1, int b2) {
		// Masking turns a signed byte such as -1 into 255; 0x12 and 0x34 give 0x1234.
		b1 &= 0xff;
		b1 <<= 8;
		b2 &= 0xff;
		return b1 + b2;
	}
	
	@Override
	public int[] convertIntToFourBytes(int number) {
		int firstByte = number >> 24;
		firstByte &= 0xff;
		int secondByte = number<<8;
		// Shifting left drops the higher bytes; the right shift and mask then keep one byte, so
		// 0x12345678 gives 0x12, 0x34, 0x56, 0x78.
		secondByte >>= 24;
		secondByte &= 0xff;
		int thirdByte = number<<16;
		thirdByte >>= 24;
		thirdByte &= 0xff;
		int fourthByte = number<<24;
		fourthByte >>= 24;
		fourthByte &= 0xff;
		return new int[]{firstByte, secondByte, thirdByte, fourthByte};
	}
}
