/*
 * Maps a caller's language code to a language and region pair for PermissionTextUtils, and reads
 * localized strings through the same utility. Matching ignores case. A null code changes nothing.
 * A code that matches no branch still reaches setLanguageAndRegion, with both values left null.
 */
package com.netease.ntunisdk.permissionkit;

import android.content.Context;

import com.netease.ntunisdk.modules.permission.utils.PermissionTextUtils;

/**
 * @Description 提供本地语言相关的参数
 */
public class LanguageProxy {

    /**
     * Delegates the lookup of the resource to PermissionTextUtils with the given context.
     */
    public static String getString(Context context, int resourceId) {
        return PermissionTextUtils.getString(context, resourceId);
    }

    /**
     * Accepts both script-style codes (ZH_HANS, ZH_HANT) and region-style codes (ZH_CN, ZH_HK,
     * ZH_TW) for Chinese; every other language is a bare two-letter code.
     */
    public static void setLanguageCode(String languageCode) {
        if (languageCode != null) {
            String language = null;
            String region = null;

            // ZH_HANS and ZH_CN both give zh with region CN, so simplified Chinese always uses the
            // mainland region.
            if ("ZH_HANS".equalsIgnoreCase(languageCode)
                    || "ZH_CN".equalsIgnoreCase(languageCode)
                    ) {
                language = "zh";
                region = "CN";
            } else if("ZH_HANT".equalsIgnoreCase(languageCode)
                    ||"ZH_HK".equalsIgnoreCase(languageCode)
                    ){
                // ZH_HANT shares the HK region with ZH_HK, while ZH_TW below gets its own TW
                // region.
                language = "zh";
                region = "HK";
            } else if ("ZH_TW".equalsIgnoreCase(languageCode)) {
                language = "zh";
                region = "TW";
            } else if ("EN".equalsIgnoreCase(languageCode)) {
                language = "en";
                region = "US";
            } else if ("JA".equalsIgnoreCase(languageCode)) {
                language = "ja";
                region = "JP";
            }else if ("KO".equalsIgnoreCase(languageCode)) {
                language = "ko";
                region = "KR";
            }else if ("PT".equalsIgnoreCase(languageCode)) {
                language = "pt";
                region = "PT";
            }else if ("RU".equalsIgnoreCase(languageCode)) {
                language = "ru";
                region = "RU";
            }else if ("DE".equalsIgnoreCase(languageCode)) {
                language = "de";
                region = "DE";
            }else if ("ES".equalsIgnoreCase(languageCode)) {
                language = "es";
                region = "ES";
            }else if ("TH".equalsIgnoreCase(languageCode)) {
                language = "th";
                region = "TH";
            }else if ("VI".equalsIgnoreCase(languageCode)) {
                language = "vi";
                region = "VN";
            }else if ("TR".equalsIgnoreCase(languageCode)) {
                language = "tr";
                region = "TR";
            }else if ("HI".equalsIgnoreCase(languageCode)) {
                // HI selects the IN region, but a code of IN selects language in with region ID,
                // so the same two letters mean different things depending on which side they end
                // up on.
                language = "hi";
                region = "IN";
            }else if ("IN".equalsIgnoreCase(languageCode)) {
                language = "in";
                region = "ID";
            }else if ("FR".equalsIgnoreCase(languageCode)) {
                language = "fr";
                region = "FR";
            }else if ("AR".equalsIgnoreCase(languageCode)) {
                language = "ar";
                region = "AE";
            }else if ("MS".equalsIgnoreCase(languageCode)) {
                language = "ms";
                region = "MY";
            }else if ("IT".equalsIgnoreCase(languageCode)) {
                language = "it";
                region = "IT";
            }
            // Also runs for unmatched codes, passing null for both language and region.
            PermissionTextUtils.setLanguageAndRegion(language, region);
        }
    }
}
