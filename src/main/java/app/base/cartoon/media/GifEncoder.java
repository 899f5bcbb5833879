/*
 * Builds a GIF stream lazily. start only records the size, and whichever of addFrame or finish
 * runs first writes the header with the fixed 252-colour palette. Each frame is mapped to palette
 * indices and given a control block and an image descriptor. It is then LZW-coded into a per-frame
 * buffer, which is copied to the stream. The hash table, bit accumulator and sub-block buffer are
 * instance state reused across frames, so one encoder serves one stream at a time.
 */
package app.base.cartoon.media;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes an animated GIF89a that loops forever: start, addFrame for each frame, then finish.
 * Every frame is mapped to one fixed palette of 6 red x 7 green x 6 blue levels, LZW-compressed
 * and shown for the delay set by setFrameRate.
 */
public class GifEncoder {
    /**
     * Size of the open-addressing table that maps (prefix, next index) pairs to LZW codes. It
     * exceeds the 4096 possible codes, so probing always finds a free slot.
     */
    private static final int HASH = 5003;
    public int width, height;
    /** Frame delay in hundredths of a second. */
    public int delay = 10;
    /**
     * Set by writeHeader so the header appears once per stream; start clears it.
     */
    public boolean headerWritten;
    /**
     * keys holds prefix<<8|index, or -1 for an empty slot; codes holds the code assigned in the
     * same slot.
     */
    private final int[] keys = new int[HASH], codes = new int[HASH];
    private final byte[] block = new byte[255];
    private ByteArrayOutputStream data;
    /**
     * bits and bitCount gather codes, least significant bit first, until whole bytes can be
     * emitted; blockLength counts the bytes in block.
     */
    private int bits, bitCount, blockLength;

    /** Sets the delay to 1/fps seconds, rounded to hundredths. */
    public void setFrameRate(float fps) {
        if (fps > 0) {
            // Example: 15 fps gives round(6.67) = 7, i.e. 70 ms. A rate of zero or less leaves the
            // delay unchanged.
            delay = Math.round(100f / fps);
        }
    }

    /** Begins a file of the given size; a size below 1 is taken from the first frame. */
    public void start(OutputStream out, int width, int height) {
        // Nothing reaches the stream until the first addFrame or finish.
        this.width = width;
        this.height = height;
        headerWritten = false;
    }

    /** Appends one frame, scaled to the file size if it differs. A null frame is skipped. */
    public void addFrame(OutputStream out, Bitmap frame) throws IOException {
        if (frame == null) {
            return;
        }
        // The size must be fixed before the header is written, because the header carries it.
        if (width < 1 || height < 1) {
            width = frame.getWidth();
            height = frame.getHeight();
        }
        writeHeader(out);
        // A frame of another size is stretched, not cropped, to the screen size.
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        data = new ByteArrayOutputStream();
        // A graphic control extension (little-endian delay, no transparency), then an image
        // descriptor at 0,0 with the frame size, no local table and LZW minimum code size 8.
        data.write(new byte[]{0x21, (byte) 0xF9, 4, 0, (byte) delay, (byte) (delay >> 8), 0, 0,
                0x2C, 0, 0, 0, 0, (byte) width, (byte) (width >> 8), (byte) height,
                (byte) (height >> 8), 0, 8});
        compress(pixels);
        data.writeTo(out);
    }

    /** Writes the trailer and closes the stream. */
    public void finish(OutputStream out) throws IOException {
        // A stream with no frames still gets a header, with a 1x1 screen if no size was given.
        if (width < 1 || height < 1) {
            width = height = 1;
        }
        writeHeader(out);
        out.write(0x3B);
        // The stream is closed here, so nothing can be written to it afterwards.
        out.close();
    }

    /** Header, screen size, the palette as global colour table and the endless-loop extension. */
    private void writeHeader(OutputStream out) throws IOException {
        if (headerWritten) {
            return;
        }
        headerWritten = true;
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write("GIF89a".getBytes("US-ASCII"));
        // 0xF7 marks a global colour table of 256 entries with 8-bit colour resolution; the
        // background index and aspect are 0.
        head.write(new byte[]{(byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8),
                (byte) 0xF7, 0, 0});
        // Entry i is red level i/42, green i/6%7, blue i%6, and entries 252-255 pad the table with
        // black. Example: i=47 gives (51, 0, 255).
        for (int i = 0; i < 256; i++) {
            head.write(i < 252 ? i / 42 * 51 : 0);
            head.write(i < 252 ? i / 6 % 7 * 255 / 6 : 0);
            head.write(i < 252 ? i % 6 * 51 : 0);
        }
        // NETSCAPE2.0 extension with loop count 0, which viewers treat as looping forever.
        head.write(new byte[]{0x21, (byte) 0xFF, 11});
        head.write("NETSCAPE2.0".getBytes("US-ASCII"));
        head.write(new byte[]{3, 1, 0, 0, 0});
        head.writeTo(out);
    }

    /** Palette index of the nearest cube colour. */
    private static int index(int argb) {
        // Rounds red and blue to levels 0-5 and green to 0-6, then combines them in palette order.
        // Example: (200,100,50) gives levels 4, 2 and 1, so index 168+12+1 = 181, which is palette
        // colour (204,85,51).
        return ((argb >> 16 & 0xFF) * 5 + 127) / 255 * 42 + ((argb >> 8 & 0xFF) * 6 + 127) / 255 * 6
                + ((argb & 0xFF) * 5 + 127) / 255;
    }

    /** LZW image data with 8-bit minimum code size, in sub-blocks, ending with a 0 block. */
    private void compress(int[] pixels) {
        // Codes 256 (clear) and 257 (end) are reserved, so new strings start at 258 with 9-bit
        // codes, and the data opens with a clear code.
        Arrays.fill(keys, -1);
        int size = 9, next = 258;
        code(256, size);
        // prefix is the code of the longest string matched so far, starting with the first pixel's
        // index.
        int prefix = index(pixels[0]);
        for (int i = 1; i < pixels.length; i++) {
            int c = index(pixels[i]);
            // Linear probing from key modulo HASH. A hit extends the current string without
            // output.
            int key = prefix << 8 | c, h = key % HASH;
            while (keys[h] != -1 && keys[h] != key) {
                h = (h + 1) % HASH;
            }
            if (keys[h] == key) {
                prefix = codes[h];
                continue;
            }
            // No match: the current string's code is emitted, then the extended string is
            // recorded, or the table is reset once 4096 codes are in use.
            code(prefix, size);
            // The width grows when the next code no longer fits, e.g. assigning 512 moves from 9
            // to 10 bits; 12 is the cap.
            if (next == 1 << size && size < 12) {
                size++;
            }
            if (next < 4096) {
                keys[h] = key;
                codes[h] = next++;
            } else {
                // The clear code goes out at the current width before the width falls back to 9.
                code(256, size);
                Arrays.fill(keys, -1);
                size = 9;
                next = 258;
            }
            prefix = c;
        }
        // Emits the last matched string, applies the same width check, then the end code.
        code(prefix, size);
        if (next == 1 << size && size < 12) {
            size++;
        }
        code(257, size);
        // Remaining bits are zero-padded into one last byte.
        if (bitCount > 0) {
            put(bits);
        }
        // Reset so the next frame's codes start on a byte boundary.
        bits = bitCount = 0;
        flushBlock();
        // A zero-length sub-block ends the frame's image data.
        data.write(0);
    }

    private void code(int code, int size) {
        // Places the code above the pending bits, least significant first. At most 7 pending bits
        // plus 12 new ones fit in the int.
        bits |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            put(bits);
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    private void put(int b) {
        // A sub-block holds at most 255 bytes, so a full one is flushed at once with its length
        // prefix.
        block[blockLength++] = (byte) b;
        if (blockLength == 255) {
            flushBlock();
        }
    }

    private void flushBlock() {
        if (blockLength > 0) {
            data.write(blockLength);
            data.write(block, 0, blockLength);
            blockLength = 0;
        }
    }
}
