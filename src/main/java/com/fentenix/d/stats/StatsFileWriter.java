/*
 * Buffers statistics lines in memory and writes them to the rotator's log file on a dedicated
 * HandlerThread, then uploads that file and deletes it. Callers append to the active one of two
 * LogBuffers, and a flush swaps the buffers and drains the filled one to disk. Message 1024
 * flushes and reschedules itself, and 1025 flushes and starts an upload. Messages 1026 and 1027
 * end an upload as success or failure. The uploading flag keeps timed flushes from running during
 * an upload.
 */
package com.fentenix.d.stats;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.fentenix.log.report.EventRecord;
import com.fentenix.log.stats.StorageInfo;
import com.fentenix.util.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.util.Map;

public final class StatsFileWriter extends StatsTraceWriter implements Handler.Callback {

	private volatile boolean flushing;
	boolean uploading;
	private volatile com.fentenix.log.stats.LogBuffer bufferA;
	private volatile com.fentenix.log.stats.LogBuffer bufferB;
	private volatile com.fentenix.log.stats.LogBuffer activeBuffer;
	private volatile com.fentenix.log.stats.LogBuffer inactiveBuffer;
	private char[] buffer;

	private Handler handler;
	private HandlerThread thread;

	private StatsLogManager rotator;
	private FileOutputStream outputStream;
	private File logFile;

	public StatsFileWriter(StatsLogManager manager) {
		this(StatsFormatter.DEFAULT, manager);
	}

	private StatsFileWriter(StatsFormatter formatter,
			StatsLogManager rotator) {
		super(formatter);

		flushing = false;
		uploading = false;

		this.rotator = rotator;

		bufferA = new com.fentenix.log.stats.LogBuffer();
		bufferB = new com.fentenix.log.stats.LogBuffer();
		activeBuffer = bufferA;
		inactiveBuffer = bufferB;
		buffer = new char[rotator.getBufferSize()];

		// Tries to open the current file up front; when free space is below the minimum, logFile
		// stays null until a later flush opens it.
		openLogFile();
		thread = new HandlerThread(rotator.getTag(),
				rotator.getFileCount());
		if (thread != null)
			thread.start();
		if (thread.isAlive())
			handler = new Handler(thread.getLooper(), this);
		scheduleFlush();
		scheduleUpload();
	}

	private void scheduleFlush() {
		handler.sendEmptyMessageDelayed(1024, rotator.getFlushInterval());
	}

	private void scheduleUpload() {
		handler.sendEmptyMessageDelayed(1025, rotator.getUploadInterval());
	}

	private void flushBuffer() {
		Thread thread = Thread.currentThread();
		// Runs only on the writer thread and never re-entrantly; a call from any other thread is
		// ignored.
		if ((thread == this.thread) && !flushing) {
			flushing = true;

			FileLock fileLock = null;
			synchronized (this) {
				if (activeBuffer == bufferA) {
					activeBuffer = bufferB;
					inactiveBuffer = bufferA;
				} else {
					activeBuffer = bufferA;
					inactiveBuffer = bufferB;
				}
			}
			try {
				FileOutputStream out = openLogFile();
				if (out != null) {
					fileLock = out.getChannel().lock();
					OutputStreamWriter writer = new OutputStreamWriter(out);
					inactiveBuffer.writeTo(writer, buffer);
				}
			} catch (Exception e) {
				Log.e("FileTracer", "flushBuffer fail!", e);
			} finally {
				if (fileLock != null) {
					try {
						fileLock.release();
					} catch (Exception e) {
					}
				}
				// The drained buffer is cleared even when the write failed or no file was
				// available, so those lines are lost.
				inactiveBuffer.clear();
			}

			flushing = false;
		}
	}

	private FileOutputStream openLogFile() {
		boolean needNewFile = false;
		File newFile = rotator.getLogFile();

		// A previously used file that has vanished or become read-only forces a reopen. If
		// external storage was in use and is now unmounted, the rotator switches to the internal
		// directory.
		if (logFile != null && (!logFile.exists() || !logFile.canWrite())) {
			needNewFile = true;
			/** 原来目录不可写的情况下，可能是外部存储目录被卸载了，切换到内部存储目录 */
			if (StatisticsBase.usesExternalStorage()
					&& StatisticsBase.getExternalStorageStat() == null) {
				rotator.setDir(AppContext.getInternalDir());
				newFile = rotator.getLogFile();

				StatisticsBase.resetExternalFlag();
			}
		}
		// 文件已经大于存储文件限制大小的时候，不进行写入操作
		if (logFile != null && logFile.length() > rotator.getMaxFileSize()) {
			return null;
		}
		// 存储空间小于最小空余空间的时候，不进行写入操作
		if (StatisticsBase.useExternalStorage) {
			StorageInfo externalStat = StatisticsBase.getExternalStorageStat();
			if (externalStat != null
					&& externalStat.getAvailableBytes() < StatisticsBase.minFreeBytes) {
				return null;
			}
		} else {
			StorageInfo internalStat = StatisticsBase.getInternalStat();
			if (internalStat != null && internalStat.getAvailableBytes() < StatisticsBase.minFreeBytes) {
				return null;
			}
		}
		
		// Switches streams when a reopen is forced or when the rotator names a different file,
		// flushing and closing the old stream first; the new stream appends.
		if (needNewFile || (newFile != null && !newFile.equals(logFile))) {
			logFile = newFile;
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				outputStream = new FileOutputStream(logFile, true);
			} catch (IOException e) {
				return null;
			}
		}
		return outputStream;
	}

	public final StatsLogManager getRotator() {
		return rotator;
	}

	@Override
	protected final void write(String scope, String name,
			Map params) {
		String logLine = new EventRecord(scope, name, params).toLogLine();

		activeBuffer.append(logLine);

		// 如果缓冲区已满,通知writeThread写文件
		if (activeBuffer.size() >= rotator.getBufferSize()) {
			if (handler.hasMessages(1024))
				handler.removeMessages(1024);
			handler.sendEmptyMessage(1024);
		}
	}

	public final void upload() {
		if (handler.hasMessages(1025))
			handler.removeMessages(1025);
		handler.sendEmptyMessage(1025);
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch(msg.what) {
		case 1024:
			if (!uploading) {
				flushBuffer();
			}
			scheduleFlush();
			break;
		case 1025:
			if (uploading) {
				Log.i("FileTracer", "uploading the statistics log");
				// A repeated upload request during an upload is only logged and does not
				// reschedule the periodic upload.
				break;
			}
			
			uploading = true;
			flushBuffer();
			// When nothing has been written, the flag is cleared at once; otherwise it stays set
			// until 1026 or 1027 arrives.
			if (logFile != null && logFile.length() > 0) {
				LogUploader.upload(LogUploader.instance, handler);
			} else {
				uploading = false;
			}
			scheduleUpload();
			break;
		case 1026:
			Log.i("FileTracer", "upload the statistics log success!!!");
			uploading = false;
			// 上传后删除上传的log文件
			if (logFile != null) {
				// Clearing logFile makes the next openLogFile switch to whatever file the rotator
				// names.
				logFile.delete();
				logFile = null;
			}
			break;
		case 1027:
			Log.e("FileTracer", "upload the statistics fail!!!");
			uploading = false;
			break;
		}
		return true;
	}

}
