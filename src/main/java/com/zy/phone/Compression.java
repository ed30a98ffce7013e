/*
 * Compresses and decompresses bytes with java.util.zip's Deflater and Inflater in their default
 * zlib format, despite the GZip method names. Each method feeds its whole input at once and drains
 * the output in 1024-byte chunks into a ByteArrayOutputStream. getGZipCompressed leaves short
 * strings uncompressed, while compress and decompress always run the codec. On failure the methods
 * print the stack trace and return either null or the input unchanged, instead of throwing.
 */
package com.zy.phone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compression {
	
	public static byte[] getGZipCompressed(String data){
		// Strings of 100 bytes or fewer in the default charset come back uncompressed. For
		// example, a 60-byte string yields those same 60 bytes; only longer strings are deflated.
		if(data.getBytes().length <= 100)
			return data.getBytes();
        byte[] output = null;
        try {
        	byte[] bytes = data.getBytes();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
            Deflater deflater = new Deflater();
            // BEST_COMPRESSION is level 9, which favours output size over speed.
            deflater.setLevel(Deflater.BEST_COMPRESSION);//压缩级别（最高）
            deflater.setInput(bytes, 0, bytes.length);
            // finish marks the input as complete, so deflate keeps producing output until
            // finished() turns true. Without it the loop would never end.
            deflater.finish();
            byte[] buff = new byte[1024];
            while (!deflater.finished()) {
                int i = deflater.deflate(buff);
                bos.write(buff, 0, i);
            }
            // end frees the native zlib memory held by the Deflater.
            deflater.end();
            output = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
	}
	
	/**
	 * Returns the inflated bytes, or null if the data is truncated, corrupt or needs a preset
	 * dictionary. A null input also ends in null, through the outer catch.
	 */
	public static byte[] getGZipUncompress(byte[] bytes){
        byte[] output = null;

   	 	try {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(bytes);
            byte[] buff = new byte[1024];
            while (!decompresser.finished()) {
                int i = decompresser.inflate(buff);
                // An inflate call that produces nothing while wanting more input or a dictionary
                // can never make progress. Throwing here stops what would otherwise be an endless
                // loop on truncated data.
                if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                    throw new IOException("incomplete compressed data");
                bos.write(buff, 0, i);
            }
            output = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (Exception e) {
            }
            try {
            	decompresser.end();
            } catch (Exception e) {
            }
        }
   	 	 } catch (Exception e) {
   	        }
        return output;
	}
	
	/**
	 * Deflates at the default level with no size threshold. If deflating throws, the input array
	 * itself is returned.
	 */
	public static byte[] compress(byte[] data){
		Deflater deflater = new Deflater();
		deflater.reset();
		deflater.setInput(data);
		deflater.finish();
		
		ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
		
		try {
			byte[] buff = new byte[1024];
			while(!deflater.finished()){
				int len = deflater.deflate(buff);
				os.write(buff, 0, len);
			}
			data = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		deflater.end();
		return data;
	}
	
	/**
	 * Inverse of compress. On corrupt or truncated input it prints the trace and hands back the
	 * same array it was given.
	 */
	public static byte[] decompress(byte[] data){
		Inflater inflater = new Inflater();
		inflater.reset();
		
		inflater.setInput(data);
		ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
		
		try {
			byte[] buff = new byte[1024];
			while(!inflater.finished()){
				int len = inflater.inflate(buff);
				// Same guard as in getGZipUncompress: it stops on truncated input instead of
				// looping forever.
				if(len == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					throw new IOException("incomplete compressed data");
				os.write(buff, 0, len);
			}
			data = os.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inflater.end();
		return data;
	}
}
