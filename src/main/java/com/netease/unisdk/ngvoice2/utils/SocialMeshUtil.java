/*
 * Builds and parses the text frames of a streaming voice link. buildRequest fills a
 * SocialMeshRequest, and encodeRequestBody turns it into header/body JSON with Base64 payload
 * layers. buildMessage then adds a four-character Base64 command tag and a comma in front.
 * Incoming frames go the other way: decodeResponseCMD reads the tag, getResponseBody strips it,
 * and checkResponseHeader, getResponseError, decodeResponseHeader and decodeBodyResponse read the
 * JSON that remains. VoiceModel carries one voice chunk out and one recognition result back, while
 * the native methods produce tokens and endpoint paths.
 */
package com.netease.unisdk.ngvoice2.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.unisdk.ngvoice2.log.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialMeshUtil {
    private static final String TAG = "SocialMeshUtil";
    /**
     * Command numbers written into the three-byte frame tag by buildMessage and
     * buildKeepLiveMessage; maincmd fills the two little-endian bytes and subcmd the last byte.
     */
    public static final int maincmd = 0x0001;
    public static final int subcmd = 0x0002;

    /**
     * Filled by decodeResponseCMD, which sets only maincmd and subcmd, so jsonData stays null
     * there.
     */
    public static class DecodedMessage {
        public int maincmd;
        public int subcmd;
        public String jsonData;
    }

    /**
     * Fields split by direction: type, voice and uid are written by sendVoiceToJson, isFinish,
     * speech and isDone are filled only by ResponseFromJson, and sequenceId and sessionId appear
     * in both.
     */
    public static class VoiceModel {
        public boolean isFinish;
        public int sequenceId;
        public String sessionId;
        public String speech;
        public boolean isDone;

        public String type;
        public String voice;
        public String uid;
        public String is_finish;

        /**
         * Returns null only if a put throws JSONException; a null string field leaves its key out
         * of the output.
         */
        public String sendVoiceToJson() {
            try {
                JSONObject json = new JSONObject();
                json.put("sequence_id", sequenceId);
                json.put("session_id", sessionId);
                json.put("type", type);
                json.put("voice", voice);
                json.put("uid", uid);
                return json.toString();
            } catch (JSONException e) {
                L.d(TAG, "", e);
            }
            return null;
        }

        /**
         * Returns null for null or empty input and for any parse failure; missing keys fall back
         * to the optX defaults (false, 0, empty string), so a returned model does not prove that
         * each field was sent.
         */
        public static VoiceModel ResponseFromJson(String jsonString) {
            try {
                if (TextUtils.isEmpty(jsonString)) {
                    return null;
                }
                JSONObject json = new JSONObject(jsonString);
                VoiceModel model = new VoiceModel();
                model.isFinish = json.optBoolean("is_finsh");
                model.sequenceId = json.optInt("sequence_id");
                model.sessionId = json.optString("session_id");
                model.speech = json.optString("speech");
                model.isFinish = json.optBoolean("is_finsh");
                model.isDone = json.optBoolean("done");
                return model;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public String toString() {
            return "VoiceModel{" +
                    "isFinish=" + isFinish +
                    ", sequenceId=" + sequenceId +
                    ", sessionId='" + sessionId + '\'' +
                    ", speech='" + speech + '\'' +
                    ", type='" + type + '\'' +
                    ", voice='" + voice + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }

    public static class ErrorModel {
        public int code;
        public String message;

        @Override
        public String toString() {
            return "ErrorModel{" +
                    "code=" + code +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    public static class SocialMeshRequest {

        public RequestHeader header;
        public RequestBody body;

        public static class RequestHeader {
            public String aid;
            public String token;
            public String rpcid;
            public int maincmd = 0x0001;
            public int subcmd = 0x0002;
        }

        public static class RequestBody {
            public int cmd;
            public RequestBody.RequestModel payload;

            public static class RequestModel {
                public String method = "POST";
                public String service = "xyq-voice";
                public String uri = "/stream_translate";
                public String headers;
                public String post_body;
            }
        }

    }

    static {
        // Runs once when the class is first used; it must succeed before any native method below
        // can run.
        System.loadLibrary("androidmainruns");
    }

    /**
     * Implemented in the native library; takes the same aid, token and rpcid that buildRequest
     * places in the header, plus a secret and a time value.
     */
    public static native String generateJWT(String aid, String token, String rpcid, String suiteSecret, long current_time);

    public static native String socialMeshQueryPath(String baseUrl);

    public static native String SocialMeshTokenPath(String fingerprint, String device_id, String baseUrl);

    /**
     * Decodes only the middle claims segment of a three-part token and does not examine the
     * signature segment. A wrong part count or bad Base64 throws IllegalArgumentException to the
     * caller, because only JSONException is caught and turned into null.
     */
    public static JSONObject decodeJWT(String jwtToken) {
        try {
            String[] parts = jwtToken.split("\\.");

            if (parts.length != 3) {
                throw new IllegalArgumentException("Invalid JWT format");
            }
            String payload = parts[1];
            // Token segments use the URL-safe alphabet, hence URL_SAFE; the platform decoder
            // treats trailing padding as optional.
            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE);
            String decodedString = new String(decodedBytes, StandardCharsets.UTF_8);
            return new JSONObject(decodedString);
        } catch (JSONException e) {
            L.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Only copies values in; method, service and uri keep the RequestModel defaults.
     * encodeRequestBody takes its command numbers from its own arguments, not from the header
     * defaults.
     */
    public static SocialMeshRequest buildRequest(String aid, String token, String rpcid, int cmd, String post_body) {
        SocialMeshRequest request = new SocialMeshRequest();

        request.header = new SocialMeshRequest.RequestHeader();
        request.header.aid = aid;
        request.header.token = token;
        request.header.rpcid = rpcid;

        request.body = new SocialMeshRequest.RequestBody();
        request.body.cmd = cmd;

        SocialMeshRequest.RequestBody.RequestModel payload = new SocialMeshRequest.RequestBody.RequestModel();
        payload.post_body = post_body;
        request.body.payload = payload;

        return request;
    }

    /**
     * The payload is Base64-encoded twice: post_body text is encoded inside the payload object,
     * and that whole object's JSON text is then encoded again as body.payload. For example,
     * post_body "hi" becomes "aGk=" inside the payload. Any failure, including a null payload or
     * post_body, is rethrown as RuntimeException.
     */
    public static String encodeRequestBody(SocialMeshRequest request, int maincmd, int subcmd) {
        try {
            JSONObject json = new JSONObject();

            JSONObject jsonHeader = new JSONObject();
            jsonHeader.put("", request.header.aid);
            jsonHeader.put("token", request.header.token);
            jsonHeader.put("rpcid", request.header.rpcid);
            jsonHeader.put("maincmd", maincmd);
            jsonHeader.put("", subcmd);

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("cmd", request.body.cmd);

            JSONObject jsonPayload = new JSONObject();
            jsonPayload.put("method", request.body.payload.method);
            jsonPayload.put("headers", new JSONObject());

            // NO_WRAP keeps the encoded text free of line breaks, so it stays one JSON string
            // value.
            jsonPayload.put("post_body", Base64.encodeToString(request.body.payload.post_body.getBytes("UTF-8"), Base64.NO_WRAP));

            jsonPayload.put("service", request.body.payload.service);
            jsonPayload.put("uri", request.body.payload.uri);

            jsonBody.put("payload", Base64.encodeToString(jsonPayload.toString().getBytes("UTF-8"), Base64.NO_WRAP));

            json.put("header", jsonHeader);
            json.put("body", jsonBody);

            return json.toString();

        } catch (Throwable e) {
            throw new RuntimeException("", e);
        }
    }

    /**
     * Returns false only when the header holds a nonzero errorcode. Unparseable input or a missing
     * header is caught and still yields true, and a missing errorcode reads as 0.
     */
    public static boolean checkResponseHeader(String responseMessage) {
        boolean checkFlag = true;
        try {
            JSONObject jsonObject = new JSONObject(responseMessage);
            JSONObject headerObject = jsonObject.getJSONObject("header");
            if (headerObject.optInt("errorcode") != 0) {
                checkFlag = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return checkFlag;
    }

    /*
    decode 响应header
    */
    public static SocialMeshRequest.RequestHeader decodeResponseHeader(String responseMessage) {
        // Any missing key or non-JSON input makes a getX call throw, and the method then returns
        // null rather than a partly filled header.
        try {
            JSONObject jsonResponse = new JSONObject(responseMessage);
            JSONObject header = jsonResponse.getJSONObject("header");
            SocialMeshRequest.RequestHeader socialMeshHeader = new SocialMeshRequest.RequestHeader();
            socialMeshHeader.maincmd = header.getInt("maincmd");
            socialMeshHeader.subcmd = header.getInt("");
            socialMeshHeader.rpcid = header.getString("rpcid");
            socialMeshHeader.aid = header.getString("");
            return socialMeshHeader;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
    decode 响应body
    * */
    public static String decodeBodyResponse(String responseMessage) {
        // Reverses the outer Base64 layer that encodeRequestBody applies to body.payload and
        // returns the UTF-8 text. Returns an empty string when payload is absent or empty, or when
        // anything fails.
        try {
            String payload = new JSONObject(responseMessage).getJSONObject("body").optString("payload");
            if (!TextUtils.isEmpty(payload)) {
                byte[] data = Base64.decode(payload, Base64.NO_WRAP);
                String text = new String(data, "UTF-8");
                return text;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the tag written by buildMessage: exactly four Base64 characters before the first
     * comma, decoding to three bytes. For example, maincmd 1 and subcmd 2 are written as bytes 01
     * 00 02 ("AQAC"), and reading them back little-endian gives 1 and 2. Returns null for a
     * missing or wrong-length tag or any decoding error.
     */
    public static DecodedMessage decodeResponseCMD(String message) {
        try {

            int commaIndex = message.indexOf(",");
            // Four Base64 characters carry exactly 24 bits, the three tag bytes, so other prefix
            // lengths are rejected before decoding.
            if (commaIndex < 0 || message.substring(0, commaIndex).length() != 4) {
                return null;
            }

            byte[] cmdBytes = Base64.decode(message.substring(0, commaIndex), Base64.NO_WRAP);

            if (cmdBytes.length != 3) {
                return null;
            }

            ByteBuffer cmdBuffer = ByteBuffer.wrap(cmdBytes).order(ByteOrder.LITTLE_ENDIAN);
            DecodedMessage decodeMessage = new DecodedMessage();
            // Masking with 0xffff and 0xff keeps the values unsigned, so a stored short of 0xFFFF
            // reads as 65535, not -1.
            decodeMessage.maincmd = (int) (cmdBuffer.getShort() & 0xffff);
            decodeMessage.subcmd = (int) (cmdBuffer.get() & 0xfF);

            L.d("SocialMeshUtil", "maincmd:" + decodeMessage.maincmd + "" + decodeMessage.subcmd);
            return decodeMessage;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same tag layout as buildMessage but fixes the last byte at 1: with maincmd 1 the
     * bytes are 01 00 01 ("AQAB"), followed by a comma and the suffix.
     */
    public static String buildKeepLiveMessage(String suffix) {
        return Base64.encodeToString(ByteBuffer.allocate(3)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) maincmd)
                .put((byte) 0x01).array(), Base64.NO_WRAP) + "," + suffix;
    }

    /**
     * The prefix always encodes the class constants, not the numbers passed to encodeRequestBody.
     * Three bytes always give four Base64 characters with no padding, which matches the length
     * check in decodeResponseCMD and getResponseBody.
     */
    public static String buildMessage(String body) {

        return Base64.encodeToString(ByteBuffer.allocate(3)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) maincmd)
                .put((byte) subcmd).array(), Base64.NO_WRAP) + "," + body;
    }

    /*
    去除cmd前缀，返回其后的消息内容
     */
    public static String getResponseBody(String message) {
        // Applies the same prefix-length rule as decodeResponseCMD but does not decode the tag. A
        // null message (caught) or a frame without a valid prefix gives an empty string.
        try {
            int commaIndex = message.indexOf(",");
            if (commaIndex < 0 || message.substring(0, commaIndex).length() != 4) {
                return "";
            }
            return message.substring(commaIndex + 1);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";

    }

    /*
    decode 响应errorModel
     */
    public static ErrorModel getResponseError(String responseMessage) {
        // Needs both errorcode and errormsg. If either is missing, or the input does not parse,
        // the result is a fresh ErrorModel with code 0 and a null message.
        try {
            JSONObject jsonObject = new JSONObject(responseMessage);
            JSONObject headerObject = jsonObject.getJSONObject("header");
            int errorcode = headerObject.getInt("errorcode");
            String errormsg = headerObject.getString("errormsg");
            ErrorModel errorModel = new ErrorModel();
            errorModel.code = errorcode;
            errorModel.message = errormsg;
            return errorModel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new ErrorModel();
    }

    /*
   decode 响应header
    */
    public static SocialMeshRequest.RequestHeader getResponseHeader(String responseMessage) {
        // Reads the same keys as decodeResponseHeader in a different order and returns null on any
        // failure in the same way.
        try {
            JSONObject jsonResponse = new JSONObject(responseMessage);
            JSONObject header = jsonResponse.getJSONObject("header");
            SocialMeshRequest.RequestHeader socialMeshHeader = new SocialMeshRequest.RequestHeader();
            socialMeshHeader.aid = header.getString("");
            socialMeshHeader.rpcid = header.getString("rpcid");
            socialMeshHeader.maincmd = header.getInt("maincmd");
            socialMeshHeader.subcmd = header.getInt("");
            return socialMeshHeader;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
