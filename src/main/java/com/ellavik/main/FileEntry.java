package com.ellavik.main;

import com.ellavik.util.BitDecoder;

/**
 * <code>FileEntry</code> is the class that stores a single entry of a file table
 * 
 */
final class FileEntry
{
   private StringBuffer fileName;
   private byte[] header;
   private int checksum;
   private byte[] data;

   /**
    * Reads the file entry from the decoder
    */
   public final void read(BitDecoder reader)
   {
      int dataLength = reader.getValue(32);
      int filenamelen = reader.getValue(8);
      fileName = new StringBuffer();
      for (int i = 0; i < filenamelen; i++)
      {
         fileName.append((char) reader.getValue(8));
      }

      int headerlen = reader.getValue(8);
      header = new byte[headerlen];
      for (int i = 0; i < headerlen; i++)
      {
         header[i] = (byte) reader.getValue(8);
      }

      checksum = reader.getValue(32);
      reader.getValue(32);
      reader.getValue(32);
      reader.getValue(32);

      data = new byte[dataLength];
      for (int i = 0; i < dataLength; i++)
      {
         data[i] = (byte) reader.getValue(8);
      }
   }

   /**
    * @return int (checksum)
    */
   public final int getChecksum()
   {
      return checksum;
   }

   /**
    * @return byte array (data)
    */
   public final byte[] getData()
   {
      return data;
   }

   public final String toString()
   {
      return "FileName: " + fileName + ", FileData len: " + data.length;
   }
}
