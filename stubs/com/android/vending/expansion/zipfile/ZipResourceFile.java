// Stand-in for the expansion-file zip reader library: a small working reader of a zip's central directory
// and local headers (no zip64), so each entry's CRC, sizes and data offset are the file's own.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads one zip's end record, central directory and every local header up front, so each entry
 * gets its name, CRC, compressed size and data offset; unlike the library's ZipEntryRO, entries
 * here carry no compression method or uncompressed length.
 */
public class ZipResourceFile {

	public static final class ZipEntryRO {
		private final String mZipFileName;
		public final String mFileName;
		public final long mCompressedLength;
		public final long mCRC32;
		private final long mOffset;

		ZipEntryRO(String zipFileName, String fileName, long compressedLength, long crc32, long offset) {
			mZipFileName = zipFileName;
			mFileName = fileName;
			mCompressedLength = compressedLength;
			mCRC32 = crc32;
			mOffset = offset;
		}

		// Where the entry's data starts, after its local header.
		public long getOffset() {
			return mOffset;
		}

		public String getZipFileName() {
			return mZipFileName;
		}
	}

	private final ZipEntryRO[] mEntries;

	public ZipResourceFile(String zipFileName) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(zipFileName, "r");
		try {
			// End of central directory record: 22 bytes plus a comment of at most 65535 bytes.
			int tailLength = (int) Math.min(raf.length(), 22 + 65535);
			byte[] tail = new byte[tailLength];
			raf.seek(raf.length() - tailLength);
			raf.readFully(tail);
			ByteBuffer eocd = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
			int pos = tailLength - 22;
			while (pos >= 0 && eocd.getInt(pos) != 0x06054b50) {
				pos--;
			}
			if (pos < 0) {
				throw new IOException("Not a zip file: " + zipFileName);
			}
			int count = eocd.getShort(pos + 10) & 0xffff;
			int dirSize = eocd.getInt(pos + 12);
			long dirOffset = eocd.getInt(pos + 16) & 0xffffffffL;

			byte[] dirBytes = new byte[dirSize];
			raf.seek(dirOffset);
			raf.readFully(dirBytes);
			ByteBuffer dir = ByteBuffer.wrap(dirBytes).order(ByteOrder.LITTLE_ENDIAN);
			byte[] local = new byte[30];
			mEntries = new ZipEntryRO[count];
			int p = 0;
			for (int i = 0; i < count; i++) {
				if (dir.getInt(p) != 0x02014b50) {
					throw new IOException("Bad central directory entry " + i + " in " + zipFileName);
				}
				long crc = dir.getInt(p + 16) & 0xffffffffL;
				long compressed = dir.getInt(p + 20) & 0xffffffffL;
				int nameLen = dir.getShort(p + 28) & 0xffff;
				int extraLen = dir.getShort(p + 30) & 0xffff;
				int commentLen = dir.getShort(p + 32) & 0xffff;
				long localOffset = dir.getInt(p + 42) & 0xffffffffL;
				String name = new String(dirBytes, p + 46, nameLen, "UTF-8");

				raf.seek(localOffset);
				raf.readFully(local);
				ByteBuffer lh = ByteBuffer.wrap(local).order(ByteOrder.LITTLE_ENDIAN);
				if (lh.getInt(0) != 0x04034b50) {
					throw new IOException("Bad local header for " + name + " in " + zipFileName);
				}
				long dataOffset = localOffset + 30 + (lh.getShort(26) & 0xffff) + (lh.getShort(28) & 0xffff);
				mEntries[i] = new ZipEntryRO(zipFileName, name, compressed, crc, dataOffset);
				p += 46 + nameLen + extraLen + commentLen;
			}
		} finally {
			raf.close();
		}
	}

	public ZipEntryRO[] getAllEntries() {
		return mEntries;
	}
}
