/*
 * Encrypts and decrypts streams, single files or directory trees, and Base64 strings with AES in
 * CBC mode with PKCS7 padding, through the provider registered as "BC". Each crypto method fetches
 * the key string anew from NDKActivity.BSC_Activity and uses the shared static iv, so that
 * activity and its key must be set before any call. Encryption and decryption must use the same
 * key and iv to round-trip. The class also holds unrelated static helpers: date formatting,
 * reading a stream into a string, and a cached figure derived from total RAM in /proc/meminfo.
 */
package Bluepin.lib;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * Chunk size in bytes (5120) for the streaming reads in decryptStream and encryptFile.
	 */
	public final static int BUFFER_SIZE = 1024*5;
	/**
	 * Its bytes become the AES key in every static crypto method, so its byte length must be 16,
	 * 24 or 32, or cipher.init throws and the caller's failure path runs.
	 */
	private String m_bluepinAESKey;
	private String m_bluepinMovieAESkey;

	/**
	 * The same 16-byte IV is used by every encrypt and decrypt call here, which is what lets
	 * output from one method be read back by its counterpart.
	 */
	public static byte[] iv = {(byte)0x49, (byte)0x76, (byte)0x61, (byte)0x6e,
							   (byte)0x20, (byte)0x4d, (byte)0x65, (byte)0x64,
							   (byte)0x76, (byte)0x65, (byte)0x64, (byte)0x65,
							   (byte)0x76, (byte)0x64, (byte)0x65, (byte)0x76};
	
	public void setBluepinKey(String m_key)
	{
		m_bluepinAESKey = m_key;
	}
	
	public String getBluepinKey()
	{
		return m_bluepinAESKey;
	}
	
	public void setMovieKey(String m_key)
	{
		m_bluepinMovieAESkey = m_key;
	}
	
	public String getMovieKey()
	{
		return m_bluepinMovieAESkey;
	}
	
	/**
	 * Both keys start empty, so setBluepinKey must be called before the static crypto methods can
	 * initialise a cipher.
	 */
	public AES()
	{
		m_bluepinAESKey = "";
		m_bluepinMovieAESkey = "";
	}
	
	/**
	 * Reads all of input, decrypts it chunk by chunk and returns the whole plaintext as an
	 * in-memory stream. It returns null on any exception, including a wrong key or a bad padding.
	 * Once the cipher is set up, input is closed whether or not decryption succeeds.
	 */
	public static InputStream decryptStream(InputStream input)
	{
	    ByteArrayOutputStream output = null;
	    
		try
		{
		    String aeskey = NDKActivity.BSC_Activity.getBluepinKey().getBluepinKey(); 
		    
		    SecretKey sks = new WeakReference<SecretKey>(new SecretKeySpec(aeskey.getBytes(), "AES")).get();
		    IvParameterSpec ivspec = new WeakReference<IvParameterSpec>(new IvParameterSpec(iv)).get();
		    Cipher cipher = new WeakReference<Cipher>(Cipher.getInstance("AES/CBC/PKCS7PADDING", "BC")).get();
		    
			cipher.init(Cipher.DECRYPT_MODE, sks, ivspec);
			
			byte[] buffer = new WeakReference<byte[]>(new byte[BUFFER_SIZE]).get();
		    
			try
			{
			    output = new WeakReference<ByteArrayOutputStream>(new ByteArrayOutputStream()).get();
		    
			    while (true) 
			    {
			        int readed = input.read(buffer);
			        if (readed == -1) 
			        {
			                break;
			        }
		        
			        // update can return fewer bytes than were read, because the cipher holds back
			        // partial or final blocks until doFinal.
			        output.write(cipher.update(buffer, 0, readed));
			    }
			    // doFinal checks and strips the PKCS7 padding, so truncated input or a wrong key
			    // throws here and the method returns null.
			    output.write(cipher.doFinal());
			}
			finally
			{
			    if (output != null) 
			    {
			        try 
			        {
			            // Closing a ByteArrayOutputStream keeps its bytes, so toByteArray below
			            // still sees the full plaintext.
			            output.close();
			        } 
			        catch (IOException ignore) {}
			    }
			    try 
			    {
			        input.close();
			    } 
			    catch (IOException ignore) {}
			}
		}
		catch (Exception e) 
		{
		    System.out.println("NAME" + e);
		    return null;
		}

		// Reached only when no exception was thrown, so output has been assigned.
		return new WeakReference<ByteArrayInputStream>(new ByteArrayInputStream(output.toByteArray())).get();
	}
	
	/**
	 * Encrypts m_rootfile, or every file under it when it is a directory, writing each result
	 * beside its source under a name in which m_fromname is replaced by m_toname. Recursive calls
	 * pass false for m_isdelete, so only files directly under the root are deleted. The first
	 * exception is logged and ends the remaining work.
	 */
	public static void encryptFile(File m_rootfile, String  m_fromname, String m_toname, boolean m_isdelete)
	{
	    File []files = null;
        
	    if (m_rootfile.exists() && m_rootfile.isDirectory())
	    {
	        files = m_rootfile.listFiles();
	    }
        
	    if (m_rootfile.isFile() && files == null)
	    {
	        files = new File[1];
	        files[0] = m_rootfile;
	    }

	    FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!! PHOTO SAVE1 : "+m_fromname);
	    FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!! PHOTO SAVE2 : "+m_toname);
	    
		try
		{
		    String aeskey = NDKActivity.BSC_Activity.getBluepinKey().getBluepinKey();
			
		    SecretKey sks = new WeakReference<SecretKey>(new SecretKeySpec(aeskey.getBytes(), "AES")).get();
		    IvParameterSpec ivspec = new WeakReference<IvParameterSpec>(new IvParameterSpec(iv)).get();
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING", "BC");
			// One cipher serves every file in this call; doFinal resets it to its initialised
			// state, so each file starts a fresh CBC chain with the same key and IV.
			cipher.init(Cipher.ENCRYPT_MODE, sks, ivspec);
			
			for (File sub : files)
			{
				if (sub.isDirectory()) 
				{
					encryptFile(sub, m_fromname, m_toname, false);
				} 
				else if (sub.isFile())
				{
	                // Example: "/sdcard/a/photo.jpg" with ".jpg" replaced by ".dat" gives filepath
	                // "/photo.dat" and tpath "/sdcard/a/photo.dat". The substring keeps the
	                // leading slash, so it can be appended directly to the parent path.
	                int last = sub.getAbsolutePath().lastIndexOf("/");
	                String filepath = sub.getAbsolutePath().substring(last, sub.getAbsolutePath().length());
	                
	                filepath = filepath.replace(m_fromname, m_toname);
			        
	                FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!! PHOTO SAVE2-1 : "+filepath);
	                
	                String sampath = sub.getParent();	            
	                String tpath = sampath+filepath;

	                FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!! PHOTO SAVE3 : "+tpath);
	                FileWriteRead.Log("i", "!!!!!!!", "!!!!!!!! PHOTO SAVE4 : "+sampath);

			        InputStream fis = new WeakReference<InputStream>(new BufferedInputStream(new WeakReference<FileInputStream>(new FileInputStream(sub)).get())).get();
					
			        File m_file = new WeakReference<File>(new File(sampath)).get();
			        m_file.mkdirs();
					
			        byte[] buff = new WeakReference<byte[]>(new byte[BUFFER_SIZE]).get();
					
			        FileOutputStream output = new WeakReference<FileOutputStream>(new FileOutputStream(new WeakReference<File>(new File(tpath)).get())).get();
					
					try
					{
						while (true) 
						{
		    		        int readed = fis.read(buff);
		    		        if (readed == -1) 
		    		        {
		    		                break;
		    		        }
		    		        
		    		        output.write(cipher.update(buff, 0, readed));
		    		    }
						// The padding rounds the output up to the next multiple of 16 bytes, so
						// 5000 bytes become 5008 and 16 bytes become 32.
						output.write(cipher.doFinal());
					}
					finally
					{
						if (fis != null)
						{
							fis.close();
						}
						if (output != null)
						{
							output.flush();
							output.close();
		    			}
					}
					
					// The source is deleted only after its encrypted copy has been flushed and
					// closed; an exception during writing skips the delete.
					if(m_isdelete)
					{
					    sub.delete();
					}
				}
			}
		}
		catch (Exception e) 
		{
			Log.d("!", "encryptFile e : "+e.getMessage());
		}
	}
	
	/**
	 * Encrypts str's default-charset bytes and returns Base64 with no line breaks; any failure
	 * yields null.
	 */
	public static String encryptString(String str)
	{
		String result = null;
		
		try
		{
			String aeskey = NDKActivity.BSC_Activity.getBluepinKey().getBluepinKey();
			
			SecretKey sks = new SecretKeySpec(aeskey.getBytes(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv);
		    
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING", "BC");
			cipher.init(Cipher.ENCRYPT_MODE, sks, ivspec);
		
			result = Base64.encodeToString(cipher.doFinal(str.getBytes()), Base64.NO_WRAP);
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
	
	public static String decryptString(String str)
	{
		// On any failure, including input that is not Base64 or not valid ciphertext, str comes
		// back unchanged, so the result alone cannot show whether decryption happened.
		String result = str;
		
		try
		{
			byte[] resultbyte = Base64.decode(str, Base64.NO_WRAP);
			
			String aeskey = NDKActivity.BSC_Activity.getBluepinKey().getBluepinKey();
			
			SecretKey sks = new SecretKeySpec(aeskey.getBytes(), "AES");
			IvParameterSpec ivspec = new IvParameterSpec(iv);
		    
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING", "BC");
			cipher.init(Cipher.DECRYPT_MODE, sks, ivspec);
			
			byte[] temp = cipher.doFinal(resultbyte);
			
			result = new String(temp, 0, temp.length);
		}
		catch(Exception e)
		{
		}

		return result;
	}
	
	/**
	 * Formats epoch milliseconds in the default time zone; for example, 0 in UTC gives "1970-01-01
	 * 00:00:00".
	 */
	public static String parseDate(long time){ 
	    String format = "yyyy-MM-dd HH:mm:ss"; 
	    SimpleDateFormat sdf = new SimpleDateFormat(format); 
	    Date dd = new Date(time); 
	    return sdf.format(dd); 
	}
	
	/**
	 * Reads the whole stream as text in the platform default charset and closes input even when
	 * reading fails.
	 */
	public static String writeF(InputStream input) throws IOException 
	{
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try 
        {
            Reader reader = new BufferedReader(new InputStreamReader(input));
            int n;
            while ((n = reader.read(buffer)) != -1) 
            {
                writer.write(buffer, 0, n);
            }
        } 
        finally 
        {
            input.close();
        }
        return writer.toString();
    }
	
	/**
	 * Cached result where 0 means not yet computed.
	 */
	private static int rambyrate = 0;
    public static int getRambyRate()
    { 
        if(rambyrate != 0)
        {
            return rambyrate;
        }
        
        // This local shadows the static cache; the default of 1000 stands when /proc/meminfo
        // cannot be read or parsed, giving round(1000/80.3) = 12.
        int rambyrate = 1000;
        try
        {
            RandomAccessFile reader = new WeakReference<RandomAccessFile>(new RandomAccessFile("/proc/meminfo", "r")).get();   
            String m_ram = reader.readLine();
            
            // A first line such as "MemTotal: 3906000 kB" is cut at " kB" and split on spaces,
            // leaving the kB figure as the last element.
            String RamTotal[] = m_ram.split(" kB")[0].split(" ");
            rambyrate = Integer.parseInt(RamTotal[RamTotal.length - 1]); 

            // The division by 1024 is integer division, so 3906000 kB gives 3814 MB, and the next
            // step gives round(3814/80.3) = 47.
            rambyrate = Math.round(rambyrate/1024);
            Log.i("!", "< readTotalRam() >" + rambyrate);
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        rambyrate = Math.round(rambyrate/80.3f); 
        AES.rambyrate = rambyrate;
        
        return rambyrate;
    }
}
