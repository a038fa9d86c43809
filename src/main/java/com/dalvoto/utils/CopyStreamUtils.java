/*
 * Copies all bytes from a RandomAccessFile or an InputStream into an OutputStream through buffered
 * wrappers. Each method closes its source in a finally block but leaves the destination open,
 * flushing the buffer instead so the caller can keep writing to it or close it. IO errors are
 * printed and rethrown; failures while closing are printed only.
 */
package com.dalvoto.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class CopyStreamUtils {
    /**
     * Reads the file in 2048-byte chunks starting from its current file pointer, and closes the
     * file afterwards even when an error occurs.
     */
    public static void copyCustom(RandomAccessFile file, OutputStream oS) throws IOException {
        BufferedOutputStream bOs = new BufferedOutputStream(oS);
        try {
            byte[] buff = new byte[2048];
            int bytesRead;
            do{
                bytesRead = file.read(buff);
                if (bytesRead == -1){
                    break;
                }
                bOs.write(buff, 0, bytesRead);
            }while (bytesRead >= buff.length);
            // The wrapper is never closed, so this flush is what pushes the last buffered bytes
            // into oS.
            bOs.flush();
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }finally {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies byte by byte through buffers; only the input is closed, and IO errors are printed
     * and thrown on to the caller.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        BufferedInputStream bIs = new BufferedInputStream(is);
        BufferedOutputStream bOs = new BufferedOutputStream(os);
        try {
            int bf;
            while ((bf = bIs.read()) != -1) {
                bOs.write(bf);
            }
            bOs.flush();
        }catch (IOException e){
            e.printStackTrace();
            throw e;
        }finally {
            try {
                bIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
