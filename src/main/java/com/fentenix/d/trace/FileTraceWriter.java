/*
 * Double-buffered log file writer: write formats each record and appends it to the active buffer,
 * while a background handler thread flushes on message 1024. That message arrives on a timer or at
 * once when the active buffer reaches the manager's buffer size. A flush swaps the two buffers
 * under the object lock, writes the now-inactive one to the current log file under a file lock,
 * and then clears it. Each handled message schedules the next flush.
 */
package com.fentenix.d.trace;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;

public final class FileTraceWriter extends TraceWriter implements Handler.Callback {

	/**
	 * Stops a flush from starting while another is in progress; it is set only around the
	 * swap-and-write in handleMessage.
	 */
	private volatile boolean flushing;

	private volatile com.fentenix.log.stats.LogBuffer bufferA;
	private volatile com.fentenix.log.stats.LogBuffer bufferB;
	/**
	 * write appends here; after each swap it and inactiveBuffer refer to different ones of bufferA
	 * and bufferB.
	 */
	private volatile com.fentenix.log.stats.LogBuffer activeBuffer;
	private volatile com.fentenix.log.stats.LogBuffer inactiveBuffer;
	/**
	 * Allocated once at the manager's buffer size and handed to LogBuffer.writeTo on every flush.
	 */
	private char[] buffer;

	private Handler handler;
	private HandlerThread thread;

	private LogFileManager rotator;
	private FileOutputStream outputStream;
	private File logFile;

	public FileTraceWriter(LogFileManager manager) {
		this(TraceFormatter.DEFAULT, manager);
	}

	private FileTraceWriter(TraceFormatter formatter, LogFileManager rotator) {
		super(formatter);
		flushing = false;

		this.rotator = rotator;

		bufferA = new com.fentenix.log.stats.LogBuffer();
		bufferB = new com.fentenix.log.stats.LogBuffer();
		activeBuffer = bufferA;
		inactiveBuffer = bufferB;
		buffer = new char[rotator.getBufferSize()];

		openLogFile();
		thread = new HandlerThread(rotator.getTag(),
				rotator.getFileCount());
		if (thread != null)
			thread.start();
		if (thread.isAlive())
			handler = new Handler(thread.getLooper(), this);
		// Starts the periodic flush chain.
		scheduleFlush();

		// 延迟15秒执行初始任务
		handler.postDelayed(new InitialFlushTask(this), 15000);
	}

	private void scheduleFlush() {
		handler.sendEmptyMessageDelayed(1024, rotator.getFlushInterval());
	}

	private FileOutputStream openLogFile() {
		File newFile = rotator.currentLogFile();

		// Forces a reopen when the open file was deleted or became unwritable, even if the manager
		// still returns the same path.
		boolean recreated = false;
		if (logFile != null) {
			if (!logFile.exists() || !logFile.canWrite()) {
				recreated = true;
			}
		}

		// Otherwise the existing stream is reused; it may be null if an earlier open failed.
		if (recreated || (newFile != null && !newFile.equals(logFile))) {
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
				// handleMessage then skips writing but still clears the inactive buffer, so those
				// lines are lost.
				return null;
			}
		}
		return outputStream;
	}

	public final LogFileManager getRotator() {
		return rotator;
	}

	@Override
	protected final void write(Thread thread, long timestamp, String level,
			String msg) {
		clean();
		String logLine = TraceFormatter.format(thread, timestamp, level, msg);
		activeBuffer.append(logLine);

		// 如果缓冲区已满,通知writeThread写文件
		if (activeBuffer.size() >= rotator.getBufferSize()) {
			// Replaces any pending delayed flush with an immediate one, so only one flush message
			// is queued.
			if (handler.hasMessages(1024))
				handler.removeMessages(1024);
			handler.sendEmptyMessage(1024);
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1024:
			Thread thread = Thread.currentThread();
			// Only this writer's own handler thread may flush.
			if ((thread == this.thread) && !flushing) {
			flushing = true;
			FileLock fileLock = null;
				// The swap happens before the disk write, so new records go to the other buffer
				// while this one is written.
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
					// Exclusive lock on the file for the whole write; it is released in finally.
					fileLock = out.getChannel().lock();
					OutputStreamWriter writer = new OutputStreamWriter(out);
					inactiveBuffer.writeTo(writer, buffer);
				}
			} catch (Exception e) {
				// 写盘失败时忽略
			} finally {
				if (fileLock != null)
					try {
						fileLock.release();
					} catch (Exception e) {
					}
				// Clearing in finally empties the buffer even after a failed write, so nothing is
				// retried.
				inactiveBuffer.clear();
			}

				flushing = false;
			}
			// Rescheduled even when no flush ran, which keeps the timer chain going.
			scheduleFlush();
			break;
		default:
			break;
		}

		return true;
	}

}
