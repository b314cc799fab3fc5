/*
 * A factory that gives the player a fresh EncryptedFileDataSource on each request, using the same
 * listener, key, IV and download task each time.
 */
package com.google.android.exoplayer2.upstream;

public class EncryptedFileDataSourceFactory implements DataSource.Factory {

  private TransferListener<? super DataSource> mTransferListener;
  private String AESKEY;
  private byte[] AESiv;
  private DownloadAndEncryptFileTask downloadobj;
  public EncryptedFileDataSource dataSource;
  public EncryptedFileDataSourceFactory(TransferListener<? super DataSource> listener, String Key,byte[] iv,DownloadAndEncryptFileTask download) {
    mTransferListener = listener;
    AESKEY = Key;
    AESiv = iv;
    downloadobj = download;
  }

  @Override
  public EncryptedFileDataSource createDataSource() {
    // Only the most recently created source stays reachable through the public dataSource field.
    dataSource = new EncryptedFileDataSource(mTransferListener,AESKEY,AESiv,downloadobj);return dataSource;
  }
}
