/*
 * Serves a local media file to the player as a DataSource, decrypting it as it goes while a
 * DownloadAndEncryptFileTask may still be writing the file. open builds a
 * StreamingCipherInputStream over the file, moves it to the requested position and works out how
 * many bytes remain. read waits for enough downloaded data, pulls bytes through that stream and
 * advances a second RandomAccessFile by the same count, and close releases both files and resets
 * state. The stream handles two formats: AES-CBC without padding, or, when the file's first line
 * contains "kyc", raw bytes whose first 5 KB are XORed with the key string.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileDataSource implements DataSource {

  /**
   * Thrown when IOException is encountered during local file read operation.
   */
  public static final class EncryptedFileDataSourceException extends IOException {

    public EncryptedFileDataSourceException(IOException cause) {
      super(cause);
    }

  }
   public RandomAccessFile downloadfile;

   private Uri mUri;
   /**
    * May be null; every listener callback is guarded.
    */
   private final TransferListener<? super EncryptedFileDataSource> mTransferListener;

   private StreamingCipherInputStream mInputStream;
   private boolean mOpened;
   /**
    * Bytes still to serve, or -1 when the length is unknown, in which case reads are not capped.
    */
   private long mBytesRemaining;

   public static class StreamingCipherInputStream extends CipherInputStream {

     FileInputStream mInputstream;
     SecretKey msecret;
     Cipher mcipher;
     DownloadAndEncryptFileTask download_obj;
     String AES_Key;
     IvParameterSpec mivspec;
     /**
      * Opens its own read-only RandomAccessFile on the same path. In XOR mode it supplies the
      * returned bytes, and in CBC mode it supplies the previous ciphertext block when seeking. If
      * opening fails, file stays null and xorcheck falls back to CBC mode.
      */
     public StreamingCipherInputStream(FileInputStream inputStream, String path, Cipher cipher,
                                       SecretKey secret, IvParameterSpec ivspec, DownloadAndEncryptFileTask download,String aeskey) {
       super(inputStream, cipher);
       AES_Key = aeskey;
       tempbyte = null;
       msecret = secret;
       mivspec = ivspec;
       mInputstream = inputStream;
       mcipher = cipher;
       download_obj = download;
       try {
         file = new RandomAccessFile(path, "r");
         file.seek(0);
       } catch (IOException e) {
         e.printStackTrace();
       }
       xorcheck();
     }
     RandomAccessFile file;

     boolean isXORvideo = false;
     /**
      * Reads the first line and then rewinds to 0, so later reads still start at the file's
      * beginning. Any failure, including an empty file where readLine gives null, leaves CBC mode.
      */
     public void xorcheck()
     {
       try {
         String xorstring = file.readLine();
         file.seek(0);
         if(xorstring.contains("kyc"))
         {
           isXORvideo = true;
         }
       }catch (Exception e)
       {
         isXORvideo = false;
       }
     }

     @Override
     public void close() {
       try {
           file.close();
         mInputstream.close();
       } catch (IOException e) {
         e.printStackTrace();
       }
     }

     @Override
     public int read(byte[] b, int off, int len) throws IOException {
      int readbyte = 0;
      if(isXORvideo == false)
           readbyte = super.read(b, off, len);
       else {
           try {
               // The cipher read keeps the underlying stream's position in step. Its output is
               // then overwritten by raw bytes read from the same offset in file.
               readbyte = super.read(b, off, len);
               long filePos = file.getFilePointer();
               readbyte = file.read(b, off, len);
               byte[] keyByte = AES_Key.getBytes();
               if (filePos >= 0) {
                   long xorlength = 0;
                   // Only the first 5 KB of the file are XOR-obfuscated with the key bytes
                   if (filePos < 5 * 1024) {
                       xorlength = readbyte;
                       if ((filePos + readbyte) > 5 * 1024)
                           xorlength = 5 * 1024 - filePos;

                       // Example: filePos 5000 and readbyte 500 give xorlength 5120 - 5000 = 120.
                       // Bytes off to off+119 are XORed with key bytes starting at index 5000 % 32
                       // = 8.
                       int k = (int)filePos;
                       for (int i = off; i < off + xorlength; ++i) {
                           b[i] ^= keyByte[k++ % 32];
                       }
                   }
               }
           }catch (Exception e)
           {
               Log.i("!!!!!!!!", "!!!!!!!!! ERROR : " + e.getMessage());
               readbyte = 0;
           }

       }

       return readbyte;
     }
     public InputStream byteArrayToInputStream(byte[] srcBytes) {
       return new ByteArrayInputStream(srcBytes);
     }

     public byte[] readBytes(InputStream inputStream) throws IOException {

       // this dynamically extends to take the bytes you read
       ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

       // this is storage overwritten on each iteration with bytes
       int bufferSize = 1024;
       byte[] buffer = new byte[bufferSize];

       // we need to know how may bytes were read to write them to the byteBuffer
       int len = 0;
       while ((len = inputStream.read(buffer)) != -1) {
         byteBuffer.write(buffer, 0, len);
       }

       // and then we can return your byte array.
       return byteBuffer.toByteArray();
     }
     /**
      * Moves both the cipher stream and file to an absolute position. In XOR mode both are skipped
      * by plain byte counts, since no cipher state depends on position.
      */
     public long forceSkip(long bytesToSkip) throws IOException {
       Log.i("!!!!!!!!!","!!!!!!!!! SKIP POSITON");
       tempbyte = null;
       if(isXORvideo == false)
       {
         final int AES_BLOCK_SIZE = 16;
         // Example: skipping to 100 gives blockStart 96. Ciphertext bytes 80..95 become the IV,
         // the cipher is re-initialised, 4 decrypted bytes are read and dropped, and file ends at
         // 100.
         long blockStart = bytesToSkip - bytesToSkip % AES_BLOCK_SIZE;
         mInputstream.skip(blockStart);
         // In CBC mode the previous ciphertext block is the IV for the next one; the first block has the movie's IV
         byte[] ivdata = mivspec.getIV();
         if (blockStart > 0) {
           file.seek(blockStart - AES_BLOCK_SIZE);
           file.read(ivdata, 0, AES_BLOCK_SIZE);
         }
         IvParameterSpec firstiv = new IvParameterSpec(ivdata);
         try {
           mcipher.init(Cipher.DECRYPT_MODE, msecret, firstiv);
         } catch (Exception e) { }
         // Decryption starts at the block's start: the bytes before the position are decrypted and dropped
         if (bytesToSkip > blockStart)
           super.read(new byte[(int) (bytesToSkip - blockStart)]);
         file.seek(bytesToSkip);
         return bytesToSkip;
       }
       bytesToSkip = mInputstream.skip(bytesToSkip);
       file.skipBytes((int) bytesToSkip);
       return bytesToSkip;
     }
     byte[] tempbyte = null;
     @Override
     public int available() throws IOException {
       if(download_obj == null)
         return mInputstream.available();
       else
         return (int) (download_obj.moviefilesize - file.getFilePointer());
     }
   }

  String Aes_Key;
  public Cipher cipher;
  public SecretKey secret;
  public IvParameterSpec ivspec;
  public DownloadAndEncryptFileTask download_obj;
  /**
   * The key string's bytes become the AES key, so their length must be a valid AES key size.
   * Cipher set-up failures are swallowed here.
   */
  public EncryptedFileDataSource(
      TransferListener<? super EncryptedFileDataSource> listener,
      String aeskey,
      byte[] iv,
      DownloadAndEncryptFileTask download) {
    mTransferListener = listener;
    Aes_Key = aeskey;
    download_obj = download;
    downloadfile = null;

    secret = new WeakReference<SecretKey>(new SecretKeySpec(Aes_Key.getBytes(), "AES")).get();
    ivspec = new WeakReference<IvParameterSpec>(new IvParameterSpec(iv)).get();
    try {
       cipher = Cipher.getInstance("AES/CBC/NoPadding", "BC");
      cipher.init(Cipher.DECRYPT_MODE, secret, ivspec);
    } catch (Exception e) {}
  }
  @Override
  public void setseekmap(SeekMap pseekMap)
  {
    seekMap = pseekMap;
  }
  public SeekMap seekMap;
  @Override
  public long open(DataSpec dataSpec) throws EncryptedFileDataSourceException {

    // A second open without a close returns the earlier count and leaves the position unchanged.
    if (mOpened) {
      return mBytesRemaining;
    }
    mUri = dataSpec.uri;
    try {
      setupInputStream();
      skipToPosition(dataSpec);
      computeBytesRemaining(dataSpec);
    } catch (IOException e) {
      throw new EncryptedFileDataSourceException(e);
    }
    mOpened = true;
    if (mTransferListener != null) {
      mTransferListener.onTransferStart(this, dataSpec);
    }
    return mBytesRemaining;
  }

  private void setupInputStream() throws FileNotFoundException {

    downloadfile = new RandomAccessFile(mUri.getPath(), "r");
    try {
      downloadfile.seek(0);
    }catch (Exception e){}

    File encryptedFile = new File(mUri.getPath());
    FileInputStream fileInputStream = new FileInputStream(encryptedFile);
    mInputStream = new StreamingCipherInputStream(fileInputStream, mUri.getPath(), cipher, secret, ivspec, download_obj,Aes_Key);

  }

  private void skipToPosition(DataSpec dataSpec) throws IOException {
    // downloadfile mirrors the read position only so the wait in read can compare it with the
    // downloaded length.
    long skipposition = (int) dataSpec.position;
    try {
      downloadfile.seek(skipposition);
    }catch (Exception e) {
    }
    mInputStream.forceSkip(dataSpec.position);
  }

  private void computeBytesRemaining(DataSpec dataSpec) throws IOException {
    if (dataSpec.length != -1L) {
      mBytesRemaining = dataSpec.length;
    } else {
      // available() returns an int, and the value Integer.MAX_VALUE is taken to mean the length is
      // unknown.
      mBytesRemaining = mInputStream.available();

      if (mBytesRemaining == Integer.MAX_VALUE) {
        mBytesRemaining = -1L;
      }
    }
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws EncryptedFileDataSourceException {
    // A zero-length request returns 0 before the end-of-data check, so it never reports end of
    // stream.
    if (readLength == 0) {
      return 0;
    } else if (mBytesRemaining == 0) {
      return -1;
    }

    int bytesToRead = getBytesToRead(readLength);
    int bytesRead = 0;

    try {
      boolean isnotok = true;
      // Wait until the download is complete or far enough ahead of the read position
      if(download_obj != null)
        while(isnotok) {
          // Reading may go ahead once the download is complete or the downloaded file exceeds the
          // read position by more than 1 MiB (1048576 bytes). Until then the loop spins without
          // sleeping.
          if (download_obj.isDownloadComplete == true ||
                  download_obj.DownloadAccessFile.length() > downloadfile.getFilePointer() + 1048576L) {
            isnotok = false;
            break;
          }

        }
      bytesRead = mInputStream.read(buffer, offset, bytesToRead);
      // Advances the mirror by the same count, keeping the wait check above aligned with the
      // stream.
      downloadfile.skipBytes(bytesRead);
    } catch (IOException e) {
      throw new EncryptedFileDataSourceException(e);
    }

    // A -1 from the stream is an error only when a known number of bytes was still expected.
    if (bytesRead == -1) {
      if (mBytesRemaining != -1L) {
        // End of stream reached having not read sufficient data.
        throw new EncryptedFileDataSourceException(new EOFException());
      }
      return -1;
    }

    if (mBytesRemaining != -1L) {
      mBytesRemaining -= bytesRead;
    }

    if (mTransferListener != null) {
      mTransferListener.onBytesTransferred(this, bytesRead);
    }

    return bytesRead;
  }

  private int getBytesToRead(int bytesToRead) {
    if (mBytesRemaining == -1L) {
      return bytesToRead;
    }
    // Caps the request at the bytes remaining. The cast is safe because the minimum never exceeds
    // the int readLength.
    return (int) Math.min(mBytesRemaining, bytesToRead);
  }

  @Override
  public Uri getUri() {
    return mUri;
  }

  @Override
  public void close() throws EncryptedFileDataSourceException {
    // Close errors are ignored, but the finally block always clears the stream and sends
    // onTransferEnd once per successful open, so the source can be opened again.
    mUri = null;
    try {
      if(downloadfile!=null)
        downloadfile.close();
      if (mInputStream != null) {
        mInputStream.close();
      }
    } catch (Exception e) {
      // close failures are ignored; the state is reset below
    } finally {
      mInputStream = null;
      if (mOpened) {
        mOpened = false;
        if (mTransferListener != null) {
          mTransferListener.onTransferEnd(this);
        }
      }
    }
  }
}
