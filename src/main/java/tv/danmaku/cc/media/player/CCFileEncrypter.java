/*
 * Encrypts a file with a password-keyed scheme and decrypts it in chunks by file offset.
 * initialEncrypter must run first: it builds the state table cc_s, the byte substitution cc_m and
 * its inverse cc_rm. With encType 0 the first 32768-byte block is XORed with a cc_s keystream and
 * the remaining blocks are substituted; decryption caches the plaintext first block via
 * decryptHeader and inverts the substitution elsewhere.
 */
package tv.danmaku.cc.media.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CCFileEncrypter {
	private int HEADER_LEN = 32768;
	private byte[] cc_headData;
	private int[] cc_s = new int[256];
	private int[] cc_p = new int[256];
	private int[] cc_m = new int[256];
	private int[] cc_rm = new int[256];
	
	/**
	 * Swaps dest[destPort] with src[srcPort]; every call here passes the same array twice.
	 */
	private void ccswap(int[] dest, int[] src, int destPort, int srcPort) {
		int nTemp = dest[destPort];
		dest[destPort] = src[srcPort];
		src[srcPort] = nTemp;
	}

	public void decryptData(byte[] pData, final int iLen, int iOffset) {
		// iOffset is the file position of pData[0]. Example: iOffset 32760 and iLen 16 copy 8
		// bytes from cc_headData[32760..32767], then invert-substitute the other 8.
		if (iOffset < HEADER_LEN) {
			for (int i = 0; i < iLen; i++) {
				if (i < HEADER_LEN - iOffset)
					pData[i] = cc_headData[iOffset + i];
				else
					pData[i] = (byte) cc_rm[(int) (pData[i]) & 0xff];
			}
		} else {
			simpleDecrypt(pData, iLen);
		}
	}

	public void decryptHeader(File file) throws IOException {
		// rc4Process advances cc_s, so this needs a fresh initialEncrypter with the same password,
		// and calling it a second time uses a different keystream.
		cc_headData = new byte[HEADER_LEN];
		FileInputStream ins = new FileInputStream(file);
		int iLen = ins.read(cc_headData);
		rc4Process(cc_headData, iLen);
		ins.close();
	}

	public void encryptFile(String strSrcFile, String strDestFile,
			String strPswd, int encType) throws IOException {
		// Builds the tables before any block is read; cc_m is fixed at this point, and only cc_s
		// changes afterward.
		initialEncrypter(strPswd);
		int iLen = 0;
		boolean bHead = true;
		File FileSrc = new File(strSrcFile);
		File FileDest = new File(strDestFile);
		FileInputStream ins = new FileInputStream(FileSrc);
		FileOutputStream outs = new FileOutputStream(FileDest);
		ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
		byte[] inData = new byte[HEADER_LEN];
		while ((iLen = ins.read(inData)) != -1) {
			if (bHead == true && encType == 0) {
				rc4Process(inData, iLen);
				bHead = false;
			} else {
				for (int i = 0; i < HEADER_LEN; i++) {
					inData[i] = (byte) cc_m[(int) (inData[i]) & 0xff];
				}
			}
			dataBuffer.write(inData, 0, iLen);
		}
		byte[] outData = dataBuffer.toByteArray();
		outs.write(outData, 0, outData.length);
		outs.flush();
		outs.close();
		ins.close();
	}

	public void initialEncrypter(String strPwd) {
		int i, j, k, nLen;
		// An empty password makes i % nLen divide by zero and throw ArithmeticException.
		nLen = strPwd.length();
		for (i = 0; i < 256; i++) {
			cc_s[i] = i;
			cc_m[i] = i;
			cc_p[i] = strPwd.charAt(i % nLen);
		}
		for (i = 0, j = 0; i < 256; i++) {
			// Password chars may exceed 255, but the % 256 keeps j a valid index.
			j = (j + cc_s[i] + cc_p[i]) % 256;
			ccswap(cc_s, cc_s, i, j);
		}
		// cc_m starts as the identity and is shuffled by cc_s, so it stays a permutation; cc_rm is
		// filled as its exact inverse.
		for (i = 0; i < 256; i++)
			ccswap(cc_m, cc_m, i, cc_s[i]);
		for (i = 0; i < 256; i++) {
			k = cc_m[i];
			cc_rm[k] = i;
		}

	}

	// Processes the buffer from its last byte down to its first.
	void rc4Process(byte[] in, final int length) {
		int x = 0, y = 0;
		// XOR with the same keystream undoes itself, but the keystream starts at the last byte, so
		// decryption must use the same length. For length 3, in[2] takes the first keystream byte.
		int i = length - 1;
		int m = 0;
		while (i >= 0) {
			m++;
			x = m % 256;
			y = (y + cc_s[x]) % 256;
			ccswap(cc_s, cc_s, x, y);
			int t = (cc_s[x] + cc_s[y]) % 256;
			int c = (cc_s[t] ^ (0xff & in[i]));
			in[i--] = (byte) c;
		}
	}

	public void simpleDecrypt(byte[] pData, final int iLen) {
		for (int i = 0; i < iLen; i++) {
			pData[i] = (byte) cc_rm[(int) (pData[i]) & 0xff];
		}
	}
}
