/*
 * Masks matched words in a text. Every pattern from PatternLoader runs over formatContent and
 * flags the char offsets it covers. content is then rebuilt code point by code point, with each
 * run of flagged code points collapsed into a single mask text. Both strings must have the same
 * code point count, because the flags found in one are applied by position to the other. Outcomes,
 * including timeouts on thread interruption and errors, come back as ResultBuilder strings
 * together with the keys of the matching patterns.
 */
package com.netease.environment.filter;

import android.content.Context;

import com.netease.environment.regex.Matcher;
import com.netease.environment.regex.Pattern;
import com.netease.environment.rules.PatternLoader;
import com.netease.environment.settings.ErrorReporter;
import com.netease.environment.settings.SettingsStore;
import com.netease.environment.util.Logger2;
import com.netease.environment.util.ResultBuilder;
import com.netease.environment.util.TextConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 执行屏蔽词替换动作
 */
public class WordReplacer {
  
  private static final String TAG = "OooO0OO";

  /**
   * 先遍历所有规则，在formatContent中标记命中的字符位置
   * 再按码点遍历，将content中对应的连续命中区间替换为一次屏蔽文本
   */
  public static String replaceWords(Context context, String content, String formatContent) {
    String contentWithUniCode = content;
    //根据设置先转换原文，再计算码点长度
    if (SettingsStore.isUninstallEnabled()) {
      contentWithUniCode = TextConverter.convert(content);
    }
    // Only the length uses the converted text; the rebuilt output still copies chars from the
    // unconverted content.
    int len = Character.codePointCount(contentWithUniCode, 0, contentWithUniCode.length());
    int lenOfFormat = Character.codePointCount(formatContent, 0, formatContent.length());
    if (len != lenOfFormat) {
      Logger2.debug(TAG, "source length:" + len + " format length:" + lenOfFormat);
      // On a length mismatch, the whole text is replaced by the mask text with an empty list of
      // matched keys.
      return ResultBuilder.buildWithMatches(206, SettingsStore.getMaskText(), new ArrayList(), "R_1");
    }
    try {
      Logger2.debug(TAG, "replace words fast mode");
      boolean isMaskPattern = false;

      // Interruption is polled here and after each match so an interrupted thread stops with a
      // timeout result; Thread.interrupted also clears the flag.
      if (Thread.interrupted()) {
        return ResultBuilder.build(100, "time out", "-1", "R_6");
      }
      //高速模式继续
      List<String> matchedStrings = new ArrayList<>();
      Map<String, Pattern> patternsMap = PatternLoader.loadPatterns(context);
      // Flags are indexed by UTF-16 char offset in formatContent, the unit that match start and
      // end use, not by code point.
      int[] match = new int[formatContent.length()];
      Iterator<Map.Entry<String, Pattern>> iterator = patternsMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, Pattern> entry = iterator.next();
        String key = "";
        try {
          key = entry.getKey();
          Pattern pattern = entry.getValue();

          // isReady chooses between collecting all matches at once and iterating with find; both
          // paths flag the same char spans and set isMaskPattern.
          if (SettingsStore.isReady()) {
            //pcre匹配
            List<Matcher> matches = pattern.matchers(formatContent);
            if (matches != null && matches.size() > 0) {
              isMaskPattern = true;
            } else {
              isMaskPattern = false;
            }
            if (isMaskPattern) {
              for (Matcher phrase : matches) {
                int start = phrase.start();
                int end = phrase.end();
                Logger2.debug(TAG, "pcre the regex " + key + " matches " + phrase.group()+ " at " + start + " to " + end);
                // Empty or out-of-range spans are skipped, so writes stay inside the flag array.
                if (0 <= start && start < end && formatContent.length() >= end) {
                  for(int pos = start; pos < end; pos++) {
                    match[pos] = 1;
                  }
                }
                if (Thread.interrupted()) {
                  return ResultBuilder.build(100, "time out", "-1", "R_2");
                }
              }
            }
          } else {
            //jdk匹配，有匹配就屏蔽
            Matcher matcher = pattern.matcher(formatContent);
            isMaskPattern = false;
            while (matcher.find()) {
              int start = matcher.start();
              int end = matcher.end();
              Logger2.debug(TAG, "jdk the regex " + key + " matches " + matcher.group()+ " at " + start + " to " + end);
              if (0 <= start && start < end && formatContent.length() >= end) {
                for(int pos = start; pos < end; pos++) {
                  match[pos] = 1;
                }
              }
              //检测中断状态，保证快速退出
              if (Thread.interrupted()) {
                return ResultBuilder.build(100, "time out", "-1", "R_2");
              }
              isMaskPattern = true;
            }
          }
          if (isMaskPattern) {
            matchedStrings.add(key);
          }
        } catch (Exception e) {
          Logger2.error(TAG, "exception when run in replace words, pattern key: " + key + " content: " + formatContent + " and exception:" + e);
        }
      }

      StringBuilder replaceBuilder = new StringBuilder();
      //每个码点是否需要替换
      int[] replaceArray = new int[len];
      char[] content1 = content.toCharArray();
      int pos1 = 0;
      int last_pos = 0;
      int last_replace = 0;
      // After i is incremented, the update copies the previous code point's flag into
      // last_replace, so a run of flagged code points emits the mask once; for example, "abcd"
      // with b and c flagged becomes "a" + mask + "d".
      for (int i = 0; i < len; ++i, last_replace = replaceArray[i - 1]) {
        int format_codePoint = Character.codePointAt(formatContent, pos1);
        int format_point = Character.charCount(format_codePoint);
        // A code point counts as matched when its first char is flagged.
        if (match[pos1] == 1 && format_codePoint == Character.codePointAt(formatContent, pos1)) {
          replaceArray[i] = 1;
        }
        pos1 += format_point;
        // pos1 walks formatContent and last_pos walks content separately, because equal code point
        // counts can cover different char counts in the two strings.
        int content_point = Character.charCount(Character.codePointAt(content,last_pos));

        if (replaceArray[i] == 1) {
          if (last_replace == 0) {
            replaceBuilder.append(SettingsStore.getMaskText());
          }
        } else {
          replaceBuilder.append(String.valueOf(Arrays.copyOfRange(content1, last_pos, last_pos + content_point)));
        }
        last_pos += content_point;
      }
      String result = replaceBuilder.toString();
      // An unchanged result means nothing was masked, so a pass result is returned; otherwise the
      // masked text and the matched pattern keys are returned.
      return !content.equals(result) ? ResultBuilder.buildWithMatches(206, result, matchedStrings, "R_3") : ResultBuilder.build(200, "pass", "-1", "R_4");
    } catch (Exception e) {
      //快速模式失败,上报异常并返回错误结果
      ErrorReporter.report(e,"fast");
      Logger2.error(TAG, "exception when run in replace words fast mode，exception:" + e.toString());
      return ResultBuilder.buildError(e, "R_5");
    }
  }
}
