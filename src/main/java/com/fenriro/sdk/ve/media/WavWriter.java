package com.fenriro.sdk.ve.media;

import androidx.annotation.NonNull;

import com.fenriro.sdk.core.ext.CoreTimeUtils;
import com.fenriro.sdk.ve.ext.TimeUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Helper class to create wav file from a collection of PCM_16BIT audio data
 */
public final class WavWriter {

    private final static String TAG = "WavWriter";

    /**
     * Create WAV file form the PCM audio data
     *
     * @param wavFile       target audio file
     * @param encodedFrames collection of audio frames that keeps audio segments
     * @param numChannels   number of audio channels
     * @param sampleRate    audio sample rate [Hz]
     * @param startTimeNs   first audio subsample start time [nanoseconds]
     * @param durationNs    total length of audio segment [nanoseconds]
     * @return true if audio file was created successfully and false otherwise
     */
    public static boolean makeWav(@NonNull File wavFile,
                                  @NonNull List<byte[]> encodedFrames,
                                  int numChannels,
                                  int sampleRate,
                                  long startTimeNs,
                                  long durationNs) {
        // Sized for the full duration, so the start offset leaves room before the first frame.
        final ByteBuffer buffer = TimeUtils.allocateAudioBuffer(durationNs, numChannels, sampleRate);
        ((Buffer) buffer).position(TimeUtils.audioTimeSec2BufferPosition(CoreTimeUtils.nano2sec(startTimeNs), numChannels, sampleRate));
        for (int i = 0; i < encodedFrames.size(); ++i) {
            byte[] audioFrame = encodedFrames.get(i);
            // Frames are packed back to back from the start offset; a frame that does not fit is
            // cut at the buffer end and later frames write nothing.
            if (buffer.remaining() >= audioFrame.length)
                buffer.put(audioFrame);
            else {
                final int remainingFrameLen = Math.min(buffer.remaining(), audioFrame.length);
                for (int j = 0; j < remainingFrameLen; ++j)
                    buffer.put(audioFrame[j]);
            }
        }
        // The whole buffer up to its limit is written, including the region before the start
        // offset.
        return writeWav(wavFile, numChannels, sampleRate, buffer);
    }

    /**
     * Create WAV file form the PCM audio data
     *
     * @param wavFile       target audio file
     * @param pcmByteData   PCM audio data
     * @param numChannels   number of audio channels
     * @param sampleRate    audio sample rate [Hz]
     * @return true if audio file was created successfully and false otherwise
     */
    public static boolean makeWav(@NonNull File wavFile,
                                  @NonNull byte[] pcmByteData,
                                  int numChannels,
                                  int sampleRate) {
        return writeWav(wavFile, numChannels, sampleRate, pcmByteData);
    }

    /**
     * Write WAV file form the PCM audio data
     *
     * @param wavFile       target audio file
     * @param numChannels   number of audio channels
     * @param sampleRate    audio sample rate [Hz]
     * @param pcmByteBuffer PCM audio data
     * @return true if audio file was created successfully and false otherwise
     */
    public static boolean writeWav(@NonNull File wavFile, int numChannels, int sampleRate, @NonNull ByteBuffer pcmByteBuffer) {
        ((Buffer) pcmByteBuffer).rewind();
        // Rewinding makes the copy start at 0 whatever the caller's position was; the second
        // rewind leaves the buffer at 0 afterwards.
        final byte[] pcmByteData = new byte[pcmByteBuffer.remaining()];
        pcmByteBuffer.get(pcmByteData);
        ((Buffer) pcmByteBuffer).rewind();
        return writeWav(wavFile, numChannels, sampleRate, pcmByteData);
    }

    /**
     * Write WAV file form the PCM audio data
     *
     * @param wavFile       target audio file
     * @param numChannels   number of audio channels
     * @param sampleRate    audio sample rate [Hz]
     * @param pcmByteData   PCM audio data
     * @return true if audio file was created successfully and false otherwise
     */
    private static boolean writeWav(@NonNull File wavFile, int numChannels, int sampleRate, @NonNull byte[] pcmByteData) {
        final short bitPerSample = 16;
        try {
            // Bytes per sample frame, e.g. 4 for stereo. numChannels must be positive; zero throws
            // ArithmeticException below, which is not caught.
            final short bytesPerSampleMul = (short) (bitPerSample * numChannels / 8);
            // truncate if audio data cannot be divided into integer number of samples
            final int dataLen = pcmByteData.length / bytesPerSampleMul * bytesPerSampleMul;
            // 36 = 4 for "WAVE" + 24 for the fmt chunk + 8 for the data chunk header.
            final int chunkSize = dataLen + 36;

            //write the wav file per the wav file format
            final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(wavFile));
            final DataOutputStream out = new DataOutputStream(bufferedOutputStream);
            out.writeBytes("RIFF"); // ChunkID
            // WAV fields are little-endian, while DataOutputStream.writeInt writes big-endian,
            // which is why the manual converters are used.
            out.write(intToByteArray(chunkSize), 0, 4); // ChunkSize
            out.writeBytes("WAVE"); // Format
            out.writeBytes("fmt "); // Subchunk1ID
            out.write(intToByteArray(16), 0, 4); // Subchunk1Size
            out.write(shortToByteArray((short) 1), 0, 2); // AudioFormat: pcm=1
            out.write(shortToByteArray((short) numChannels), 0, 2); // NumChannels: mono=1, stereo=2
            out.write(intToByteArray(sampleRate), 0, 4); // SampleRate
            out.write(intToByteArray(sampleRate * bytesPerSampleMul), 0, 4); // ByteRate = sampleRate * numChannels * bits Per Sample/8
            out.write(shortToByteArray(bytesPerSampleMul), 0, 2); // BlockAlign: numChannels * BitsPerSample/8
            out.write(shortToByteArray(bitPerSample), 0, 2); // BitsPerSample
            out.writeBytes("data"); // Subchunk2ID
            out.write(intToByteArray(dataLen), 0, 4); // Subchunk2Size

            out.write(pcmByteData);
            out.flush();
            out.close();
        } catch (IOException e) {
            // Any I/O failure is reported as false rather than thrown.
            return false;
        }
        return true;
    }


    private static byte[] intToByteArray(int i) {
        byte[] b = new byte[4];
        // Lowest byte first; i & 0x00FF equals i & 0xFF.
        b[0] = (byte) (i & 0x00FF);
        b[1] = (byte) ((i >> 8) & 0x000000FF);
        b[2] = (byte) ((i >> 16) & 0x000000FF);
        b[3] = (byte) ((i >> 24) & 0x000000FF);
        return b;
    }

    // convert a short to a byte array
    private static byte[] shortToByteArray(short data) {
        // The short is sign-extended when shifted, and the 0xff mask drops the extra bits.
        return new byte[]{(byte) (data & 0xff), (byte) ((data >>> 8) & 0xff)};
    }

}
