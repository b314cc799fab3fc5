/*
 * Keeps lines in a lock-free queue with a running character count beside it; writeTo drains the
 * queue through a fixed scratch array.
 */
package com.fentenix.log.stats;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 待写盘的日志行，可在任意线程追加；size() 为字符数
 */
public final class LogBuffer {

	private final ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<String>();
	private final AtomicInteger size = new AtomicInteger(0);

	public void append(String line) {
		lines.add(line);
		size.addAndGet(line.length());
	}

	public int size() {
		return size.get();
	}

	/**
	 * 取出已追加的行，按 scratch 的大小分段写出并 flush，不关闭 writer
	 */
	public void writeTo(Writer writer, char[] scratch) throws IOException {
		int used = 0;
		for (String line; (line = lines.poll()) != null;) {
			// The count drops per line as each is taken, so size() tracks the unwritten characters
			// even while other threads keep appending.
			size.addAndGet(-line.length());
			int pos = 0;
			while (pos < line.length()) {
				// Copies as much as fits; for example, a scratch of 8 with 5 used and a 6-char
				// line copies 3, writes the full 8, then copies the other 3.
				int count = Math.min(scratch.length - used, line.length() - pos);
				line.getChars(pos, pos + count, scratch, used);
				pos += count;
				used += count;
				if (used == scratch.length) {
					writer.write(scratch, 0, used);
					used = 0;
				}
			}
		}
		// Writes the partly filled chunk that is left, possibly zero chars, then flushes.
		writer.write(scratch, 0, used);
		writer.flush();
	}

	public void clear() {
		lines.clear();
		size.set(0);
	}
}
