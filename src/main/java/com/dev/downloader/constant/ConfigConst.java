/*
 * Holds two fixed JSON configuration templates and returns one of them as text, chosen by a region
 * flag. The templates have the same sections and values except for the Resolve address lists and
 * the Report url, so a change to any other section must be made in both strings to keep them
 * alike.
 */
package com.dev.downloader.constant;

public class ConfigConst {
    /**
     * Template returned when area is zero or negative; it is raw JSON text, so every quote and
     * brace added here must stay escaped and balanced or the parsed result breaks.
     */
    private final static String DOMESTIC = "{\n" +
            "    \"FileSplit\": {\n" +
            "        \"threshold\": 104857600\n" +
            "    },\n" +
            "    \"Mirror\": {\n" +
            "        \"gph\": [],\n" +
            "        \"gdl\": [],\n" +
            "        \"update\": [],\n" +
            "        \"gsf\": []\n" +
            "    },\n" +
            "    \"Removable\": {\n" +
            "        \"enable\": false,\n" +
            "        \"SlowCDNPercent\": 0.05,\n" +
            "        \"SlowCDNSpeed\": 307200,\n" +
            "        \"SlowCDNTime\": 15000\n" +
            "    },\n" +
            "    \"Resolve\": {\n" +
            "        \"update\": [\n" +
            "            \"203.0.113.1\",\n" +
            "            \"203.0.113.2\",\n" +
            "            \"203.0.113.2\",\n" +
            "            \"203.0.113.1\"\n" +
            "        ],\n" +
            "        \"httpdns\": [\n" +
            "            \"203.0.113.3\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"Report\": {\n" +
            "        \"enable\": true,\n" +
            "        \"url\": \"https://report.domestic.example/default\"\n" +
            "    },\n" +
            "    \"MultiRange\": {\n" +
            "        \"enable\": false\n" +
            "    }\n" +
            "}\n";
    /**
     * Template returned for any positive area; its Resolve lists carry different addresses from
     * the other template, while the other sections match it key for key.
     */
    private final static String OVERSEA = "{\n" +
            "    \"FileSplit\": {\n" +
            "        \"threshold\": 104857600\n" +
            "    },\n" +
            "    \"Mirror\": {\n" +
            "        \"gph\": [],\n" +
            "        \"gdl\": [],\n" +
            "        \"update\": [],\n" +
            "        \"gsf\": []\n" +
            "    },\n" +
            "    \"Removable\": {\n" +
            "        \"enable\": false,\n" +
            "        \"SlowCDNPercent\": 0.05,\n" +
            "        \"SlowCDNSpeed\": 307200,\n" +
            "        \"SlowCDNTime\": 15000\n" +
            "    },\n" +
            "    \"Resolve\": {\n" +
            "        \"update\": [\n" +
            "            \"203.0.113.4\",\n" +
            "            \"203.0.113.4\"\n" +
            "        ],\n" +
            "        \"httpdns\": [\n" +
            "            \"203.0.113.5\",\n" +
            "            \"203.0.113.6\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"Report\": {\n" +
            "        \"enable\": true,\n" +
            "        \"url\": \"https://report.oversea.example/default\"\n" +
            "    },\n" +
            "    \"MultiRange\": {\n" +
            "        \"enable\": false\n" +
            "    }\n" +
            "}\n";
    /**
     * Picks the template by the sign of area, so 1 gives OVERSEA while 0 or -1 gives DOMESTIC,
     * then puts projectName in place of each literal {PROJECTID} token; a null projectName makes
     * String.replace throw NullPointerException.
     */
    public static String getConfig(String projectName, int area) {
        if (area > 0) {
            return OVERSEA.replace("{PROJECTID}", projectName);
        }
        return DOMESTIC.replace("{PROJECTID}", projectName);
    }
}
