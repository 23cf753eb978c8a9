/*
 * DES encryption and decryption of bytes and strings, plus hex and percent-style codecs that carry
 * ciphertext as text. The constructor derives one key from the key string and builds both ciphers
 * from it. encryptToString percent-encodes the ciphertext twice, and decryptFromString mirrors it
 * by percent-decoding twice before decrypting in 8-byte blocks. Every call reuses the two Cipher
 * fields, so one instance must not be used from several threads at once.
 */
package com.tormelin.bookread.util.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
	private static String defaultKey = "national";
	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;
	
	public DesCipher() throws Exception {
		this(defaultKey);
	}

	/**
	 * Encryption uses the provider's default mode for "DES", while only the decrypt cipher gets
	 * CBC, PKCS5 padding and an IV made of the key string's UTF-8 bytes. DES rejects an IV that is
	 * not 8 bytes, so setup throws unless the key string encodes to exactly 8 bytes.
	 */
	public DesCipher(String strKey) throws Exception {
		Key key = createKey(strKey.getBytes());
		encryptCipher = Cipher.getInstance("DES");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		
		decryptCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		decryptCipher.init(Cipher.DECRYPT_MODE, key,
				new IvParameterSpec(strKey.getBytes("UTF-8")));
	}

	/**
	 * Each byte is shifted into 0..255 and written as two lowercase hex digits, with a "0" pad
	 * below 16, so {-1, 10} gives "ff0a".
	 */
	public static String byteArrayToHex(byte[] arrB) throws Exception {
		int length = arrB.length;
		StringBuffer sb = new StringBuffer(length * 2);
		for (int i = 0; i < length; i++) {
			int intTmp = arrB[i];
			while (intTmp < 0) {
				intTmp = intTmp + 256;
			}
			if (intTmp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}

	/**
	 * Reads each pair of characters as one hex byte, so the input needs an even number of hex
	 * digits; "ff0a" gives {-1, 10}.
	 */
	public static byte[] hexToByteArray(String strIn) throws Exception {
		byte[] arrB = strIn.getBytes();
		int length = arrB.length;
		byte[] arrOut = new byte[length / 2];
		for (int i = 0; i < length; i = i + 2) {
			String strTmp = new String(arrB, i, 2);
			arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
		}
		return arrOut;
	}

	public byte[] encrypt(byte[] arrB) throws Exception {
		return encryptCipher.doFinal(arrB);
	}

	/**
	 * strIn is encoded with the platform default charset. The second pass escapes the '%' signs
	 * from the first, so a ciphertext byte 0xFF becomes "%FF" and then "%25FF".
	 */
	public String encryptToString(String strIn) throws Exception {
		byte arrB[] = encrypt(strIn.getBytes());
		String strTemp = percentEncode(arrB, arrB.length);
		arrB = strTemp.getBytes();
		strTemp = percentEncode(arrB, arrB.length);
		return strTemp;
	}

	public byte[] decrypt(byte[] arrB) throws Exception {
		return decryptCipher.doFinal(arrB);
	}
	
	public String decryptFromString(String strIn) throws Exception{
		String strOut = "",strTemp = "";
		byte block[] = new byte[8];
		// Two decode passes undo the two encode passes of encryptToString; "%25FF" returns to
		// "%FF" after the first.
		strTemp = percentDecode(strIn.getBytes(),strIn.getBytes().length);
		byte arrB[] = strTemp.getBytes();
		strTemp = percentDecode(arrB,arrB.length);
		arrB = strTemp.getBytes();
		int length = arrB.length;
		// The ciphertext is decrypted in 8-byte steps, each through its own doFinal call. Each
		// plaintext piece is appended using the platform default charset.
		for (int i = 0; i< length;i+=8){
			if(i+8<=length) {
				for(int j = 0;j < 8;j++)
					block[j] = arrB[j+i];
			}	
			else{
				for(int j = 0;j < length-i;j++)
					block[j] = arrB[j+i];
			}
			byte b[] = decrypt(block);
			strOut += new String(b);
		}	
		return strOut;
	}

	/**
	 * Uses at most the first 8 bytes of the key string, padding a shorter one with zero bytes,
	 * since a DES key is 8 bytes.
	 */
	private Key createKey(byte[] arrBTmp) throws Exception {
		byte[] arrB = new byte[8];
		for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
			arrB[i] = arrBTmp[i];
		}

		Key key = new javax.crypto.spec.SecretKeySpec(arrB, "DES");
		return key;
	}
	
	/**
	 * Letters and digits pass through unchanged. Every other byte is mapped into 0..255 and
	 * becomes '%' plus two uppercase hex digits, so '.' gives "%2E" and -1 gives "%FF". Only the
	 * first length bytes are read, and null gives "".
	 */
	public static String percentEncode(byte[] arrB, int length) {
		char[] HexCode = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9','A' , 'B', 'C', 'D', 'E', 'F' } ;
	    String strTemp = "";
	    if (arrB == null)
	    	return "";
	    for( int i = 0; i< length; ++i ){
		    int nTmp = arrB[i];
		    if( nTmp < 0)
		    	nTmp = 256 + nTmp;
	    	if( nTmp >= 'a' && nTmp <= 'z' ){	      
	    		nTmp = nTmp-'a'+'a';
	    		strTemp += (char)nTmp;
	    	}
	    	else if( nTmp >= 'A' && nTmp <= 'Z' ){	      
	    		nTmp = nTmp - 'A' + 'A';
	    		strTemp += (char)nTmp;
	    	}
	    	else if( nTmp >= '0' && nTmp <= '9' ){	      
	    		nTmp = nTmp -'0' + '0';
	    		strTemp += (char)nTmp;
	    	}
	    	else{
	    		strTemp += "%";
	    		strTemp +=HexCode[nTmp / 16];
	    		strTemp +=HexCode[nTmp % 16];	    	  
	    	}
	    }
	    return strTemp;
	}
	  
	/**
	 * Letters, digits and '.' are copied, and a zero byte ends decoding. Any other byte is taken
	 * as '%' followed by two hex digits in either case. The output buffer starts zeroed so the +=
	 * steps build each byte from zero: "%2e" gives 2*16+14 = 46, the byte for '.'.
	 */
	public static String percentDecode(byte[] arrB,int length) {
		if (arrB == null)
			return "";
		byte[] str = new byte[length+2];
		for (int i=0; i< length+2 ; ++i)
			str[i]=(byte)0;
		int i = 0,j = 0;
		int nTemp; 
		for ( ; i< length; ++i,++j  ){
			int nTmp = arrB[i];
			if( (nTmp >= 'a' && nTmp <= 'z')|| (nTmp >= 'A' && nTmp <= 'Z')
	        ||(nTmp >= '0' && nTmp <= '9') || nTmp =='.')
			str[j] += (byte)nTmp;
			else if(arrB[i] == 0)
				break;
			else{
				++i;
				if (arrB[i] >= '0' && arrB[i] <= '9')
					nTemp = arrB[i] - '0';
				else if(arrB[i] >= 'a' && arrB[i] <= 'z')
					nTemp = arrB[i] - 'a' + 10;
		        else 
		        	nTemp = arrB[i] - 'A' + 10;
				str[j] += (byte)(nTemp * 16);
				++i;
				if (arrB[i] >= '0' && arrB[i] <= '9')
					nTemp = arrB[i] - '0';
		        else if(arrB[i] >= 'a' && arrB[i] <= 'z')
					nTemp = arrB[i] - 'a' + 10;
			    else 
			    	nTemp = arrB[i] - 'A' + 10;
		        str[j] += (byte)(nTemp);
			}    
		}
		str[j]=0;
		return new String(str);
	}
}
