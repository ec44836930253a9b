/*
 * Backs Fresco's NativeMemoryChunk in Robolectric with Java byte arrays kept in a static map from
 * base address to array. Allocation hands out bases 2^32 apart, and every read or copy finds the
 * chunk holding an address as the greatest base at or below it, then indexes the array by the
 * offset. Allocation, freeing and lookup are synchronized on the class.
 */
package info.belvinex.peaksdk;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Host stand-in for Fresco's native memory library (libmemchunk), which a JVM can't load: chunks live in Java
 * byte arrays, each at its own base address (the library adds offsets to the address it is given).
 * Use with @Config(shadows = ShadowNativeMemoryChunk.class).
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    /**
     * The map is sorted by base, which lets floorEntry find the chunk for any address inside one.
     */
    private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
    private static long sNextBase = 1;

    /**
     * The empty implementation replaces the class's static initializer, so its native library load
     * never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static synchronized Map.Entry<Long, byte[]> at(long address) {
        // floorEntry returns the greatest base at or below the address, so any address from base
        // to base + size - 1 maps to its own chunk.
        return MEMORY.floorEntry(address);
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        // Shifting by 32 keeps chunks 2^32 apart, so an int offset never reaches the next base;
        // for example, the first chunk starts at 4294967296 and the second at 8589934592.
        long base = (sNextBase++) << 32;
        MEMORY.put(base, new byte[size]);
        return base;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        // Only a base address removes a chunk.
        MEMORY.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        // The offset is the address minus its chunk's base; for example, base 4294967296 plus 10
        // reads from index 10.
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = at(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long dest, long src, int count) {
        Map.Entry<Long, byte[]> to = at(dest);
        Map.Entry<Long, byte[]> from = at(src);
        // Source and destination are looked up separately, so the copy works within one chunk or
        // between two.
        System.arraycopy(from.getValue(), (int) (src - from.getKey()), to.getValue(), (int) (dest - to.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = at(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
