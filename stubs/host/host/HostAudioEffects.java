package host;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stands in for the device's audio effects engine: Robolectric's effect shadows don't cover SDK 35's
 * native_setup and answer no band levels, presets or strengths, so here the equalizer has five bands
 * (-15..15 dB) and five presets that set their levels, and bass boost and reverb answer as a device's do.
 * Registered in src/test/resources/robolectric.properties.
 */
public class HostAudioEffects {
    static ByteBuffer shorts(short... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 2).order(ByteOrder.nativeOrder());
        for (short s : v) b.putShort(s);
        b.rewind();
        return b;
    }
    static ByteBuffer ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(v.length * 4).order(ByteOrder.nativeOrder());
        for (int s : v) b.putInt(s);
        b.rewind();
        return b;
    }
    static int[] keys(ByteBuffer p) {
        ByteBuffer b = p.duplicate().order(ByteOrder.nativeOrder());
        b.rewind();
        int[] k = new int[b.remaining() / 4];
        for (int i = 0; i < k.length; i++) k[i] = b.getInt();
        return k;
    }

    /** SDK 35's native_setup, which the stock shadow does not cover, so effects are listed with their session. */
    @Implements(android.media.audiofx.AudioEffect.class)
    public static class Base extends ShadowAudioEffect {
        @Implementation
        protected int native_setup(Object ref, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, android.os.Parcel attribution, boolean probe) {
            return native_setup(ref, type, uuid, priority, session, id, desc, "");
        }
    }

    @Implements(Equalizer.class)
    public static class Eq extends Base {
        static final String[] NAMES = {"Normal", "Classical", "Dance", "Flat", "Jazz"};
        static final short[][] LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {0, 0, 0, 0, 0}, {400, 200, -200, 200, 500}};
        static final int[] FREQ = {60000, 230000, 910000, 3600000, 14000000};

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
            int[] k = keys(p);
            switch (k[0]) {
                case 0: return Optional.of(shorts((short) 5));
                case 1: return Optional.of(shorts((short) -1500, (short) 1500));
                case 2: return Optional.of(shorts((short) 0));
                case 3: return Optional.of(ints(FREQ[k[1]]));
                case 6: return Optional.of(shorts((short) -1));
                case 7: return Optional.of(shorts((short) NAMES.length));
                case 8: {
                    byte[] n = new byte[32];
                    byte[] s = NAMES[k[1]].getBytes();
                    System.arraycopy(s, 0, n, 0, s.length);
                    return Optional.of(ByteBuffer.wrap(n));
                }
                default: return Optional.empty();
            }
        }

        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int r = super.native_setParameter(psize, param, vsize, value);
            int[] k = keys(ByteBuffer.wrap(param, 0, psize));
            if (k[0] == 6) {
                short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort();
                for (int b = 0; b < 5; b++) {
                    byte[] key = ints(2, b).array();
                    super.native_setParameter(8, key, 2, shorts(LEVELS[preset][b]).array());
                }
            }
            return r;
        }
    }

    @Implements(BassBoost.class)
    public static class Bass extends Base {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
            int[] k = keys(p);
            return Optional.of(k[0] == 0 ? ints(1) : shorts((short) 0));
        }
    }

    @Implements(PresetReverb.class)
    public static class Reverb extends Base {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
            return Optional.of(shorts((short) 0));
        }
    }
}
