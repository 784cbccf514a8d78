// Stands in for the device's audio effects engine: Robolectric's effect shadows don't cover SDK 35's
// native_setup and keep each effect's values apart, answering no band levels, presets or strengths. Here,
// as on a device, the effects of one type on one audio session share one engine (its parameters and its
// on/off state) for as long as one of them is not released; the equalizer has five bands (-15..15 dB) and
// five presets that set their levels, its properties carry the preset and the band levels, and bass boost
// and reverb answer as a device's do. Registered in src/test/resources/robolectric.properties.
package host;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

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

    /** One engine per effect type and audio session: its parameters, its on/off state and its handles. */
    static class Engine {
        final Map<ByteBuffer, ByteBuffer> parameters = new HashMap<>();
        boolean enabled;
        int handles;
    }

    static final Map<String, Engine> ENGINES = new HashMap<>();

    /** SDK 35's native_setup, which the stock shadow does not cover; each effect then works on the engine of its type and session. */
    @Implements(android.media.audiofx.AudioEffect.class)
    public static class Base extends ShadowAudioEffect {
        private String engineKey;
        Engine engine;

        @Implementation
        protected int native_setup(Object ref, String type, String uuid, int priority, int session, int deviceType,
                String deviceAddress, int[] id, Object[] desc, android.os.Parcel attribution, boolean probe) {
            engineKey = type + "/" + session;
            engine = ENGINES.get(engineKey);
            if (engine == null) {
                engine = new Engine();
                ENGINES.put(engineKey, engine);
            }
            engine.handles++;
            return native_setup(ref, type, uuid, priority, session, id, desc, "");
        }

        @Override
        @Implementation
        protected void native_release() {
            super.native_release();
            if (engine != null && --engine.handles == 0) {
                ENGINES.remove(engineKey);
            }
            engine = null;
        }

        @Override
        @Implementation
        protected int native_setEnabled(boolean enabled) {
            engine.enabled = enabled;
            return 0;
        }

        @Override
        @Implementation
        protected boolean native_getEnabled() {
            return engine.enabled;
        }

        void put(ByteBuffer key, ByteBuffer value) {
            engine.parameters.put(key, value);
        }

        ByteBuffer get(ByteBuffer key) {
            ByteBuffer value = engine.parameters.get(key);
            return value != null ? value : getDefaultParameter(key).orElse(ints(0));
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            put(ByteBuffer.wrap(Arrays.copyOf(param, psize)), ByteBuffer.wrap(Arrays.copyOf(value, vsize)));
            return 0;
        }

        @Override
        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer v = get(ByteBuffer.wrap(Arrays.copyOf(param, psize)));
            v.rewind();
            int size = Math.min(v.remaining(), vsize);
            v.get(value, 0, size);
            v.rewind();
            return size;
        }

        @Resetter
        public static void reset() {
            ShadowAudioEffect.reset();
            ENGINES.clear();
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

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            int[] k = keys(ByteBuffer.wrap(param, 0, psize));
            ByteBuffer v = ByteBuffer.wrap(value, 0, vsize).order(ByteOrder.nativeOrder());
            switch (k[0]) {
                case 2: // a band level: the curve is now Custom
                    super.native_setParameter(psize, param, vsize, value);
                    put(ints(6), shorts((short) -1));
                    break;
                case 6: // a preset sets its levels
                    usePreset(v.getShort(0));
                    break;
                case 9: // properties: the preset, or with none (-1) the band levels
                    short preset = v.getShort(0);
                    if (preset >= 0) {
                        usePreset(preset);
                    } else {
                        for (int b = 0; b < FREQ.length; b++) {
                            put(ints(2, b), shorts(v.getShort(4 + 2 * b)));
                        }
                        put(ints(6), shorts((short) -1));
                    }
                    break;
                default:
                    super.native_setParameter(psize, param, vsize, value);
            }
            return 0;
        }

        private void usePreset(short preset) {
            for (int b = 0; b < FREQ.length; b++) {
                put(ints(2, b), shorts(LEVELS[preset][b]));
            }
            put(ints(6), shorts(preset));
        }

        @Override
        ByteBuffer get(ByteBuffer key) {
            if (keys(key)[0] != 9) {
                return super.get(key);
            }
            // properties: current preset, number of bands, then each band's level
            ByteBuffer p = ByteBuffer.allocate(4 + 2 * FREQ.length).order(ByteOrder.nativeOrder());
            p.putShort(get(ints(6)).order(ByteOrder.nativeOrder()).getShort(0)).putShort((short) FREQ.length);
            for (int b = 0; b < FREQ.length; b++) {
                p.putShort(get(ints(2, b)).order(ByteOrder.nativeOrder()).getShort(0));
            }
            p.rewind();
            return p;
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
