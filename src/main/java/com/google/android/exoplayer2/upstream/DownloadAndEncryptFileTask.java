/*
 * Downloads a URL into a local file on a background thread, resuming with an HTTP Range request on
 * retries, and reports progress, errors, readiness to play and completion through
 * OnDownloadCallback. The constructor picks the target: an existing non-empty file at the given
 * path counts as already downloaded, otherwise bytes go to that path plus ".temp". doInBackground
 * runs downloadAndEncrypt, which calls startdownload and retries about once a second while the
 * callback allows it; a finished temp file of the expected size is copied to the final path. Other
 * threads can stop the read loop through isCanRunning or isPauseDownload. The callback must be set
 * before the task runs, because the download paths call it directly.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAndEncryptFileTask extends AsyncTask<Void, Void, Void> {

    private String DownloadUrl;//下載路徑
    public File DownloadFile;//下載臨時檔
    public HttpURLConnection DownloadConnect;//下載網路管理者
    public RandomAccessFile DownloadAccessFile;//下載控制,可以指定讀取位置
    public interface OnDownloadCallback {
        void CanStart(DownloadAndEncryptFileTask player);
        boolean iscanretry();
        void Error(int errorcode,boolean is404_stop);
        void SetDownloadPer(float per,long value,long downloadvalue);
        void showmessage(String errorMsg);
    }
    public boolean isPauseDownload;//是否暫停
    public boolean isRetry;//是否已重試連線
    public volatile boolean isCanRunning;//相關執行緒是否可執行
    public boolean isErrorMsgprint;//是否已輸出過Error Msg
    public volatile boolean isDownloadComplete;//是否已下載完成
    public long moviefilesize;//下載的檔案的大小
    boolean isVideoPlay;//影片是否已在播放中
    long firsttime;
    String MovieOriginPath;//原始檔完整路徑
    OnDownloadCallback DownloadCallback;
    Context mContext;
    /**
     * Static, so each new task overwrites the values seen by all instances.
     */
    public static int Device_Width,Device_Height;

    public DownloadAndEncryptFileTask(String clearVideo, File EncryptFile, android.content.Context Mcontext, int DeviceWidth, int Height) {
        if (clearVideo == null || clearVideo.isEmpty()) {
            throw new IllegalArgumentException("You need to supply a url to a clear MP4 file to download and encrypt, or modify the code to use a local encrypted mp4");
        }

        isPauseDownload = false;
        firsttime=0;

        Device_Width = DeviceWidth;
        Device_Height = Height;

        isErrorMsgprint=false;
        isCanRunning = true;
        MovieOriginPath = EncryptFile.getAbsolutePath();
        mContext = Mcontext;

        // When the target file is missing, the download goes to this ".temp" file, and any temp
        // file left from an earlier run is deleted first so it starts empty.
        File DownloadtempFile = new File(MovieOriginPath + ".temp");

        if (!EncryptFile.exists()) {
            EncryptFile = DownloadtempFile;
        }

        if (DownloadtempFile.exists()) {
            DownloadtempFile.delete();
        }
        isRetry = false;
        DownloadCallback = null;
        DownloadUrl = clearVideo;
        DownloadFile = EncryptFile;
        File file = new File(MovieOriginPath);
        if (!file.exists()) {
            try {
                DownloadFile.createNewFile();
            } catch (Exception e) {
            }
            // A size of 0 is what makes downloadAndEncrypt start a network download; a non-empty
            // existing file keeps its length and is treated as complete.
            moviefilesize = 0;
        } else {
            DownloadFile = new File(MovieOriginPath);
            moviefilesize = DownloadFile.length();
            // An empty final file is discarded and replaced by a fresh temp file.
            if (moviefilesize == 0) {
                DownloadFile.delete();
                DownloadFile = new File(MovieOriginPath + ".temp");
                try {
                    DownloadFile.createNewFile();
                } catch (Exception e) {
                }
            }
        }
    }
    public boolean get_networkstate() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports no network when there is no connectivity service or no active network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        } else {
            return info.isConnectedOrConnecting();
        }
    }
    public void SetDownloadCallBack(OnDownloadCallback DownloadCallback) {
        this.DownloadCallback = DownloadCallback;
    }
    /**
     * Returns true when the caller should stop trying: done, stopped through isCanRunning, or a
     * non-success HTTP status already reported. Returns false when a retry makes sense: no
     * network, paused, or an exception while still running.
     */
    public boolean startdownload(boolean isretry) {
        if (!isCanRunning) {
            return true;
        }
        if (!get_networkstate()) {
            return false;
        }
        if(isPauseDownload){
            return false;
        }
        try {
            if (DownloadAccessFile == null)
                DownloadAccessFile = new RandomAccessFile(DownloadFile.getAbsolutePath(), "rw");
            URL url = new URL(DownloadUrl);
            DownloadConnect = (HttpURLConnection) url.openConnection();
            // On a retry with bytes already on disk, asks the server to send from the current
            // length and moves the write position to the end. For example, with 4,000 bytes saved
            // it requests "bytes=4000-".
            if (isretry && DownloadAccessFile.length() > 0) {
                DownloadConnect.setRequestProperty("Range", "bytes="+String.valueOf(DownloadAccessFile.length())+"-");
                DownloadAccessFile.seek(DownloadAccessFile.length());
            }
            DownloadConnect.setReadTimeout(15000);
            DownloadConnect.setConnectTimeout(15000);
            DownloadConnect.connect();

            int responseCode = DownloadConnect.getResponseCode();
            if( responseCode != HttpURLConnection.HTTP_OK && responseCode!=HttpURLConnection.HTTP_PARTIAL) {
                DownloadConnect.disconnect();
                DownloadCallback.Error(DownloadConnect.getResponseCode(),isErrorMsgprint);//call error callback
                isErrorMsgprint=true;
            } else {
                long checktime= SystemClock.elapsedRealtime();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // A 200 means the whole body is coming, so the file is truncated;
                    // RandomAccessFile also moves its write position back to 0.
                    DownloadAccessFile.setLength(0);//伺服器未接受Range,從頭重新下載
                }
                moviefilesize = DownloadConnect.getContentLength();
                // For a 206, Content-Length counts only the remaining bytes, so the bytes on disk
                // are added: 4 MB saved plus 6 MB remaining gives a total of 10 MB.
                if (isRetry && DownloadAccessFile.length() > 0) {
                    moviefilesize = moviefilesize + DownloadAccessFile.length();
                }
                InputStream inputStream = DownloadConnect.getInputStream();
                byte[] getData = new byte[1024*1024];    //設置數據長度
                DownloadCallback.Error(-999,false);
                while (true) {
                    int readNum = inputStream.read(getData);    //從輸入流中讀取數據
                    if(readNum == -1){
                        break;
                    }
                    if(!isCanRunning){
                        break;
                    }
                    DownloadAccessFile.write(getData, 0, readNum);    //將讀取的數據寫入檔案中
                    if (isPauseDownload) {
                        break;
                    }
                    // Progress goes out at most about once every 10 ms.
                    if(SystemClock.elapsedRealtime()-checktime>10){
                        checktime= SystemClock.elapsedRealtime();
                        senddownloadper();
                    }

                    if (!isVideoPlay) {
                        // Playback is allowed once more than 3 * 1024 * 1024 = 3,145,728 bytes are
                        // on disk; isVideoPlay makes CanStart fire only once.
                        if (DownloadAccessFile.length() > 3 * 1024 * 1024) {
                            isVideoPlay = true;
                            //call can start callback
                            DownloadCallback.CanStart(this);
                        }
                    }
                }
                // When stopped through isCanRunning, the stream is left open and completion is not
                // reported.
                if(isCanRunning) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }catch(Exception e){

                    }
                    DownloadConnect.disconnect();
                    if (isPauseDownload) {
                        return false;
                    }
                    isDownloadComplete = true;
                    if (DownloadFile.exists()) {
                        // The copy only runs when the file length matches the expected total. An
                        // unknown Content-Length is -1, so no match happens then.
                        if (moviefilesize == DownloadAccessFile.length()) {
                            copy(DownloadFile, new File(MovieOriginPath));
                            //call finish  callback
                            DownloadCallback.SetDownloadPer(1.0f, 0, 0);
                        }
                        if (!isVideoPlay) {
                            isVideoPlay = true;
                            //call can start callback
                            DownloadCallback.CanStart(this);
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            DownloadConnect.disconnect();
            return !isCanRunning;
        }
        return true;
    };
    private void downloadAndEncrypt() {

        // A non-zero size here comes only from the constructor finding an existing file, so it is
        // reported as complete without any network access.
        if (moviefilesize != 0) {

            try {
                DownloadAccessFile = new RandomAccessFile(DownloadFile.getAbsolutePath(), "rw");
            } catch (Exception e) {
            }
            isCanRunning = false;
            isDownloadComplete = true;
            //call download finish callback
            DownloadCallback.SetDownloadPer(1.0f, 0, 0);
            DownloadCallback.CanStart(this);
            return;
        }
        if (!startdownload(isRetry)) {
            long checktime = SystemClock.elapsedRealtime();
            firsttime = checktime;
            isRetry = true;
            boolean status = false;
            // Retries whenever more than a second has passed since the last attempt; status is
            // never set to true, so only time gates the attempts. It ends on success, or with
            // error -2 once the callback refuses further retries.
            while (true) {
                if(SystemClock.elapsedRealtime()-checktime>1000&&!status) {
                    checktime=SystemClock.elapsedRealtime();
                    if (startdownload(isRetry)) {
                        return;
                    } else {
                        status = false;
                        if (!DownloadCallback.iscanretry()) {
                            DownloadCallback.Error(-2, false);
                            return;
                        }
                    }
                }
            }
        }
    }
    public void senddownloadper(){
        try {
            // Fraction of the expected size now on disk, for example 5 MB of 10 MB gives 0.5;
            // exceptions here are ignored.
            double temp_per=(double) (DownloadAccessFile.length())/moviefilesize;
            DownloadCallback.SetDownloadPer((float) temp_per,moviefilesize,DownloadAccessFile.length());
        } catch (Exception e) {

        }
    }
    public void closeDownloadFile() {
        try {
            if (DownloadAccessFile != null) {
                DownloadAccessFile.close();
            }
        } catch (Exception e) {
        }
    }
    /**
     * Overwrites dst with the contents of src, 1 KB at a time.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
        if(dst.exists()){

        }
    }
    public void deletetempfile(){
        // Only a ".temp" download is removed, so a completed file at the final path is kept.
        if (DownloadFile.getAbsolutePath().contains(".temp")) {
            DownloadFile.delete();
        }
    }
    @Override
    protected Void doInBackground(Void... params) {

        try {
            downloadAndEncrypt();


        } catch (Exception e) {
            // Any exception ends the task after its stack trace is printed, with no callback.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
    }
}
