/*
 * Turns a string or a file's contents into a lowercase hexadecimal MD5 digest, returning null
 * instead of throwing when something fails. md5 hashes the string's bytes in one update, while
 * md5File streams the file through a 1024-byte buffer. Both hand the 16-byte digest to
 * byteToString, which renders each byte as two characters through byteToArrayString and
 * HEX_DIGITS.
 */
package com.cyvetec.comic.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Coder {
    private static final String HEX_DIGITS[] = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9",
            "a", "b", "c", "d", "e", "f" };
    public static final String md5(String strObj) {
        String resultString = null;
        // Null or empty input skips hashing and returns null.
        if (!TextUtils.isEmpty(strObj)){
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return resultString;
            }
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // under a different default.
            md.update(strObj.getBytes());
            resultString = byteToString(md.digest());
        }
        return resultString;
    }
    public static final String md5File(File file) {
        String resultString = null;
        byte[] buffer = new byte[1024];
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return resultString;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            while(true){
                // read returns -1 at end of file, which ends the loop; only the bytes actually
                // read go into the digest.
                int numRead = inputStream.read(buffer);
                if (numRead > 0){
                    md.update(buffer, 0, numRead);
                }else{
                    break;
                }
            }
            // Reached only after the whole file is read, so an IOException partway through leaves
            // the result null.
            resultString = byteToString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }
    private static String byteToString(byte[] bByte) {
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < bByte.length; i++) {
            sBuffer.append(byteToArrayString(bByte[i]));
        }
        return sBuffer.toString();
    }
    private static String byteToArrayString(byte bByte) {
        int iRet = bByte;
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. For example, -86
        // becomes 170, which gives digits 10 and 10, "aa"; -1 gives "ff".
        if (iRet < 0) {
            iRet += 256;
        }
        int iD1 = iRet / 16;
        int iD2 = iRet % 16;
        return HEX_DIGITS[iD1] + HEX_DIGITS[iD2];
    }
}
