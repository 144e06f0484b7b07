package ch.welvemex.mobile.com.rspmd;

/**
 *  Converts numbers from the binary RSPMD format into integers and back.
 */
public interface INumberConverter {

	public int[] convertToTwoBytes(int number);
	public int convertFourBytesToInt(int b1, int b2, int b3, int b4);
	public int convertFromTwoBytes(int b1, int b2);
	public int[] convertIntToFourBytes(int number);
}
