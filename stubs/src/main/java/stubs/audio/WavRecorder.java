/*
 * Stand-in helper shared by the stand-ins for the zlw recorderlib (com.zlw.main.recorderlib) and the
 * buihha audiorecorder (com.buihha.audiorecorder), which Maven Central does not serve.
 * It captures 16-bit mono PCM from android.media.AudioRecord into a RIFF/WAVE file. No MP3 encoder is
 * served, so the ".mp3" files the callers name hold WAV data (players detect the format by content);
 * durationSeconds reads the recorded length back from that file. Recording into an existing WAV file
 * appends to it. Reads are paced to the wall clock, so a microphone that returns at once (a host
 * without audio, e.g. Robolectric, which gives silence) still yields a file as long as the recording.
 */
package stubs.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WavRecorder {

    private static final int HEADER = 44;

    public interface Callback {
        /** On the capture thread, after the chunk is written; totalBytes counts all PCM in the file. */
        void onChunk(byte[] data, int length, long totalBytes, int byteRate);

        /** On the capture thread, when capture ends by an error rather than by stop(). */
        void onError(IOException e);
    }

    private final File file;
    private final int sampleRate;
    private AudioRecord record;
    private RandomAccessFile out;
    private Thread thread;
    private volatile boolean running;

    public WavRecorder(File file, int sampleRate) {
        this.file = file;
        this.sampleRate = sampleRate;
    }

    /**
     * @throws IllegalStateException the microphone cannot be opened or started (busy, no permission)
     * @throws IOException           the file cannot be written
     */
    public void start(Callback callback) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        out = new RandomAccessFile(file, "rw");
        int rate = sampleRate;
        if (out.length() >= HEADER && isWav(out)) {
            out.seek(24);
            rate = Integer.reverseBytes(out.readInt()); // append in the file's own format
        } else {
            out.setLength(0);
            out.write(header(rate, 0));
        }
        out.seek(out.length());
        int byteRate = rate * 2;
        int size = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), byteRate / 10);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start");
            }
        } catch (RuntimeException e) {
            if (record != null) record.release();
            out.close();
            throw new IllegalStateException("microphone unavailable: " + e.getMessage(), e);
        }
        running = true;
        byte[] buf = new byte[size];
        thread = new Thread(() -> capture(callback, buf, byteRate), "WavRecorder");
        thread.start();
    }

    private void capture(Callback callback, byte[] buf, int byteRate) {
        IOException error = null;
        long startNs = System.nanoTime();
        long written = 0;
        try {
            while (running) {
                int n = record.read(buf, 0, buf.length);
                if (n < 0) throw new IOException("AudioRecord read error " + n);
                out.write(buf, 0, n);
                written += n;
                callback.onChunk(buf, n, out.length() - HEADER, byteRate);
                long aheadMs = written * 1000 / byteRate - (System.nanoTime() - startNs) / 1_000_000;
                if (aheadMs > 0) Thread.sleep(aheadMs);
            }
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException ignored) {
        } finally {
            record.stop();
            record.release();
            try {
                long data = out.length() - HEADER;
                out.seek(0);
                out.write(header(byteRate / 2, data));
                out.close();
            } catch (IOException e) {
                if (error == null) error = e;
            }
        }
        if (error != null && running) callback.onError(error);
    }

    /** Stops capture and waits until the file is complete. */
    public void stop() {
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Recorded length of a file written here, in seconds; 0 when it is missing or not WAV. */
    public static double durationSeconds(File f) {
        if (f == null || f.length() < HEADER) return 0;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            if (!isWav(in)) return 0;
            in.seek(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            return byteRate > 0 ? (in.length() - HEADER) / (double) byteRate : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    private static boolean isWav(RandomAccessFile f) throws IOException {
        byte[] b = new byte[12];
        f.seek(0);
        f.readFully(b);
        return new String(b, 0, 4, "US-ASCII").equals("RIFF") && new String(b, 8, 4, "US-ASCII").equals("WAVE");
    }

    private static byte[] header(int rate, long dataBytes) {
        ByteBuffer b = ByteBuffer.allocate(HEADER).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt((int) dataBytes);
        return b.array();
    }
}
