package host;

import com.netease.commandmatcher.model.CMDInterface;
import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.SocialMeshUtil;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Host stand-ins for the voice module's natives (engine library and command-matcher-lib), done in Java. */
public class ShadowVoiceNatives {
    /** FileUtil.fileMD5: the file's MD5 in hex, "" when it can't be read. */
    @Implements(FileUtil.class)
    public static class ShadowFileUtil {
        @Implementation
        protected static String fileMD5(String path) {
            try (FileInputStream in = new FileInputStream(path)) {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) {
                    md5.update(b, 0, n);
                }
                return FileUtil.byteArrayToHex(md5.digest());
            } catch (Exception e) {
                return "";
            }
        }
    }

    /** SocialMeshUtil: an HS256 JWT signed with the suite secret, and the WebSocket query path. */
    @Implements(SocialMeshUtil.class)
    public static class ShadowSocialMeshUtil {
        @Implementation
        protected static String generateJWT(String aid, String token, String rpcid, String suiteSecret, long currentTime) throws Exception {
            Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
            String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
            JSONObject claims = new JSONObject().put("aid", aid).put("token", token).put("rpcid", rpcid).put("iat", currentTime);
            String body = enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(suiteSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return head + "." + body + "." + enc.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        }

        @Implementation
        protected static String socialMeshQueryPath(String baseUrl) {
            return baseUrl + (baseUrl.contains("?") ? "&" : "?") + "type=voice";
        }
    }

    /**
     * The voice command decoder: a command is the energy envelope of its recording; recognition
     * picks the registered command whose envelope is closest (cosine similarity above sensitive1).
     */
    @Implements(CMDInterface.class)
    public static class ShadowCMDInterface {
        private static final int BANDS = 16;
        private final Map<Integer, float[]> commands = new HashMap<>();
        private final List<Short> samples = new ArrayList<>();
        private boolean init;
        private float threshold = 0.8f;

        @Implementation
        protected void SetOption(int modelType, int mode, float sensitive1, float sensitive2, float vadGap) {
            threshold = sensitive1;
        }

        @Implementation
        protected boolean InitDecoderJNI(byte[] model, byte[] pid, byte[] dict) throws Exception {
            if (model == null || model.length == 0) {
                return false;
            }
            JSONObject json = new JSONObject(new String(dict, StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String id = it.next();
                commands.put(Integer.parseInt(id), toEnvelope(Base64.getDecoder().decode(json.getString(id))));
            }
            init = true;
            return true;
        }

        @Implementation
        protected void SetVoiceAndComputeJNI(short[] buffer, int frameLen) {
            for (int i = 0; i < frameLen; i++) {
                samples.add(buffer[i]);
            }
        }

        @Implementation
        protected int RecognizeJNI() {
            float[] heard = envelope();
            int best = -1;
            double bestScore = threshold;
            for (Map.Entry<Integer, float[]> cmd : commands.entrySet()) {
                double dot = 0, a = 0, b = 0;
                for (int i = 0; i < BANDS; i++) {
                    dot += heard[i] * cmd.getValue()[i];
                    a += heard[i] * heard[i];
                    b += cmd.getValue()[i] * cmd.getValue()[i];
                }
                double score = a == 0 || b == 0 ? 0 : dot / Math.sqrt(a * b);
                if (score >= bestScore) {
                    bestScore = score;
                    best = cmd.getKey();
                }
            }
            return best;
        }

        @Implementation
        protected void StopDecoderJNI() {
            samples.clear();
        }

        @Implementation
        protected boolean IsInitJNI() {
            return init;
        }

        @Implementation
        protected void DeleteJNI(int id) {
            commands.remove(id);
        }

        @Implementation
        protected byte[] RegisterJNI(int id) {
            if (!init || samples.isEmpty()) {
                return null;
            }
            float[] env = envelope();
            commands.put(id, env);
            ByteBuffer out = ByteBuffer.allocate(BANDS * 4);
            for (float v : env) {
                out.putFloat(v);
            }
            return out.array();
        }

        private float[] envelope() {
            float[] env = new float[BANDS];
            int n = samples.size();
            for (int i = 0; i < n; i++) {
                env[(int) ((long) i * BANDS / n)] += Math.abs(samples.get(i));
            }
            samples.clear();
            return env;
        }

        private static float[] toEnvelope(byte[] bytes) {
            ByteBuffer in = ByteBuffer.wrap(bytes);
            float[] env = new float[BANDS];
            for (int i = 0; i < BANDS && in.remaining() >= 4; i++) {
                env[i] = in.getFloat();
            }
            return env;
        }
    }
}
