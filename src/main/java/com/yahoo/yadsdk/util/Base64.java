package com.yahoo.yadsdk.util;

/**
 * A class to encode data using the Base64 algorithm defined in RFC 1521.
 * 
 */
public class Base64 {
	
	/**
	 * The index sequence of all characters in base64
	 */
	static String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	
	/**
	 * The internal array of bytes provided by the index sequence
	 */
	static byte encodeData[] = new byte[64];
	
	static {
		for (int i=0; i<64; i++) {
			encodeData[i] = (byte)charSet.charAt(i);
		}
	}
	
	private Base64() {
	}
	
	/**
	 * Encodes the string using RFC 1521.
	 * 
	 * @param data The string data to be encoded
	 * 
	 * @return A base64 encoded string
	 */
	public static String encode(String data) {
		// getBytes() uses the platform default charset, so non-ASCII text encodes differently
		// across platforms.
		return encode(data.getBytes());
	}

	/**
	 * Encode the byte data to a base64 string using RFC 1521.
	 * 
	 * @param data The byte data to be encoded.
	 * 
	 * @return A base64 encoded string.
	 */
	public static String encode(byte[] data) {
		return encode(data, 0, data.length);
	}
	
	/**
	 * Encode the specified portion of the input as a base64 string.
	 * 
	 * @param data An array of bytes from which some portion will be encoded.
	 * @param offset The beginning index, inclusive
	 * @param length The number of bytes to encode
	 * 
	 * @return A base64 encoded string
	 */
	public static String encode(byte[] data, int offset, int length) {
		// base64 will take 33% more space.
		byte encodeBytes[] = new byte[((length + 2) / 3) * 4];
		
		// Every 3 input bytes become 4 output characters, rounded up: a length of 5 gives ((5 + 2)
		// / 3) * 4 = 8 bytes.
		int savedB = 0;
		int parity = 0;	
		int saveByteLoc = 0;
	
	    // parity counts bytes within the current 3-byte group (1, 2, 3, then back to 0) and savedB
	    // keeps the previous byte; the masks drop sign-extended bits from negative bytes.
	    for ( int i = offset; i < length+offset; i++ ) {
	    	int thisByte = data[i] ;
	    	parity += 1;
	
	         switch ( parity ){
	         case 1:
	              // For "Man" (0x4D 0x61 0x6E) the four 6-bit indexes are 19, 22, 5, 46, giving
	              // "TWFu".
	              encodeBytes[saveByteLoc++] = encodeData[(thisByte >> 2) & 0x3F]; //6
	              break;
	         case 2:
	              encodeBytes[saveByteLoc++] = encodeData[((savedB << 4) & 0x30) | ((thisByte >> 4) & 0x0F)];
	              break;
	         case 3:
	              encodeBytes[saveByteLoc++] = encodeData[((savedB << 2) & 0x3C) | ((thisByte >> 6) & 0x03)];
	              encodeBytes[saveByteLoc++] = encodeData[thisByte & 0x3F];
	              parity = 0;
	              break;
	         }
	         savedB = thisByte;
	    }	
		
		// add padding
	    switch ( parity ) {
         // One leftover byte gives two characters plus "==", two leftover bytes give three plus
         // "=", so "M" encodes to "TQ==".
         case 1:
              encodeBytes[saveByteLoc++] = encodeData[(savedB << 4) & 0x30];
              encodeBytes[saveByteLoc++] = 61 ; //'=';
              encodeBytes[saveByteLoc++] = 61 ; //'=';
              break;
         case 2:
              encodeBytes[saveByteLoc++] = encodeData[(savedB << 2) & 0x3C];
              encodeBytes[saveByteLoc++] = 61 ; //'=';
              break;
	    }		
		
		return (new String(encodeBytes));
	}	
}
