/*
 * Computes the MD5 of a file as lowercase hex by reading the whole file into a byte array and
 * hashing it in one call. It returns an empty string when the file does not exist or any exception
 * occurs.
 */
package com.iflytek.elpmobile.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 类名称：MD5Utils
 */
public class MD5Utils {
      
      public static String MD5(File file) {  
          String value = "";   
          FileInputStream in;
          byte[] buffer;
          try {
              if (file.exists()) {   
                  in = new FileInputStream(file);   
                  // The whole file is held in memory, in a buffer sized from file.length().
                  int size = (int) file.length();   
                  int bufferSize = 1024;   
                  byte[] bytes = new byte[bufferSize];   
                  buffer = new byte[size];   
                  int readLength = 0;   
                  int destPos = 0;   
                  // Reads up to 1024 bytes at a time and copies each chunk into buffer at destPos.
                  // For a 2500-byte file, destPos ends at 2500.
                  while ((readLength = in.read(bytes)) != -1) {   
                      System.arraycopy(bytes, 0, buffer, destPos, readLength);   
                      destPos = destPos + readLength;   
                  }   
                  in.close();   
                  MessageDigest md = MessageDigest.getInstance("MD5");
                  byte[] b = md.digest(buffer);   
                  int i;   
                  StringBuffer buf = new StringBuffer("");   
                  for (int offset = 0; offset < b.length; offset++) {   
                      // Java bytes are signed, so adding 256 maps -128..-1 to 128..255. Values
                      // below 16 get a leading zero so each byte is exactly two hex digits: 10
                      // becomes "0a" and -1 becomes "ff".
                      i = b[offset];   
                      if (i < 0) {   
                          i += 256;   
                      }   
                      if (i < 16) {   
                          buf.append("0");   
                      }   
                      buf.append(Integer.toHexString(i));   
                  }   
                  value = buf.toString();  
              }   
          } catch (FileNotFoundException e) {  
              e.printStackTrace();
              e.toString(); 
          } catch (IOException e) {  
              e.printStackTrace(); 
              e.toString(); 
          } catch(Exception e){  
              e.printStackTrace(); 
              e.toString(); 
          } 
          return value;   
    }  

}
