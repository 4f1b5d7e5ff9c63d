/*
 * Describes one download unit: a URL, a target path and a temp path beside it, an expected hash, a
 * chosen mirror, and either a total size or a byte range from first to last. The factories build
 * units from JSON entries or from string rows of a file list, resolving relative URLs against
 * model.rooturi and relative paths against model.rootpath. check validates the fields, onDlStart
 * prepares the temp file's directory, and onDlFinish renames the temp file onto filepath.
 * dlFinished caches whether the final file already matches size and hash. split cuts a range into
 * sibling units that share the URL and mirror.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.io.DigestIo;
import com.dev.downloader.io.ParamFileIo;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件下载单位
 */
public class DownFile implements Cloneable {
    private static final String TAG = DownFile.class.getSimpleName();
    /**
     * Cache for simpleHashCode; 0 means not yet computed.
     */
    public int cachedHashCode;
    /**
     * Set by tryDeleteTmp to the temp file's last non-zero length before it was deleted.
     */
    public long cachedTmpLength;
    public BaseModel base;
    public String targeturl;
    public String filepath;
    public String tmpfilepath;
    public String filepathOrigin;
    /**
     * Read through size(), which prefers the range length when last > first.
     */
    private long size;
    /**
     * -1 marks an unset bound; a range is active only when last > first and size <= 0.
     */
    public long first;
    public long last;
    public long woffset;
    public String hash;
    public String lastHost;
    public String subType;
    public List<DownFile> originals;
    /** 0 not checked yet; 1 downloaded; 2 not downloaded */
    private int ogDownloaded = 0;
    /** mirrorIndex index on urls */
    private short mirrorIndex = -1;
    /**
     * Created by setMirrorIndex and marks every non-negative mirror index ever assigned.
     */
    public MirrorBit mirrorBit = null;
    public String cachedLocalOgHash, cachedLocalDlHash;
    private DigestIo digest;

    private int simpleHashCode = 0;


    public DownFile(BaseModel model) {
        base = model;
        originals = null;
    }

    /**
     * Validates the "downlist" section, returns an error message or null
     */
    public static String checkDlList(BaseModel model, JSONObject downJson, final int pkgLimitSize) {
        // Later checks overwrite earlier messages, so only the last failing check is reported;
        // with count 0, offset -1 and a valid model, the offset message is returned.
        String ret = null;

        JSONObject tmp;
        if (null != (tmp = downJson.optJSONObject("downlist"))) {
            int count = tmp.optInt("count"), offset = tmp.optInt(
                "offset");
            // The window count - offset must fit the limit: count 10, offset 2, limit 5 gives 8 >
            // 5 and fails.
            if (0 >= count || count - offset > pkgLimitSize) {
                ret = "invalid [count] in downlist";
                LogUtil.e(TAG, "invalid [count] in downlist");
            }
            if (0 > offset) {
                ret = "invalid [offset] in downlist";
                LogUtil.e(TAG, "invalid [offset] in downlist");
            }
            if (!model.dltValid) {
                ret = "invalid [count] or [offset] in downlist";
                LogUtil.e(TAG, "invalid [count] or [offset] in downlist");
            }
        }

        return ret;
    }

    /**
     * A non-positive expected size counts as a match whatever the local length.
     */
    private boolean isSizeEqual(String path) {
        final long thisSize = size();
        final long localSize = new File(path).length();
        return 0L >= thisSize || thisSize == localSize;
    }

    public static DownFile newInstance(BaseModel model, JSONObject downJson) {
        DownFile file;
        file = new DownFile(model);
        String compositeurl = downJson.optString("targeturl");
        // With no rooturi the URL is used as given; otherwise it is appended to rooturi unless it
        // already contains the root or starts with "http".
        boolean hasRoot = true;
        if (null != model.rooturi) {
            hasRoot = compositeurl.contains(model.rooturi.toString());
            hasRoot |= compositeurl.startsWith("http");
        }
        file.targeturl = hasRoot ? downJson.optString("targeturl") : Uri.withAppendedPath(
            model.rooturi, compositeurl).toString();
        file.targeturl = Untitles.getEncodedUrl(file.targeturl);
        file.filepath = downJson.optString("filepath");
        // Missing numeric fields fall back to the string "-1".
        file.size = Untitles.get(downJson.optString("size", "-1"));
        file.first = Untitles.get(downJson.optString("first", "-1"));
        file.last = Untitles.get(downJson.optString("last", "-1"));
        file.woffset = Untitles.get(downJson.optString("woffset", "-1"));
        // Uses "hash" if present, else "md5".
        file.hash = downJson.optString("hash", downJson.optString("md5"));
        file.filepathOrigin = file.filepath;
        // A path that already contains rootpath is taken as is; any other is resolved under
        // rootpath.
        File filepath = file.filepathOrigin.contains(model.rootpath) ?
            new File(file.filepathOrigin) :
            new File(model.rootpath, file.filepathOrigin);
        file.filepath = filepath.getPath();
        // simpleHash reads filepath, targeturl, size, first and last, so the temp name must be
        // built only after those are set.
        file.tmpfilepath = new File(filepath.getParentFile(), file.tmpFileName()).getPath();
        // subtype
        file.subType = DownloadTypeUtil.parseType(file.targeturl);
        // The model adopts the first non-Other subtype it meets while its own type is still empty.
        if (TextUtils.isEmpty(model.type) && !DownloadType.Other.value.equalsIgnoreCase(file
            .subType))
            model.type = file.subType;
        return file;
    }

    /**
     * Expects file as {url, first, last, size, hash, path}; Long.parseLong throws
     * NumberFormatException on non-numeric fields.
     */
    public static DownFile newInstance(BaseModel model, final String[] file) {
        DownFile tmpfile;
        tmpfile = new DownFile(model);
        boolean hasRoot = true;
        if (null != model.rooturi) {
            hasRoot = file[0].contains(model.rooturi.toString());
            hasRoot |= file[0].startsWith("http");
        }
        tmpfile.targeturl = hasRoot ? file[0] : Uri.withAppendedPath(model.rooturi, file[0])
            .toString();
        tmpfile.targeturl = Untitles.getEncodedUrl(tmpfile.targeturl);
        tmpfile.first = Long.parseLong(file[1]);
        tmpfile.last = Long.parseLong(file[2]);
        tmpfile.size = Long.parseLong(file[3]);
        // When first, last and size are all negative, size becomes 0.
        tmpfile.size = tmpfile.first < 0L && tmpfile.last < 0 && 0 > tmpfile.size ? 0L : tmpfile
            .size;
        // An all-zero row is turned back into "no range" with first and last of -1.
        if (tmpfile.first == 0L && tmpfile.last == 0L && tmpfile.size == 0L) {
            tmpfile.last = -1L;
            tmpfile.first = -1L;
        }
        tmpfile.hash = file[4];
        tmpfile.filepathOrigin = file[5];
        File filepath = tmpfile.filepathOrigin.contains(tmpfile.base.rootpath) ?
            new File(tmpfile.filepathOrigin) :
            new File(tmpfile.base.rootpath, tmpfile.filepathOrigin);
        tmpfile.filepath = filepath.getPath();
        tmpfile.tmpfilepath = new File(filepath.getParentFile(), tmpfile.tmpFileName()).getPath();
        // subtype
        tmpfile.subType = DownloadTypeUtil.parseType(tmpfile.targeturl);
        if (TextUtils.isEmpty(model.type) && !DownloadType.Other.value.equalsIgnoreCase(tmpfile
            .subType)) {
            model.type = tmpfile.subType;
        }
        return tmpfile;
    }

    /** downJson to List<DownFile> */
    public static List<DownFile> newInstances(BaseModel model, JSONObject json) {
        // JSON "downfile" entries come first; file-list rows are then added by ParamFileIo.
        List<DownFile> files = new LinkedList<>();
        JSONArray fileList = json.optJSONArray("downfile");
        if (null != fileList && 0 < fileList.length()) {
            for (int i = 0; i != fileList.length(); ++i) {
                JSONObject obj = fileList.optJSONObject(i);
                if (null != obj) {
                    files.add(newInstance(model, obj));
                }
            }
        }
        // A model-level file list takes precedence; the "downlist" path and its offset/count
        // window are used only when dltFilelist is empty.
        if (!TextUtils.isEmpty(model.dltFilelist)) {
            File filelist = new File(model.dltFilelist);
            if (filelist.exists() && filelist.isFile() && 0L < filelist.length()) {
                new ParamFileIo().read(model, filelist, files);
            }
        } else if (json.has("downlist")) {
            JSONObject subFileObj = json.optJSONObject("downlist");
            if (null != subFileObj) {
                File filelist = new File(subFileObj.optString("filelist"));
                int count = subFileObj.optInt("count");
                int offset = subFileObj.optInt("offset");
                if (filelist.exists() && filelist.isFile() && 0L < filelist.length()) {
                    new ParamFileIo().read(model, filelist, files, offset, count);
                }
            }
        }
        return files;
    }

    /** download file save name */
    private String tmpFileName() {
        return simpleHash() + ".orbit.tmp";
    }

    /** returns an error message, or an empty string when the params are valid */
    public String check() {
        // Each failing check overwrites the previous message, so the last one that fails is
        // returned.
        String checkResult = "";
        if (first > last)
            checkResult = "invalid param [first], [first] must be smaller than [last]";
        if (last > 0 && first < 0)
            checkResult = "invalid param [first], [first] and [last] should not be less than 0 " +
                "either";
        // Giving both a range and a size is not an error: size is dropped to -1 and range mode
        // wins.
        if (last > 0 && size > 0) {
            LogUtil.i(TAG, "invalid param [last], [first-last] mode should not work with " +
                "[size]");
            size = -1;
        }
        if (TextUtils.isEmpty(targeturl) || !Untitles.isHttpsUrl(
            targeturl)) {
            checkResult = "invalid param [targeturl]: " + targeturl + " must be a valid url";
        }
        if (!isOtherType() && targeturl.startsWith("http:")) {
            checkResult = "invalid param [targeturl]: list/patch mode do not support http, https " +
                "is required";
        }

        // Any URL that does not start with "http" fails here, whatever the earlier checks decided.
        if (!targeturl.startsWith("http")) {
            checkResult = "invalid param [targeturl]: url https is required";
        }

        if (TextUtils.isEmpty(filepath) && !base.rammode)
            checkResult = "invalid param [filepath]: filepath";
        if (isListType() && isFirstLastType()) {
            checkResult = "invalid param [first/last], list mode not support [first/last] mode";
        }
        if (isFirstLastType() && TextUtils.equals(subType, DownloadType.Update.value)) {
            checkResult = "[" + targeturl + "] may be list type url, but first/last set";
        }
        // Both the temp name and the target name are limited to 200 characters.
        if (new File(tmpfilepath).getName().length() > 200 || new File(filepath).getName()
            .length() > 200) {
            checkResult = "please shorten the file name, its length's been too long: " + filepath;
        }
        if (!TextUtils.isEmpty(checkResult)) {
            checkResult = checkResult + ": " + this;
            LogUtil.e(TAG, checkResult);
        }
        return checkResult;
    }

    /**
     * Renew units (list type, base.isrenew or rammode) never count as finished.
     */
    public boolean dlFinished() {
        if (!isRenew()) {
            // The result is cached in ogDownloaded, so the existence, size and hash checks run
            // once until resetDlState clears it.
            if (0 == ogDownloaded) {
                File origin = new File(filepath);
                if (!origin.exists())
                    ogDownloaded = 2;
                else {
                    long get_filesize = size();
                    // A non-positive expected size skips the length comparison.
                    boolean bdown = 0L >= get_filesize || get_filesize == origin.length();    // 获取到filesize
                    // 给出大小判断
                    bdown = bdown && (TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash)
                        || isHashEquals(localOgHash()));   // 获取到hash 给出hash判断
                    ogDownloaded = bdown ? 1 : 2;
                }
            }

            return 1 == ogDownloaded;
        }

        return false;
    }

    /** return true when can dl from breakPoint  */
    public boolean dlParted() {
        // Any non-empty temp file means the download can resume from where it stopped.
        return tmpFileLength() > 0;
    }

    /** archives size in init directory */
    public long fmFileLength() {
        File origin = new File(filepath);
        return origin.exists() && origin.isFile() ? origin.length() : 0L;
    }

    /** index of the mirror used to download this file */
    public short getMirrorIndex() {
        return mirrorIndex;
    }

    public boolean isDlSizeEqual() {
        return isSizeEqual(tmpfilepath);
    }

    public boolean isFirstLastType() {
        // True only when size is non-positive and last > first; size -1, first 0, last 100 gives
        // true.
        return 0L >= size && last > first;
    }

    public boolean isHashEquals(String otherHash) {
        // An empty or "NotMD5" expected hash matches anything; otherwise the comparison ignores
        // case and fails on an empty otherHash.
        return TextUtils.isEmpty(hash) || "NotMD5".equalsIgnoreCase(hash)
            || (!TextUtils.isEmpty(otherHash) && TextUtils.equals(hash.toLowerCase(
            Locale.US), otherHash.toLowerCase(Locale.US)));
    }

    /** is or is going update */
    public boolean isListType() {
        // Either the base is list type, or the subtype is Update or List while the base is neither
        // Other nor Patch.
        return base.isListType() || (!base.isOtherType() && !base.isPatchType()
            && (TextUtils.equals(subType, DownloadType.Update.value)
            || TextUtils.equals(subType, DownloadType.List.value)));
    }

    public boolean isOtherType() {
        return DownloadType.Other.value.equalsIgnoreCase(subType)
            || base.isOtherType();
    }

    public boolean isPatchType() {
        // Either the base is patch type, or the subtype is Gdl, Gph, Gsf or Patch while the base
        // is neither Other nor List.
        return base.isPatchType() || (!base.isOtherType() && !base.isListType()
            && (TextUtils.equals(subType, DownloadType.Gdl.value)
            || TextUtils.equals(subType, DownloadType.Gph.value)
            || TextUtils.equals(subType, DownloadType.Gsf.value)
            || TextUtils.equals(subType, DownloadType.Patch.value)));
    }

    public boolean isRenew() {
        return isListType() || base.isrenew || base.rammode;
    }

    /** download file's hash */
    public String localDlHash() {
        // The DigestIo is created once, but digestDl is called on every call and its result is
        // stored in cachedLocalDlHash.
        if (null == digest) {
            digest = new DigestIo(this);
        }
        return cachedLocalDlHash = digest.digestDl();
    }

    /** origin file's hash */
    public String localOgHash() {
        if (null == digest) {
            digest = new DigestIo(this);
        }
        return cachedLocalOgHash = digest.digestOg();
    }

    public void onDlError() {

    }

    /** rename from tempFile to originFile, set ogDownloaded flag */
    public void onDlFinish() {
        // Marks the unit downloaded even in rammode or when no temp file exists; an existing
        // target file is only logged before the rename.
        if (!base.rammode) {
            File origin = new File(filepath), temp = new File(tmpfilepath);
            if (origin.exists() && origin.isFile() && 0 < origin.length()) {
                LogUtil.i(TAG, "[" + origin + "] already exist");
            }
            if (temp.exists() && temp.isFile())
                temp.renameTo(origin);
        } else {
            LogUtil.i(TAG, "no rename in rammode");
        }
        ogDownloaded = 1;
    }

    /** creates the tmp file's directory; list type drops the old tmp file */
    public void onDlStart() {
        if (!base.rammode) {
            File tmp = new File(tmpfilepath);
            Untitles.mkdir(tmp.getParentFile());
            // List-type units delete any old temp file, so they always start over instead of
            // resuming.
            if (isListType()) {
                tmp.delete();
            }
        } else {
            LogUtil.i(TAG, "no mkdir in rammode");
        }
    }

    /** reset file's downloaded flag to initial state */
    public void resetDlState() {
        ogDownloaded = 0;
    }

    /** set mirror used to download this file */
    public void setMirrorIndex(short mirrorIndex) {
        // Setting the current index again does nothing; a negative index updates the field but
        // sets no bit.
        if (mirrorIndex != this.mirrorIndex) {
            this.mirrorIndex = (short) mirrorIndex;

            if (mirrorBit == null)
                mirrorBit = new MirrorBit();
            if (this.mirrorIndex >= 0)
                mirrorBit.set(this.mirrorIndex);
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** use path,first and last to distinguish the files */
    public String simpleHash() {
        // Combines three parts: hash of path plus URL, hash of size, first and last, and the sum
        // of the two string lengths; a 3-character path and a 20-character URL give a last part of
        // "23".
        String base = filepath + "_" + targeturl, content = size + "_" + first + "_" + last,
            field = filepath.length() + targeturl.length() + "";
        return base.hashCode() + "_" + content.hashCode() + "_" + field;
    }

    public int simpleHashCode() {
        // A simpleHash whose hashCode is 0 is recomputed on every call, because 0 means not
        // cached.
        return 0 != cachedHashCode ? cachedHashCode : (cachedHashCode = simpleHash().hashCode());
    }

    /** file's size */
    public long size() {
        // The range wins when valid: first 100, last 300 gives 200 whatever size holds.
        return last > first ? last - first : size;
    }

    /** split DownFile into several parts */
    public DownFile[] split(final int nums, final long merge) {
        // Each middle slice is merge / nums bytes and the first slice takes the remainder: size
        // 1000, merge 1000, nums 3 gives 333 per slice and ranges [0,334), [334,667), [667,1000).
        // With nums 1 the loop is skipped and ret[0] is overwritten by the full range.
        DownFile[] ret = new DownFile[nums];
        final long wholesize = size();
        final long eachsize = merge / nums;
        long from = Math.max(0L, first);
        long to = from + (wholesize - (nums - 1) * eachsize);
        // The first slice writes to this unit's temp path and the others to "-slice-" files beside
        // filepath; every slice uses "NotMD5", so none is hash-checked.
        ret[0] = newInstance(this.base, new String[]{targeturl, from + "", to + "", "-1",
            "NotMD5", tmpfilepath});
        for (int i = 1; i < nums - 1; ++i) {
            ret[i] = newInstance(this.base, new String[]{targeturl, "" + to, "" + (to + eachsize),
                "-1", "NotMD5", "" + filepath + "-slice-" + to + "-" + (to + eachsize) + "" + "" +
                ".orbit.tmp"});
            to += eachsize;
        }
        ret[nums - 1] = newInstance(this.base, new String[]{targeturl, "" + to, "" + (from +
            wholesize), "-1", "NotMD5", filepath + "-slice-" + to + "-" + (from + wholesize) + "" +
            ".orbit.tmp"});

        // The field is copied directly, bypassing setMirrorIndex, so slices keep a null mirrorBit.
        for (DownFile one : ret)
            one.mirrorIndex = mirrorIndex;

        return ret;
    }

    public long tmpFileLength() {
        File tmp = new File(tmpfilepath);
        return tmp.exists() && tmp.isFile() ? tmp.length() : 0L;
    }

    @Override
    public String toString() {
        return "[" + "targeturl='" + targeturl + '\'' + ", filepath='" + filepath + '\'' + ", " +
            "size=" + size + ", first=" + first + ", last=" + last + ", hash='" + hash + '\'' +
            ", mirrorIndex=" + mirrorIndex + ']';
    }

    public void tryDeleteTmp() {
        File tmp = new File(tmpfilepath);
        // The recorded length keeps its previous value when the temp file is missing or empty.
        long length = tmp.length();
        if (0 < length)
            cachedTmpLength = length;
        final boolean del = tmp.delete();
        LogUtil.i(TAG, "del tmp file:" + tmpfilepath + ":" + del);
    }
}
